/*
 * Declarative-services component that keeps the list of I/O lines gathered from the hardware
 * modules and tells the data connection which data to show. activate fills the list and subscribes
 * to both the connection and the PLA service. propertyChange reacts to Identification, Records and
 * IoLines events by reconciling the list through updateIoLines and re-announcing IoLines to its
 * own listeners. getItems hands out the live list, rebuilding it when empty, and
 * getColumnDescriptors supplies the table columns.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.details.api.IColumnDescriptor;
import com.prividex.osgi.details.api.SimpleColumnDescriptor;
import com.prividex.osgi.details.ui.CellFactorySupplier;
import com.prividex.osgi.details.ui.ShapeTableCellFactory;
import com.prividex.osgi.ioline.api.HwModuleDetailsItem;
import com.prividex.osgi.ioline.api.HwModuleService;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.osgi.ioline.api.IoLineService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.shape.SVGPath;
import javafx.util.Callback;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class IoLineServiceSc5 implements IoLineService<Sc5IoLine>, PropertyChangeListener  {

	private static final Logger LOG = LoggerFactory.getLogger(IoLineServiceSc5.class);
	
	@Reference
	Supercal731DataConnection myConn;

	/**
	 * Live list returned by getItems, so callers see each reconciliation in place; every change to
	 * it happens under this object's monitor.
	 */
	List<DetailsItem<Sc5IoLine>> myIoLines = Collections.synchronizedList(new ArrayList<DetailsItem<Sc5IoLine>>(2));
	
	private PropertyChangeSupport support;
	
	private Collection<IColumnDescriptor> myColumnDesctiptors = null;
		
	@TranslationKey("Name")
	public final String KEY_NAME = "key.name";

	@TranslationKey("Type")
	public final String KEY_TYPE =  "key.type";

	@TranslationKey("I/O")
	public final String KEY_IO = "key.io"; 

	@TranslationKey("Configuration")
	public final String KEY_CONFIGURATION = "key.configuration";

	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;	

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	PlaServiceSc5 plaService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	HwModuleService<Sc5HwModule> hwModuleService;

	Translator translator;

	@Activate
	public void activate(ComponentContext context) {

		// Created before registering with the connection, because propertyChange fires through
		// support as soon as events arrive.
		support = new PropertyChangeSupport(this);

		myConn.addPropertyChangeListener(this);

		translator = translatorFactory.getTranslator(IoLineServiceSc5.class);

		synchronized (this) {
			myIoLines.clear();
			for (DetailsItem<Sc5HwModule> module : hwModuleService.getItems()) {
				if (module != null) {
					if (((HwModuleDetailsItem<Sc5HwModule>) module).getIoLines() != null) {
						for(IoLine ioLine : ((HwModuleDetailsItem<Sc5HwModule>) module).getIoLines()) {
							myIoLines.add((DetailsItem<Sc5IoLine>)ioLine);
						}
					}
				}
			}
		}
		
		plaService.setIoLineService(this);

		
		plaService.addPropertyChangeListener(this);
	}

	
	@Override
	public synchronized List<DetailsItem<Sc5IoLine>> getItems() {

		// An empty list triggers a rebuild, so a module set that yields no lines is queried again
		// on every call.
		if (myIoLines.size() == 0) {
			updateIoLines();
		}
		return myIoLines;
	}

	/**
	 * Reconciles rather than replaces. Lines still present keep their object and position, new
	 * ones are appended and vanished ones are removed. Lines repeated across modules are collapsed
	 * through contains, that is, equals.
	 */
	private synchronized void updateIoLines() {
		List<DetailsItem<Sc5IoLine>> ioLines = new ArrayList<>(2);
		List<DetailsItem<Sc5IoLine>> toRemove = new ArrayList<>(2);
	
		for (DetailsItem<Sc5HwModule> module : hwModuleService.getItems()) {
			if (module != null) {
				if (((HwModuleDetailsItem<Sc5HwModule>) module).getIoLines() != null) {
					for(IoLine ioLine : ((HwModuleDetailsItem<Sc5HwModule>) module).getIoLines()) {
						if (!ioLines.contains((DetailsItem<Sc5IoLine>)ioLine)) {
							ioLines.add((DetailsItem<Sc5IoLine>)ioLine);
						}
					}
				}
			}
		}

		for (DetailsItem<Sc5IoLine> ioLine : ioLines) {
			if (!myIoLines.contains(ioLine)) {
				myIoLines.add(ioLine);
			}
		}

		// Removals are collected first because removing from the list while iterating it would
		// throw ConcurrentModificationException.
		for (DetailsItem<Sc5IoLine> ioLine : myIoLines) {
			if (!ioLines.contains(ioLine)) {
				toRemove.add(ioLine);
			}
		}

		for(DetailsItem<Sc5IoLine> ioLine: toRemove){
			myIoLines.remove(ioLine);
		}

		// Build the visible data mask from the current I/O lines
		int mask = 0;
		for (DetailsItem<Sc5IoLine> ioLine : myIoLines) {
			// Inputs take bit index+1 and outputs bit index+7. For example, input index 2 sets bit
			// 3 (8) and output index 2 sets bit 9 (512), which gives 520.
			int visibleBit = ((Sc5IoLine)ioLine).getIndex() + (((Sc5IoLine)ioLine).isInput() ? 1 : 7);
			mask |= (1 << visibleBit);
		}
		// The constant is always OR-ed in, so its bits stay set even with no I/O lines.
		myConn.setVisibleDataMask( mask | 0xC003 );	
	} 

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		support.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener (PropertyChangeListener pcl) {
		support.removePropertyChangeListener(pcl);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		LOG.debug( "propertyChange( {} )", evt.getPropertyName());
		// Identification empties the list before reconciling, so every line object is taken fresh
		// from the modules instead of being kept.
		if (evt.getPropertyName().equals("Identification")) {

			LOG.debug("Clear IO lines list" );
			
			synchronized (this) {
				myIoLines.clear();
			}

			updateIoLines();	
			// Both values are null, so PropertyChangeSupport always fires; equal non-null values
			// would be suppressed.
			support.firePropertyChange("IoLines", null, null);
		}

		// IoLines events, including ones sent by the PLA service, also cause a rebuild and a new
		// announcement.
		if (evt.getPropertyName().equals("Records") || 
				evt.getPropertyName().equals("IoLines") ) {
			updateIoLines();
			support.firePropertyChange("IoLines", null, null);
		}
	}


	private final String UNKNOWN_SVG = "M19 5H5c-1.1 0-2 .9-2 2v10c0 1.1.9 2 2 2h14c1.1 0 2-.9 2-2V7c0-1.1-.9-2-2-2zm0 12H5V7h14v10zM12 6.72c-1.96 0-3.5 1.52-3.5 3.47h1.75c0-.93.82-1.75 1.75-1.75s1.75.82 1.75 1.75c0 1.75-2.63 1.57-2.63 4.45h1.76c0-1.96 2.62-2.19 2.62-4.45 0-1.96-1.54-3.47-3.5-3.47zm-.88 8.8h1.76v1.76h-1.76z";


	/**
	 * Column for names, whose cells are drawn by a ShapeTableCellFactory built from a fixed SVG
	 * path.
	 */
	private class CellFactoryColumnDescriptor extends SimpleColumnDescriptor implements CellFactorySupplier<DetailsItem<Sc5IoLine>, String> {

		private ShapeTableCellFactory myCellFactory;

		public CellFactoryColumnDescriptor(String name, String property) {
			super(name, property);
			SVGPath svgPath = new SVGPath();
			svgPath.setContent(UNKNOWN_SVG);
			myCellFactory = new ShapeTableCellFactory(svgPath);
		}

		public Callback<TableColumn<DetailsItem<Sc5IoLine>, String>, TableCell<DetailsItem<Sc5IoLine>, String>> getCellFactory() {
			return (Callback<TableColumn<DetailsItem<Sc5IoLine>, String>, TableCell<DetailsItem<Sc5IoLine>, String>>) (myCellFactory);
		}
	}


	public Collection<IColumnDescriptor> getColumnDescriptors() {

		// Built once and then cached. It uses translator, which is set in activate, so it must be
		// called after activation.
		if (myColumnDesctiptors == null) {
			myColumnDesctiptors = new ArrayList<IColumnDescriptor>();
			myColumnDesctiptors.add(new CellFactoryColumnDescriptor(translator.getString(KEY_NAME), "name"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_TYPE), "typeName"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_IO), "direction"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_CONFIGURATION), "configuration"));
		}
		return myColumnDesctiptors;
	}

}
