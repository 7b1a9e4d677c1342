/*
 * Operations the UI triggers for installation protocols: reading, saving with optional PDF, the
 * save directory, and the stored user information.
 */
package com.prividex.fuji.osgi.intallation.api;

import com.prividex.fuji.osgi.intallation.api.entities.UserInfo;

import java.io.File;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

public interface InstallationProtocolUseCases {

    /**
     * withPdf selects whether a PDF is written too; dir is the target directory.
     */
    void saveProtocol(boolean withPdf, UserInfo uInfo, Node graphic, File dir);

    void readProtocol();

    /**
     * A JavaFX property, so UI controls can bind to the chosen save directory.
     */
    ObjectProperty<File> getProtocolSaveDirectory();

    UserInfo loadUserInfo();

    void saveUserInfo(UserInfo uInfo);

    boolean hasPdfExport();

    String getPdfTemplate();

    String getDeviceImageName();

}
