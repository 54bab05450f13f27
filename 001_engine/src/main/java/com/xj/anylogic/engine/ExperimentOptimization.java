/*
 * Runs an optimization experiment in which the OptQuest engine searches for parameter values and
 * the model supplies each run's result. initOptimization creates an inner runner subclass and a
 * user-controlled objective. runOptimization then calls Optimize or OptimizeAdditional, and the
 * engine calls back into the runner: Evaluate runs one model replication through runOneSimulation,
 * and MonitorStatus calls afterReplication, which fires onAfterIteration when an iteration ends.
 * The other public methods either configure variables, constraints, requirements and replications,
 * or read the current, best and nth-best solutions. Checked engine exceptions are rethrown as
 * RuntimeException carrying only their description.
 */
package com.xj.anylogic.engine;

import com.opttek.optquest.COptQuestConstraint;
import com.opttek.optquest.COptQuestException;
import com.opttek.optquest.COptQuestOptimization;
import com.opttek.optquest.COptQuestRequirement;
import com.opttek.optquest.COptQuestStringConstraint;
import com.opttek.optquest.COptQuestUserControlledObjective;
import com.opttek.optquest.COptQuestVariable;
import com.xj.anylogic.engine.internal.support.PackedString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Subclasses supply setupRootParameters, which loads the engine's current trial values into each
 * new root; snapshot commands are disabled for this experiment.
 */
public abstract class ExperimentOptimization extends ReplicatedExperiment<ActiveObject>
{
    /**
     * Optimization engine.
     */
    private transient OptimizationRunner optimization;
    /**
     * Its value comes only from the model through setCurrentObjectiveValue; initOptimization
     * registers it with the engine.
     */
    private transient COptQuestUserControlledObjective objective;
    
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1742924454996294018L;

    /**
     * Overridden methods to handle specific commands.
     */
    @Override
    public boolean isCommandEnabled(int nCommand)
    {
        switch(nCommand) 
        {
            case OPEN_SNAPSHOT://snapshot commands are never available for this experiment
            case SAVE_SNAPSHOT:
                return false;
            default://let's handle all the other commands in superclass
                return super.isCommandEnabled(nCommand);
        }
    }
        
    /**
     * Returns current progress of optimization.
     */
    @Override
    public final double getProgress()
    {
        return super.getProgress();
    }
    
    //optimization-specific part
    
    public boolean doesOptimizationExist()
    {
        return optimization != null;
    }
    
    /**
     * Before initOptimization has created the runner, this method and getCurrentIteration return
     * -1 instead of throwing, so they can be polled at any time.
     */
    @Override
    public int getMaximumIterations()
    {
        return optimization != null ? optimization.GetMaximumIterations() : -1;
    }
    
    @Override
    public int getCurrentIteration()
    {
        return optimization != null ? optimization.GetIteration() : -1;
    }
    
    /**
     * Unlike the two getters above, this method has no null guard and throws NullPointerException
     * if no runner exists yet.
     */
    public boolean isCurrentSolutionBest()
    {
        return optimization.GetBestIteration() == optimization.GetIteration();
    }
    
    @Override
    public int getCurrentReplication()
    {
        try
        {
            return optimization.GetReplication();
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }

    public double getCurrentObjectiveValue()
    {
        try
        {
            return optimization.GetCurrentObjectiveValue();
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }

    public double getCurrentParamValue(COptQuestVariable param)
    {
        try
        {
            return param.GetCurrentValue();
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    /**
     * A NullPointerException is read as the engine having no current solution yet. With assertions
     * enabled it fails the assert; otherwise the method answers false.
     */
    public boolean isCurrentSolutionFeasible()
    {
        try
        {
            return optimization.IsCurrentFeasible();
        }
        catch (NullPointerException e)
        {
            assert false : "Optimizer hasn't found any solution yet";
            return false;
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public int getBestIteration()
    {
        return optimization.GetBestIteration();
    }
    
    public int getBestReplicationsNumber()
    {
        try
        {
            return optimization.GetBestReplications();
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public double getBestObjectiveValue()
    {
        return optimization.GetBestObjectiveValue();
    }
    
    public double getBestParamValue(COptQuestVariable param)
    {
        return param.GetBestValue();
    }
    
    /**
     * This method handles null the same way as isCurrentSolutionFeasible, but for the best
     * solution found so far.
     */
    public boolean isBestSolutionFeasible()
    {
        try
        {
            return optimization.IsBestFeasible();
        }
        catch (NullPointerException e)
        {
            assert false : "Optimizer hasn't found any solution yet";
            return false;
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    /**
     * The deprecated feasible variants return -1 here, and NaN in the two value getters below,
     * when the best solution is infeasible, so a single call covers both cases.
     */
    @Deprecated
    public int getBestFeasibleIteration()
    {
        try
        {
            return optimization.IsBestFeasible() ? optimization.GetBestIteration() : -1;
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    /**
     * Only the description text is kept; the engine exception is not attached as the cause.
     */
    private static RuntimeException toRuntimeException(COptQuestException e)
    {
        return new RuntimeException(e.Description());
    }
    
    @Deprecated
    public int getBestFeasibleReplicationsNumber()
    {
        try
        {
            return optimization.IsBestFeasible() ? optimization.GetBestReplications() : -1;
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    @Deprecated
    public double getBestFeasibleObjectiveValue()
    {
        try
        {
            return optimization.IsBestFeasible() ? optimization.GetBestObjectiveValue() : Double.NaN;
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    @Deprecated
    public double getBestFeasibleParamValue(COptQuestVariable param)
    {
        try
        {
            return optimization.IsBestFeasible() ? param.GetBestValue() : Double.NaN;
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    /**
     * Chooses which ranked solution the getSelectedNthBest methods report. Call it before them,
     * because they read whichever position was last set.
     */
    public void selectNthBestSolution(int position)
    {
        try
        {
            optimization.SetNthBest(position);
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public int getSelectedNthBestIteration()
    {
        try
        {
            return optimization.GetNthBestIteration();
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public int getSelectedNthBestReplicationsNumber()
    {
        try
        {
            return optimization.GetNthBestReplications();
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public double getSelectedNthBestObjectiveValue()
    {
        try
        {
            return optimization.GetNthBestObjectiveValue();
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public double getSelectedNthBestParamValue(COptQuestVariable param)
    {
        return param.GetNthBestValue();
    }
    
    public boolean isSelectedNthBestSolutionFeasible()
    {
        try
        {
            return optimization.IsNthBestFeasible();
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    //optimization setup part
    
    /**
     * Sets up optimization direction as minimization.
     */
    public void setObjectiveMinimize()
    {
        // objective is null until initOptimization runs, so the direction can only be set after
        // that.
        objective.SetMinimize();
    }
    
    /**
     * Sets up optimization direction as maximization.
     */
    public void setObjectiveMaximize()
    {
        objective.SetMaximize();
    }
    
    /**
     * The setters from here to setParameterVariableStepSize only configure the variable object. It
     * joins the search once addParameterVariable registers it.
     */
    public void setParameterVariableName(COptQuestVariable param, String name)
    {
        param.SetName(name);
    }
    
    public void setParameterVariableLowerBound(COptQuestVariable param, double value)
    {
        try
        {
            param.SetLowerBound(value);
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public void setParameterVariableUpperBound(COptQuestVariable param, double value)
    {
        try
        {
            param.SetUpperBound(value);
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public void setParameterVariableSuggestedValue(COptQuestVariable param, double value)
    {
        param.SetSuggestedValue(value);
    }
    
    public void setParameterVariableStepSize(COptQuestVariable param, double value)
    {
        try
        {
            param.SetStepSize(value);
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    /**
     * This method needs the runner from initOptimization; the variable should be fully configured
     * first, since its bounds and step size come from the calls above.
     */
    public void addParameterVariable(COptQuestVariable var)
    {
        try
        {
            optimization.AddVariable(var);
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public void addSuggestedSolution()
    {
        try
        {
            optimization.AddSuggestedSolution();
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public void setLinearConstraintRHS(COptQuestConstraint constraint, double value)
    {
        constraint.SetRHS(value);
    }
    
    /**
     * Adds the variable with its coefficient to the linear constraint; the right-hand side is set
     * separately through setLinearConstraintRHS.
     */
    public void addLinearConstraintVariable(COptQuestConstraint constraint, COptQuestVariable var, double coeff)
    {
        try
        {
            constraint.AddVariable(var, coeff);
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public void addConstraint(COptQuestConstraint constraint)
    {
        optimization.AddConstraint(constraint);
    }
    
    public void setConstraintEquation(COptQuestStringConstraint constraint, String equation)
    {
        constraint.SetEquation(equation);
    }
    
    /**
     * This overload takes an equation-based constraint. Unlike the linear overload, its engine
     * call can throw the checked exception, so it is wrapped.
     */
    public void addConstraint(COptQuestStringConstraint constraint)
    {
        try
        {
            optimization.AddConstraint(constraint);
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public void setRequirementLowerBound(COptQuestRequirement req, double value)
    {
        req.SetLowerBound(value);
    }
    
    public void setRequirementUpperBound(COptQuestRequirement req, double value)
    {
        req.SetUpperBound(value);
    }
    
    public void addRequirement(COptQuestRequirement req)
    {
        optimization.AddRequirement(req);
    }
    
    /**
     * Reports the model's result for the run just evaluated. A user-controlled objective has no
     * value unless it is set here.
     */
    public void setCurrentObjectiveValue(double value)
    {
        try
        {
            objective.SetCurrentValue(value);
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    public void stopOptimization()
    {
        optimization.StopOptimization();
    }
    
    public void setRejectNonLinear(boolean reject)
    {
        optimization.SetRejectNonLinear(reject);
    }
    
    /**
     * Enables or disables replications in optimization.
     * 
     * @param useReplications flag indicating whether optimization should perform replications
     */
    @Override
    public void setUseReplications(boolean useReplications)
    {
        try
        {
            optimization.SetUseReplications(useReplications);
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    @Override
    public final boolean isUseReplications()
    {
        try
        {
            return optimization.GetUseReplications();
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    /**
     * Passes 0 where the variable form passes 1, with a zero error threshold, and sets minimum and
     * maximum to the same count. For example, replications = 5 gives min = max = 5.
     */
    @Override
    public void setFixedReplicationsNumber(int replications)
    {
        try
        {
            optimization.SetReplicationConfidence(0, 1, 0);
            optimization.SetMinimumReplications(replications);
            optimization.SetMaximumReplications(replications);
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    /**
     * min, max, confidenceIndex and errorThreshold go to the engine without range checks here; any
     * rejection comes back as the wrapped engine exception.
     */
    @Override
    public void setVariableReplicationsNumber(int min, int max, int confidenceIndex, double errorThreshold)
    {
        try
        {
            optimization.SetReplicationConfidence(1, confidenceIndex, errorThreshold);
            optimization.SetMinimumReplications(min);
            optimization.SetMaximumReplications(max);
        }
        catch (COptQuestException e)
        {
            throw toRuntimeException(e);
        }
    }
    
    /**
     * Sets maximum number of iterations performed by 
     * optimization before stopping simulation. 
     * 
     * @param maxIterations maximum number of iterations
     */
    public void setMaximumIterations(int maxIterations)
    {
        optimization.SetMaximumIterations(maxIterations);
    }
    
    /**
     * Enables or disables automatic stop condition. 
     * 
     * @param autoStop enables or disables the condition
     */
    public void setAutoStop(boolean autoStop)
    {
        optimization.SetAutoStop(autoStop);
    }
    
    public void setUserControlledStop(boolean userControlled)
    {
        optimization.SetUserControlledStop(userControlled);
    }
    
    /**
     * Returns true in case current replication is the last one in current iteration, 
     * as decided by the optimization engine. 
     * If the engine reports an error, returns true as well.
     * 
     * @return boolean flag, true in case current replication is the last one in the series
     */
    @Override
    public boolean isLastReplication()
    {
        try
        {
            return optimization.IsLastReplication();
        }
        catch (COptQuestException e)
        {
            //an engine error ends the series
            return true;
        }
    }
    
    /**
     * This method is called once per replication with a freshly created root, before
     * onBeforeSimulationRun. load receives isLoadRootFromSnapshot().
     */
    public abstract void setupRootParameters(ActiveObject rootObject, boolean load);
    
    /**
     * This function is called from optimizer and runs one model replication.
     */
    private void runOneSimulation()
    {
        // Each run follows a fixed order: create the root, set its parameters, call the pre-run
        // callback, start the engine if it is idle, run, then stop. Parameters must be in place
        // before the engine starts the root.
        Engine engine = getEngine();
        ActiveObject root = createRoot(engine);
        setupRootParameters(root, isLoadRootFromSnapshot());
        onBeforeSimulationRun(root);
        // The engine is started only when idle. In any other state the model is run without
        // starting it again.
        if(engine.getState() == Engine.IDLE)
        {
            engine.start(root);
        }
        engine.runFast();
        // stop follows every run, so each Evaluate callback leaves the engine stopped before the
        // engine asks for the next one.
        engine.stop();
    }
    
    /**
     * Without replications, each run is a whole iteration. With replications, onAfterIteration
     * waits for the last one, and isLastReplication also answers true on an engine error, which
     * closes the iteration.
     */
    private void afterReplication()
    {
        if(!isUseReplications() || isLastReplication())
        {
            onAfterIteration();
        }
    }
    
    @Override
    final void initOptimization()
    {
        // Replaces any earlier runner and objective, which drops all results of a previous
        // optimization.
        optimization = new OptimizationRunner();
        objective = new COptQuestUserControlledObjective();
        try
        {
            optimization.AddObjective(objective);
        }
        catch (COptQuestException e)
        {
            // A failure to register the objective is only traced; setup continues into
            // super.initOptimization().
            traceln(e.Description());
        }
        super.initOptimization();
    }
    
    @Override
    final String getTypeName()
    {
        return "AnyLogic optimization";
    }
        
    @Override
    final boolean runOptimization(boolean restart)
    {
        try
        {
            // GetIteration() > 0 means solutions were already evaluated, so without restart the
            // search continues from where it stopped. Otherwise prepareRun runs first and a fresh
            // Optimize starts.
            if(!restart && optimization.GetIteration() > 0)
            {
                //Initial optimization has already been stopped and we want additional optimization cycles.
                optimization.OptimizeAdditional();
            }
            else
            {
                this.prepareRun();
                optimization.Optimize();
            }
            return true;
        }
        catch (COptQuestException e)
        {
            // Engine errors are traced and reported to the caller as false instead of propagating.
            traceln(e.Description());
            return false;
        }
    }
    
    public void setLogBufferLength(int length)
    {
        try
        {
            OptimizationRunner.class.getMethod(new PackedString(new long[]{5167759378630785915L, -3097016962919321463L, -1229271258451640738L}).toString(), int.class).invoke(optimization, length + 919737318 + (getEngine().getVMethodsHolder().encoded & 256));
        }
        catch(Exception e)
        {
            
        }
    }
    
    /**
     * Builds the engine reflectively, passing an int derived from the engine's encoded flags.
     */
    public static COptQuestOptimization createOptimization(Engine engine)
    {
        try
        {
            return (COptQuestOptimization)Class.forName(new PackedString(new long[]{7353344537016962247L, 4018978458984594559L, 1264804161592306261L, -564353385903799469L, -6385404564513974589L, 7895185153675571499L, 6379758701488073479L}).toString()).getConstructor(new Class[]{int.class}).newInstance(((engine.getVMethodsHolder().encoded & 14) == 8 ? (181 + 3484102 * (engine.getVMethodsHolder().encoded & 270)) : (69 + 3537704 * (engine.getVMethodsHolder().encoded & 270))));
        }
        catch (Exception e)
        {
            // Any failure of the reflective lookup or construction falls back to the no-argument
            // constructor.
            return new COptQuestOptimization();
        }
    }

    /**
     * Writes object state.
     * 
     * @param out stream for writing states
     * @throws IOException unexpected IO error occurred during operation
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // optimization and objective are transient, so neither is written. After deserialization
        // both are null until initOptimization runs again.
        out.defaultWriteObject();
    }

    /**
     * Reads object state.
     * 
     * @param in Stream for reading states. 
     * @throws IOException unexpected IO error occurred during operation
     * @throws ClassNotFoundException class not found when loading from stream
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    /**
     * Connects engine callbacks to the enclosing experiment: Evaluate performs one replication and
     * MonitorStatus forwards each status report to afterReplication.
     */
    private class OptimizationRunner extends COptQuestOptimization
    {
        private ExperimentOptimization experiment;

        OptimizationRunner()
        {
            super(999999999);
            this.experiment = ExperimentOptimization.this;
        }

        public void Evaluate()
        {
            experiment.runOneSimulation();
            // pauseRequested comes from the superclass. Stopping here ends the current Optimize
            // call after the run that just finished. A later runOptimization without restart then
            // resumes through OptimizeAdditional, because GetIteration() is above zero.
            if(experiment.pauseRequested)
            {
                StopOptimization();
            }
        }

        public void MonitorStatus()
        {
            experiment.afterReplication();
        }
    }
    
}
