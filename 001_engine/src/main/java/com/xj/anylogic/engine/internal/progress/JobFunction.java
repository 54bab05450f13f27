/*
 * Job body, called on the worker thread with its own DialogJob.
 */
package com.xj.anylogic.engine.internal.progress;

public interface JobFunction <RESULT_VALUE_TYPE>
{
	RESULT_VALUE_TYPE apply(ProgressJobs.DialogJob job);
}
