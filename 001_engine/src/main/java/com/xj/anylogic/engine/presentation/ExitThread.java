/*
 * Shuts a presentation down on a thread of its own: it stops the experiment if the STOP command is
 * enabled, calls onDestroy, then ends the JVM with exit status 0.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Experiment;

final class ExitThread extends Thread
{
    private MainFrame frame;

    ExitThread(MainFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public final void run()
    {
        if (this.frame.presentation.experiment.isCommandEnabled(Experiment.STOP))
        {
            this.frame.presentation.stopExperiment();
        }

        this.frame.presentation.experiment.onDestroy();
        System.exit(0);
    }
}
