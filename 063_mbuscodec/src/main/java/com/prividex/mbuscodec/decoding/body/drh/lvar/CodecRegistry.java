/*
 * Contract for registering maps from VIB name to codec under device id keys, optionally qualified
 * by medium and version, and for looking up a single codec by id and name.
 */
package com.prividex.mbuscodec.decoding.body.drh.lvar;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.encoding.metadata.Medium;

import java.util.Map;

public interface CodecRegistry {
    public abstract void registerCodecExtension(String devId, Medium type,
            int version, Map<String, Codec<?>> codecMap);

    public abstract void registerCodecExtension(String devId,
            Map<String, Codec<?>> codecMap);

    public abstract void registerCodecExtension(String[] devIds,
            Map<String, Codec<?>> codecMap);

    public abstract Codec<?> findCodec(String devId, Medium type, int version,
            String vibName);

    public abstract Codec<?> findCodec(String idStr, String name);
}
