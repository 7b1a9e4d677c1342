/*
 * Wraps one copy of the parameters text and hands out fixed substrings of it. Each range is
 * measured in characters and ends before its END index, as String.substring does. Each getter's
 * bounds are public constants, so callers can read the layout without an instance. A getter throws
 * StringIndexOutOfBoundsException when the text is shorter than its END, so using all getters
 * needs at least 138 characters.
 */
package com.prividex.tasks.superlinkc;

/**
 * Extracts the module system parameters from the hex string of the module parameters record,
 * each field being taken at a fixed character range.
 */
public class SuperlinkCModuleMBus {

	/**
	 * Same key string as MODULE1_PARAMETERS in SuperlinkCEncoderConstants.
	 */
	public static final String MODULE1_REC = "DeviceSpecificValue4-1-0-0-0";
	public static final int ERR_MASK = 0x0f06; 


	/**
	 * Held per instance, so getters return data from the record this instance was built with.
	 */
	private StringBuffer sb;
	
	  /**
	   * A null argument is appended as the four characters "null", so construction succeeds and
	   * every getter then throws.
	   */
	  public SuperlinkCModuleMBus (String buff) {
		  sb = new StringBuffer();
		  sb.setLength(0); 
		  sb.append(buff);
	  }
	  
	 public static final int SONEXA_SERVER_ADDRESS_START = 0;
	 public static final int SONEXA_SERVER_ADDRESS_END = 64;
	 public String getSonexaServerAddress() 
	  {
		  // Takes 64 characters, indexes 0 to 63.
		  return sb.substring(SONEXA_SERVER_ADDRESS_START, SONEXA_SERVER_ADDRESS_END);
	  }
	 
	 public static final int SONEXA_SERVER_SOCKET_PORT_START = 64;
	 public static final int SONEXA_SERVER_SOCKET_PORT_END = 66;
	 public String getSonexaServerSocketPort() 
	  {
		  // Takes two characters, indexes 64 and 65.
		  return sb.substring(SONEXA_SERVER_SOCKET_PORT_START, SONEXA_SERVER_SOCKET_PORT_END);
	  }

	 
	 public static final int SPECIFIC_MOBILE_NETWORK_OPERATOR_SELECTION_MCC_START = 66;
	 public static final int SPECIFIC_MOBILE_NETWORK_OPERATOR_SELECTION_MCC_END = 68;
	 public String getSpecificMobileNetworkOperatorSelectionMCC() 
	  {
		  return sb.substring(SPECIFIC_MOBILE_NETWORK_OPERATOR_SELECTION_MCC_START, SPECIFIC_MOBILE_NETWORK_OPERATOR_SELECTION_MCC_END);
	  }
	 
	 public static final int SPECIFIC_MOBILE_NETWORK_OPERATOR_SELECTION_MNC_START = 68;
	 public static final int SPECIFIC_MOBILE_NETWORK_OPERATOR_SELECTION_MNC_END = 69;
	 public String getSpecificMobileNetworkOperatorSelectionMNC() 
	  {
		  // Takes a single character at index 68.
		  return sb.substring(SPECIFIC_MOBILE_NETWORK_OPERATOR_SELECTION_MNC_START, SPECIFIC_MOBILE_NETWORK_OPERATOR_SELECTION_MNC_END);
	  }

	 
	 public static final int NETWORK_TYPE_SELECTION_START = 71;
	 public static final int NETWORK_TYPE_SELECTION_END = 72;
	 public String getNetworkTypeSelection() 
	  {
		  // Takes a single character at index 71; the APN field starts right after it.
		  return sb.substring(NETWORK_TYPE_SELECTION_START, NETWORK_TYPE_SELECTION_END);
	  }
	 public static final int APN_START = 72;
	 public static final int APN_END = 136;
	 public String getAPN() 
	  {
		  // Takes 64 characters, indexes 72 to 135.
		  return sb.substring(APN_START, APN_END);
	  }
	 
	 public static final int TIMEOUT_CONNECTION_ESTABLISHMENT_START = 136;
	 public static final int TIMEOUT_CONNECTION_ESTABLISHMENT_END = 137;
	 public String getTimeoutConnectionEstablishment() 
	  {
		  return sb.substring(TIMEOUT_CONNECTION_ESTABLISHMENT_START, TIMEOUT_CONNECTION_ESTABLISHMENT_END);
	  }	

	 public static final int TIMEOUT_COMMISSIONING_CONNECTION_ESTABLISHMENT_START = 137;
	 public static final int TIMEOUT_COMMISSIONING_CONNECTION_ESTABLISHMENT_END = 138;
	 public String getTimeoutCommissioningConnectionEstablishment() 
	  {
		  // This is the last field, at index 137, which is why the text must be at least 138
		  // characters long.
		  return sb.substring(TIMEOUT_COMMISSIONING_CONNECTION_ESTABLISHMENT_START, TIMEOUT_COMMISSIONING_CONNECTION_ESTABLISHMENT_END);
	  }
}
