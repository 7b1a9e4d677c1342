/*
 * Metatype definition of the installation-protocol configuration that the view component receives
 * in activate() and modified(). Each method is one attribute with a default, and Declarative
 * Services maps stored property names onto these method names. That makes installer, address,
 * customer, zipCode, city, comments, pdfCover, pdfTemplate, date, numberOfHistoryRecords,
 * saveDirectoryUrl and saveFileName the same keys that saveConfig() writes. Attribute labels are
 * translation keys built from BASENAME, each paired with its English text.
 */
package com.prividex.fuji.osgi.ui.installationProtocol;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.osgi.service.metatype.annotations.Option;

/**
 * This id must equal the view's configurationPid and the PID passed to getConfiguration(), or
 * saved values would not reach the component.
 */
@ObjectClassDefinition(id = "com.prividex.fuji.osgi.ui.installationProtocol.IntallationProtocolConfiguration", 
name = IntallationProtocolConfiguration.NAME_KEY,
description = "grouping.general")
public @interface IntallationProtocolConfiguration {
	
	/**
	 * Prefix shared by all label keys; for example, NAME_KEY becomes
	 * "installationprotocolconfiguration.name".
	 */
	static final String BASENAME = "installationprotocolconfiguration.";
	
    @TranslationKey("Installation protocol")
    static final String NAME_KEY = BASENAME + "name";
    
    @TranslationKey("Installer")
	static final String INSTALLER_KEY = BASENAME + "installer";

    @TranslationKey("Address")
	static final String ADDRESS_KEY = BASENAME + "address";
	
    @TranslationKey("Customer")
	static final String CUSTOMER_KEY = BASENAME + "customer";

    @TranslationKey("Zip code")
	static final String ZIPCODE_KEY = BASENAME + "zipcode";

	@TranslationKey("City")
	static final String CITY_KEY = BASENAME + "city";
	
	@TranslationKey("Comments")
	static final String COMMENTS_KEY = BASENAME + "comments";
	
	@TranslationKey("PDF cover")
	static final String PDF_COVER_KEY = BASENAME + "pdfcover";
	
	@TranslationKey("PDF template")
	static final String PDF_TEMPLATE_KEY = BASENAME + "pdftemplate";

	@TranslationKey("Date")
	static final String DATE_KEY = BASENAME +"date";
	
	@TranslationKey("Number of history records")
	static final String NR_HISTORY_RECORDS_KEY = BASENAME + "numberofhistoryrecords";
	
	@TranslationKey("Save directory URL")
	static final String SAVE_DIRECTORY_KEY = BASENAME + "savedirectoryurl";
	
	@TranslationKey("File name REGEX")
	static final String SAVE_FILE_NAME_KEY = BASENAME + "savefilename";
	
	@AttributeDefinition(name = IntallationProtocolConfiguration.INSTALLER_KEY, type = AttributeType.STRING)
	public String installer() default "";
	
	@AttributeDefinition(name = IntallationProtocolConfiguration.ADDRESS_KEY, type = AttributeType.STRING)
	public String address() default "";
	
	@AttributeDefinition(name = IntallationProtocolConfiguration.CUSTOMER_KEY, type = AttributeType.STRING)
	public String customer() default "";
	
	@AttributeDefinition(name = IntallationProtocolConfiguration.ZIPCODE_KEY, type = AttributeType.STRING)
	public String zipCode() default "";
	
	@AttributeDefinition(name = IntallationProtocolConfiguration.CITY_KEY, type = AttributeType.STRING)
	public String city() default "";
	
	@AttributeDefinition(name = IntallationProtocolConfiguration.COMMENTS_KEY, type = AttributeType.STRING)
	public String comments() default "";
	
	/**
	 * Held as text in the view's "dd.MMMM yyyy" pattern; the empty default is skipped by
	 * modified(), so the picker stays empty.
	 */
	@AttributeDefinition(name = IntallationProtocolConfiguration.DATE_KEY, type = AttributeType.STRING)
	public String date() default "";
	
	/**
	 * modified() copies this without a null check, so without configuration the spinner is set to
	 * 0.
	 */
	@AttributeDefinition(name = IntallationProtocolConfiguration.NR_HISTORY_RECORDS_KEY, type = AttributeType.INTEGER)
	public int numberOfHistoryRecords() default 0;
	
	/**
	 * Same file input option as pdfTemplate below; the value is a path string that the view copies
	 * into userInfo as the cover page.
	 */
	@AttributeDefinition(name = IntallationProtocolConfiguration.PDF_COVER_KEY, type = AttributeType.STRING, 
	   options = {@Option(label = "inputType", value = "editor.file")})
	public String pdfCover() default "";
	
	@AttributeDefinition(name = IntallationProtocolConfiguration.PDF_TEMPLATE_KEY, type = AttributeType.STRING, 
	   options = {@Option(label = "inputType", value = "editor.file")})
	public String pdfTemplate() default "";
	
	/**
	 * The empty default becomes new File("") in modified(), which saveConfig() then stores as the
	 * working directory's absolute path.
	 */
	@AttributeDefinition(name = IntallationProtocolConfiguration.SAVE_DIRECTORY_KEY, type = AttributeType.STRING, 
	   options = {@Option(label = "inputType", value = "editor.directory")})
	public String saveDirectoryUrl() default "";
	
	/**
	 * Copied unchanged into the view's fileName and from there into userInfo, braces included;
	 * this file does not replace the placeholders.
	 */
	@AttributeDefinition(name = IntallationProtocolConfiguration.SAVE_FILE_NAME_KEY, type = AttributeType.STRING)
	public String saveFileName() default "Installation Protocol {MFG} {MODEL} {ID}";

}
