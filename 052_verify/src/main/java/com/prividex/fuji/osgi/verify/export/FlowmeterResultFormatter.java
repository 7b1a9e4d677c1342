/*
 * Defines one flow-test CSV row and its layout. The parallel Header, DataMapping and
 * CellProcessors arrays give, column by column, the title, the bean property read and how it is
 * formatted. Preferences sets the quoting and separators. Instances are plain beans whose getters
 * the bean writer calls.
 */
package com.prividex.fuji.osgi.verify.export;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;

import org.supercsv.cellprocessor.FmtNumber;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.cellprocessor.time.FmtLocalDateTime;
import org.supercsv.prefs.CsvPreference;
import org.supercsv.quote.AlwaysQuoteMode;

public class FlowmeterResultFormatter {
	static final String[] Header = { "Fabrication number", "Date", "Volume before test [m3]", "Volume after test [m3]",
			"Reference weight [kg]", "Water temperature [°C]" };
	/**
	 * Must keep the same length and order as Header and CellProcessors; each entry names a getter
	 * on this class.
	 */
	static final String[] DataMapping = { "FabricationNumber", "Date", "VolumeBeforeTest", "VolumeAfterTest",
			"ReferenceWeight", "WaterTemperature" };

	static final DateTimeFormatter dateFormat = new DateTimeFormatterBuilder().appendPattern("dd.MM.yyyy HH:mm:ss")
			.toFormatter();

	/**
	 * Every column is NotNull, so a missing value fails the row; volumes get six decimals, so
	 * 12.3456789 becomes 12.345679, while weight and temperature get three, so 21.5 becomes
	 * 21.500.
	 */
	static final CellProcessor[] CellProcessors = new CellProcessor[] { new NotNull(),
			new NotNull(new FmtLocalDateTime(dateFormat)), new NotNull(new FmtNumber("#######0.000000")),
			new NotNull(new FmtNumber("#######0.000000")), new NotNull(new FmtNumber("#######0.000")),
			new NotNull(new FmtNumber("#######0.000")) };

	/**
	 * Fields are separated by semicolons, lines end in a single newline, and every field is
	 * wrapped in double quotes, header titles included.
	 */
	static final CsvPreference Preferences = new CsvPreference.Builder('"', ';', "\n")
			.useQuoteMode(new AlwaysQuoteMode()).build();

	private Integer FabricationNumber;
	private LocalDateTime Date;

	private Double VolumeBeforeTest;
	private Double VolumeAfterTest;
	private Double ReferenceWeight;
	private Double WaterTemperature;

	public FlowmeterResultFormatter() {
	}

	public FlowmeterResultFormatter(Integer fabricationNumber, LocalDateTime date, Double volumeBeforeTest,
			Double volumeAfterTest, Double referenceWeight, Double waterTemperature) {
		super();
		this.FabricationNumber = fabricationNumber;
		this.Date = date;
		this.VolumeBeforeTest = volumeBeforeTest;
		this.VolumeAfterTest = volumeAfterTest;
		this.ReferenceWeight = referenceWeight;
		this.WaterTemperature = waterTemperature;
	}

	/**
	 * The bean writer reads these getters by the DataMapping names, so renaming one breaks its
	 * column.
	 */
	public Integer getFabricationNumber() {
		return FabricationNumber;
	}

	public void setFabricationNumber(Integer fabricationNumber) {
		this.FabricationNumber = fabricationNumber;
	}

	public LocalDateTime getDate() {
		return Date;
	}

	public void setDate(LocalDateTime date) {
		Date = date;
	}

	public Double getVolumeBeforeTest() {
		return VolumeBeforeTest;
	}

	public void setVolumeBeforeTest(Double volumeBeforeTest) {
		VolumeBeforeTest = volumeBeforeTest;
	}

	public Double getVolumeAfterTest() {
		return VolumeAfterTest;
	}

	public void setVolumeAfterTest(Double volumeAfterTest) {
		VolumeAfterTest = volumeAfterTest;
	}

	public Double getReferenceWeight() {
		return ReferenceWeight;
	}

	public void setReferenceWeight(Double referenceWeight) {
		ReferenceWeight = referenceWeight;
	}

	public Double getWaterTemperature() {
		return WaterTemperature;
	}

	public void setWaterTemperature(Double waterTemperature) {
		WaterTemperature = waterTemperature;
	}
}
