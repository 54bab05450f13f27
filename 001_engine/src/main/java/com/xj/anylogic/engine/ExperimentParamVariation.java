package com.xj.anylogic.engine;

import com.xj.anylogic.engine.analysis.StatisticsDiscrete;

/**
 * Parameter variation experiment: runs the model for every combination of 
 * ranged parameter values, optionally with several replications per iteration.
 * <p>
 * onAfterIteration is called after the last replication of each iteration.
 */
public abstract class ExperimentParamVariation<ROOT extends ActiveObject> extends ReplicatedExperiment<ROOT> 
{
    private static final long serialVersionUID = 3597701752984577672L;

    /** Number of iterations, negative until computed. */
    private int maxIterations = -1;
    /**
     * Current iteration (from 0 to maxIterations-1)
     */
    private int iterationIndex;

    /**
     * Index of the current replication within the current iteration
     */
    private int replicationIndex;
    
    /** 
     * Boolean type flag showing whether current experiment uses replications. */
    private boolean useReplications;

    /** 
     * Boolean type flag indicating whether fixed number of replications is used.
     * 
     */
    private boolean fixedReplications;

    /** 
     * Minimal number of replications to be run per iteration. 
     */
    private int minReplications;

    /** 
     * Maximum number of replications allowed.
     */
    private int maxReplications;

    /**
     * Replication error percent.
     */
    private double errorPercent;

    /**
     * Confidence level index. 
     */
    private int confidenceLevelIndex;

    /** 
     * Stores true for last replication and false otherwise.
     * 
     */
    private boolean lastReplication;
    
    /** True if all iterations are done. */
    private boolean finished;
    
    /**
     * This is non-null only in variable replication mode. runOptimization uses that to decide
     * whether to collect run values and test confidence.
     */
    private StatisticsDiscrete replicationStats = null;
    
    /**
     * Array storing numbers of values taken by each ranged parameter.
     */
    private int[] rangeValueCounts = null;

    /**
     * Table of t-critic values
     * <p>
     * The 1st array dimension is for degrees of freedom (row 0 holds the values for large samples),
     * the 2nd dimension is for 6 available two-sided confidence levels: 0.8, 0.9, 0.95, 0.98, 0.99, 0.999
     */
    private static final double[][] tTable =
        {
            {1.282,  1.645,  1.960,  2.326,  2.576,  3.291},
            {3.078,  6.314,  12.706, 31.821, 63.657, 636.619},
            {1.886,  2.920,  4.303,  6.965,  9.925,  31.599},
            {1.638,  2.353,  3.182,  4.541,  5.841,  12.924},
            {1.533,  2.132,  2.776,  3.747,  4.604,  8.610},
            {1.476,  2.015,  2.571,  3.365,  4.032,  6.869},
            {1.440,  1.943,  2.447,  3.143,  3.707,  5.959},
            {1.415,  1.895,  2.365,  2.998,  3.499,  5.408},
            {1.397,  1.860,  2.306,  2.896,  3.355,  5.041},
            {1.383,  1.833,  2.262,  2.821,  3.250,  4.781},
            {1.372,  1.812,  2.228,  2.764,  3.169,  4.587},
            {1.363,  1.796,  2.201,  2.718,  3.106,  4.437},
            {1.356,  1.782,  2.179,  2.681,  3.055,  4.318},
            {1.350,  1.771,  2.160,  2.650,  3.012,  4.221},
            {1.345,  1.761,  2.145,  2.624,  2.977,  4.140},
            {1.341,  1.753,  2.131,  2.602,  2.947,  4.073},
            {1.337,  1.746,  2.120,  2.583,  2.921,  4.015},
            {1.333,  1.740,  2.110,  2.567,  2.898,  3.965},
            {1.330,  1.734,  2.101,  2.552,  2.878,  3.922},
            {1.328,  1.729,  2.093,  2.539,  2.861,  3.883},
            {1.325,  1.725,  2.086,  2.528,  2.845,  3.850},
            {1.323,  1.721,  2.080,  2.518,  2.831,  3.819},
            {1.321,  1.717,  2.074,  2.508,  2.819,  3.792},
            {1.319,  1.714,  2.069,  2.500,  2.807,  3.768},
            {1.318,  1.711,  2.064,  2.492,  2.797,  3.745},
            {1.316,  1.708,  2.060,  2.485,  2.787,  3.725},
            {1.315,  1.706,  2.056,  2.479,  2.779,  3.707},
            {1.314,  1.703,  2.052,  2.473,  2.771,  3.690},
            {1.313,  1.701,  2.048,  2.467,  2.763,  3.674},
            {1.311,  1.699,  2.045,  2.462,  2.756,  3.659},
            {1.310,  1.697,  2.043,  2.457,  2.750,  3.646}
        };

    /**
     * A method to be overridden for more flexible stop control. 
     * It is called after each simulation run, before the engine is stopped.
     * 
     * @return a boolean flag showing whether experiment should terminate
     */
    public boolean evaluateStopConditions(ROOT rootObject)
    {
        return false;
    }

    @Override
    public final double getProgress() {
        // After all iterations, progress reports 1 regardless of what the superclass computes.
        return finished ? 1 : super.getProgress();
    }

    @Override
    public int getCurrentIteration()
    {
        // The stored index is 0-based, while the reported iteration and replication numbers are
        // 1-based.
        return iterationIndex + 1;
    }

    @Override
    public int getCurrentReplication()
    {
        return replicationIndex + 1;
    }

    @Override
    public final boolean isUseReplications()
    {
        return useReplications;
    }

    @Override
    public void setUseReplications(boolean useReplications)
    {
        this.useReplications = useReplications;
        if (!useReplications)
        {
            // Turning replications off discards the statistics, so no confidence values are
            // collected.
            replicationStats = null;
        }
        else if (!fixedReplications && confidenceLevelIndex > 0 && replicationStats == null)
        {
            replicationStats = new StatisticsDiscrete();
        }
    }

    @Override
    public void setFixedReplicationsNumber(int replications)
    {
        fixedReplications = true;
        minReplications = replications;
        maxReplications = replications;
        // A fixed count needs no confidence test, so the statistics are dropped.
        replicationStats = null;
    }

    @Override
    public void setVariableReplicationsNumber(int min, int max, int confidenceIndex, double errorThreshold)
    {
        fixedReplications = false;
        // The minimum must be at least 1 and the maximum at least the minimum. The confidence
        // index selects one of the six tTable columns, from 1 to 6.
        if (min < 1 || max < min)
        {
            throw new RuntimeException("Incorrect minimum/maximum replication values");
        }
        if (confidenceIndex < 1 || confidenceIndex > 6)
        {
            throw new RuntimeException("Incorrect confidence level");
        }
        minReplications = min;
        maxReplications = max;
        // The relative error must lie strictly between 0 and 1, for example 0.05 for 5%.
        if (errorThreshold <= 0.0 || errorThreshold >= 1.0)
        {
            throw new RuntimeException("Incorrect error percent value");
        }
        errorPercent = errorThreshold;
        confidenceLevelIndex = confidenceIndex;
        if (replicationStats == null)
        {
            replicationStats = new StatisticsDiscrete();
        }
    }

    @Override
    public final boolean isLastReplication()
    {
        return lastReplication;
    }
    
    /**
     * Returns the number of range varied parameters.
     * If all parameters are list varied, returns zero.
     */
    public int getRangeParametersNumber() 
    {
        return 0;
    }

    /**
     * Returns the number of values taken by rangeParameter-th ranged parameter.
     */
    private int getRangeValueCount(int rangeParameter) 
    {
        // The counts are computed once and cached. Later changes to the parameter ranges are not
        // picked up.
        if (rangeValueCounts == null) 
        {
            rangeValueCounts = calculateRangeParameterValuesNumbers();
        }
        return rangeValueCounts[rangeParameter];
    }

    /**
     * Sets rangeParameter-th ranged parameter of rootObject's hierarchy to its valueIndex-th value.
     */
    public void setupRangeVariedParameter(ROOT rootObject, int rangeParameter, int valueIndex, boolean forceStaticRestoring) 
    {
        assert false;
    }

    @Override
    public int getMaximumIterations()
    {
        // The result is cached after the first call. It is the product of the value counts, for
        // example 3 and 4 values give 12 iterations, and 1 when no parameter is ranged.
        if (maxIterations < 0) 
        {
            maxIterations = 1;
            int nRangeParameters = getRangeParametersNumber();
            for (int i = 0; i < nRangeParameters; i++)
            {
                maxIterations *= getRangeValueCount(i);
            }
        }
        return maxIterations;
    }

    public void setupRootParameters(ROOT rootObject, int iterationIndex, boolean forceStaticRestoring)
    {
        int nRangeParameters = getRangeParametersNumber();
        // The iteration index is split into mixed-radix digits, with the first parameter varying
        // fastest. For counts 3 and 4, iteration 7 gives value 7 mod 3 = 1, then 7 / 3 = 2 for the
        // second parameter.
        int gridIndex = iterationIndex;
        for (int i = 0; i < nRangeParameters; i++)
        {
            int valueCount = getRangeValueCount(i);
            int valueIndex = gridIndex / valueCount;
            setupRangeVariedParameter(rootObject, i, gridIndex - valueIndex * valueCount, forceStaticRestoring);
            gridIndex = valueIndex;
        }
    }

    /**
     * Returns the value of the finished run that is used to decide 
     * whether more replications of the current iteration are needed.
     *
     * @return value of the current run
     */
    public double getValueForConfidenceComputation(ROOT rootObject)
    {
        assert false;
        return Double.NaN;
    }

    /**
     * Calculates and returns numbers of values of ranged variable parameters for this model.
     * <p>
     * Successor of this class should redefine this in order to enable ranged variable parameters
     */
    public int[] calculateRangeParameterValuesNumbers() 
    {
        assert false;
        return null;
    }

    /**
     * Used for determining critical values of t from t-student table.
     * 
     * @param degree degrees of freedom; values beyond the table use the first row.
     * @return double t critical.
     */
    private double getCriticalValue(int degree)
    {
        // The table covers row indices up to 30. Larger indices use row 0, which holds the
        // large-sample values.
        if (degree >= tTable.length)
        {
            degree = 0;
        }
        return tTable[degree][confidenceLevelIndex-1];
    }

    /**
     *  Returns the confidence interval semi-length.
     * @return confidence interval semi-length
     */
    private double getConfidenceHalfWidth()
    {
        int n = replicationStats.count();
        if (n == 0)
        {
            return 0;
        }
        // This is the critical t for n - 1 degrees of freedom times the standard deviation over the
        // square root of n. For n = 4, index 3 and deviation 10: 3.182 * 10 / 2 = 15.91.
        return getCriticalValue(n - 1) * replicationStats.deviation() / Math.sqrt(n);
    }

    /**
     * Whether the half-width of the confidence interval of the iteration's results is at most
     * the error percent of their mean.
     */
    private boolean isConfidenceReached()
    {
        double halfWidth = getConfidenceHalfWidth();
        // For errorPercent 0.05 and a mean of 200, the allowed error is 10. The
        // iteration ends once the half-width is 10 or less.
        double delta = errorPercent * Math.abs(replicationStats.mean()); //allowed error
        return halfWidth <= delta;
    }

    @Override
    final String getTypeName()
    {
        return "AnyLogic parameter variation experiment";
    }

    /**
     * Runs the simulation runs of the experiment until it is finished or a stop is requested.
     */
    @Override
    final boolean runOptimization(boolean restart)
    {
        // Without a restart, the indices and statistics are kept, so a stopped run resumes at the
        // same iteration and replication.
        if(restart)
        {
            iterationIndex = 0;
            replicationIndex = 0;
            lastReplication = false;
            finished = false;
            if(replicationStats != null) replicationStats.reset();
        }
        this.prepareRun();
        int maxIterations = getMaximumIterations();
        Engine engine = getEngine();
        engine.verifyLicense();
        while(!finished)
        {
            ActiveObject root = createRoot(engine);
            setupRootParameters((ROOT)root, iterationIndex, isLoadRootFromSnapshot());
            onBeforeSimulationRun((ROOT)root);
            if(engine.getState() == Engine.IDLE)
            {
                engine.start(root);
            }
            engine.runFast();
            finished |= evaluateStopConditions((ROOT)root); //user-defined check whether the whole experiment should stop now
            double value = 0;
            if (replicationStats != null)  //variable replications mode
            {
                value = getValueForConfidenceComputation((ROOT)root);
                replicationStats.add(value);
            }
            // A user stop, replications being off, or reaching the maximum all end the iteration
            // without a confidence test.
            if(finished || !useReplications || replicationIndex + 1 == maxReplications)
            {
                lastReplication = true;
            }
            else if(!fixedReplications && replicationIndex + 1 >= minReplications)
            {
                if (isConfidenceReached())
                {
                    lastReplication = true; 
                }
            }
            engine.stop();
            if(lastReplication)
            {
                // onAfterIteration still runs when evaluateStopConditions ended the experiment,
                // because that case forces lastReplication.
                onAfterIteration();
                if(!finished)
                {
                    if(iterationIndex + 1 < maxIterations)
                    {
                        iterationIndex++;
                        replicationIndex = 0;
                        lastReplication = false;
                        // The statistics are cleared so the next iteration's confidence interval
                        // uses only its own runs.
                        if(replicationStats != null) replicationStats.reset();
                    }
                    else
                    {
                        finished = true;
                    }
                }
            }
            else //there is still a number of replications left before a max is reached or min but variable replication criterion is not met
            {
                 replicationIndex++;
            }
            // Stop requests are checked only between runs. Returning here leaves all indices
            // intact for a later resume.
            if(pauseRequested)
            {
                return true;
            }
        }
        return true;
    }

}
