package com.xj.anylogic.engine;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Defines a variable that keeps its value for some specified delay time.
 * VariableDelay is used to simulate delay that produces propagation of the
 * change to a variable with some lag, The variable value follows the
 * delay(time) value provided previously. Underlying implementation of the
 * mechanism is based on storing snapshots of variable value in variable value
 * table for the period specified by the delay. Snapshots are stored at time
 * points spaced by the engine's time step.
 */
public class VariableDelay implements Serializable {
	
	private static final long serialVersionUID = -7758956657883566283L;
	
	/**
	 * True if the delay is zero or negative
	 */
	private final boolean zeroDelay;
	
	/**
	 * Readonly array holding delayed values that correspond to scalar variable
	 */
	private final double[] scalarSamples;
	
	/**
	 * Readonly array consisting of hyper-arrays (snapshot data structures are Hyper-arrays) holding delayed values that
	 * correspond to arrayed variable
	 */
	private final HyperArray[] arraySamples;
	
	/**
	 * Time for snapshot to be stored for next access to the delayed variable
	 */
	private double nextSampleTime;
	
	/**
	 * Points to the next snapshot position of delayed variable 
	 */
	private int index = 0;
	
	/**
	 * This value never changes. It is assigned the value of the time step when the VariableDelay was
	 * created.
	 */
	private final double timeStep;

	/**
	 * Creates new VariableDelay object holding scalar value
	 * @param delay period of time for which snapshots are kept 
	 * @param initialValue variable initial value stored that will be used before and while simulation time is less than period specified by delay
	 * @param a Helper object used by this class to collect missing runtime information
	 */
	public VariableDelay(double delay, double initialValue, ActiveObject a) {
		// A delay of zero or less keeps one slot that is refreshed on read, so the value is never
		// delayed.
		zeroDelay = delay <= 0;
		timeStep = a.getEngine().getHTOL();
		if( delay > 0 ) {
			// Ring buffer size, for example delay 1.0 and time step 0.3, is ceil(3.33), which is 4
			// slots.
			scalarSamples = new double[(int) Math.ceil(delay/a.getEngine().getHTOL())];
			Arrays.fill(scalarSamples, initialValue);
		} else {
			scalarSamples = new double[1];
			nextSampleTime = -1;
		}
		arraySamples = null;
	}
	
	/**
	 * Creates new VariableDelay object holding arrayed value
	 * @param delay period of time for which snapshots are kept
	 * @param a Helper object used by this class to collect missing runtime information
	 * @param dim Definition of array dimensions
	 */
	public VariableDelay(double delay, ActiveObject a, Dimension... dim) {
		zeroDelay = delay <= 0;
		timeStep = a.getEngine().getHTOL();
		if( !zeroDelay ) {
			arraySamples = new HyperArray[(int) Math.ceil(delay/a.getEngine().getHTOL())];
			arraySamples[0] = new HyperArray(dim);
			tagDefaultSampleArrayed(arraySamples[0]);
			for( int i = 1; i < arraySamples.length; i++) 
				arraySamples[i] = new HyperArray(arraySamples[0]);
			// A zero-delay object uses nextSampleTime as the time of its last read. -1 forces a
			// first refresh, as in the scalar constructor.
			nextSampleTime = 0;
		} else {
			arraySamples = new HyperArray[] { new HyperArray(dim) };
			nextSampleTime = -1;
		}
		scalarSamples = null;
	}
	
	/**
	 * Stores snapshot of delayed variable value to the internal storage at the indicated model time.
	 * 
	 * @param time Simulation time at which snapshot shall be captured 
	 */
	public void storeSample(double time) {
		if( zeroDelay )
			return;
		double delta = time - nextSampleTime;
		if( delta < 0 )
			return;
		// Whole time steps that were skipped are filled by repeating the previous sample, so each
		// slot stays one time step apart.
		while( delta >= timeStep ) {
			if( scalarSamples != null ) {
				// The slot before index, taken modulo the length, holds the most recent sample.
				scalarSamples[index] = scalarSamples[(index + scalarSamples.length - 1) % scalarSamples.length];
				index = (index + 1) % scalarSamples.length;
			} else {
				arraySamples[index].copyFrom(arraySamples[(index + arraySamples.length - 1) % arraySamples.length]);
				index = (index + 1) % arraySamples.length;
			}
			nextSampleTime += timeStep;
			delta -= timeStep;
		}
		if( scalarSamples != null ) {
			scalarSamples[index] = tagSampleScalar();
			index = (index + 1) % scalarSamples.length;
		} else {
			tagSampleArrayed(arraySamples[index]);
			index = (index + 1) % arraySamples.length;
		}
		nextSampleTime += timeStep;
	}
	
	/**
	 * The method is invoked every time a snapshot is taken to be stored for later access by VariableDelay.getScalar() method.
	 * @return snapshot of current variable value
	 */
	public double tagSampleScalar() {
		return 0;
	}
	
	/**
	 * The method is invoked every time a snapshot is taken to be stored for later access by VariableDelay.getArray() method.
	 * It fills the given array with the current variable value.
	 */
	public void tagSampleArrayed(HyperArray a) {
	}

	/**
	 * The method is invoked when the snapshots array used for keeping delayed variable value is initialized.
	 * It fills the given array with the default values for arrayed variable.
	 */
	public void tagDefaultSampleArrayed(HyperArray a) {
	}

	/**
	 * Returns scalar value of the delayed variable at the specified model time
	 * @param time Simulation time for which delayed variable value is requested 
	 * @return value of the delayed variable at the requested time
	 */
	public double getScalar(double time) {
		if( zeroDelay ) {
			if( nextSampleTime != time ) {
				scalarSamples[0] = tagSampleScalar();
				nextSampleTime = time;
			}
			return scalarSamples[0];
		} else
			return scalarSamples[sampleIndex(time, scalarSamples.length)];
	}
	
	/**
	 * After storing, index points at the oldest sample, which is delay ago. Each whole step of
	 * time past nextSampleTime moves the index forward one slot.
	 */
	private int sampleIndex(double time, int n) {
		double delta = time - nextSampleTime;
		if( delta < 0 )
			return index;
		else {
			int i = index;
			do {
				delta -= timeStep;
				i = (i + 1) % n;
			} while( delta >= 0 );
			return i;
		}
	}

	/**
	 * Returns arrayed value of the delayed variable at the specified model time.
	 * 
	 * @param time Simulation time for which delayed variable value is requested 
	 * @return value of the delayed variable at the requested time
	 */
	public HyperArray getArray(double time) {
		if( zeroDelay ) {
			if( nextSampleTime != time ) {
				tagSampleArrayed(arraySamples[0]);
				nextSampleTime = time;
			}
			return arraySamples[0];
		} else
			return arraySamples[sampleIndex(time, arraySamples.length)];
	}

}
