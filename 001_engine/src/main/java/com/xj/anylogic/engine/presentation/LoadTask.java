/*
 * Restores the presentation from an already open snapshot stream, then calls snapshotLoaded with
 * the path on each registered snapshot listener. LoadThread runs it on the Swing event thread
 * through invokeAndWait. Any throwable is stored in the shared holder rather than thrown, so the
 * waiting thread can pick it up and report it.
 */
package com.xj.anylogic.engine.presentation;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

final class LoadTask implements Runnable
{
    private LoadThread loadThread;
    private final InputStream stream;
    private final int available;
    private final String path;
    private final AtomicReference errorHolder;

    LoadTask(LoadThread loadThread, InputStream stream, int available, String path, AtomicReference errorHolder)
    {
        this.loadThread = loadThread;
        this.stream = stream;
        this.available = available;
        this.path = path;
        this.errorHolder = errorHolder;
    }

    @Override
    public final void run()
    {
        try
        {
            this.loadThread.presentation.restoreFromStream(this.stream, this.available);
            SnapshotEventListener[] listeners = this.loadThread.presentation.getSnapshotListeners();
            int count = listeners.length;

            for (int i = 0; i < count; ++i)
            {
                final SnapshotEventListener listener = listeners[i];
                // Listeners marked autoRemove are unregistered before they are notified, so they
                // get this event and no later ones. The loop still visits every listener in the
                // array fetched above.
                if (listener.autoRemove && listener.presentation != null)
                {
                    listener.presentation.removeSnapshotEventListener(listener);
                }

                listener.snapshotLoaded(this.path);
            }
        } catch (Throwable e)
        {
            this.errorHolder.set(e);
        }
    }
}
