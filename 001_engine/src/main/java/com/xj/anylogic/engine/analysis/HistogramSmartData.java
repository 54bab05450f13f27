package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.support.LineReader;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.ParamReader;
import com.xj.anylogic.engine.internal.support.PrintWriterSink;

/**
 *	Histogram data block with more complex behaviour when too small or large values are added:
 *	increase range by shifting bins and widening intervals.
 */
public class HistogramSmartData extends HistogramData {
	private static final long serialVersionUID = 2312395612428666557L;

	private static final String labelLowerBound =	"\"Lower Bound\";";

	private final double initialWidth;
	private double lowerBound;
	private int firstIndex = 0;
	private int activeCount = 0;

	public HistogramSmartData(int nintervals, double intervalWidth, boolean cumulative, boolean percentiles, double low, double high) {
		super(nintervals, cumulative, percentiles, low, high);
		this.initialWidth = intervalWidth;

		this.intervalWidth = intervalWidth;
	}

/**
 *  Clears all data gathered before and restores the initial interval width.
 */
	public synchronized void reset() {
		super.reset();
		intervalWidth = initialWidth;
		firstIndex = 0;
		activeCount = 0;
	}

	public synchronized void add(double val) {
		int n = pdfCounts.length;
		double high;
		int ival;

		if (statistics.count() == 0) {
			// The first value is placed about in the middle of the bins. Example: n 10, width 1,
			// val 7.3 gives a lower bound of 7 - 5 = 2.
			lowerBound = (Math.floor(val/intervalWidth) - n/2) * intervalWidth;
		}
		else if (val - lowerBound > Integer.MAX_VALUE*intervalWidth) {
			throw new RuntimeException("The value you are adding [" + val + "] is too distant from others. Try to use larger intervals");
		}
		high = lowerBound + n*intervalWidth;
		double range = high - lowerBound;

		ival = (int) Math.floor((val - lowerBound)/intervalWidth);

		// The !(val >= high) test also sends NaN-free values that fall exactly on the upper edge
		// into the else branch.
		if (ival < n  &&  !(val >= high)) {
			if (ival < 0) {
				// To grow toward low values, the bins are first shifted right as far as the
				// current maximum allows. The range is coarsened only if the value still falls
				// below it.
				int maxIval = (int)((statistics.max() - lowerBound)/intervalWidth);
				int newMaxIval = Math.min(n-1, maxIval);
				this.shiftRight(n-1 - newMaxIval);
				if (ival + n-1 - newMaxIval < 0) {
					double mult = Math.ceil((lowerBound + range - val)/range);
					// The guard catches a value exactly on or below the edge that ceil left one
					// multiple short; one more merge step covers it.
					if (val < lowerBound - n*intervalWidth*(mult-1) ) {
						mult = (int) (mult + 1);
					}
					this.coarsenDown((int) mult);
				}
			}
		}
		else {
			// To grow toward high values, the bins are first shifted left so the current minimum
			// sits in bin 0, then coarsened if still short.
			int newMinIval = (int)((statistics.min() - (lowerBound))/intervalWidth);
			this.shiftLeft(newMinIval);

			if (val >= lowerBound + n*intervalWidth) {
				double mult = Math.ceil((val - (lowerBound))/range);
				if ((int) ((val - (lowerBound))/(intervalWidth*mult)) >= n) {
					mult = (int) (mult + 1);
				}
				this.coarsenUp((int) mult);
			}
		}
		if (ival == pdfCounts.length - 1  &&  val >= (lowerBound + n*intervalWidth)) {
			System.err.println("HistogramSmartData.add(): ival == pdf.length - 1 && val >= (low + n * intervalWidth)");
		}
		// The index is recomputed because shifting or coarsening may have changed the lower bound
		// and the width.
		ival = (int) ((val - (lowerBound))/intervalWidth);

		pdfCounts[ival]++;
		if (pdfCounts[ival] > maxHits) {
			maxHits = pdfCounts[ival];
		}
		statistics.add(val);

		// The active window covers the minimum through the larger of the maximum and the last bin.
		// It is what the I/O and the CDF iterate over.
		firstIndex = (int) ((statistics.min() - (lowerBound))/intervalWidth);
		activeCount = Math.max(n-1, (int) ((statistics.max() - (lowerBound))/intervalWidth)) + 1 - firstIndex;

		if (cdfEnabled) {
			updateCumulative();
		}
		version ++;
	}

	// Recomputes the cumulative counts over the active bins and the bins where the percentile limits are reached
	private void updateCumulative() {
		int nb = pdfCounts.length;
		double allcount = statistics.count();

		int aj = -1, ak = nb;
		// The CDF starts at zero at firstIndex, so empty bins before the first value are never
		// included.
		for (int i = firstIndex; i < firstIndex + activeCount; i++) {
			if (i == firstIndex) {
				cdfCounts[i] = pdfCounts[i];
			}
			else {
				cdfCounts[i] = cdfCounts[i-1] + pdfCounts[i];
			}

			if (percentilesEnabled) {
				double y = cdfCounts[i]/allcount;
				if (aj == -1  &&  percentLow > 0  &&  y >= percentLow ) {
					aj = i;
				}
				if (ak == nb  &&  percentHigh > 0  &&  y >= 1 - percentHigh) {
					ak = i;
				}
			}
		}
		lowPercentileIndex = aj;
		highPercentileIndex = ak;
	}

/**
 *	Returns the current width of the intervals in which this Histogram splits the range of values.
 *	The value is set in the constructor, but if too large or small values
 *	crop up during filling the Histogram with data, the interval width gets multiplied.
 *	So the final interval width may be far different (bigger) than what was set initially.
 */
	public double getIntervalWidth() {
		return intervalWidth;
	}

/**
 *	Returns the lower bound of the first bin of this Histogram.
 *	It moves when values outside the current range are added,
 *	so it may be farther left than the first arriving value in the data stream.
 */
	public double getLowerBound() {
		return lowerBound;
	}

	public double getXMin() {
		return lowerBound + firstIndex*intervalWidth;
	}

	public double getXMax() {
		return lowerBound + (firstIndex + activeCount)*intervalWidth;
	}

	@Override
	protected final int getFirstIndex() {
		return firstIndex;
	}

	@Override
	protected final int getActiveCount() {
		return activeCount;
	}

// I/O
	@Override
	protected final void writeSettings(PrintWriterSink w) {
		w.print("\"Initial Interval Width\";");
		w.println(ParamReader.formatDouble(this.initialWidth));

		w.print(labelLowerBound);
		w.println(ParamReader.formatDouble(lowerBound));
	}

	@Override
	protected final String readBody(LineReader r) {
		String s;
		try {
			s = ParamReader.parseStringAfter("\"Values Range\";", r.readLine());
			if (!"Automatically detected".equalsIgnoreCase(s)) {
				throw new Exception(new PackedString(new long[]{4511822044311531727L, 6174822542241146872L, 7730968351120894012L,
						-3450079832703946302L, 2030324466960828299L, 2136050645795608999L, 5534391571146379119L,
						6085855771192528846L, 5761521322921950535L, 4276260489790015855L, -6460133983901391805L})
						.toString());
			}

			int nb = ParamReader.parseIntAfter("\"Number Of Intervals\";", r.readLine());
			if (nb != numberOfIntervals) {
				throw new Exception(new PackedString(new long[]{4671984381625259585L, 6422161121862554470L, -7426454484595437922L,
						-6686876111806654263L, 8604785682738445879L, -4409118704078673961L, 3513184232405918952L,
						-1580974723208451277L, -8355280278344942020L, -8186561134545054608L, -3189357040331070541L,
						-2393475520143694631L}).toString());
			}

			reset();

			s = ParamReader.parseStringAfter("\"Percentiles\";", r.readLine());
			percentilesEnabled = "Enabled".equalsIgnoreCase(s);
			if (percentilesEnabled) {
				percentLow = ParamReader.parseDoubleAfter("\"Low Percent\";", r.readLine());
				percentHigh = ParamReader.parseDoubleAfter("\"High Percent\";", r.readLine());
			}

			double intWidth = ParamReader.parseDoubleAfter("\"Initial Interval Width\";", r.readLine());
			// Data is accepted only for the same initial width, because reset returns to that
			// width.
			if (intWidth != this.initialWidth) {
				throw new Exception(new PackedString(new long[]{6884416739411129969L, -845872574525500301L, -852015225613960690L,
						5651107203391611531L, 4041820620403524561L, 6428759796258025623L, 3194526893715528302L,
						6475242110176217943L, -5229654036232413886L, 2150132865824045452L, 5743607183378031503L,
						-7643988610244554924L, 7973355006209786256L}).toString());
			}

			// The lower bound is taken from the file. The statistics block that follows restores
			// count, min and max, from which firstIndex and activeCount are computed below.
			this.lowerBound = ParamReader.parseDoubleAfter(this.labelLowerBound, r.readLine());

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
			this.firstIndex = 0;
			this.activeCount = numberOfIntervals;

			for (int i = this.firstIndex; i < this.firstIndex + this.activeCount; i++) {
				s = r.readLine();
				if (s == null) {
					throw ParamReader.createEofException();
				}
				if (s.length() == 0) {
					// an empty line ends the list of bins early; without any bin the initial state is restored
					Utilities.traceln(new PackedString(new long[]{2441525692977188620L, -3850531260955245077L, -6083452805513001277L,
							-6186630549300232297L, -5958866490266304594L, 4517131660409258543L, -257090980586606087L,
							-3141493688108875659L, 8655404339528951148L, -9081749544238519445L, -7005306929846450426L,
							-5908156393556813071L, 106137523193675398L}).toString());
					if (!nonEmpty) {
						this.intervalWidth = initialWidth;
						this.firstIndex = 0;
						this.activeCount = 0;
					}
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
				if (!nonEmpty) {
					nonEmpty = true;
					this.intervalWidth = ParamReader.parseDouble(s.substring(p+1, q)) - ParamReader.parseDouble(s.substring(0, p));

					firstIndex = (int) ((statistics.min() - (lowerBound))/intervalWidth);
					activeCount = Math.max(numberOfIntervals-1, (int) ((statistics.max() - (lowerBound))/intervalWidth)) + 1 - firstIndex;

					// The loop restarts at the recomputed first index, and this row is written to
					// that bin.
					i = firstIndex;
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
				pdfCounts[i] = x;
				if (x > maxHits) {
					maxHits = x;
				}

			}

			if (s.length() > 0) {
				s = r.readLine();
				if (s == null) {
					throw ParamReader.createEofException();
				}
				if (s.length() == 0) {
					s = null;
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
			throw sneakyThrow(t);
		}

		return s;
	}

	// Rethrows the given throwable unchanged, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

// Internal: should be sync'ed outside
	// Merges each group of mult bins into one, keeping the lower bound
	private void coarsenUp(int mult) {
		if (mult == 1) {
			return;
		}

		int nc = pdfCounts.length;
		int i = 0;
		// Example: mult 3 over 10 bins gives groups 0-2, 3-5, 6-8 and 9 in bins 0..3. Bins 4..9
		// are then cleared.
		for (int j = 0; j < nc; j += mult) {
			int sum = 0;
			for (int l = j; l < j+mult && l < nc; l++) {
				sum = sum + pdfCounts[l];
			}
			i = j/mult;
			pdfCounts[i] = sum;
			if (pdfCounts[i] > maxHits) {
				maxHits = pdfCounts[i];
			}
		}
		for (int j = i+1; j < nc; j++) {
			pdfCounts[j] = 0;
		}
		// The lower bound stays put, so the covered range grows upward by a factor of mult.
		this.intervalWidth *= mult;
	}

	// Merges each group of mult bins into one, keeping the upper bound
	private void coarsenDown(int mult) {
		if (mult == 1) {
			return;
		}

		int nc = pdfCounts.length;
		int i = 0;
		for (int j = nc-1; j > -1; j = j - mult) {
			int sum = 0;
			for (int l = j; l > j-mult && l > -1; l--) {
				sum = sum + pdfCounts[l];
			}
			// Groups are taken from the top. The bin whose group ends at j lands so the last group
			// stays in bin nc-1. Example: nc 10, mult 2, j 9 gives 9, and j 7 gives 8.
			i = ((mult-1)*(nc-1) + j)/mult;
			pdfCounts[i] = sum;
			if (pdfCounts[i] > maxHits) {
				maxHits = pdfCounts[i];
			}
		}
		for (int j = i-1; j > -1; j--) {
			pdfCounts[j] = 0;
		}
		// The upper edge stays fixed, so the lower bound moves down by (mult-1) times the old
		// span.
		lowerBound = lowerBound - nc*intervalWidth*(mult-1);
		this.intervalWidth *= mult;
	}

	// Moves the bins n positions to the left, raising the lower bound
	private void shiftLeft(int n) {
		if (n == 0) {
			return;
		}

		int nc = pdfCounts.length;
		for (int i = 0; i + n < nc; i++) {
			pdfCounts[i] = pdfCounts[i + n];
		}
		// Vacated top bins are zeroed. This assumes n <= nc.
		for (int i = nc - n; i < nc; i++) {
			pdfCounts[i] = 0;
		}
		lowerBound = lowerBound + n*intervalWidth;
	}

	// Moves the bins n positions to the right, lowering the lower bound
	private void shiftRight(int n) {
		if (n == 0) {
			return;
		}

		int nc = pdfCounts.length;
		for (int i = nc-1; i > n-1; i--) {
			pdfCounts[i] = pdfCounts[i - n];
		}
		for (int i = n-1; i > -1; i--) {
			pdfCounts[i] = 0;
		}
		lowerBound = lowerBound - n*intervalWidth;
	}
}
