package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.newton.EulerSolver;
import com.xj.anylogic.engine.internal.newton.MixedSolver;
import com.xj.anylogic.engine.internal.newton.Newton;
import com.xj.anylogic.engine.internal.newton.OdeSolver;
import com.xj.anylogic.engine.internal.newton.PlainEulerSolver;
import com.xj.anylogic.engine.internal.newton.RungeKutta4;

/**
 * Integration support class for active objects
 */

public class ActiveObjectIntegrationManager {

	// Store the size of arrays maintained by this class
	private int scalarCount = 0;
	private int vectorCount = 0;
	
	// Scalar and vector components of the phase vector
	private double [] scalarPhase = null;
	private double [] scalarPhaseBackup = null;
	
	private double [] vectorPhase = null;
	private double [] vectorPhaseBackup = null;
	
	// Equation integrator (mixed or purely scalar) to be used with this model
	private OdeSolver integrator = null;
	
	// Holds current time of the simulation engine as set through Time property method
	private double time = -1.0;
		
	// Default absolute/relative tolerances and time tolerance
	private double absoluteTolerance = 1.0E-6;
	private double relativeTolerance = 1.0E-6;
	private double timeTolerance     = 1.0E-3;
	private double hTolerance        = 1.0E-3;

	// Start flag passed to the integrator: 1 before the integrator call
	// of a step, 0 after it
	public int ISTART = 1;

	// Output mode passed to the integrator
	private int outputMode = 1;

    // A variable indicating that the phase variables are being set up for provision of 
	// initial conditions to the current object. The 'putScalarPhaseVector' is used for 
	// normal operations of active objects, whereas 'putScalarPhaseVectorForInitialConditions' 
	// is used in case initial conditions are provided. 
	private boolean initialConditions;
	
	// Current active object - the one whose formulas or code should be executed
	private ActiveObject currentObject;
	
    /* ====================================================================
     */
    /**
     * Class constructor
     */ 
    public ActiveObjectIntegrationManager(int scalarCount, int vectorCount, int localCount) {

    	// The counts fix the array sizes and which solver is chosen; zero counts leave the arrays
    	// null.
    	this.scalarCount = scalarCount;
    	this.vectorCount = vectorCount;
    	
    	if(this.scalarCount > 0) {
    		scalarPhase = new double[this.scalarCount];
    		scalarPhaseBackup = new double[this.scalarCount];
    	}
    	if(this.vectorCount > 0) {
    		vectorPhase = new double[this.vectorCount];
    		vectorPhaseBackup = new double[this.vectorCount];    		
    	}
    	
    	// Solver choice: scalars only use Euler, vectors only use Newton, both use the mixed
    	// solver, neither uses none.
    	if(this.scalarCount > 0 && this.vectorCount == 0) {
    		// Pure Euler integrator, no vector part
    		integrator = new PlainEulerSolver(this,scalarCount,vectorCount, getHTOL());
    	} else if(this.scalarCount == 0 && this.vectorCount > 0) {
            // Pure Newton integrator, no scalar part
            integrator = new Newton(this,scalarCount,vectorCount);
    	} else if(this.scalarCount == 0 && this.vectorCount == 0) {
    		// No real integrator needed - simply execute active objects formulas
    		integrator = null;
    	} else {
    	    // Merged integration process
    		integrator = new MixedSolver(this,scalarCount,vectorCount);
    	}
    }

    /* ====================================================================
     */
    /**
     * Recreates the phase arrays and the integrator for the current
     * scalar and vector counts
     */
    private void resetIntegrator() {
    	// Same selection as the constructor, driven by the current counts.
    	if(this.scalarCount > 0) {
    		scalarPhase = new double[this.scalarCount];
    		scalarPhaseBackup = new double[this.scalarCount];
    	}
    	if(this.vectorCount > 0) {    		
    		vectorPhase = new double[this.vectorCount];
    		vectorPhaseBackup = new double[this.vectorCount];    		
    	}
    	
    	if(this.scalarCount > 0 && this.vectorCount == 0) {
    		// Pure Euler integrator, no vector part
    		integrator = new PlainEulerSolver(this,this.scalarCount,this.vectorCount, getHTOL());
    	} else if(this.scalarCount == 0 && this.vectorCount > 0) {
            // Pure Newton integrator, no scalar part
            integrator = new Newton(this,this.scalarCount,this.vectorCount);
    	} else if(this.scalarCount == 0 && this.vectorCount == 0) {
    		// No real integrator needed - simply execute active objects formulas
    		integrator = null;
    	} else {
    	    // Merged integration process
    		integrator = new MixedSolver(this,this.scalarCount,this.vectorCount);
    	}    	
    }

    /* ====================================================================
     */
    /**
     * Creates an instance of the scalar integrator using current data
     */
    
    private OdeSolver createScalarIntegrator() {    
    	return new PlainEulerSolver(this,scalarCount,vectorCount, getHTOL()); 
    }
    
    /* ====================================================================
     */
    /**
     * Creates an instance of the non-linear algebraic solver
     */
    
    private OdeSolver createVectorIntegrator() {
    	return new Newton(this,scalarCount,vectorCount);
    }
    
    /* ====================================================================
     */
    /**
     * Creates an instance of the mixed integrator
     */
    
    private OdeSolver createMixedIntegrator() {
    	return new MixedSolver(this,scalarCount,vectorCount);
    }
    
    /* ====================================================================
     */
    /**
     * Formulas execute procedure used by the integrator to find the right
     * part of the equations - puts the phase vector into the current object,
     * executes its formulas (or initial conditions assignment) and returns
     * the right part.
     */
    public int FEX(double x, double [] y, double yDouble[], double [] f, double fDouble[]) {
    	
    	// The solver calls this for each evaluation of the right part; the flag set in doStep
    	// picks which set of object methods runs.
    	if(this.initialConditions) {
    		
    		// Loads the trial phase vector into the object first, so assigning initial conditions
    		// and reading the right part see these values.
    		currentObject.putScalarPhaseVectorForInitialConditions(y, yDouble);

    		currentObject.assignInitialConditions();

    		// Collect the right part of the equations
    		currentObject.getScalarRightPartForInitialConditions(f, fDouble);

    	} else {
    	
    		// Put the phase vector into the object and execute its formulas
    		currentObject.putScalarPhaseVector(y,yDouble);
    	
    		currentObject.formulasExecute();

    		// Collect the right part of the equations
    		currentObject.getScalarRightPart(f, fDouble);
    	}
    	
    	return 0;
    }
    
    /* ====================================================================
     */
    /**
     * Output procedure used by the integrator; always returns 1
     */
    public int SOLOUT(double x, double [] y, double yDouble[]) {
    	// Returning 1 on every call means output never stops the integrator.
    	return 1;
    }
  
    /* ====================================================================
     */
    /**
     * Procedure to return the value of the absolute tolerance
     */
    public double getATOL() {
    	return this.absoluteTolerance;
    }

    /* ====================================================================
     */
    /**
     * Procedure to return the value of the relative tolerance
     */
    public double getRTOL() {
    	return this.relativeTolerance;
    }

   /* ====================================================================
    */
   /**
    * Procedure to return the value of the time tolerance
    */
   public double getTTOL() {
   	return this.timeTolerance;
   }

   /* ====================================================================
    */
   /** 
    * Procedure to return the initial time step for ODE solvers
    */
   public double getHTOL() {
   	return this.hTolerance;
   }

  /* ====================================================================
   */
   /**
    * Sets the value of the absolute tolerance to be used with solvers
    */
   public void setATOL(double value) {
	   this.absoluteTolerance = value;
   }

   /* ====================================================================
    */
    /**
     * Sets up initial time step for ODE solver
     */
    public void setHTOL(double value) {
    	this.hTolerance = value;    	
    }
    
     /* ====================================================================
      */
      /**
       * Sets the value of the relative tolerance to be used with solvers
       */
      public void setRTOL(double value) {
     	 this.relativeTolerance = value;
      }

     /* ====================================================================
      */
      /**
       * Sets the value of the time tolerance to be used with solvers
       */
      public void setTTOL(double value) {
	      this.timeTolerance = value;
      }

/* ====================================================================
    */
    /**
     * This procedure performs the integration of ODE from initial time
     * to final time. In general, simulation consists of repeating this
     * operation over and over again with new values for final time
     */
    public synchronized int doStep(ActiveObject activeObjectToStep,
    		                       double startTime,
    		                       double endTime,
    		                       boolean initialConditions) {
    	
    	// Store new current value of time
    	this.time = startTime;
    	
        // Synchronize solver characteristics with the current engine state
        Engine e = activeObjectToStep.getEngine();
        
        // Resynchronize tolerances during the simulation in case
        // anyone has changed them in the engine
        setATOL(e.getATOL());
        setRTOL(e.getRTOL());
        setTTOL(e.getTTOL());
        setHTOL(e.getHTOL());
        
        // Fixed-step solvers use the initial step tolerance as their step span.
        if(this.integrator instanceof RungeKutta4) {
        	((RungeKutta4)this.integrator).span = getHTOL();
        }
        // Both Euler solvers, plain and mixed, step with the engine's step tolerance.
        if(integrator instanceof EulerSolver) {
        	((EulerSolver)integrator).span = getHTOL();
        }
        
        // Save the object that needs to be stepped
    	this.currentObject = activeObjectToStep;
    	
    	// Without an integrator only the formulas of the object are executed
    	if(integrator == null) {
    		// With no phase variables there is nothing to integrate; initial-condition steps are
    		// not expected here.
    		assert !initialConditions;
    		activeObjectToStep.formulasExecute();
    		// The current object is cleared on every exit so that FEX cannot act on an object from
    		// an earlier step.
    		this.currentObject = null;
    	    return 0;
    	}
    	
    	// Save initial condition flag
		this.initialConditions = initialConditions;
		
		// Prepare the scalar/vector phase vector for the integration process
		if(this.initialConditions) {
	 		// Fills the phase arrays from the object; which getter runs must match the flag FEX
	 		// reads during the solve.
	 		activeObjectToStep.getScalarPhaseVectorForInitialConditions(scalarPhase, vectorPhase);    			
		} else {
			activeObjectToStep.getScalarPhaseVector(scalarPhase, vectorPhase);    				
		}

		// Backup the old phase vector
		for(int i = 0; i < scalarCount; i++) {
			scalarPhaseBackup[i] = scalarPhase[i]; 
		}
		// Backup the old phase vector
		for(int i = 0; i < vectorCount; i++) {
			vectorPhaseBackup[i] = vectorPhase[i]; 
		}
		
		// Set up initial simulation time
		integrator.currentTime = getTime();

		double tin = getTime();
		double tout = endTime;
		
		// Perform the ODE(s) solving
		ISTART = 1;
		outputMode = 1;
		
		// Integrates from the stored time to endTime, updating scalarPhase and vectorPhase in
		// place.
		integrator.step(tin, tout, scalarPhase, vectorPhase, ISTART, outputMode, relativeTolerance, absoluteTolerance);
		
		// Restore the results of the simulation into the system
		if(initialConditions) {
			// Writes the solved phase back into the object; for initial conditions the assignments
			// are then run again.
			currentObject.putScalarPhaseVectorForInitialConditions(scalarPhase, vectorPhase);
			currentObject.assignInitialConditions();
		} else {
			currentObject.putScalarPhaseVector(scalarPhase, vectorPhase);
		}
		
		// Reset the start flag
		ISTART = 0;
		
		this.currentObject = null;
		
		// Stepped successfully
		return 0;
	}
    
    /* ====================================================================
     */
     /**
     * The method returns the value of the current simulation time
     */
    public double getTime() {
    	return this.time;
    }

    /* ====================================================================
     */
    /**
     * The method sets the new value of the current simulation time. The procedure
     * should be used with caution!
     */
    public void setTime( double time ) {
        this.time = time; 
    }
}
