/*
 * Declares the JNA mapping of one shell32 function and the structure it takes. INSTANCE is created
 * when the interface is first initialised, with the Unicode options, so the call goes to the W
 * entry point and strings are passed as wide strings. A caller fills in a SHELLEXECUTEINFO, passes
 * it to ShellExecuteEx, and afterwards reads hProcess, which the call fills in.
 */
package com.prividex.platform.win;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinDef.HINSTANCE;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.platform.win32.WinReg.HKEY;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * Binding of shell32's ShellExecuteExW, which AdminExecutor uses to start a process elevated
 * (verb "runas") and wait for it. Windows only: the library is loaded on first use.
 */
public interface Shell32X extends StdCallLibrary {

	Shell32X INSTANCE = Native.load("shell32", Shell32X.class, W32APIOptions.UNICODE_OPTIONS);

	/**
	 * @return true when the process was started; the handle is in hProcess when fMask asks for
	 *         it (0x40, SEE_MASK_NOCLOSEPROCESS).
	 */
	boolean ShellExecuteEx(SHELLEXECUTEINFO lpExecInfo);

	/**
	 * SHELLEXECUTEINFOW, fields in the order of the Windows structure.
	 */
	@FieldOrder({ "cbSize", "fMask", "hwnd", "lpVerb", "lpFile", "lpParameters", "lpDirectory", "nShow",
			"hInstApp", "lpIDList", "lpClass", "hKeyClass", "dwHotKey", "hMonitor", "hProcess" })
	class SHELLEXECUTEINFO extends Structure {
		// Windows rejects the call unless cbSize equals the structure's size, which the
		// constructor sets.
		public int cbSize;
		// Bits that select which optional fields the call reads or fills in, hProcess among them.
		public int fMask;
		public HWND hwnd;
		public WString lpVerb;
		public WString lpFile;
		public WString lpParameters;
		public WString lpDirectory;
		// The show-window command applied to the started program's window.
		public int nShow;
		public HINSTANCE hInstApp;
		public Pointer lpIDList;
		public WString lpClass;
		public HKEY hKeyClass;
		public int dwHotKey;
		/** Union of hIcon and hMonitor. */
		public HANDLE hMonitor;
		// Filled in only when fMask carries the no-close-process bit; the caller then owns the
		// handle and closes it.
		public HANDLE hProcess;

		public SHELLEXECUTEINFO() {
			// JNA computes size() from the field order declared above, so it matches the 32- or
			// 64-bit layout of the running process.
			cbSize = size();
		}
	}
}
