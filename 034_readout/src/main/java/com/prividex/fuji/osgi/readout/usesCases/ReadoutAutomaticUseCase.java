/*
 * Tree-node select and deselect events for the automatic readout mode.
 */
package com.prividex.fuji.osgi.readout.usesCases;

public interface ReadoutAutomaticUseCase {

    void onSelectParentTreeNode(String nodeName);

    void onDeselectParentTreeNode(String nodeName);

}
