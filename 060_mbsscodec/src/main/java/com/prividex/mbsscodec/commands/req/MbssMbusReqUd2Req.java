/*
 * Addressed request that carries a command count, busy and error retry counts, a retry delay and a
 * maximum duration. It is built from v1 or V2 command parameters, from a V2a MBUS_REQ_UD2_REQ
 * body, or locally from either built-in defaults or explicit values. Every value is stored as
 * given, with no range checks, and accept passes the object to the visitor's create overload.
 */
package com.prividex.mbsscodec.commands.req;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.HashSet;
import java.util.Set;

public class MbssMbusReqUd2Req extends MbssAddressedRequest {
    private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {{
        add(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_REQ_UD2_REQ);
        add(MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_REQ_UD2_REQ);
    }};
    /**
     * These fields have no defaults beyond Java's 0 until a constructor fills them.
     */
    private int retryBusy;
    private int retryDelay;
    private int retryError;
    private int cmdCount;
    private int maxDuration;

    /**
     * The superclass constructor demands and copies the address; this one then copies the rest,
     * and a field missing from the parameters is stored as whatever the protobuf getter returns
     * for an unset field.
     */
    public MbssMbusReqUd2Req(MbssProtos.MbssFrame.Command command) {
        super(command);
        setCmdReqFlags(command.getCommandParam().getCmdReqFlags());
        setCmdCount(command.getCommandParam().getCmdCnt());
        setRetryBusy(command.getCommandParam().getRetryBusy());
        setRetryDelay(command.getCommandParam().getRetryDelay());
        setRetryError(command.getCommandParam().getRetryErr());
        setMaxDuration(command.getCommandParam().getMaxDuration());
    }

    public MbssMbusReqUd2Req(MbssProtosV2.MbssFrame.Command command) {
        super(command);
        setCmdReqFlags(command.getCommandParam().getCmdReqFlags());
        setCmdCount(command.getCommandParam().getCmdCnt());
        setRetryBusy(command.getCommandParam().getRetryBusy());
        setRetryDelay(command.getCommandParam().getRetryDelay());
        setRetryError(command.getCommandParam().getRetryErr());
        setMaxDuration(command.getCommandParam().getMaxDuration());
    }

    /**
     * The address is not set, so it stays 0 unless setAddress is called later; only
     * CONTINUE_TO_NEXT_WHEN_FAIL (mask 0x01) is placed in the flag set.
     */
    public MbssMbusReqUd2Req(int cmdCount) {
        Set<IMbssRequest.RequestFlags> requestFlags = new HashSet<>();
        requestFlags.add(IMbssRequest.RequestFlags.CONTINUE_TO_NEXT_WHEN_FAIL);
        // Built-in values: 3 busy retries, a delay of 2000, 3 error retries and a maximum duration
        // of 30000; their units are not defined here.
        int retryBusy = 3;
        int retryDelay = 2000;
        int retryError = 3;
        int maxDuration = 30000;
        setCmdReqFlags(requestFlags);
        setCmdCount(cmdCount);
        setRetryBusy(retryBusy);
        setRetryDelay(retryDelay);
        setRetryError(retryError);
        setMaxDuration(maxDuration);
    }

    /**
     * Like the defaulting constructor, this leaves the address at 0.
     */
    public MbssMbusReqUd2Req(Set<IMbssRequest.RequestFlags> requestFlags, int cmdCount, int retryBusy, int retryDelay, int retryError, int maxDuration) {
        setCmdReqFlags(requestFlags);
        setCmdCount(cmdCount);
        setRetryBusy(retryBusy);
        setRetryDelay(retryDelay);
        setRetryError(retryError);
        setMaxDuration(maxDuration);
    }

    /**
     * The address is copied straight from the V2a body with no presence check, unlike the v1 and
     * V2 constructors; any other command case throws IllegalArgumentException.
     */
    public MbssMbusReqUd2Req(MbssProtosV2a.MbssFrame.Command command) {
        if (MbssProtosV2a.MbssFrame.Command.CmdCase.MBUS_REQ_UD2_REQ.equals(command.getCmdCase())) {
            MbssProtosV2a.MbssFrame.MbusReqUd2Req cmd = command.getMBUSREQUD2REQ();
            setCmdReqFlags(cmd.getCmdReqFlags().getValue());
            setAddress(cmd.getAddress());
            setCmdCount(cmd.getCmdCount());
            setRetryBusy(cmd.getRetryBusy());
            setRetryDelay(cmd.getRetryDelay());
            setRetryError(cmd.getRetryErr());
            setMaxDuration(cmd.getMaxDuration());
        } else {
            throw new IllegalArgumentException("Illegal command");
        }

    }

    /**
     * Holds no V2a entry; V2a commands are matched by CmdCase in their constructor.
     */
    @Override
    protected Set<? extends Enum> getValidCmdIds() {
        return validCommandIds;
    }

    public int getRetryBusy() {
        return retryBusy;
    }

    public void setRetryBusy(int retryBusy) {
        this.retryBusy = retryBusy;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    public int getRetryError() {
        return retryError;
    }

    public void setRetryError(int retryError) {
        this.retryError = retryError;
    }

    public int getCmdCount() {
        return cmdCount;
    }

    public void setCmdCount(int cmdCount) {
        this.cmdCount = cmdCount;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    @Override
    public <V> V accept(IMbssCommand.CreateVisitor<V> v) {
        return v.create(this);
    }
}
