package com.xj.anylogic.engine.internal.newton;

import com.xj.anylogic.engine.ActiveObjectIntegrationManager;

/**
 * Newton solver variant that uses a single Jacobian per iteration.
 */
final public class Newton extends ClassicNewtonSolver {
	
	public Newton(ActiveObjectIntegrationManager man, int dim, int dimBand)
	{
		super(man, dim, dimBand);
	}
	
	@Override
	public final int step(double xStart, double xofLastStep, double[] yStart, double[] dyStart, 
	               int Id_MDT, int Id_Mode, double Eps, double Err)
	{
		int Res; 
		
		// Setting jacobianReady to 0 on every call makes the next solve start from a freshly
		// computed Jacobian; Id_MDT is ignored here.
		jacobianReady = 0;
		
		normMode = 1;
		jacobianPeriod = 1; // number of iterations using a single Jacobian

		// xStart and Id_MDT are not forwarded; the solve runs at xofLastStep only.
		Res = solve(xofLastStep, yStart, dyStart, Id_Mode,  Eps, Err);
		
		return Res;
	}

	

}
