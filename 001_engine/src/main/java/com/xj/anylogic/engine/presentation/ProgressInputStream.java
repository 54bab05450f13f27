/*
 * Counting input stream that converts the number of bytes read into a percentage and sends it to a
 * progress dialog each time the count changes.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.progress.ProgressJobs;
import com.xj.anylogic.engine.internal.support.CountingInputStream;

import java.io.InputStream;

final class ProgressInputStream extends CountingInputStream
{
    private SnapshotLoader loader;
    private final ProgressJobs.DialogJob progress;
    private final double scale;

    ProgressInputStream(SnapshotLoader loader, InputStream is, long length, ProgressJobs.DialogJob dialog)
    {
        super(is);
        this.progress = dialog;
        // Percent per byte, so length must be positive. Example: for 2,000,000 bytes the scale is
        // 0.00005, and after 500,000 bytes it reports 25.
        this.scale = 100.0 / (double) length;
    }

    @Override
    public final void onCountChanged(long newCount)
    {
        int newProgress = (int) Math.round(this.scale * (double) newCount);
        this.progress.reportPercent(newProgress);
    }
}
