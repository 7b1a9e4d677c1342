/*
 * Holds one installation record as mutable fields with getters and setters: the installation date,
 * installer, customer and address details, comments, and also file paths, a color, a device name
 * and a history count. The CSV serializer reads seven of these through the getters named in
 * UserInfoResultFormatter's mapping. The CSV deserializer builds an empty record and fills six of
 * them back through setters. The date is never restored that way.
 */
package com.prividex.fuji.osgi.intallation.api.entities;

import java.time.LocalDate;

public class UserInfo {

	/**
	 * The CSV writer requires this to be set: its write processor throws a constraint violation on
	 * a null date.
	 */
	private LocalDate installationDate;
	/**
	 * Required on both write and read: the matching NotNull processors reject a null or empty
	 * installer.
	 */
	private String installer;
	private String addressDetails1;
	private String addressZipCode;
	private String addressCity;
	private String comments;
	private String customerName;
	private String coverPagePath;
	private String templatePDFPath;
	private String fileName;
	private String color;
	private String deviceName;
	/**
	 * Starts at zero, so a record built by either constructor reports no history entries until the
	 * setter is called.
	 */
	private int nrOfHistRecords = 0;

	
	/**
	 * Leaves every reference field null and the history count at zero; the CSV deserializer
	 * creates records this way before calling setters.
	 */
	public UserInfo() {
	}


	/**
	 * Stores the date, installer, address and comments directly and the customer name through its
	 * setter; the paths, color, device name and history count keep their defaults of null and
	 * zero.
	 */
	public UserInfo(LocalDate installationDate, String installer, String addressDetails1, String addressDetails2,
					String addressZipCode, String addressCity, String comments, String customerName) {
		this.installationDate = installationDate;
		this.installer = installer;
		this.addressDetails1 = addressDetails1;
		this.addressZipCode = addressZipCode;
		this.addressCity = addressCity;
		this.comments = comments;
		setCustomerName(customerName);
	}

	public LocalDate getInstallationDate() {
		return installationDate;
	}

	public void setInstallationDate(LocalDate installationDate) {
		this.installationDate = installationDate;
	}

	public String getInstaller() {
		return installer;
	}

	public void setInstaller(String installer) {
		this.installer = installer;
	}

	public String getAddressDetails1() {
		return addressDetails1;
	}

	public void setAddressDetails1(String addressDetails1) {
		this.addressDetails1 = addressDetails1;
	}

	public String getAddressZipCode() {
		return addressZipCode;
	}

	public void setAddressZipCode(String addressZipCode) {
		this.addressZipCode = addressZipCode;
	}

	public String getAddressCity() {
		return addressCity;
	}

	public void setAddressCity(String addressCity) {
		this.addressCity = addressCity;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCoverPagePath() {
		return coverPagePath;
	}

	public void setCoverPagePath(String coverPagePath) {
		this.coverPagePath = coverPagePath;
	}

	public String getTemplatePDFPath() {
		return templatePDFPath;
	}

	public void setTemplatePDFPath(String templatePDFPath) {
		this.templatePDFPath = templatePDFPath;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getNrOfHistRecords() {
		return nrOfHistRecords;
	}

	public void setNrOfHistRecords(int nrOfHistRecords) {
		this.nrOfHistRecords = nrOfHistRecords;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
