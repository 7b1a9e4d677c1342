/*
 * Base for the per-version converters between command objects and generated protobuf Command
 * messages. Each subclass implements the visitor overloads to build its version's message from a
 * command object, and implements the reverse create to rebuild a command object from a message.
 * Two static lookups choose the singleton subclass: one by the runtime class of a proto message,
 * one by a numeric protocol version. A shared static helper turns the date-and-time command's
 * M-Bus time into the int the proto field holds, and leaves the message building to a
 * version-specific callback.
 */
package com.prividex.mbsscodec.commands;

import com.prividex.mbsscodec.commands.req.MbssDateAndTimeSetReq;
import com.prividex.mbsscodec.commands.req.MbssGroupStartReq;
import com.prividex.mbsscodec.commands.req.MbssMbusReqUd2Req;
import com.prividex.mbsscodec.commands.req.MbssMbusSndNkeReq;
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
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbusutils.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommandFactory<T> implements IMbssCommand.CreateVisitor<T>  {
	private static final Logger LOG = LoggerFactory.getLogger(CommandFactory.class);
	/**
	 * Encodes the command's M-Bus time with CodecF, asking for 4 bytes, and reads them back as one
	 * little-endian int. It then hands that int and the request flags to f, so each version builds
	 * its own message type. For bytes 01 02 03 04 the int is 0x04030201.
	 */
	protected static <U> U create(MbssDateAndTimeSetReq cmd,  BiFunction<Integer, Integer, U> f) {
		byte[] tsArray = codecF.code(cmd.getMbusTime(), 4);
		LOG.debug("byte[] in CMD DATE TIME: {} ", ByteUtils.toHexString(tsArray));
		int localTime = ByteBuffer.wrap(tsArray).order(ByteOrder.LITTLE_ENDIAN).getInt();
		LOG.debug("local time input as int in proto buffer {}",localTime);	
		return f.apply(localTime,  cmd.getCmdReqFlagsAsInt());
	}
	
	/**
	 * Shared by all subclasses and used only by the date-and-time helper above.
	 */
	private static final CodecF codecF = new CodecF();
	
	@Override
	public abstract T create(MbssDateAndTimeSetReq cmd);

	@Override
	public abstract T create(MbssGroupStartReq cmd);

	@Override
	public abstract T create(MbssMbusSndNkeReq cmd);

	@Override
	public abstract T create(MbssRadianReadReq cmd);

	@Override
	public abstract T create(MbssWMbusDisableReq cmd);

	@Override
	public abstract T create(MbssWMbusRxEnableReq cmd);

	@Override
	public abstract T create(MbssDateAndTimeSetRsp cmd);

	@Override
	public abstract T create(MbssGroupStartRsp cmd);

	@Override
	public abstract T create(MbssMbusReqUd2Req cmd);

	@Override
	public abstract T create(MbssMbusReqUd2Rsp cmd);

	@Override
	public abstract T create(MbssMbusSndNkeRsp cmd);

	@Override
	public abstract T create(MbssMbusSndUdRsp cmd);

	@Override
	public abstract T create(MbssRadianReadRsp cmd);

	@Override
	public abstract T create(MbssWMbusDisableRsp cmd);

	@Override
	public abstract T create(MbssWMbusDisabledInd cmd);

	@Override
	public abstract T create(MbssWMbusRxEnableRsp cmd);

	@Override
	public abstract T create(MbssWMbusRxInd cmd);

	/**
	 * Reverse of the visitor overloads: rebuilds a command object from a message of this factory's
	 * proto type.
	 */
	public abstract IMbssCommand create(T cmd);
	public abstract T create(IMbssCommand c);
	public abstract CommandFactory<T> getCommandFactory(T command);
	
	@SuppressWarnings("unchecked")
	public static <U> CommandFactory<U> findCommandFactory(U command){
		if(command instanceof MbssProtos.MbssFrame.Command){
			return (CommandFactory<U>) CommandFactoryV1.instance;
		}
		if(command instanceof MbssProtosV2.MbssFrame.Command){
			return (CommandFactory<U>) CommandFactoryV2.instance;
		}
		if(command instanceof MbssProtosV2a.MbssFrame.Command){
			return (CommandFactory<U>) CommandFactoryV2a.instance;
		}
		return null;
	};
	
	/**
	 * Maps 1 to the V1 factory, 2 to the V2a factory and 4002 to the V2 factory; any other version
	 * returns null.
	 */
	public static CommandFactory<?> findCommandFactory(int version){
		if(version ==1 ){ return CommandFactoryV1.instance;}
		if(version ==2){ return CommandFactoryV2a.instance;}
		if(version == 4002){ return CommandFactoryV2.instance;}
		return null;
	}
}
