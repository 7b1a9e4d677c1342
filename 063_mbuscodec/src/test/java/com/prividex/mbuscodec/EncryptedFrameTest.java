package com.prividex.mbuscodec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusFrame;
import com.prividex.mbuscodec.decoding.body.encryption.AbstractKeySupplier;
import com.prividex.mbuscodec.decoding.body.encryption.KeyStatus;
import com.prividex.mbusutils.AESCBC;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Security mode 5 (AES-128-CBC, IV from the header): one encrypted block, then a plain record.
 */
class EncryptedFrameTest {

	static final byte[] KEY = ByteUtils.fromHexString("000102030405060708090a0b0c0d0e0f");

	static class Keys extends AbstractKeySupplier {
		final byte[] key;
		final List<KeyStatus> statuses = new ArrayList<>();

		Keys(final byte[] key) {
			this.key = key;
		}

		@Override
		public List<byte[]> getKey(String identification, String manufacturer, int version, int deviceType) {
			return Collections.singletonList(key);
		}

		@Override
		public void updateKeyStatus(byte[] k, KeyStatus status, String identification, String manufacturer, int version,
				int deviceType) {
			statuses.add(status);
		}
	}

	static byte[] frame() throws Exception {
		byte[] plain = ByteUtils.fromHexString("2f2f" + "041339300000" + "2f2f2f2f2f2f2f2f");
		byte[] iv = new byte[16];
		ByteUtils.insert(iv, new CodecManufacturer().code("SON", 2), 0);
		ByteUtils.insert(iv, new CodecA().code("12345678", 4), 2);
		iv[6] = 0x10;
		iv[7] = 0x08;
		for (int i = 8; i < 16; i++) {
			iv[i] = 0x2A;
		}
		byte[] crypted = new AESCBC().encrypt(plain, KEY, iv);
		// signature 0x0510: mode 5, one encrypted block; a plain energy record follows it
		return ByteUtils.concat(MbusFrameDecodeTest.header(0x0510), crypted, ByteUtils.fromHexString("0c0678563412"));
	}

	@Test
	void decryptsWithItsKey() throws Exception {
		Keys keys = new Keys(KEY);
		DecodingResult r = new MbusFrame(keys).yieldResult(frame());
		Map<String, IMbusRecord> m = MbusFrameDecodeTest.byKey(r);

		assertEquals(12.345, m.get("Volume-0-0-0-0").getValueAsDouble(), 1e-9);
		assertEquals(12345678L, m.get("Energy-0-0-0-0").getValueAsLong());
		assertEquals(0, r.getEncrypted().length);
		assertEquals(Collections.singletonList(KeyStatus.VALID), keys.statuses.subList(0, 1));
	}

	@Test
	void aCutPlainTailIsHandedBackAfterTheDecryptedRecords() throws Exception {
		byte[] full = frame();
		// cut inside the value of the plain energy record
		DecodingResult r = new MbusFrame(new Keys(KEY)).yieldResult(ByteUtils.extract(full, 0, full.length - 2));

		assertEquals(12.345, MbusFrameDecodeTest.byKey(r).get("Volume-0-0-0-0").getValueAsDouble(), 1e-9);
		assertEquals("0c067856", ByteUtils.toHexString(r.getEncoded()));
	}

	@Test
	void wrongKeyLeavesTheBlockEncrypted() throws Exception {
		byte[] wrong = KEY.clone();
		wrong[0] ^= 1;
		Keys keys = new Keys(wrong);
		byte[] frame = frame();
		DecodingResult r = new MbusFrame(keys).yieldResult(frame);
		Map<String, IMbusRecord> m = MbusFrameDecodeTest.byKey(r);

		assertFalse(m.containsKey("Volume-0-0-0-0"));
		assertEquals(12345678L, m.get("Energy-0-0-0-0").getValueAsLong());
		assertArrayEquals(ByteUtils.extract(frame, 15, 16), r.getEncrypted());
		assertFalse(keys.statuses.contains(KeyStatus.VALID));
	}
}
