/*
 * Stand-in for the Serialio serial port driver (not served by any registry); see SerialPortLocal.
 * Holds only the member 058_win calls: the bit rate behind one of the driver's bit rate codes.
 */
package Serialio;

public class SerialConfig
{
    /** Driver bit rate codes 0..14, as 058_win's SerialIOPort numbers them from 2 = 300 bit/s. */
    private static final int[] BIT_RATES = { 110, 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600,
            115200, 230400, 460800, 921600 };

    public int getBitRateNumber(int bitRateCode)
    {
        return BIT_RATES[bitRateCode];
    }
}
