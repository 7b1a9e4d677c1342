/*
 * Turns one split CSV row into a liquid definition and evaluates its polynomials on demand.
 * fromRow checks the column count, reads the eight plain cells, then walks the row block by block
 * with a running column index. The getters evaluate the stored coefficients at the requested
 * concentration. Every problem in a row is reported as an IOException carrying the file line.
 */
package com.prividex.fuji.osgi.storage.specialliquids;

import com.prividex.fuji.osgi.storage.api.ILiquidDefinition;

import java.io.IOException;
import java.util.List;

import org.supercsv.prefs.CsvPreference;

/**
 * One data row of the special liquids file. Columns: name, product code, fluid type, volume label,
 * mixable (1/0), lowest, highest and default mix in percent, then polynomials in the concentration
 * c (in percent, coefficients of c^0 first): minimum and maximum temperature (3 coefficients each),
 * then for specific heat, density and inverse viscosity the coefficients A0 to A5 of the
 * temperature polynomial, each given by 5 coefficients.
 */
class SpecialLiquidBean implements ILiquidDefinition {

    /**
     * Comma separated, double-quote quoting.
     */
    static final CsvPreference Preferences = CsvPreference.STANDARD_PREFERENCE;

    /**
     * Count of coefficients in each temperature-limit polynomial, c^0 to c^2.
     */
    static final int TEMPERATURE_DEGREE = 3;
    /**
     * Temperature coefficients per property: A0 to A5.
     */
    static final int COEFFICIENTS = 6;
    /**
     * Coefficients in each concentration polynomial, c^0 to c^4.
     */
    static final int CONCENTRATION_DEGREE = 5;
    /**
     * Cells 0 to 7 are the plain values, so the polynomials start at index 8. COLUMNS is then 8 +
     * 2*3 + 3*6*5 = 104.
     */
    private static final int FIRST_POLYNOMIAL = 8;
    /**
     * Columns a data row needs.
     */
    static final int COLUMNS = FIRST_POLYNOMIAL + 2 * TEMPERATURE_DEGREE + 3 * COEFFICIENTS * CONCENTRATION_DEGREE;

    private String name;
    private Integer productNameSc5;
    private Integer fluidType;
    private String volumeLabel;
    private boolean mixable;
    private Integer mixLowerLimit;
    private Integer mixUpperLimit;
    private Integer defaultMix;
    private double[] minimumTemperature;
    private double[] maximumTemperature;
    private double[][] specificHeat;
    private double[][] density;
    private double[][] inverseViscosity;

    /**
     * line is used only in error messages. Columns beyond COLUMNS are ignored.
     */
    static SpecialLiquidBean fromRow(List<String> row, int line) throws IOException {
        if (row.size() < COLUMNS) {
            throw new IOException("Line " + line + " of the special liquids file has too few columns");
        }
        try {
            SpecialLiquidBean bean = new SpecialLiquidBean();
            bean.name = text(row, 0);
            bean.productNameSc5 = Integer.valueOf(text(row, 1));
            bean.fluidType = Integer.valueOf(text(row, 2));
            bean.volumeLabel = text(row, 3);
            // Any non-zero integer counts as mixable. Text such as yes throws
            // NumberFormatException.
            bean.mixable = Integer.parseInt(text(row, 4)) != 0;
            bean.mixLowerLimit = Integer.valueOf(text(row, 5));
            bean.mixUpperLimit = Integer.valueOf(text(row, 6));
            bean.defaultMix = Integer.valueOf(text(row, 7));
            // The running index starts each block at 8, 11, 14, 44 and 74. The last block ends at
            // index 103, the 104th column.
            int column = FIRST_POLYNOMIAL;
            bean.minimumTemperature = numbers(row, column, TEMPERATURE_DEGREE);
            column += TEMPERATURE_DEGREE;
            bean.maximumTemperature = numbers(row, column, TEMPERATURE_DEGREE);
            column += TEMPERATURE_DEGREE;
            bean.specificHeat = coefficients(row, column);
            column += COEFFICIENTS * CONCENTRATION_DEGREE;
            bean.density = coefficients(row, column);
            column += COEFFICIENTS * CONCENTRATION_DEGREE;
            bean.inverseViscosity = coefficients(row, column);
            return bean;
        } catch (NumberFormatException e) {
            throw new IOException("Line " + line + " of the special liquids file holds an invalid number", e);
        }
    }

    /**
     * Super CSV gives null for an empty unquoted field, so null and whitespace-only cells are both
     * refused. The error names the column 1-based; the value is returned trimmed.
     */
    private static String text(List<String> row, int column) throws IOException {
        String value = row.get(column);
        if (null == value || value.isBlank()) {
            throw new IOException("Column " + (column + 1) + " of a special liquid is empty");
        }
        return value.trim();
    }

    private static double[] numbers(List<String> row, int first, int count) throws IOException {
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = Double.parseDouble(text(row, first + i));
        }
        return values;
    }

    /**
     * Returns six rows, one per Ai, each read from five consecutive cells. A0 comes from first to
     * first+4, A1 from first+5 to first+9, and so on.
     */
    private static double[][] coefficients(List<String> row, int first) throws IOException {
        double[][] values = new double[COEFFICIENTS][];
        for (int i = 0; i < COEFFICIENTS; i++) {
            values[i] = numbers(row, first + i * CONCENTRATION_DEGREE, CONCENTRATION_DEGREE);
        }
        return values;
    }

    /**
     * Horner's scheme from the highest coefficient down. For {1, 0.5, 0} at c = 40: 0*40+0 = 0,
     * then 0*40+0.5 = 0.5, then 0.5*40+1 = 21. An empty array gives 0.
     */
    private static double polynomial(double[] coefficients, double concentration) {
        double value = 0;
        for (int i = coefficients.length - 1; i >= 0; i--) {
            value = value * concentration + coefficients[i];
        }
        return value;
    }

    /**
     * The Integer is unboxed to a double for each call, so a null concentration throws
     * NullPointerException. Each call builds a new array.
     */
    private static Double[] atConcentration(double[][] coefficients, Integer concentration) {
        Double[] values = new Double[COEFFICIENTS];
        for (int i = 0; i < COEFFICIENTS; i++) {
            values[i] = polynomial(coefficients[i], concentration);
        }
        return values;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Integer getProductNameSc5() {
        return productNameSc5;
    }

    @Override
    public Integer getFluidType() {
        return fluidType;
    }

    @Override
    public String getVolumeLabel() {
        return volumeLabel;
    }

    @Override
    public boolean getIsMixable() {
        return mixable;
    }

    @Override
    public Integer getMixLowerLimit() {
        return mixLowerLimit;
    }

    @Override
    public Integer getMixUpperLimit() {
        return mixUpperLimit;
    }

    @Override
    public Integer getDefaultMix() {
        return defaultMix;
    }

    @Override
    public Double getMinimumTemperature(float concentration) {
        return polynomial(minimumTemperature, concentration);
    }

    @Override
    public Double getMaximumTemperature(float concentration) {
        return polynomial(maximumTemperature, concentration);
    }

    @Override
    public Double[] getSpecificHeat(Integer concentration) {
        return atConcentration(specificHeat, concentration);
    }

    @Override
    public Double[] getDensity(Integer concentration) {
        return atConcentration(density, concentration);
    }

    @Override
    public Double[] getInverseViscosity(Integer concentration) {
        return atConcentration(inverseViscosity, concentration);
    }

    @Override
    public String toString() {
        return name;
    }
}
