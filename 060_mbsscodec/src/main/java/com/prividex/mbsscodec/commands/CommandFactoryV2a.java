/*
 * Converts MBSS command objects to and from the V2a protobuf Command message. To encode,
 * create(IMbssCommand) passes this factory to the command's accept as a visitor, and the typed
 * create overload that gets called builds the matching sub-message and wraps it in a Command with
 * that oneof case set. To decode, create(Command) switches on the oneof case and builds the
 * matching request, response or indication object from the whole Command. The class holds no state
 * apart from its logger and one shared instance.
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
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;
import com.prividex.mbusutils.ByteUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor is private, so the only object of this class created here is the one held in
 * instance.
 */
class CommandFactoryV2a extends CommandFactory<MbssProtosV2a.MbssFrame.Command>
        implements IMbssCommand.CreateVisitor<MbssProtosV2a.MbssFrame.Command> {

    private static final Logger LOG = LoggerFactory.getLogger(CommandFactoryV2a.class);

    /**
     * Shared factory that getCommandFactory returns for every V2a Command.
     */
    public static CommandFactory<MbssProtosV2a.MbssFrame.Command> instance = new CommandFactoryV2a();

    private CommandFactoryV2a() {
    }

    /**
     * Passes the build step as a callback to the inherited create(cmd, fn). instantiate uses the
     * callback's first argument as the local time and its second argument as the request flag
     * value.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssDateAndTimeSetReq cmd) {
        BiFunction< Integer, Integer, MbssProtosV2a.MbssFrame.Command> in= new  BiFunction<Integer, Integer, MbssProtosV2a.MbssFrame.Command>() {
            @Override
            public  MbssProtosV2a.MbssFrame.Command apply(Integer t, Integer u) {
                return instantiate(t, u);
            }
        };
        return create(cmd, in);
    }

    /**
     * Builds a DateTimeSetReq with flags u and local time t, then sets it as the Command's
     * DATE_TIME_SET_REQ case. Both arguments are unboxed into int setters, so a null argument
     * throws NullPointerException.
     */
    private static  MbssProtosV2a.MbssFrame.Command instantiate(Integer t, Integer u) {
        MbssProtosV2a.MbssFrame.DateTimeSetReq cmdParamBuilder = MbssProtosV2a.MbssFrame.DateTimeSetReq.newBuilder()
                .setCmdReqFlags(MbssProtosV2a.MbssFrame.CmdReqFlags.newBuilder().setValue(u))
                .setMbusLocalTime(t)
                .build();
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setDATETIMESETREQ(cmdParamBuilder).build();
    }

    /**
     * A group start request carries only its request flags.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssGroupStartReq cmd) {
        MbssProtosV2a.MbssFrame.GroupStartReq groupStart = MbssProtosV2a.MbssFrame.GroupStartReq.newBuilder()
                .setCmdReqFlags(MbssProtosV2a.MbssFrame.CmdReqFlags.newBuilder().setValue(cmd.getCmdReqFlagsAsInt()))
                .build();
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setGROUPSTARTREQ(groupStart).build();
    }

    /**
     * Copies the request flags, the address and the retry limit into a MbusSndNkeReq.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssMbusSndNkeReq cmd) {
        MbssProtosV2a.MbssFrame.MbusSndNkeReq sendNke = MbssProtosV2a.MbssFrame.MbusSndNkeReq.newBuilder()
                .setCmdReqFlags(MbssProtosV2a.MbssFrame.CmdReqFlags.newBuilder().setValue(cmd.getCmdReqFlagsAsInt()))
                .setAddress(cmd.getAddress())
                .setRetryMax(cmd.getRetryMax())
                .build();
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setMBUSSNDNKEREQ(sendNke).build();
    }

    /**
     * The builder stays open, not built at once, so the frame loop below can add to it.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssMbusSndUdReq cmd) {
        MbssProtosV2a.MbssFrame.MbusSndUdReq.Builder cmdParamBuilder = MbssProtosV2a.MbssFrame.MbusSndUdReq.newBuilder()
                .setCmdReqFlags(MbssProtosV2a.MbssFrame.CmdReqFlags.newBuilder().setValue(cmd.getCmdReqFlagsAsInt()))
                .setAddress(cmd.getAddress())
                .setRetryMax(cmd.getRetryMax())
                .setRetryProfile(MbssProtosV2a.MbssFrame.MbusSndUdReq.RetryProfile.forNumber(cmd.getRetryProfileValue()));
        // Each byte array is copied into its own ByteString in list order. An empty list produces
        // a request with no frame data.
        for (byte[] fdata : cmd.getMbusFrames()) {
            cmdParamBuilder.addMbusFrameData(ByteString.copyFrom(fdata));
        }
        MbssProtosV2a.MbssFrame.MbusSndUdReq cmdParam = cmdParamBuilder.build();
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setMBUSSNDUDREQ(cmdParam).build();
    }

    /**
     * The flags come from getCmdReqFlagsAsV2Int, and the device entry bytes are copied as they
     * stand.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssRadianReadReq cmd) {
        MbssProtosV2a.MbssFrame.RadianReadReq.Builder radianRead = MbssProtosV2a.MbssFrame.RadianReadReq.newBuilder()
                .setCmdReqFlags(MbssProtosV2a.MbssFrame.CmdReqFlags.newBuilder().setValue(cmd.getCmdReqFlagsAsV2Int()))
                .setDeviceEntry(ByteString.copyFrom(cmd.getDeviceEntryValue()));
        // Read options are set only when they are positive. With 0 the field stays unset, and with
        // 5 it is set to 5.
        if (cmd.getReadOptionsValue() > 0) {
            radianRead.setReadOptions(cmd.getReadOptionsValue());
        }
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setRADIANREADREQ(radianRead.build()).build();
    }

    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssWMbusDisableReq cmd) {
        MbssProtosV2a.MbssFrame.WMbusDisableReq disableReq = MbssProtosV2a.MbssFrame.WMbusDisableReq.newBuilder()
                .setCmdReqFlags(MbssProtosV2a.MbssFrame.CmdReqFlags.newBuilder().setValue(cmd.getCmdReqFlagsAsV2Int()))
                .build();
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setWMBUSDISABLEREQ(disableReq).build();
    }

    /**
     * Each optional field is written only when it holds a value: a non-null, non-empty address
     * wildcard, or a positive maximum enable time or read-options value. A null wildcard, or a
     * maximum enable time of 0, leaves that field unset.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssWMbusRxEnableReq cmd) {
        MbssProtosV2a.MbssFrame.WMbusEnableReq.Builder enableReq = MbssProtosV2a.MbssFrame.WMbusEnableReq.newBuilder()
                .setCmdReqFlags(MbssProtosV2a.MbssFrame.CmdReqFlags.newBuilder().setValue(cmd.getCmdReqFlagsAsV2Int()));
        if (cmd.getAddressWildcard() != null && cmd.getAddressWildcard().length > 0) {
            enableReq.setAddressWildcard(ByteString.copyFrom(cmd.getAddressWildcard()));
        }
        if (cmd.getMaxEnabledSeconds() > 0) {
            enableReq.setMaxEnableSec(cmd.getMaxEnabledSeconds());
        }
        if (cmd.getReadOptionsValue() > 0) {
            enableReq.setReadOptions(cmd.getReadOptionsValue());
        }
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setWMBUSENABLEREQ(enableReq.build()).build();
    }

    /**
     * Decodes by oneof case, and every constructor receives the full Command, not just the
     * sub-message. CMD_NOT_SET, and any case not listed here, returns null, so callers must check
     * for null.
     */
    @Override
    public IMbssCommand create(MbssProtosV2a.MbssFrame.Command command) {
        switch (command.getCmdCase()) {
            case CMD_NOT_SET:
                return null;
            case DATE_TIME_SET_REQ:
                return new MbssDateAndTimeSetReq(command);
            case DATE_TIME_SET_RSP:
                return new MbssDateAndTimeSetRsp(command);
            case GROUP_START_REQ:
                return new MbssGroupStartReq(command);
            case GROUP_START_RSP:
                return new MbssGroupStartRsp(command);
            case MBUS_REQ_UD2_REQ:
                return new MbssMbusReqUd2Req(command);
            case MBUS_REQ_UD2_RSP:
                return new MbssMbusReqUd2Rsp(command);
            case MBUS_SND_NKE_REQ:
                return new MbssMbusSndNkeReq(command);
            case MBUS_SND_NKE_RSP:
                return new MbssMbusSndNkeRsp(command);
            case MBUS_SND_UD_REQ:
                return new MbssMbusSndUdReq(command);
            case MBUS_SND_UD_RSP:
                return new MbssMbusSndUdRsp(command);
            case RADIAN_READ_REQ:
                return new MbssRadianReadReq(command);
            case RADIAN_READ_RSP:
                return new MbssRadianReadRsp(command);
            case WMBUS_DISABLED_IND:
                return new MbssWMbusDisabledInd(command);
            case WMBUS_DISABLE_REQ:
                return new MbssWMbusDisableReq(command);
            case WMBUS_DISABLE_RSP:
                return new MbssWMbusDisableRsp(command);
            case WMBUS_ENABLE_REQ:
                return new MbssWMbusRxEnableReq(command);
            case WMBUS_ENABLE_RSP:
                return new MbssWMbusRxEnableRsp(command);
            case WMBUS_RX_IND:
                return new MbssWMbusRxInd(command);
            default:
                return null;
        }
    }

    /**
     * Double dispatch: the command's accept picks the typed create overload below that matches its
     * class, and this method returns what that overload returns.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(IMbssCommand c) {
        return c.accept(this);
    }

    /**
     * Ignores its argument and always returns the shared V2a instance.
     */
    @Override
    public CommandFactory<MbssProtosV2a.MbssFrame.Command> getCommandFactory(MbssProtosV2a.MbssFrame.Command command) {
        return instance;
    }

    /**
     * Like every response and indication built here, it carries the result code from
     * getCmdResultCodeValue. Here that code is the only content.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssDateAndTimeSetRsp cmd) {
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setDATETIMESETRSP(MbssProtosV2a.MbssFrame.DateTimeSetRsp.newBuilder().
                setCmdRspCode(MbssProtosV2a.MbssFrame.CmdRspCode.newBuilder().setValue(cmd.getCmdResultCodeValue()).build()).
                build()).build();
    }

    /**
     * Carries only the result code.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssGroupStartRsp cmd) {
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setGROUPSTARTRSP(MbssProtosV2a.MbssFrame.GroupStartRsp.newBuilder().
                setCmdRspCode(MbssProtosV2a.MbssFrame.CmdRspCode.newBuilder().setValue(cmd.getCmdResultCodeValue()).build()).
                build()).build();
    }

    /**
     * Copies every parameter of the REQ_UD2 request field by field. Note that getRetryError is
     * written to the RetryErr field.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssMbusReqUd2Req cmd) {
        MbssProtosV2a.MbssFrame.MbusReqUd2Req reqUd2Req = MbssProtosV2a.MbssFrame.MbusReqUd2Req.newBuilder()
                .setCmdReqFlags(MbssProtosV2a.MbssFrame.CmdReqFlags.newBuilder().setValue(cmd.getCmdReqFlagsAsInt()))
                .setAddress(cmd.getAddress())
                .setCmdCount(cmd.getCmdCount())
                .setMaxDuration(cmd.getMaxDuration())
                .setRetryDelay(cmd.getRetryDelay())
                .setRetryErr(cmd.getRetryError())
                .setRetryBusy(cmd.getRetryBusy())
                .build();
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setMBUSREQUD2REQ(reqUd2Req).build();
    }

    /**
     * Adds each returned M-Bus frame in order, after logging its hex form at debug level. The hex
     * string is built even when debug logging is off, because Java evaluates the argument before
     * the call.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssMbusReqUd2Rsp cmd) {
        MbssProtosV2a.MbssFrame.MbusReqUd2Rsp.Builder reqUd2RspBuilder = MbssProtosV2a.MbssFrame.MbusReqUd2Rsp.newBuilder().
                setCmdRspCode(MbssProtosV2a.MbssFrame.CmdRspCode.newBuilder().setValue(cmd.getCmdResultCodeValue()).build());
        for (byte[] mbusFrame : cmd.getMbusFrames()) {
            LOG.debug("Add mbus frame : {}", ByteUtils.toHexString(mbusFrame));
            reqUd2RspBuilder.addMbusFrameData(ByteString.copyFrom(mbusFrame));
        }
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setMBUSREQUD2RSP(reqUd2RspBuilder.build()).build();
    }

    /**
     * Carries only the result code.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssMbusSndNkeRsp cmd) {
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setMBUSSNDNKERSP(MbssProtosV2a.MbssFrame.MbusSndNkeRsp.newBuilder().
                setCmdRspCode(MbssProtosV2a.MbssFrame.CmdRspCode.newBuilder().setValue(cmd.getCmdResultCodeValue()).build()).
                build()).build();
    }

    /**
     * Carries only the result code.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssMbusSndUdRsp cmd) {
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setMBUSSNDUDRSP(MbssProtosV2a.MbssFrame.MbusSndUdRsp.newBuilder().
                setCmdRspCode(MbssProtosV2a.MbssFrame.CmdRspCode.newBuilder().setValue(cmd.getCmdResultCodeValue()).build()).
                build()).build();
    }

    /**
     * Each M-Bus frame becomes its own RadianFrame, and every frame gets the same RSSI taken from
     * the command.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssRadianReadRsp cmd) {
        MbssProtosV2a.MbssFrame.RadianReadRsp.Builder reqUd2RspBuilder = MbssProtosV2a.MbssFrame.RadianReadRsp.newBuilder().
                setCmdRspCode(MbssProtosV2a.MbssFrame.CmdRspCode.newBuilder().setValue(cmd.getCmdResultCodeValue()).build());
        for (byte[] mbusFrame : cmd.getMbusFrames()) {
            LOG.debug("Add mbus frame : {}", ByteUtils.toHexString(mbusFrame));
            MbssProtosV2a.MbssFrame.RadianFrame.Builder rfb = MbssProtosV2a.MbssFrame.RadianFrame.newBuilder()
                    .setMbusFrame(ByteString.copyFrom(mbusFrame));
            // Integer.MIN_VALUE means no RSSI. The field is set only when getRssi is above it, so
            // a reading of -80 is written and MIN_VALUE leaves it unset.
            if (cmd.getRssi() > Integer.MIN_VALUE) {
                rfb.setRssi(cmd.getRssiAsProtoInt());
            }
            reqUd2RspBuilder.addFrames(rfb);
        }
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setRADIANREADRSP(reqUd2RspBuilder.build()).build();
    }

    /**
     * Carries only the result code.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssWMbusDisableRsp cmd) {
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setWMBUSDISABLERSP(MbssProtosV2a.MbssFrame.WMbusDisableRsp.newBuilder().
                setCmdRspCode(MbssProtosV2a.MbssFrame.CmdRspCode.newBuilder().setValue(cmd.getCmdResultCodeValue()).build()).
                build()).build();
    }

    /**
     * The disabled indication is set on the WMBUS_DISABLED_IND case using the WMbusDisableInd
     * message type.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssWMbusDisabledInd cmd) {
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setWMBUSDISABLEDIND(MbssProtosV2a.MbssFrame.WMbusDisableInd.newBuilder().
                setCmdRspCode(MbssProtosV2a.MbssFrame.CmdRspCode.newBuilder().setValue(cmd.getCmdResultCodeValue()).build()).
                build()).build();
    }

    /**
     * Carries only the result code.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssWMbusRxEnableRsp cmd) {
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setWMBUSENABLERSP(MbssProtosV2a.MbssFrame.WMbusEnableRsp.newBuilder().
                setCmdRspCode(MbssProtosV2a.MbssFrame.CmdRspCode.newBuilder().setValue(cmd.getCmdResultCodeValue()).build()).
                build()).build();
    }

    /**
     * Wraps the single wireless M-Bus frame together with the result code. RSSI and receive time
     * are added only when present.
     */
    @Override
    public MbssProtosV2a.MbssFrame.Command create(MbssWMbusRxInd cmd) {
        MbssProtosV2a.MbssFrame.WMbusRxInd.Builder wMbusRxIndBuilder = MbssProtosV2a.MbssFrame.WMbusRxInd.newBuilder().
                setCmdRspCode(MbssProtosV2a.MbssFrame.CmdRspCode.newBuilder().setValue(cmd.getCmdResultCodeValue()).build()).
                setMbusFrame(ByteString.copyFrom(cmd.getWmbusFrame()));
        // As in the Radian response, Integer.MIN_VALUE marks an absent RSSI.
        if (cmd.getRssi() > Integer.MIN_VALUE) {
            wMbusRxIndBuilder.setRssi(cmd.getRssiAsProtoInt());
        }
        // A receive time of 0 or less leaves RefTime unset, so 0 can never be sent as a real
        // timestamp.
        if (cmd.getRxTime() > 0) {
            wMbusRxIndBuilder.setRefTime(cmd.getRxTime());
        }
        return MbssProtosV2a.MbssFrame.Command.newBuilder().setWMBUSRXIND(wMbusRxIndBuilder.build()).build();
    }

}
