/*
 * Stand-in for the equation constraint class of the commercial optimizer, which no registry serves.
 * Written from its caller (the engine's ExperimentOptimization): a constraint given as
 * text over the names of the optimization's variables, such as "x + 2*y <= 10" (operators
 * + - * / ^ and parentheses; relations <=, >=, =, ==, <, >). The optimization reads it when it is
 * added, so the variables it names must be added before it.
 */
package com.opttek.optquest;

import java.util.List;

public class COptQuestStringConstraint {

    private interface Expression {
        double value(double[] x);
    }

    /**
     * A parsed part of the equation and its degree in the variables (2 stands for any non-linear).
     */
    private static final class Part {
        final Expression expression;
        final int degree;

        Part(Expression expression, int degree) {
            this.expression = expression;
            this.degree = Math.min(degree, 2);
        }
    }

    private String equation;
    private Expression difference;
    private int relation;
    private String text;
    private int pos;
    private List<COptQuestVariable> variables;

    public void SetEquation(String equation) {
        this.equation = equation;
    }

    /**
     * Reads the equation against the variables of an optimization.
     */
    void compile(List<COptQuestVariable> variables, boolean rejectNonLinear) throws COptQuestException {
        if (equation == null) {
            throw new COptQuestException("The constraint has no equation");
        }
        String[] sides = equation.split("<=|>=|==|=|<|>", -1);
        if (sides.length != 2) {
            throw new COptQuestException("The constraint needs exactly one relation: " + equation);
        }
        String operator = equation.substring(sides[0].length(), equation.length() - sides[1].length());
        this.variables = variables;
        final Part left = parseSide(sides[0]);
        final Part right = parseSide(sides[1]);
        if (rejectNonLinear && Math.max(left.degree, right.degree) > 1) {
            throw new COptQuestException("The constraint is not linear: " + equation);
        }
        relation = operator.startsWith("<") ? -1 : operator.startsWith(">") ? 1 : 0;
        difference = x -> left.expression.value(x) - right.expression.value(x);
    }

    /**
     * Whether the constraint holds for the values of the optimization's variables.
     */
    boolean holds(double[] values) {
        double d = difference.value(values);
        return relation < 0 ? d <= 1e-9 : relation > 0 ? d >= -1e-9 : Math.abs(d) <= 1e-9;
    }

    private Part parseSide(String side) throws COptQuestException {
        text = side;
        pos = 0;
        Part part = parseSum();
        skipSpaces();
        if (pos < text.length()) {
            throw error("Unexpected '" + text.charAt(pos) + "'");
        }
        return part;
    }

    private Part parseSum() throws COptQuestException {
        Part a = parseProduct();
        while (accept('+') || accept('-')) {
            final boolean minus = text.charAt(pos - 1) == '-';
            final Part l = a;
            final Part r = parseProduct();
            a = new Part(minus ? x -> l.expression.value(x) - r.expression.value(x)
                    : x -> l.expression.value(x) + r.expression.value(x), Math.max(l.degree, r.degree));
        }
        return a;
    }

    private Part parseProduct() throws COptQuestException {
        Part a = parseUnary();
        while (accept('*') || accept('/')) {
            final boolean divide = text.charAt(pos - 1) == '/';
            final Part l = a;
            final Part r = parseUnary();
            a = divide ? new Part(x -> l.expression.value(x) / r.expression.value(x), r.degree > 0 ? 2 : l.degree)
                    : new Part(x -> l.expression.value(x) * r.expression.value(x), l.degree + r.degree);
        }
        return a;
    }

    private Part parseUnary() throws COptQuestException {
        if (accept('-')) {
            final Part a = parseUnary();
            return new Part(x -> -a.expression.value(x), a.degree);
        }
        accept('+');
        final Part base = parsePrimary();
        if (accept('^')) {
            final Part exponent = parseUnary();
            return new Part(x -> Math.pow(base.expression.value(x), exponent.expression.value(x)),
                    base.degree == 0 && exponent.degree == 0 ? 0 : 2);
        }
        return base;
    }

    private Part parsePrimary() throws COptQuestException {
        skipSpaces();
        if (accept('(')) {
            Part a = parseSum();
            if (!accept(')')) {
                throw error("Missing ')'");
            }
            return a;
        }
        int start = pos;
        if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'
                    || (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')
                    || ((text.charAt(pos) == '+' || text.charAt(pos) == '-')
                            && (text.charAt(pos - 1) == 'e' || text.charAt(pos - 1) == 'E')))) {
                pos++;
            }
            final double number;
            try {
                number = Double.parseDouble(text.substring(start, pos));
            } catch (NumberFormatException e) {
                throw error("Bad number '" + text.substring(start, pos) + "'");
            }
            return new Part(x -> number, 0);
        }
        while (pos < text.length() && (Character.isJavaIdentifierPart(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        String name = text.substring(start, pos);
        if (name.isEmpty()) {
            throw error(pos < text.length() ? "Unexpected '" + text.charAt(pos) + "'" : "Missing operand");
        }
        for (final COptQuestVariable v : variables) {
            if (name.equals(v.name)) {
                final int i = v.index;
                return new Part(x -> x[i], 1);
            }
        }
        throw error("Unknown variable '" + name + "'");
    }

    private boolean accept(char c) {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private COptQuestException error(String message) {
        return new COptQuestException(message + " in constraint: " + equation);
    }
}
