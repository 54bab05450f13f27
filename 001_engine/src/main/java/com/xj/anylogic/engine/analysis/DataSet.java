package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.TableFunction;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.support.LineReader;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.ParamReader;
import com.xj.anylogic.engine.internal.support.PrintWriterSink;

/**
 * A data set of a chart
 */
public class DataSet extends ChartItem {

	/**
	 * Constructor
	 * 
	 * @param capacity the max size of the set (how much <code>(x, y)</code> pairs it can hold)
	 */
	public DataSet(int capacity) {
		super();

		// A zero capacity would make the modulo in add divide by zero.
		if(capacity <= 0) {
			throw new RuntimeException("Size of the DataSet must be positive: " + capacity);
		}

		this.capacity = capacity;
		xs = new double[this.capacity];
		ys = new double[this.capacity];

		this.reset();
	}

	
	/**
	 * Removes all data points from the set and sets x and y ranges to default
	 */
	public synchronized void reset() {
		// The ranges start inverted, so the first added point sets both the minimum and maximum.
		minX = Double.POSITIVE_INFINITY;
		maxX = Double.NEGATIVE_INFINITY;
		minY = Double.POSITIVE_INFINITY;
		maxY = Double.NEGATIVE_INFINITY;
		
		lastIndex = -1;
		full = false;
		
		version++;
	}
	
	
	/**
	 * Sets the current capacity of the data set (number of data points which can be kept inside the set).<br>
	 * The latest data points which fit into the new capacity are kept in their original order.
	 * 
	 * @param capacity the new capacity of the set
	 */
	public synchronized void setCapacity(int capacity) {
		if(capacity <= 0) {
			throw new RuntimeException("Capacity of the DataSet must be positive: " + capacity);
		}

		double[] xs = new double[capacity];
		double[] ys = new double[capacity];
		// Keeps only the newest points; with 5 points and a new capacity of 3, the last 3 points
		// are copied into indices 0..2.
		int size = Math.min(this.size(), capacity);
		
		minX = Double.POSITIVE_INFINITY;
		maxX = Double.NEGATIVE_INFINITY;
		minY = Double.POSITIVE_INFINITY;
		maxY = Double.NEGATIVE_INFINITY;

		int index = lastIndex;
		for(int i = size - 1; i >= 0; i--) {
			xs[i] = this.xs[index];
			if(xs[i] < minX) {
				minX = xs[i];
			}
			if(xs[i] > maxX) {
				maxX = xs[i];
			}
			ys[i] = this.ys[index];
			if(ys[i] < minY) {
				minY = ys[i];
			}
			if(ys[i] > maxY) {
				maxY = ys[i];
			}
			// Steps back around the old ring; the capacity is added so that index -1 wraps to
			// capacity-1 rather than giving a negative result.
			index = (this.capacity + index - 1) % this.capacity;
		}
		
		this.capacity = capacity;
		this.xs = xs;
		this.ys = ys;
		lastIndex = size - 1;
		// The points are now stored linearly from 0, so lastIndex is size-1.
		full = (size == capacity);
		
		version++;
	}
	
	/**
	 * Obtains the current capacity of the data set
	 * 
	 * @return the current capacity of the data set
	 */
	public int getCapacity() {
		return capacity;
	}

	public void allowDuplicateY(boolean allow) {
		duplicateYFlag = allow;
	}
	
	public boolean duplicateYAllowed() {
		return duplicateYFlag;
	}
	
	public void allowDuplicateX(boolean allow) {
		duplicateXFlag = allow;
	}
	
	public boolean duplicateXAllowed() {
		return duplicateXFlag;
	}
	
	public synchronized void add(double x, double y) {
		version++;

		boolean w = false;
		// With duplicates off, a repeat of the last x or y overwrites the last point in place
		// instead of appending.
		if ( !duplicateXFlag && (lastIndex >= 0) && (x == xs[lastIndex]) ) {
			ys[lastIndex] = y;
			w = true;
		}
		if ( !duplicateYFlag && (lastIndex >= 0) && (y == ys[lastIndex]) ) {
			xs[lastIndex] = x;
			w = true;
		}

		// Ranges only widen here; an overwritten last point can leave stale bounds.
		if ( x < minX ) minX = x;
		if ( x > maxX ) maxX = x;
		if ( y < minY ) minY = y;
		if ( y > maxY ) maxY = y;

		if ( w )
			return;

		if( !full && (lastIndex + 1 == capacity) )   // become full - need change ranges;
			full = true;

		lastIndex = (lastIndex + 1) % capacity;
		boolean needNewRange = false;
		if ( full ) {
			double oldX = xs[lastIndex];
			double oldY = ys[lastIndex];
			// An evicted point lying on a bound may have been the only extreme, so the whole
			// buffer is rescanned; the buffer is full, so every slot holds valid data.
			if( oldX <= minX || maxX <= oldX || oldY <= minY || maxY <= oldY )   // overwritten point is on ranges bound - change range needed
				needNewRange = true;
		}

		xs[lastIndex] = x;
		ys[lastIndex] = y;

		if ( needNewRange ) {
			minX = Double.POSITIVE_INFINITY;
			maxX = Double.NEGATIVE_INFINITY;
			minY = Double.POSITIVE_INFINITY;
			maxY = Double.NEGATIVE_INFINITY;
			for(int k = 0; k < xs.length; k++) {
				double cx = xs[k];
				double cy = ys[k];
				if ( cx < minX ) minX = cx;
				if ( cx > maxX ) maxX = cx;
				if ( cy < minY ) minY = cy;
				if ( cy > maxY ) maxY = cy;
			}
		}
	}
	
	public synchronized void fillFrom(DataSet another) {

		capacity = another.capacity;
	
		xs = new double[another.xs.length];
		ys = new double[another.ys.length];
		System.arraycopy(another.xs, 0, xs, 0, another.xs.length);
		System.arraycopy(another.ys, 0, ys, 0, another.ys.length);
	
		lastIndex = another.lastIndex;
		full = another.full;
		minX = another.minX;
		maxX = another.maxX;
		minY = another.minY;
		maxY = another.maxY;
		
		version++;

	}
	
	public synchronized void fillFrom(TableFunction another) {
		reset();
		double[] xs = another.getArguments();
		double[] ys = another.getValues();
		// The capacity equals the table length; the duplicate settings may still merge points, so
		// size can be smaller.
		setCapacity(xs.length);
		for(int i = 0; i < xs.length; i++)
			add(xs[i], ys[i]);
		version++;
	}
	
	/**
	 * Updates the set; does nothing
	 */
	@Override
	public void update() {
	}
	

	/**
	 * Returns the minimal x present in the set
	 * 
	 * @return the minimum of x's present in the set
	 */
	public double getXMin() {
		return minX;
	}
	
	/**
	 * Returns the maximal x present in the set
	 * 
	 * @return the maximum of x's present in the set
	 */
	public double getXMax() {
		return maxX;
	}

	/**
	 * Returns the minimal y present in the set
	 * 
	 * @return the minimum of y's present in the set
	 */
	public double getYMin() {
		return minY;
	}
	
	/**
	 * Returns the maximal y present in the set
	 * 
	 * @return the maximum of y's present in the set
	 */
	public double getYMax() {
		return maxY;
	}
	
	
	/**
	 * Obtains the number of data points present in the set
	 * 
	 * @return the number of data points present in the set
	 */
	public synchronized int size() {
		if(full) {
			return capacity;
		}
		return lastIndex + 1;
	}
	
	
	/**
	 * Returns the <code>index</code>th x-value of the set
	 * 
	 * @param index the number of x-value to be obtained
	 * @return the specified x-value
	 */
	public synchronized double getX(int index) {
		if(index < 0 || this.size() <= index) {
			throw new RuntimeException("There is no data item with this index: " + index);
		}
		// When full, the oldest point sits just after lastIndex, so index 0 maps to lastIndex+1;
		// for example, with capacity 4 and lastIndex 1, index 0 maps to slot 2.
		return this.xs[((full ? lastIndex + 1 : 0) + index) % capacity];
	}
	
	/**
	 * Returns the <code>index</code>th y-value of the set
	 * 
	 * @param index the number of y-value to be obtained
	 * @return the specified y-value
	 */
	public synchronized double getY(int index) {
		if(index < 0 || this.size() <= index) {
			throw new RuntimeException("There is no data item with this index: " + index);
		}
		return this.ys[((full ? lastIndex + 1 : 0) + index) % capacity];
	}
	
	
	@Override
	public synchronized String toString() {
		String result = "";
		// Output is capped at 1000 points to keep the string bounded.
		int size = Math.min(this.size(), 1000);
		for(int i = 0; i < size; i++) {
			result += Utilities.format(this.getX(i)) + "\t" + Utilities.format(this.getY(i)) + "\n";
		}
		if(this.size() > size) {
			result += "... " + (this.size() - size) + " more items";
		}
		return result;
	}

	
	// ************************* data fields ************************
	
	/*
	 * The max size of the set
	 */
	private int capacity;
	
	/**
	 * If false, a point whose y-value equals the y-value of the last point replaces the x-value
	 * of the last point instead of extending the set. Initially true.
	 */
	private boolean duplicateYFlag = true;

	/**
	 * If false, a point whose x-value equals the x-value of the last point replaces the y-value
	 * of the last point instead of extending the set. Initially true.
	 */
	private boolean duplicateXFlag = true;
	
	/*
	 * Holds x and y values in ring buffers of the set's capacity
	 */
	private double[] xs, ys;
	
	/*
	 * Index of the last entered point
	 */
	private int lastIndex;

	/*
	 * Flag if the set is full (contains <code>capacity</code> elements)
	 */
	private boolean full;
	
	/*
	 * Minimal and maximal x and y values present in the set
	 */
	private double minX, maxX, minY, maxY;

	
	
	private static final long serialVersionUID = 879409527620309777L;
	
	// ***************** implementation of interface methods **************
	

	@Override
	protected final void writeBody(PrintWriterSink output, boolean terminate) {
		
		//write header
	    output.println("\"x\";\"y\"");
		
		int size = this.size();
		for(int i = 0; i < size; i++) {
			output.print(ParamReader.formatDouble(this.getX(i)));
			output.printSemicolon(';');
			output.print(ParamReader.formatDouble(this.getY(i)));
			// Each point ends with a newline, and an empty line ends the block; readBody relies on
			// that empty line.
			output.writer.println();
		}
		output.writer.println();
		
	}

	@Override
	protected final String readBody(LineReader input) {
		try
		{
		String line = input.readLine();
		if (!"\"x\";\"y\"".equals(line)) {
			throw new Exception(new PackedString(new long[]{7137675902388194288L,
					-5264460025367693935L, -5879650001206307445L, 1467711029963876304L, -6984641245725518802L,
					4121300322514611004L, -8002299495977562648L}).toString() + line);
		}
		
		// Existing points are cleared only after the header has been checked.
		this.reset();
		
		while (true) {
			line = input.readLine();
			if (line == null)
				throw ParamReader.createEofException();
			// An empty line ends the data; reaching the end of input before it is an error.
			if (line.length() == 0)
				break;
			int index = line.indexOf(';');
			if (index < 0) {
				throw new Exception(new PackedString(new long[]{-8800403240953912097L, -4385337207593804824L,
						-4319975508989686033L, -596532152961924412L, 2138451904124436147L, 3796251620247358897L,
						-6868776318828573241L, -8135342607499967498L}).toString());
			}
			

			// Points go through add, so the duplicate settings and capacity apply while reading.
			this.add(ParamReader.parseDouble(line.substring(0, index)),

					 ParamReader.parseDouble(line.substring(index + 1)));
		}
		
		return null;

		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	

	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T { throw (T) throwable; }
	 
}
