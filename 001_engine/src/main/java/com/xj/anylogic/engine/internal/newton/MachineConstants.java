package com.xj.anylogic.engine.internal.newton;

/**
 * The <code>MachineConstants</code> class determines the floating point arithmetic constants 
 * of the running machine: radix, number of digits, rounding, epsilons and exponent range.
 */

public final class MachineConstants {

	private static final double
	ZERO = 0.0,
	ONE  = 1.0,
	TWO  = 2.0;

	private static int radix;

	private static double RadixD;

	private static int Rounding,
	Digits,
	Negep;

	private static double Epsneg_c;

	private static int Machep;

	/**
	 * eps is the smallest radix power x with 1 + x != 1; for IEEE doubles this is 2^-52.
	 */
	public static double eps;

	private static double XMax_c,
	XMin_c;

	private static int GuardDigits,
	Maxexp,
	Minexp,
	Iexp;

	static {
		computeConstants();
	}

	public static void initialize()
	{
		// the constants are computed once when the class is loaded
	}
	
	private static void computeConstants()	{
		double noUse1,
		noUse2,
		one,
		a, b, c, d,
		x, y, z, t,
		inverseRadix;


		int it, k, mx, iz, nxres, sum;

		//--------------------------------------------------------------------
		//  Find a power of two at which adding 1.0 is no longer exact.
		//--------------------------------------------------------------------

		one = ONE;
			
		// Doubles until adding 1 is no longer exact, i.e. one reaches radix^Digits (2^53 for IEEE
		// doubles).
		do	{
			one += one;
			noUse1 = (one + ONE) - one;
		}
		while(noUse1 - ONE == ZERO);
		
		//--------------------------------------------------------------------
		//  Determine the radix of the floating point representation.
		//--------------------------------------------------------------------

		noUse2 = ONE + ONE;
		// At that magnitude adding a small value rounds to the next representable number, so the
		// gap equals the radix.
		radix = (int)((one + noUse2) - one);
		

		while(radix == 0) {
			noUse2  = noUse2 + noUse2;
			radix = (int)((one + noUse2) - one);
		}

		RadixD = radix;

		//--------------------------------------------------------------------
		//  Determine the number of radix digits in the mantissa.
		//--------------------------------------------------------------------

		Digits = 0;
		Digits++;
		
		a = ONE * RadixD;
		noUse2 = (a + ONE) - a;
		
		while(noUse2 - ONE == ZERO)	{
				Digits++;
				a *= RadixD;
				noUse2 = (a + ONE) - a;
			}

		//--------------------------------------------------------------------
		//  Determine the rounding style.
		//--------------------------------------------------------------------

		Rounding = 0;
		b = RadixD / TWO;
		// If adding half the radix already changes the value, arithmetic rounds rather than
		// truncates.
		if((one + b) - one != ZERO)
			Rounding = 1;
		c = one + RadixD;
		d = c + b;
		if(Rounding == 0 && d - c != ZERO)
			Rounding = 2;

		//--------------------------------------------------------------------
		//  Smallest power of the radix x with 1 - x != 1.
		//--------------------------------------------------------------------

		Negep = Digits + 3;
		inverseRadix = ONE / RadixD;
		x = ONE;

		for(it = 1; it <= Negep; it++)
			x *= inverseRadix;

		a = x;

		// Starts Digits+3 radix powers below 1 and climbs back until 1 - x differs from 1; Negep
		// ends as that exponent.
		while((ONE - x) - ONE == ZERO)	 { x *= RadixD; Negep--;}

		Negep = -Negep;

		Epsneg_c = x;
		
		//----------------------------------
		//  Smallest power of the radix x with 1 + x != 1. 
		//----------------------------------

		Machep = -Digits - 3;
		x = a;

		// Climbs from the same start until 1 + x differs from 1, giving eps and its exponent
		// Machep.
		while((x + ONE) - ONE == ZERO)
			{ x *= RadixD; Machep++;}

		eps = x;

		//--------------------------------------------------------------------
		//  Determine the exponent range by repeated squaring of the inverse radix.
		//--------------------------------------------------------------------

		it = 0;
		k = 1;
		z = inverseRadix;
		t = ONE + eps;
		nxres = 0;

		while(true) {
			y = z;
			z *= y;
			// Repeated squaring stops on underflow to zero, lost monotonicity, or lost precision,
			// which marks the low end of the exponent range.
			if(z + z == ZERO || Math.abs(z) >= y || (z * t * inverseRadix) * RadixD == z)
				break;
			it++;
			k += k;
		}

		if(radix == 10)	{
			Iexp = 2;
			iz = radix;
			while(k >= iz) { iz *= radix; Iexp++;}
			mx = iz + iz - 1;
		}
 		else { Iexp = it + 1; mx = k + k; }

		//--------------------------------------------------------------------
		//  Find the smallest positive number by repeated division by the radix.
		//--------------------------------------------------------------------

		while(true) {
			XMin_c = y;
			y *= inverseRadix;
			a = y;
			c = y * t;
			// Stops at the smallest representable positive value; the second test detects gradual
			// underflow, noted by nxres 3.
			if(a + a == ZERO && Math.abs(y) >= XMin_c)
				break;
			k++;
			if((c * inverseRadix) * RadixD == y && c != y) {
				nxres = 3;
				XMin_c = y;
				break;
			}
		}

		Minexp = -k;

		if(mx <= k + k - 3 && radix != 10)	{
			mx += mx;
			Iexp++;
		}

		Maxexp = mx + Minexp;

		Rounding += nxres;
		if(Rounding >= 2)
			Maxexp -= 2;

		sum = Maxexp + Minexp;
		if(radix == 2 && sum == 0)
			Maxexp--;
		if(sum >= 20)
			Maxexp--;
		if(a != y)
			Maxexp -= 2;

		//--------------------------------------------------------------------
		//  Largest finite number.
		//--------------------------------------------------------------------

		XMax_c = ONE - Epsneg_c;
		// A NaN compares unequal to itself; then a value one radix step lower is used.
		if(XMax_c != XMax_c)
			XMax_c = ONE - RadixD * Epsneg_c;
		// Scaling down first and doubling back up reaches the largest finite value without
		// overflowing on the way.
		XMax_c /= XMin_c * RadixD * RadixD * RadixD;

		sum = Maxexp + Minexp + 3;
		if(sum > 0)	{
			for(it = 1; it <= sum; it++) {
				if(radix == 2)
					XMax_c += XMax_c;
				if(radix != 2)
					XMax_c *= RadixD;
			}
		}
	}
}
