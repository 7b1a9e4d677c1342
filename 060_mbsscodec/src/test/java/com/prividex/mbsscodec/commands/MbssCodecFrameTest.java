/*
 * Round-trips MBSS commands through MbssCodecFrame. One constructor takes a command list and a
 * version, and toByteArray serializes them for a version. The byte constructor parses the version
 * and rebuilds each command as its own request or response class. The tests cover several
 * versions, the flag bit numbering of the v2a schema (using frames built directly with its
 * protobuf builders), and the errors for unknown versions and broken bytes.
 */
package com.prividex.mbsscodec.commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prividex.mbsscodec.commands.req.IMbssRequest.RequestFlags;
import com.prividex.mbsscodec.commands.req.MbssDateAndTimeSetReq;
import com.prividex.mbsscodec.commands.req.MbssGroupStartReq;
import com.prividex.mbsscodec.commands.req.MbssMbusReqUd2Req;
import com.prividex.mbsscodec.commands.req.MbssMbusSndNkeReq;
import com.prividex.mbsscodec.commands.req.MbssMbusSndUdReq;
import com.prividex.mbsscodec.commands.req.MbssWMbusDisableReq;
import com.prividex.mbsscodec.commands.req.MbssWMbusRxEnableReq;
import com.prividex.mbsscodec.commands.rsp.MbssMbusReqUd2Rsp;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;
import com.prividex.mbusutils.MbusDateTime;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Encodes MBSS commands into the frame of each protocol version and decodes them back.
 */
class MbssCodecFrameTest {

	/**
	 * Each listed version must carry all six commands through both directions.
	 */
	@ParameterizedTest
	@ValueSource(ints = {1, 2, 4002})
	void commandsSurviveEncodingAndDecoding(int version) throws Exception {
		// The constructor argument is the command count checked after decoding.
		MbssMbusReqUd2Req reqUd2 = new MbssMbusReqUd2Req(1);
		reqUd2.setAddress(5);
		MbssMbusSndUdReq sndUd = new MbssMbusSndUdReq(7, new byte[] {0x51, 0x01, 0x02});
		sndUd.setRetryMax(4);
		sndUd.setRetryProfileValue(1);
		MbssMbusSndNkeReq sndNke = new MbssMbusSndNkeReq(0xfd);
		// After decoding, the time is compared with equals, so date and time must come back
		// exactly.
		MbusDateTime time = new MbusDateTime("2025-03-14T10:26");
		MbssDateAndTimeSetReq dateTime = new MbssDateAndTimeSetReq(time);
		MbssGroupStartReq groupStart = new MbssGroupStartReq();
		// The response carries raw frame bytes that must come back unchanged.
		byte[] answer = {0x68, 0x03, 0x03, 0x68, 0x08, 0x05, 0x72, 0x7f, 0x16};
		MbssMbusReqUd2Rsp rsp = new MbssMbusReqUd2Rsp(answer);

		// The version goes both to the frame and to toByteArray; the parsing constructor gets no
		// version and reads it from the bytes.
		byte[] bytes = new MbssCodecFrame(Arrays.asList(reqUd2, sndUd, sndNke, dateTime, groupStart, rsp), version)
				.toByteArray(version);
		MbssCodecFrame back = new MbssCodecFrame(bytes);

		assertEquals(version, back.getVersion());
		List<IMbssCommand> cmds = back.getCommands();
		// Commands come back in the order they were added. assertInstanceOf checks each index
		// against its class and returns the cast command.
		assertEquals(6, cmds.size());

		MbssMbusReqUd2Req reqUd2Back = assertInstanceOf(MbssMbusReqUd2Req.class, cmds.get(0));
		assertEquals(5, reqUd2Back.getAddress());
		assertEquals(1, reqUd2Back.getCmdCount());
		// maxDuration is never set, so 30000 is a default that has to survive encoding.
		assertEquals(30000, reqUd2Back.getMaxDuration());
		// The flags are compared with whatever defaults the original request held, not with fixed
		// values.
		assertEquals(reqUd2.getCmdReqFlags(), reqUd2Back.getCmdReqFlags());

		MbssMbusSndUdReq sndUdBack = assertInstanceOf(MbssMbusSndUdReq.class, cmds.get(1));
		assertEquals(7, sndUdBack.getAddress());
		assertEquals(4, sndUdBack.getRetryMax());
		assertEquals(1, sndUdBack.getRetryProfileValue());
		assertArrayEquals(new byte[] {0x51, 0x01, 0x02}, sndUdBack.getMbusFrames().get(0));

		assertEquals(0xfd, assertInstanceOf(MbssMbusSndNkeReq.class, cmds.get(2)).getAddress());
		assertEquals(time, assertInstanceOf(MbssDateAndTimeSetReq.class, cmds.get(3)).getMbusTime());
		assertEquals(groupStart.getCmdReqFlags(), assertInstanceOf(MbssGroupStartReq.class, cmds.get(4)).getCmdReqFlags());
		assertArrayEquals(answer, assertInstanceOf(MbssMbusReqUd2Rsp.class, cmds.get(5)).getMbusFrame());
	}

	/**
	 * The frame is built with the generated v2a builders, so its flag bits follow the schema.
	 * Decoding must map them to the enum, and encoding with version 2 must give back the same
	 * bytes.
	 */
	@Test
	void v2aRxEnableRequestFlagsUseTheV2aBitNumbers() throws Exception {
		// AllSuccess (4) and LastFailed (32) as the v2a schema numbers them
		byte[] bytes = MbssProtosV2a.MbssFrame.newBuilder().setVersion(2).addCommand(MbssProtosV2a.MbssFrame.Command
				.newBuilder().setWMBUSENABLEREQ(MbssProtosV2a.MbssFrame.WMbusEnableReq.newBuilder()
						.setCmdReqFlags(MbssProtosV2a.MbssFrame.CmdReqFlags.newBuilder().setValue(4 | 32))))
				.build().toByteArray();
		MbssCodecFrame frame = new MbssCodecFrame(bytes);
		assertEquals(EnumSet.of(RequestFlags.ALL_SUCCESS_TO_RSP, RequestFlags.LAST_FAIL_TO_RSP),
				assertInstanceOf(MbssWMbusRxEnableReq.class, frame.getCommands().get(0)).getCmdReqFlags());
		// Byte-for-byte equality also means the encoder writes no extra fields for this command.
		assertArrayEquals(bytes, frame.toByteArray(2));
	}

	@Test
	void v2aDisableRequestFlagsUseTheV2aBitNumbers() throws Exception {
		// ContinueOnFail (1) and LastSuccess (8) as the v2a schema numbers them
		byte[] bytes = MbssProtosV2a.MbssFrame.newBuilder().setVersion(2).addCommand(MbssProtosV2a.MbssFrame.Command
				.newBuilder().setWMBUSDISABLEREQ(MbssProtosV2a.MbssFrame.WMbusDisableReq.newBuilder()
						.setCmdReqFlags(MbssProtosV2a.MbssFrame.CmdReqFlags.newBuilder().setValue(1 | 8))))
				.build().toByteArray();
		MbssCodecFrame frame = new MbssCodecFrame(bytes);
		assertEquals(EnumSet.of(RequestFlags.CONTINUE_TO_NEXT_WHEN_FAIL, RequestFlags.LAST_SUCCESS_TO_RSP),
				assertInstanceOf(MbssWMbusDisableReq.class, frame.getCommands().get(0)).getCmdReqFlags());
		assertArrayEquals(bytes, frame.toByteArray(2));
	}

	/**
	 * The first three cases fail while parsing. The last fails while encoding for version 3, in
	 * either the constructor or toByteArray, with IllegalArgumentException.
	 */
	@Test
	void rejectsFramesOfUnknownVersionOrBrokenBytes() {
		// version 3
		assertThrows(InvalidProtocolBufferException.class, () -> new MbssCodecFrame(new byte[] {0x08, 0x03}));
		// version 1, then a command whose length runs past the end
		assertThrows(InvalidProtocolBufferException.class, () -> new MbssCodecFrame(new byte[] {0x08, 0x01, 0x12, 0x40, 0x08}));
		// no version field at all
		assertThrows(InvalidProtocolBufferException.class, () -> new MbssCodecFrame(new byte[] {0x12, 0x00}));
		assertThrows(IllegalArgumentException.class, () -> new MbssCodecFrame(new MbssGroupStartReq(), 3).toByteArray(3));
	}
}
