package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.support.LineReader;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.ParamReader;
import com.xj.anylogic.engine.internal.support.PrintWriterSink;

import java.util.Arrays;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/** <b>Internal</b>: A two-dimensional histogram.
 * It gathers and presents two-dimensional data pairs.
 *
 * Hits values are memorized together with their y coordinate. Range of y values is split into subintervals to calculate
 * hits number for densities calculation.
 */
public class Histogram2DData extends ChartItem {

    private static final long serialVersionUID = -788586858355134292L;

    private static final String footer = new PackedString(new long[] {2152653032586120000L})
        .toString();

    // Parameters
    /** number of intervals */
    private final int xIntervals;
    private final int yIntervals;
    /** value ranges */
    private final double xMin, xMax;
    private final double yMin, yMax;

    /**
     * Defaults used when the constructor gets null envelopes.
     */
    double[] envelopes = new double[] { 0.4, 0.6, 0.8 };

    // Data
    private int[] totalCounts; // total hits in each x interval
    int[][] counts; // density in all intervals
    int[][] cumulativeCounts; // cumulative density in all intervals
    int[] maxCounts; // max density for each bar plot

    private int[] lowOutside; // less than yMin points
    private int[] highOutside; // more than yMax points
    /**
     * Holds the low-outside hits that start each column's cumulative sum.
     */
    private int[] cumulativeBase; // cumulativeCounts = cumulativeBase + counts ; base at the start of calculations of new cumulative row
    private int[] cumulativeTotal; // total count including points outside the y range

    /** Constructs a new Histogram2DData with the specified number of equal intervals
     * within the specified value range [xMin, xMax][yMin, yMax].
     *
     * @param xIntervals number of x intervals to use.
     * @param xMin the lower bound of the lowest interval. The value xMin itself is the
     * first interval.
     * @param xMax the upper bound of the highest interval. The value xMax itself is not
     * considered inside the last interval - it is actually outside the range.
     */
    public Histogram2DData(int xIntervals, double xMin, double xMax,
                           int yIntervals, double yMin, double yMax,
                           double[] envelopes) {
        if(xMin >= xMax)
            throw new RuntimeException("Histigram2DData xmin must be < xmax");
        if(yMin >= yMax)
            throw new RuntimeException("Histigram2DData ymin must be < ymax");
        // The interval counts are not checked. The arrays below are sized from them, one row per x
        // interval.
        this.xIntervals = xIntervals;
        this.yIntervals = yIntervals;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
        counts = new int[xIntervals][yIntervals];
        cumulativeCounts = new int[xIntervals][yIntervals];
        maxCounts = new int[xIntervals];
        lowOutside = new int[xIntervals];
        highOutside = new int[xIntervals];
        cumulativeBase = new int[xIntervals];
        cumulativeTotal = new int[xIntervals];
        totalCounts = new int[xIntervals];
        // A null array keeps the default envelopes. A non-null one must pass the checks in
        // setEnvelopes.
        if(envelopes != null) {
            setEnvelopes(envelopes);
        }
    }

    /**
     * Clears all counters in place. Interval counts and ranges stay as set at construction.
     */
    public synchronized void reset() {
        for(int x = 0; x < xIntervals; x++) {
            Arrays.fill(counts[x], 0);
            Arrays.fill(cumulativeCounts[x], 0);
        }
        Arrays.fill(maxCounts, 0);
        Arrays.fill(lowOutside, 0);
        Arrays.fill(highOutside, 0);
        Arrays.fill(cumulativeBase, 0);
        Arrays.fill(cumulativeTotal, 0);
        Arrays.fill(totalCounts, 0);
        version++;
    }

    /** Registers a new occurrence of the histogram's independent value inside its interval.
     *
     * @param x the value inside the interval. Must be xMin <= x < xMax.
     * @param y the y value
     */
    public synchronized void add(double x, double y) {
        // Values outside [xMin, xMax) are dropped and touch no counter, so they count toward
        // neither totals nor maxima.
        if(x < xMin || xMax <= x) return;  // value is outside our intervals range
        // For example, with 10 intervals over [0, 5), x = 2.7 gives (int)(10 * 2.7 / 5) = (int)5.4
        // = 5. The range check above keeps the index below xIntervals.
        int xi = (int) (xIntervals * (x - xMin) / (xMax - xMin)); // an integer in the range [0, xIntervals)
        // yi is first a bin index and then the new hit count of whichever bin was hit, so
        // maxCounts tracks the largest single bin, outside bins included.
        int yi;
        if(y < yMin) {
            lowOutside[xi]++;
            yi = lowOutside[xi];
        } else if(yMax <= y) {
            highOutside[xi]++;
            yi = highOutside[xi];
        } else {
            yi = (int)(yIntervals * (y - yMin) / (yMax - yMin));
            counts[xi][yi]++;
            yi = counts[xi][yi];
        }
        if(yi > maxCounts[xi]) { maxCounts[xi] = yi; }
        // totalCounts counts every accepted hit, including those below yMin or at or above yMax,
        // so PDF and CDF values are fractions of all hits in the column.
        totalCounts[xi]++;

        // The whole cumulative row for this column is rebuilt on each add, which costs
        // O(yIntervals). Each entry equals lowOutside plus counts[0..i].
        cumulativeBase[xi] = lowOutside[xi];
        for (int i = 0; i < yIntervals; i++) {
            int base = i == 0 ? cumulativeBase[xi] : cumulativeCounts[xi][i - 1];
            cumulativeCounts[xi][i] = base + counts[xi][i];
        }
        // cumulativeTotal adds the high-outside hits back on, so it equals totalCounts for the
        // column.
        cumulativeTotal[xi] = cumulativeCounts[xi][yIntervals - 1] + highOutside[xi];

        // Every change to data or settings bumps version.
        version++;
    }

    public synchronized void add(DataSet dataSet) {
        for(int i = 0; i < dataSet.size(); i++) {
            add(dataSet.getX(i), dataSet.getY(i));
        }
    }

    public void update() {
        // not used
    }

    /**
     * The rules are: at least one value, the first at least 0, each strictly greater than the one
     * before, and none above 1. For example {0.4, 0.6, 0.8} passes, while {0.4, 0.4} fails.
     */
    public void setEnvelopes(double[] envelopes) {
        if(envelopes.length == 0) {
            throw new RuntimeException("The envelopes array cannot have zero length");
        }
        for(int i = 0; i < envelopes.length; i++) {
            if((i == 0 && envelopes[i] < 0) || (i > 0 && envelopes[i] <= envelopes[i-1]) || (envelopes[i] > 1)) {
                throw new RuntimeException("The envelopes must be within [0..1] and go in ascending order");
            }
        }
        // The passed array is kept as given, not copied.
        this.envelopes = envelopes;
        version++;
    }

    /** Returns the number of intervals this histogram uses.
     *
     * @return the number of intervals.
     */
    public int getNumberOfXIntervals() { return xIntervals; }
    public int getNumberOfYIntervals() { return yIntervals; }


    /** Returns PDF (the relative density) of an interval. Relative density is the number of hits in the interval
     * divided by total number of hits.
     *
     * @param x index of the interval. Must be in the range [0, xIntervals).
     * @param y index of the interval. Must be in the range [0, yIntervals).
     * @return relative density.
     */
    public synchronized double getPDF(int x, int y) {
        // An empty column returns 0 rather than dividing by zero.
        if(totalCounts[x] == 0) return 0;
        return (double)counts[x][y] / totalCounts[x];
    }

    /** Returns CDF (the cumulative relative density) of an interval. The CDF is just the same as PDF but
     * in cumulative mode.
     *
     * @param x index of the interval. Must be in the range [0, xIntervals).
     * @param y index of the interval. Must be in the range [0, yIntervals).
     * @return cumulative relative density.
     */
    public synchronized double getCDF(int x, int y) {
        if(totalCounts[x] == 0) return 0;
        // The cumulative count starts from the below-yMin hits, so even the first y interval's CDF
        // includes the low outliers.
        return (double)cumulativeCounts[x][y] / totalCounts[x];
    }


    /**
     * Get probability of count less than yMin
     *
     * @param x horizontal interval
     * @return probability
     */
    public double getPDFOutsideLow(int x) {
        if(totalCounts[x] == 0) return 0;
        return (double)lowOutside[x]/totalCounts[x];
    }

    /**
     * Get probability of count more than yMax
     *
     * @param x horizontal interval
     * @return probability
     */
    public double getPDFOutsideHigh(int x) {
        if(totalCounts[x] == 0) return 0;
        return (double)highOutside[x]/totalCounts[x];
    }

    public int count(int xi) {
        return totalCounts[xi];
    }

    public double getXMin() {
        return xMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMin() {
        return yMin;
    }

    public double getYMax() {
        return yMax;
    }

    public synchronized String toString() {
        // Prints x interval bounds across the top, then one row per y interval from highest to
        // lowest. Points outside the y range are not shown.
        double intervalWidth = (getXMax() - getXMin()) / xIntervals;
        // Header
        String text = "\tFrom\t";
        for (int i = 0; i < xIntervals; i++) {
            text += Utilities.format(getXMin() + intervalWidth * i) + "\t";
        }
        text += "\n";
        // Labels
        text += "From\tTo\t";
        for (int i = 0; i < xIntervals; i++) {
            text += Utilities.format(getXMin() + intervalWidth * (i + 1)) + "\t";
        }
        text += "\n";
        //Actual data
        double yNext = getYMax();
        // For example, yMin = 0, yMax = 10 and 5 intervals give a width of 2, and the first
        // printed row is 8..10.
        intervalWidth = (getYMax() - getYMin()) / yIntervals;
        for(int yi = yIntervals - 1; yi >= 0; yi--) {
            double yPrevious = yNext;
            yNext = getYMin() + intervalWidth * yi;
            text += Utilities.format(yNext) + "\t" + Utilities.format(yPrevious) + "\t";
            for(int xi = 0; xi < xIntervals; xi++) {
                text += counts[xi][yi] + "\t";
            }
            text += "\n";
        }
        return text;
    }

    /**
     * Layout: envelopes line, x lower bounds, x upper bounds, then the above-yMax row, the y rows
     * from top to bottom, the below-yMin row, and a footer. readBody reads the same order back.
     */
    @Override
    final protected void writeBody(PrintWriterSink sink, boolean terminate) {
        // Parameters
        sink.print("\"Envelopes\";");
        for(int i = 0; i < envelopes.length; i++) {
            sink.print(ParamReader.formatDouble(envelopes[i]));
            if (i + 1 < envelopes.length) {
                sink.printSemicolon(';');
            }
        }
        sink.writer.println();

        double intervalWidth = (getXMax() - getXMin()) / xIntervals;
        // Header
        sink.print(";\"From\"");
        for (int i = 0; i < xIntervals; i++) {
            sink.printSemicolon(';');
            sink.print(ParamReader.formatDouble(getXMin() + intervalWidth * i));
        }
        sink.writer.println();
        // Labels
        sink.print("\"From\";\"To\"");
        for (int i = 0; i < xIntervals; i++) {
            sink.printSemicolon(';');
            sink.print(ParamReader.formatDouble(getXMin() + intervalWidth * (i + 1)));
        }
        sink.writer.println();
        //Details
        double yNext = getYMax();
        // The above-yMax row is labelled yMax to positive infinity.
        sink.print(ParamReader.formatDouble(yNext));
        sink.print(";");
        sink.print(ParamReader.formatDouble(Double.POSITIVE_INFINITY));
        for(int xi = 0; xi < xIntervals; xi++) {
            sink.printSemicolon(';');
            sink.print(highOutside[xi]);
        }
        sink.writer.println();
        //Actual data
        intervalWidth = (getYMax() - getYMin()) / yIntervals;
        for(int yi = yIntervals - 1; yi >= 0; yi--) {
            double yPrevious = yNext;
            yNext = getYMin() + intervalWidth * yi;
            sink.print(ParamReader.formatDouble(yNext));
            sink.printSemicolon(';');
            sink.print(ParamReader.formatDouble(yPrevious));
            for(int xi = 0; xi < xIntervals; xi++) {
                sink.printSemicolon(';');
                sink.print(counts[xi][yi]);
            }
            sink.writer.println();
        }
        // After the loop yNext equals yMin, so this row spans negative infinity to yMin.
        sink.print(ParamReader.formatDouble(Double.NEGATIVE_INFINITY));
        sink.print(";");
        sink.print(ParamReader.formatDouble(yNext));
        for(int xi = 0; xi < xIntervals; xi++) {
            sink.printSemicolon(';');
            sink.print(lowOutside[xi]);
        }
        sink.writer.println();

        sink.println(footer);
    }

    /**
     * Restores the counts written by writeBody. Returns the next non-empty line, or null if that
     * line is empty. End of input at any point throws.
     */
    @Override
    @SneakyThrows
    final protected String readBody(LineReader in) {
        String s = in.readLine();
        if (s == null) {
            throw ParamReader.createEofException();
        }
        if (s.startsWith("\"Envelopes\";")) {
            // The read counts are added into totalCounts and maxCounts, so these must start from
            // zero.
            reset();
            // Fields are separated by ';' with optional surrounding whitespace.
            Pattern p = Pattern.compile("\\s*\\;\\s*");
            String[] envs = p.split(s.substring("\"Envelopes\";".length()));
            double[] doubles = new double[envs.length];
            for(int i = 0; i < envs.length; i++) {
                doubles[i] = ParamReader.parseDouble(envs[i]);
            }
            setEnvelopes(doubles);

            s = in.readLine();
            if (s == null) {
                throw ParamReader.createEofException();
            }
            // The two bound rows are only checked by prefix. Their values are not read, so the
            // stored ranges and interval counts must match the file.
            if (!s.startsWith(";\"From\"")) {
                throw new Exception(new PackedString(new long[] {8752216169017215853L,
                    4399925449867868378L, 4349687056683721158L, 8152220421837555257L,
                    3648013455044980462L, 7593862733713065821L}).toString());
            }
            s = in.readLine();
            if (s == null) {
                throw ParamReader.createEofException();
            }
            if (!s.startsWith("\"From\";\"To\"")) {
                throw new Exception(new PackedString(new long[] {-6108575089771549519L,
                    -7057984359421570050L, -4297985403004518122L, -1167456371023536640L,
                    9013909139628866435L, -5094964311759141721L}).toString());
            }
            // Rows are read in the order writeBody wrote them: high outliers, y intervals from top
            // down, then low outliers.
            readVector(in, highOutside, p);
            for(int yi = yIntervals - 1; yi >= 0; --yi) {
                readColumn(in, counts, yi, p);
            }
            readVector(in, lowOutside, p);

            // Rebuilds the cumulative rows exactly as add does, since they are not stored in the
            // file.
            for (int i = 0; i < counts.length; i++) {
                cumulativeBase[i] = lowOutside[i];
                for (int j = 0; j < yIntervals; j++) {
                    int base = j == 0 ? cumulativeBase[i] : cumulativeCounts[i][j - 1];
                    cumulativeCounts[i][j] = base + counts[i][j];
                }
                cumulativeTotal[i] = cumulativeCounts[i][yIntervals - 1] + highOutside[i];
            }
            version++;

            s = in.readLine();
            if (s == null) {
                throw ParamReader.createEofException();
            }
            if (s.length() > 0) {
                return s;
            }
            return null;
        }
        throw new Exception(new PackedString(new long[] {989539570620395307L,
            6419427342778045136L, 1571766323717059871L, 7091220173638758759L,
            -4250022179602637191L, -3020510668087110315L, 5452644157272892442L}).toString());
    }

    private void readVector(LineReader in, int[] vector, Pattern p) throws Exception{
        String s;
        s = in.readLine();
        if (s == null) {
            throw ParamReader.createEofException();
        }
        String[] values;
        values = p.split(s);
        // The first two fields are the row's interval bounds. Count values start at index 2, one
        // per x interval.
        if (values.length < vector.length + 2) {
            throw new Exception(new PackedString(new long[] {5241053141120368452L,
                -779083247147430681L, 4056950283172753157L, 1143786903912286072L,
                -7563052107798145709L, -6792879517436335415L, 7892243734417276084L,
                2580735844239734735L, 3913871142159184311L}).toString() + vector.length
                    + 2);
        }
        for(int i = 0; i < vector.length; i++) {
            int count = Integer.parseInt(values[i + 2]);
            vector[i] = count;
            if(count > maxCounts[i]) {
                maxCounts[i] = count;
            }
            totalCounts[i] += count;
        }
    }

    private void readColumn(LineReader in, int[][] matrix, int column, Pattern p) throws Exception{
        String s;
        s = in.readLine();
        if (s == null) {
            throw ParamReader.createEofException();
        }
        String[] values;
        values = p.split(s);
        if (values.length < matrix.length + 2) {
            throw new Exception(new PackedString(new long[] {5241053141120368452L,
                -779083247147430681L, 4056950283172753157L, 1143786903912286072L,
                -7563052107798145709L, -6792879517436335415L, 7892243734417276084L,
                2580735844239734735L, 3913871142159184311L}).toString() + matrix.length
                    + 2);
        }

        for(int i = 0; i < matrix.length; i++) {
            int count = Integer.parseInt(values[i + 2]);
            matrix[i][column] = count;
            if(count > maxCounts[i]) {
                maxCounts[i] = count;
            }
            totalCounts[i] += count;
        }
    }
}
