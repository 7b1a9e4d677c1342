/*
 * Adapts a raw byte-level IMbssSocketAdapter to MbssConnection. send encodes the request frame
 * with the adapter's version, blocks on the adapter for the reply bytes, and decodes them into a
 * frame. open and reset register this object as the adapter's receiver. Unsolicited pdus from the
 * adapter are then decoded and passed to every registered MbssListener. cancel sets the cancelled
 * flag, and open and reset clear it.
 */
package com.prividex.tasks.mbss.impl.sp42;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prividex.mbsscodec.commands.MbssCodecFrame;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.Cancellable;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;
import com.prividex.tasks.mbss.api.IMbssSocketAdapter;
import com.prividex.tasks.mbss.api.IMbssSocketReceiver;
import com.prividex.tasks.mbss.api.MbssConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MbssSocketAdapterConnection implements MbssConnection, IMbssSocketReceiver, Cancellable {

    private static final Logger LOG = LoggerFactory.getLogger(MbssSocketAdapterConnection.class);

    /**
     * Listeners are kept in registration order. Adding one twice delivers each frame to it twice,
     * and remove takes out one occurrence.
     */
    List<MbssListener> listenerList = Collections.synchronizedList(new ArrayList<MbssListener>());

    private IMbssSocketAdapter adapter;

    /**
     * Defaults to true, unlike MBusMbssAdapter, which defaults to false; the value is only stored
     * and returned.
     */
    private boolean adjustClock = true;

    private boolean cancelled;

    public MbssSocketAdapterConnection(IMbssSocketAdapter adapter) {
        this.cancelled = false;
        this.adapter = adapter;
    }

    /**
     * Ignores params and returns this connection; the adapter itself is not opened here.
     */
    public DeviceConnection open(Properties params) throws ConnectionNotAvailableExecption {
        adapter.setReceiver(this);
        this.cancelled = false;
        return this;
    }

    @Override
    public boolean isOpen() {
        return adapter.isOpen();
    }

    @Override
    public void close() {
    }

    /**
     * Repeats the open steps: re-registers as the adapter's receiver and clears cancellation.
     */
    public void reset() throws ConnectionNotAvailableExecption {
        adapter.setReceiver(this);
        this.cancelled = false;
    }

    @Override
    public MbssCodecFrame send(MbssCodecFrame cmd, int timeout) throws InvalidProtocolBufferException, InterruptedException {
        if (isOpen()) {
            LOG.info("Request pdu {}", ByteUtils.toHexString(cmd.toByteArray(getVersion()), ' '));
            byte[] pdu = adapter.send(cmd.toByteArray(getVersion()), timeout);
            LOG.info("Reply pdu {}", ByteUtils.toHexString(pdu, ' '));

            return new MbssCodecFrame(pdu);
        }

        return null;
    }

    @Override
    public void receive(byte[] pdu) {
        LOG.info("Received pdu {}", ByteUtils.toHexString(pdu, ' '));

        try {
            MbssCodecFrame f = new MbssCodecFrame(pdu);
            fireMessage(f);
        } catch (InvalidProtocolBufferException e) {
            LOG.debug("Failed to decode unsolicited mbss message", e);
        }

    }

    /**
     * Calls listeners in turn; a Throwable from one is logged and does not stop delivery to the
     * rest.
     */
    private void fireMessage(MbssCodecFrame mbssFrame) {
        for (MbssListener l : listenerList) {
            try {
                l.receive(mbssFrame);
            } catch (Throwable t) {
                LOG.warn("Throwable caught during MbssListener.receive()", t);
            }
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean cancel() {
        cancelled = true;
        return cancelled;
    }

    @Override
    public void setReceiver(MbssListener listener) {
        listenerList.add(listener);
    }

    @Override
    public void unsetReceiver(MbssListener listener) {
        listenerList.remove(listener);
    }

    @Override
    public boolean hasCapability(MbssCapability capability) {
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
        adjustClock = adjust;
    }

    @Override
    public boolean isAutoAdjustClock() {
        return adjustClock;
    }

    /**
     * The version comes from the adapter, so request encoding in send follows the adapter's
     * protocol version.
     */
    @Override
    public int getVersion() {
        return adapter.getVersion();
    }

}
