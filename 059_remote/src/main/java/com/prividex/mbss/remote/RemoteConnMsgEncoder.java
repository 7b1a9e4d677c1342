/*
 * Websocket binary encoder that serializes a RemoteConnMsg to its protobuf bytes and wraps them in
 * a ByteBuffer; it keeps no state, so init and destroy do nothing.
 */
package com.prividex.mbss.remote;

import com.prividex.remoteconn.RemoteConnProto.RemoteConnMsg;

import java.nio.ByteBuffer;

import javax.websocket.EncodeException;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

/**
 * Writes a RemoteConnMsg as one binary websocket message holding its protobuf bytes.
 */
public class RemoteConnMsgEncoder implements Encoder.Binary<RemoteConnMsg> {

	@Override
	public void init(EndpointConfig config) {
	}

	@Override
	public void destroy() {
	}

	@Override
	public ByteBuffer encode(RemoteConnMsg msg) throws EncodeException {
		// wrap gives a buffer at position 0 over the whole new array, so the full message is sent.
		return ByteBuffer.wrap(msg.toByteArray());
	}
}
