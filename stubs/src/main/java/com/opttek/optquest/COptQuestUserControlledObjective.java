/*
 * Stand-in for the objective class of the commercial optimizer, which no registry serves.
 * Written from its caller (the engine's ExperimentOptimization): the direction of the
 * optimization and the value the model sets at the end of each run (the last value set during an
 * evaluation is that replication's result).
 */
package com.opttek.optquest;

public class COptQuestUserControlledObjective {

    boolean maximize;
    double currentValue = Double.NaN;

    public void SetMinimize() {
        maximize = false;
    }

    public void SetMaximize() {
        maximize = true;
    }

    public void SetCurrentValue(double value) throws COptQuestException {
        currentValue = value;
    }
}
