package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.support.ParamReader;
import com.xj.anylogic.engine.internal.support.LineReader;
import com.xj.anylogic.engine.internal.support.PrintWriterSink;
import com.xj.anylogic.engine.internal.support.SectionWriter;

import java.io.Serializable;

/**
 * Statistics that is continuous in time and accounts for time weighting when
 * computing statistical measures. At any given moment in time the statistics
 * is considered to take a value recorded the latest before this moment in time.
 * <p>
 * The mean value is computed as the average of the function values weighted by the time duration, for which the function has
 * taken any of the recorded values.
 * <p>
 * The statistical measures are computed without keeping the history of recorded times and values.
 * <p>
 * The statistics is started when the first value is added. 
 */
public class StatisticsContinuous extends SectionWriter implements Serializable {

    private static final long serialVersionUID = 226695909222961877L;

    private static final String KEY_MEAN = "\"Mean\";";
    private static final String KEY_MAX  = "\"Max\";";
    private static final String KEY_MIN  = "\"Min\";";

    private static final String KEY_DEVIATION = "\"Deviation\";";

    private static final String KEY_START_TIME = "\"Start Time\";";
    private static final String KEY_LAST_TIME  = "\"Last Time\";";
    private static final String KEY_LAST_VALUE = "\"Last Value\";";

    // number of values recorded
    private int count;

    private double min;
    private double max;

    /**
     * lastXValue holds from lastXTime onward and is not yet in sumX or sumX2. Queries add its
     * share up to the requested time.
     */
    private double lastXValue;
    private double lastXTime;
    private double startXTime;
    /**
     * Integral of the value over time up to lastXTime. sumX2 is the same for the squared value.
     */
    private double sumX;
    private double sumX2;

    /**
     * Constructor.
     */
    public StatisticsContinuous() {
        super();
        reset();
    }

    /**
     *  Returns the current number of recorded values.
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
        return min;
    }

    /**
     * Returns the largest recorded value.
     * @return double
     */
    public double max() {
        return max;
    }

    /**
     * Returns the time-weighted average of recorded values up to the time of the last update.
     *
     * @return double
     */
    public synchronized double mean() {
        return mean(lastXTime);
    }

    /**
     * Returns the time-weighted average of recorded values considering the latest value up to the specified time.
     *
     * @param aTime  time to calculate the mean for
     * @return double the mean value for the given time 
     */
    public synchronized double mean(double aTime) {
        if (count == 0)
            return 0;

        checkTime(aTime);

        // A zero-length interval returns the current value, avoiding 0/0.
        if (aTime == startXTime) {
            return lastXValue;
        }

        // Example: value 2 added at t = 0 and value 4 at t = 3. mean(5) = (2*3 + 4*2) / 5 = 2.8.
        return (sumX + lastXValue * (aTime - lastXTime)) / (aTime - startXTime);
    }

    /**
     * Returns the time-weighted variance of recorded values up to the time of the last update.
     *
     * @return double
     */
    public synchronized double variance() {
        return variance(lastXTime);
    }

    /**
     * Returns the time-weighted variance of recorded values considering the latest value up to the given time.
     *
     * @param aTime time to calculate the variance for
     * @return double
     */
    public synchronized double variance(double aTime) {
        if (count == 0)
            return 0;
        checkTime(aTime);
        if (aTime == startXTime)
            return 0;

        final double avg = mean(aTime);
        // E[x²] - mean², clamped at 0 against rounding. For the example above:
        // (4*3 + 16*2) / 5 - 2.8² = 8.8 - 7.84 = 0.96.
        return Math.max(0, (sumX2 + lastXValue * lastXValue * (aTime - lastXTime)) / (aTime - startXTime) - avg * avg);
    }

    /**
     * Returns the time-weighted standard deviation of recorded values up to the time of the last update.
     *
     * @return double
     */
    public synchronized double deviation() {
        return deviation(lastXTime);
    }

    /**
     * Returns the time-weighted standard deviation of recorded values considering the latest value up to the given time.
     *
     * @param aTime the time to calculate deviation for
     * @return double
     */
    public double deviation(double aTime) {
        return Math.sqrt(variance(aTime));
    }

    /**
     * Returns the 95% confidence interval on the mean up to the time of the last update.
     *
     * @return double
     */
    public synchronized double meanConfidence() {
        return meanConfidence(lastXTime);
    }

    /**
     * Returns the 95% confidence interval on the mean considering the latest value up to the given time.
     *
     * @param aTime double
     * @return double
     */
    public synchronized double meanConfidence(double aTime) {
        if (count == 0)
            return Double.POSITIVE_INFINITY;

        checkTime(aTime);

        if (aTime == startXTime) {
            return Double.POSITIVE_INFINITY;
        }

        if (count < 2)
            return Double.POSITIVE_INFINITY;

        // Scaled by the square root of the elapsed time, not of the count.
        return 1.96 * deviation(aTime) / Math.sqrt(aTime - startXTime);
    }

    /**
     * Returns the integral of the recorded function over time up to the time of the last update. 
     *
     * @return double
     */
    public synchronized double integral() {
        return integral(lastXTime);
    }

    /**
     * Returns the integral of the recorded function over time up to the given time. 
     *
     * @return double
     */
    public synchronized double integral(double aTime) {
        if (count == 0)
            return 0;

        checkTime(aTime);

        return sumX + lastXValue * (aTime - lastXTime);
    }

    /**
     * Resets all recorded values.
     */
    public synchronized void reset() {
        // Times and the last value are kept. The next add sets lastXTime to its own time first, so
        // the stale value gets zero weight.
        count = 0;
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
        sumX = 0.0;
        sumX2 = 0.0;
    }

    /**
     * Add a value of function at the current time.
     * 
     * @param aValue double the function value at the current time
     * @param aTime - current time to add the value at
     */
    public synchronized void add(double aValue, double aTime) {
        if (count == 0) {
            startXTime = aTime;
            lastXTime = aTime;
        } else {
            // Time may not go backwards. An equal time gives the previous value zero weight before
            // replacing it.
            checkTime(aTime);
        }

        count++;
        // The previous value is credited for the span it held before the new value replaces it.
        // min and max include every added value, even zero-duration ones.
        double value = lastXValue * (aTime - lastXTime);
        sumX += value;
        sumX2 += lastXValue * value;

        lastXTime = aTime;
        lastXValue = aValue;
        
        if (aValue < min)
            min = aValue;
        if (aValue > max)
            max = aValue;
    }
    
    /**
     * This method does nothing.
     */
    public void update() {}

    @Override
    public synchronized String toString() {
        String r = "Count\t" + Utilities.format(count()) + "\n";
        r += "Mean\t" + Utilities.format(mean()) + "\n";
        r += "Min\t" + Utilities.format(min()) + "\n";
        r += "Max\t" + Utilities.format(max()) + "\n";
        r += "Deviation\t" + Utilities.format(deviation()) + "\n";
        r += "Mean confidence\t" + Utilities.format(meanConfidence()) + "\n";
        r += "Integral\t" + Utilities.format(integral()) + "\n";
        return r;
    }

    // ===============================================================================
    // SectionWriter implementation routines
    // ===============================================================================
    
    @Override
    protected final void writeBody(PrintWriterSink writerSink, boolean terminate) {
        writerSink.print("\"Count\";");
        writerSink.println(count());
        
        writerSink.print(KEY_MEAN);
        writerSink.println(ParamReader.formatDouble(mean()));

        writerSink.print(KEY_MIN);
        writerSink.println(ParamReader.formatDouble(min()));

        writerSink.print(KEY_MAX);
        writerSink.println(ParamReader.formatDouble(max()));

        writerSink.print(KEY_DEVIATION);
        writerSink.println(ParamReader.formatDouble(deviation()));

        writerSink.print("\"Mean confidence\";");
        writerSink.println(ParamReader.formatDouble(meanConfidence()));

        writerSink.print("\"Integral\";");
        writerSink.println(ParamReader.formatDouble(integral()));

        // Times and the last value are written only when count > 0, and readBody reads them under
        // the same condition, so both must stay in step.
        if (count > 0) {
            writerSink.print(KEY_START_TIME);
            writerSink.println(ParamReader.formatDouble(startXTime));

            writerSink.print(KEY_LAST_TIME);
            writerSink.println(ParamReader.formatDouble(lastXTime));

            writerSink.print(KEY_LAST_VALUE);
            writerSink.println(ParamReader.formatDouble(lastXValue));
        }
        if (terminate) {
            writerSink.writer.println();
        }
    }
    
    @Override
    protected final String readBody(LineReader lr) {
        // parse count

        String s = lr.readLine();
        // Lines are read in exactly the order writeBody writes them.
        int aCount = ParamReader.parseIntAfter("\"Count\";", s);

        // Reset first, because it zeroes count.
        reset();

        this.count = aCount;

        s = lr.readLine();
        double aMean = ParamReader.parseDoubleAfter(KEY_MEAN, s);

        s = lr.readLine();
        min = ParamReader.parseDoubleAfter(KEY_MIN, s);

        s = lr.readLine();
        max = ParamReader.parseDoubleAfter(KEY_MAX, s);

        s = lr.readLine();
        final double aDeviation = ParamReader.parseDoubleAfter(KEY_DEVIATION, s);

        // Mean confidence is not used, it is recalculated:
        s = lr.readLine();

        // integral:
        s = lr.readLine();
        // The written integral was taken at lastXTime, so it equals sumX.
        sumX = ParamReader.parseDoubleAfter("\"Integral\";", s);

        if (count > 0) {
            // time interval
            s = lr.readLine();
            startXTime = ParamReader.parseDoubleAfter(KEY_START_TIME, s);

            s = lr.readLine();
            lastXTime = ParamReader.parseDoubleAfter(KEY_LAST_TIME, s);

            // Last recorded value
            s = lr.readLine();
            lastXValue = ParamReader.parseDoubleAfter(KEY_LAST_VALUE, s);

            if (startXTime == lastXTime)
                sumX2 = 0;
            else
                sumX2 = (aDeviation * aDeviation + aMean * aMean) * (lastXTime - startXTime);
        } else {
            startXTime = 0;
            lastXTime = 0;
            lastXValue = 0;
            sumX2 = 0;
        }

        // An empty line ends the section and yields null; any other line is returned for the
        // caller.
        if ((s = lr.readLine()) != null && s.length() == 0)
            s = null;

        return s;
    }

    private void checkTime(double aTime) {
        // A time equal to the last update is accepted.
        if (aTime < lastXTime)
            throw new RuntimeException("StatisticsContinuous: " +
                                       "The given time is smaller than the time of last update:\n" +
                                       Utilities.format(aTime) + " < " + Utilities.format(lastXTime));
    }
}
