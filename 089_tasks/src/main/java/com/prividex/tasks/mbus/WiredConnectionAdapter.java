/*
 * Drives a wired M-Bus link through a Datalink. open either selects the device by secondary
 * address or resets the link at its primary address; send and receive then exchange frames, and
 * each makes up to three attempts. Two frame count bits, one for sent user data and one for data
 * requests, change only after a successful exchange, and reset clears both together. The address
 * chosen in the constructor is used by send, receive, close and the link reset.
 */
package com.prividex.tasks.mbus;

import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.mbuscomm.datalink.DatalinkException;
import com.prividex.mbuscomm.transport.fcb.Fcb;
import com.prividex.mbuscomm.transport.fcb.FcbReq;
import com.prividex.mbuscomm.transport.fcb.FcbSnd;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.MBusPrimaryAddressTarget;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.RxStatus;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class WiredConnectionAdapter implements WiredConnection, MBusPrimaryAddressTarget, MBusAddressprovider {

    private Datalink dataLink;

    /**
     * Frame count bits for SND_UD frames and for REQ_UD2 requests. Each one toggles only after its
     * exchange succeeds, so a retried frame keeps the same bit.
     */
    Fcb fcbSend = new FcbSnd();
    Fcb fcbRequest = new FcbReq();

    /**
     * Held as a signed byte, so the M-Bus address 253 is stored as -3.
     */
    private byte primaryAddress;
    private Long secondaryAddress;	
    private String secondaryMfg = null;

    /**
     * Addresses come only from a datalink that provides them. Otherwise primaryAddress stays 0 and
     * secondaryAddress stays null, so open resets the link at address 0.
     */
    public WiredConnectionAdapter(Datalink dl) {

    	this.dataLink = dl;
    	
    	if (dl instanceof MBusAddressprovider) {
			this.secondaryAddress = ((MBusAddressprovider) dl).getSecondaryAddress();
			// A secondary address takes priority: the primary address becomes -3 (253), so later
			// frames go to the device picked by the select frame.
			if (secondaryAddress != null)
				this.primaryAddress = -3;
			else
				this.primaryAddress = ((MBusAddressprovider) dl).getPrimaryAddress();
    	}
    }

	@Override
	public void send(byte[] frame) throws ConnectionNotAvailableExecption {
        // Up to three attempts. The first two failures are printed and retried, and the third is
        // rethrown wrapped in ConnectionNotAvailableExecption.
        int retry = 3;
        boolean ok = false;
        while ( !ok && retry > 0)
        {
            try
            {
                retry--;
                dataLink.snd_ud(fcbSend.get(), primaryAddress, frame);
                dataLink.con_scc();
                // Toggled only after both snd_ud and con_scc return without an exception, so a
                // retry resends with the same bit.
                fcbSend.toggle();
                ok = true;
            }
            catch (DatalinkException e)
            {
                if (retry <= 0)
                    throw new ConnectionNotAvailableExecption(e);
                else
                    e.printStackTrace();
            }
        }	
	}

	@Override
	public ReceiveResult sendAndReceive(byte[] frame, long timeout) throws ConnectionNotAvailableExecption {
		// A failed send throws before any request is made.
		send(frame);
		return receive(timeout);
	}

	@Override
	public ReceiveResult receive(long timeout) {
        // The default toggles the request bit after a successful reply.
        return receive(timeout, true);
    }

    @Override
    public ReceiveResult receive(long timeout, boolean toggleFcb) {
        // Never throws: after three failed request/response attempts it returns an ERROR result
        // that holds an empty array.
        byte[] rsp = null;
        int retry = 3;
        while (retry > 0)
        {
            try
            {
                retry--;
                dataLink.req_ud2(fcbRequest.get(), primaryAddress);
                rsp = dataLink.rsp_ud();
                // Passing false leaves the bit unchanged, so the next request reuses it.
                if(toggleFcb)
                {
                    fcbRequest.toggle();
                }
                return new ReceiveResult(rsp, RxStatus.OK, new Date());
            }
            catch (DatalinkException e)
            {
                e.printStackTrace();
            }
        }
        return new ReceiveResult(new byte[0], RxStatus.ERROR, new Date());
    }


    @Override
    public DeviceConnection open(Properties params) throws ConnectionNotAvailableExecption 
    {
        try {
            this.dataLink.open();
            

            // Secondary mode: first send a link reset to the selection address, then send a select
            // frame that carries the device's secondary address.
            if (isInSecondaryAddressMode()) {
                // Send select frame (to secondary address)
                dataLink.snd_nke((byte) -3); 
                byte[] select = new byte[] {0x52, 0,0,0,0, (byte)0xee, (byte)0x4d, (byte)0xff, (byte)0xff,};

                CodecC codecC = new CodecC();
                // The Long's decimal digits are read as hex digits, so 12345678 becomes
                // 0x12345678; it is then coded into 4 bytes copied to offsets 1 to 4.
                System.arraycopy(codecC.code(Long.parseLong(secondaryAddress.toString().trim(), 16), 4), 0, select, 1, 4);

                CodecManufacturer codecMfg = new CodecManufacturer();
                // Two bytes of manufacturer code go to offsets 5 and 6; the fixed default code is
                // used when secondaryMfg is null.
                System.arraycopy(codecMfg.code(secondaryMfg == null ? "SON" : secondaryMfg, 2), 0, select, 5, 2);

                send(select);
                // Sending the select frame toggled the send bit, so it is reset before the first
                // data frame.
                fcbSend.reset();
            } else {
                sendLinkReset();
            }

            return this;
        } catch (IOException | DatalinkException e) {
            e.printStackTrace();
            // Datalink and IO failures are printed and give null, but a failed send or link reset
            // still throws ConnectionNotAvailableExecption.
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
			// A failed link reset is only printed, so the datalink still gets closed.
			dataLink.snd_nke(primaryAddress);
		} catch (DatalinkException e) {
			e.printStackTrace();
		}
		dataLink.close();	
	}

	@Override
	public void reset() throws ConnectionNotAvailableExecption {
    	// The link reset comes first; the FCBs are reset only if it succeeds, because a failure
    	// throws.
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

	@Override
	public void setPrimaryAddress(int address) {
		// The narrowing cast keeps the low 8 bits, so 253 becomes -3 and 300 becomes 44.
		this.primaryAddress = (byte) address;
	}

	@Override
	public byte getPrimaryAddress() {
		return primaryAddress;
	}

	@Override
	public Long getSecondaryAddress() {
		return this.secondaryAddress;
	}

	@Override
	public boolean isInSecondaryAddressMode() {
		// Only the constructor sets secondary mode, from the datalink's address.
		return secondaryAddress != null;
	}

}
