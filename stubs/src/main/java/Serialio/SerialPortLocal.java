/*
 * Stand-in for the Serialio serial port driver (SerialPortLocal), which is not served by any
 * registry. Linux only, no native code: the port name is a device path (/dev/ttyUSB0, a
 * pseudo-terminal such as /dev/pts/3, or a FIFO used as a loopback). Bytes go through the device
 * file; the line settings are applied with "stty -F" when the port is configured. DTR and RTS are
 * only remembered, as Java cannot switch modem lines; the driver's transmit queue is the kernel's,
 * so txBufCount is always 0.
 */
package Serialio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialPortLocal
{
    private static final String[] PORT_PATTERNS = { "ttyUSB", "ttyACM", "ttyS" };
    private static final String[] DATA_BITS = { "cs5", "cs6", "cs7", "cs8" };
    private static final String[] PARITIES = { "-parenb", "parenb parodd -cmspar", "parenb -parodd -cmspar",
            "parenb parodd cmspar", "parenb -parodd cmspar" };

    private final SerialConfig config = new SerialConfig();
    private String portName;
    private RandomAccessFile file;
    private FileInputStream in;
    private FileOutputStream out;
    private int bitRate = 7;
    private int dataBits = 3;
    private int stopBits = 0;
    private int parity = 0;
    private int timeoutRx;
    private int timeoutTx;
    private boolean dtr;
    private boolean rts;

    /** Serial devices present under /dev. */
    public static String[] getPortList() throws IOException
    {
        List<String> ports = new ArrayList<>();
        String[] names = new File("/dev").list();
        if (names == null)
        {
            throw new IOException("Cannot list /dev");
        }
        Arrays.sort(names);
        for (String name : names)
        {
            for (String pattern : PORT_PATTERNS)
            {
                if (name.startsWith(pattern))
                {
                    ports.add("/dev/" + name);
                }
            }
        }
        return ports.toArray(new String[0]);
    }

    /** Each listed port with its kernel driver, from /sys/class/tty/NAME/device/driver. */
    public static PortDriverInfo[] getDriverInfoList() throws IOException
    {
        List<PortDriverInfo> infos = new ArrayList<>();
        for (String port : getPortList())
        {
            File driver = new File("/sys/class/tty/" + new File(port).getName() + "/device/driver");
            if (driver.exists())
            {
                infos.add(new PortDriverInfo(port, driver.getCanonicalFile().getName()));
            }
        }
        return infos.toArray(new PortDriverInfo[0]);
    }

    public void setPortName(String portName)
    {
        this.portName = portName;
    }

    public String getPortName()
    {
        return portName;
    }

    /** As the driver, fails with an IOException on a name that is no port (nothing is created). */
    public void open() throws IOException
    {
        File port = new File(portName);
        if (!port.exists() || port.isFile() || port.isDirectory())
        {
            throw new FileNotFoundException("No serial port " + portName);
        }
        file = new RandomAccessFile(port, "rw");
        in = new FileInputStream(file.getFD());
        out = new FileOutputStream(file.getFD());
    }

    public boolean isOpen()
    {
        return file != null;
    }

    public void close() throws IOException
    {
        if (file != null)
        {
            RandomAccessFile f = file;
            file = null;
            in = null;
            out = null;
            f.close();
        }
    }

    /**
     * Applies bit rate, data bits, stop bits and parity to the device, raw mode, no echo. A
     * pseudo-terminal has no line and refuses parity settings; there (/dev/pts/N) the parity is
     * left out. A port that refuses a setting is closed and the IOException thrown.
     */
    public void configure() throws IOException
    {
        try
        {
            stty(config.getBitRateNumber(bitRate) + " " + DATA_BITS[dataBits] + " "
                    + (stopBits == 1 ? "cstopb" : "-cstopb") + " raw -echo clocal");
            try
            {
                stty(PARITIES[parity]);
            }
            catch (IOException e)
            {
                if (!portName.startsWith("/dev/pts/"))
                {
                    throw e;
                }
            }
        }
        catch (IOException e)
        {
            close();
            throw e;
        }
    }

    private void stty(String settings) throws IOException
    {
        Process p = new ProcessBuilder(("stty -F " + portName + " " + settings).split(" "))
                .redirectErrorStream(true).start();
        try
        {
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0)
            {
                throw new IOException("Configuring " + portName + " failed: " + output.trim());
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    public SerialConfig getConfig()
    {
        return config;
    }

    public int getBitRate()
    {
        return bitRate;
    }

    public void setBitRate(int bitRate)
    {
        this.bitRate = bitRate;
    }

    public void setDataBits(int dataBits)
    {
        this.dataBits = dataBits;
    }

    public void setStopBits(int stopBits)
    {
        this.stopBits = stopBits;
    }

    public void setParity(int parity)
    {
        this.parity = parity;
    }

    public void setTimeoutRx(int timeoutRx)
    {
        this.timeoutRx = timeoutRx;
    }

    public int getTimeoutRx()
    {
        return timeoutRx;
    }

    public void setTimeoutTx(int timeoutTx)
    {
        this.timeoutTx = timeoutTx;
    }

    public int getTimeoutTx()
    {
        return timeoutTx;
    }

    public void setDTR(boolean dtr)
    {
        this.dtr = dtr;
    }

    public void setRTS(boolean rts)
    {
        this.rts = rts;
    }

    /** Bytes received and not yet read. */
    public int rxReadyCount() throws IOException
    {
        return openIn().available();
    }

    /** Reads what arrives within the receive timeout, at most len bytes; 0 when nothing came. */
    public int getData(byte[] buf, int offset, int len) throws IOException
    {
        long deadline = System.currentTimeMillis() + timeoutRx;
        while (rxReadyCount() == 0)
        {
            if (System.currentTimeMillis() >= deadline)
            {
                return 0;
            }
            try
            {
                Thread.sleep(2);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return 0;
            }
        }
        return openIn().read(buf, offset, Math.min(len, rxReadyCount()));
    }

    public void putData(byte[] buf, int offset, int len) throws IOException
    {
        openOut().write(buf, offset, len);
    }

    public int txBufCount()
    {
        return 0;
    }

    public void txDrain() throws IOException
    {
        openOut().flush();
    }

    /** Drops the bytes received and not yet read. */
    public void rxFlush() throws IOException
    {
        FileInputStream s = openIn();
        // read, not skip: a terminal or FIFO cannot seek
        s.readNBytes(s.available());
    }

    private FileInputStream openIn() throws IOException
    {
        if (in == null)
        {
            throw new IOException("Port " + portName + " is not open");
        }
        return in;
    }

    private FileOutputStream openOut() throws IOException
    {
        if (out == null)
        {
            throw new IOException("Port " + portName + " is not open");
        }
        return out;
    }
}
