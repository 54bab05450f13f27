package com.xj.anylogic.engine;

import java.io.Serializable;
import java.util.Random;

public class CustomDistribution implements Serializable {

	private static final long serialVersionUID = 370375483283313803L;
	
	/**
	 * No interpolation: each value is taken with a probability
	 * proportional to its rate.
	 */
	public static final int INTERPOLATION_NONE = 0;

	/**
	 * Step interpolation: the rate is constant within each interval
	 * between consecutive values.
	 */
	public static final int INTERPOLATION_STEP = 1;

	/**
	 * Linear interpolation: the rate is interpolated linearly within each
	 * interval between consecutive values.
	 */
	public static final int INTERPOLATION_LINEAR = 2;

	/**
	 * Random number generator to return values by default.
	 */
	private Random random;

	/**
	 * Type of interpolation.
	 */
	private int interpolationType;

	/**
	 * Breakpoints of the distribution (arguments of the table function).
	 */
	private double[] values;

	/**
	 * Rates of the distribution (values of the table function).
	 */
	private double[] rates;

	/**
	 * Cumulative probabilities for each break point.
	 */
	private double[] cumulative;
	
	/**
	 * Integral of rates over defined range of values.
	 */
	private double integral;

	/**
	 * Creates custom distribution.
	 * Note: values and rates will be sorted.
	 * @param values breakpoints of the distribution
	 * @param rates statistical rates of distribution
	 * @param interpolationType type of distribution 
	 */
	public CustomDistribution(double[] values, double[] rates, int interpolationType) {
		// The caller's arrays are kept and sorted in place, so the caller sees the reordering.
		this.values = values;
		this.rates = rates;
		this.interpolationType = interpolationType;
		if (values.length != rates.length) {
			throw new RuntimeException("Custom distribution value and rate arrays must be of the same length");
		}
		// At least two points are needed because sampling always works on an interval between two
		// breakpoints.
		if (values.length <= 1) {
			throw new RuntimeException("Custom distribution must have at least two values");
		}
		boolean swapped;
		// Bubble sort by value that swaps rates along with values so each pair stays together.
		do {
			swapped = false;
			for (int i=0; i<values.length-1; i++) {
				if (values[i+1] < values[i]) {
					double e = values[i];
					values[i] = values[i+1];
					values[i+1] = e;
					double r = rates[i];
					rates[i] = rates[i+1];
					rates[i+1] = r;
					swapped = true;
				}
			}
		} while (swapped);
		for (int i=0; i<values.length-1; i++) {
			if (values[i] == values[i+1]) {
				throw new RuntimeException("Custom distribution cannot have duplicate values: " + values[i]);
			}
		}
		for (int i=0; i<rates.length; i++) {
			if (rates[i] < 0) {
				throw new RuntimeException("Negative probability rate in custom distribution: " + rates[i]);
			}
		}
		integral = 0;
		cumulative = new double[values.length];
		switch (interpolationType) {
		case INTERPOLATION_NONE:
			// Cumulative rates are used as weights
			for (int i=0; i<rates.length; i++) {
				// With no interpolation, cumulative[i] is the total of the rates before i; rates
				// {1,3} give cumulative {0,1} and integral 4.
				cumulative[i] = integral;
				integral += rates[i]; // sum of rates
			}
			break;
		case INTERPOLATION_STEP:
			// Cumulative integral on distribution gives real cumulative probability 
			for (int i=1; i<values.length; i++) {
				// With step interpolation, the rate of point i-1 covers the interval that starts at
				// it, as in the table function. For values {0,2} and rates {5,_} the integral is 10.
				integral += rates[i-1] * (values[i] - values[i-1]); // integral of rates
				cumulative[i] = integral;
			}
			break;
		case INTERPOLATION_LINEAR:
			// Cumulative integral on distribution gives real cumulative probability
			for (int i=1; i<values.length; i++) {
				// Trapezoid area for each interval: values {0,2} with rates {1,3} give (1+3)*2/2 =
				// 4.
				integral += (rates[i] + rates[i-1]) * (values[i] - values[i-1]) / 2;
				cumulative[i] = integral;
			}
			break;
		default:
			throw new RuntimeException("Invalid interpolation type in custom distribution: " + interpolationType);
		}
		// A zero total would make sampling meaningless, so all-zero rates are rejected.
		if (integral <= 0) {
			throw new RuntimeException("Rate integral in custom distribution must be poitive");
		}
	}

	/**
	 * Creates custom distribution having arguments and values of the given table function.
	 * Note: values and rates will be sorted.
	 * @param function table function holding breakpoints and rates of the distribution
	 */
	public CustomDistribution(TableFunction function) {
		this(function.getArguments(), function.getValues(), validateInterpolationType(function.getInterpolationType()));
	}

	/**
	 * Creates custom distribution.
	 * Note: values and rates will be sorted.
	 * @param values breakpoints of the distribution
	 * @param rates statistical rates of distribution
	 * @param interpolationType type of distribution 
	 * @param random random generator, used by default
	 */
	public CustomDistribution(double[] values, double[] rates, int interpolationType, Random random) {
		this(values, rates, interpolationType); 
		this.random = random;
	}

	/**
	 * Creates custom distribution having arguments and values of the given table function.
	 * Note: values and rates will be sorted.
	 * @param function table function holding breakpoints and rates of the distribution
	 * @param random random generator, used by default
	 */
	public CustomDistribution(TableFunction function, Random random) {
		this(function);
		this.random = random;
	}

	/**
	 * Generates random value basing of the defined distribution using provided rng.
	 * @param rng random number generator
	 * @return generated value
	 */
	public double get(Random rng) {
		double r = Utilities.uniform(0, integral, rng);
		int i = 0;
		int j = cumulative.length-1;
		// Binary search for cumulative[i] <= r < cumulative[j] with j = i + 1.
		while (j-i > 1) {
			int k = (i+j)/2;
			if (r < cumulative[k]) {
				j = k;
			} else {
				i = k;
			}
		}
		// distribution is between values[i] and values[j]
		if (interpolationType == INTERPOLATION_NONE) {
			// With no interpolation only breakpoints are returned; r at or above cumulative[j]
			// means its weight band belongs to j.
			if (cumulative[j] <= r) {
				return values[j];
			} else {
				return values[i];
			}
		} else if (cumulative[i] == cumulative[j]) { // there is no rate in the interval
			return values[i];
		} else if (interpolationType == INTERPOLATION_STEP) {
			// Uniform distribution on the interval
			double x = Utilities.uniform(rng);
			return values[i] + x * (values[j] - values[i]);
		} else {
			// Inverse of the integral of a linearly interpolated rate,
			// with rates normalized by their mean on the interval
			double r1 = rates[i];
			double r3 = rates[j];
			double b = 0.5 * (r1 + r3);
			double k1 = r1 / b;
			double k3 = r3 / b;

			final double k;
			if (k1 == k3) {
				double x = Utilities.uniform(rng);
				k = x;
			} else {		
				double x = Utilities.uniform(rng);					
				// Inverts the CDF of a linear density on [0,1]: solves k1*k + (k3-k1)*k^2/2 = x.
				// With k1=0.5, k3=1.5 and x=0.5, k = (sqrt(1.25)-0.5)/1 ≈ 0.618.
				k = (Math.sqrt(k1 * k1 + 2 * (k3 - k1) * x) - k1) / (k3 - k1);
			}
			return values[i] + k * (values[j] - values[i]);				
		}
	}

	/**
	 * Generates random value basing of the defined distribution using default rng if it's not null.
	 * If no rng defined, runtime error occurs.
	 * @return generated value
	 */
	public double get() {
		if (random == null) {
			throw new RuntimeException("Custom distribution get() method with no parameters was called while no random number generator is set (use either constructor with RNG or get(Random) method with RNG parameter)");
		}
		return get(random);
	}
	
	/**
	 * Prepares string description of the distribution.
	 * @return a string description of all the properties of the distribution
	 */
	public String toString() {
		String s = "CustomDistribution\n";
		s += "Interpolation type: ";
		switch (interpolationType) {
		case INTERPOLATION_NONE:
			s += "No interpolation";
			break;
		case INTERPOLATION_STEP:
			s += "Step";
			break;
		case INTERPOLATION_LINEAR:
			s += "Linear";
			break;
		default:
		}
		s += "\nRandom number generator: " + (random == null ? "Not set" : "Set");
		s += "\n" +	values.length + " rows\n";
		for (int i = 0; i < values.length; i++) {
			s += Utilities.format(values[i]) + "\t" + Utilities.format(rates[i]) + "\n";
		}
		return s;
	}

	private static double inverseLinear(Random rng, double k1, double k3) {
		if (k1 == k3) {
			double x = Utilities.uniform(rng);
			return x;
		} else {		
			double x = Utilities.uniform(rng);					
			return (Math.sqrt(k1 * k1 + 2 * (k3 - k1) * x) - k1) / (k3 - k1);
		}
	}

	/**
	 * Only TableFunction interpolation codes 0 to 2 are accepted; they map directly to this
	 * class's constants.
	 */
	private static int validateInterpolationType(int interpolationType) {
		switch (interpolationType) {
		case 0:
			return INTERPOLATION_NONE;
		case 1:
			return INTERPOLATION_STEP;
		case 2:
			return INTERPOLATION_LINEAR;
		}
		throw new RuntimeException("Custom distribution does not support this interpolation type of TableFunction: " + interpolationType);
	}
}
