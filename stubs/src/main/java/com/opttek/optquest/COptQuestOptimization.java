/*
 * Stand-in for the optimization class of the commercial optimizer, which no registry serves.
 * Written from its caller (the engine's ExperimentOptimization, whose runner subclass
 * overrides Evaluate() to run the model once and MonitorStatus() to report after each run).
 *
 * The search: solutions queued with AddSuggestedSolution() first, then, seeded by the constructor's
 * number, points drawn at random within the variables' bounds and steps or moved from the best
 * solution found so far, skipping points already evaluated and points that break a constraint.
 * Each iteration evaluates one solution over one run, or over replications (a fixed number, or
 * between a minimum and a maximum until the confidence interval of the mean objective is within the
 * relative error of the mean). A solution is feasible when its constraints and requirements hold.
 * Solutions are ranked feasible first, then by objective (the earlier iteration on a tie); the
 * first is the best, SetNthBest() selects another. The search ends after the maximum number of
 * iterations (unless the stop is user-controlled), on StopOptimization(), when no point is left, or,
 * with auto-stop, after 100 iterations without a better solution.
 */
package com.opttek.optquest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class COptQuestOptimization {

    private static final int AUTO_STOP_ITERATIONS = 100;
    private static final int CANDIDATE_TRIES = 1000;
    private static final double[] CONFIDENCE_LEVELS = { 0.8, 0.9, 0.95, 0.98, 0.99, 0.999 };

    /**
     * A solution with the statistics of its replications.
     */
    private static final class Solution {
        final int iteration;
        final double[] values;
        int replications;
        double sum;
        double sumOfSquares;
        final double[] requirementSums;
        final int[] requirementCounts;
        boolean feasible;

        Solution(int iteration, double[] values, int requirements) {
            this.iteration = iteration;
            this.values = values;
            requirementSums = new double[requirements];
            requirementCounts = new int[requirements];
        }

        double mean() {
            return sum / replications;
        }

        double deviation() {
            if (replications < 2) {
                return 0;
            }
            double mean = mean();
            return Math.sqrt(Math.max(0, (sumOfSquares - replications * mean * mean) / (replications - 1)));
        }
    }

    private final Random random;
    private final List<COptQuestVariable> variables = new ArrayList<COptQuestVariable>();
    private final List<COptQuestConstraint> constraints = new ArrayList<COptQuestConstraint>();
    private final List<COptQuestStringConstraint> stringConstraints = new ArrayList<COptQuestStringConstraint>();
    private final List<COptQuestRequirement> requirements = new ArrayList<COptQuestRequirement>();
    private final List<double[]> suggestedSolutions = new ArrayList<double[]>();
    private COptQuestUserControlledObjective objective;

    private int maximumIterations = 100;
    private boolean useReplications;
    private int confidenceMode;
    private int confidenceLevel = 1;
    private double relativeError;
    private int minimumReplications = 3;
    private int maximumReplications = 10;
    private boolean autoStop;
    private boolean userControlledStop;
    private boolean rejectNonLinear;

    private final List<Solution> ranking = new ArrayList<Solution>();
    private final Set<List<Double>> evaluated = new HashSet<List<Double>>();
    private final Comparator<Solution> order = new Comparator<Solution>() {
        public int compare(Solution a, Solution b) {
            if (a.feasible != b.feasible) {
                return a.feasible ? -1 : 1;
            }
            int c = Double.compare(a.mean(), b.mean());
            if (objective.maximize) {
                c = -c;
            }
            return c != 0 ? c : Integer.compare(a.iteration, b.iteration);
        }
    };
    private Solution current;
    private boolean currentDone;
    private Solution nthBest;
    private int iteration;
    private int replication;
    private boolean lastReplication;
    private int lastImprovement;
    private boolean stopRequested;

    public COptQuestOptimization() {
        this(1);
    }

    /**
     * @param seed seed of the random search
     */
    public COptQuestOptimization(int seed) {
        random = new Random(seed);
    }

    /**
     * Called to evaluate the current solution once (one replication); sets the objective's value.
     */
    public void Evaluate() throws COptQuestException {
    }

    /**
     * Called after each replication.
     */
    public void MonitorStatus() throws COptQuestException {
    }

    // ---- registration

    public void AddObjective(COptQuestUserControlledObjective objective) throws COptQuestException {
        this.objective = objective;
    }

    public void AddVariable(COptQuestVariable variable) throws COptQuestException {
        if (variables.contains(variable)) {
            throw new COptQuestException("The variable is already added");
        }
        variable.index = variables.size();
        variables.add(variable);
    }

    public void AddConstraint(COptQuestConstraint constraint) {
        constraints.add(constraint);
    }

    public void AddConstraint(COptQuestStringConstraint constraint) throws COptQuestException {
        constraint.compile(variables, rejectNonLinear);
        stringConstraints.add(constraint);
    }

    public void AddRequirement(COptQuestRequirement requirement) {
        requirements.add(requirement);
    }

    /**
     * Queues the variables' suggested values as a solution to evaluate before the search.
     */
    public void AddSuggestedSolution() throws COptQuestException {
        double[] values = new double[variables.size()];
        for (COptQuestVariable v : variables) {
            if (Double.isNaN(v.suggestedValue)) {
                throw new COptQuestException("Variable " + v.name + " has no suggested value");
            }
            values[v.index] = v.suggestedValue;
        }
        suggestedSolutions.add(values);
    }

    // ---- settings

    public int GetMaximumIterations() {
        return maximumIterations;
    }

    public void SetMaximumIterations(int iterations) {
        maximumIterations = iterations;
    }

    public void SetUseReplications(boolean use) throws COptQuestException {
        useReplications = use;
    }

    public boolean GetUseReplications() throws COptQuestException {
        return useReplications;
    }

    /**
     * @param mode 0: fixed number of replications, 1: stop at the confidence
     * @param level confidence level 1..6 (80, 90, 95, 98, 99, 99.9 %)
     * @param relativeError largest half-width of the confidence interval, relative to the mean
     */
    public void SetReplicationConfidence(int mode, int level, double relativeError) throws COptQuestException {
        if (mode != 0 && mode != 1) {
            throw new COptQuestException("Unknown replication mode " + mode);
        }
        if (level < 1 || level > CONFIDENCE_LEVELS.length) {
            throw new COptQuestException("Unknown confidence level " + level);
        }
        if (mode == 1 && !(relativeError > 0)) {
            throw new COptQuestException("The relative error must be positive: " + relativeError);
        }
        confidenceMode = mode;
        confidenceLevel = level;
        this.relativeError = relativeError;
    }

    public void SetMinimumReplications(int replications) throws COptQuestException {
        if (replications < 1) {
            throw new COptQuestException("The minimum number of replications must be at least 1");
        }
        minimumReplications = replications;
    }

    public void SetMaximumReplications(int replications) throws COptQuestException {
        if (replications < 1) {
            throw new COptQuestException("The maximum number of replications must be at least 1");
        }
        maximumReplications = replications;
    }

    public void SetAutoStop(boolean autoStop) {
        this.autoStop = autoStop;
    }

    public void SetUserControlledStop(boolean userControlled) {
        userControlledStop = userControlled;
    }

    public void SetRejectNonLinear(boolean reject) {
        rejectNonLinear = reject;
    }

    // ---- the search

    public void Optimize() throws COptQuestException {
        check();
        ranking.clear();
        evaluated.clear();
        current = null;
        nthBest = null;
        iteration = 0;
        replication = 0;
        lastImprovement = 0;
        search();
    }

    /**
     * Goes on after a stop, keeping the solutions found.
     */
    public void OptimizeAdditional() throws COptQuestException {
        check();
        search();
    }

    /**
     * Ends the search after the evaluation that runs now.
     */
    public void StopOptimization() {
        stopRequested = true;
    }

    private void check() throws COptQuestException {
        if (variables.isEmpty()) {
            throw new COptQuestException("The optimization has no variables");
        }
        for (COptQuestVariable v : variables) {
            if (!(v.lowerBound <= v.upperBound)) {
                throw new COptQuestException("Variable " + v.name + " needs a lower bound not above its upper bound");
            }
        }
        for (COptQuestConstraint c : constraints) {
            for (COptQuestVariable v : c.coefficients.keySet()) {
                if (v.index < 0 || v.index >= variables.size() || variables.get(v.index) != v) {
                    throw new COptQuestException("A constraint names variable " + v.name + ", which is not added");
                }
            }
        }
        if (useReplications && minimumReplications > maximumReplications) {
            throw new COptQuestException("The minimum number of replications is above the maximum");
        }
    }

    private void search() throws COptQuestException {
        stopRequested = false;
        while (!stopRequested) {
            if (current == null || currentDone) {
                if ((!userControlledStop && iteration >= maximumIterations)
                        || (autoStop && iteration - lastImprovement >= AUTO_STOP_ITERATIONS)) {
                    return;
                }
                double[] values = nextSolution();
                if (values == null) {
                    return;
                }
                iteration++;
                current = new Solution(iteration, values, requirements.size());
                currentDone = false;
                evaluated.add(key(values));
                replication = 0;
                lastReplication = false;
                for (COptQuestVariable v : variables) {
                    v.currentValue = values[v.index];
                }
            }
            runReplication();
        }
    }

    private void runReplication() throws COptQuestException {
        replication++;
        objective.currentValue = Double.NaN;
        for (COptQuestRequirement r : requirements) {
            r.currentValue = Double.NaN;
        }
        Evaluate();
        double value = objective.currentValue;
        if (Double.isNaN(value)) {
            throw new COptQuestException("No objective value was set in iteration " + iteration);
        }
        current.replications = replication;
        current.sum += value;
        current.sumOfSquares += value * value;
        for (int i = 0; i < requirements.size(); i++) {
            if (!Double.isNaN(requirements.get(i).currentValue)) {
                current.requirementSums[i] += requirements.get(i).currentValue;
                current.requirementCounts[i]++;
            }
        }
        current.feasible = isFeasible(current);
        lastReplication = isIterationComplete();
        if (lastReplication) {
            currentDone = true;
            int position = Collections.binarySearch(ranking, current, order);
            ranking.add(-position - 1, current);
            if (ranking.get(0) == current) {
                lastImprovement = iteration;
                for (COptQuestVariable v : variables) {
                    v.bestValue = current.values[v.index];
                }
            }
        }
        MonitorStatus();
    }

    private boolean isIterationComplete() {
        if (!useReplications || replication >= maximumReplications) {
            return true;
        }
        if (confidenceMode == 0 || replication < minimumReplications || replication < 2) {
            return false;
        }
        double halfWidth = studentQuantile(replication - 1, CONFIDENCE_LEVELS[confidenceLevel - 1])
                * current.deviation() / Math.sqrt(replication);
        return halfWidth <= relativeError * Math.abs(current.mean());
    }

    private boolean isFeasible(Solution s) {
        if (!constraintsHold(s.values)) {
            return false;
        }
        for (int i = 0; i < requirements.size(); i++) {
            if (!requirements.get(i).isMet(s.requirementSums[i] / s.requirementCounts[i])) {
                return false;
            }
        }
        return true;
    }

    private boolean constraintsHold(double[] values) {
        for (COptQuestConstraint c : constraints) {
            if (!c.holds(values)) {
                return false;
            }
        }
        for (COptQuestStringConstraint c : stringConstraints) {
            if (!c.holds(values)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The next solution to evaluate, or null when no new point within the constraints is found.
     */
    private double[] nextSolution() {
        while (!suggestedSolutions.isEmpty()) {
            double[] values = suggestedSolutions.remove(0);
            for (COptQuestVariable v : variables) {
                values[v.index] = v.snap(values[v.index]);
            }
            if (constraintsHold(values)) {
                return values;
            }
        }
        Solution best = ranking.isEmpty() ? null : ranking.get(0);
        for (int tries = 0; tries < CANDIDATE_TRIES; tries++) {
            double[] values = new double[variables.size()];
            boolean neighbour = best != null && random.nextBoolean();
            int moved = random.nextInt(variables.size());
            for (COptQuestVariable v : variables) {
                int i = v.index;
                double range = v.upperBound - v.lowerBound;
                if (!neighbour) {
                    values[i] = v.snap(v.lowerBound + random.nextDouble() * range);
                } else if (i == moved || random.nextInt(variables.size()) == 0) {
                    double move = v.stepSize > 0
                            ? (1 + random.nextInt(Math.max(1, (int) (0.1 * range / v.stepSize)))) * v.stepSize
                                    * (random.nextBoolean() ? 1 : -1)
                            : random.nextGaussian() * 0.1 * range;
                    values[i] = v.snap(best.values[i] + move);
                } else {
                    values[i] = best.values[i];
                }
            }
            if (!evaluated.contains(key(values)) && constraintsHold(values)) {
                return values;
            }
        }
        return null;
    }

    private static List<Double> key(double[] values) {
        List<Double> key = new ArrayList<Double>(values.length);
        for (double v : values) {
            key.add(v);
        }
        return key;
    }

    /**
     * The t with P(|T| <= t) = level for Student's t with df degrees of freedom.
     */
    private static double studentQuantile(int df, double level) {
        double low = 0;
        double high = 1;
        while (probabilityWithin(high, df) < level) {
            high *= 2;
        }
        for (int i = 0; i < 60; i++) {
            double middle = (low + high) / 2;
            if (probabilityWithin(middle, df) < level) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return high;
    }

    /**
     * P(|T| <= t) for Student's t with df degrees of freedom (closed form for a whole df).
     */
    private static double probabilityWithin(double t, int df) {
        double theta = Math.atan(t / Math.sqrt(df));
        double cos = Math.cos(theta);
        double sum;
        double term;
        if (df % 2 == 1) {
            sum = 0;
            term = cos;
            for (int j = 1; 2 * j + 1 <= df; j++) {
                sum += term;
                term *= cos * cos * (2 * j) / (2 * j + 1);
            }
            return 2 / Math.PI * (theta + Math.sin(theta) * sum);
        }
        sum = 0;
        term = 1;
        for (int j = 1; 2 * j <= df; j++) {
            sum += term;
            term *= cos * cos * (2 * j - 1) / (2 * j);
        }
        return Math.sin(theta) * sum;
    }

    // ---- the current, best and n-th best solutions

    public int GetIteration() {
        return iteration;
    }

    public int GetReplication() throws COptQuestException {
        return replication;
    }

    /**
     * Whether the replication just run ends its iteration.
     */
    public boolean IsLastReplication() throws COptQuestException {
        return lastReplication;
    }

    /**
     * Mean objective over the replications of the current solution so far.
     */
    public double GetCurrentObjectiveValue() throws COptQuestException {
        return solution(current).mean();
    }

    public boolean IsCurrentFeasible() throws COptQuestException {
        // Before the first solution this throws NullPointerException, which the caller reads as "none yet".
        return current.feasible;
    }

    public int GetBestIteration() {
        return ranking.isEmpty() ? 0 : ranking.get(0).iteration;
    }

    public int GetBestReplications() throws COptQuestException {
        return solution(best()).replications;
    }

    public double GetBestObjectiveValue() {
        return ranking.isEmpty() ? Double.NaN : ranking.get(0).mean();
    }

    public boolean IsBestFeasible() throws COptQuestException {
        return best().feasible;
    }

    /**
     * Selects the n-th best solution (1 = the best) for the GetNthBest... methods.
     */
    public void SetNthBest(int n) throws COptQuestException {
        if (n < 1 || n > ranking.size()) {
            throw new COptQuestException("There is no solution number " + n + " of " + ranking.size());
        }
        nthBest = ranking.get(n - 1);
        for (COptQuestVariable v : variables) {
            v.nthBestValue = nthBest.values[v.index];
        }
    }

    public int GetNthBestIteration() throws COptQuestException {
        return solution(nthBest).iteration;
    }

    public int GetNthBestReplications() throws COptQuestException {
        return solution(nthBest).replications;
    }

    public double GetNthBestObjectiveValue() throws COptQuestException {
        return solution(nthBest).mean();
    }

    public boolean IsNthBestFeasible() throws COptQuestException {
        return solution(nthBest).feasible;
    }

    private Solution best() {
        return ranking.isEmpty() ? null : ranking.get(0);
    }

    private static Solution solution(Solution s) throws COptQuestException {
        if (s == null || s.replications == 0) {
            throw new COptQuestException("No solution has been evaluated");
        }
        return s;
    }
}
