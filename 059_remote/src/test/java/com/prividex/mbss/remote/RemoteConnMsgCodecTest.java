/*
 * Checks that RemoteConnMsgDecoder turns bytes that protobuf cannot parse into a DecodeException
 * rather than a message.
 */
package com.prividex.mbss.remote;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;

import javax.websocket.DecodeException;

import org.junit.jupiter.api.Test;

class RemoteConnMsgCodecTest {

	@Test
	void decoderRejectsBytesThatAreNoMessage() {
		RemoteConnMsgDecoder decoder = new RemoteConnMsgDecoder();
		// field 1 as a length-delimited value that runs past the end
		ByteBuffer broken = ByteBuffer.wrap(new byte[] {0x0a, 0x7f, 0x01});
		// decode is called directly; willDecode would accept this buffer anyway, because it is not
		// null.
		assertThrows(DecodeException.class, () -> decoder.decode(broken));
	}
}
