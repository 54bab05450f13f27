package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.support.LineReader;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.ParamReader;
import com.xj.anylogic.engine.internal.support.PrintWriterSink;

/**
 *	Histogram data block with simple behaviour when too small or large values are added:
 *	leave the interval and counts always the same and put such values into "outside" counters.
 */
public class HistogramSimpleData extends HistogramData {
	private static final long serialVersionUID = 7264565415984050893L;

	private static final String labelOutsideLow =	"\"PDF Outside Low\";";
	private static final String labelOutsideHigh =	"\"PDF Outside High\";";

	private int lowCount = 0;
	private int highCount = 0;

	private int cumulativeLow = 0;
	private int cumulativeTotal = 0;

	private double rangeMin;
	private double rangeMax;


	/**
	 * Takes nbins equal bins over [min, max). Example: nbins 10, min 0, max 5 gives an interval
	 * width of 0.5.
	 */
	public HistogramSimpleData(int nbins, double min, double max, boolean cumulative, boolean percentiles, double low, double high) {
		super(nbins, cumulative, percentiles, low, high);

		// Equal or reversed limits would give a zero or negative width, so they are refused before
		// any width is computed.
		if (min >= max) {
			throw new RuntimeException("Histogram min must be < max");
		}

		this.intervalWidth = (max - min)/nbins;

		this.rangeMin = min;
		this.rangeMax = max;
	}

/**
 *	Sets lower and upper bounds of values which may be added to the Histogram.
 *	Outside values always go into the "outside" counters.
 *  All the previously gathered data are lost.
 */
	public synchronized void setMinMax(double min, double max) {
		// The reset happens before the new limits are set, so old counts are never read against
		// the new range. The width follows the new range, as in the constructor.
		reset();
		this.rangeMin = min;
		this.rangeMax = max;
		this.intervalWidth = (max - min)/numberOfIntervals;
	}

/**
 *  Clears all data gathered before (including the "outside" counters).
 */
	public synchronized void reset() {
		super.reset();
		lowCount = 0;
		highCount = 0;
		cumulativeLow = 0;
		cumulativeTotal = 0;
	}

	public synchronized void add(double val) {
		int count;
		// The lower limit is inclusive and the upper one exclusive. A value equal to rangeMax goes
		// to the high counter, never to the last bin.
		if (val < rangeMin) {
			count = ++lowCount;
		}
		else if (rangeMax <= val) {
			count = ++highCount;
		}
		else {
			// The value lies in [rangeMin, rangeMax), so pos is normally in 0..nbins-1. Example:
			// min 0, width 0.5, val 1.2 gives pos 2.
			int pos = (int) ((val - rangeMin)/intervalWidth);
			pdfCounts[pos] ++;
			count = pdfCounts[pos];
		}
		// maxHits also counts the outside counters, so a large low or high count can exceed every
		// bin.
		if (count > maxHits) {
			maxHits = count;
		}
		// Outside values are still added to the statistics, so fractions and percentiles use the
		// full total as denominator.
		statistics.add(val);
		if (cdfEnabled) {
			updateCumulative();
		}
		version ++;
	}

	// Recomputes the cumulative counts and the bins where the percentile limits are reached
	private void updateCumulative() {
		int nb = pdfCounts.length;
		double allcount = statistics.count();
		// The sentinels mean "not reached yet": -2 for the low index and nb+1 for the high index.
		// The value -1 means the limit is already met by the low-outside counter, and nb means it
		// is met only after the high-outside counter is added.
		int aj = -2, ak = nb+1;

		// The CDF starts from the values below range, so cdfCounts[i] counts every value below the
		// upper edge of bin i.
		cumulativeLow = lowCount;
		if (percentilesEnabled) {
			double y = cumulativeLow/allcount;
			if (percentLow > 0  &&  y >= percentLow ) {
				aj = -1;
			}
			if (percentHigh > 0  &&  y >= 1 - percentHigh) {
				ak = -1;
			}
		}

		for (int i = 0; i < nb; i++) {
			int prevcumm = (i == 0) ?  cumulativeLow : cdfCounts[i-1];
			cdfCounts[i] = prevcumm + pdfCounts[i];
			if (percentilesEnabled) {
				double y_2 = cdfCounts[i]/allcount;
				if (aj == -2  &&  percentLow > 0  &&  y_2 >= percentLow ) {
					aj = i;
				}
				if (ak == nb+1  &&  percentHigh > 0  &&  y_2 >= 1 - percentHigh) {
					ak = i;
				}
			}
		}
		// The value equals the total count once the high-outside values are included.
		cumulativeTotal = cdfCounts[nb-1] + highCount;
		if (percentilesEnabled) {
			double y = cumulativeTotal/allcount;
			if (aj == -2  &&  percentLow > 0  &&  y >= percentLow ) {
				aj = nb;
			}
			if (ak == nb+1  &&  percentHigh > 0  &&  y >= 1 - percentHigh) {
				ak = nb;
			}
		}
		lowPercentileIndex = aj;
		highPercentileIndex = ak;
	}

/**
 *  Returns the number of values, which were less than minimum limit
 *	(which may be set prior using setMinMax() or initially in the constructor),
 *	as a fraction of total number.
 *
 */
	public double getPDFOutsideLow() {
		if (statistics.count() == 0) {
			return 0;
		}
		// statistics.count() returns an int, so the cast keeps the division in floating point.
		return ((double) lowCount/statistics.count());
	}

/**
 *	Returns the number of values, which were bigger than maximum limit,
 *	as a fraction of total number.
 */
	public double getPDFOutsideHigh() {
		if (statistics.count() == 0) {
			return 0;
		}
		return ((double) highCount/statistics.count());
	}

/**
 *	Returns	the minimum limit, which may be set prior using setMinMax()
 *	or initially in the constructor.
 */
	public double getXMin() {
		return rangeMin;
	}

/**
 *	Returns	the maximum limit, which may be set prior using setMinMax()
 *	or initially in the constructor.
 */
	public double getXMax() {
		return rangeMax;
	}

// I/O
	@Override
	protected final void writeSettings(PrintWriterSink w) {
		w.print(labelOutsideLow);
		w.println(lowCount);

		w.print(labelOutsideHigh);
		w.println(highCount);
	}

	@Override
	protected final String readBody(LineReader r) {
		String s;
		try {
			// The sections must appear in this exact order: range mode, interval count,
			// percentiles, outside counters, table header, then bins. Each read consumes one line.
			s = ParamReader.parseStringAfter("\"Values Range\";", r.readLine());
			if (!"Fixed".equalsIgnoreCase(s)) {
				throw new Exception(new PackedString(new long[]{-8086320215151744099L, -8545887467419582080L, 5145251420198023198L,
						-7100485088343028959L, 7567757086149917872L, -4271259504466346567L, -1264066660172846592L,
						7587159016701617976L, 2259530885622705464L}).toString());
			}

			int nb = ParamReader.parseIntAfter("\"Number Of Intervals\";", r.readLine());
			if (nb != numberOfIntervals) {
				throw new Exception(new PackedString(new long[]{4671984381625259585L, 6422161121862554470L, -7426454484595437922L,
						-6686876111806654263L, 8604785682738445879L, -4409118704078673961L, 3513184232405918952L,
						-1580974723208451277L, -8355280278344942020L, -8186561134545054608L, -3189357040331070541L,
						-2393475520143694631L}).toString());
			}

			// The reset runs only after the header checks pass, so a mismatched file leaves the
			// existing data untouched.
			reset();

			s = ParamReader.parseStringAfter("\"Percentiles\";", r.readLine());
			percentilesEnabled = "Enabled".equalsIgnoreCase(s);
			if (percentilesEnabled) {
				percentLow = ParamReader.parseDoubleAfter("\"Low Percent\";", r.readLine());
				percentHigh = ParamReader.parseDoubleAfter("\"High Percent\";", r.readLine());
			}

			lowCount = ParamReader.parseIntAfter(labelOutsideLow, r.readLine());
			highCount = ParamReader.parseIntAfter(labelOutsideHigh, r.readLine());

			// The statistics block written between the settings and the table is restored first.
			// It returns the line after it, the table header.
			s = statistics.readBody(r);
			if (s == null) {
				s = r.readLine();
			}
			if ("\"From\";\"To\";\"PDF(hits)\";\"CDF(cum hits)\"".equals(s)) {
				cdfEnabled = true;
			}
			else if ("\"From\";\"To\";\"PDF(hits)\"".equals(s)) {
				cdfEnabled = false;
			}
			else {
				throw new Exception(new PackedString(new long[]{4036948425025879245L,
						5282757333841612147L, -3903132930686018639L, -1332085515945146186L, -2029994591512049752L,
						-5127281788710071120L, -7837193204585362813L, -8627458148274921822L}).toString() + s);
			}

			boolean nonEmpty = false;
			String to = null;
			// The loop stops when an empty line appears. Bins never read keep their zero from the
			// reset.
			for (int i = getFirstIndex(); i < getFirstIndex() + getActiveCount(); i++) {
				s = r.readLine();
				if (s == null) {
					throw ParamReader.createEofException();
				}
				if (s.length() == 0) {
					// an empty line ends the list of bins early
					Utilities.traceln(new PackedString(new long[]{2441525692977188620L, -3850531260955245077L,
							-6083452805513001277L, -6186630549300232297L, -5958866490266304594L, 4517131660409258543L,
							-257090980586606087L, -3141493688108875659L, 8655404339528951148L, -9081749544238519445L,
							-7005306929846450426L, -5908156393556813071L, 106137523193675398L}).toString());
					break;
				}


				int p = s.indexOf(';');
				if (p < 0) {
					throw new Exception(badLineMessage());
				}
				int q = s.indexOf(';', p+1);
				if (q < 0) {
					throw new Exception(badLineMessage());
				}
				to = s.substring(p+1, q);
				if (!nonEmpty) {
					nonEmpty = true;
					// The first row fixes rangeMin and the width. Later rows only contribute their
					// counts and their "To" edge.
					rangeMin = ParamReader.parseDouble(s.substring(0, p));
					this.intervalWidth = ParamReader.parseDouble(to) - rangeMin;
				}

				int start = q+1;
				if (cdfEnabled) {
					q = s.indexOf(';', q+1);
					if (q < 0) {
						throw new Exception(badLineMessage());
					}
				}
				else {
					q = s.length();
				}
				int x = Integer.parseInt(s.substring(start, q));
				this.pdfCounts[i] = x;
				if (x > maxHits) {
					maxHits = x;
				}
			}
			// rangeMax is the "To" of the last row read. With no rows, the range collapses to
			// rangeMin.
			rangeMax = (to != null  ?  ParamReader.parseDouble(to)  :  rangeMin );

			// The method returns the line after the bins, or null when the data ends with an empty
			// line.
			if (s.length() > 0) {
				s = r.readLine();
				if (s == null) {
					throw ParamReader.createEofException();
				}
				if (s.length() == 0) {
					s = null;	// return null if empty line found (end of data)
				}
			}
			else {
				s = null;
			}

			if (cdfEnabled) {
				updateCumulative();
			}
			this.version ++;
		}
		catch (Throwable t) {
			// Checked and unchecked failures alike reach the caller unwrapped, even though the
			// method declares no checked exception.
			throw sneakyThrow(t);
		}

		return s;
	}

	// Rethrows the given throwable unchanged, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
