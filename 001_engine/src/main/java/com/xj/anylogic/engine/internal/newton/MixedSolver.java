package com.xj.anylogic.engine.internal.newton;

import com.xj.anylogic.engine.ActiveObjectIntegrationManager;

/**
 * Solver for models with both differential (scalar) and algebraic (vector) unknowns: the Forward
 * Euler scheme of {@link EulerSolver} with its Newton solver on, which solves the algebraic part
 * before each Euler step.
 */
public final class MixedSolver extends EulerSolver
{
	public MixedSolver(ActiveObjectIntegrationManager man, int dim, int l)
	{
		// The fourth argument is the manager's HTOL value; dim and l pass through unchanged.
		super(man, dim, l, man.getHTOL());
	}
}
