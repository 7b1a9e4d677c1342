/*
 * Singleton registry that stores codec maps, each from VIB name to codec, under string keys in one
 * static HashMap shared by every instance. The medium and version overloads build the composite
 * key devId.trim()+":"+medium value+":"+version and delegate to the plain-string forms. Lookup
 * tries the exact key first, then the key's first three characters.
 */
package com.prividex.mbuscodec.decoding.body.drh.lvar;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.encoding.metadata.Medium;

import java.util.HashMap;
import java.util.Map;

public final class LVarCodecRegistry implements CodecRegistry {
	static Map<String, Map<String,Codec<?>>> codecRegistry = new HashMap<String,Map<String,Codec<?>> >();
	 
    private static CodecRegistry instance = new LVarCodecRegistry();
    public static CodecRegistry getCodecRegistry(){
        return instance;
    }

    @Override
    public void registerCodecExtension(String devId, Medium type, int version, Map<String,Codec<?>> codecMap) {
        registerCodecExtension(devId.trim()+":"+type.getValue()+":"+version, codecMap);
    }
    
    @Override
    public void registerCodecExtension(String devId, Map<String,Codec<?>> codecMap) {
    	// Stores the caller's map by reference and replaces any map already under this key, so the
    	// last registration for a key wins.
    	codecRegistry.put(devId,codecMap);
    }
    
    @Override
    public void registerCodecExtension(String[] devIds, Map<String,Codec<?>> codecMap) {
        for (String id:devIds)
            registerCodecExtension(id,codecMap);
    }
    
    @Override
    public Codec<?> findCodec(String devId, Medium type, int version, String name) {
        return findCodec(devId.trim()+":"+type.getValue()+":"+version, name);
    }
    
    @Override
    public Codec<?> findCodec(String idStr, String name) {
    	Codec<?> ret = null;
    
    	Map<String,Codec<?> >deviceLvarCodecs = codecRegistry.get(idStr) ;
    	if (deviceLvarCodecs != null) {
    		ret = deviceLvarCodecs.get(name);
    		if (ret != null)
    			return ret;
    	}
    	
    	//fallback: look up codecs registered for the three-letter manufacturer identifier only
    	if (codecRegistry.get(idStr.substring(0, 3)) != null) {
    		// Reached when the exact key has no map or no codec for the name; for example, key
    		// "ABC:x:1" falls back to "ABC". idStr must have at least three characters or
    		// substring throws.
    		deviceLvarCodecs = codecRegistry.get(idStr.substring(0, 3));
    		ret = deviceLvarCodecs.get(name);
    		if (ret != null)
    			return ret;
    	}
    	    		    		
        return null;
    }
    
}
