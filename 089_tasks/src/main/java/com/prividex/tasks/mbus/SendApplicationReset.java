package com.prividex.tasks.mbus;

import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

/**
 * Sends an application reset, with or without a one-byte subcode.
 */
public class SendApplicationReset implements MBusCommand {

	/**
	 * Per instance because the subcode is written into it; the frame without a subcode is static
	 * and shared.
	 */
	private final byte[] frame = new byte[]{(byte)0x50, 0x00};
	private final static byte[] frameWithoutSubcode = new byte[]{(byte)0x50};
	private final byte[] frameToSend;

	/**
	 * Constructor requesting application reset without subcode.
	 */
	public SendApplicationReset() {
		frameToSend = frameWithoutSubcode;
	}

	/**
	 * Constructor requesting application reset with subcode.
	 *
	 * @param code application reset subcode
	 */
	public SendApplicationReset(byte code) {
		// Example: code 0x10 gives the frame {0x50, 0x10}.
		this.frame[1] = code;
		frameToSend = frame;
	}

	/**
	 * Execute the request
	 * {@inheritDoc}
	 * 
	 * <p>
	 * On MBus, if not already in secondary address mode, the device is sent a SND_NKE to prepare the device for the subsequent message.
	 * </p>
	 * 
	 * @throws ConnectionNotAvailableExecption
	 */
	@Override
	public void execute(MBusConnection connection)
			throws ConnectionNotAvailableExecption {

		try {
			// Anything that is not an address provider counts as primary addressing and gets a
			// reset first.
			boolean bMbusAddressprovider = (connection instanceof MBusAddressprovider);
			boolean bSecondaryAddressing = false;
			if (bMbusAddressprovider) {
				bSecondaryAddressing = ((MBusAddressprovider)connection).isInSecondaryAddressMode();
			}
			// Check if secondary addressing is used
			if ((bMbusAddressprovider && bSecondaryAddressing) == false) {
				// Primary addressing: send SND_NKE first
				connection.reset();
			}
			// Send the application reset frame
			connection.send(frameToSend);
		} catch (Exception e) {
			// Any failure, including a runtime exception, is reported as the connection being
			// unavailable.
			throw new ConnectionNotAvailableExecption(e);
		}
	}

}
