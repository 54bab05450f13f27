package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.ParamReader;
import com.xj.anylogic.engine.internal.support.PrintWriterSink;

import java.util.Arrays;

/**
 * Base for one-dimensional histograms. Counts live in pdfCounts and cdfCounts, while totals, min,
 * max and mean come from the statistics object.
 */
public abstract class HistogramData extends ChartItem {
    private static String headerPdf = "\"From\";\"To\";\"PDF(hits)\"";
    private static String headerCdf = "\"From\";\"To\";\"PDF(hits)\";\"CDF(cum hits)\"";

    // Parameters
    protected boolean percentilesEnabled = true;
    /**
     * Fractions from 0 to 1. The default treats 10% at each end as outliers.
     */
    protected double percentLow = 0.1, percentHigh = 0.1;
    protected boolean cdfEnabled = true;

    /** number of intervals */
    protected final int numberOfIntervals;

    // Data
    protected final int[] pdfCounts; // density in all intervals
    protected final int[] cdfCounts; // cumulative density in all intervals

    protected double intervalWidth;
    protected int lowHits = 0, highHits = 0;
    protected int maxHits = 0;
    protected final StatisticsDiscrete statistics = new StatisticsDiscrete();
    /**
     * Bars where the low and the high percentile are reached. Each subclass sets them in its
     * updateCumulative; values outside the bars mean the percentile lies outside the range.
     */
    protected int lowPercentileIndex = -1, highPercentileIndex;

    /** Removes all values from the histogram. All counters are reset. */
    public synchronized void reset() {
        Arrays.fill(pdfCounts, 0);
        Arrays.fill(cdfCounts, 0);
        lowHits = highHits = 0;
        maxHits = 0;
        statistics.reset();
        version++; // all samples were reset in the statistics
    }

    /** Registers a new occurrence of the histogram's independent value inside its interval.
     *
     * @param x the value inside the interval. Must be xMin <= x < xMax.
     */
    public abstract void add(double x);

    public void update() {
        // not used
    }

    /** Returns the number of intervals this histogram uses.
     *
     * @return the number of intervals.
     */
    public int getNumberOfIntervals() { return numberOfIntervals; }

    /** Returns PDF (the relative density) of an interval. Relative density is the number of hits in the interval
     * divided by total number of hits.
     *
     * @param intervalNumber index of the interval. Must be in the range [0, numberOfIntervals).
     * @return relative density.
     */
    public synchronized double getPDF(int intervalNumber) {
        // PDF is taken relative to the statistics count, so it is 0 before any value is added.
        if(statistics.count() == 0) return 0;
        return (double)pdfCounts[intervalNumber] / statistics.count();
    }

    public synchronized double getMaxPDF() {
        if(statistics.count() == 0) return 0;
        return (double)maxHits / statistics.count();
    }

    /** Returns CDF (the cumulative relative density) of an interval. The CDF is just the same as PDF but
     * in cumulative mode.
     *
     * @param intervalNumber index of the interval. Must be in the range [0, numberOfIntervals).
     * @return cumulative relative density.
     */
    public synchronized double getCDF(int intervalNumber) {
        if(statistics.count() == 0) return 0;
        return (double)cdfCounts[intervalNumber] / statistics.count();
    }

    public StatisticsDiscrete getStatistics() { return statistics; }
    public int count() { return statistics.count(); }
    public double mean() { return statistics.mean(); }
    public double min() { return statistics.min(); }
    public double max() { return statistics.max(); }
    public double deviation() { return statistics.deviation(); }
    public double meanConfidence() { return statistics.meanConfidence(); }

    public void setCDFEnabled(boolean flag) {
        cdfEnabled = flag;
        version++;
    }

    public boolean isCDFEnabled() {
        return cdfEnabled;
    }

    public void setPercentilesEnabled(boolean flag) {
        percentilesEnabled = flag;
        version++;
    }

    public boolean arePercentilesEnabled() {
        return percentilesEnabled;
    }

    /** Sets the percents of the underlying sample deleted from the highest and lowest
     * end of the histogram. For example, 0.1 means that 10% of hits with the
     * smallest and 10% with the largest values will be treated as outliers.
     *
     * @param newPercentLow percent of lowest values to be removed as outliers.
     * @param newPercentHigh percent of highest values to be removed as outliers.
     */
    public void setPercents(double newPercentLow, double newPercentHigh) {
        // Checked only when assertions are enabled. Otherwise any pair is stored.
        assert newPercentLow <=  1.0 - newPercentHigh;
        this.percentLow = newPercentLow;
        this.percentHigh = newPercentHigh;
        version++;
    }

    public double getPercentLow() { return percentLow; }

    public double getPercentHigh() { return percentHigh; }



    /** Returns the lower bound of the lowest interval.
     *
     * @return the lower bound of the lowest interval.
     */
    public abstract double getXMin();

    /** Returns the upper bound of the highest interval.
     *
     * @return the upper bound of the highest interval.
     */
    public abstract double getXMax();

    public synchronized String toString() {
        String text = statistics.toString();
        text += "From\tTo\tPDF(hits)";
        text += cdfEnabled ? "\tCDF(cum hits)\n" : "\n";
        int offset = getFirstIndex();
        int count = getActiveCount();

        double xNext = this.getXMin();
        for (int i = offset, j = 1; i < offset + count; i++, j++) {
            text += Utilities.format(xNext) + "\t";
            // Bounds come from getXMin() and j rather than i, so the first row is labelled from
            // getXMin() whatever getFirstIndex() returns.
            xNext = getXMin() + j * intervalWidth;
            text += Utilities.format(xNext) + "\t" + Utilities.format(pdfCounts[i]);
            if (cdfEnabled){
                text += "\t\t" + Utilities.format(cdfCounts[i]);
            }
            text += "\n";
        }
        return text;
    }

    /** Returns the first interval that holds data to show. */
    protected int getFirstIndex() {
        return 0;
    }

    /** Returns the number of intervals shown from getFirstIndex() on. */
    protected int getActiveCount() {
        return numberOfIntervals;
    }

    /** Returns the message for a histogram table row that can't be read. */
    protected String badLineMessage() {
        return "Invalid line in the histogram table";
    }

    protected HistogramData(int nInt, boolean cdfIsBeingUsed, boolean percentilesEnabled, double percentLow, double percentHigh){
        this.numberOfIntervals = nInt;
        this.cdfEnabled = cdfIsBeingUsed;
        this.percentilesEnabled = percentilesEnabled;
        this.percentLow = percentLow;
        this.percentHigh = percentHigh;
        this.pdfCounts = new int[nInt];
        this.cdfCounts = new int[nInt];
    }

    /**
     * The percent lines are written only when percentiles are enabled. The CDF column appears only
     * when cdfEnabled is set.
     */
    @Override
    final protected void writeBody(PrintWriterSink sink, boolean terminate) {
        sink.print("\"Values Range\";");
        // The range mode is chosen by the runtime class, not by a field.
        sink.println(this instanceof HistogramSmartData ? "\"Automatically detected\"" : "\"Fixed\"");
        sink.print("\"Number Of Intervals\";");
        sink.println(numberOfIntervals);
        sink.print("\"Percentiles\";");
        sink.println(percentilesEnabled ? "\"Enabled\"" : "\"Disabled\"");
        if(percentilesEnabled) {
            sink.print("\"Low Percent\";");
            sink.println(ParamReader.formatDouble(percentLow));
            sink.print("\"High Percent\";");
            sink.println(ParamReader.formatDouble(percentHigh));
        }
        writeSettings(sink);
        statistics.writeBody(sink, false);
        sink.println(cdfEnabled ? headerCdf : headerPdf);
        int offset = getFirstIndex();
        int count = getActiveCount();

        double xNext = getXMin();
        for (int i = offset, j = 1; i < offset + count; ++i, ++j) {
            sink.print(ParamReader.formatDouble(xNext));
            sink.printSemicolon(';');
            xNext = getXMin() + j * intervalWidth;
            sink.print(ParamReader.formatDouble(xNext));
            sink.printSemicolon(';');
            sink.print(ParamReader.formatDouble(pdfCounts[i]));
            if (cdfEnabled){
                sink.printSemicolon(';');
                sink.print(ParamReader.formatDouble(cdfCounts[i]));
            }
            sink.writer.println();
        }
        // The blank line ends the histogram block.
        sink.writer.println();
    }

    protected abstract void writeSettings(PrintWriterSink sink);

    /**
     * Picks between two headers depending on cdfEnabled.
     */
    final protected String columnHeader() {
        return cdfEnabled ? new PackedString(new long[] {983280025247832031L,
            6489753425977237606L, -5400520097570338649L, -764634876188999981L,
            -3965934924898339658L, 746007043627409065L, -7531396164664681171L,
            8151078696850072291L, 1509738988537583970L}).toString() : new PackedString(new long[]
                {-4396437799125244256L, 1216565736914132089L, -2898628798560236289L,
            -6031084245458395289L, 761211195224777947L, -6277702625913458608L,
            -3994933246652382238L, 216473671335393962L, -504323748601059688L}).toString();
    }

}
