package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.EngineObjectInputStream;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Internal base class for implementing experiments.
 *
 * @param <ROOT> type of simulation model class
 */
abstract class ExperimentBase<ROOT extends ActiveObject> extends Experiment<ROOT> {
    private static final long serialVersionUID = -4736019522965827625L;

    /**
     * Instance of the simulation engine.
     */
    private transient Engine engine;

    /**
     * The thread associated with the experiment
     */
    transient Thread thread;

    /**
     * Current state of the experiment.
     */
    int state;

    /**
     * Whether a pause has been requested or not (used to directly pass the info to the simulation thread).
     */
    boolean pauseRequested;

    /**
     * Time when a segment of engine execution has been started (RUNNING or STEPPING).
     */
    long segmentStart;

    /**
     * Elapsed execution time in milliseconds, excluding segment started after segmentStart.
     */
    long elapsedMillis;

    /**
     * Initializes the experiment.
     */
    public ExperimentBase() {
        state = IDLE;
        pauseRequested = false;
        // initialize engine
        engine = new Engine();
        engine.setExperiment(this);
        initDefaultRandomNumberGenerator(engine);
        setupEngine(engine);
    }

    @Override
    public final Engine getEngine() {
        return engine;
    }

    /**
     * Returns the current state of the experiment.
     */
    @Override
    public final int getState() {
        return state;
    }

    /**
     * Returns the progress of the simulation run.
     * <p>
     * The intermediate return values are estimations by this engine.
     *
     * @return value between 0 and 1, indicating the completion percentage (or 1 if the simulation run has ended)
     */
    @Override
    public double getProgress() {
        // Progress here is a fixed estimate of 0.1 for any state that is not idle or ended.
        if (state == IDLE)
            return 0;
        else if (state == FINISHED || state == ERROR)
            return 1;
        else
            return 0.1;
    }

    /**
     * Returns the elapsed actual time of the simulation execution, in seconds. If the experiment is paused or stopped,
     * the value corresponds to the duration when the experiment was paused/stopped.
     *
     * @return the elapsed actual time of the experiment execution, in seconds.
     */
    @Override
    public final double getRunTimeSeconds() {
        double ms;
        // Only while running does the open segment add time; otherwise it has already been folded
        // into elapsedMillis.
        if (state == RUNNING)
            ms = elapsedMillis + (System.currentTimeMillis() - segmentStart);
        else
            ms = elapsedMillis;
        return ms / 1000;
    }

    /**
     * Runs the simulation in a separate thread.
     */
    @Override
    public final void run() {
        if (!isCommandEnabled(RUN))
            return;
        boolean resuming;
        if (state == IDLE) {
            // State 6 marks the change as in progress while reset runs, before the thread is
            // started.
            state = PLEASE_WAIT;
            resuming = false;
            resetExperiment();
        } else {
            resuming = true;
        }
        suppressNextOnChange();
        pauseRequested = false;
        segmentStart = System.currentTimeMillis();
        state = RUNNING;
        ExperimentThread thread = new ExperimentThread(resuming, getThreadName());
        thread.start();
        // Blocks until the worker has set the thread field, so pause or stop issued right after
        // run can join it.
        thread.waitForStart();
    }

    /**
     * Returns if a pause of the experiment execution has been requested or not.
     *
     * @return {@code true} if a pause of the experiment execution has been requested; {@code false} otherwise.
     */
    final boolean isPauseRequested() {
        return pauseRequested;
    }

    /**
     * Skips the engine's next on-change notification.
     */
    final void suppressNextOnChange() {
        getEngine().suppressNextOnChangeNotification();
    }

    /**
     * Returns the name of the associated thread.
     *
     * @return the name of the associated thread.
     */
    abstract String getThreadName();

    /**
     * Performs a simulation step in the calling thread.
     * <p>
     * Pauses the engine after processing this step.
     */
    @Override
    public final void step() {
        if (!isCommandEnabled(STEP))
            return;
        boolean callReset = (state == IDLE);
        state = PLEASE_WAIT;
        if (callReset) {
            resetExperiment();
        }
        // A step pauses itself after one step by raising the pause request before running in the
        // caller's thread.
        pauseRequested = true;
        segmentStart = System.currentTimeMillis();
        state = runSimulation(callReset) ? PAUSED : ERROR;
        elapsedMillis += (System.currentTimeMillis() - segmentStart);
    }

    /**
     * Pauses the simulation run.
     */
    @Override
    public final void pause() {
        if (!isCommandEnabled(PAUSE))
            return;
        state = PLEASE_WAIT;
        pauseRequested = true;
        waitForThread();
        state = PAUSED;
    }

    /**
     * Stops the simulation run.
     */
    @Override
    public final void stop() {
        if (!isCommandEnabled(STOP))
            return;
        state = PLEASE_WAIT;
        pauseRequested = true;
        waitForThread();
        state = IDLE;
        System.gc();
    }

    /**
     * Runs the simulation engine until the end of simulation, or until a pause is requested.
     *
     * @return {@code false} if the simulation run ended with an error; {@code true} otherwise.
     */
    abstract boolean runSimulation(boolean restart);

    /**
     * Waiting for the thread to terminate.
     */
    private void waitForThread() {
        Thread t;
        // Joining the current thread would deadlock, so a pause or stop requested from the
        // simulation thread itself skips the wait.
        if ((t = thread) != null && Thread.currentThread() != t) {
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Resets the experiment.
     */
    void resetExperiment() {
        reset();
        elapsedMillis = 0;
    }

    /**
     * State set when a run finishes without a pause request.
     */
    int getFinishedState() {
        return FINISHED;
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // The engine is transient and restored through the engine stream helper.
        engine = EngineObjectInputStream.getEngine(stream);
    }

    /**
     * Thread class for running the experiment.
     */
    private final class ExperimentThread extends Thread {
        private boolean started = false;
        private final Object lock = new Object();
        private final boolean resuming;

        public ExperimentThread(final boolean resuming, final String name) {
            this.resuming = resuming;
            setName(name);
            // A daemon thread keeps the JVM from waiting on a running simulation at exit.
            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public final void run() {
            thread = Thread.currentThread();
            synchronized (lock) {
                started = true;
                lock.notify();
            }
            suppressNextOnChange();
            // A fresh run passes true, and a resumed run passes false.
            boolean succeeded = runSimulation(!resuming);
            elapsedMillis += (System.currentTimeMillis() - segmentStart);
            if (succeeded) {
                // When a pause was requested, the requester sets the state after joining, so the
                // thread leaves it alone.
                if (!pauseRequested) {
                    state = getFinishedState();
                }
            } else {
                state = ERROR;
            }

            // update animation in the UI
            getExperiment().getPresentation().refresh();

            // Cleared last, so a join by pause or stop waits until the state and timing updates
            // above are done.
            thread = null;
        }

        public final synchronized void waitForStart() {
            synchronized (lock) {
                while (!started) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
