package com.prividex.fuji.osgi.datasetservice.impl;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for device specific custom frame services implementing the {@link DatasetService} interface.
 * Each custom frame is mapped to a set of MBus records which are bound to IntegerProperty values.
 * 
 * @param R
 *            device specific records enum
 * @param E
 *            device specific frames enum
 */
public abstract class AbstractDeviceCustomFrameService<R extends Enum<R> & MbusRecordId<R>, E extends Enum<E> & CustomFrameEnum<E>>
		implements DatasetService<R> {
	protected static final Logger LOG = LoggerFactory.getLogger( AbstractDeviceCustomFrameService.class );
	private BufferedMBusDataConnection dataConn;
	TranslatorFactoryService translatorFactory;
	public java.beans.PropertyChangeSupport pcs;

	protected static final Logger logs = LoggerFactory
			.getLogger( AbstractDeviceCustomFrameService.class );

	/**
	 * Weight of the minor version part; the major part uses 1000000, so each part must stay below
	 * 1000 to keep ordering.
	 */
	private static final int VERSIONMULTIPLIER = 1000;
	// dynamic properties holding record/IntegerProperty mapping
	public Map<CustomFrameEnum<E>, Map<String, IntegerProperty>> customValuestoWrite = new LinkedHashMap<CustomFrameEnum<E>, Map<String, IntegerProperty>>();

	protected ObservableList<CustomFrame<R>> myCustomFrames = FXCollections.observableArrayList();

	@TranslationKey("LoRa Short frame does not contain any record or has missing information!")
	private final static String KEY_SHORT_EMPTY_FRAME = "key.shortFrameEmpty";

	@TranslationKey("LoRa Long frame does not contain any record or has missing information!")
	private final static String KEY_LONG_EMPTY_FRAME = "key.longFrameEmpty";
	/**
	 * Bindings are declared here but never assigned in this class.
	 */
	protected BooleanBinding hasEmptyShortFrame; // empty short frame selected
	protected BooleanBinding hasEmptyLongFrame; // empty long frame selected

	public void activate(ComponentContext context, BufferedMBusDataConnection dataConnection,
			TranslatorFactoryService translatorFactoryService ) {
		this.dataConn = dataConnection;
		this.translatorFactory = translatorFactoryService;
		// Registration and listener must be in place before bindFrames, which reads records from
		// the same connection.
		this.dataConn.register( this );
		dataConn.addPropertyChangeListener( this );
		// pcs is created only here, so addPropertyChangeListener before activate would fail on
		// null.
		pcs = new java.beans.PropertyChangeSupport( this );

		translator = translatorFactory.getTranslator( AbstractDeviceCustomFrameService.class );

		/*
		 * Add frames to dynamic frames list property. For each record add a new entry with properties set to
		 * corresponding MBus string and bind them to the MBus records of the data connection.
		 */
		bindFrames();

		/*
		 * If custom frames have been found, fire the initial "DatasetReady" event
		 */
		if ( customValuestoWrite.isEmpty() == false ) {
			LOG.debug( "fire initial DatasetReady event" );

			// Fired later on the JavaFX thread so listeners added after activate still receive the
			// first event.
			Platform.runLater( new Runnable() {
				@Override
				public void run() {
					pcs.firePropertyChange( "DatasetReady", null, null );
				}
			} );
		}
	}

	protected abstract CustomFrameEnum<E>[] getEnumValues();

	private void bindFrames() {
		// Every frame constant is assumed to share one terminator; element 0 must exist, so an
		// empty enum throws here.
		MbusRecordId<R> recordListTerminator = getEnumValues()[0].getRecordListTerminator();
		for ( CustomFrameEnum<E> f : getEnumValues() ) // all custom frames from enum
		{
			// Frames already mapped are skipped, so repeated "Records" events never rebind the
			// same keys twice.
			if ( customValuestoWrite.get( f ) == null ) // only if not already done
			{
				for ( String key : f.getRecordNames() ) // for all records this frame
				{
					/*
					 * Only if at least one record was found for this frame we need to do something, because not for
					 * all available frames we receive any MBus records.
					 *
					 * Therefore initialize this frame map only if needed!
					 */
					if ( dataConn.getRecord( key ) != null ) {
						customValuestoWrite.put( f, new LinkedHashMap<String, IntegerProperty>() );
						break; // finished with this frame, go to next frame
					}
				}

				for ( String key : f.getRecordNames() ) // for all records this frame
				{
					/*
					 * IntegerProperty holding the device value, bound to the MBus record
					 */
					IntegerProperty prop = new SimpleIntegerProperty( recordListTerminator.getIntegerValue() );
					if ( customValuestoWrite.get( f ) != null ) // only for frames with at least one record
					{
						/*
						 * Find MBus record according to unique MBus value specification
						 */
						if ( dataConn.getRecord( key ) != null ) {
							prop.set( dataConn.getRecord( key ).getValueAsInteger() );
						}
						try {
							// A binding failure is only printed; the property is still stored and
							// keeps its last value.
							dataConn.bindProperty( prop, this, Arrays.asList( key ) );
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						}
						customValuestoWrite.get( f ).put( key, prop ); // add to map
					}
				}
			}
		}
	}

	@Override
	public List<MbusRecordId<R>> getFrameMbusRecords( int frameId ) {
		List<MbusRecordId<R>> mBusRecordIdlist = new ArrayList<>();

		// Lookup goes through the first constant, so frameId must match a defined frame.
		CustomFrameEnum<E> en = getEnumValues()[0].fromIntegerValue( frameId );
		MbusRecordId<R>[] mbusRecords = en.getRecordIDs();
		for ( MbusRecordId<R> entry : mbusRecords ) {
			if ( entry.isHidden() == false ) {
				mBusRecordIdlist.add( entry );
			}
		}

		return mBusRecordIdlist;
	}

	@Override
	public List<CustomFrame<R>> readDeviceCustomFrames() {
		LOG.debug( "readDeviceCustomFrames" );

		List<CustomFrame<R>> customFrames = new ArrayList<>();
		// Keyed by frame id taken from the MBus key tariff, not by enum position.
		Map<Integer, List<R>> valuesMap = new HashMap<>();
		CustomFrameEnum<E>[] enums = getEnumValues();
		CustomFrame<R> customFrame;
		for ( int i = 0; i < enums.length; ++i ) {
			customFrame = new CustomFrame<R>();
			CustomFrameEnum<E> en = enums[i];
			LOG.debug( "frame {}, size {}", en, en.getRecordNames().size() );
			customFrame.setID( en.getIntegerValue() );
			// Every frame starts with an empty record list, so frames without device values still
			// appear in the result.
			customFrame.setFrames( new ArrayList<R>() ); // init with empty frame
			customFrame.setCustomFrameName( getUiString( en ) );
			customFrame.setUserFrame( en );
			customFrame.setMaxFrameLenght( en.frameLength() );
			customFrame.setMaxRecordsInFrame( en.getRecordNames().size() );
			customFrame.setDatasetService( this );
			customFrames.add( customFrame );
		}

		for ( Map.Entry<CustomFrameEnum<E>, Map<String, IntegerProperty>> frameEntry : customValuestoWrite.entrySet() ) {

			for ( Map.Entry<String, IntegerProperty> entry : frameEntry.getValue().entrySet() ) {
				// The slot's integer value is decoded back to a record enum; null means no
				// matching record.
				R record = frameEntry.getKey().getRecordListTerminator()
						.fromInt( entry.getValue().getValue() );
				if ( record != null && record.equals( frameEntry.getKey().getRecordListTerminator() ) ) {
					// The terminator ends the list; slots after it are fill values and are
					// ignored.
					break; // record is record list terminator
				}
				// Zero values and hidden records are skipped but do not end the list.
				if ( entry.getValue().getValue() > 0 && record != null
						&& record.isHidden() == false ) // skip "0" values and hidden records
				{
					int frameId = new MbusKey( entry.getKey() ).getTariff(); // frame id
					if ( valuesMap.containsKey( frameId ) ) {
						valuesMap.get( frameId ).add( record );
					}
					else {
						valuesMap.put( frameId, new ArrayList<R>() );
						valuesMap.get( frameId ).add( record );
					}

				}
			}
		}

		for ( CustomFrame<R> customframe : customFrames ) {
			if ( valuesMap.get( customframe.getID() ) != null ) {
				customframe.setFrames( valuesMap.get( customframe.getID() ) );
			}
		}

		// Cached list is replaced wholesale, which notifies observers once per clear and add.
		myCustomFrames.clear();
		myCustomFrames.addAll( customFrames );
		return customFrames;
	}

	@Override
	public void writeCustomFrameToMBus( CustomFrame<R> customFrame ) {
		// Frame records are written in order into the frame's slots, connected records taking the
		// following slots.
		CustomFrameEnum<E> en = getEnumValues()[0].fromIntegerValue( customFrame.getID() );
		Iterator<String> iterator = en.getRecordNames().iterator();
		for ( R record : customFrame.getFrames() ) {
			// Throws if the frame has no bound map or if records plus connected ids exceed the
			// frame's slots.
			IntegerProperty frameProperty = customValuestoWrite.get( en ).get( iterator.next() );
			frameProperty.set( record.getIntegerValue() );

			if ( record.getConnectedIds() != null && record.getConnectedIds().size() > 0 ) {
				for ( MbusRecordId<R> connectedRecord : record.getConnectedIds() ) {
					frameProperty = customValuestoWrite.get( en ).get( iterator.next() );
					frameProperty.set( connectedRecord.getIntegerValue() );
				}
			}
		}
		// One terminator follows the last written record only when a slot remains; a full frame
		// has none.
		if ( iterator.hasNext() ) {
			IntegerProperty framePropertyTerminator = customValuestoWrite.get( en ).get( iterator.next() );
			framePropertyTerminator.set( en.getRecordListTerminator().getIntegerValue() );
		}

		// All slots after the terminator get the fill value so stale records are overwritten.
		while ( iterator.hasNext() ) {
			IntegerProperty frameProperty = customValuestoWrite.get( en ).get( iterator.next() );
			frameProperty.set( en.getRecordListFillValue().getIntegerValue() );
		}
	}

	@Override
	public void propertyChange( PropertyChangeEvent evt ) {
		LOG.debug( "propertyChange for property {}", evt.getPropertyName() );
		/*
		 * On a "Records" message refresh our dynamic property bind and notify the listeners.
		 */
		if ( "Records".equals( evt.getPropertyName() ) ) {
			// New records may now complete frames that had none at activate time.
			bindFrames();

			pcs.firePropertyChange( "DatasetReady", null, null );
		}
	}

	@Override
	public void addPropertyChangeListener( PropertyChangeListener pcl ) {
		pcs.addPropertyChangeListener( pcl );
	}

	@Override
	public void removePropertyChangeListener( PropertyChangeListener pcl ) {
		pcs.removePropertyChangeListener( pcl );
	}

	private Translator translator;

	/* (non-Javadoc)
	 * @see com.prividex.fuji.osgi.datasetservice.api.DatasetService#getEmptyShortFrameText()
	 */
	@Override
	public String getEmptyShortFrameText() {
		// Falls back to the raw key while no translator is available.
		return translator != null ? translator.getString( KEY_SHORT_EMPTY_FRAME ) : KEY_SHORT_EMPTY_FRAME;
	}

	/* (non-Javadoc)
	 * @see com.prividex.fuji.osgi.datasetservice.api.DatasetService#getEmptyLongFrameText()
	 */
	@Override
	public String getEmptyLongFrameText() {
		return translator != null ? translator.getString( KEY_LONG_EMPTY_FRAME ) : KEY_LONG_EMPTY_FRAME;
	}

	/* (non-Javadoc)
	 * @see com.prividex.fuji.osgi.datasetservice.api.DatasetService#getFrameNumber(java.lang.Enum)
	 */
	@Override
	public int getFrameNumber( R record ) {

		return record.getIntegerValue() & 0xFF;
	}

	/* (non-Javadoc)
	 * @see com.prividex.fuji.osgi.datasetservice.api.DatasetService#getRecordId(java.lang.Enum)
	 */
	@Override
	public int getRecordId( R record ) {
		return record.getIntegerValue() >>> 8;
	}

	private String getUiString( CustomFrameEnum<E> en ) {
		Translator t = translatorFactory.getTranslator( en.getClass() );
		// Empty text when no translator exists for the enum class.
		return t != null ? t.getString( (Enum) en ) : "";
	}

	/**
	 * Compares two version strings. Use Integer.signum() to get the return value in common -1, 0 or 1.
	 *
	 * @param v1
	 *            a version string, e.g. "24.1.0"
	 * @param v2
	 *            a version string, e.g. "24.1.0"
	 * @return -1 if v2 is greater, 0 if equal, 1 if v1 is greater
	 */
	public int compareVersion( String v1, String v2 ) {
		long lv1 = versionStr2Long( v1, false ), lv2 = versionStr2Long( v2, false );
		if ( lv1 > lv2 )
			return 1;
		if ( lv1 < lv2 )
			return -1;
		return 0;
	}

	/**
	 * Parses up to three parts separated by '.' or ','; the first digit run in each part counts.
	 * "24.1b.3" gives 24001003. Missing parts become 0, or 999 when upper is set.
	 */
	private static long versionStr2Long( String aVersionStr, boolean upper ) {
		Pattern p = Pattern.compile( "\\d+" );
		int[] vnum = new int[3];
		if ( aVersionStr == null )
			return 0;
		String versionStr = aVersionStr.replace( ",", "." );
		String[] numbers = versionStr.split( "\\." );
		for ( int i = 0; i < 3; i++ ) {
			vnum[i] = upper ? 999 : 0;
			if ( i < numbers.length ) {
				Matcher m = p.matcher( numbers[i] );
				if ( m.find() ) {
					vnum[i] = Integer.parseInt( m.group() );
				}
			}
		}
		LOG.debug( "Input : " + versionStr + " Output : " + vnum[0] + "." + vnum[1] + "." + vnum[2] + ", Long :"
				+ ( ( 1000000 * vnum[0] ) + ( VERSIONMULTIPLIER * vnum[1] ) + vnum[2] ) );
		return ( 1000000 * vnum[0] ) + ( VERSIONMULTIPLIER * vnum[1] ) + vnum[2];
	}
}
