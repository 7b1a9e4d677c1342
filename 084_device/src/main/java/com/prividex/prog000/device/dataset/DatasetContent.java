package com.prividex.prog000.device.dataset;

import com.prividex.fxcomponents.NamedContent;

/** 
 * Interface describing the content type for a Dataset Screen 
 **/
public interface DatasetContent extends NamedContent {

	/**
	 * Values are per content type, so 1000 here may repeat in other content interfaces.
	 */
	public int SUPERPROG_DEV_DATASET_CUSTOM = 1000;		

	public int SUPERPROG_DEV_DATASET_DEFAULT = 2000;

}
