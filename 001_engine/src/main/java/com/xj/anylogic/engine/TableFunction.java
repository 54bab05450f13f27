package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.SnapshotUtils;

import java.io.Serializable;

/**
 * Represents piecewise-defined table function.
 *
 * The function behavior includes interpolation method and actions to undertake when an argument is queried which cannot be matched against any of the values defined for argument in table. 
 */
public class TableFunction implements Serializable {
	private static final long serialVersionUID= 1850888821115257512L;
	
	/**
	 * No interpolation
	 */
	public final static int INTERPOLATION_NONE = 0;
	/**
	 * Step interpolation
	 */
	public final static int INTERPOLATION_STEP = 1;
	/**
	 * Linear interpolation
	 */
	public final static int INTERPOLATION_LINEAR = 2;
	/**
	 * Spline interpolation
	 */
	public final static int INTERPOLATION_SPLINE = 3;

	/**
	 * Return error by default
	 */
	public final static int OUTOFRANGE_ERROR = 0;
	/**
	 * Return nearest value defined in table
	 */
	public final static int OUTOFRANGE_NEAREST = 1;
	/**
	 * Return default value defined for TableFunction
	 */
	public final static int OUTOFRANGE_CUSTOM = 2;
	/**
	 * Return periodic values by repeating the specified table
	 */
	public final static int OUTOFRANGE_REPEAT = 3;
	
	private int interpolationType;
	private int outOfRangeAction;
	private double outOfRangeDefaultValue;
	private double[] arguments;
	private double[] values;
		
	/**
     * The pre-computed second derivatives of the interpolating function
     * when the interpolation method is spline.
	 */
	private double[] splineSecondDerivatives;
	
	/**
	 * Parameter list:
	 * arguments - a list of argument numbers, values - list of function values corresponding to arguments
	 * Lists shall be of the same length; they are sorted by argument values in ascending order.
	 */
	public TableFunction(double[] arguments, double[] values, int interpolationType, int outOfRangeAction, double outOfRangeDefaultValue){
		checkInterpolationType(interpolationType);
		this.interpolationType = interpolationType;
		checkOutOfRangeAction(outOfRangeAction);
        this.outOfRangeAction = outOfRangeAction;
		this.outOfRangeDefaultValue = outOfRangeDefaultValue;
		setArgumentsAndValues(arguments, values);
	}
	
	/**
	 * Calculates the value of the table function for the given argument
	 */
	public double get(double argument) {
		// With no interpolation only an exact argument match returns a value; any other argument,
		// and an empty table, throws whatever the out-of-range action is.
		if (interpolationType == INTERPOLATION_NONE) {
			if (arguments.length >= 2) {
				int index = findInterval(argument);
				if (argument == arguments[index])
					return values[index];
			} else if (arguments.length == 1 && argument == arguments[0])
				return values[0];
			
			// Table function and interpolation is specified as 'None' but there was no exact
			// matching argument in table function.
			// Maybe table function has no records (empty).
			// Mark this situation by throwing an exception.
			throw new RuntimeException("The argument of the table function with no interpolation does not match any entry: " + argument);
		}

		double outOfRangeValue = Double.NaN;
		// With fewer than two rows there is no interval. NEAREST and REPEAT give the single value,
		// or NaN for an empty table, and CUSTOM gives the default.
		if (arguments.length < 2) {
			if (arguments.length == 1) {
				outOfRangeValue = values[0];
				if (argument == arguments[0]) // If there is exact match with the only argument that table function has
					return outOfRangeValue;
			}
			
			switch (outOfRangeAction) {
			case OUTOFRANGE_ERROR:
				throw new RuntimeException("Table function argument out of range: " + argument);
			case OUTOFRANGE_NEAREST:
				return outOfRangeValue;
			case OUTOFRANGE_CUSTOM:
				return outOfRangeDefaultValue;
			case OUTOFRANGE_REPEAT:
				return outOfRangeValue;
			}
		}
		
		// The range checks below read arguments[0], so tables of two or more rows only reach here;
		// an empty table in ERROR mode has thrown already.
		if (argument < arguments[0] ||arguments[arguments.length-1] < argument) {
			switch (outOfRangeAction) {
			case OUTOFRANGE_ERROR:
				throw new RuntimeException("Table function argument out of range: " + argument);
			case OUTOFRANGE_NEAREST:
				if (argument < arguments[0]) {
					return values[0];
				} else {
					return values[values.length-1];
				}
			case OUTOFRANGE_CUSTOM:
				return outOfRangeDefaultValue;
			case OUTOFRANGE_REPEAT:
				// Repeat table values periodically
				double range = arguments[arguments.length-1] - arguments[0];
				double relativeArg = argument - arguments[0];
				// The cast truncates toward zero, so an argument below the table gives times of 0
				// or less and is shifted up by (-times + 1) periods. For a table 0..10 with
				// argument -3, times is 0 and the argument becomes 7.
				int times = (int)(relativeArg / range);
				if (times > 0)
					argument = argument - (times * range);
				else
					argument = argument + (-times + 1) * range;
				// A result equal to the last argument, or one pushed outside by rounding, is
				// mapped to the first argument, since both ends of the period share a position.
				if (argument < arguments[0] || argument >= arguments[arguments.length-1])
					argument = arguments[0];
				break;
			}			
		}

		// findInterval asserts that the argument is in range, so the out-of-range handling above
		// must have run first.
		int index = findInterval(argument);
		switch (interpolationType) {
		case INTERPOLATION_STEP:
			return values[findInterval(argument)];
		case INTERPOLATION_LINEAR:
			// An argument equal to the last table argument has no right neighbour, so the last
			// value is returned directly.
			if (index == arguments.length-1)
				return values[arguments.length-1];
			else 
				return values[index] + (values[index+1] - values[index]) * (argument - arguments[index]) / (arguments[index+1] - arguments[index]);			
		case INTERPOLATION_SPLINE:
			if (index == arguments.length-1)
				return values[arguments.length-1];
			else {
		        // Evaluate the cubic spline on the interval [arguments[index], arguments[index+1]]
		        double h = arguments[index+1] - arguments[index];
		        // a and b are the barycentric weights of the argument within the interval; they
		        // sum to 1 and each lies in 0..1.
		        double a = (arguments[index+1] - argument)/h;
		        double b = (argument - arguments[index])/h;
		        return a*values[index]+b*values[index+1]+((a*a*a-a)*splineSecondDerivatives[index]+(b*b*b-b)*splineSecondDerivatives[index+1])*(h*h)/6.0;
			}
		}
				
		// Only reachable if the interpolation type bypassed the setter checks.
		throw new RuntimeException("Table function interpolation type is invalid: " + this.interpolationType);
	}
	
	/**
	 * Gives new arguments and values to the table function. Arguments are sorted in
	 * ascending order together with their values.
	 */
	public void setArgumentsAndValues(double[] arguments, double[] values) {
		// The caller's arrays are kept and sorted in place, not copied, so the caller sees the
		// reordering and later edits reach this table.
		this.arguments = arguments;
		this.values = values;
        // The arrays are assigned before the length check, so a mismatch throws with the fields
        // already replaced.
        if(arguments.length != values.length)
			throw new RuntimeException("Table function argument and value arrays must be of the same length");

		// Bubble sorting arguments and values.
		if (arguments.length > 1) {
			while(true) {
				// Here "sorted" means a swap happened in this pass; the loop ends after a pass
				// with no swaps.
				boolean sorted = false;

				for (int i = 0; i < arguments.length - 1; i++) {
					if (arguments[i+1] < arguments[i]) {
						double temp = arguments[i];
						arguments[i] = arguments[i+1];
						arguments[i+1] = temp;

						temp = values[i];
						values[i] = values[i+1];
						values[i+1] = temp;
						
						sorted = true;
					}
				}

				if (!sorted)
					break;
			}
			
			// Equal adjacent arguments would give a zero-width interval and a division by zero in
			// linear and spline interpolation.
			for (int i = 0; i < arguments.length - 1; i++)
				if (arguments[i] == arguments[i + 1])
					throw new RuntimeException("Table function cannot have duplicate arguments: " + arguments[i]);
		}
		
        // The spline coefficients depend on the data and must be recomputed whenever the data
        // changes.
        if(interpolationType == INTERPOLATION_SPLINE) {
            computeSplineCoefficients();
        }
	}
	
	/**
	 * Returns arguments list that this table function uses.
	 */
	public double[] getArguments() {
		return arguments;
	}
	
	/**
	 * Returns values list that this table function uses.
	 */
	public double[] getValues() {
		return values;
	}
	
	/**
	 * Returns amount of rows (size) of the table function
	 */
	public int getLength() {
		return arguments.length;
	}
	
	/**
	 * Returns next argument that is defined in table function starting from argument specified
	 */
	public double getNextArgument(double argument) {
		int index;
		double shiftRepeatPeriod = 0;
		// With fewer than two rows the REPEAT period is undefined, so the single argument is
		// returned only while still ahead, and infinity otherwise.
		if (arguments.length < 2) {
			if (arguments.length == 1 && argument < arguments[0])
				return arguments[0]; 
			else
				return Double.POSITIVE_INFINITY;
		}
		
		if (outOfRangeAction != OUTOFRANGE_REPEAT) {
			if(argument < arguments[0]) {
				return arguments[0];
			} else if (arguments[arguments.length-1] <= argument) {
				return Double.POSITIVE_INFINITY;
			}
			index = findInterval(argument);
			return arguments[index + 1];
		} else {
			// Repeat table values periodically
			if (argument < arguments[0] || arguments[arguments.length-1] <= argument) {
				/* 
				 * When dealing with periodically repeating values, transform this
				 * value to an argument within the range (first argument .. last argument)
				 * of the table for future processing.
				 */
				double range = arguments[arguments.length-1] - arguments[0];
				double relativeArg = argument - arguments[0];
				// This mirrors the periodic shift in get(). shiftRepeatPeriod records the offset
				// so the result can be translated back to the caller's time axis.
				int times = (int)(relativeArg / range);
				if (times > 0)
					shiftRepeatPeriod = -times * range;
				else
					shiftRepeatPeriod = (-times + 1) * range;
				argument = Utilities.limit(arguments[0], argument + shiftRepeatPeriod,
						arguments[arguments.length-1]);
				// The last argument starts the next period, so the position wraps to the first
				// argument and the shift grows by one more period. For 0..10 and argument 10 the
				// result is 12 minus minus 10... concretely the next argument 2 plus 10.
				if (argument == arguments[arguments.length-1]) {
					argument = arguments[0];
					shiftRepeatPeriod = shiftRepeatPeriod - range;
				}
			}
			index = findInterval(argument);
			return (arguments[index + 1] - shiftRepeatPeriod);
		}
	}

	/**
	 * Sets interpolation type for table function
	 * @param interpolationType
	 * allowed values: INTERPOLATION_NONE, INTERPOLATION_STEP, INTERPOLATION_LINEAR,
	 *  INTERPOLATION_SPLINE
	 */
	public void setInterpolationType(int interpolationType) {
		checkInterpolationType(interpolationType);
		this.interpolationType = interpolationType;
		// Only refresh interpolation coefficients when table function is initialized 
		// and it's arguments and values are defined. 
        if(arguments != null && this.interpolationType == INTERPOLATION_SPLINE) {
            computeSplineCoefficients();
        }
	}

	private static void checkInterpolationType(int interpolationType) {
		if(interpolationType != INTERPOLATION_NONE &&
		   interpolationType != INTERPOLATION_STEP &&
		   interpolationType != INTERPOLATION_LINEAR &&
		   interpolationType != INTERPOLATION_SPLINE)
			throw SnapshotUtils.prepareException(new IllegalArgumentException(
					"Invalid interpolation type specified: " + interpolationType + ". " + 
					"Valid types are: INTERPOLATION_NONE, " + 
						"INTERPOLATION_STEP, INTERPOLATION_LINEAR, " +
						"INTERPOLATION_SPLINE." ));
	}
	
	/**
	 * Returns interpolation type used currently
	 */
	public int getInterpolationType() {
		return interpolationType;
	}
	
	/**
	 * Sets action to undertake when argument is out of range defined for table function
	 * @param outOfRangeAction
	 * allowed values: OUTOFRANGE_ERROR, OUTOFRANGE_NEAREST, OUTOFRANGE_CUSTOM,
	 *  OUTOFRANGE_REPEAT
	 */
	public void setOutOfRangeAction(int outOfRangeAction) {
		checkOutOfRangeAction(outOfRangeAction);
		this.outOfRangeAction = outOfRangeAction;
	}

	private static void checkOutOfRangeAction(int outOfRangeAction) {
		if(outOfRangeAction != OUTOFRANGE_ERROR &&
		   outOfRangeAction != OUTOFRANGE_NEAREST &&
		   outOfRangeAction != OUTOFRANGE_CUSTOM &&
		   outOfRangeAction != OUTOFRANGE_REPEAT)
			throw SnapshotUtils.prepareException(new IllegalArgumentException(
					"Invalid out of range action type specified: " + outOfRangeAction + ". " + 
					"Valid actions are: OUTOFRANGE_ERROR, " + 
						"OUTOFRANGE_NEAREST, OUTOFRANGE_CUSTOM, " +
						"OUTOFRANGE_REPEAT." ));
	}

	/**
	 * Returns action that will be undertaken when argument is out of table function range
	 */
	public int getOutOfRangeAction() {
		return outOfRangeAction;
	}
	
	/**
	 * Sets default value that is used when argument is out of range defined for table
	 */
	public void setOutOfRangeDefaultValue(double outOfRangeDefaultValue) {
		this.outOfRangeDefaultValue = outOfRangeDefaultValue;
	}

	/**
	 * Returns default value that is used when argument is out of table function range
	 */
	public double getOutOfRangeDefaultValue() {
		return outOfRangeDefaultValue;
	}
	
	/**
	 * Returns the textual representation of the table function state
	 */
	@Override
	public String toString() {
        String s = "TableFunction\n";
        switch (interpolationType) {
        case INTERPOLATION_NONE:
        	s += "No"; break;
		case INTERPOLATION_STEP:
			s += "Step"; break;
		case INTERPOLATION_LINEAR:
			s += "Linear"; break;
		case INTERPOLATION_SPLINE:
			s += "Spline"; break;
		}
        s += "  interpolation\n";
        s += "If argument is out of range: ";
        switch (outOfRangeAction) {
        case OUTOFRANGE_ERROR:
        	s += "throws exception"; break;
		case OUTOFRANGE_NEAREST:
			s += "uses nearest argument's value"; break;
		case OUTOFRANGE_CUSTOM:
			s += "uses custom value: " + outOfRangeDefaultValue; break;
		case OUTOFRANGE_REPEAT:
			s += "treats table as periodically repeated"; break;
		}
        s += "\n" + arguments.length + " rows\n";
        for (int i = 0; i < arguments.length; i++)
            s += Utilities.format(arguments[i]) + "\t"
        		+ Utilities.format(values[i]) + "\n";
		return s;
	}
	
	/**
	 * Returns the index i for which the specified argument is between arg[i] and arg[i+1] if
	 * it is within the range arg[0].. arg[length-1], or length-1 if the argument is not
	 * less than arg[length-1].
	 */
	private int findInterval( double argument ) {
		int index;

		// Callers must keep the argument within the table range; the check is active only when
		// assertions are enabled.
		assert(arguments[0] <= argument && argument <= arguments[arguments.length-1]);
		for( index = 0; index < arguments.length-1; index++ )
			if( argument < arguments[index+1] )
				return index;

		// Reached only when the argument equals the last table argument.
		return arguments.length-1;
	}

    /**
     * This solves the tridiagonal system for a natural cubic spline, with zero second derivatives
     * at both ends, by forward elimination and then back substitution.
     */
    private void computeSplineCoefficients() {
        int n = arguments.length;
        double[] x = arguments;
        double[] y = values;

        splineSecondDerivatives = new double[n];
        
        // At least 2 points are required for spline to be defined
        if (n < 2) {
        	if (n == 1)
        		splineSecondDerivatives[0] = 0;
        	return;
        }
        
        double[] u = new double[n];
        splineSecondDerivatives[0] = u[0] = 0.0;
        // Set the boundary conditions to be 'natural spline' second derivatives at ends
        double const2 = 0;
        double const3 = 0;
        for (int i = 1; i < n - 1; i++) {
            double sig = (x[i] - x[i-1]) / (x[i+1] - x[i-1]);
            double p = sig * splineSecondDerivatives[i - 1] + 2.0;
            splineSecondDerivatives[i] = (sig - 1.0) / p;
            u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i])
                    - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6.0 * u[i]/(x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }

        double qn, un;
        qn=const2;
        un=const3;
        // With qn and un both zero, the last second derivative comes out as 0, which is the
        // natural end condition.
        splineSecondDerivatives[n-1] = (un - qn * u[n - 2]) /
                (qn * splineSecondDerivatives[n - 2] + 1.0);
        for (int k = n - 2; k >= 0; k--)
            splineSecondDerivatives[k] = splineSecondDerivatives[k] * splineSecondDerivatives[k + 1] + u[k];
    }
}
