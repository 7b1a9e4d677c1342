/*
 * Reads a fixed .fo input file and writes a PDF file through FopService.toPdf, which also receives
 * a fixed configuration file.
 */
package com.prividex.fop.tryout;

import com.prividex.fop.api.FopService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Main {

	public static void main(String[] args) {

		OutputStream out = null;
		InputStream in = null;
		
		try {			
			in = new FileInputStream(new File("D:/tmp/fop/readme.fo"));
			out = new BufferedOutputStream(new FileOutputStream(new File("D:/tmp/fop/myfile.pdf")));
		} catch (FileNotFoundException e) {			
			// If either file cannot be opened, the trace is only printed and toPdf still runs,
			// with null for any stream not opened.
			e.printStackTrace();
		}
		
		FopService.toPdf(out, in, new File("D:/tmp/fop/fop.xconf"));
	}

}
