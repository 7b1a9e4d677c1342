package com.prividex.device.identification.api;

/**
 * Defines a identification to a device supported by the core device model
 * framework. Mainly serves as a marker interface, but defines basic
 * functionality used by the framework.
 *
 */
public interface IModelIdentification {
	/**
	 * Shared type returned by identifications that match no known scheme.
	 */
	public static final IModelIdentificationType UNKNOWN_TYPE = UnknownModelIdentificationType.UNKNOWN;

	public IModelIdentificationType getModelIdentificationType();

	/**
	 * Models implementing this marker are left out of the global lookup map.
	 */
	public static interface SubType {}
	
	public static enum UnknownModelIdentificationType implements IModelIdentificationType {
		UNKNOWN;
		
		/**
		 * Fixed id string reported by the UNKNOWN type.
		 */
		public static final String MODEL_TYPE_ID = "UNKNOWN";
		
	    @Override
	    public String getTypeIdString() {
	        return MODEL_TYPE_ID;
	    }
	}
}
