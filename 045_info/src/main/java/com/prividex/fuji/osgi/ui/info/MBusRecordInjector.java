/*
 * Binds annotated fields of UI objects to M-Bus records delivered by an MBusDataConnection.
 * register finds BoundMBusRecord fields in the target's class hierarchy and fetches each field's
 * record by the annotation's key. It ties the field's JavaFX property, or a setter reached through
 * a listener, bidirectionally to one shared property per record key. setValues then pushes current
 * record values into every shared property. bindingsMap remembers which target-side properties
 * hang off each shared property for each target, so unregister can clear and unbind them. All
 * state is static and shared by every registered target.
 */
package com.prividex.fuji.osgi.ui.info;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.api.IMbusRecordProperty;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fxcomponents.LabeledField;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.MbusDate;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.api.Tuple;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextInputControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MBusRecordInjector {
	
	private static final Logger LOG = LoggerFactory
			.getLogger(MBusRecordInjector.class);

	/**
	 * Maps each class to the annotated fields found on the first findFields call for that class;
	 * later calls return that same set.
	 */
	private static final Map<Class<?>, Set<Field>> cache            = new HashMap<Class<?>, Set<Field>>();
	/**
	 * One shared property per record key string, as given by rec.getKey().toString(). Every target
	 * bound to the same key shares it, and no method here removes entries.
	 */
	private static final Map<String,Property<?>> propMap = new HashMap<>();
	/**
	 * Keyed by (shared property, target) and holding the target-side properties bound to it.
	 * Lookups build a new Tuple, so they depend on Tuple's equals and hashCode. The concurrent map
	 * lets unregister remove entries while it iterates.
	 */
	private static final Map<Tuple<Property,Object>, List<Property>> bindingsMap = new ConcurrentHashMap<>();

	private MBusRecordInjector(){
	}
	

	/**
	 * Collects fields carrying the annotation from the class and each superclass up to Object.
	 * Each field is made accessible so that f.get works on private fields, and the result is
	 * cached per class.
	 */
	public static Set<Field> findFields(Class<?> clazz, Class<? extends Annotation> ann) {

		if( cache.containsKey(clazz) ){
			return cache.get(clazz);
		}

		// the loop below walks clazz up to null, so keep the requested class for the cache
		final Class<?> requested = clazz;
		final Set<Field> fields = new HashSet<Field>();

		// For a Panel extending BasePanel, this scans Panel, then BasePanel, then Object, and
		// stops when getSuperclass returns null.
		for ( ; clazz != null; clazz = clazz.getSuperclass() ) {
			for ( Field field : clazz.getDeclaredFields() ) {
				if ( field.isAnnotationPresent( ann ) ) {
					field.setAccessible( true );
					fields.add( field );
				}
			}
		}

		cache.put(requested, fields);

		return fields;
	}

	/**
	 * Builds setter names: "reading" gives "reading" with its first letter upper-cased, so the
	 * lookup is "setReading". Null and "" come back unchanged.
	 */
	private static String capitalizeFirstLetter(String original) {
	    if (original == null || original.isEmpty()) {
	        return original;
	    }
	    return original.substring(0, 1).toUpperCase() + original.substring(1);
	}
	
	
	/**
	 * A null connection makes this a no-op; target must not be null because its class is read
	 * first.
	 */
	public static void register( Object target, 
			                     MBusDataConnection mBusDataConnection ){

		if( mBusDataConnection == null ) return;

		Class<?> clazz = target.getClass();

		// Binding comes first so the new keys are in propMap before setValues fetches them.
		// setValues also overwrites the value each shared property took from the target field
		// during binding.
		registerReadOnly(target, mBusDataConnection, clazz);
		
		setValues(target, mBusDataConnection);
		

	}


	/**
	 * Pushes current record values into every shared property, not only those of this target.
	 * String and Object properties fall back to null and Integer and Double properties to 0 when the
	 * record or its value is missing; the other branches read the record without that check.
	 */
	private static void setValues(Object target, MBusDataConnection mBusDataConnection) {
		// One batch request covers all keys known so far, including those of earlier targets.
		Map<String,IMbusRecord> records = mBusDataConnection.getRecords(propMap.keySet());
		for( Map.Entry<String, Property<?>> e : propMap.entrySet() ) {
			LOG.info("Set initial value of " + e.getKey() + "  " + e.getValue());
			// Branches are tested in order and the first matching type wins, so
			// IMbusRecordProperty is handled before the general ObjectProperty case.
			if( e.getValue() instanceof StringProperty ){
				String s = null;
				if( records.containsKey(e.getKey())){
				    s = records.get(e.getKey()).getValueAsString();
				}
				((StringProperty)e.getValue()).set( s );
			}
			else if( e.getValue() instanceof IntegerProperty ){
				Integer i = null;
				if( records.containsKey(e.getKey())){
					i = records.get(e.getKey()).getValueAsInteger();
				}
				((IntegerProperty)e.getValue()).set( i == null ? 0 : i );
			}
			else if( e.getValue() instanceof DoubleProperty ){
				((DoubleProperty)e.getValue()).set( records.containsKey(e.getKey()) ? records.get(e.getKey()).getValueAsDouble() : 0 );
			}				

			
			else if( e.getValue() instanceof IMbusRecordProperty ){
				// Sets whatever records.get returns, which is null when the key is absent.
				LOG.info("Set initial value of IMbusRecordProperty");
				((IMbusRecordProperty)e.getValue()).set( records.get(e.getKey()) );
			}
			else if( e.getValue() instanceof ObjectProperty ){
				LOG.info("Set initial value of ObjectProperty");
				((ObjectProperty)e.getValue()).set( records.containsKey(e.getKey()) ? records.get(e.getKey()).getValueAsObject() : null );
			}
			
		}
	}


	/**
	 * For each annotated field, fetches that field's record alone and binds according to the
	 * accessors flag or the field's declared type. Fields whose record is not returned are left
	 * untouched.
	 */
	private static void registerReadOnly(final Object target, MBusDataConnection mBusDataConnection, final Class<?> clazz) {
	    
	    Set<Field> readOnly = findFields(clazz, BoundMBusRecord.class);
		
		LOG.info("Read only fields:");
		
		for ( final Field f : readOnly ) {
            // A fresh single-key list per field means one getRecords call per field.
            List<String> keys = new ArrayList<>();
            LOG.info(f.getName()+ " : " + f.getType().getName());
            final String key = f.getAnnotation(BoundMBusRecord.class).value();
            final boolean useAccessors = f.getAnnotation(BoundMBusRecord.class).accessors();
            keys.add(key);
            final Map<String,IMbusRecord> ret = mBusDataConnection.getRecords(keys);
            Object tf = null;
            // The field value is read here only for logging; a failure leaves tf null and the loop
            // goes on.
            try {
                tf = f.get(target);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
            LOG.info("Field is : "+tf);
            
            
            // Binding happens only when the connection returns a record for the key.
            if( ret != null && ret.containsKey(key) ){
                IMbusRecord rec = ret.get(key);
                LOG.info(key+ " : " + rec.getValueAsString());
                if( useAccessors ) {
                    try {
                        // The setter is looked up in the class that declares the field, which may
                        // be a superclass of the target.
                        Method m = f.getDeclaringClass().getDeclaredMethod("set"+capitalizeFirstLetter(f.getName()), IMbusRecord.class );
                        // Lets private setters be called. The setter must take exactly one
                        // IMbusRecord parameter, otherwise NoSuchMethodException is printed and
                        // the field stays unbound.
                        m.setAccessible(true);
                        // Each field gets its own record property. Its listener calls the setter
                        // with every new record, and bindAccessorProperty links it to the shared
                        // property so changes to that key reach the setter.
                        IMbusRecordProperty op = new IMbusRecordProperty();
                        LOG.info("Add listener");
                        // The anonymous listener receives the target and method through its set
                        // method, which returns the listener itself so it can go straight into
                        // addListener.
                        op.addListener( new ChangeListener<IMbusRecord>() {
                            private Object  myTgt;
                            private Method  myMethod;
                            
                            @Override
                            public void changed(ObservableValue<? extends IMbusRecord> observable,
                                    IMbusRecord oldValue, IMbusRecord newValue) {
                                try {
                                    // Exceptions from the setter are printed and swallowed; the
                                    // listener stays attached.
                                    myMethod.invoke(myTgt, newValue);
                                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            public ChangeListener<IMbusRecord> set(Object target, Method m){
                                this.myTgt = target;
                                this.myMethod = m;
                                return this;
                            }

                        }.set(target, m));
                        bindAccessorProperty(rec, op, target);
                    } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                else if( IntegerProperty.class.isAssignableFrom(f.getType()) ){
                    LOG.info(f.getType() + " : isAssignableFrom(f.getType())");
                    try {
                        IntegerProperty prop = (IntegerProperty)f.get(target);
                        bindProperty(rec, prop, target);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    
                }
                else if( DoubleProperty.class.isAssignableFrom(f.getType()) ){
                    LOG.info(f.getType() + " : isAssignableFrom(f.getType())");
                    try {
                        DoubleProperty prop = (DoubleProperty)f.get(target);
                        bindProperty(rec, prop, target);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    
                }
                else if( StringProperty.class.isAssignableFrom(f.getType()) ){
                    LOG.info(f.getType() + " : isAssignableFrom(f.getType())");
                    try {
                        StringProperty prop = (StringProperty)f.get(target);
                        bindProperty(rec, prop, target);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    
                }
                
    
                
                else if( ObjectProperty.class.isAssignableFrom(f.getType()) ){
                    LOG.info(f.getType() + " : isAssignableFrom(f.getType())");
                    try {
                        ObjectProperty prop = (ObjectProperty)f.get(target);
                        bindProperty(rec, prop, target);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    
                }
                
                
                else if( LabeledField.class.isAssignableFrom(f.getType()) ){
                    LOG.info(f.getType() + " : isAssignableFrom(f.getType())");
                    try {
                        LabeledField  prop  = (LabeledField)f.get(target);
                        // A LabeledField is bound only when its value property is a
                        // StringProperty; other value types are passed over without a message.
                        Property<?>   val   = prop.valueProperty();
                        LOG.info(" Value property : "+val);
                        
                        if( val instanceof StringProperty ){
                            bindProperty(rec, (StringProperty)val, target);
                        }
                        
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    
                }
                
                else if( TextInputControl.class.isAssignableFrom(f.getType()) ){
                    try {
                        // Text controls are bound through textProperty, so the record value shows
                        // as the control's text.
                        StringProperty prop = ((TextInputControl)f.get(target)).textProperty();
                        bindProperty(rec, prop, target);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    
                }
            }            
        }
	}


	/**
	 * Gets or creates the shared property for the record's key and binds it to the target's
	 * property. The target property is recorded under (shared, target) for unregister.
	 * localProp.bindBidirectional(prop) first copies prop's value into the shared property, and
	 * through it into every property already bound to that key.
	 */
	private static void bindProperty(IMbusRecord rec, StringProperty prop, Object target) throws IllegalAccessException {
        StringProperty localProp = createProperty(rec, new SimpleStringProperty(), target);
        localProp.bindBidirectional(prop);
        // The list exists because createProperty has just put one for this tuple if it was
        // missing.
        bindingsMap.get(new Tuple<Property,Object>(localProp, target)).add(prop);
    }

	private static void bindProperty(IMbusRecord rec, IntegerProperty prop, Object target) throws IllegalAccessException {
        IntegerProperty localProp = createProperty(rec, new SimpleIntegerProperty(), target);
        localProp.bindBidirectional(prop);
        bindingsMap.get(new Tuple<Property,Object>(localProp, target)).add(prop);
    }

	private static void bindProperty(IMbusRecord rec, DoubleProperty prop, Object target) throws IllegalAccessException {
        // Only the double and object variants seed the new property with the record value. When
        // the key already has a shared property, the new one serves only for the type check.
        DoubleProperty localProp = createProperty(rec, new SimpleDoubleProperty(rec.getValueAsDouble()), target);
        localProp.bindBidirectional(prop);
        bindingsMap.get(new Tuple<Property,Object>(localProp, target)).add(prop);
    }

	private static void bindProperty(IMbusRecord rec, ObjectProperty prop, Object target) throws IllegalAccessException {
        ObjectProperty<?> localProp = createProperty(rec, new SimpleObjectProperty(rec.getValueAsObject()), target);
        localProp.bindBidirectional(prop);
        bindingsMap.get(new Tuple<Property,Object>(localProp, target)).add(prop);
    }

	private static void bindAccessorProperty(IMbusRecord rec, IMbusRecordProperty prop, Object target) throws IllegalAccessException {
	    IMbusRecordProperty localProp = createProperty(rec, new IMbusRecordProperty(), target);
	    localProp.bindBidirectional(prop);
	    bindingsMap.get(new Tuple<Property,Object>(localProp, target)).add(prop);
	}
	
	
	/**
	 * The first property created for a key becomes the shared one. Later calls reuse it when p's
	 * class is the same class or a superclass of the stored one; otherwise they throw "Wrong
	 * type". Example: a StringProperty field binds key K first, then an IntegerProperty field asks
	 * for K. SimpleIntegerProperty is not assignable from SimpleStringProperty, so the exception
	 * is printed by the catch in registerReadOnly and that field stays unbound.
	 */
	private static <T extends Property<?>>  T createProperty(IMbusRecord rec, T p, Object target) throws IllegalAccessException {
	    LOG.info("createProperty for "+rec);
        String key = rec.getKey().toString();
        Property<?> keyProp = propMap.get(key); // e.g. SimpleStringProperty
        T localProp = null;
        if( keyProp == null ) // no property created yet for this key
        {
            // use the given one and put it in the map
            localProp = p;
            propMap.put(key, localProp);
            bindingsMap.put(new Tuple<Property,Object>(localProp, target), new ArrayList<Property>());
        }
        else {
            if( (p.getClass().isAssignableFrom(keyProp.getClass())) ){
            localProp = (T) keyProp;
            // A list is added only when absent, so a target bound twice to the same key keeps one
            // list holding both properties.
            if( bindingsMap.get(new Tuple<Property,Object>(localProp, target)) == null ) {
                bindingsMap.put(new Tuple<Property,Object>(localProp, target), new ArrayList<Property>());
            }
            }
            else{
                throw new IllegalAccessException("Wrong type");
            }
        }
        return localProp;
    }


	/**
	 * Detaches every property that target bound, across all keys. The shared properties remain in
	 * propMap for later registrations.
	 */
	public static void unregister(Object target) {
	    for (Map.Entry<Tuple<Property, Object>, List<Property>> e : bindingsMap.entrySet()) {
            if( e.getKey().getRight().equals(target) ){
                
                Property localProperty = e.getKey().getLeft();
                LOG.info("Remove binding from {} for {}", target, localProperty);
                for( Property p: e.getValue()){
                    // Clearing before unbinding pushes the empty value into the target's property
                    // and into other targets still bound to the same key.
                    clearValue(localProperty);
                    localProperty.unbindBidirectional(p);
                }
                e.getValue().clear();
                // Removing during iteration is allowed on ConcurrentHashMap.
                bindingsMap.remove(e.getKey());
            }
            
            
        }		
	}

	/**
	 * Resets by type: strings to null, integers to 0, doubles to 0.0, record properties to an
	 * EmptyMbusRecord and other object properties to null.
	 */
	private static void clearValue(Property localProperty) {
	    LOG.info("Clear value of " + localProperty);
        if (localProperty instanceof StringProperty) {
            String s = null;
            ((StringProperty)localProperty).set( s );
        }
        else if (localProperty instanceof IntegerProperty) {
            ((IntegerProperty)localProperty).set( 0 );
        }
        else if (localProperty instanceof DoubleProperty) {
            ((DoubleProperty)localProperty).set( 0.0 );
        }               
        else if( localProperty instanceof IMbusRecordProperty ){
            // Record properties get an EmptyMbusRecord rather than null, so setters reached
            // through the listener receive a record whose getters return empty values.
            LOG.info("Set initial value of IMbusRecordProperty");
            ((IMbusRecordProperty)localProperty).set(new EmptyMbusRecord() );  
        }
        else if( localProperty instanceof ObjectProperty ){
            LOG.info("Set initial value of ObjectProperty");
            ((ObjectProperty)localProperty).set(null);  
        }
        
    }

    /**
     * A placeholder record that returns "" as its string, 0 for numeric getters and null for all
     * object-valued getters.
     */
    private static final class EmptyMbusRecord implements IMbusRecord {

        String key = null;
        
        @Override
        public String getValueAsString() {
            return "";
        }

        public IMbusRecord setKey(String key){
                this.key = key;
                return this;
        }
        
        public Object getValueAsObject(){ return null; }
        
        public long getValueAsLong(){ return 0;}
        public Integer getValueAsInteger(){ return null; }
        public double getValueAsDouble(){ return 0.0; }
        public MbusDateTime getValueAsDateTime(){ return null; }
        public MbusDate getValueAsDate(){ return null; }
        public String getUnit(){ return null; }
        /**
         * getKey returns null whatever setKey stored, so this record must not reach
         * createProperty, which calls getKey().toString().
         */
        public IMbusKey getKey(){ return null; }
  
    }

}
