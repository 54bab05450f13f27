package com.xj.anylogic.engine.internal.newton;

import com.xj.anylogic.engine.ActiveObjectIntegrationManager;

/**
 * The abstract OdeSolver is the base of the solvers of ordinary differential 
 * equations driven by an ActiveObjectIntegrationManager.  
 */

public abstract class OdeSolver 
{
    //Public instance fields
    /** 
     * Current value of the independent variable. 
     */
    public double currentTime = 0.0;
	
	/**
	 * The machine epsilon, i.e. the smallest "detectable" effective approximation to 1: it holds 1+UROUND > 1!
	 */
	public final static double UROUND = MachineConstants.eps;		// machine epsilon
	
	/**
	 * The manager that evaluates the right hand sides (RHS) of the equations (FEX) 
	 * and receives the solution output (SOLOUT).
	 */
	protected ActiveObjectIntegrationManager manager = null;
	
	/* Binds the solver to its manager. */
	public OdeSolver(ActiveObjectIntegrationManager man) 
	{ 
		// The manager must be non-null before step() runs, since the subclasses call FEX and
		// SOLOUT on it without checking.
		super();
		manager = man;
	}
	
	//Status codes on which step() returns
	//Indicate a successful computation 
	private static int MODE_DEFAULT		=  1;
	/**
	 * These codes mirror the literals the subclasses return and switch on in getMessage, so
	 * changing a value here alone would not change behaviour.
	 */
	private static int STATUS_OK			=  0;
	
	//Indicate a failure to compute. These codes are returned both by step() and by FEX().
	private static int ERR_PREDICATE		= 25; //predicates calculation failed. 
	private static int ERR_FORMULA		= 23; //formulas calculation failed.
	private static int ERR_EQUATION		= 22; //equations calculation failed.
	
	/**
	 * A SOLOUT result of 1 ends integration early and is reported as a successful but interrupted
	 * computation.
	 */
	private static int STATUS_SOLOUT_STOP = 1;
	private static int FLAG_OFF			  = 0;
	
	//Internal error codes
	private static int ERR_INCONSISTENT			= -1; //inconsistent input data
    private static int ERR_ILLEGAL_STATE		= -2;	//illegal state of the integrator: further computation is impossible.
    private static int ERR_MEMORY				= -3; //cannot allocate necessary instance resources.
    private static int ERR_INPUT_SIZE			= -4; //illegal input dimensions.
    private static int ERR_STEP_SIZE			= -5; //step size too small
    private static int ERR_MAX_STEPS			= -6; //upper step bound encountered
    private static int ERR_TOO_MANY_CALLS		= -7; //too many RHS evaluations
    
    /**
     * Returned when step() catches an exception; getMessage(-8) then gives the stored exception
     * text.
     */
    private static int ERR_EXCEPTION				= -8; //exception was thrown
    
    /**
     * Performs the integration from startTime up to endTime.
     * @return if current step has been executed successfully, function returns STATUS_OK.
     * Values less than zero are internal errors, other nonzero values are the codes returned 
     * by FEX() or SOLOUT() of the manager.
     * @see com.xj.anylogic.engine.ActiveObjectIntegrationManager
     * @param	startTime	the start point of this step, also should be equal to current time of a simulation.
     * @param	endTime		the end point of this step.
     * @param	y			array to store function values on this time step.
     * @param	yPrime		array to store function first derivatives on this time step.
     * @param	FLAG		solver specific flag.
     * @param	mode		computational mode identifier; the fixed step solvers call SOLOUT() 
     * after each internal step when it equals 1.
     * @param	relTolerance	relative tolerance for this time step.
     * @param	absTolerance	absolute tolerance for this time step.
     */
    public int step(double startTime, double endTime, double[] y, double[] yPrime, int FLAG,
					int mode, double relTolerance, double absTolerance)
    {
		// The base step does nothing and reports success; each concrete solver must override it.
		return 0;    	
    }

	/**
	 * Returns an integration method name.
     */
    abstract public String getName();
	
	/**
	 * Returns an explanatory message on status obtained from step() operation.
     */
    abstract public String getMessage(int status);

	// ---------------------------------------------- STATIC AUXILIARY METHODS --------------------------------------------
    
	/**
	* Similar to the the expression double eps = 1.0; while ((1.0 + eps) != 1.0) eps /= 2;
	* @return machine epsilon 
	*/
	private static double getUround()
	{
		double x = 0.;
		// Creating an instance forces class loading, so the static initializer has filled eps
		// before it is read.
		new MachineConstants();
    	x = MachineConstants.eps;
    	return x;
	}

}
