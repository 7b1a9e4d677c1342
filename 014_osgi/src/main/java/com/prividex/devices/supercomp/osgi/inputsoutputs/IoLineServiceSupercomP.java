/*
 * Publishes the SupercomP impulse inputs as an OSGi component. Once activated, it listens on the
 * data connection and forwards each "Records" change to its own listeners as an "IoLines" change.
 * getItems builds two fresh inputs, numbered 1 and 2, on every call. getColumnDescriptors builds
 * the translated table columns once and caches them. activate must run before listeners are added
 * or columns are requested, since it creates the change support and the translator.
 */
package com.prividex.devices.supercomp.osgi.inputsoutputs;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.details.api.IColumnDescriptor;
import com.prividex.osgi.details.api.SimpleColumnDescriptor;
import com.prividex.osgi.ioline.api.IoLineService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component
public class IoLineServiceSupercomP implements IoLineService<SupercomPImpulseInput>, PropertyChangeListener
{

	@Reference
	SupercomPDataConnection myConn;

	/**
	 * Replaced by a new list on every getItems call.
	 */
	List<DetailsItem<SupercomPImpulseInput>> myIoLines;
	private PropertyChangeSupport support;
	private Collection<IColumnDescriptor> myColumnDesctiptors = null;
	
	/**
	 * Translation keys for the column headers; each annotation holds the default text.
	 */
	@TranslationKey("Name")
	public final String KEY_NAME="key.name";
	
	@TranslationKey("Type")
	public final String KEY_TYPE="key.type";
	
	@TranslationKey("I/O")
	public final String KEY_IO="key.io";
	
	@TranslationKey("Configuration")
	public final String KEY_CONFIGURATION="key.configuration";
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	DatasetService customFrameService;
	Translator translator;
	

	@Activate
	public void activate(ComponentContext context)
	{
		support = new PropertyChangeSupport(this);
		myConn.addPropertyChangeListener(this);
		translator=translatorFactory.getTranslator(IoLineServiceSupercomP.class);
	}

	@Override
	public List<DetailsItem<SupercomPImpulseInput>> getItems()
	{
		// Builds new inputs on each call, so earlier items are not reused or updated. Each input
		// gets this service, the shared connection and the referenced services.
		myIoLines = new ArrayList<>(2);
		myIoLines.add(new SupercomPImpulseInput(1, myConn, translatorFactory, unitService, customFrameService, this));
		myIoLines.add(new SupercomPImpulseInput(2, myConn, translatorFactory, unitService, customFrameService, this));
		return myIoLines;
	}

	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
		support.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl)
	{
		support.removePropertyChangeListener(pcl);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Other property names are ignored. With both values null, PropertyChangeSupport still
		// fires, because it only skips events whose old and new values are equal and non-null.
		if (evt.getPropertyName().equals("Records"))
		{
			support.firePropertyChange("IoLines", null, null);
		}

	}

	public Collection<IColumnDescriptor> getColumnDescriptors()
	{
		// Built lazily on the first call. Headers are translated then, so a later language change
		// does not reach the cached descriptors.
		if (myColumnDesctiptors == null)
		{
			myColumnDesctiptors = new ArrayList<IColumnDescriptor>();
			// Each descriptor pairs a translated header with the property name the table reads,
			// here "name".
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_NAME), "name"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_TYPE), "typeName"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_IO), "direction"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_CONFIGURATION), "configuration"));
		}

		return myColumnDesctiptors;
	}

}
