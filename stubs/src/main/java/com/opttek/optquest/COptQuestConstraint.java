/*
 * Stand-in for the linear constraint class of the commercial optimizer, which no registry serves.
 * Written from its caller (the engine's ExperimentOptimization): the sum of
 * coefficient * variable over its variables must not exceed the right-hand side.
 */
package com.opttek.optquest;

import java.util.LinkedHashMap;
import java.util.Map;

public class COptQuestConstraint {

    final Map<COptQuestVariable, Double> coefficients = new LinkedHashMap<COptQuestVariable, Double>();
    double rhs;

    public void SetRHS(double value) {
        rhs = value;
    }

    public void AddVariable(COptQuestVariable variable, double coefficient) throws COptQuestException {
        // a variable's coefficient, given again, replaces the earlier one
        coefficients.put(variable, coefficient);
    }

    /**
     * Whether the constraint holds for the values of the optimization's variables.
     */
    boolean holds(double[] values) {
        double sum = 0;
        for (Map.Entry<COptQuestVariable, Double> term : coefficients.entrySet()) {
            sum += term.getValue() * values[term.getKey().index];
        }
        return sum <= rhs + 1e-9 * Math.max(1, Math.abs(rhs));
    }
}
