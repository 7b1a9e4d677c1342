/*
 * Decorator that forwards every SonLicense accessor unchanged to a wrapped license, so any
 * SonLicense can be handed out as a SuperProgLicense. It keeps no state of its own and changes no
 * values, so the wrapped license decides every status, date, feature and version result.
 */
package com.prividex.superprog.license;

import com.prividex.license.SonEdition;
import com.prividex.license.SonFeature;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.license.SonProduct;
import com.prividex.license.SonProductFeature;

import java.util.Collection;
import java.util.Date;

public class SuperProgLicenseImpl implements SonLicense, SuperProgLicense
{
	/**
	 * Wrapped license given to the constructor; it is not null-checked, so a null here makes each
	 * accessor throw NullPointerException.
	 */
	private SonLicense myLicense;

	public SuperProgLicenseImpl(SonLicense lic)
	{
		myLicense= lic;
	}

	@Override
	public SonEdition getEdition()
	{
		return myLicense.getEdition();
	}

	@Override
	public Date getExpireDate()
	{
		return myLicense.getExpireDate();
	}

	@Override
	public int getExpireDaysRemaining()
	{
		return myLicense.getExpireDaysRemaining();
	}

	@Override
	public SonProductFeature getFeature(SonFeature f)
	{
		return myLicense.getFeature(f);
	}

	@Override
	public Collection<SonProductFeature> getFeatures()
	{
		return myLicense.getFeatures();
	}

	@Override
	public String getHardwareId()
	{
		return myLicense.getHardwareId();
	}

	@Override
	public String getLicenseNumber()
	{
		return myLicense.getLicenseNumber();
	}

	@Override
	public String getMessage()
	{
		return myLicense.getMessage();
	}

	@Override
	public SonProduct getProduct()
	{
		return myLicense.getProduct();
	}

	@Override
	public String getProductVersion()
	{
		return myLicense.getProductVersion();
	}

	@Override
	public SonLicenseStatus getStatus()
	{
		return myLicense.getStatus();
	}

}
