/*
 * Stand-in for the requirement class of the commercial optimizer, which no registry serves.
 * Written from its caller (the engine's ExperimentOptimization): bounds on an output of
 * the model. The model gives the output of each run with SetCurrentValue (nothing in the engine
 * feeds it); a solution meets the requirement when the mean over its replications lies within the
 * bounds, and one whose runs never gave the output does not meet it.
 */
package com.opttek.optquest;

public class COptQuestRequirement {

    double lowerBound = Double.NEGATIVE_INFINITY;
    double upperBound = Double.POSITIVE_INFINITY;
    double currentValue = Double.NaN;

    public void SetLowerBound(double value) {
        lowerBound = value;
    }

    public void SetUpperBound(double value) {
        upperBound = value;
    }

    /**
     * Sets the output of the run being evaluated.
     */
    public void SetCurrentValue(double value) {
        currentValue = value;
    }

    boolean isMet(double mean) {
        return !Double.isNaN(mean) && mean >= lowerBound - 1e-9 && mean <= upperBound + 1e-9;
    }
}
