/*
 * Copies a native library bundled as a classpath resource into the JVM temp directory, then makes
 * that directory visible to native library loading. unwrapDll drives this: it deletes a writable
 * old copy, extracts a fresh one with unzipDll, and calls registerDllPath. registerDllPath appends
 * the directory to java.library.path and clears ClassLoader's cached sys_paths so the path is read
 * again. getJvmBitness supplies the resource folder name.
 */
package com.prividex.libserial.win;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public final class LibraryLoader {
   private LibraryLoader () {}
   
   public static String getJvmBitness () {
      final String arch = System.getProperty ("os.arch");
      System.out.println ("os.arch=" + arch);
      // Any os.arch ending in "64", such as "amd64", maps to "x64"; anything else maps to "x86".
      return arch.endsWith ("64") ? "x64" : "x86";
   }
   
   public static void unwrapDll (String folder, String name) {
      final InputStream src = LibraryLoader.class.getResourceAsStream (folder + name);
      final File dst = new File (new File (System.getProperty ("java.io.tmpdir")), name);
      if (dst.exists () && dst.canWrite ()) {
         dst.delete ();
         System.out.println ("Deleted old dll version");
      }
      // If the delete did not succeed, the existing copy stays in place and is registered without
      // extracting again.
      if (!dst.exists ()) {
         unzipDll (src, dst);
         System.out.println ("Extracted dll from package " + folder + " into " + dst.getPath ());
      }
      registerDllPath (dst);
      System.out.println ("Added " + dst.getParent () + " to java.library.path");
   }
   
   private static void unzipDll (InputStream src, final File dst) {
      FileOutputStream fos = null;
      try {
         fos = new FileOutputStream (dst);
         byte[] buffer = new byte[1024];
         int read;
         while ((read = src.read (buffer)) != -1) {
            fos.write (buffer, 0, read);
         }
      }
      catch (IOException e) {
         e.printStackTrace ();
      }
      finally {
         try {
            if (fos != null) {
               fos.close ();
            }
         }
         catch (IOException e) {}
      }
   }
   
   private static void registerDllPath (File temp) {
      try {
         final String current = System.getProperty ("java.library.path");
         // With an empty or missing property the directory becomes the whole path; otherwise it is
         // appended after the platform path separator.
         System.setProperty ("java.library.path", current == null || current.isEmpty () ? temp.getParent ()
               : current + File.pathSeparator + temp.getParent ());
         final Field fieldSysPath = ClassLoader.class.getDeclaredField ("sys_paths");
         fieldSysPath.setAccessible (true);
         // Setting the static field to null makes ClassLoader rebuild its search paths from
         // java.library.path; any reflection failure is only printed.
         fieldSysPath.set (null, null);
      }
      catch (Exception e) {
         e.printStackTrace ();
      }
   }
}
