package com.prividex.mbsscodec.commands.rsp;

/**
 * Interface implemented by all MBSS Rsp classes.
 * 
 */
public interface IMbssRsp {

	/**
	 * Raw result code as received; differs from getCmdResultCode().toInt() only when the status is
	 * UNKNOWN_FAILURE.
	 */
	public int getCmdResultCodeValue();
	public MbssRsp.CmdRspStatus getCmdResultCode();
	
	
}
