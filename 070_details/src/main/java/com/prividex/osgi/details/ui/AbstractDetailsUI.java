/*
 * Named content whose node is a DetailsGrid, created lazily on first use and then reused for the
 * object's lifetime. Subclasses provide the items service and translator factory, which are read
 * only once, when the grid is created.
 */
package com.prividex.osgi.details.ui;

import com.prividex.fxcomponents.AbstractNamedContent;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailedItemsService;

import javafx.scene.Node;

public abstract class AbstractDetailsUI<T> extends AbstractNamedContent {
	private DetailsGrid<T> detailsGrid = null;

	public AbstractDetailsUI(String name, int pos, String type) {
		super(name, pos, type);
	}

	/**
	 * Returns the same grid on every call after the first.
	 */
	public Node getContent() {
	    createContent();
		return detailsGrid;
	}

    /**
     * Creates the details grid on first use
     */
    private void createContent() {
        if (detailsGrid == null) {
            this.detailsGrid = new DetailsGrid<>(getDetailsService(), getTranslatorFactory());
        }
    }

    /**
     * Creates the grid first if needed, so calling this before getContent works too.
     */
    public void setTitleVisible(boolean newValue) {
        this.createContent();
        detailsGrid.setTitleVisible(newValue);
        
    }

    protected abstract TranslatorFactoryService getTranslatorFactory();

    protected abstract DetailedItemsService<T> getDetailsService();
}
