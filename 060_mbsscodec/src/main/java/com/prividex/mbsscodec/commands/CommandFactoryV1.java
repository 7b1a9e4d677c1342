/*
 * Builds and parses version 1 protobuf commands. Outbound, create(IMbssCommand) hands itself to
 * the command's accept, which calls back the create overload for that command type. Each overload
 * starts a CommandParam builder carrying either the request flags or the result code, adds the
 * type's own fields, and wraps it in a Command with the matching CMD_ID. Inbound, create(Command)
 * switches on the CMD_ID and builds the matching command object from the proto. The class keeps no
 * per-instance fields, so the one shared instance is reused for every conversion.
 */
package com.prividex.mbsscodec.commands;

import com.google.protobuf.ByteString;
import com.prividex.mbsscodec.commands.req.MbssDateAndTimeSetReq;
import com.prividex.mbsscodec.commands.req.MbssGroupStartReq;
import com.prividex.mbsscodec.commands.req.MbssMbusReqUd2Req;
import com.prividex.mbsscodec.commands.req.MbssMbusSndNkeReq;
import com.prividex.mbsscodec.commands.req.MbssMbusSndUdReq;
import com.prividex.mbsscodec.commands.req.MbssRadianReadReq;
import com.prividex.mbsscodec.commands.req.MbssWMbusDisableReq;
import com.prividex.mbsscodec.commands.req.MbssWMbusRxEnableReq;
import com.prividex.mbsscodec.commands.rsp.MbssDateAndTimeSetRsp;
import com.prividex.mbsscodec.commands.rsp.MbssGroupStartRsp;
import com.prividex.mbsscodec.commands.rsp.MbssMbusReqUd2Rsp;
import com.prividex.mbsscodec.commands.rsp.MbssMbusSndNkeRsp;
import com.prividex.mbsscodec.commands.rsp.MbssMbusSndUdRsp;
import com.prividex.mbsscodec.commands.rsp.MbssRadianReadRsp;
import com.prividex.mbsscodec.commands.rsp.MbssWMbusDisableRsp;
import com.prividex.mbsscodec.commands.rsp.MbssWMbusDisabledInd;
import com.prividex.mbsscodec.commands.rsp.MbssWMbusRxEnableRsp;
import com.prividex.mbsscodec.commands.rsp.MbssWMbusRxInd;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbusutils.ByteUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CommandFactoryV1 extends CommandFactory<MbssProtos.MbssFrame.Command> 
	implements IMbssCommand.CreateVisitor<MbssProtos.MbssFrame.Command>{
	private static final Logger LOG = LoggerFactory.getLogger(CommandFactoryV1.class);
	/**
	 * Shared singleton, returned by CommandFactory.findCommandFactory for version 1 and for any
	 * MbssProtos command, and by getCommandFactory.
	 */
	public static CommandFactory<MbssProtos.MbssFrame.Command> instance = new CommandFactoryV1();
	
	/**
	 * Private so that the only instance is the static one above.
	 */
	private CommandFactoryV1(){}
	
	/**
	 * Returns the same singleton whatever command is passed, since version 1 has a single factory.
	 */
	@Override
	public CommandFactory<MbssProtos.MbssFrame.Command> getCommandFactory(
			MbssProtos.MbssFrame.Command command) {
		return instance;
	}

	/**
	 * Adapts the private instantiate method to the BiFunction that the shared helper in
	 * CommandFactory expects. That helper converts the command's time to an int and passes it,
	 * with the request flags, as the two arguments.
	 */
	@Override
	public MbssProtos.MbssFrame.Command create(MbssDateAndTimeSetReq cmd) {
		BiFunction<Integer, Integer, MbssProtos.MbssFrame.Command> in = new BiFunction<Integer, Integer, MbssProtos.MbssFrame.Command>(){
			@Override
			public MbssProtos.MbssFrame.Command apply(Integer t, Integer u) {
				return instantiate(t, u);
			}};
		return create(cmd, in);
	}
	/**
	 * Puts the converted local time and the flags into the parameters and tags the command as a
	 * date-and-time set request.
	 */
	private static MbssProtos.MbssFrame.Command instantiate(Integer localTime, Integer flags){
		MbssProtos.MbssFrame.CommandParam cmdParam = simpleReqBuilder(flags)
				.setMbusLocalTime(localTime)
				.build();
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_DATE_AND_TIME_SET_REQ)
				.setCommandParam(cmdParam)
				.build();
	}
	
	@Override
	public MbssProtos.MbssFrame.Command create(MbssGroupStartReq cmd) {
		// A group start request carries nothing beyond its flags, so the bare request builder is
		// enough.
		MbssProtos.MbssFrame.CommandParam cmdParam = simpleReqBuilder(cmd.getCmdReqFlagsAsInt()).build();
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_GROUP_START_REQ)
				.setCommandParam(cmdParam)
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssMbusSndNkeReq cmd) {
		// A SND_NKE request needs the target address and a retry limit in addition to the flags.
		MbssProtos.MbssFrame.CommandParam cmdParam = simpleReqBuilder(cmd.getCmdReqFlagsAsInt())
				.setAddress(cmd.getAddress())
				.setRetryMax(cmd.getRetryMax())
				.build();
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_NKE_REQ)
				.setCommandParam(cmdParam)
				.build();
	}
	
	@Override
	public MbssProtos.MbssFrame.Command create(MbssMbusSndUdReq cmd) {
		// A send-user-data request may carry several M-Bus frames. Each goes into the repeated
		// frame data field in list order, copied so that later changes to the source arrays do not
		// reach the message.
		MbssProtos.MbssFrame.CommandParam.Builder cmdParamBuilder = simpleReqBuilder(cmd.getCmdReqFlagsAsInt())
				.setAddress(cmd.getAddress())
				.setRetryMax(cmd.getRetryMax())
				.setRetryProfile(cmd.getRetryProfileValue());
		
		for(byte[] fdata : cmd.getMbusFrames()){
			cmdParamBuilder.addMbusFrameData(ByteString.copyFrom(fdata));
		}
		
		MbssProtos.MbssFrame.CommandParam cmdParam = cmdParamBuilder.build();
		
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_UD_REQ)
				.setCommandParam(cmdParam)
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssRadianReadReq cmd) {
		// The entry length is taken from the array itself, so the length field and the entry bytes
		// agree; for a 6-byte entry the length is 6.
		MbssProtos.MbssFrame.CommandParam cmdParam = simpleReqBuilder(cmd.getCmdReqFlagsAsInt())
				.setDeviceEntryLen(cmd.getDeviceEntryValue().length)
				.setDeviceEntry(ByteString.copyFrom(cmd.getDeviceEntryValue()))
				.build();
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_RADIAN_READ_REQ)
				.setCommandParam(cmdParam)
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssWMbusDisableReq cmd) {
		MbssProtos.MbssFrame.CommandParam cmdParam = simpleReqBuilder(cmd.getCmdReqFlagsAsInt()).build();
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_DISABLE_REQ)
				.setCommandParam(cmdParam)
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssWMbusRxEnableReq cmd) {	
		MbssProtos.MbssFrame.CommandParam cmdParam = simpleReqBuilder(cmd.getCmdReqFlagsAsInt())
				.setMaxEnableTimeInSeconds(cmd.getMaxEnabledSeconds())
				.build();
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_ENABLE_REQ)
				.setCommandParam(cmdParam)
				.build();
	}
	
	/**
	 * Common start for every request: a fresh CommandParam builder with only the request flags
	 * set, left unbuilt so callers can add fields before build.
	 */
	private static MbssProtos.MbssFrame.CommandParam.Builder simpleReqBuilder(int flags){
		return MbssProtos.MbssFrame.CommandParam.newBuilder()
				.setCmdReqFlags(flags);
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssDateAndTimeSetRsp cmd) {
		// Response types without a payload share one shape: the command id plus parameters that
		// hold only the result code.
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_DATE_AND_TIME_SET_RSP)
				.setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue()))
				.build();
		
	}
	
	/**
	 * Finished parameters for responses that carry nothing but a result code.
	 */
	private MbssProtos.MbssFrame.CommandParam buildSimpleRspParams(int rc){
		return simpleRspBuilder(rc).build();
	}
	
	/**
	 * Common start for responses and indications: a fresh builder with only the result code set,
	 * left unbuilt so frames can still be added.
	 */
	private static MbssProtos.MbssFrame.CommandParam.Builder simpleRspBuilder(int rc){
		return MbssProtos.MbssFrame.CommandParam.newBuilder()
				.setCmdResultCode(rc);
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssGroupStartRsp cmd) {
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_GROUP_START_RSP)
				.setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue()))
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssMbusReqUd2Req cmd) {
		// A REQ_UD2 request carries the target address plus its retry and timing settings, each
		// getter's value copied into the like-named proto field.
		MbssProtos.MbssFrame.CommandParam cmdParam = simpleReqBuilder(cmd.getCmdReqFlagsAsInt())
				.setAddress(cmd.getAddress())
				.setCmdCnt(cmd.getCmdCount())
				.setMaxDuration(cmd.getMaxDuration())
				.setRetryDelay(cmd.getRetryDelay())
				.setRetryErr(cmd.getRetryError())
				.setRetryBusy(cmd.getRetryBusy())
				.build();
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_REQ_UD2_REQ)
				.setCommandParam(cmdParam)
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssMbusReqUd2Rsp cmd) {
		// The result code goes in first, and the helper below adds the frames before the
		// parameters are built.
		MbssProtos.MbssFrame.CommandParam.Builder cmdParam = simpleRspBuilder(cmd.getCmdResultCodeValue());
		addMbusFrameData(cmdParam, cmd.getMbusFrames());
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_REQ_UD2_RSP)
				.setCommandParam(cmdParam.build())
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssMbusSndNkeRsp cmd) {
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_NKE_RSP)
				.setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue()))
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssMbusSndUdRsp cmd) {
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_UD_RSP)
				.setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue()))
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssRadianReadRsp cmd) {
		MbssProtos.MbssFrame.CommandParam.Builder cmdParam = simpleRspBuilder(cmd.getCmdResultCodeValue());
		// Radian read frames go in the repeated frame data field, which its decoder reads.
		for (byte[] mbusFrame : cmd.getMbusFrames()) {
			cmdParam.addMbusFrameData(ByteString.copyFrom(mbusFrame));
		}
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_RADIAN_READ_RSP)
				.setCommandParam(cmdParam.build())
				.build();
	}
	
	/**
	 * Copies each frame into a ByteString on the mbusFrame field of the given builder and logs its
	 * bytes in hex at debug level. The builder is changed in place and nothing is returned.
	 */
	private void addMbusFrameData(
			MbssProtos.MbssFrame.CommandParam.Builder cmdParam,
			List<byte[]> mbusFrames) {
		for(byte[] mbusFrame : mbusFrames){
			LOG.debug("Add mbus frame : {}",ByteUtils.toHexString(mbusFrame) );
			cmdParam.setMbusFrame(ByteString.copyFrom(mbusFrame));
		}
		
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssWMbusDisableRsp cmd) {
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_DISABLE_RSP)
				.setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue()))
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssWMbusDisabledInd cmd) {
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_DISABLED_IND)
				.setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue()))
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssWMbusRxEnableRsp cmd) {
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_ENABLE_RSP)
				.setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue()))
				.build();
	}

	@Override
	public MbssProtos.MbssFrame.Command create(MbssWMbusRxInd cmd) {
		// The indication carries one received frame, added to the repeated frame data field next
		// to the result code.
		MbssProtos.MbssFrame.CommandParam.Builder cmdParam = simpleRspBuilder(cmd.getCmdResultCodeValue());
		cmdParam.addMbusFrameData(ByteString.copyFrom(cmd.getWmbusFrame()));
		return MbssProtos.MbssFrame.Command.newBuilder()
				.setCmdId(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_IND)
				.setCommandParam(cmdParam.build())
				.build();
	}
	
	/**
	 * Reverse direction: maps the wire CMD_ID to the command class whose constructor reads its own
	 * fields from the proto. An id with no case here falls to the default.
	 */
	@Override
	public IMbssCommand create(MbssProtos.MbssFrame.Command command) {
		switch(command.getCmdId()){
		case MBSS_CMD_DATE_AND_TIME_SET_REQ:
			return new MbssDateAndTimeSetReq(command);
		case MBSS_CMD_DATE_AND_TIME_SET_RSP:
			return new MbssDateAndTimeSetRsp(command);
		case MBSS_CMD_GROUP_START_REQ:
			return new MbssGroupStartReq(command);
		case MBSS_CMD_GROUP_START_RSP:
			return new MbssGroupStartRsp(command);
		case MBSS_CMD_MBUS_REQ_UD2_REQ:
			return new MbssMbusReqUd2Req(command);
		case MBSS_CMD_MBUS_REQ_UD2_RSP:
			return new MbssMbusReqUd2Rsp(command);
		case MBSS_CMD_MBUS_SND_NKE_REQ:
			return new MbssMbusSndNkeReq(command);
		case MBSS_CMD_MBUS_SND_NKE_RSP:
			return new MbssMbusSndNkeRsp(command);
		case	MBSS_CMD_MBUS_SND_UD_REQ:
			return new MbssMbusSndUdReq(command);
		case MBSS_CMD_MBUS_SND_UD_RSP:
			return new MbssMbusSndUdRsp(command);
		case MBSS_CMD_RADIAN_READ_REQ:
			return new MbssRadianReadReq(command);
		case MBSS_CMD_RADIAN_READ_RSP:
			return new MbssRadianReadRsp(command);
		case MBSS_CMD_WMBUS_DISABLED_IND:
			return new MbssWMbusDisabledInd(command);
		case MBSS_CMD_WMBUS_DISABLE_REQ:
			return new MbssWMbusDisableReq(command);
		case MBSS_CMD_WMBUS_DISABLE_RSP:
			return new MbssWMbusDisableRsp(command);
		case MBSS_CMD_WMBUS_RX_ENABLE_REQ:
			return new MbssWMbusRxEnableReq(command);
		case MBSS_CMD_WMBUS_RX_ENABLE_RSP:
			return new MbssWMbusRxEnableRsp(command);
		case MBSS_CMD_WMBUS_RX_IND:
			return new MbssWMbusRxInd(command);
		// Unlisted ids yield null, so callers must check the result before using it.
		default: return null;
		}
	}

	/**
	 * Double dispatch: accept picks the overload above that matches the command's runtime class
	 * and returns the built proto.
	 */
	@Override
	public MbssProtos.MbssFrame.Command create(IMbssCommand c) {
		return c.accept(this);
	}


}
