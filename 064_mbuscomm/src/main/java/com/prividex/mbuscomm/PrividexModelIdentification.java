/*
 * Keeps a fixed registry of predefined models, each built from a known device model and a
 * manufacturer string, and looks up the entry equal to a given model. The constants are created in
 * declaration order, then the static block adds them to allValues; subclasses can add more through
 * register. The set relies on the inherited manufacturer-only hashCode and overlap-based equals,
 * so an add is ignored when an equal entry is already present. find scans the set linearly, so
 * with several matching entries the one returned depends on HashSet iteration order.
 */
package com.prividex.mbuscomm;

import com.prividex.device.identification.mbus.api.IKnownMBusDeviceModel;
import com.prividex.device.identification.mbus.api.KnownManufacturer;
import com.prividex.device.identification.mbus.devices.Prividex502;
import com.prividex.device.identification.mbus.devices.Prividex556;
import com.prividex.device.identification.mbus.devices.Prividex566;
import com.prividex.device.identification.mbus.devices.Superaqua1;
import com.prividex.device.identification.mbus.devices.Supercal5;
import com.prividex.device.identification.mbus.devices.Supercal531;
import com.prividex.device.identification.mbus.devices.Supercal539;
import com.prividex.device.identification.mbus.devices.Supercal7x9;
import com.prividex.device.identification.mbus.devices.Supercom281;
import com.prividex.device.identification.mbus.devices.Supercom323;
import com.prividex.device.identification.mbus.devices.Supercom540;
import com.prividex.device.identification.mbus.devices.Supercom541;
import com.prividex.device.identification.mbus.devices.Supercom580;
import com.prividex.device.identification.mbus.devices.Supercom581;
import com.prividex.device.identification.mbus.devices.Supercom582;
import com.prividex.device.identification.mbus.devices.Supercom583;
import com.prividex.device.identification.mbus.devices.Supercom590;
import com.prividex.device.identification.mbus.devices.Supercom656;
import com.prividex.device.identification.mbus.devices.SupercomP;
import com.prividex.device.identification.mbus.devices.SupercomSa2;
import com.prividex.device.identification.mbus.devices.SupercomW1;
import com.prividex.device.identification.mbus.devices.SupercomW2;
import com.prividex.device.identification.mbus.devices.SupercomW2L;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PrividexModelIdentification extends ModelIdentification
{
    /**
     * Static initializers run in textual order, so this must stay above the static block; declared
     * below it, the field would still be null and the first add would throw NullPointerException.
     * The 30 is only a sizing hint.
     */
    private static Set<PrividexModelIdentification> allValues 
        = new HashSet<PrividexModelIdentification>(30);
    
    /**
     * Each constant keeps only the known model's registered IDs whose manufacturer string equals
     * the given ID, and its public isValidDevice calls go to that known model.
     */
    public static final PrividexModelIdentification PRIVIDEX_281 
        = new PrividexModelIdentification(Supercom281.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_323 
        = new PrividexModelIdentification(Supercom323.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_502
        = new PrividexModelIdentification(Prividex502.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_531
        = new PrividexModelIdentification(Supercal531.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_539
        = new PrividexModelIdentification(Supercal539.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_540
        = new PrividexModelIdentification(Supercom540.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_541
        = new PrividexModelIdentification(Supercom541.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_556
    = new PrividexModelIdentification(Prividex556.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_566
    = new PrividexModelIdentification(Prividex566.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_580
        = new PrividexModelIdentification(Supercom580.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_581
        = new PrividexModelIdentification(Supercom581.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_582
        = new PrividexModelIdentification(Supercom582.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_583
        = new PrividexModelIdentification(Supercom583.instance, KnownManufacturer.Prividex.getMfgId());
    
    /**
     * Filters on the NeoVac manufacturer ID rather than the Prividex one used by the other
     * constants, so its manufacturer code comes from the NeoVac entries.
     */
    public static final PrividexModelIdentification PRIVIDEX_590
        = new PrividexModelIdentification(Supercom590.instance, KnownManufacturer.NeoVac.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_656
        = new PrividexModelIdentification(Supercom656.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_7x9
        = new PrividexModelIdentification(Supercal7x9.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_SC5
        = new PrividexModelIdentification(Supercal5.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_SAC
        = new PrividexModelIdentification(SupercomSa2.instance, KnownManufacturer.Prividex.getMfgId());
        
    public static final PrividexModelIdentification PRIVIDEX_W2L
        = new PrividexModelIdentification(SupercomW2L.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_SQ1
        = new PrividexModelIdentification(Superaqua1.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_SMP
        = new PrividexModelIdentification(SupercomP.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_W1R
        = new PrividexModelIdentification(SupercomW1.instance, KnownManufacturer.Prividex.getMfgId());
    
    public static final PrividexModelIdentification PRIVIDEX_W2R
        = new PrividexModelIdentification(SupercomW2.instance, KnownManufacturer.Prividex.getMfgId());
    
    // Every predefined model is searchable through find()
    static
    {
        // If a constant equals an entry already in the set, add returns false and keeps the
        // earlier entry, so find can never return that constant.
        allValues.add( PRIVIDEX_281 );
        allValues.add( PRIVIDEX_323 );
        allValues.add( PRIVIDEX_502 );
        allValues.add( PRIVIDEX_531 );
        allValues.add( PRIVIDEX_539 );
        allValues.add( PRIVIDEX_540 );
        allValues.add( PRIVIDEX_541 );
        allValues.add( PRIVIDEX_556 );
        allValues.add( PRIVIDEX_566 );
        allValues.add( PRIVIDEX_580 );
        allValues.add( PRIVIDEX_581 );
        allValues.add( PRIVIDEX_582 );
        allValues.add( PRIVIDEX_583 );
        allValues.add( PRIVIDEX_590 );
        allValues.add( PRIVIDEX_656 );
        allValues.add( PRIVIDEX_7x9 );
        allValues.add( PRIVIDEX_SC5 );
        allValues.add( PRIVIDEX_SAC );
        allValues.add( PRIVIDEX_W2L );
        allValues.add( PRIVIDEX_SQ1 );
        allValues.add( PRIVIDEX_SMP );
        allValues.add( PRIVIDEX_W1R );
        allValues.add( PRIVIDEX_W2R );
    }
    
    /**
     * Built from explicit bytes with no known model, so matching uses only the given sets.
     */
    protected PrividexModelIdentification(byte[] manufacturer, byte version, byte deviceType)
    {
        this( manufacturer, Arrays.asList(version), Arrays.asList( deviceType) );
    }
    
    protected PrividexModelIdentification(byte[] manufacturer,
            Collection<Byte> versions, Collection<Byte> deviceTypes) 
    {
        super(manufacturer,  versions,deviceTypes);
    }

    public PrividexModelIdentification( IKnownMBusDeviceModel id )
    {
        // A null manufacturer string keeps every registered ID that has a manufacturer and takes
        // the code from the first of them.
        this( id, null);
    }
    public PrividexModelIdentification( IKnownMBusDeviceModel id, String mfgStr )
    {
        super( id, mfgStr );
    }
    
    protected static void register( PrividexModelIdentification model )
    {
        // Entries added here follow the same duplicate rule as the static block and are visible to
        // every later find.
        allValues.add( model );
    }

    public static PrividexModelIdentification find( IModelIdentification model )
    {
        // A ModelIdentification argument gets the overlap test, while for any other implementation
        // the argument's own isValidDevice decides. A null argument fails the instanceof checks in
        // equals, so it matches nothing.
        for( PrividexModelIdentification smi : allValues )
        {
            if( smi.equals(model) )
            {
                return smi;
            }
        }
        // Null means no registered entry matched.
        return null;
    }
           
}
