package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.util.FWFormatDouble;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.apache.commons.math3.distribution.TDistribution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Statistical utilities.
 * <p>
 * Default values
 * <ul>
 * <li>Significance level: <code>DEFSIGNIVEAU</code></li>
 * </ul>
 * 
 */
public final class StatistikUtility {
    /**
     * Logger des Objekts
     */
    private static final Logger logger = LoggerFactory.getLogger(StatistikUtility.class);

    /**
     * Anzahl der Testwerte
     */
    private static final int ANZAHLWERTE = 7;
    /**
     * Default Signifikanzniveau für Trendtest
     */
    private static final double DEFSIGNIVEAU = 0.075;

    /**
     * Gibt das Maximum zurück
     *
     * @param val
     *            Wertevektor
     * @return Max. Wert
     */
    public static double maximum(double[] val) {
	// Empty input yields NaN; the loop starts at 1 because val[0] seeds the result.
	if (val.length == 0) return Double.NaN;
	double result = val[0];
	for (int i = 1; i < val.length; i++) {
	    result = (result > val[i]) ? result : val[i];
	}
	return result;
    }

    /**
     * Gibt das Minimum zurück
     *
     * @param val
     *            Wertevektor
     * @return Min. Wert
     */
    public static double minimum(double[] val) {
	if (val.length == 0) return Double.NaN;
	double result = val[0];
	for (int i = 1; i < val.length; i++) {
	    result = (result < val[i]) ? result : val[i];
	}
	return result;
    }

    /**
     * Gibt den Median zurück
     *
     * @param val
     *            Wertevektor
     * @return Median (bei gerader Anzahl von Werten wird der Mittelwert der beiden mittleren Zahlen zurückgegeben)
     */
    public static double median(double[] val) {
	if (val.length == 0) return Double.NaN;
	if (val.length == 1) return val[0];
	// sort vector first
	double valSorted[] = new double[val.length];
	// Sorts a copy so the caller's array keeps its order.
	System.arraycopy(val, 0, valSorted, 0, val.length);
	Arrays.sort(valSorted);
	// calculate median
	double mitte = 0.5 * (valSorted.length - 1);
	int mitteInt = (int) mitte;
	if (mitteInt >= valSorted.length - 1) return valSorted[valSorted.length - 1];
	double fraction = mitte - mitteInt;
	return (1.0 - fraction) * valSorted[mitteInt] + fraction * valSorted[mitteInt + 1];
    }

    /**
     * Berechnet den Mittelwert
     *
     * @param val
     *            Wertevektor
     * @return Mittelwert
     */
    public static double mittelwert(double[] val) {
	if (val.length == 0) return Double.NaN;
	double sum = 0;
	for (double element : val)
	    sum += element;
	return sum / val.length;
    }

    /**
     * Berechnet die Standardabweichung (mit n-1)
     *
     * @param val
     *            Wertevektor
     * @return Standardabweichung
     */
    public static double standardabweichung(double[] val) {
	return Math.sqrt(varianz(val));
    }

    /**
     * Berechnet die Varianz (mit n-1)
     *
     * @param val
     *            Wertevektor
     * @return Varianz
     */
    public static double varianz(double[] val) {
	// At least two values are needed because the sum is divided by n - 1. The mean is found in a
	// first pass, so the squared deviations are summed around it.
	if (val.length < 2) return Double.NaN;
	double mittel = 0;
	for (double element : val)
	    mittel += element;
	mittel /= val.length;
	double sum = 0;
	for (double element : val) {
	    final double x = element - mittel;
	    sum += x * x;
	}

	return sum / (val.length - 1);
    }

    /**
     * Berechnung der Trendgeraden
     *
     * @param xVal
     *            Wertevektor x (z.B. Zeitpunkt)
     * @param yVal
     *            Wertevektor y (z.B. Wasserstand)
     * @return Array der Laenge 2 mit dem Startwert und der Steigung (Startwert, Steigung)
     */
    public static double[] trend(double[] xVal, double[] yVal) {
	// Least-squares fit over all pairs. Example: x = {0, 1, 2}, y = {1, 3, 5} gives divisor 3*5 -
	// 3*3 = 6, start (9*5 - 3*13)/6 = 1 and slope (3*13 - 3*9)/6 = 2.
	if (xVal.length != yVal.length) throw new IllegalArgumentException("number of x and y values are not equal");
	//
	// sums
	double sumX = 0;
	double sumY = 0;
	double sumXY = 0;
	double sumXX = 0;
	for (int i = 0; i < xVal.length; i++) {
	    sumX += xVal[i];
	    sumY += yVal[i];
	    sumXY += xVal[i] * yVal[i];
	    sumXX += xVal[i] * xVal[i];
	}
	//
	// calculation of lines parameters
	double result[] = new double[2];
	double divisor = xVal.length * sumXX - sumX * sumX;
	// The divisor is zero when all x are equal, including a single pair; the result is then a flat
	// line at the mean of y. Empty arrays give NaN here, from 0/0.
	if (divisor == 0.0) {
	    result[0] = sumY / xVal.length;
	    result[1] = 0.0;
	} else {
	    result[0] = (sumY * sumXX - sumX * sumXY) / divisor;
	    result[1] = (xVal.length * sumXY - sumX * sumY) / divisor;
	}
	return result;
    }

    /**
     * Berechnung der Residuen bezüglich der Trendgeraden, d.h. r = y - (Startwert + Steigung * x)
     *
     * @param xVal
     *            Wertevektor x (z.B. Zeitpunkt)
     * @param yVal
     *            Wertevektor y (z.B. Wasserstand)
     * @return Residuen
     */
    public static double[] residuen(double[] xVal, double[] yVal) {
	double trend[] = trend(xVal, yVal);
	double[] result = new double[yVal.length];
	double steigung = trend[1];
	double anfangswert = trend[0];
	for (int i = 0; i < yVal.length; i++) {
	    result[i] = yVal[i] - anfangswert - steigung * xVal[i];
	}
	return result;
    }

    /**
     * Führt einen Signifikanztest auf einen vorgegebnen Zusammenhang durch (i.d.R. Trendberechnung mittels
     * Regressionsgerade)
     *
     * @param n
     *            Anzahl Datenpaare
     * @param alpha
     *            Signifikanzniveau
     * @param k
     *            Korrelationskoeffizient
     * @return true für signifikanten Trend, sonst false
     */
    public static boolean signifikanzTest(double n, double alpha, double k) {
	// The sign of the correlation is ignored, so falling and rising trends are tested alike. |k| =
	// 1 returns before 1 - k*k would be zero.
	k = Math.abs(k);
	if ((n < 2) || (k > 1.0)) return false;
	if (k == 1.0) return true;
	if (n <= 2) return false;
	// t statistic with n - 2 degrees of freedom, compared against the two-sided critical value, so
	// n must exceed 2 once |k| < 1. Example: n = 6, k = 0.897 gives t ≈ 4.06, above the critical
	// value ≈ 2.78 for 4 degrees of freedom at alpha = 0.05.
	final double t = k * Math.sqrt((n - 2) / (1 - k * k));
	final double tv = (new TDistribution(null, n - 2)).inverseCumulativeProbability(1.0 - alpha / 2.0);
	if (logger.isDebugEnabled()) StatistikUtility.logger.debug("k = " + k + ", t = " + t + "  tv = " + tv);
	return (Math.abs(t) > tv);
    }

    /**
     * Utility Klasse Quantilberechnung
     * <p>
     * Es wird von dieser Klasse eine sortiertes double Array angelegt, das für die Quantilberechnung nur noch verwendet
     * werden muss.
     */
    public static final class Quantil {
	/**
	 * Array mit allen Werten
	 */
	private double mData[];

	/**
	 * Calculation of quantil without interpolation: <br/>
	 * P=0  => <em>min</em> <br/>
	 * P=1  => <em>max</em> <br/>
	 * P=0.5  => <em>median</em> <br/>
	 * P=0.xy => <br/>
	 * <em>r+1 = n * p</em> is not an integer => P<sub>p</sub> = x<sub>r</sub> (r is the next lower element) <br/>
	 * e.g. <em>3 * 0.7 = 2.1</em> is not an integer, x<sub>2</sub> is <em>P<sub>70</sub></em><br/>
	 * <em>5 * 0.5 = 2.5</em> is not an integer, x<sub>2</sub> is <em>P<sub>50</sub></em><br/>
	 * <em>4 * 0.7 = 2.8</em> is not an integer, x<sub>2</sub> is <em>P<sub>70</sub></em><br/>
	 * <em>4 * 0.5 = 2.0</em> is an integer, median <em>(x<sub>1</sub> + x<sub>2</sub>)/2</em> is <em>P<sub>50</sub></em><br/>
	 * <em>4 * 0.8 = 3.2</em> is not an integer, x<sub>3</sub> is <em>P<sub>80</sub></em><br/>
	 * <em>4 * 0.75 = 3.0</em> is an integer, median <em>(x<sub>2</sub> + x<sub>3</sub>)/2</em> is <em>P<sub>75</sub></em><br/>
	 *
	 * @param p
	 *            Position, e.g. 0.8 for <em>P<sub>80</sub></em> etc.
	 * @return percentil (NaN if there are no values)
	 * @see #getQuantil(double)
	 */
	public double getQuantilNoInterpolation(double p) {
	    // p is expected in [0, 1]: p below 0 falls to the first element, and p above 1 indexes
	    // past the end. Example with n = 4: p = 0.8 gives f = 3.2 and index 3. p = 0.75 gives f =
	    // 3.0, so elements 2 and 3 are averaged. p = 1 gives index 3 without averaging, because no
	    // element follows.
	    int n = mData.length;
	    if (n == 0) return Double.NaN;
	    // m = |_r_| + 1 = |_n*P_|
	    double f = n * p;
	    double ceil = Math.ceil(f);
	    // r = m  - 1 ergibt dann array index, falls r gleich oder überschritten wird.
	    int index = (int) ceil - 1;
	    if (index < 0) // untere Grenze wird nicht erreicht.
	    return mData[0];
	    if ((f == ceil) && (index < n - 1)) // obere Grenze wird nicht erreicht
	    return (mData[index] + mData[index + 1]) / 2.0;
	    return mData[index];
	}

	/**
	 * Quantil Berechnung mit linearer Interpolation wenn f = r + g <br/>
	 * (Die Grenzfälle (P=0 => min; P=1 => max; P=0.5 => median sind hier enthalten, da nur <em>f = p * (n - 1)</em>
	 * verwendet und kein Sonderfall betrachtet wird. In der Mitte liegt der Median.
	 *
	 * @param p
	 *            Position, e.g. 0.8 for <em>P<sub>80</sub></em> etc.
	 * @return percentil (NaN if there are no values)
	 * @see #getQuantilNoInterpolation(double)
	 */
	public double getQuantil(double p) {
	    int n = mData.length;
	    if (n == 0) return Double.NaN;
	    // Position in the 0-based sorted array. Example with n = 7, p = 0.3: f = 1.8, so the
	    // result is mData[1] + 0.8 * (mData[2] - mData[1]), which is 2.8 for the values 1..7.
	    // Negative p, or p large enough that floor(f) reaches n, indexes outside the array.
	    double f = (n - 1) * p;
	    double floor = Math.floor(f);
	    int index = (int) floor;
	    double dataI = mData[index];
	    // The last element has no successor to interpolate toward, and an integral f needs no
	    // interpolation.
	    if ((index >= (n - 1)) || (f == floor)) return dataI;
	    return dataI + (f - floor) * (mData[index + 1] - dataI);
	}

	/**
	 * Daten müssen im double[] Array hinterlegt werden.
	 *
	 * @param values
	 *            Quantil Basis, empty/null is not allowed
	 * @param numberValues
	 *            number of values to take from values
	 */
	public Quantil(double values[], int numberValues) {
	    setData(values, numberValues);
	}

	/**
	 * Wrapper give Double objects (Collection e.g.) to acceptable data structur for quantil calculation
	 *
	 * @param values
	 *            Doubles generated by {@link List#toArray()}, empty/null is not allowed and null-objects are ignored
	 * @param numberValues
	 *            number of Double (should be the same length as values)
	 */
	public Quantil(Double values[], int numberValues) {
	    setData(values, numberValues);
	}

	/**
	 * @param values
	 *            Quantil Basis, empty/null is not allowed
	 */
	public Quantil(double values[]) {
	    setData(values, values.length);
	}

	/**
	 * @param values
	 *            Quantil Basis, empty/null is not allowed and null-objects are ignored
	 */
	public Quantil(Double values[]) {
	    setData(values, values.length);
	}

	/**
	 * @param values
	 *            Quantil Basis, empty/null is not allowed and null-objects are ignored
	 */
	public Quantil(List<? extends java.lang.Number> values) {
	    // convert to Double[] and call
	    Double[] valArray = new Double[values.size()];
	    int index = 0;
	    for (Number wert : values) {
		// Null stays null so setData can drop it; other Number types are converted through
		// doubleValue.
		valArray[index++] = ((wert == null) || (wert instanceof Double)) ? (Double) wert
			: Double.valueOf(wert.doubleValue());
	    }
	    setData(valArray, valArray.length);

	}

	/**
	 * @param values
	 *            Quantil Basis, empty/null is not allowed
	 */
	private void setData(double values[], int numberValues) {
	    // numberValues must not exceed values.length. The data are copied and sorted once here, so
	    // the quantile methods only index into mData. Zero values give an empty array and NaN from
	    // both quantile methods.
	    mData = new double[numberValues];
	    System.arraycopy(values, 0, mData, 0, numberValues);
	    //
	    // sort 
	    Arrays.sort(mData);
	}

	/**
	 * @param values
	 *            Quantil Basis, empty/null is not allowed and null-objects are ignored
	 */
	private void setData(Double[] values, int numberValues) {
	    double[] temp = new double[numberValues];
	    int j = 0;
	    for (int i = 0; i < numberValues; i++) {
		// Null entries are dropped and only the j filled slots are passed on, so the zero tail of
		// temp never enters the data.
		if (values[i] != null) temp[j++] = values[i];
	    }
	    setData(temp, j);
	}

	/**
	 * Test
	 */
	public void dumpData() {
	    System.out.println("*************");
	    for (int i = 0; i < mData.length; i++)
		System.out.println(i + ": " + mData[i]);
	    System.out.println("*************");
	}

    }

// ************************************************************************    
    /**
     * Trend Utility Klasse
     */
    public static class Trend {
	private double m = 0.0;
	private double b = 0.0;
	private int anzahl = 0;
	private double korr = 0.0;
	private final DefaultTableModel myTM;

	/**
	 * maxRow is the inclusive index of the last pair used; the default uses all pairs.
	 */
	public Trend(Number[] xVector, Number[] yVector) {
	    this(xVector, yVector, (xVector.length - 1));
	}

	public Trend(Number[] xVector, Number[] yVector, int maxRow) {
	    // Two-row table for charts. Row 0 is the first point and row 1 the point at maxRow; column
	    // 0 holds x and column 1 the y of the fitted line.
	    myTM = new DefaultTableModel(2, 2);
	    calculateTrend(xVector, yVector, maxRow);
	}

	public Trend(Date[] xVector, Number[] yVector) {
	    this(xVector, yVector, (xVector.length - 1));
	}

	public Trend(Date[] xVector, Number[] yVector, int maxRow) {
	    myTM = new DefaultTableModel(2, 2);
	    //
	    // Date to "double" conversion (days)
	    Number xVectorNum[] = new Number[maxRow + 1];
	    // x becomes days since xVector[0], at 86,400,000 ms per day; a date 36 hours after the
	    // first maps to 1.5. Start value and slope are therefore per day, counted from the first
	    // date.
	    double msecProTag = 24.0 /* hours */* 60.0 /* min */* 60.0 /* sec */* 1000.0; // msec
	    long firstTime = xVector[0].getTime(); // Basis
	    for (int i = 1; i <= maxRow; i++)
		xVectorNum[i] = (xVector[i].getTime() - firstTime) / msecProTag;
	    xVectorNum[0] = 0.0;
	    //
	    // Trendgerade (Daten sind vorsortiert, d.h. kleinstes Datum an erster Stelle)
	    calculateTrend(xVectorNum, yVector, maxRow);
	    //
	    // "double" to Date conversion
	    double d = (Double) myTM.getValueAt(0, 0);
	    d *= msecProTag;
	    long x0 = (long) d + xVector[0].getTime();
	    d = (Double) myTM.getValueAt(1, 0);
	    d *= msecProTag;
	    long x1 = (long) d + xVector[0].getTime();
	    myTM.setValueAt(new Date(x0), 0, 0);
	    myTM.setValueAt(new Date(x1), 1, 0);
	}

	public DefaultTableModel getGerade() {
	    return myTM;
	}

	public int getAnzahl() {
	    return anzahl;
	}

	public double getKorr() {
	    return korr;
	}

	public double getSteigung() {
	    return m;
	}

	public double getStartwert() {
	    return b;
	}

	public boolean signifikanzTest(double alpha) {
	    return StatistikUtility.signifikanzTest(anzahl, alpha, korr);
	}

	private void calculateTrend(Number[] xVector, Number[] yVector, int maxRow) {
	    //
	    // sums
	    double sumX = 0;
	    double sumY = 0;
	    double sumXY = 0;
	    double sumXX = 0;
	    double sumYY = 0;
	    for (int i = 0; i <= maxRow; i++) {
		double x = xVector[i].doubleValue();
		double y = yVector[i].doubleValue();
		// anzahl is never reset, so it is only correct because calculateTrend runs once per
		// instance.
		anzahl++;
		sumX += x;
		sumY += y;
		sumXY += x * y;
		sumXX += x * x;
		sumYY += y * y;
	    }
	    // Only reached when maxRow is below 0; the fields stay 0 and the table cells stay empty.
	    if (anzahl == 0) return;
	    //
	    // calculation of lines parameters
	    double divisor = anzahl * sumXX - sumX * sumX;
	    // One pair or identical x give a flat line at the mean of y with korr 0.0, which
	    // signifikanzTest never reports as significant.
	    if ((divisor == 0) || (anzahl == 1)) {
		b = sumY / anzahl;
		m = 0.0;
		korr = 0.0;
	    } else {
		m = (anzahl * sumXY - sumX * sumY) / divisor;
		b = (sumY * sumXX - sumX * sumXY) / divisor;
		// korr
		korr = 0.0;
		double varX = (sumXX - sumX * sumX / anzahl) / (anzahl - 1);
		double varY = (sumYY - sumY * sumY / anzahl) / (anzahl - 1);
		double varXY = (sumXY - sumX * sumY / anzahl) / (anzahl - 1);
		// Sample variances and covariance use n - 1. When either variance is zero, for example
		// when all y are equal, korr stays 0.0.
		if (varX * varY > 0.0) {
		    korr = varXY / Math.sqrt(varX * varY);
		}
		if (logger.isDebugEnabled()) {
		    logger.debug("" + "sumX = " + sumX);
		    logger.debug("" + "sumY = " + sumY);
		    logger.debug("" + "sumXX = " + sumXX);
		    logger.debug("" + "sumXY = " + sumXY);
		    logger.debug("" + "sumYY = " + sumYY);
		    logger.debug("" + "varX = " + varX);
		    logger.debug("" + "varY = " + varY);
		    logger.debug("" + "varXY = " + varXY);
		    logger.debug("Trendgerade (1): m = " + m + ", b = " + b + "  xVector[0] = " + xVector[0]);
		}
	    }
	    //
	    // additional for table (e.g. charts)
	    myTM.setValueAt(xVector[0], 0, 0);
	    myTM.setValueAt(xVector[maxRow], 1, 0);
	    myTM.setValueAt(b + xVector[0].doubleValue() * m, 0, 1);
	    myTM.setValueAt(b + xVector[maxRow].doubleValue() * m, 1, 1);
	}
    }

// ************************************************************************    
    /**
     * Test
     */
    public static void main(String[] args) throws Exception {
	testPercentil(args);
    }

// *****************************************************************
    private static void testT() throws Exception {
	double alpha[] = { 0.05, 0.10, 0.01 };
	for (int n = 1; n < 31; n++) {
	    Number[] v = new Number[alpha.length];
	    for (int j = 0; j < alpha.length; j++) {
		v[j] = new FWFormatDouble((new TDistribution(null, n)).inverseCumulativeProbability(1.0 - alpha[j] / 2.0),
			3);
	    }
	    System.out.println("n: " + n + "    " + v[0] + " " + v[1] + " " + v[2]);
	}
    }

    // *****************************************************************
    private static void testTrend(String[] args) {
	int anzahl = 7;
	double n = 6.0; // Freiheitsgrade
	double alpha = 0.05; // Signifikanzniveau
	double k = 0.897; // Korrelationskoeffizient
	int signifikant = 0; // "Boolean" 1 = signifikant

	// ---------------------------------------------------------------
	// Generate values for Trend	
	Date xValD[] = new Date[anzahl]; // Datum
	Number xVal[] = new Number[anzahl]; // x-Werte
	Number yVal[] = new Number[anzahl]; // Wasserstand
	//
	// Test values
	SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
	for (int i = 0; i < anzahl; i++) {
	    xVal[i] = i * 1.0;
	    try {
		String s = "0" + (i + 1) + ".01.2000";
		xValD[i] = df.parse(s);
	    }
	    catch (ParseException e) {
		System.err.println("error parsing date string");
		System.exit(1);
	    }
	    yVal[i] = i * 1.0;
	    if ((i == 1) || (i == 12) || (i == 15)) { // besondere Stellen im Mittelfeld
		yVal[i] = i + 0.5;
	    } else if ((i == 2) || (i == 13))// besondere Stellen an den Rändern
	    {
		yVal[i] = (i - 0.5);
	    }
	}
	// ---------------------------------------------------------------
	//
	// Trend

	Trend myTrend = new Trend(xVal, yVal, anzahl - 1);
	//
	// Tabelle holen mit zwei Zeilen
	DefaultTableModel myTM = myTrend.getGerade(); // Table for Chart etc.
	//
	// Signifikanztest
	if (myTrend.signifikanzTest(DEFSIGNIVEAU)) signifikant = 1;
	System.out.println("Trendgerade (2): P1 = " + myTM.getValueAt(0, 0) + " / " + myTM.getValueAt(0, 1) + ", P2 = "
		+ myTM.getValueAt(1, 0) + " / " + myTM.getValueAt(1, 1) + "   m = " + myTrend.getSteigung() + ", b = "
		+ myTrend.getStartwert() + ", k = " + myTrend.getKorr() + ", signifikant = " + signifikant
		+ ", anzahl = " + myTrend.getAnzahl());
	if (StatistikUtility.signifikanzTest(6.0, 0.05, 0.897))
	    System.out.println("Trend ist signifikant");
	else
	    System.out.println("Trend ist nicht signifikant");
	{
	    // ---------------------------------------------------------------
	    // Trendgerade zweiter Ansatz
	    //
	    double x[] = new double[anzahl];
	    double y[] = new double[anzahl];
	    int i = 0;
	    for (Number v : xVal) {
		x[i++] = v.doubleValue();
	    }
	    i = 0;
	    for (Number v : yVal)
		y[i++] = v.doubleValue();
	    double res[] = trend(x, y);
	    System.out.println("Trendgerade (3): m = " + res[1] + ", b = " + res[0]);
	}
	// **************************************************************************************************	
    }

    // percentil
    private static void testPercentil(String[] args) {
	List<Double> messwerte = new ArrayList<>(8); // nicht sortiert
	double dd[] = new double[7];
	for (int j = 0; j < 7; j++) {
	    // Values 7 down to 1 in descending order; Quantil sorts them itself.
	    Double d = (double) (7 - j);
	    messwerte.add(d);
	    dd[j] = d;
	}
	//
	// Positionen aka method parameter ordered 100..0 (representation 1.0..0.0)
	int positionen[] = new int[11];
	// Positions 100 down to 0 in steps of 10, divided by 100 below to give p.
	for (int j = 0; j < 11; j++) {
	    positionen[j] = 100 - j * 10;
	}
	//
	// Percentilberechnung mit sortierter listenabhängiger Klasse
	Quantil quantil = new Quantil(messwerte);
	double median = StatistikUtility.median(dd);
	System.out.println("Median:     " + median);
	for (int pos : positionen) // aka method parameter ordered 100..0 (representation 1.0..0.0)
	{
	    double qpos = pos / 100.0;
	    System.out.println("P" + (pos) + ": " + quantil.getQuantilNoInterpolation(qpos) // ohne Interpolation
		    + " Quantil: " + quantil.getQuantil(qpos));// mit Interpolation
	}
	return;
    }

}
