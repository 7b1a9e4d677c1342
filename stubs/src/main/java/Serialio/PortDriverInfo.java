/*
 * Stand-in for the Serialio serial port driver (not served by any registry); see SerialPortLocal.
 * One port and the name of the kernel driver behind it.
 */
package Serialio;

public class PortDriverInfo
{
    private final String portName;
    private final String driverDesc;

    PortDriverInfo(String portName, String driverDesc)
    {
        this.portName = portName;
        this.driverDesc = driverDesc;
    }

    public String getPortName()
    {
        return portName;
    }

    public String getDriverDesc()
    {
        return driverDesc;
    }
}
