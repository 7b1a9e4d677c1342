/*
 * Sends mailbox messages to an NFC-V tag through one lazily built ST25 and retries failed
 * transfers. Init must succeed before Normalize, Send or Request, because each of these goes
 * through Polling, which uses the shared st25 field directly. CloseNfc and isOpen only check that
 * same field and forward to it.
 */
package com.prividex.nfc.connections.st25;

import com.prividex.nfc.INfcV;
import com.prividex.nfc.MsgException;
import com.prividex.nfc.TagCommunicationException;
import com.prividex.nfc.TagException;
import com.prividex.nfc.TagLostException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailboxNFC {
	
	private static final Logger LOG = LoggerFactory
			.getLogger(MailboxNFC.class);

	/**
	 * Stays null until Init builds it. It is reset to null when that build fails, so the next Init
	 * call starts over.
	 */
	private ST25 st25 = null;



	/**
	 * Polling retries up to this many times after the first failure, so a message gets at most
	 * four transfer attempts.
	 */
	private final int POLLING_TRESHOLD = 3;

	/**
	 * Only the first successful call builds the ST25 and reads the UID; later calls re-run the register setup
	 * and reconnect, and return an empty array instead of the UID.
	 */
	public byte[] Init(INfcV tag) throws InitException, TagException {
		byte[] myUid = new byte[0];
		if (st25 == null) {
			try {
				st25 = new ST25(tag);
				st25.Init();
				myUid =  st25.GetUID();
				LOG.debug("My uid {} {} {} {} {} {} {} {}", myUid[0], myUid[1],myUid[2],myUid[3],myUid[4],myUid[5],myUid[6],myUid[7]);
				// UID byte 5 identifies the device type; these types get the static EH mode set to 0
				if(st25.GetUID() != null && st25.GetUID()[5] == 38)
                    st25.setStaticEhMode((byte) 0);
                else if (st25.GetUID() != null && st25.GetUID()[5] == 36)
                    st25.setStaticEhMode((byte) 0);
			} catch (TagCommunicationException e) {
				// Clearing the half-configured ST25 makes the next Init construct and configure a
				// new one.
				st25 = null;
				throw new InitException(e);
			} catch (InitException e) {
				st25 = null;
				throw e;
			}
		} else {
			try {
				st25.Init();
				// The tag is reconnected after the register setup. Failures here are wrapped, but
				// st25 is kept.
				tag.connect();
			} catch (IOException | TagLostException e) {

				throw new InitException(e);
			}
		}
		return myUid;
	}

	public void CloseNfc() {
		if (st25 != null)
			st25.closeNfcv();
	}

	public boolean isOpen() {
		return (st25 != null && st25.isOpen());
	}

	public byte Normalize(byte[] send_nke) throws TagException,MsgException {
        byte[] acknowledge = new byte[2];
        try {
            acknowledge = Polling(send_nke);
        } catch (MsgException e) {
            throw new MsgException("Send_NKE Failed");
        }
        // Normalize and Send return the second byte of the raw tag reply as the acknowledgement.
        return acknowledge[1];
    }

	public byte Send(byte[] snd_ud) throws TagException,MsgException {
	    byte[] acknowledge = new byte[2];
        try {
            acknowledge = Polling(snd_ud);
        } catch (MsgException e) {
            throw new MsgException("SND_UD Failed");
        }
		return acknowledge[1];
	}

    public byte[] Request(byte[] req_ud2) throws TagException, MsgException {
        byte[] rsp_ud = new byte[0];
        
        try {
            rsp_ud = Polling(req_ud2);
        } catch (MsgException e) {
            throw new MsgException("REQ_UD2 Failed");
        }
        return rsp_ud;
    }

    private byte[] Polling(byte[] data) throws TagException {
        byte[] res = new byte[] { (byte) 0xFF };
        boolean resok = false;
        int count = 0;

        do {

            try {
                res = st25.Tranfert(data);
                resok = true;
            } catch (MsgException | TagCommunicationException e) {

                // Trace: failures with count at 0, 1 and 2 each increment it and retry. A fourth
                // failure sees count 3 and throws a bare MsgException, dropping the original
                // exception.
                if (count >= POLLING_TRESHOLD)
                    throw new MsgException();
                else {
                    count++;
                    try {

                        // Between attempts the tag is re-inventoried and the mailbox setup is
                        // re-run. GetUID returns the system info cached on its first read. Errors
                        // in this recovery are swallowed, so only the next transfer decides the
                        // outcome, which comes after a 50 ms pause.
                        st25.inventory();
						st25.GetUID();
                        st25.Init();
                        Thread.sleep(50);

                    } catch (TagCommunicationException | InitException | InterruptedException ee) {
                    }
                }
            }
        } while (!resok);
        return res;
    }
}
