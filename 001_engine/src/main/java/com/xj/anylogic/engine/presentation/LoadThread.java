/*
 * Loads a snapshot from a path on a background thread. A running experiment is paused first. The
 * stream is opened here and the restore runs on the Swing event thread through LoadTask. Any
 * failure, from opening or from restoring, goes to the presentation's error listeners.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Experiment;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

final class LoadThread extends Thread
{
    final Presentation presentation;
    private final String path;

    LoadThread(Presentation presentation, String path)
    {
        this.presentation = presentation;
        this.path = path;
    }

    @Override
    public final void run()
    {
        int currentState = this.presentation.experiment.getState();

        try
        {
            if (currentState == Experiment.RUNNING)
            {
                this.presentation.pauseExperiment();
            }

            InputStream stream = SnapshotUtils.openStream(this.presentation, this.path);
            int available = stream.available();
            AtomicReference errorHolder = new AtomicReference();
            // invokeAndWait blocks until LoadTask has finished, so the holder is final when it is
            // read below. Errors from inside the task arrive through the holder, not as an
            // exception from this call.
            SwingUtilities.invokeAndWait(new LoadTask(this, stream, available, this.path, errorHolder));
            if (errorHolder.get() != null)
            {
                throw (Throwable) errorHolder.get();
            }
        }
        catch (Throwable e)
        {
            this.presentation.notifyErrorListeners(this.path, e);
            // The experiment is resumed only when loading fails; after a successful load it stays
            // paused.
            if (currentState == Experiment.RUNNING)
            {
                this.presentation.runExperiment();
            }
        }
    }
}
