/*
 * Websocket binary decoder that turns the bytes of each message into a RemoteConnMsg by protobuf
 * parsing. willDecode accepts any non-null buffer, so malformed bytes reach decode and fail there
 * with a DecodeException instead of being skipped.
 */
package com.prividex.mbss.remote;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prividex.remoteconn.RemoteConnProto.RemoteConnMsg;

import java.nio.ByteBuffer;

import javax.websocket.DecodeException;
import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

/**
 * Reads a RemoteConnMsg from the protobuf bytes of one binary websocket message.
 */
public class RemoteConnMsgDecoder implements Decoder.Binary<RemoteConnMsg> {

	/**
	 * The decoder holds no state, so it needs no setup or cleanup.
	 */
	@Override
	public void init(EndpointConfig config) {
	}

	@Override
	public void destroy() {
	}

	@Override
	public RemoteConnMsg decode(ByteBuffer bytes) throws DecodeException {
		try {
			// parseFrom reads the buffer from its position to its limit.
			return RemoteConnMsg.parseFrom(bytes);
		} catch (InvalidProtocolBufferException e) {
			// The failing buffer and the protobuf error are kept in the DecodeException as its
			// data and its cause.
			throw new DecodeException(bytes, "Not a remote connection message", e);
		}
	}

	@Override
	public boolean willDecode(ByteBuffer bytes) {
		return bytes != null;
	}
}
