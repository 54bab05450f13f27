package com.xj.anylogic.engine.internal.newton;

import com.xj.anylogic.engine.ActiveObjectIntegrationManager;

/**
 * This class implements Classic Euler explicit scheme without newton iterations.
 */
public final class PlainEulerSolver extends EulerSolver
{
	public PlainEulerSolver(
			ActiveObjectIntegrationManager man, 
			int       dim,
			int       l,
			double     span_
			)
	{
		super(man, dim, l, span_);
		// Cleared after the base constructor has already built a FastNewton, so the Newton solver
		// is dropped and getName reports plain "EulerNtn".
		this.useNewton = false;
		this.newtonSolver = null;
	}
}
