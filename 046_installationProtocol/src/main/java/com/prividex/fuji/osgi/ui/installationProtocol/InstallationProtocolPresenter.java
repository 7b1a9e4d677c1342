/*
 * Forwards the view's actions to the interactor it is given and hands results back through the
 * view reference it passes along. Every protocol write goes through the interactor's saveProtocol:
 * savePDF passes true as the first argument and saveXml passes false, each with the current user
 * info and target directory.
 */
package com.prividex.fuji.osgi.ui.installationProtocol;

import com.prividex.fuji.osgi.intallation.api.InstallationProtocolUiService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolUseCases;
import com.prividex.fuji.osgi.intallation.api.entities.UserInfo;

import java.io.File;

import javafx.beans.property.ObjectProperty;

import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

public class InstallationProtocolPresenter {
    private InstallationProtocolUseCases installInteractor;

    private InstallationProtocolView view;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private InstallationProtocolUiService installService;
    
    public InstallationProtocolPresenter(InstallationProtocolView view, InstallationProtocolUseCases interactor) {
        this.installInteractor = interactor;
        this.view = view;
    }

    /**
     * Asks the interactor for the true-flag protocol and then the false-flag one, each with null
     * user info and a null directory, so the interactor alone decides what nulls mean here.
     */
    public void readProtocol() {
        installInteractor.saveProtocol(true, null, view, null);
        installInteractor.saveProtocol(false, null, view, null);
    }
    
    public void saveUserInfo(UserInfo userInfo) {
        installInteractor.saveUserInfo(userInfo);
    }

    /**
     * The view is only updated when the interactor returns a record, so a null result leaves the
     * form unchanged.
     */
    public void loadUserInfo() {
        UserInfo userInfo = installInteractor.loadUserInfo();
        if(userInfo != null) {
            view.setUserInfo(userInfo);
        }
    }
    
    public void saveXml(UserInfo userInfo, File directory) {
        installInteractor.saveProtocol(false, userInfo, view, directory);
    }

    public void savePDF(UserInfo userInfo, File directory) {
        installInteractor.saveProtocol(true, userInfo, view, directory);
    }

	/**
	 * Returns the interactor's own property rather than a copy of its value, so the listener the
	 * view adds sees every later change.
	 */
	public ObjectProperty<File> getProtocolSaveDirectoryFileProperty() {
		return installInteractor.getProtocolSaveDirectory();
	}
}
