package com.xj.anylogic.engine.internal.newton;

/**
 * The <code>MathUtil</code> class provides some simple operations which are frequently used. 
 */

public final class MathUtil
{
	/**
	* Finds sign of the specified double value: the returned result is 1.0d when value is positive,
	* -1.0d when value is negative, 0.0d when the value is zero or "NaN".
	*/
	public static double sign(double d)
	{
		if (d > 0.) return 1.0d;
		if (d < 0.) return -1.0d;
		// NaN fails both comparisons and so gives 0.
		return 0.0d;
	}
	
	/**
	* Returns the absolute value of v1 with the sign of v2 (non-negative v2 gives a positive result).
	*/
	public static double copySign(double v1, double v2)
	{
		// -0.0 compares >= 0, so a negative-zero v2 yields a positive result.
		if (v2 >= 0) return Math.abs(v1);
		else return -Math.abs(v1);
	}
}
