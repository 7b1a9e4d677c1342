/*
 * Builds per-device override VIF tables at class load from inline semicolon-separated CSV text,
 * and serves them by name. Each registration first parses the CSV to collect its codes. It then
 * appends an OverrideTable to each device key's list in tablesMap and stores the CSV under that
 * table's generated name in contentMap. Callers get a key's tables with getTables, then read a
 * table's CSV rows by passing its name() to getInputStream.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.dao;

import com.prividex.device.identification.mbus.devices.Supercal5;
import com.prividex.device.identification.mbus.devices.Supercal531;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.OverrideTable;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.Table;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ParseDouble;
import org.supercsv.cellprocessor.ParseInt;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvBeanReader;
import org.supercsv.prefs.CsvPreference;

public class VifOverride {
	/**
	 * Maps a device key, such as "OVERRIDE:SON", to its override tables in registration order.
	 */
	static Map<String,List<Table>> tablesMap = new HashMap<>();
	/**
	 * Maps a generated table name, such as "OVERRIDE:SON:_0", to the CSV text that table was built
	 * from.
	 */
	static Map<String,String> contentMap = new HashMap<>();
	
	static {
		registerOverride( new OverrideDef(
				"Code;Name;Multiplier;Unit;Codec\n"
				+"49;DurationOfTariff;;min;\n"
				+"50;DurationOfTariff;;h;\n"
				+"51;DurationOfTariff;;d;\n"
				+"97;CumulationCounter;;;TypeBinaryData\n"
				,new byte[] {(byte) 0xFD}, new String[] {"OVERRIDE:SON"}));
		
		registerOverride(new OverrideDef(
				"Code;Name;Multiplier;Unit;Codec\n"
				+"112;AveragingDuration;;s;TypeBinaryData\n"
				+"113;AveragingDuration;;min;TypeBinaryData\n"
				+"114;AveragingDuration;;h;TypeBinaryData\n"
				+"115;AveragingDuration;;d;TypeBinaryData\n"
				,new byte[] {}, new String[] {"OVERRIDE:SON"}));		
				
		// Model ids become keys through the String[] overload, which replaces the empty device
		// array given here with "OVERRIDE:"-prefixed ids.
		registerOverride( Supercal531.instance.getModelIdStrings().toArray(new String[] {}), new OverrideDef(
				"Code;Name;Multiplier;Unit;Codec\n"
				+"36;StorageInterval;;s;TypeBinaryData\n"
				+"37;StorageInterval;;min;TypeBinaryData\n"
				+"38;StorageInterval;;h;TypeBinaryData\n"
				+"39;StorageInterval;;d;TypeBinaryData\n"
				+"40;StorageInterval;;month;TypeBinaryData\n"
				+"41;StorageInterval;;year;TypeBinaryData\n"
				,new byte[] {(byte) 0xFD}, new String[] {}) );	
		registerOverride(Supercal5.instance.getModelIdStrings().toArray(new String[] {}), new OverrideDef(
				"Code;Name;Multiplier;Unit;Codec\n"
				+"17;DeviceSpecificResistance0;1;Ohm;TypeH\n"
				+"67;DeviceSpecificTemperature0;1;°C;TypeH\n"
				,
				new byte[] {(byte) 0xFF,(byte) 0xFE }, new String[] {}) );	
	}
	
	public static class OverrideDef implements OverrideDefinition  {
		private final String cvsString;
		private String[] devices;
		private final byte[] prefix;

		public OverrideDef(String cvsString,byte[] prefix, String[] devices) {
			this.cvsString = cvsString;
			this.devices = devices;
			this.prefix = prefix;
		}
		public String getCvsString() {
			return cvsString;
		}
		public String[] getDevices() {
			return devices;
		}
		public void setDevices(String[] devices) {
			this.devices = devices;
		}
		public byte[] getPrefix() {
			return prefix;
		}
	}
	
	public static boolean hasTable(String resName) {
		return tablesMap.containsKey(resName);
	}
	
	/**
	 * Prefixes each id with "OVERRIDE:" so these keys share the form of the literal "OVERRIDE:SON"
	 * keys, then overwrites the definition's device list before registering.
	 */
	public static void registerOverride(String[] devids, OverrideDef overrideDef  ) {
		String[] ids = new String[devids.length];
		int ix=0;
		for(String id : devids) {
			ids[ix++] = "OVERRIDE:"+id;
		}
		overrideDef.setDevices(ids);
		registerOverride(overrideDef);
	}
	public static void registerOverride(OverrideDefinition overrideDef  ) {
		// Scratch buffer for the codes, one byte per CSV row, each being the int code narrowed by
		// a cast.
		byte[] tmpMatch = new byte[255];
	    VifCodeBean tmp;
	    // EXCEL_NORTH_EUROPE_PREFERENCE splits on semicolons to match the CSV text; columns map to
	    // code, required name, optional multiplier, unit and codec.
	    CsvBeanReader reader = new CsvBeanReader( new InputStreamReader(new ByteArrayInputStream(overrideDef.getCvsString().getBytes())), CsvPreference.EXCEL_NORTH_EUROPE_PREFERENCE );
	    final CellProcessor[] vifProcessor = new CellProcessor[] {
	    		new ParseInt(), new NotNull(), new Optional(new ParseDouble()), new Optional(), new Optional( new ParseMbusCodec())
	    };
	    int index = 0;
	    // collect the VIF codes listed in the CSV content
	    try {
	    	final String[] headers = reader.getHeader(true);
			while((tmp = reader.read(VifCodeBean.class, headers, vifProcessor)) != null) {
				tmpMatch[index++] = (byte)tmp.getCode();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	    // Trims the buffer to the number of rows read; if reading throws, only the rows read
	    // before the failure are kept.
	    byte[] match = new byte[index];
	    System.arraycopy(tmpMatch, 0, match, 0, index);
		for (String name : overrideDef.getDevices()) {
			List<Table> tableList = tablesMap.get(name);
			if (tableList== null) {
				tableList = new ArrayList<Table>();
				tablesMap.put(name, tableList );
			}
			// The suffix is the list size before adding, so the first "OVERRIDE:SON" registration
			// yields "OVERRIDE:SON:_0" and the second yields "OVERRIDE:SON:_1".
			String finalName = name+":_"+tableList.size();
			tableList.add(new OverrideTable(overrideDef.getPrefix(), match, finalName));
			contentMap.put(finalName,overrideDef.getCvsString());
		}
	}
	
	static private List<Table> emptyTableList = new ArrayList<Table>();
	/**
	 * Returns a new stream over the stored CSV for a generated table name, or null if that name
	 * was never registered.
	 */
	public static InputStream getInputStream(String resName) {
		return contentMap.containsKey(resName) ? new ByteArrayInputStream(contentMap.get(resName).getBytes()) : null;
	}
	/**
	 * An unknown key gets the shared empty list rather than null.
	 */
	public static List<Table> getTables(String resName) {
		return hasTable(resName) ? tablesMap.get(resName) : emptyTableList;
	}
}
