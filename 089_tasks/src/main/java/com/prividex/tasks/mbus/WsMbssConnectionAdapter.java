/*
 * Same M-Bus exchange as the wired adapter over a Datalink that may also be an MbssConnection:
 * open selects the device by secondary address or resets the link, send and receive each try three
 * times, and two frame count bits track sent frames and requests. Sent and received frames are
 * logged in hex at debug level. getMbssConnection hands out the datalink itself when it implements
 * MbssConnection.
 */
package com.prividex.tasks.mbus;

import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.mbuscomm.datalink.DatalinkException;
import com.prividex.mbuscomm.transport.fcb.Fcb;
import com.prividex.mbuscomm.transport.fcb.FcbReq;
import com.prividex.mbuscomm.transport.fcb.FcbSnd;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.RxStatus;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;
import com.prividex.tasks.mbss.api.MbssConnection;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WsMbssConnectionAdapter implements WsMbssConnection {

	private static final Logger LOG = LoggerFactory.getLogger(WsMbssConnectionAdapter.class);

    private Datalink dataLink;

    /**
     * One bit for SND_UD frames and one for REQ_UD2 requests; each toggles only after its own
     * exchange succeeds.
     */
    Fcb fcbSend = new FcbSnd();
    Fcb fcbRequest = new FcbReq();

    private byte primaryAddress;
    private Long secondaryAddress;
    private String secondaryMfg = null;

    /**
     * dataLink is set on both paths. Addresses are read only from a provider datalink, otherwise
     * the primary address stays 0 and there is no secondary address.
     */
    public WsMbssConnectionAdapter(Datalink dl) {

    	if (dl instanceof MBusAddressprovider) {
	        this.dataLink = dl;

			this.secondaryAddress = ((MBusAddressprovider) dl).getSecondaryAddress();
			// With a secondary address, -3 (253) becomes the target of every later frame.
			if (this.secondaryAddress != null)
                this.primaryAddress = -3;
			else
                this.primaryAddress = ((MBusAddressprovider) dl).getPrimaryAddress();
    	}
        this.dataLink = dl;

    }

    @Override
    public void send(byte[] frame) throws ConnectionNotAvailableExecption {
        LOG.debug("Sending {}", ByteUtils.toHexString(frame));
        // Three attempts: the first two failures are printed and retried, and the third throws
        // ConnectionNotAvailableExecption.
        int retry = 3;
        boolean ok = false;
        while ( !ok && retry > 0){
            try {
                retry--;
                dataLink.snd_ud(fcbSend.get(), primaryAddress, frame);
                dataLink.con_scc();
                // Toggled only after snd_ud and con_scc both succeed, so a retry repeats the same
                // bit.
                fcbSend.toggle();
                ok = true;
            } catch (DatalinkException e) {
                if (retry <= 0)
                    throw new ConnectionNotAvailableExecption(e);
                else
                    e.printStackTrace();
            }
        }
    }

    @Override
    public ReceiveResult sendAndReceive(byte[] frame, long timeout) throws ConnectionNotAvailableExecption {
        // If the send fails, this throws and no request goes out.
        send(frame);
        return receive(timeout);
    }

	@Override
	public ReceiveResult receive(long timeout) {
        return receive(timeout, true);
    }

    @Override
    public ReceiveResult receive(long timeout, boolean toggleFcb) {
        // Never throws. Three failed attempts are logged and give an ERROR result with an empty
        // byte array.
        byte[] rsp = null;
        int retry = 3;
        while (retry > 0) {
            try {
                retry--;
                dataLink.req_ud2(fcbRequest.get(), primaryAddress);
                rsp = dataLink.rsp_ud();
                // With false the bit stays, so the next request repeats it.
                if(toggleFcb) {
                    fcbRequest.toggle();
                }
                LOG.debug("Receive {}", ByteUtils.toHexString(rsp));
                return new ReceiveResult(rsp, RxStatus.OK, new Date());
            } catch (DatalinkException e) {
                e.printStackTrace();
            }
        }
        LOG.debug("Receive failed");
		return new ReceiveResult(new byte[0], RxStatus.ERROR, new Date());
	}

	@Override
	public DeviceConnection open(Properties params) throws ConnectionNotAvailableExecption {
        try {
            dataLink.open();
            
            // Secondary mode: reset the selection address, then send the select frame.
            if (secondaryAddress != null) {
                // Send select frame (to secondary address)
                dataLink.snd_nke((byte) -3);
                byte[] select = new byte[] {0x52, 0,0,0,0, (byte)0xee, (byte)0x4d, (byte)0xff, (byte)0xff,};

                CodecC codecC = new CodecC();
                // Decimal digits are read as hex, so 12345678 becomes 0x12345678, which is coded
                // into bytes 1 to 4.
                System.arraycopy(codecC.code(Long.parseLong(secondaryAddress.toString().trim(),16), 4), 0, select, 1, 4);

                CodecManufacturer codecMfg = new CodecManufacturer();
                // Bytes 5 and 6 get the manufacturer code; the default code is used when
                // secondaryMfg is null.
                System.arraycopy(codecMfg.code(secondaryMfg == null ? "SON" : secondaryMfg, 2), 0, select, 5, 2);

                send(select);
                // The select frame toggled the send bit, so it is reset for the first data frame.
                fcbSend.reset();
            }
            else
                sendLinkReset();

            return this;
        } catch (IOException | DatalinkException e) {
            e.printStackTrace();
            // IO and datalink failures are printed and give null; errors from send or
            // sendLinkReset still throw.
            return null;
        }
	}

	@Override
	public boolean isOpen() {
		return dataLink.isOpen();
	}

	@Override
	public void close() {
		try {
			// A failed link reset is only printed, so close always reaches dataLink.close.
			dataLink.snd_nke(primaryAddress);
		} catch (DatalinkException e) {
			e.printStackTrace();
		}
		dataLink.close();	
	}

	@Override
	public void reset() throws ConnectionNotAvailableExecption {
    	// If the link reset throws, neither bit is reset.
    	sendLinkReset();
        fcbRequest.reset();
        fcbSend.reset();
	}

	@Override
	public void sendLinkReset() throws ConnectionNotAvailableExecption {
		int retry = 3;
		boolean ok = false;
		while ( !ok && retry > 0){
			retry--;
			try {
				dataLink.snd_nke(primaryAddress);
				dataLink.con_scc();
				ok = true;
			} catch (DatalinkException e) {
				if (retry <= 0)
					throw new ConnectionNotAvailableExecption(e);
				else
					e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the datalink itself when it implements MbssConnection, otherwise null, so callers
	 * must handle null.
	 */
	@Override
	public MbssConnection getMbssConnection() {
		if (dataLink instanceof MbssConnection)
			return (MbssConnection) dataLink;
		return null;
	}
}
