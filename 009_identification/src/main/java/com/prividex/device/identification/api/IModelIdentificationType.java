package com.prividex.device.identification.api;

/**
 * Matches internal {@link IModelIdentification} with an external representation
 * of the model identification, where each subtype represents a different
 * external model identification number space, e.g. a product identification
 * scheme, or a common name gateway identification scheme.
 * 
 *
 */
public interface IModelIdentificationType {
	
	/**
	 * Text that names this identification scheme.
	 */
	public String getTypeIdString();
	
}
