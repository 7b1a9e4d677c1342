/*
 * Lists the serial port names the Serialio driver reports, after extracting jspWin.dll for the
 * JVM's bitness during class initialization; driver IOExceptions become unchecked exceptions.
 */
package com.prividex.libserial.win;

import Serialio.SerialPortLocal;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class PortsFinder {
   static {
      LibraryLoader.unwrapDll ("/" + LibraryLoader.getJvmBitness () + "/", "jspWin.dll");
   }
   private PortsFinder () {
   }
   
   public static List<String> getAvailableCOMPorts () {
      try {
         return Arrays.asList (SerialPortLocal.getPortList ());
      }
      catch (IOException e) {
         throw new RuntimeException (e);
      }
   }
}
