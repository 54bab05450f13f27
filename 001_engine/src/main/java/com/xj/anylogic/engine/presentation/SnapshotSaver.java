/*
 * Progress job that passes the presentation's experiment, the file and the dialog to
 * ParamReader.loadExperiment and returns Boolean.TRUE once that call returns. Any exception from
 * that call propagates.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.progress.JobFunction;
import com.xj.anylogic.engine.internal.progress.ProgressJobs;
import com.xj.anylogic.engine.internal.support.ParamReader;

import java.io.File;

final class SnapshotSaver implements JobFunction
{
    private Presentation presentation;
    private final File file;

    SnapshotSaver(Presentation presentation, File file)
    {
          this.presentation = presentation;
          this.file = file;
    }

    private Boolean saveFile(ProgressJobs.DialogJob progress)
    {
        // Same call and result as apply.
        ParamReader.loadExperiment(this.presentation.experiment, this.file, progress);
        return Boolean.TRUE;
    }

    @Override
    public final Object apply(ProgressJobs.DialogJob progress)
    {
        ParamReader.loadExperiment(this.presentation.experiment, this.file, progress);
        return Boolean.TRUE;
    }
}
