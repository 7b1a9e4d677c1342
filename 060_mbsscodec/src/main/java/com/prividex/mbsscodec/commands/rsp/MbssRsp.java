package com.prividex.mbsscodec.commands.rsp;

import com.prividex.mbsscodec.commands.AbstractMbssCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the base class for all MBSS Rsp classes.
 * 
 */
public abstract class MbssRsp extends AbstractMbssCommand {

	private int cmdResultCode;
	private CmdRspStatus status;

	protected MbssRsp(int rsp) {
		this.cmdResultCode = rsp;
		this.status = CmdRspStatus.fromInt(rsp);
	}

	/**
	 * The raw code is set to the status value, so with UNKNOWN_FAILURE getCmdResultCodeValue then
	 * returns 0x8000.
	 */
	public void setCmdResultCode(CmdRspStatus resultCode) {
		this.cmdResultCode = resultCode.toInt();
		this.status = resultCode;
	}

	/**
	 * For a known status this returns its enum value; for an unknown one it returns the raw code
	 * the module sent, e.g. 5 stays 5.
	 */
	public int getCmdResultCodeValue() {
		if (getCmdResultCode().equals(CmdRspStatus.UNKNOWN_FAILURE)) {
			return cmdResultCode;
		}
		return getCmdResultCode().toInt();
	}

	public CmdRspStatus getCmdResultCode() {
		return this.status;
	}

	/**
	 * This enumeration defines values for the MBSS Command Status.
	 * 
	 * This is part of the MBSS command response. If the module sends a value
	 * not defined in the enum an "UNKNOWN_FAILURE" is returned on the API.
	 * 
	 */
	public enum CmdRspStatus {
		/**
		 * Success
		 */
		SUCCESS(0),
		/**
		 * Unknown error
		 */
		UNKNOWN_FAILURE(0x8000);

		private int resultCode;
		/**
		 * Reverse lookup from wire value to status, filled once when the enum class loads.
		 */
		static Map<Integer, CmdRspStatus> valueMap = new HashMap<Integer, CmdRspStatus>(
				values().length);

		static {
			for (CmdRspStatus rsp : values()) {
				valueMap.put(new Integer(rsp.toInt()), rsp);
			}
		}

		CmdRspStatus(int value) {
			resultCode = value;
		}

		public int toInt() {
			return resultCode;
		}

		/**
		 * Any unmapped value, including negatives, maps to UNKNOWN_FAILURE.
		 */
		public static CmdRspStatus fromInt(int val) {
			CmdRspStatus retVal = valueMap.get(new Integer(val));
			return (retVal == null) ? UNKNOWN_FAILURE : retVal;
		}
	}
}
