/*
 * Serves MBSS codec frames over a plain M-Bus connection by turning each request command into
 * direct bus operations and collecting matching response commands. send walks the frame's commands
 * in order. A REQ_UD2 request reads one or more frames from the connection, SND_NKE resets the
 * connection, and SND_UD writes each M-Bus frame it carries. A command of any other type adds no
 * response entry. The responses are wrapped in a new frame stamped with LATEST_VERSION. Opening,
 * closing, resetting, the open-state check and primary-address updates all go to the wrapped
 * connection.
 */
package com.prividex.tasks.mbss.api;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbsscodec.commands.MbssCodecFrame;
import com.prividex.mbsscodec.commands.req.MbssMbusReqUd2Req;
import com.prividex.mbsscodec.commands.req.MbssMbusSndNkeReq;
import com.prividex.mbsscodec.commands.req.MbssMbusSndUdReq;
import com.prividex.mbsscodec.commands.rsp.MbssMbusReqUd2Rsp;
import com.prividex.mbsscodec.commands.rsp.MbssMbusSndNkeRsp;
import com.prividex.mbsscodec.commands.rsp.MbssMbusSndUdRsp;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusPrimaryAddressTarget;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBusMbssAdapter implements MbssConnection, MBusPrimaryAddressTarget {

    private static final Logger LOG = LoggerFactory.getLogger(MBusMbssAdapter.class);

    /**
     * Trailing-byte markers: send compares the last byte of each received pdu with MORE_FRAMES,
     * cast to byte, to decide whether another frame follows.
     */
    static final int NO_MORE_FRAMES = 0x0F;
    static final int MORE_FRAMES = 0x1F;

    /**
     * Result codes put into SND_NKE and SND_UD responses: success when the bus operation
     * completes, fail when it throws.
     */
    static final int CMD_RSP_CODE_SUCCESS = 0x00;
    static final int CMD_RSP_CODE_FAIL = 0x01;

    /**
     * Protocol version that getVersion reports and that every response frame built by send
     * carries.
     */
    static final int LATEST_VERSION = 0x2;

    static final int CONTROL_BYTE = 0x51;

    /**
     * Connection that receives all bus I/O, open, close and reset calls, and primary-address
     * updates.
     */
    private MBusConnection mbusConnection;

    /**
     * Only stored and returned through the clock accessors; send does not read it.
     */
    private boolean autoAdjustClock = false;

    /**
     * Delegates with automatic clock adjustment turned off.
     */
    public MBusMbssAdapter(MBusConnection adapter) {
        this(adapter, false);
    }

    public MBusMbssAdapter(MBusConnection adapter, boolean autoAdjust) {
        this.mbusConnection = adapter;
        this.autoAdjustClock = autoAdjust;
    }


    /**
     * Opens the wrapped connection with the given parameters and returns that connection itself,
     * not this adapter, so a caller using the result talks to the bus without MBSS translation.
     */
    public DeviceConnection open(Properties params) throws ConnectionNotAvailableExecption {
        mbusConnection.open(params);
        return mbusConnection;
    }

    @Override
    public boolean isOpen() {
        return mbusConnection.isOpen();
    }

    @Override
    public void close() {
        mbusConnection.close();
    }

    public void reset() throws ConnectionNotAvailableExecption {
        mbusConnection.reset();
    }

    /**
     * Returns null when the connection is not open. It also returns null when a REQ_UD2 read
     * throws ConnectionNotAvailableExecption, and any responses already built are then dropped.
     * Failures in SND_NKE and SND_UD are reported as fail codes instead. The timeout applies to
     * each single receive call, not to the whole frame.
     */
    @Override
    public MbssCodecFrame send(MbssCodecFrame frame, int timeout)
            throws InterruptedException, InvalidProtocolBufferException {
        byte[] pdu = null;
        MbssCodecFrame rspFrame = null;

        List<IMbssCommand> commands = new ArrayList<>();
        if (isOpen()) {
            for (IMbssCommand c : frame.getCommands()) {
                if (c instanceof MbssMbusReqUd2Req) {
                    try {

                        // No request bytes are written for REQ_UD2; the response is built only
                        // from frames read off the connection.
                        MbssMbusReqUd2Req reqUd2 = (MbssMbusReqUd2Req) c;

                        ReceiveResult result = mbusConnection.receive(timeout);
                        pdu = result.getPdu();
                        LOG.debug("got pdu {}: {}", 1, ByteUtils.toHexString(pdu, ' '));
                        MbssMbusReqUd2Rsp rsp = new MbssMbusReqUd2Rsp(pdu);

                        // keep reading while the last frame signals that more frames follow
                        int frameCnt = 1;
                        // Reading stops after getCmdCount frames in total, or as soon as a frame
                        // does not end in MORE_FRAMES. Example: with getCmdCount 3, a first pdu
                        // ending 0x1F and a second ending 0x0F, two frames are read, the second is
                        // added to rsp, and the loop ends.
                        while (frameCnt < reqUd2.getCmdCount()
                                && (pdu[pdu.length - 1] == (byte) MORE_FRAMES)) {
                            result = mbusConnection.receive(timeout);
                            pdu = result.getPdu();
                            // frameCnt is incremented inside the log call, so the loop bound
                            // depends on this line; moving or removing the log would change how
                            // many frames are read.
                            LOG.debug("got pdu {}: {}", ++frameCnt, ByteUtils.toHexString(pdu, ' '));

                            rsp.addMbusFrame(pdu);
                        }

                        commands.add(rsp);

                    } catch (ConnectionNotAvailableExecption e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (c instanceof MbssMbusSndNkeReq) {
                    // SND_NKE is answered by resetting the connection. The finally block adds the
                    // response whether the reset succeeded or failed.
                    MbssMbusSndNkeRsp rsp = null;
                    try {
                        mbusConnection.reset();
                        rsp = new MbssMbusSndNkeRsp(CMD_RSP_CODE_SUCCESS);
                    } catch (ConnectionNotAvailableExecption e) {
                        rsp = new MbssMbusSndNkeRsp(CMD_RSP_CODE_FAIL);
                        e.printStackTrace();
                    } finally {
                        commands.add(rsp);
                    }
                } else if (c instanceof MbssMbusSndUdReq) {
                    MbssMbusSndUdRsp rsp = null;
                    // One stream is reused for every frame, and reset clears it so each pdu holds
                    // only the current frame's bytes. A failure on any frame skips the frames
                    // after it and yields a single fail response.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try {
                        for (byte[] array : ((MbssMbusSndUdReq) c).getMbusFrames()) {
                            outputStream.reset();
                            outputStream.write(array);
                            pdu = outputStream.toByteArray();
                            LOG.debug("Sending pdu: " + ByteUtils.toHexString(pdu, ' '));
                            mbusConnection.send(pdu);
                        }
                        rsp = new MbssMbusSndUdRsp(CMD_RSP_CODE_SUCCESS);
                    } catch (ConnectionNotAvailableExecption | IOException e) {
                        rsp = new MbssMbusSndUdRsp(CMD_RSP_CODE_FAIL);
                        e.printStackTrace();
                    } finally {
                        commands.add(rsp);
                    }
                }

                if (c != null) {
                    LOG.debug("send command " + c.getClass().getSimpleName());
                }
            }

            // Response commands follow the request's command order, leaving out commands of
            // unhandled types.
            rspFrame = new MbssCodecFrame(commands, LATEST_VERSION);

            for (IMbssCommand c : rspFrame.getCommands()) {
                LOG.debug("return command " + c.getClass().getSimpleName());
            }

            return rspFrame;
        }

        return null;
    }

    @Override
    public void setReceiver(MbssListener listener) {

    }

    @Override
    public void unsetReceiver(MbssListener listener) {

    }

    @Override
    public boolean hasCapability(MbssCapability capability) {
        // MBUS, OMS and RADIAN report true; PARALLEL_OMS_RADIAN and any other value report false.
        switch (capability) {
            case MBUS:
            case OMS:
            case RADIAN:
                return true;
            case PARALLEL_OMS_RADIAN:
                return false;
            default:
                return false;
        }
    }

    @Override
    public void setAutoAdjustClock(boolean adjust) {
        autoAdjustClock = adjust;
    }

    @Override
    public boolean isAutoAdjustClock() {
        return autoAdjustClock;
    }

    @Override
    public int getVersion() {
        return LATEST_VERSION;
    }

    @Override
    public void setPrimaryAddress(int address) {
        // only update connections that accept a primary address
        if (mbusConnection instanceof MBusPrimaryAddressTarget) {
            ((MBusPrimaryAddressTarget) mbusConnection).setPrimaryAddress(address);
        }
    }

}
