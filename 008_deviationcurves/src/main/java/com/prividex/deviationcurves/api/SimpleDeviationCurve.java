package com.prividex.deviationcurves.api;

import com.prividex.deviationcurves.dom.DeviationCurve;
import com.prividex.deviationcurves.dom.FlowDeviation;
import com.prividex.deviationcurves.dom.FlowMeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple implementation of {@link IDeviationCurve}.
 * Can be made a uniqueIdentification from id, version and revision.
 * 
 *
 */
public class SimpleDeviationCurve implements IDeviationCurve {

	
	/**
	 * Id used for curves created without an id; its packed identification is version*1000 +
	 * revision.
	 */
	public static final int CUSTOM_CURVE_ID = 0;
	
	private double refTemp;
	private boolean useTempShift;
	private List<IFlowError> myFlowErrors;
	private Map<String, IFlowMeterInfo> myFlowMeters = new HashMap<>();
	private String myName;
	private long myIdentification;
	
	private double defaultPulseFactor;
	private double defaultFlowCutoff;
	private double defaultFlowSaturation;

	/**
	 * Create a new curve with given id, name, errors at temperature t with temperature shift.
	 * @param name
	 * @param errs
	 * @param rt
	 * @param tempShift
	 * @param id
	 * @param version
	 * @param revision
	 */
	public SimpleDeviationCurve(String name, Collection<IFlowError> errs, double rt, boolean tempShift, int id, int version, int revision) {
		super();
		myName = name;
		refTemp = rt;
		useTempShift = tempShift;
		myIdentification = getIdentificationValue(id, version, revision);
		myFlowErrors = new ArrayList<>(16);
		addAll(errs);
	}

	/**
	 * Create an identification by id, version and revision number
	 * @param id
	 * @param version
	 * @param revision
	 * @return
	 */
	protected int getIdentificationValue(int id, int version, int revision) {
		// Version and revision each need to stay within 0 to 999, or they spill into the field
		// above; example: id 12, version 0, revision 4 gives 12000004. The int result overflows
		// once id reaches 2148.
		return id*1000000+version*1000+revision;
	}

	/**
	 * Create a new, default curve with given name, errors at temperature t with temperature shift.
	 * This curve is marked as custom curve using CUSTOM_CURVE_ID. Version and Revision is set to 0.
	 * @param name
	 * @param errs
	 * @param rt
	 * @param tempShift
	 */
	public SimpleDeviationCurve(String name, Collection<IFlowError> errs,  double rt, boolean tempShift) {
		this(name, errs, rt, tempShift, CUSTOM_CURVE_ID, 0, 0);
	}
	
	/**
	 * Errors are passed as null here and added from the DOM data below, after the constructor has
	 * built the list.
	 */
	public SimpleDeviationCurve(DeviationCurve dc) {
		this(dc.getCurveName(), null, dc.getTemperature(), dc.isUseTempCompensation(), 
				dc.getIdentification(),dc.getVersion(),dc.getRevision() );
		// Expects default parameters and data to be present in dc; a missing element throws
		// NullPointerException.
		defaultPulseFactor=dc.getDefaultParameters().getPulseFactor();
		defaultFlowCutoff=dc.getDefaultParameters().getFlowCutoff();;
		defaultFlowSaturation=dc.getDefaultParameters().getFlowSaturation();

		for (FlowDeviation fe: dc.getData().getFlowDeviation() )
			addFlowError(new SimpleFlowError(fe));
		
		for (FlowMeter fm:dc.getFlowMeter()) {
			// A meter with one PN is keyed by article number. A meter with several PNs gets one
			// entry for each PN, keyed by its type text, for example "ABC (PN 16)".
			if (fm.getPN().size() == 1) {
				myFlowMeters.put(fm.getArticleNumber(), new SimpleFlowMeterInfo(fm) );
				continue;
			}
			for (Integer pn:fm.getPN()) {
				SimpleFlowMeterInfo fmi = new SimpleFlowMeterInfo(fm,pn);
				myFlowMeters.put(fmi.getType(), fmi );
			}
		}
	}


	/**
	 * A null info removes the article; a null article is ignored.
	 */
	public void addFlowMeter(String article, IFlowMeterInfo fm) {
		if (fm != null && article != null) {
			myFlowMeters.put(article, fm);
		} else if (article != null) {
			myFlowMeters.remove(article);
		}		
	}


	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getReferenceTemperature()
	 */
	@Override
	public double getReferenceTemperature() {
		return refTemp;
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#useTemperatureShift()
	 */
	@Override
	public boolean useTemperatureShift() {
		return useTempShift;
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getFlowError()
	 */
	@Override
	public Collection<IFlowError> getFlowError() {
		// Returns copies, so callers cannot change the stored errors through the result.
		List<IFlowError> ret= new ArrayList<>(myFlowErrors.size());
		for (IFlowError fe:myFlowErrors)
			ret.add(new SimpleFlowError(fe));
		return ret;
	}

	public void addFlowError(IFlowError fe) {
		myFlowErrors.add(fe);
	}

	public void setFlowError(Collection<IFlowError> cfe) {
		myFlowErrors.clear();
		addAll(cfe);
	}

	private void addAll(Collection<IFlowError> cfe) {
		if (cfe != null )
			for (IFlowError fe : cfe) 
				myFlowErrors.add(fe);
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getName()
	 */
	@Override
	public String getName() {
		return myName;
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getVersion()
	 */
	@Override
	public String getVersion() {
		return ""+getVersionNumber()+"."+getRevisionNumber();
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		return getName();
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getIdentification()
	 */
	@Override
	public long getIdentification() {
		return myIdentification;
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getIdNumber()
	 */
	@Override
	public int getIdNumber() {
		return (int)(getIdentification()/1000000);
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getVersionNumber()
	 */
	@Override
	public int getVersionNumber() {
		return (int)((getIdentification()/1000) % 1000);
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getRevisionNumber()
	 */
	@Override
	public int getRevisionNumber() {
		return (int)(getIdentification() % 1000);
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getFlowMeterInformation(java.lang.String)
	 */
	@Override
	public IFlowMeterInfo getFlowMeterInformation(String article) {
		// With exactly one meter, that meter is returned whatever article is asked for, including
		// null.
		if (myFlowMeters.size() == 1)
			return myFlowMeters.values().iterator().next();
		return myFlowMeters.get(article);
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getArticles()
	 */
	@Override
	public Collection<String> getArticles() {
		// Live key set of the internal map; changing it changes this curve.
		return myFlowMeters.keySet();
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getPulseFactor()
	 */
	@Override
	public double getPulseFactor() {
		return defaultPulseFactor;
	}

	public void setPulseFactor(double pf) {
		defaultPulseFactor=pf;
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getFlowCutoff()
	 */
	@Override
	public double getFlowCutoff() {
		return defaultFlowCutoff;
	}

	public void setFlowCutoff( double cut) {
		defaultFlowCutoff=cut;
	}

	/* (non-Javadoc)
	 * @see com.prividex.deviationcurves.api.IDeviationCurve#getFlowSaturation()
	 */
	@Override
	public double getFlowSaturation() {
		return defaultFlowSaturation;
	}
	
	public void setFlowSaturation( double sat) {
		defaultFlowSaturation=sat;
	}
	

	
}
