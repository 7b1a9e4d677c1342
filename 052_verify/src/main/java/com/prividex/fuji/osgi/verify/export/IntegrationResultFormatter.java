/*
 * Describes one integrator-test CSV row with ten columns. Their titles, source properties and
 * formatting come from the parallel Header, DataMapping and CellProcessors arrays. Rows are
 * written with the same semicolon-separated, always-quoted preferences as the flow export. The
 * constructors are package-private, so rows are built inside the export package, here by
 * IntegratorCsvSerializer.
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

public class IntegrationResultFormatter {
	static final String[] Header = { "Fabrication number", "Date", "Temperature bath N°1 [°C]",
			"Temperature bath N°2 [°C]", "Volume simulated [m3]", "Temperature sensor N°1 [°C]",
			"Temperature sensor N°2 [°C]", "Energy test", "Energy tariff 1", "Energy unit" };

	/**
	 * Index-aligned with Header and CellProcessors, ten entries each; adding a column means
	 * changing all three arrays and adding a getter.
	 */
	static final String[] DataMapping = { "FabricationNumber", "Date", "TemperatureBath1", "TemperatureBath2",
			"VolumeSimulated", "TemperatureSensor1", "TemperatureSensor2", "EnergyTest", "EnergyTariff1",
			"EnergyUnit" };

	/**
	 * Renders the Date column as day.month.year followed by hours:minutes:seconds in 24-hour form.
	 */
	static final DateTimeFormatter dateFormat = new DateTimeFormatterBuilder().appendPattern("dd.MM.yyyy HH:mm:ss")
			.toFormatter();

	/**
	 * All ten cells are NotNull; bath and sensor temperatures keep three decimals, the simulated
	 * volume two (1.237 becomes 1.24), both energies six, and the energy unit string is written
	 * unchanged.
	 */
	static final CellProcessor[] CellProcessors = new CellProcessor[] { new NotNull(),
			new NotNull(new FmtLocalDateTime(dateFormat)), new NotNull(new FmtNumber("#######0.000")),
			new NotNull(new FmtNumber("#######0.000")), new NotNull(new FmtNumber("#######0.00")),
			new NotNull(new FmtNumber("#######0.000")), new NotNull(new FmtNumber("#######0.000")),
			new NotNull(new FmtNumber("#######0.000000")), new NotNull(new FmtNumber("#######0.000000")),
			new NotNull(), };

	/**
	 * Same delimiter and quoting as the flow CSV: semicolon-separated, newline-terminated, and
	 * every field double-quoted.
	 */
	static final CsvPreference Preferences = new CsvPreference.Builder('"', ';', "\n")
			.useQuoteMode(new AlwaysQuoteMode()).build();
	
	private Integer FabricationNumber;
	private LocalDateTime Date;

	private Double TemperatureBath1;
	private Double TemperatureBath2;
	private Double VolumeSimulated;
	private Double TemperatureSensor1;
	private Double TemperatureSensor2;
	private Double EnergyTest;
	private Double EnergyTariff1;
	/**
	 * The only column stored as text; it is written as given, without a number format.
	 */
	private String EnergyUnit;

	/**
	 * Leaves every field null, so a row built this way fails the NotNull processors until each
	 * setter has been called.
	 */
	IntegrationResultFormatter() {
	}

	IntegrationResultFormatter(Integer fabricationNumber, LocalDateTime date, Double temperatureBath1,
			Double temperatureBath2, Double volumeSimulated, Double temperatureSensor1, Double temperatureSensor2,
			Double energyTest, Double energyTariff1, String energyUnit) {
		super();
		this.FabricationNumber =fabricationNumber;
		this.Date = date;
		this.TemperatureBath1 = temperatureBath1;
		this.TemperatureBath2 = temperatureBath2;
		this.VolumeSimulated = volumeSimulated;
		this.TemperatureSensor1 = temperatureSensor1;
		this.TemperatureSensor2 = temperatureSensor2;
		this.EnergyTest = energyTest;
		this.EnergyTariff1 = energyTariff1;
		this.EnergyUnit = energyUnit;
	}
	
	/**
	 * Getter names follow the DataMapping entries, which the bean writer uses to find the value
	 * for each column.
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

	public Double getTemperatureBath1() {
		return TemperatureBath1;
	}

	public void setTemperatureBath1(Double temperatureBath1) {
		TemperatureBath1 = temperatureBath1;
	}

	public Double getTemperatureBath2() {
		return TemperatureBath2;
	}

	public void setTemperatureBath2(Double temperatureBath2) {
		TemperatureBath2 = temperatureBath2;
	}

	public Double getVolumeSimulated() {
		return VolumeSimulated;
	}

	public void setVolumeSimulated(Double volumeSimulated) {
		VolumeSimulated = volumeSimulated;
	}

	public Double getTemperatureSensor1() {
		return TemperatureSensor1;
	}

	public void setTemperatureSensor1(Double temperatureSensor1) {
		TemperatureSensor1 = temperatureSensor1;
	}

	public Double getTemperatureSensor2() {
		return TemperatureSensor2;
	}

	public void setTemperatureSensor2(Double temperatureSensor2) {
		TemperatureSensor2 = temperatureSensor2;
	}

	public Double getEnergyTest() {
		return EnergyTest;
	}

	public void setEnergyTest(Double energyTest) {
		EnergyTest = energyTest;
	}

	public Double getEnergyTariff1() {
		return EnergyTariff1;
	}

	public void setEnergyTariff1(Double energyTariff1) {
		EnergyTariff1 = energyTariff1;
	}

	public String getEnergyUnit() {
		return EnergyUnit;
	}

	public void setEnergyUnit(String energyUnit) {
		EnergyUnit = energyUnit;
	}
}
