/*
 * Describes a device model as a two-byte manufacturer code plus sets of accepted version and
 * device-type bytes, and matches devices against it. It is built either from explicit bytes or
 * from a known device model, whose registered IDs are folded into the sets. In the second case
 * both public isValidDevice overloads hand off to the known model. Three-letter manufacturer
 * strings and the two-byte code convert each way with 5 bits per letter. Equality means the same
 * manufacturer bytes plus at least one shared version and one shared device type.
 */
package com.prividex.mbuscomm;

import com.prividex.device.identification.mbus.api.IKnownMBusDeviceModel;
import com.prividex.device.identification.mbus.api.IMBusModelIdentification;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ModelIdentification implements IModelIdentification
{
    /**
     * Packed manufacturer code; null when built from a known model with no matching registered ID.
     */
    private final byte[] manufacturer;
    private final Set<Byte> versions;
    private final Set<Byte> deviceTypes;
    /**
     * When set, both public isValidDevice overloads defer to it; equals, isValidVersion and
     * isValidDeviceType still use the local sets.
     */
    private IKnownMBusDeviceModel knownDeviceModel = null; 

    public ModelIdentification(byte[] manufacturer, byte version,
            byte deviceType)
    {
        // Arrays.asList boxes each byte into a one-element list.
        this(manufacturer, Arrays.asList(version), Arrays.asList(deviceType));
    }

    public ModelIdentification(byte[] manufacturer, Collection<Byte> versions, Collection<Byte> deviceTypes)
    {
        this.manufacturer = manufacturer;
        // Copying into HashSets collapses duplicates, and later changes to the caller's
        // collections are not seen; the manufacturer array, by contrast, is stored as given.
        this.versions = new HashSet<Byte>(versions);
        this.deviceTypes = new HashSet<Byte>(deviceTypes);
    }
    
    public ModelIdentification(IKnownMBusDeviceModel id)
    {
        this(id, null);
    }

    public ModelIdentification(IKnownMBusDeviceModel id, String mfgStr)
    {

        byte[] mfg = null;
        Set<Byte> ver = new HashSet<Byte>(10);
        Set<Byte> type = new HashSet<Byte>(10);
        // Entries with no manufacturer are skipped, and when mfgStr is given only entries whose
        // manufacturer string equals it are kept. Each entry must be an IMBusModelIdentification,
        // or the cast throws ClassCastException.
        for (com.prividex.device.identification.api.IModelIdentification mod : id.getRegisteredModelIds())
        {
            IMBusModelIdentification mid = (IMBusModelIdentification) mod;

            if (mid.getManufacturer() == null)
            {
                continue;
            }

            if (mfgStr != null)
            {
                if (!mid.getManufacturer().equals(mfgStr))
                {
                    continue;
                }
            }
            if (mfg == null)
            {
                // Bytes come from the first kept entry only; with mfgStr null, later entries of
                // other manufacturers still add versions and types under this first code.
                mfg = stringToMfg(mid.getManufacturer());
            }
            // Versions and device types are narrowed to byte with byteValue before being added.
            ver.add(mid.getVersion().byteValue());
            type.add(mid.getDeviceType().byteValue());
        }

        // If no entry was kept, manufacturer stays null and both sets are empty, so isValidVersion
        // and isValidDeviceType return false for every input.
        this.manufacturer = mfg;
        this.versions = ver;
        this.deviceTypes = type;
        knownDeviceModel = id;
    }

    public final byte[] getManufacturer()
    {
        return manufacturer;
    }

    public final boolean isValidVersion(byte version)
    {
        return versions.contains(version);
    }

    public final boolean isValidDeviceType(byte deviceType)
    {
        return deviceTypes.contains(deviceType);
    }

    @Override
    public final int hashCode()
    {
        // Equality only requires the same manufacturer bytes and overlapping sets, so only the
        // manufacturer content is hashed.
        return Arrays.hashCode(this.manufacturer);
    }

    @Override
    public final boolean equals(Object obj)
    {
        // Two ModelIdentification objects are equal when their manufacturer bytes match by content
        // and their version sets and device-type sets each share at least one element; an empty
        // set on either side makes this false. The private overload is called directly, so
        // knownDeviceModel is not consulted.
        if (obj instanceof ModelIdentification)
        {
            ModelIdentification that = (ModelIdentification) obj;
            return isValidDevice(that.manufacturer, that.deviceTypes,
                    that.versions);
        } 
        else if (obj instanceof IModelIdentification)
        {
            // For other implementations, every version and device-type pair of this model is
            // offered to that.isValidDevice, and the first accepted pair returns true.
            IModelIdentification that = (IModelIdentification) obj;
            for( Byte ver : versions )
            {
                for( Byte devType : deviceTypes )
                {
                    if( that.isValidDevice(mfgToString(manufacturer),  (byte)(devType), (byte)(ver)) )
                    {
                        return true;
                    }
                }
            }
           
        }
        return false;
    }

    private String mfgToString(byte[] manufacturer)
    {
        // Reads the code with the same false flag that stringToMfg uses when writing it.
        short code = ByteUtils.getShort(false, manufacturer, 0);

        // Each letter is a 5-bit field plus 64, so 1 maps to 'A'. Example: 1091 is binary 00001
        // 00010 00011, giving 'A', 'B', 'C'. The masks drop the high bits that shifting a negative
        // short carries in.
        char c3 = (char) ((code & 0x1F) + 64);
        char c2 = (char) (((code >>> 5) & 0x1F) + 64);
        char c1 = (char) (((code >>> 10) & 0x1F) + 64);

        StringBuilder sb = new StringBuilder();
        sb.append(c1).append(c2).append(c3);

        return sb.toString();
    }

    private byte[] stringToMfg(String manufacturer) 
    {
        short code = 0;
        
        byte[] result = new byte[2];
        
        // Each letter's offset from 64 goes into a 5-bit field at shifts 10, 5 and 0; "ABC" gives
        // 1024 + 64 + 3 = 1091. A string shorter than three characters makes charAt throw
        // StringIndexOutOfBoundsException.
        code += ((manufacturer.charAt(0) - 64) << 10);
        code += ((manufacturer.charAt(1) - 64) << 5);
        code += (manufacturer.charAt(2) - 64);
        
        ByteUtils.putShort(code, false, result, 0);
        
        return result;
    }

    private static boolean intersects(Set<Byte> s1, Set<Byte> s2) 
    {
        // True when the sets share at least one element; false if either is empty.
        return !Collections.disjoint(s1, s2);
    }

    @Override
    public boolean isValidDevice(byte[] manufacturer, byte deviceType,
            byte version)
    {
        if( knownDeviceModel != null )
        {
            return knownDeviceModel.isValidDevice(manufacturer, deviceType,  version);
        }
        
        // Wrapping the single values in one-element sets lets the overlap overload test plain
        // membership.
        Set<Byte> devType = new HashSet<Byte>();
        Set<Byte> ver = new HashSet<Byte>();
        devType.add(deviceType);
        ver.add(version);

        return isValidDevice(manufacturer, devType, ver);
    }
    private boolean isValidDevice(byte[] manufacturer, Set<Byte> deviceTypes, Set<Byte> versions )
    {
        // Arrays.equals compares by content and treats two null arrays as equal.
        return Arrays.equals(this.manufacturer, manufacturer )
                && intersects(this.versions, versions)
                && intersects(this.deviceTypes, deviceTypes );
    }

    @Override
    public boolean isValidDevice(String manufacturer, byte deviceType,
            byte version)
    {
        if( knownDeviceModel != null )
        {
            return knownDeviceModel.isValidDevice(manufacturer, deviceType,  version);
        }
        
        // The three-letter string is packed first, so the comparison runs on bytes.
        return isValidDevice(stringToMfg(manufacturer), deviceType, version);
    }
}
