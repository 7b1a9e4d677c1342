/*
 * Request that sets a date and time, held as an MbusDateTime. It is built either from a date or
 * from a v1, V2 or V2a command; each proto carries the time as a 32-bit int, which is written back
 * into four little-endian bytes and decoded with CodecF. accept hands this object to the visitor's
 * matching create overload.
 */
package com.prividex.mbsscodec.commands.req;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbusutils.MbusDateTime;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MbssDateAndTimeSetReq extends MbssRequest {
    private static final Logger LOG = LoggerFactory.getLogger(MbssDateAndTimeSetReq.class);
    /**
     * Holds the v1 and V2 command IDs that getValidCmdIds returns; V2a commands are checked by
     * their CmdCase in their own constructor instead.
     */
    private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {{
        add(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_DATE_AND_TIME_SET_REQ);
        add(MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_DATE_AND_TIME_SET_REQ);
    }};
    /**
     * One CodecF instance is shared by every request of this class.
     */
    private static final CodecF codecF = new CodecF();
    private MbusDateTime mbusTime;


    public MbssDateAndTimeSetReq(MbusDateTime dateTime) {
        // A null dateTime throws NullPointerException here, before anything is stored.
        LOG.debug("input dateTime " + dateTime.toGMTString());
        setMbusTime(dateTime);
    }


    public MbssDateAndTimeSetReq(MbssProtos.MbssFrame.Command cmd) {
        super(cmd);

        // The 32-bit local time is turned back into its 4 little-endian bytes before decoding,
        // as CommandFactory read them, e.g. 0x04030201 becomes 01 02 03 04.
        setMbusTime(codecF.decode(
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(cmd.getCommandParam().getMbusLocalTime()).array()));
    }

    /**
     * Uses the same little-endian conversion as the v1 constructor.
     */
    public MbssDateAndTimeSetReq(MbssProtosV2.MbssFrame.Command cmd) {
        super(cmd);

        setMbusTime(codecF.decode(
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(cmd.getCommandParam().getMbusLocalTime()).array()));
    }

    /**
     * MbssRequest(command) is not called; the request flags come from the DateTimeSetReq body, and
     * any other command case throws IllegalArgumentException.
     */
    public MbssDateAndTimeSetReq(MbssProtosV2a.MbssFrame.Command command) {

        if (MbssProtosV2a.MbssFrame.Command.CmdCase.DATE_TIME_SET_REQ.equals(command.getCmdCase())) {
            MbssProtosV2a.MbssFrame.DateTimeSetReq cmd = command.getDATETIMESETREQ();
            setCmdReqFlags(cmd.getCmdReqFlags().getValue());
            setMbusTime(codecF.decode(
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(cmd.getMbusLocalTime()).array()));
        } else {
            throw new IllegalArgumentException("Illegal command");
        }

    }

    @Override
    protected Set<? extends Enum> getValidCmdIds() {
        return validCommandIds;
    }


    public MbusDateTime getMbusTime() {
        return mbusTime;
    }


    public void setMbusTime(MbusDateTime mbusTime) {
        this.mbusTime = mbusTime;
    }


    @Override
    public <V> V accept(IMbssCommand.CreateVisitor<V> v) {
        return v.create(this);
    }

}
