/*
 * Writes the model to a file, then calls snapshotSaved with the path on each registered snapshot
 * listener, unregistering autoRemove listeners before notifying them. SaveThread runs it through
 * invokeAndWait.
 */
package com.xj.anylogic.engine.presentation;

import java.io.File;

final class SaveTask implements Runnable
{
    private SaveThread saveThread;
    private final File file;
    private final String path;

    SaveTask(SaveThread saveThread, File file, String path)
    {
        this.saveThread = saveThread;
        this.file = file;
        this.path = path;
    }

    @Override
    public final void run()
    {
        try
        {
            this.saveThread.presentation.writeModelFile(this.file);
            SnapshotEventListener[] listeners = this.saveThread.presentation.getSnapshotListeners();
            int count = listeners.length;

            for (int i = 0; i < count; ++i)
            {
                final SnapshotEventListener listener = listeners[i];
                if (listener.autoRemove && listener.presentation != null)
                {
                    listener.presentation.removeSnapshotEventListener(listener);
                }

                listener.snapshotSaved(this.path);
            }
        } catch (Throwable e)
        {
            // Unlike LoadTask, this reports failures to the error listeners here, so SaveThread's
            // own handler only sees errors raised by invokeAndWait itself.
            this.saveThread.presentation.notifyErrorListeners(this.path, e);
        }
    }
}
