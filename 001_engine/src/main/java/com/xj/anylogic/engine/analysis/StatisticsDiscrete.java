package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.support.ParamReader;
import com.xj.anylogic.engine.internal.support.LineReader;
import com.xj.anylogic.engine.internal.support.PrintWriterSink;
import com.xj.anylogic.engine.internal.support.SectionWriter;

import java.io.Serializable;

/**
 * Keeps track of summarized values by collecting: minimum, maximum, average,
 * deviation for them.
 */
public class StatisticsDiscrete extends SectionWriter implements Serializable {

    private static final long serialVersionUID = 952432677804061163L;

    private static final String KEY_SUM = "\"Sum\";";
    private static final String KEY_DEVIATION = "\"Deviation\";";
    private static final String KEY_MAX = "\"Max\";";
    private static final String KEY_MIN = "\"Min\";";

    // number of values recorded
    private int count;

    private double minValue;
    private double maxValue;

    private double sum;
    private double sumOfSqures;

    /**
     * Constructor
     */
    public StatisticsDiscrete() {
        super();
        reset();
    }

    /**
     * Returns the current number of recorded values.
     *
     * @return int
     */
    public int count() {
        return count;
    }

    /**
     * Returns the smallest recorded value.
     *
     * @return double
     */
    public double min() {
        return minValue;
    }

    /**
     * Returns the largest recorded value.
     *
     * @return double
     */
    public double max() {
        return maxValue;
    }

    /**
     * Returns the average of recorded values.
     *
     * @return double
     */
    public synchronized double mean() {
        if (count == 0) {
            return 0;
        }
        return sum / count;
    }

    /**
     * Returns the sample variance of recorded values, computed from the sum of squares of values.
     *
     * @return double
     */
    public synchronized double variance() {
        if (count < 2) {
            return 0;
        }
        final double avg = mean();
        // Population variance times n / (n - 1) gives the sample variance; clamped at 0 against
        // rounding. Example: 1, 2, 3 gives (14/3 - 4) * 3/2 = 1.
        return Math.max(0, (sumOfSqures / count - avg * avg) * count / (count-1));
    }

    /**
     * Returns the standard deviation of recorded values.
     *
     * @return double
     */
    public double deviation() {
        return Math.sqrt(variance());
    }

    /**
     * Returns the 95% confidence interval on the mean.
     * <p>The confidence is calculated using the standard formula which assumes the distribution of the mean
     * for a large amount of values is normal. In case of low values count the student's t-distribution is used.
     * </p>
     * @return double
     */
    public synchronized double meanConfidence() {
        // With no values the result is 0; with one value it is infinite.
        if (count == 0) {
            return 0;
        } else if (count < 2) {
            return Double.POSITIVE_INFINITY;
        }

        double conf = 1.96;
        final double dev = deviation();

        // Critical values of Student's t distribution
        double[][] tCriticalTable = {
                {1, 12.706},
                {2, 4.303},
                {3, 3.182},
                {4, 2.776},
                {5, 2.571},
                {6, 2.447},
                {7, 2.365},
                {8, 2.306},
                {9, 2.262},
                {10, 2.228},
                {11, 2.201},
                {12, 2.179},
                {13, 2.160},
                {14, 2.145},
                {15, 2.131},
                {16, 2.120},
                {18, 2.103},
                {20, 2.086},
                {25, 2.060},
                {30, 2.042},
                {35, 2.030},
                {40, 2.021},
                {45, 2.014},
                {50, 2.008},
                {60, 2.000},
                {70, 1.995},
                {80, 1.990},
                {90, 1.987},
                {100, 1.984}
        };
        // Holds the t critical value, defaulting to 1.96 when count - 1 exceeds 100.
        double tCritical = conf;
        for (int i = 0; i < tCriticalTable.length; i++) {
            // The first column holds the degrees of freedom, count - 1. Takes the first row
            // that reaches them. Example: count 5 gives 2.776, count 6 gives 2.571, and count 2
            // gives 12.706.
            if (tCriticalTable[i][0] >= count - 1) {
                tCritical = tCriticalTable[i][1];
                break;
            }
        }
        conf = tCritical * (dev / Math.sqrt(count));

        return conf;
    }

    /** 
     * Returns the sum of recorded values.
     * 
     * @return double
     */
    public double sum() {
        return sum;
    }

    /**
     * Resets all recorded values.
     */
    public synchronized void reset() {
        count = 0;
        minValue = Double.POSITIVE_INFINITY;
        maxValue = Double.NEGATIVE_INFINITY;
        sum = 0.0;
        sumOfSqures = 0.0;
    }

    /**
     * Adds a value to the statistics.
     * @param aValue double
     */
    public synchronized void add(double aValue) {
        // Only running totals are kept; there is no history of values.
        count++;
        sum += aValue;
        sumOfSqures += aValue * aValue;

        if (aValue < minValue)
            minValue = aValue;
        if (aValue > maxValue)
            maxValue = aValue;
    }
    
    /**
     * This method does nothing.
     */
    public void update() {}

    /**
     * Returns a textual representation of this object.
     * 
     * @return String 
     */
    @Override
    public synchronized String toString() {
        String r = "Count\t" + Utilities.format(count()) + "\n";
        r += "Mean\t" + Utilities.format(mean()) + "\n";
        r += "Min\t" + Utilities.format(min()) + "\n";
        r += "Max\t" + Utilities.format(max()) + "\n";
        r += "Deviation\t" + Utilities.format(deviation()) + "\n";
        r += "Mean confidence\t" + Utilities.format(meanConfidence()) + "\n";
        r += "Sum\t" + Utilities.format(sum()) + "\n";
        return r;
    }

    // ===============================================================================
    // SectionWriter implementation routines
    // ===============================================================================

    @Override
    protected final void writeBody(PrintWriterSink writerSink, boolean terminate) {
        writerSink.print("\"Count\";");
        writerSink.println(count());

        writerSink.print("\"Mean\";");
        writerSink.println(ParamReader.formatDouble(mean()));

        writerSink.print(KEY_MIN);
        writerSink.println(ParamReader.formatDouble(min()));

        writerSink.print(KEY_MAX);
        writerSink.println(ParamReader.formatDouble(max()));

        writerSink.print(KEY_DEVIATION);
        writerSink.println(ParamReader.formatDouble(deviation()));

        writerSink.print("\"Mean confidence\";");
        writerSink.println(ParamReader.formatDouble(meanConfidence()));

        writerSink.print(KEY_SUM);
        writerSink.println(ParamReader.formatDouble(sum()));

        if (terminate) {
            writerSink.writer.println();
        }
    }

    @Override
    protected final String readBody(LineReader lr) {
        // parse count
        String s = lr.readLine();
        int aCount = ParamReader.parseIntAfter("\"Count\";", s);

        // Reset first, because it zeroes count.
        reset();

        this.count = aCount;

        // Mean is not used, it is recalculated from the sum
        s = lr.readLine();

        s = lr.readLine();
        minValue = ParamReader.parseDoubleAfter(KEY_MIN, s);

        s = lr.readLine();
        maxValue= ParamReader.parseDoubleAfter(KEY_MAX, s);

        s = lr.readLine();
        final double aDeviation = ParamReader.parseDoubleAfter(KEY_DEVIATION, s);

        // Mean confidence is not used, it is recalculated
        s = lr.readLine();

        s = lr.readLine();
        sum = ParamReader.parseDoubleAfter(KEY_SUM, s);

        // Variance is:
        // (a[1]^2 + ... + a[N]^2) / N - (a[1] + ... + a[N])^2 / N^2
        if (count == 0) {
            sumOfSqures = 0;
        } else if (count == 1) {
            // With one value the sum of squares is the square of that value.
            sumOfSqures = sum * sum;
        } else {
            final double avg = mean();
            // Inverts variance(): deviation² = (sumSq/n - avg²) * n/(n-1). Example: n = 3, sum 6,
            // deviation 1 gives (2/3 + 4) * 3 = 14.
            sumOfSqures = (aDeviation * aDeviation * (count-1) / count + avg * avg) * count;
        }

        // An empty line ends the section and yields null; any other line is returned for the
        // caller.
        if ((s = lr.readLine()) != null && s.length() == 0)
            s = null;

        return s;
    }
}
