/*
 * Replays M-Bus exchanges from a virtual device file as a datalink. open loads the file's frame
 * sets into a map keyed by application reset. snd_nke picks the reset 0 set, or the reset 8 set if
 * there is none. snd_ud with a matching first byte records the requested application reset and
 * clears the position. req_ud2 moves to the next frame when fcb changes, and rsp_ud returns the
 * current frame's bytes. open has to come before snd_nke and req_ud2, and req_ud2 before rsp_ud,
 * since each relies on the state the one before sets.
 */
package com.prividex.fuji.osgi.virtualdevice.settings;

import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.mbuscomm.datalink.DatalinkException;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.virtualdevice.file.matcher.VirtualDeviceFactory;
import com.prividex.virtualdevice.file.matcher.VirtualDeviceWriter;
import com.prividex.virtualdevice.file.model.FrameSet;
import com.prividex.virtualdevice.file.model.Pdu;
import com.prividex.virtualdevice.file.model.VirtualDevice;
import com.prividex.xmlfile.api.FileModel;
import com.prividex.xmlfile.api.Model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.io.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtualMbusConnection implements Connection, Datalink {

	private static final Logger LOG = LoggerFactory.getLogger(VirtualMbusConnection.class);

	private static final byte[] APPRESET_REQUEST1 = new byte[] { (byte) 0x50 };
	private static final byte[] APPRESET_REQUEST2 = new byte[] { (byte) 0x50 };
	/**
	 * Classpath folder read when no directory is given.
	 */
	private static final String INTERNAL_DIR = "/virtualdevices/";
	
	private String fileName;
    private String dirPath;
	/**
	 * Application reset chosen by snd_ud; snd_nke sets it to -1, so req_ud2 then falls back to the
	 * default sets unless the file has a set keyed -1.
	 */
	private int appReset;
	/**
	 * fcb of the last request that moved to a frame.
	 */
	private int last_fsb;
	private Map<Integer, FrameSet> frameSetMap = new HashMap<>();
	private Iterator<Pdu> frameIteraror;
	private Pdu currentPdu;

	public VirtualMbusConnection(String myFile, String myDir) {
	    this.fileName = myFile;
	    this.dirPath = myDir;
	}

	@Override
	public void close() {

		LOG.debug("close");
		
		frameIteraror = null;
		currentPdu = null;
		frameSetMap.clear();
	}

	@Override
	public void open() throws IOException {
		LOG.debug("open");
		
		frameIteraror = null;
		currentPdu = null;
		frameSetMap.clear();
		
		@SuppressWarnings("unchecked")
        Model<VirtualDevice> m = (Model) new FileModel("VirtualDevice", new VirtualDeviceFactory(),
                new VirtualDeviceWriter());

        // No directory means the internal entry: the device files shipped with the program.
        InputStream file = dirPath == null ? VirtualMbusConnection.class.getResourceAsStream(INTERNAL_DIR + fileName)
                : new FileInputStream(dirPath + File.separatorChar + fileName);
        if (file == null)
            throw new FileNotFoundException(INTERNAL_DIR + fileName);
        VirtualDevice rd = m.create(file, file.available());
        file.close();
        for (FrameSet fr : rd.getFrameSets()) {
        	frameSetMap.put(fr.getApplicationReset(), fr);
		}
	}

	@Override
	public boolean isOpen() {
		// An empty file counts as not open, since only a loaded frame set makes this true.
		return frameSetMap.size() > 0;
	}

	@Override
	public void snd_nke(byte primaryAddress) throws DatalinkException {
		
		LOG.debug("snd_nke");
		
		appReset = -1;
		last_fsb = 0;
		
		FrameSet frameset = frameSetMap.get(0);
		if(frameset == null) frameset = frameSetMap.get(8);
		frameIteraror = frameset.getFrames().iterator();
		currentPdu = null;
	}

	@Override
	public void snd_ud(byte fcb, byte primaryAddress, byte[] sdu) throws DatalinkException {
		LOG.debug("snd_ud " + ByteUtils.toHexString(sdu, ' '));
		// copyOfRange pads with zero bytes when sdu is shorter than the prefix, so an empty sdu
		// never matches.
		byte[] sdu1 = Arrays.copyOfRange(sdu, 0, APPRESET_REQUEST1.length);
		byte[] sdu2 = Arrays.copyOfRange(sdu, 0, APPRESET_REQUEST2.length);
		if (Arrays.equals(sdu1, APPRESET_REQUEST1) || Arrays.equals(sdu2, APPRESET_REQUEST2)) {
			//application reset 
			if(sdu.length == APPRESET_REQUEST1.length) {
				appReset = 0;
				LOG.debug("snd_ud set app reset to 0");
			} else {
				// Treats the byte after the prefix as unsigned. For example, sdu {0x50, 0x90}
				// gives -112 + 256 = 144, while {0x50} alone gives 0.
				appReset = sdu[APPRESET_REQUEST2.length] < 0 ? 256 + sdu[APPRESET_REQUEST2.length] : sdu[APPRESET_REQUEST2.length];
				LOG.debug("snd_ud set app reset to {}", appReset);
			}
			
			// Clearing the iterator makes the next req_ud2 start from the first frame of the set
			// for the new reset.
			frameIteraror = null;
			currentPdu = null;
		}
	}

	@Override
	public byte con_scc() throws DatalinkException {
		LOG.debug("con_scc");
		return (byte) 0xE5;
	}

	@Override
	public void req_ud2(byte fcb, byte primaryAddress) throws DatalinkException {
		LOG.debug("req_ud2");
		// The first request after a reset or snd_nke takes the first frame of the chosen set and
		// remembers its fcb.
		if (frameIteraror == null) {
			// An application reset the file holds no frames for is answered with the default set,
			// as snd_nke does.
			FrameSet frameset = frameSetMap.get(appReset);
			if (frameset == null) frameset = frameSetMap.get(0);
			if (frameset == null) frameset = frameSetMap.get(8);
			frameIteraror = frameset.getFrames().iterator();
			currentPdu = frameIteraror.next();
			last_fsb = fcb;
		} else if (fcb != last_fsb) {
			if(frameIteraror.hasNext()) {
				last_fsb = fcb;
				currentPdu = frameIteraror.next();
			}
		}
	}

	@Override
	public byte[] rsp_ud() throws DatalinkException {
		LOG.debug("rsp_ud");
		return currentPdu.getValue();
	}

}
