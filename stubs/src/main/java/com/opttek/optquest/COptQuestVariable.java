/*
 * Stand-in for the decision variable class of the commercial optimizer, which no registry serves.
 * Written from its caller (the engine's ExperimentOptimization): a named variable with
 * bounds, a step (0 = continuous) and a suggested value; the optimizer sets the value chosen for
 * the running iteration, the value in the best solution and the one in the selected n-th best.
 */
package com.opttek.optquest;

public class COptQuestVariable {

    String name;
    double lowerBound = Double.NaN;
    double upperBound = Double.NaN;
    double stepSize;
    double suggestedValue = Double.NaN;
    double currentValue = Double.NaN;
    double bestValue = Double.NaN;
    double nthBestValue = Double.NaN;

    /**
     * Position in the optimization the variable was last added to.
     */
    int index = -1;

    public void SetName(String name) {
        this.name = name;
    }

    public void SetLowerBound(double value) throws COptQuestException {
        lowerBound = value;
    }

    public void SetUpperBound(double value) throws COptQuestException {
        upperBound = value;
    }

    public void SetStepSize(double value) throws COptQuestException {
        stepSize = value;
    }

    public void SetSuggestedValue(double value) {
        suggestedValue = value;
    }

    /**
     * Returns the value of the variable in the solution being evaluated.
     */
    public double GetCurrentValue() throws COptQuestException {
        return currentValue;
    }

    public double GetBestValue() {
        return bestValue;
    }

    public double GetNthBestValue() {
        return nthBestValue;
    }

    /**
     * Returns the value nearest to x within the bounds and on the grid of steps from the lower bound.
     */
    double snap(double x) {
        if (stepSize > 0) {
            x = lowerBound + Math.round((x - lowerBound) / stepSize) * stepSize;
            if (x > upperBound) {
                x -= stepSize;
            }
        }
        return Math.max(lowerBound, Math.min(upperBound, x));
    }
}
