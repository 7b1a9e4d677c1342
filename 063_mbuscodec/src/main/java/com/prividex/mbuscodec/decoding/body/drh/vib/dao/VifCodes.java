package com.prividex.mbuscodec.decoding.body.drh.vib.dao;

import com.prividex.mbuscodec.decoding.DecodingContext;
import com.prividex.mbuscodec.decoding.body.drh.vib.table.Table;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ParseDouble;
import org.supercsv.cellprocessor.ParseInt;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvBeanReader;
import org.supercsv.io.ICsvBeanReader;
import org.supercsv.prefs.CsvPreference;

/**
 * The Class VifCodes is a data access object that load a lookup table and keeps
 * it in cache once loaded.
 */
public final class VifCodes {

   /** ISO-8859-1 for file reading. */
   private static final String ISO_8859_1 = "ISO-8859-1";

   /** The logger for this class. */
   private static final Logger LOG = LoggerFactory.getLogger(VifCodes.class);

   /** The resource name to be loaded. */
   private final String resName;

   /** The cell processor. */
   private final CellProcessor[] vifProcessor;

   /** Manufacturer specific data ? */
   private final boolean useMfg;

   /** The manufacturer id. */
   private String mfgId;

   /** The cache name. */
   private String cacheName;

   /** The cache itself. */
   private static Map<String, List<VifCode>> vifCodesCache = new HashMap<>();

   /**
    * Instantiates a new vif codes, firstly searching in cache, and if not
    * present in cache, load a resource string according to the rule provided.
    *
    * @param rule the rule
    */
   public VifCodes(final Table rule) {
      // For manufacturer specific tables the context's manufacturer id decides the cache key and
      // name prefix.
      this(rule.name(), rule.useMfgId() ? DecodingContext.get().getManufacturerId() : null);
   }

   /**
    * Instantiates a new vif codes from a resource name.
    *
    * @param resName the name of the resource
    * @param mfgId the manufacturer id or null if not a manufacturer specific
    *           code
    */
   public VifCodes(final String resName, final String mfgId) {
      this.resName = resName;
      if (mfgId != null) {
         this.useMfg = true;
         this.mfgId = mfgId;
         // The manufacturer id is part of the key, so each manufacturer gets its own cached copy
         // of the same resource.
         this.cacheName = mfgId + "_" + resName;
      } else {
         this.useMfg = false;
         this.mfgId = "";
         this.cacheName = resName;
      }

      // One processor per CSV column, in order: code, name required, then optional multiplier,
      // unit and codec.
      this.vifProcessor =
            new CellProcessor[] {new ParseInt(), new NotNull(), new Optional(new ParseDouble()),
                  new Optional(), new Optional(new ParseMbusCodec())};

   }

   /**
    * Gets the vif.
    *
    * @param code the code
    * @return the vif
    */
   public VifCode getVif(final int code) {
      for (final VifCode v : iterate()) {
         // Only the low 7 bits are compared, so the extension flag never affects the lookup; e.g.
         // 0x93 and 0x13 find the same entry.
         if (v.getCode() == (code & 0x7F)) {
            return v;
         }
      }
      // Also raised when loading failed, since the cached list is then empty.
      throw new NoVifFoundException("No vif found from " + this.resName + " with code " + code);
   }

   /**
    * Iterate over the lookup table.
    *
    * @return the iterable
    */
   private Iterable<VifCode> iterate() {
      // The shared static map is not synchronized; the first caller loads, later ones reuse the
      // cached list.
      if (!vifCodesCache.containsKey(this.cacheName)) {
         final List<VifCode> result = new ArrayList<>();
         ICsvBeanReader reader = null;
         try {
            InputStreamReader iReader;
            // Override names are read through VifOverride; other names are classpath resources in
            // ISO-8859-1.
            if (resName.matches("^OVERRIDE:[A-Za-z0-9_:]*")) {
               iReader = new InputStreamReader(VifOverride.getInputStream(resName));
            } else {
               iReader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream(resName), ISO_8859_1);
            }
            reader = new CsvBeanReader(iReader, CsvPreference.EXCEL_NORTH_EUROPE_PREFERENCE);
            // The header row names the bean properties, so CSV column names must match the
            // setters.
            final String[] headers = reader.getHeader(true);
            VifCodeBean bean;
            while ((bean = reader.read(VifCodeBean.class, headers, this.vifProcessor)) != null) {
               if (useMfg) { // mfg specific code
                  // Prefixes names with the manufacturer id, e.g. "ABC" and "Foo" give "ABC_Foo".
                  bean.setName(this.mfgId + "_" + bean.getName());
               }
               result.add(bean);
            }
         } catch (final IOException e) {
            LOG.error("Error while reading vifs file " + this.resName, e);
         } finally {
            try {
               reader.close();
            } catch (final IOException e) {
            }
         }
         // The list is cached even if reading failed part way, so a broken file is not read again.
         vifCodesCache.put(this.cacheName, result);
      }
      return vifCodesCache.get(this.cacheName);

   }


}
