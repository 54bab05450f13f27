package com.xj.anylogic.engine.internal.newton;

import com.xj.anylogic.engine.ActiveObjectIntegrationManager;

/**
 * Supporting class implementing a Forward Euler scheme that may run a Newton solver before each step.
 */
public class EulerSolver extends OdeSolver
{
	
	/**
	 * Enable the integration process to be interrupted.
	 */
	private boolean running = false;			// false = the last step has been chosen
	
	/**
	 * Maximum step size. 
	 */
	public double span = 0.0;
	
	/**
	 * IVPs dimension.
	 */
	private int dimension = 0;				// number of differential equations

	private int stageCount;
	
	/// use or not Newton solver for advanced Euler scheme
	protected boolean useNewton = true; 
	
	/// Newton solver
	protected ClassicNewtonSolver newtonSolver = null; 

	
	/**
	 * Auxiliary double precision arrays passed to FEX().
	 */
	private double[] derivs = null;			// Derivatives
	private double[] auxBuf = null;			// Auxiliary buffer
	
	/**
	 * The real amount of steps this solver performed.
	 */
	private int stepCount = 0;
	private int rejectedStepCount;
	private int decompositionCount;
	private int callCount;
	/**
	 * Explanatory error message.
	 */
	private String errorText = "";
	
	
	public EulerSolver(
			ActiveObjectIntegrationManager man, 
			int       dim, 
			int       l,
			double     span_
			)
	{
		super(man);
		dimension = dim;
		span      = span_;

		// With dim of zero or less, derivs stays null and step() returns -1 before touching it.
		if (dim > 0)
			derivs = new double[dim];
		if (l > 0) 
		{
			auxBuf		= new double[l];
			// useNewton is still true here even for PlainEulerSolver, whose constructor clears the
			// flag and drops the Newton solver only after this runs.
			if(useNewton)
				newtonSolver = new FastNewton(man, dim, l);
		}
			
	}

	/**
	 * Implementation of Forward Euler with steps not larger than span.
	 * @return java.lang.int 
	 */
	public final int step(
		   double            startTime,    // initial value of the independent variable
		   double            endTime,       // value of the independent variable where the solution is wanted
		   double    		 []y,         // initial values and final result at time x
		   double    		 []yp,        // another initial values array
		   int                flag,
		   int                mode,           // 1 = call SOLOUT after each step
		   double            relaTolerance,
		   double            absTolerance
		   )
	{
		int Res = 0;
		
		if (dimension <= 0)
			return -1;  //--- inconsistent input: the instance is out of operation - jump out

		currentTime = startTime;
		double stepSize;
		double newtonAbsTolerance;
		double newtonRelTolerance;
		running      = true;
		try {    	
	    	while (running)
	    	{	//--- loop over steps; running is cleared when the last step is chosen

				//--- chose proper step of integration
	
				if (endTime >= currentTime + span)
					stepSize = span;
				else {
					stepSize = endTime - currentTime;
					running      = false;
				}
				//--- performs integration step of the actual width
				
				// Preparing tolerances for the Newton solver

				newtonAbsTolerance = absTolerance * .1;
				newtonRelTolerance = relaTolerance * .1;
				
				Res = 0;
				if (useNewton && newtonSolver != null)
				{
					// Newton runs with Id_MDT 1 and Id_Mode 0, so FastNewton rebuilds its Jacobian
					// before every Euler step; y and yp may be corrected in place before FEX sees
					// them.
					Res = newtonSolver.step(currentTime, currentTime, y, yp, 1, 0, newtonRelTolerance, newtonAbsTolerance);
				}
				
				if (Res == 0)
				{
					// The derivatives come from the Newton-corrected state, so the Euler update
					// uses consistent algebraic values.
					Res = manager.FEX(currentTime, y, yp, this.derivs, this.auxBuf);				
					if (Res == 0)
					{
			    		//--- changing values
			    		for (int i = 0; i < dimension; i++)
			    			y[i] += derivs[i] * stepSize;
						stepCount++;
			
						//--- step interval has been successfully completed. 
						currentTime += stepSize;
					}
				}
				
				// Any nonzero code from Newton, FEX or SOLOUT stops integration immediately,
				// leaving currentTime and y at the last completed step.
				if (Res != 0)  //--- Integration error code processing

					return Res;
				else
				{
					//--- Call solout in case of successful step
					if (mode == 1)
					{
						Res = manager.SOLOUT(currentTime, y, yp);
						if (Res != 0)
								return Res;
					}
				} 
	    	} //- end of loop over steps, i.e. here: step has completed 
		} 	//- end of try
		catch (Exception e) 
		{
	    	errorText = "EXCEPTION:  " + e.toString();
		    // -8 pairs with getMessage, which returns errorText for that status.
		    return -8;
		}
		return Res;
	}
	
 	/**
 	 * Same step choice as the inline code in step(); it clears running on the last step.
 	 */
 	private double clampStep(double endTime)
	{
		double stepSize;
		//--- chose proper step of integration

		if (endTime >= currentTime + span)
			stepSize = span;
		else {
			stepSize = endTime - currentTime;
			running      = false;
		}
		return stepSize;
	}
    
	/**
	 * Same body as the inline step logic; on error y and currentTime are left unchanged.
	 */
	private int eulerStep(double stepSize, double[] y, double[] yp, double relaTolerance, double absTolerance)
	{
		double newtonAbsTolerance;
		double newtonRelTolerance;
		
		// Preparing tolerances for the Newton solver

		newtonAbsTolerance = absTolerance * .1;
		newtonRelTolerance = relaTolerance * .1;
		
		int result = 0;
		if (useNewton && newtonSolver != null)
		{
			result = newtonSolver.step(currentTime, currentTime, y, yp, 1, 0, newtonRelTolerance, newtonAbsTolerance);
		}
		
		if (result == 0)
		{
			result = manager.FEX(currentTime, y, yp, this.derivs, this.auxBuf);				
			if (result == 0)
			{
	    		//--- changing values
	    		for (int i = 0; i < dimension; i++)
	    			y[i] += derivs[i] * stepSize;
				stepCount++;
	
				//--- step interval has been successfully completed. 
				currentTime += stepSize;
			}
		}
		
		return result;
	}
	
	final public void setSpan(double span_)
	{
		this.span = span_;
	}
	 

	/**
	 * Returns an integration method name. 
     */
    final public String getName()
    {
    	String Res = "EulerNtn";
    	if(useNewton)
    	{
    		if(newtonSolver != null)
        	{
    			Res += "_plus_" + newtonSolver.getName();
        	}
    	}
    		
    	return Res;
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

			default: return "IER = "+status+":  Internal error";
		}
    	
    }
}
