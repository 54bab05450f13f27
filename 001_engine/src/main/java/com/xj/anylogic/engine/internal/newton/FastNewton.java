package com.xj.anylogic.engine.internal.newton;

import com.xj.anylogic.engine.ActiveObjectIntegrationManager;

/**
 * Implementation of 'Fast Newton' method, uses same Jacobian for 10 consecutive iterations.
 */
public final class FastNewton extends ClassicNewtonSolver {

	public FastNewton(ActiveObjectIntegrationManager man, int dim, int dimBand)
	{
		super(man, dim, dimBand);
	}
	
	@Override
	public final int step(double xStart, double xofLastStep, double[] yStart, double[] dyStart, 
	               int Id_MDT, int Id_Mode, double Eps, double Err)
	{
		int Res; 
		
		// Id_MDT equal to 1 forces a new Jacobian; any other value lets solve reuse the one it
		// already holds, so a caller passing 1 each time loses the speed-up.
		if(Id_MDT == 1)
			jacobianReady = 0;
		else
			jacobianReady = 1;

		normMode = 1;
		// One Jacobian serves up to ten iterations, trading convergence rate for fewer
		// decompositions.
		jacobianPeriod = 10; // number of iterations using a single Jacobian

		Res = solve(xofLastStep, yStart, dyStart, Id_Mode,  Eps, Err);
		
		return Res;
	}

	@Override
	public final String getName() 
	{
		return "Fast_Newton";
	}

}
