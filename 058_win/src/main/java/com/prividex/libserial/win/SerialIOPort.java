/*
 * Implements PhysicalSerial on a Serialio SerialPortLocal, translating the API enums into driver
 * integer codes held in static maps. Those maps are filled after the native library is extracted.
 * A caller builds the port by name, optionally calls configure, then calls open, which applies the
 * settings, timeouts and DTR/RTS, and may send an initial byte sequence to CP210x adapters. write
 * paces output against the transmit buffer fill level. close records the time per port name in a
 * shared map, which open reads to measure idle time.
 */
package com.prividex.libserial.win;

import Serialio.PortDriverInfo;
import Serialio.SerialPortLocal;

import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.api.Databit;
import com.prividex.libserial.api.Parity;
import com.prividex.libserial.api.PhysicalException;
import com.prividex.libserial.api.PhysicalSerial;
import com.prividex.libserial.api.SerialException;
import com.prividex.libserial.api.Stopbit;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SerialIOPort implements PhysicalSerial {
   private static final int WRITE_TIMEOUT_IN_MS = 2000;
   private static final int READ_TIMEOUT_IN_MS = 2000;
   /**
    * write keeps at most bufSize bytes queued and sleeps whenever more than halfBufSize bytes are
    * still pending.
    */
   private static final int DEFAULT_HALF_BUFFER_SIZE = 256;
   private int halfBufSize = DEFAULT_HALF_BUFFER_SIZE;
   private int bufSize = 2 * halfBufSize;
   private final SerialPortLocal sp;
   /**
    * Per instance, so the CP210x byte sequence in open is sent at most once per object, even
    * across reopen.
    */
   private boolean initNotDone = true;
   
   private static final Map<Baudrate, Integer> BAUDRATES = new HashMap<>();
   /**
    * Inverse of BAUDRATES, built from it in the static block; this needs the driver codes to be
    * distinct.
    */
   private static final Map<Integer, Baudrate> REVBAUDRATES = new HashMap<>();
   private static final Map<Databit, Integer> DATABITS = new HashMap<>();
   private static final Map<Stopbit, Integer> STOPBITS = new HashMap<>();
   private static final Map<Parity, Integer> PARITIES = new HashMap<>();
   
   static {
      LibraryLoader.unwrapDll ("/" + LibraryLoader.getJvmBitness () + "/", "jspWin.dll");
      // driver-specific bit rate codes
      BAUDRATES.put (Baudrate.BR_300, 2);
      BAUDRATES.put (Baudrate.BR_600, 3);
      BAUDRATES.put (Baudrate.BR_1200, 4);
      BAUDRATES.put (Baudrate.BR_2400, 5);
      BAUDRATES.put (Baudrate.BR_4800, 6);
      BAUDRATES.put (Baudrate.BR_9600, 7);
      BAUDRATES.put (Baudrate.BR_19200, 8);
      BAUDRATES.put (Baudrate.BR_38400, 9);
      BAUDRATES.put (Baudrate.BR_57600, 10);
      BAUDRATES.put (Baudrate.BR_115200, 11);
      BAUDRATES.put (Baudrate.BR_230400, 12);
      BAUDRATES.put (Baudrate.BR_460800, 13);
      BAUDRATES.put (Baudrate.BR_921600, 14);
      for (final Map.Entry<Baudrate, Integer> e : BAUDRATES.entrySet ()) {
         REVBAUDRATES.put (e.getValue (), e.getKey ());
      }
      
      DATABITS.put (Databit.FIVE, 0);
      DATABITS.put (Databit.SIX, 1);
      DATABITS.put (Databit.SEVEN, 2);
      DATABITS.put (Databit.EIGHT, 3);
      
      STOPBITS.put (Stopbit.ONE, 0);
      STOPBITS.put (Stopbit.TWO, 1);
      
      PARITIES.put (Parity.NONE, 0);
      PARITIES.put (Parity.ODD, 1);
      PARITIES.put (Parity.EVEN, 2);
      PARITIES.put (Parity.MARK, 3);
      PARITIES.put (Parity.SPACE, 4);
   }
   
   /**
    * bufSize is always derived as twice halfBuf, which is not range checked.
    */
   public SerialIOPort (final String portName, int halfBuf) {
      sp = new SerialPortLocal ();
      sp.setPortName (portName);
      halfBufSize = halfBuf;
      bufSize = 2 * halfBufSize;
   }
   
   public SerialIOPort (final String portName) {
      this (portName, DEFAULT_HALF_BUFFER_SIZE);
   }
   
   @Override
   public byte[] read (int n) throws PhysicalException {
      final byte[] result = new byte[n];
      int globalBytesReadCount = 0;
      // At most two driver reads, each continuing at the current offset; i++ < 2 stops after the
      // second try. For n = 10 with reads of 6 then 0, the 10-byte array is returned with its last
      // four bytes still zero.
      for (int i = 0; globalBytesReadCount < n && i++ < 2;) {
         try {
            final int localBytesReadCount = readAvailable (result, globalBytesReadCount);
            globalBytesReadCount += localBytesReadCount;
         }
         catch (SerialException e) {
            throw new PhysicalException (e);
         }
      }
      return result;
   }
   
   @Override
   public byte[] readAvailable (int n) throws PhysicalException {
      try {
         if (!hasData ()) {
            return new byte[0];
         }
         // The array length comes from the driver's ready count at this moment.
         final int available = sp.rxReadyCount ();
         final byte[] result = new byte[available];
         readAvailable (result, 0);
         return result;
      }
      catch (IOException | SerialException e) {
         throw new PhysicalException (e);
      }
   }
   
   private boolean hasData () throws IOException {
      return sp.rxReadyCount () > 0;
   }
   
   private int readAvailable (final byte[] result, int offset) throws SerialException {
      try {
         // Fills result from offset up to its end and returns the count the driver reports; an
         // IOException here surfaces as a RuntimeException, not a SerialException.
         return sp.getData (result, 0 + offset, result.length - offset);
      }
      catch (IOException e) {
         throw new RuntimeException (e);
      }
   }
   
   @Override
   public void write (final byte[] b) {
      try {
         int pos = 0;
         int maxTx = bufSize;
         int bytesRemaining = b.length - pos;
         int nextTx = bytesRemaining > maxTx ? maxTx : bytesRemaining; // keep
                                                                       // within
                                                                       // free
                                                                       // space
                                                                       // limit
         final long start = System.currentTimeMillis ();
         // Estimated line time at 10 bit times per byte, from the numeric rate for the current
         // rate code; 100 bytes at 9600 gives 100*10/9600*1000 = 104 ms.
         final long waitMillis = (long) (b.length * 10. / sp.getConfig ().getBitRateNumber (sp.getBitRate ()) * 1000.);
         // Received data is discarded before sending, so later reads start with bytes that arrived
         // after this point.
         sp.rxFlush ();
         // If the port closes mid-write, the loop ends and the remaining bytes are not sent.
         while (sp.isOpen () && bytesRemaining > 0) {
            sp.putData (b, pos, nextTx);
            pos = pos + nextTx;
            bytesRemaining = b.length - pos;
            // Bytes queued beyond the half buffer; with halfBufSize 256 and 400 queued, 144 bytes
            // at 9600 cause a sleep of 144*10/9600*1000 = 150 ms.
            final int waitBytes = sp.txBufCount () - halfBufSize;
            if (waitBytes > 0) {
               try {
                  Thread.sleep ((long) (waitBytes * 10. / sp.getConfig ().getBitRateNumber (sp.getBitRate ()) * 1000.));
               }
               catch (InterruptedException e1) {}
            }
            // The next chunk is limited to the space left in the bufSize window after the driver's
            // current queue.
            maxTx = bufSize - sp.txBufCount ();
            nextTx = bytesRemaining > maxTx ? maxTx : bytesRemaining;
         }
         sp.txDrain ();
         // Busy-waits until the estimated total line time since start has passed, so write does
         // not return before the bytes could have left the wire.
         while (System.currentTimeMillis () - start < waitMillis) {
         }
      }
      catch (IOException e) {
         throw new RuntimeException (e);
      }
   }
   
   private static final Logger LOG = LoggerFactory.getLogger (SerialIOPort.class);
   /**
    * Shared by all instances and keyed by port name; close writes it and open reads it.
    */
   private static final Map<String, Long> portCloseTimes = new HashMap<String, Long> ();
   private static final int IDLE_BITS = 330;
   @Override
   public void open () throws IOException {
      if (sp.isOpen ()) {
         LOG.info ("Serial port " + sp.getPortName () + " is already open.");
      }
      else {
         LOG.info ("Trying to open serial port " + sp.getPortName () + ".");
         sp.open ();
         LOG.info ("Serial port " + sp.getPortName () + " opened successfully.");
         LOG.info ("Configure serial port " + sp.getPortName ());
         sp.configure ();
         sp.setTimeoutRx (READ_TIMEOUT_IN_MS);
         sp.setTimeoutTx (WRITE_TIMEOUT_IN_MS);
         LOG.info ("Serial port receive timeout is set to: " + sp.getTimeoutRx () + "ms.");
         LOG.info ("Serial port transmission timeout is set to: " + sp.getTimeoutTx () + "ms.");
         sp.setDTR (true);
         sp.setRTS (true);
         LOG.info ("Serial port " + sp.getPortName () + " successfully configured.");
         // A port never closed in this JVM counts as closed at time 0, so the idle test below
         // passes.
         final long closeTime = portCloseTimes.get (sp.getPortName ()) == null ? 0 : portCloseTimes.get (sp.getPortName ());
         LOG.info ("Serial port closed at " + closeTime + " now " + System.currentTimeMillis () + ", delta " + (System.currentTimeMillis () - closeTime));
         // Idle threshold in ms is IDLE_BITS*1000/rate + 1 with integer division: 330000/9600 =
         // 34, plus 1 gives 35 ms at 9600; at 115200 it is 2 + 1 = 3 ms.
         if (IDLE_BITS * 1000 / sp.getConfig ().getBitRateNumber (sp.getBitRate ()) + 1 < (System.currentTimeMillis () - closeTime)) {
            // Matching is a substring test on the driver description; each getDriverDesc call
            // lists the ports again.
            if (getDriverDesc () != null && getDriverDesc ().contains ("Silicon Labs CP210x") && initNotDone) {
               LOG.info ("opening device {}", getDriverDesc ());
               // Five ASCII 'A' bytes go through the normal paced write, then a 900 ms pause
               // before the flag is cleared.
               write ("AAAAA".getBytes ());
               try {
                  Thread.sleep (900);
               }
               catch (InterruptedException e) {}
               initNotDone = false;
            }
         }
      }
   }
   
   @Override
   public void close () {
      try {
         LOG.info ("Trying to close serial port " + sp.getPortName () + ".");
         // The time is stored before sp.close, so it is recorded even when close throws; that
         // IOException is ignored.
         portCloseTimes.put (sp.getPortName (), new Long (System.currentTimeMillis ()));
         sp.close ();
         LOG.info ("Serial port " + sp.getPortName () + " closed successfully at " + portCloseTimes.get (sp.getPortName ()));
      }
      catch (IOException e) {}
   }
   
   @Override
   public boolean isOpen () {
      return sp.isOpen ();
   }
   
   @Override
   public String getName () {
      return sp.getPortName ();
   }
   
   /**
    * Lists the ports first, then returns the description of the driver entry whose port name
    * equals this port's name. It returns null when no entry matches or when any exception occurs.
    */
   public String getDriverDesc () {
      try {
         try {
            SerialPortLocal.getPortList ();
         }
         catch (Throwable ignored) {
            // failures while listing ports are ignored
         }
         for (final PortDriverInfo di : SerialPortLocal.getDriverInfoList ()) {
            if (sp.getPortName ().equals (di.getPortName ())) {
               return di.getDriverDesc ();
            }
         }
         return null;
      }
      catch (Exception e) {
         return null;
      }
   }
   
   /**
    * The settings are always stored on sp but reach the hardware immediately only when the port is
    * open; otherwise the sp.configure call in open applies them.
    */
   public void configure (Baudrate baudrate, Databit databit, Stopbit stopbit, Parity parity) {
      sp.setBitRate (BAUDRATES.get (baudrate)); // set the desired bit rate
      sp.setDataBits (DATABITS.get (databit)); // set the desired number of data bits
      sp.setStopBits (STOPBITS.get (stopbit)); // set the desired number of stop bits
      sp.setParity (PARITIES.get (parity)); // set the desired parity
      try {
         if (sp.isOpen ()) {
            sp.configure ();
            LOG.info ("Configure serial port: [baudrate=" + baudrate + "; databit=" + databit + "; stopbit=" + stopbit + "; parity=" + parity + "]");
         }
      }
      catch (IOException e) {
         throw new RuntimeException (e);
      }
   }
}
