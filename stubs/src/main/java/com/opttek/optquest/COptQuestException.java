/*
 * Stand-in for the exception class of the commercial optimizer, which no registry serves.
 * Written from its caller (the engine's ExperimentOptimization): an error of the
 * optimizer, whose text Description() gives.
 */
package com.opttek.optquest;

public class COptQuestException extends Exception {

    private static final long serialVersionUID = 1L;

    public COptQuestException(String description) {
        super(description);
    }

    /**
     * Returns the text of the error.
     */
    public String Description() {
        return getMessage();
    }
}
