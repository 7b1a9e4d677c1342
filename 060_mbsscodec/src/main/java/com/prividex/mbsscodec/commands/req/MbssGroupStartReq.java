/*
 * Request that carries only its request flags; it is built empty or from a v1, V2 or V2a command,
 * and only the V2a path reads flags here, from the GROUP_START_REQ body.
 */
package com.prividex.mbsscodec.commands.req;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.HashSet;
import java.util.Set;

public class MbssGroupStartReq extends MbssRequest {

    /**
     * Holds the v1 and V2 command IDs returned by getValidCmdIds.
     */
    private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {{
        add(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_GROUP_START_REQ);
        add(MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_GROUP_START_REQ);
    }};


    /**
     * Sets no fields of its own.
     */
    public MbssGroupStartReq() {

    }

    public MbssGroupStartReq(MbssProtos.MbssFrame.Command cmd) {
        super(cmd);
    }

    public MbssGroupStartReq(MbssProtosV2.MbssFrame.Command command) {
        super(command);
    }

    /**
     * V2a commands carry no command ID, so the oneof CmdCase decides; any case other than
     * GROUP_START_REQ throws IllegalArgumentException.
     */
    public MbssGroupStartReq(MbssProtosV2a.MbssFrame.Command command) {
        if (MbssProtosV2a.MbssFrame.Command.CmdCase.GROUP_START_REQ.equals(command.getCmdCase())) {
            MbssProtosV2a.MbssFrame.GroupStartReq cmd = command.getGROUPSTARTREQ();
            setCmdReqFlags(cmd.getCmdReqFlags().getValue());
        } else {
            throw new IllegalArgumentException("Illegal command");
        }

    }

    @Override
    protected Set<? extends Enum> getValidCmdIds() {
        return validCommandIds;
    }

    @Override
    public <V> V accept(IMbssCommand.CreateVisitor<V> v) {
        return v.create(this);
    }


}
