/*
 * Saves the model to a path on a background thread: it pauses a running experiment, runs SaveTask
 * on the Swing event thread and waits for it, then resumes.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Experiment;

import java.io.File;

import javax.swing.SwingUtilities;

final class SaveThread extends Thread
{
    final Presentation presentation;
    private final String path;

    SaveThread(Presentation presentation, String path)
    {
        this.presentation = presentation;
        this.path = path;
    }

    @Override
    public final void run()
    {
        File file = new File(this.path);
        int currentState;
        if ((currentState = this.presentation.experiment.getState()) == Experiment.RUNNING)
        {
            this.presentation.pauseExperiment();
        }

        try
        {
            SwingUtilities.invokeAndWait(new SaveTask(this, file, this.path));
        }
        catch (Exception e)
        {
            this.presentation.notifyErrorListeners(this.path, e);
        }
        finally
        {
            // Resuming is in finally, so a running experiment is restarted whether or not the save
            // succeeded, unlike after a load.
            if (currentState == Experiment.RUNNING)
            {
                this.presentation.runExperiment();
            }
        }
    }
}
