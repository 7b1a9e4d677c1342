/*
 * Translates between the codec's command objects and version-2 protobuf MbssFrame.Command
 * messages, in both directions. Encoding goes through the visitor: create(IMbssCommand) hands this
 * factory to the command, which calls back into the create overload for its own type. Each
 * overload fills a CommandParam with the request flags or result code plus its type-specific
 * fields, then stamps the matching CMD_ID. Decoding runs the other way: it switches on the CMD_ID
 * of a received Command and constructs the matching request, response or indication object from
 * it. One shared instance serves all calls and holds no per-call state.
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
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame;
import com.prividex.mbusutils.ByteUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton factory for the v2 wire format. It builds protobuf Commands as a CreateVisitor and
 * parses them through the CommandFactory overrides.
 */
@SuppressWarnings({"ClassWithTooManyMethods", "MethodOverloadsMethodOfSuperclass", "OverlyCoupledClass"})
class CommandFactoryV2 extends CommandFactory<MbssFrame.Command> implements IMbssCommand.CreateVisitor<MbssFrame.Command> {
    private static final Logger LOG = LoggerFactory.getLogger(CommandFactoryV2.class);

    // Shared instance returned by getCommandFactory. The private constructor below makes this the
    // only instance the class itself creates.
    public static CommandFactory<MbssFrame.Command> instance = new CommandFactoryV2();

    private CommandFactoryV2() {
    }

    // Builds the date-and-time-set request through the inherited two-argument create. It passes a
    // callback that turns the local time and flags it receives into a Command via instantiate. The
    // inherited method decides which values reach the callback.
    @Override
    public MbssFrame.Command create(MbssDateAndTimeSetReq cmd) {
        BiFunction<Integer,Integer, MbssFrame.Command> in = new BiFunction<Integer, Integer, MbssFrame.Command>() {
            @Override
            public MbssFrame.Command apply(Integer localTime, Integer flags) {
              return CommandFactoryV2.instantiate(localTime, flags);
            }
        };
        return create(cmd, in);
    }

    // Puts both values into one CommandParam and tags it MBSS_CMD_DATE_AND_TIME_SET_REQ. The
    // Integer arguments are unboxed when passed to the protobuf setters, so a null argument would
    // throw NullPointerException.
    private static MbssFrame.Command instantiate(final Integer localTime, final Integer flags) {
        final MbssFrame.CommandParam cmdParam = MbssFrame.CommandParam.newBuilder()
                    .setCmdReqFlags(flags)
                    .setMbusLocalTime(localTime)
                    .build();
        return MbssFrame.Command.newBuilder()
                    .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_DATE_AND_TIME_SET_REQ)
                    .setCommandParam(cmdParam)
                    .build();
    }

    // Group start carries only the request flags, so every other CommandParam field keeps its
    // protobuf default.
    @Override
    public MbssFrame.Command create(MbssGroupStartReq cmd) {
        final MbssFrame.CommandParam cmdParam = MbssFrame.CommandParam.newBuilder()
                .setCmdReqFlags(cmd.getCmdReqFlagsAsInt())
                .build();
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_GROUP_START_REQ)
                .setCommandParam(cmdParam)
                .build();
    }

    // Send-NKE request carries the flags, the target address and the retry limit.
    @Override
    public MbssFrame.Command create(MbssMbusSndNkeReq cmd) {
        final MbssFrame.CommandParam cmdParam = MbssFrame.CommandParam.newBuilder()
                .setCmdReqFlags(cmd.getCmdReqFlagsAsInt())
                .setAddress(cmd.getAddress())
                .setRetryMax(cmd.getRetryMax())
                .build();
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_NKE_REQ)
                .setCommandParam(cmdParam)
                .build();
    }

    // Send-UD request adds the retry profile, then every M-Bus frame. Each frame is copied into a
    // ByteString, so later changes to the caller's arrays do not reach the message. Frames keep
    // their list order and, unlike frames added through addMbusFrameData, are not logged.
    @Override
    public MbssFrame.Command create(MbssMbusSndUdReq cmd) {
        final MbssFrame.CommandParam.Builder cmdParamBuilder = MbssFrame.CommandParam.newBuilder()
                .setCmdReqFlags(cmd.getCmdReqFlagsAsInt())
                .setAddress(cmd.getAddress())
                .setRetryMax(cmd.getRetryMax())
                .setRetryProfile(cmd.getRetryProfileValue());

        for (byte[] fdata : cmd.getMbusFrames()) {
            cmdParamBuilder.addMbusFrameData(ByteString.copyFrom(fdata));
        }
        final MbssFrame.CommandParam cmdParam = cmdParamBuilder.build();
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_UD_REQ)
                .setCommandParam(cmdParam)
                .build();
    }

    // Radian read sends the flags, a ByteString copy of the device entry bytes, and the read
    // options.
    @Override
    public MbssFrame.Command create(MbssRadianReadReq cmd) {
        final MbssFrame.CommandParam cmdParam = MbssFrame.CommandParam.newBuilder()
                .setCmdReqFlags(cmd.getCmdReqFlagsAsInt())
                .setDeviceEntry(ByteString.copyFrom(cmd.getDeviceEntryValue()))
                .setReadOptions(cmd.getReadOptionsValue())
                .build();
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_RADIAN_READ_REQ)
                .setCommandParam(cmdParam)
                .build();
    }

    // Disable request carries only the request flags.
    @Override
    public MbssFrame.Command create(MbssWMbusDisableReq cmd) {
        final MbssFrame.CommandParam cmdParam = MbssFrame.CommandParam.newBuilder()
                .setCmdReqFlags(cmd.getCmdReqFlagsAsInt())
                .build();
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_DISABLE_REQ)
                .setCommandParam(cmdParam).build();
    }

    // Receive-enable sends the flags, the maximum enabled time in seconds, the read options and a
    // copied address wildcard byte array.
    @Override
    public MbssFrame.Command create(MbssWMbusRxEnableReq cmd) {
        final MbssFrame.CommandParam cmdParam = MbssFrame.CommandParam.newBuilder()
                .setCmdReqFlags(cmd.getCmdReqFlagsAsInt())
                .setMaxEnableTimeInSeconds(cmd.getMaxEnabledSeconds())
                .setReadOptions(cmd.getReadOptionsValue())
                .setAddressWildcard(ByteString.copyFrom(cmd.getAddressWildcard()))
                .build();
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_ENABLE_REQ)
                .setCommandParam(cmdParam)
                .build();
    }

    // Decodes a received Command by its CMD_ID into the matching request, response or indication
    // object, which reads its own fields from the message. Any CMD_ID not listed here falls
    // through the switch and yields null, so callers must check the result.
    @Override
    public IMbssCommand create(final MbssFrame.Command command) {
        switch (command.getCmdId()) {
            case MBSS_CMD_DATE_AND_TIME_SET_REQ:    return new MbssDateAndTimeSetReq(command);
            case MBSS_CMD_DATE_AND_TIME_SET_RSP:    return new MbssDateAndTimeSetRsp(command);
            case MBSS_CMD_GROUP_START_REQ:          return new MbssGroupStartReq(command);
            case MBSS_CMD_GROUP_START_RSP:          return new MbssGroupStartRsp(command);
            case MBSS_CMD_MBUS_REQ_UD2_REQ:         return new MbssMbusReqUd2Req(command);
            case MBSS_CMD_MBUS_REQ_UD2_RSP:         return new MbssMbusReqUd2Rsp(command);
            case MBSS_CMD_MBUS_SND_NKE_REQ:         return new MbssMbusSndNkeReq(command);
            case MBSS_CMD_MBUS_SND_NKE_RSP:         return new MbssMbusSndNkeRsp(command);
            case MBSS_CMD_MBUS_SND_UD_REQ:          return new MbssMbusSndUdReq(command);
            case MBSS_CMD_MBUS_SND_UD_RSP:          return new MbssMbusSndUdRsp(command);
            case MBSS_CMD_RADIAN_READ_REQ:          return new MbssRadianReadReq(command);
            case MBSS_CMD_RADIAN_READ_RSP:          return new MbssRadianReadRsp(command);
            case MBSS_CMD_WMBUS_DISABLE_RSP:        return new MbssWMbusDisableRsp(command);
            case MBSS_CMD_WMBUS_DISABLE_REQ:        return new MbssWMbusDisableReq(command);
            case MBSS_CMD_WMBUS_DISABLED_IND:       return new MbssWMbusDisabledInd(command);
            case MBSS_CMD_WMBUS_RX_ENABLE_REQ:      return new MbssWMbusRxEnableReq(command);
            case MBSS_CMD_WMBUS_RX_ENABLE_RSP:      return new MbssWMbusRxEnableRsp(command);
            case MBSS_CMD_WMBUS_RX_IND:             return new MbssWMbusRxInd(command);
        }
        return null;
    }

    // Entry point for encoding. accept dispatches back to the create overload for the command's
    // concrete type, so each command type is encoded by its own overload in this class.
    @Override
    public MbssFrame.Command create(final IMbssCommand cmd) {
        return cmd.accept(this);
    }

    // Ignores the command and always returns the shared instance, because this one factory handles
    // every v2 Command.
    @Override
    public CommandFactory<MbssFrame.Command> getCommandFactory(final MbssFrame.Command command) {
        return instance;
    }

    // Date-and-time-set response carries only the result code.
    @Override
    public MbssFrame.Command create(MbssDateAndTimeSetRsp cmd) {
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_DATE_AND_TIME_SET_RSP)
                .setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue())).build();
    }

    // Builds response params holding only the result code. The responses that carry nothing else
    // use it.
    private MbssFrame.CommandParam buildSimpleRspParams(int rc) {
        return simpleRspBuilder(rc).build();
    }

    // Returns the unbuilt builder so callers can add frames, RSSI or a receive time before
    // building.
    private static MbssFrame.CommandParam.Builder simpleRspBuilder(int rc) {
        return MbssFrame.CommandParam.newBuilder()
                .setCmdResultCode(rc);
    }

    // Request counterpart of simpleRspBuilder, starting from the flags. Only the REQ_UD2 request
    // uses it.
    private static MbssFrame.CommandParam.Builder simpleReqBuilder(int flags) {
        return MbssFrame.CommandParam.newBuilder()
                    .setCmdReqFlags(flags);
    }

    // Appends each frame in list order and logs it as hex at debug level first.
    // ByteUtils.toHexString runs even when debug logging is off, because the argument is evaluated
    // before the log call.
    private void addMbusFrameData(MbssFrame.CommandParam.Builder cmdParam, List<byte[]> val) {
        for (byte[] mbusFrame : val) {
            LOG.debug("Add mbus frame : {}", ByteUtils.toHexString(mbusFrame));
            cmdParam.addMbusFrameData(ByteString.copyFrom(mbusFrame));
        }
    }

    @Override
    public MbssFrame.Command create(MbssGroupStartRsp cmd) {
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_GROUP_START_RSP)
                .setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue())).build();
    }

    // REQ_UD2 request sends, on top of the flags, the address, command count, maximum duration,
    // retry delay, and separate retry counts for errors and for busy replies.
    @Override
    public MbssFrame.Command create(MbssMbusReqUd2Req cmd) {
        final MbssFrame.CommandParam cmdParam = simpleReqBuilder(cmd.getCmdReqFlagsAsInt())
                .setAddress(cmd.getAddress())
                .setCmdCnt(cmd.getCmdCount())
                .setMaxDuration(cmd.getMaxDuration())
                .setRetryDelay(cmd.getRetryDelay())
                .setRetryErr(cmd.getRetryError())
                .setRetryBusy(cmd.getRetryBusy())
                .build();
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_REQ_UD2_REQ)
                .setCommandParam(cmdParam).build();
    }

    // REQ_UD2 response carries the result code plus every returned M-Bus frame, appended and
    // logged via addMbusFrameData.
    @Override
    public MbssFrame.Command create(MbssMbusReqUd2Rsp cmd) {
        final MbssFrame.CommandParam.Builder cmdParam = simpleRspBuilder(cmd.getCmdResultCodeValue());
        addMbusFrameData(cmdParam, cmd.getMbusFrames());

        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_REQ_UD2_RSP)
                .setCommandParam(cmdParam.build()).build();
    }

    // Send-NKE response carries only the result code.
    @Override
    public MbssFrame.Command create(MbssMbusSndNkeRsp cmd) {
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_NKE_RSP)
                .setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue())).build();
    }

    // Send-UD response carries only the result code.
    @Override
    public MbssFrame.Command create(MbssMbusSndUdRsp cmd) {
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_UD_RSP)
                .setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue())).build();
    }

    // Radian read response carries the result code, an optional RSSI and all read frames in order.
    @Override
    public MbssFrame.Command create(MbssRadianReadRsp cmd) {
        final MbssFrame.CommandParam.Builder cmdParam = simpleRspBuilder(cmd.getCmdResultCodeValue());
        // A getRssi value of Integer.MIN_VALUE marks an absent reading. A reading of -70 passes
        // the check, and the value from getRssiAsProtoInt is written. MIN_VALUE fails it and
        // leaves the rssi field unset at its default.
        if (cmd.getRssi() > Integer.MIN_VALUE) {
            cmdParam.setRssi(cmd.getRssiAsProtoInt());
        }
        addMbusFrameData(cmdParam, cmd.getMbusFrames());

        return MbssFrame.Command.newBuilder()
                    .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_RADIAN_READ_RSP)
                    .setCommandParam(cmdParam.build()).build();
    }

    // Disable response carries only the result code.
    @Override
    public MbssFrame.Command create(MbssWMbusDisableRsp cmd) {
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_DISABLE_RSP)
                .setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue())).build();
    }

    // The disabled indication reuses the plain response layout and carries only a result code.
    @Override
    public MbssFrame.Command create(MbssWMbusDisabledInd cmd) {
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_DISABLED_IND)
                .setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue())).build();
    }

    // Receive-enable response carries only the result code.
    @Override
    public MbssFrame.Command create(MbssWMbusRxEnableRsp cmd) {
        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_ENABLE_RSP)
                .setCommandParam(buildSimpleRspParams(cmd.getCmdResultCodeValue())).build();
    }

    // Receive indication carries the result code, the receive time in refTime, and an RSSI under
    // the same MIN_VALUE rule as the radian response.
    @Override
    public MbssFrame.Command create(MbssWMbusRxInd cmd) {
        final MbssFrame.CommandParam.Builder cmdParam = simpleRspBuilder(cmd.getCmdResultCodeValue())
                .setRefTime(cmd.getRxTime());
        if (cmd.getRssi() > Integer.MIN_VALUE) {
            cmdParam.setRssi(cmd.getRssiAsProtoInt());
        }
        // The single wireless M-Bus frame becomes the only frame-data entry. It is added directly
        // rather than through addMbusFrameData, so it is not logged.
        cmdParam.addMbusFrameData(ByteString.copyFrom(cmd.getWmbusFrame()));

        return MbssFrame.Command.newBuilder()
                .setCmdId(MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_IND)
                .setCommandParam(cmdParam.build()).build();
    }
}
