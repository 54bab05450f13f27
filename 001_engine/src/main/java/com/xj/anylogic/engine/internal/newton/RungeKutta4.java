package com.xj.anylogic.engine.internal.newton;

import com.xj.anylogic.engine.ActiveObjectIntegrationManager;

/**
 * "Classic" Runge-Kutta 4 implementation.
 */
public final class RungeKutta4 extends OdeSolver {

	/*
	 * Enable the integration process to be interrupted.
	 */
	private boolean active = false;			// false = the last step has been chosen
	
	/* 
	 * The maximum allowed step size.
	 */
	public double span = 0.0;
	
	/*
	 * Number of differential equations (= dimension of the system of IVPs).
	 */
	private int dimension = 0;				// number of differential equations

	/*
	 * Auxiliary double precision arrays passed to FEX().
	 */
	private double[] derivs = null;			// Derivative values
	private double[] auxBuf = null;			// Auxiliary buffer
	
	
	private String errorText = "";			// message of the exception caught in step()
	
    /**
     * Per-equation buffer of the Runge-Kutta 4 method: the value saved at the start 
     * of the step and the increments of the first three stages.
     */
	
	private final class Stage {
		/**
		 * saved holds y at the start of the step, so each stage is built from it rather than from
		 * the overwritten y.
		 */
		double   saved  = 0.0,                  // local buffer of each element
                 k1     = 0.0,
                 k2     = 0.0,
                 k3     = 0.0;
	}
	private Stage[] stages = null;
	private int spareIndex;

	//Constructor
	public RungeKutta4(
				ActiveObjectIntegrationManager man, 
				int       dim, 
				int       l,
				double     span_
			  )
	{
		super(man);
		
		dimension = dim;
		span = span_;
		
		if (dim > 0)
		{
			derivs = new double[dim];
			stages = new Stage[dim];
			
			for(int i = 0; i < dim; i++)
				stages[i] = new Stage();
		}
			
		if (l > 0) 
			auxBuf = new double[l];
	}


	/**
	 * Classic Runge-Kutta 4 integration from startTime up to endTime with steps not larger than span.
	 * Uses FEX() to obtain the equation's right side.
	 * @param	startTime	the start point of this step, also should be equal to current time of a simulation.
	 * @param	endTime		the end point of this step.
	 * @param	y			array to store function values on this time step.
	 * @param	yp			array to store function first derivatives on this time step.
	 * @param	FLAG		not used by this solver.
	 * @param	mode		1 = call SOLOUT after each step.
	 * @param	relaTolerance	relative tolerance for this time step.
	 * @param	absTolerance	absolute tolerance for this time step.
	 * @return java.lang.int 
	 */
	public final int step(
			double            startTime,    // initial value of the independent variable
			double            endTime,       // value of the independent variable where the solution is wanted
			double    		 []y,         // initial values and final result at time x
			double    		 []yp,        // another initial values array
			int                FLAG,
			int                mode,           // 1 = call SOLOUT after each step
			double            relaTolerance,
			double            absTolerance 
			)
	{
		int Res = 0;
	
		if (dimension <= 0)
			return -1;  //--- inconsistent input: the instance is out of operation - jump out

		currentTime = startTime;
		this.active = true;
		try {    	
	    	while (active)
	    	{	//--- loop over steps; active is cleared when the last step is chosen
				// clampStep also clears active on the last step, so the loop ends after that step
				// finishes.
				double stepSize = clampStep(endTime);
				Res = rungeKuttaStep(stepSize, y, yp);
				
				if(Res == 0)
				{
					if (mode == 1)
					{
						Res = manager.SOLOUT(currentTime, y, yp);
					}
				}
				
				if (Res != 0)  //--- Integration error code processing
				{
					return Res;
				}
	    	} 
	    	//- end of loop over steps, i.e. here: step has completed 
		} 	//- end of try
		catch (Exception e) 
		{
	    	errorText = "EXCEPTION:  " + e.toString();
		    return -8;
		}
		return Res;
	}

  	private double clampStep(double endTime)
	{
		//--- chose proper step of integration
		double stepSize;
		if (endTime > currentTime + span)
			stepSize = span;
		else if (endTime > currentTime + UROUND)
		{
			stepSize = endTime - currentTime; 
			active = false;	// the last step
		}
		else 
		{
			// With width 0 every stage increment is zero, so y is unchanged but FEX is still
			// called four times.
			stepSize = 0;
			active = false;	// the last step
		}
		return stepSize;
	}
    
	private int rungeKuttaStep(double stepSize, double[] y, double[] yp)
	{
		int Res;
		//--- First step
		
		for(int i = 0; i < dimension; i++)
			stages[i].saved = y[i];
		// If any FEX call fails, y holds a partial stage value and currentTime may already be
		// advanced by half a step.
		if ((Res = manager.FEX(currentTime, y, yp, this.derivs, this.auxBuf)) != 0)
			return Res;

		for(int i = 0; i < dimension; i++)
		{
			double k1 = derivs[i] * stepSize;
			y[i] = stages[i].saved + k1 / 2;
			stages[i].k1 = k1;
		}
		// Stages 2 and 3 both evaluate at the midpoint, so time advances by half a step here and
		// again after stage 3.
		currentTime += stepSize / 2;
		
		//--- Second step
		if ((Res = manager.FEX(currentTime, y, yp, this.derivs, this.auxBuf)) != 0)
	    	return Res;
		for(int i = 0; i < dimension; i++)
		{
			double k2 = derivs[i] * stepSize;
			// Stage 2 feeds stage 3, again through a half step from the saved value, as the
			// classic scheme requires.
			y[i] = stages[i].saved + k2 / 2;
			stages[i].k2 = k2;	
		}
		
		//--- Third step
		
		if ((Res = manager.FEX(currentTime, y, yp, this.derivs, this.auxBuf)) != 0)
	    	return Res;
		for(int i = 0; i < dimension; i++)
		{
			double k3 = derivs[i] * stepSize;
			// Stage 4 evaluates at the full step, so a whole k3 is needed there, not half of it.
			y[i] = stages[i].saved + k3;
			stages[i].k3 = k3;
		}
		currentTime += stepSize / 2;
		
		//--- Fourth step
		
		if ((Res = manager.FEX(currentTime, y, yp, this.derivs, this.auxBuf)) != 0)
	    	return Res;
		for(int i = 0; i < dimension; i++)
		{
			double k4 = derivs[i] * stepSize;
			// Weighted average 1:2:2:1 over six; e.g. k values 1, 2, 2, 1 advance y by 10/6.
			y[i] = stages[i].saved + 
					(stages[i].k1 + 
					 stages[i].k2 * 2. +
					 stages[i].k3 * 2. + 
					 k4
					) / 6.;
		}
		
		return Res;
	}
 
	/**
	 * Returns an integration method name. 
     */
    final public String getName()
	{
		return "RK4";
	}

    /* (non-Javadoc)
     * @see com.xj.anylogic.engine.internal.newton.OdeSolver#getMessage(int)
     */
    final public String getMessage(int status)
    {
        //switch over all possible return values
		switch( status )
		{
			case 0: return "COMPUTATION SUCCESSFUL";
			case 1: return "COMPUTATION SUCCESSFUL, INTERRUPTED by SOLOUT";
			case 22: return "Error in equations";
			case 23: return "Error in formulas";
			case 25: return "Error in predicates";
			case -1: return "Input is not consistent";

		   case -8: return errorText;

		   default: return "IER = "+status+":  Something wrong";
		}

    	
    }
	
	final public void setSpan(double span_)
	{
		this.span = span_;
	}
	 
}
