package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.support.LineReader;
import com.xj.anylogic.engine.internal.support.ParamReader;
import com.xj.anylogic.engine.internal.support.PrintWriterSink;

/**
 * A single numeric item of a chart
 */
public class DataItem extends ChartItem {

	/**
	 * Constructor
	 */
	public DataItem() {
		this.version = 0L;
		this.value = 0.0d;
	}
	
	
	/**
	 * Sets new value
	 */
	public void setValue(double value) {
		// Non-finite values are rejected, so the stored value is always finite.
		if(Double.isNaN(value) || value == Double.NEGATIVE_INFINITY || value == Double.POSITIVE_INFINITY)
			throw new RuntimeException("Invalid value: " + value);

		this.value = value;
		// The version is increased only after a valid value is stored.
		this.version++;
	}

	/**
	 * Returns the value
	 */
	public final double getValue() {
		return this.value;
	}

	
	/**
	 * Converts the item to a string
	 */
	@Override
	public String toString() {
		return Utilities.format(this.value);
	}


	/**
	 * Updates the item; does nothing
	 */
	@Override
	public void update() {
	}
	
	
	// *************************** data fields **************************

	/**
	 * Current value of the item
	 */
	private double value;
	
	
	// ***************** implementation of interface methods **************

	@Override
	protected final void writeBody(PrintWriterSink output, boolean terminate) {
		output.println(ParamReader.formatDouble(this.value));
	}

	@Override
	protected final String readBody(LineReader input) {
		// Goes through setValue, so parsed NaN or infinity is rejected and the version increases.
		this.setValue(ParamReader.parseDouble(input.readLine()));
		return null;
	}

	private static final long serialVersionUID = 3218494690348778002L;
	
}
