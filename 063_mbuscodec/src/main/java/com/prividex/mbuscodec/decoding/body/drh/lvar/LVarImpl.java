/*
 * Wraps a single LVAR byte from a data record header and turns it into the byte length of the
 * paired data block and into the codec that decodes that block. At class load, static
 * initialisation fills the shared LVarCodecRegistry with manufacturer- and model-specific codec
 * maps keyed by VIB name. codec() first asks that registry, using the current DecodingContext
 * (manufacturer, device type, version) and the VIB. It falls back to a general codec chosen from
 * the byte's range only when no specific one is found.
 */
package com.prividex.mbuscodec.decoding.body.drh.lvar;

import com.prividex.device.identification.mbus.devices.SonoreadHca;
import com.prividex.device.identification.mbus.devices.Prividex566;
import com.prividex.device.identification.mbus.devices.Superaqua1;
import com.prividex.device.identification.mbus.devices.Supercal5;
import com.prividex.device.identification.mbus.devices.Supercal531;
import com.prividex.device.identification.mbus.devices.Supercom646;
import com.prividex.device.identification.mbus.devices.SupercomW1;
import com.prividex.device.identification.mbus.devices.SupercomW2;
import com.prividex.device.identification.mbus.devices.SuperlinkC;
import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecBBigEndian;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.codec.CodecString;
import com.prividex.mbuscodec.decoding.DecodingContext;
import com.prividex.mbuscodec.decoding.body.drh.vib.Vib;
import com.prividex.mbuscodec.decoding.device.supercal5.DataLogConfiguration;
import com.prividex.mbuscodec.decoding.device.supercom646.DeviceEntry;
import com.prividex.mbuscodec.encoding.metadata.Medium;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class LVarImpl implements LVar {
    /**
     * Must stay declared above the static blocks: static initialisers run in textual order, so
     * moving it below them would leave reg null when the registrations run.
     */
    private static CodecRegistry reg = LVarCodecRegistry.getCodecRegistry();
    
	/**
	 * Raw LVAR byte; Java bytes are signed, so every use masks it with 0xFF to get a value from 0
	 * to 255.
	 */
	private final byte source;
    /**
     * Optional; when null, codec() skips the registry lookup and uses only the general codecs.
     */
    private Vib vib;
    
    public static final String [] SUPERCAL5_DEVIDS = Supercal5.instance.getModelIdStrings().toArray(new String[0]);
    public static final String [] SUPERLINKC_DEVIDS = SuperlinkC.instance.getModelIdStrings().toArray(new String[0]);
    public static final String [] SUPERAQUA1_DEVIDS = Superaqua1.instance.getModelIdStrings().toArray(new String[0]);
    public static final String [] SUPERCAL531_DEVIDS = Supercal531.instance.getModelIdStrings().toArray(new String[0]);
    public static final String [] SUPERCOMW1_DEVIDS = SupercomW1.instance.getModelIdStrings().toArray(new String[0]);
    public static final String [] SUPERCOMW2_DEVIDS = SupercomW2.instance.getModelIdStrings().toArray(new String[0]);  
    public static final String [] SUPERCOM646_DEVIDS = Supercom646.instance.getModelIdStrings().toArray(new String[0]);
    private static final Set<String> HCA566_DEVID_SET = Prividex566.instance.getModelIdStrings();

    static {
        // Mutates the set returned by Prividex566, so both HCA models share one registration below;
        // this must run before HCA566_DEVIDS is built.
        HCA566_DEVID_SET.addAll(SonoreadHca.instance.getModelIdStrings());
    }
    
    public static final String [] HCA566_DEVIDS = HCA566_DEVID_SET.toArray(new String[0]);
    
    static {
        final CodecC codecC = new CodecC();
        final CodecD codecD = new CodecD();
        // Encodes only into a 12-byte field; any other requested size yields null instead of
        // bytes.
        final Codec<DataLogConfiguration> codecDlc = new Codec<DataLogConfiguration>(){
			@Override
			public DataLogConfiguration decode(byte[] data) {
				return new DataLogConfiguration(data);
			}

			@Override
			public byte[] code(DataLogConfiguration repr, int size) {
	        	if (size != 12)
                    return null;
	        	return repr.code();
			}
        };
        final Codec<DeviceEntry> codecDevEntry= new Codec<DeviceEntry>(){
			@Override
			public DeviceEntry decode(byte[] data) {
				return new DeviceEntry(data);
			}

			@Override
			public byte[] code(DeviceEntry repr, int size) {
	        	// The minimum size is 20 bytes plus 4 per repeater address, so 2 repeaters need at
	        	// least 28; a smaller size yields null.
	        	if (size < 20 + repr.getRepeaterAddresses().size() * 4)
                    return null;
	        	return repr.code();
			}
        	
        };
        final CodecHexString codecHexStr = new CodecHexString();
        
        //Prividex specific values info
        final CodecBBigEndian codecB_BE = new CodecBBigEndian();
        final Map<String,Codec<?>> sonCodecMap = new HashMap<String,Codec<?>>();
        sonCodecMap.put("LoraJoinEUI", codecB_BE);
        sonCodecMap.put("LoraDevEUI", codecB_BE);
        sonCodecMap.put("DataContainerForSoftware", codecHexStr);
        // One map object is stored under three three-letter keys; findCodec reaches these through
        // its fallback on the first three characters of the composite manufacturer:medium:version
        // key.
        reg.registerCodecExtension("SON",sonCodecMap);
        reg.registerCodecExtension("WEH",sonCodecMap);
        reg.registerCodecExtension("DFS",sonCodecMap);
        
        //Supercom 646 specific values info
        final Map<String,Codec<?>> stx646codecMap = new HashMap<String,Codec<?>>();
        stx646codecMap.put("DeviceListEntry"         , codecDevEntry);
        // The array overload stores this same map under each model id string.
        reg.registerCodecExtension(SUPERCOM646_DEVIDS,  stx646codecMap);
        
        //Supercal5 specific values info
        final Map<String,Codec<?>> sc5codecMap = new HashMap<String,Codec<?>>();
        sc5codecMap.put("DeviceSpecificValue23"      , codecD);
        sc5codecMap.put("DeviceSpecificValue16"      , codecDlc);
        sc5codecMap.put("DeviceSpecificValue19"      , codecHexStr);
        sc5codecMap.put("DataContainerForManufacturerProtocol", codecC);
        reg.registerCodecExtension(SUPERCAL5_DEVIDS , sc5codecMap);

        //Superlink-C specific values info
        final Map<String,Codec<?>> slcCodecMap = new HashMap<String,Codec<?>>();
        slcCodecMap.put("DeviceSpecificValue4", codecHexStr);
        reg.registerCodecExtension(SUPERLINKC_DEVIDS , slcCodecMap);
        
        //Superaqua1 specific values info
        final Map<String,Codec<?>> sq1codecMap = new HashMap<String,Codec<?>>();
        sq1codecMap.put("DataContainerForManufacturerProtocol", codecHexStr);
        reg.registerCodecExtension(SUPERAQUA1_DEVIDS , sq1codecMap);

        //Supercom W1 specific values info
        final Map<String,Codec<?>> sc_w1codecMap = new HashMap<String,Codec<?>>();
        sc_w1codecMap.put("DataContainerForManufacturerProtocol", codecHexStr);
        reg.registerCodecExtension(SUPERCOMW1_DEVIDS , sc_w1codecMap);
          
        //Supercom W2 specific values info: same DataContainerForManufacturerProtocol as SupercomW1
        reg.registerCodecExtension(SUPERCOMW2_DEVIDS , sc_w1codecMap);
        
        //HCA 566 specific values
        final Map<String,Codec<?>> hcaCodecMap = new HashMap<String,Codec<?>>();
        hcaCodecMap.put("DataContainerForManufacturerProtocol", codecHexStr);
        reg.registerCodecExtension(HCA566_DEVIDS , hcaCodecMap);
        
        //QUNDIS HCA specific values
        final Map<String,Codec<?>> qundisHcaCodecMap = new HashMap<String,Codec<?>>();
        qundisHcaCodecMap.put("QDS_0x5f", codecHexStr);
        // The four-argument overload builds the composite key itself, so this entry matches only
        // when manufacturer QDS, medium HCA and version 53 all agree.
        reg.registerCodecExtension("QDS",Medium.HCA, 53, qundisHcaCodecMap);
    }

    public LVarImpl(byte source) {
        this(source, null);
    }

    public LVarImpl(byte source, Vib vib) {
        this.source = source;
        this.vib = vib;
    }

    @Override
    public int ownLength() {
        return 1;
    }
    
    @Override
    public int dataLength() {
        // Masking maps the signed byte to 0–255; without it, bytes from 0x80 up would be negative
        // and miss every range below.
        int lenvar = source & 0xFF;
        
        // 0xf5 and 0xf6 lie outside the 0xf0–0xf4 formula and get fixed lengths: 0xf5 gives 48
        // bytes and 0xf6 gives 64.
        if (lenvar == 0xf5)
            return 0x30;
        if (lenvar == 0xf6)
            return 0x40;
        if (lenvar >= 0x00 && lenvar <= 0xbf)
            return lenvar;
        // 0xc0–0xc9, 0xd0–0xd9 and 0xe0–0xef carry the count in the low nibble, for example 0xc3
        // gives 3, 0xd5 gives 5 and 0xe7 gives 7.
        if (lenvar >= 0xc0 && lenvar <= 0xc9)
            return lenvar - 0xc0;
        if (lenvar >= 0xd0 && lenvar <= 0xd9)
            return lenvar - 0xd0;
        if (lenvar >= 0xe0 && lenvar <= 0xef)
            return lenvar - 0xe0;
        // Grows in steps of 4 starting at 16: 0xf0 gives 4*(0xf0-0xec)=16, and 0xf4 gives 32.
        if (lenvar >= 0xf0 && lenvar <= 0xf4)
            return 4*(lenvar - 0xec);
        // Reached for 0xca–0xcf, 0xda–0xdf and 0xf7–0xff.
        throw new CodecException("lVar "+lenvar+" isn't supported !");
    }

    @Override
    public Codec<?> codec() {
        //check if there is a codec registered specific for current vif (and so for manufacturer device)
        DecodingContext ctx = DecodingContext.get();
        // All three context fields and the VIB must be present; the version is unboxed with
        // intValue(), so its null check must come first.
        if (ctx != null && ctx.getManufacturerId() != null && ctx.getDeviceType() != null && ctx.getVersion() != null && vib != null ) {
        	// A null result means neither the exact composite key nor its three-letter prefix
        	// holds a codec for this VIB name.
        	Codec<?> ret = reg.findCodec(ctx.getManufacturerId(),ctx.getDeviceType(),ctx.getVersion().intValue(),vib.name());
        	if (ret != null)
        		return ret;
        }

        //use general purpose codecs
        int lenvar = source & 0xFF;
        
        // A fresh general-purpose codec is created on every call. Bytes 0xd0–0xd9 have a data
        // length above but no general codec here, so they reach the exception unless the registry
        // supplied one.
        if (lenvar >= 0x00 && lenvar <= 0xbf)
            return new CodecString();
        if (lenvar >= 0xc0 && lenvar <= 0xc9)
            return new CodecA();
        if (lenvar >= 0xe0 && lenvar <= 0xe8)
            return new CodecB();
        if (lenvar >= 0xe9 && lenvar <= 0xef)
            return new CodecHexString();
        // 0xe9 through 0xf6 all map to the hex-string codec; the two ranges give the same result.
        if (lenvar >= 0xf0 && lenvar <= 0xf6)
            return new CodecHexString();
        
        throw new CodecException("lVar "+lenvar+" isn't supported !");
    }
}
