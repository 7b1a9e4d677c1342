/*
 * Decodes one M-Bus frame laid out as a C field, an address, one or more CI-led headers and a
 * body, and collects every decoded IMbusRecord in order. The first byte selects the address type
 * and is also kept as the C field. Header parsing repeats until the last parsed part reports that
 * application data follows. The body decoder is then chosen from the records so far, the key
 * supplier and the current offset. Failures after the address are caught, and the records decoded
 * so far are returned together with the remaining bytes.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.address.AddressFactory;
import com.prividex.mbuscodec.decoding.body.BodyFactory;
import com.prividex.mbuscodec.decoding.body.data.compactprofile.CompactProfileWithRegisters;
import com.prividex.mbuscodec.decoding.body.encryption.KeySupplier;
import com.prividex.mbuscodec.decoding.body.encryption.NullKeySupplier;
import com.prividex.mbuscodec.decoding.header.CField;
import com.prividex.mbuscodec.decoding.header.CiField;
import com.prividex.mbuscodec.decoding.header.HeaderFactory;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MbusFrame implements Decodable<DecodingResult> {

	private final KeySupplier keySupplier;
    /**
     * Set from the body result and read by the getter; it stays null until a body decodes.
     */
    private byte[] fullUnencryptedBlock = null;

    public MbusFrame(final KeySupplier keySupplier) {
        this.keySupplier = keySupplier;
        // Runs once per frame object, before any decoding takes place.
        DecodingContext.remove();
    }

    public MbusFrame() {
        this(new NullKeySupplier());
    }

    @Override
    public final DecodingResult yieldResult(final byte[] source) {
        int offset = 0;
        Collection<IMbusRecord> records = new ArrayList<>();
        DecodingResult bodyResult = null;

        List<FixedLengthDecodable> fldList = new ArrayList<>();
        // source[0] is used twice: it picks the address layout and also becomes the C field.
        // Exceptions here and in the address read are not caught.
        FixedLengthDecodable address = AddressFactory.create(source[offset]);
        fldList.add(new CField(source[offset]));
        offset++;
        records.addAll(address.yieldResult(ByteUtils.extract(source, offset, address.ownLength())));
        offset += address.ownLength();
        fldList.add(address);

        try {
            FixedLengthDecodable header = null;
            // The test is on the last part added, so after the address each new header decides
            // whether another CI byte follows. An index past the end throws and is handled by the
            // outer catch.
            while (!fldList.get(fldList.size() - 1).appDataFollows()) {
                header = HeaderFactory.create(source[offset]);
                fldList.add(new CiField(source[offset]));
                offset++;
                // Clamped so a truncated frame does not read past the end, and offset
                // advances no further than the end of the data.
                records.addAll(header.yieldResult(ByteUtils.extract(source, offset, Math.min(header.ownLength(), source.length - offset))));
                offset += Math.min(header.ownLength(), source.length - offset);
                fldList.add(header);
            }

            try {
                // Built from the records decoded so far, so header contents decide which body
                // decoder is used.
                Decodable<DecodingResult> body = BodyFactory.create(records, keySupplier, offset);
                bodyResult = body.yieldResult(ByteUtils.extract(source, offset, source.length - offset));
                fullUnencryptedBlock = bodyResult.getFullUnencryptedBlock();
                records.addAll(bodyResult.getDecoded());
            } catch (final Exception e) {
                e.printStackTrace();
                // The offset is rebuilt from the parts that finished. A header that threw is left
                // out, because it is added only after its yieldResult returns, but its CI byte is
                // still counted. For example, lengths of 1, 8, 1 and 4 sum to 14, so bytes from
                // index 14 onward are returned undecoded.
                offset = 0;
                for (final FixedLengthDecodable fld : fldList) {
                    offset += fld.ownLength();
                }
                offset = Math.min(offset, source.length);
                // Applied on every return path, whether or not an error occurred.
                CompactProfileWithRegisters.complete(records);
                return new DecodingResult(records, new byte[0], ByteUtils.extract(source, offset, source.length - offset), fullUnencryptedBlock);
            }

        } catch (final Exception e) {
            e.printStackTrace();
            // Same recovery as the body failure, here for errors in the header loop. The undecoded
            // tail goes in the slot that the success path fills from getEncoded().
            offset = 0;
            for (final FixedLengthDecodable fld : fldList) {
                offset += fld.ownLength();
            }
            offset = Math.min(offset, source.length);
            CompactProfileWithRegisters.complete(records);
            return new DecodingResult(records, new byte[0], ByteUtils.extract(source, offset, source.length - offset), fullUnencryptedBlock);
        }
        CompactProfileWithRegisters.complete(records);
        return new DecodingResult(records, bodyResult.getNonDecoded(), bodyResult.getEncoded(), fullUnencryptedBlock);
    }

    public byte[] getFullUnencryptedBlock() {
        return fullUnencryptedBlock;
    }

}
