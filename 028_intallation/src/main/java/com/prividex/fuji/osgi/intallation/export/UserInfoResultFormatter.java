/*
 * Holds the column layout and Super CSV settings that the user-info serializer and deserializer
 * share: column titles, the bean property behind each column, write and read processors, and the
 * quoting preferences. The arrays are index-aligned, so column i has title Header[i], property
 * DataMapping[i] and processor slot i in both processor arrays. Reordering one array without the
 * others shifts data under the wrong title. The instance fields and the UserInfo constructor copy
 * the same seven values into a separate bean.
 */
package com.prividex.fuji.osgi.intallation.export;

import com.prividex.fuji.osgi.intallation.api.entities.UserInfo;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.cellprocessor.time.FmtLocalDate;
import org.supercsv.prefs.CsvPreference;
import org.supercsv.quote.AlwaysQuoteMode;

@SuppressWarnings("rawtypes")
public class UserInfoResultFormatter {

	/**
	 * This order fixes the file layout; the deserializer relies on it, reading installer at index
	 * 1 through comments at index 6.
	 */
	static final String[] Header =
		new String[] {
			"Installation Date",
			"Installer",
			"Customer",
			"Address1",
			"ZipCode",
			"City",
			"Comments"
			};

	/**
	 * The bean writer resolves each name to a getter on the written object, so each must match a
	 * UserInfo getter, e.g. addressZipCode to getAddressZipCode.
	 */
	static final String[] DataMapping =
		new String[] {
			"installationDate",
			"installer",
			"customerName",
			"addressDetails1",
			"addressZipCode",
			"addressCity",
			"comments"
		};

	/**
	 * Applied to a LocalDate, which has no offset, this prints plain year-month-day text.
	 */
	static final DateTimeFormatter dateFormat = DateTimeFormatter.ISO_DATE;

	/**
	 * Only the first two columns are checked: a null date or installer throws a constraint
	 * violation; the null slots pass values through unprocessed.
	 */
	static final CellProcessor[] WriteCellProcessors =
		new CellProcessor[] {
			new NotNull( new FmtLocalDate(dateFormat) ), // installation date
			new NotNull(), // Installer
			null, // customerName
			null, // addressDetails1
			null, // addressZipCode
			null, // addressCity
			null // comments
		};

	/**
	 * The date is only checked for presence, not parsed, so it comes back as a String; an empty
	 * date or installer cell throws while reading.
	 */
	static final CellProcessor[] ReadCellProcessors =
		new CellProcessor[] {
			new NotNull(), // installation date
			new NotNull(), // Installer
			null, // customerName
			null, // addressDetails1
			null, // addressZipCode
			null, // addressCity
			null // comments
		};

	/**
	 * Double quote as quote character, semicolon as delimiter and newline as line end; every cell
	 * is quoted, so the header row is written as "Installation Date";"Installer";... and so on.
	 */
	static final CsvPreference Preferences =
			new CsvPreference.Builder('\"', ';', "\n")
			.useQuoteMode( new AlwaysQuoteMode() )
			.build();

	private LocalDate installationDate;
	private String installer;
	private String customerName;
	private String addressDetails1;
	private String addressZipCode;
	private String addressCity;
	private String comments;

	public UserInfoResultFormatter() {}

	/**
	 * Copies the seven exported values from the given record; a null argument throws
	 * NullPointerException at the first getter call.
	 */
	public UserInfoResultFormatter(UserInfo userInfo) {
		installationDate = userInfo.getInstallationDate();
		installer        = userInfo.getInstaller();
		customerName     = userInfo.getCustomerName();
		addressDetails1   = userInfo.getAddressDetails1();
		addressZipCode   = userInfo.getAddressZipCode();
		addressCity   = userInfo.getAddressCity();
		comments         = userInfo.getComments();
	}


	public String getCustomerName() {
		return customerName;
	}

	public void setCustomername(String customer) {
		this.customerName = customer;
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


	public static String[] getHeader() {
		return Header;
	}

	public static String[] getDatamapping() {
		return DataMapping;
	}

	public static DateTimeFormatter getDateformat() {
		return dateFormat;
	}

	/**
	 * Returns the write set only; the read set is reached through the package-visible
	 * ReadCellProcessors field.
	 */
	public static CellProcessor[] getCellprocessors() {
		return WriteCellProcessors;
	}

	public static CsvPreference getPreferences() {
		return Preferences;
	}

}
