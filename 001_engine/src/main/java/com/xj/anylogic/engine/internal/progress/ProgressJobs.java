/*
 * Runs a JobFunction on a background thread while a modal ProgressDialog is shown on the event
 * dispatch thread. runWithProgress creates the dialog and a DialogJob, starts the worker, then
 * blocks in the modal setVisible call. The job body reports progress through the DialogJob, which
 * posts dialog updates to the event dispatch thread. When the body ends, BackgroundJob schedules
 * onFinished there, which closes the dialog and so releases the blocked caller. Any Throwable from
 * the body is caught and stored in failure, then rethrown to the caller in place of a result.
 */
package com.xj.anylogic.engine.internal.progress;

import java.awt.Component;

import javax.swing.SwingUtilities;

import com.xj.anylogic.engine.internal.presentation.WindowUtils;

public class ProgressJobs
{
	public static final class DialogJob<JOB_RESULT_TYPE> extends BackgroundJob<JOB_RESULT_TYPE>implements ProgressListener
	{
		final ProgressDialog dialog;
		private final JobFunction<JOB_RESULT_TYPE> body;

		public DialogJob(final ProgressDialog dialog, final JobFunction<JOB_RESULT_TYPE> body)
		{
			this.dialog = dialog;
			this.body = body;
		}

		/**
		 * Written by the worker thread in compute, and read by the caller after the dialog closes
		 * or in getResult.
		 */
		Throwable failure = null;

		@Override
		public final JOB_RESULT_TYPE compute()
		{
			try
			{
				return body.apply(this);
			}
			catch (final Throwable e)
			{
				// Catching Throwable keeps errors from escaping the worker thread. The result
				// stays null and the caller sees the error through failure.
				this.failure = e;
				return null;
			}
		}

		/**
		 * Starts at -1, so a first report of -1 is skipped because the dialog already starts
		 * indeterminate.
		 */
		private int lastPercent = -1;

		@Override
		public final void reportPercent(final int percent)
		{
			// Clamps to -1 to 100, for example 150 becomes 100 and -5 becomes -1. Repeating the
			// last value posts nothing, so frequent identical reports do not flood the event
			// queue.
			final int clamped = Math.min(Math.max(percent, -1), 100);
			if (lastPercent != clamped)
			{

				lastPercent = clamped;
				SwingUtilities.invokeLater(new Runnable()
				{

					@Override
					public final void run()
					{
						// Runs on the event dispatch thread and applies the same steps as
						// ProgressDialog.setPercent, working directly on the dialog's
						// package-access fields.
						final ProgressDialog d = dialog;
						if (clamped < 0)
						{
							if (!d.indeterminate)
							{
								if (d.estimateDelayMillis >= 0) d.timeLeftLabel.setText("-");
								d.indeterminate = true;
								d.getProgressBar().setIndeterminate(true);
								if (d.showPercent)
								{
									d.getProgressBar().setStringPainted(false);
								}
							}
						}
						else
						{
							if (d.indeterminate)
							{
								d.indeterminate = false;
								d.getProgressBar().setIndeterminate(false);
								if (d.showPercent)
								{
									d.getProgressBar().setStringPainted(true);
								}
							}

							final int value = Math.min(100, Math.max(0, clamped));
							d.getProgressBar().setValue(value);

							final long estimateDelayMillis = d.estimateDelayMillis;
							long now;
							if (estimateDelayMillis >= 0 && (now = System.currentTimeMillis())
									- d.startMillis >= d.estimateDelayMillis && value > 0)
							{
								if (!d.estimatePanel.isVisible())
								{
									d.estimatePanel.setVisible(true);

									d.invalidate();
									d.pack();

									WindowUtils.fitWindowToScreen(d);
								}

								// estimated seconds
								final long ss = 100 - value;
								final long millis = now - d.startMillis;
								// For example, 50 percent after 20000 ms gives 20000 / 50 * 50 /
								// 1000 = 20 seconds, shown as 00:00:20.
								final long seconds = Math.round((((double)millis) / value * ss) / 1000);
								final int minutes = (int)(seconds / 60);
								final long secondsRemain = seconds - (minutes * 60);
								final int hours = minutes / 60;
								final int minutesRemain = minutes - (hours * 60);

								final StringBuilder sb = new StringBuilder();
								if (hours < 10)
								{
									sb.append('0');
								}
								sb.append(hours);
								sb.append(':');
								if (minutesRemain < 10)
								{
									sb.append('0');
								}
								sb.append(minutesRemain);
								sb.append(':');
								if (secondsRemain < 10)
								{
									sb.append('0');
								}
								sb.append(secondsRemain);

								d.timeLeftLabel.setText(sb.toString());
							}
						}
					}
				});
			}
		}

		@Override
		public final void reportMessage(final String message)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public final void run()
				{
					// The message update is posted to the event dispatch thread because Swing
					// components are changed only there.
					dialog.setMessage(message);
				}
			});
		}

		@Override
		public final void onFinished()
		{
			// Runs on the event dispatch thread after compute ends. Closing the modal dialog
			// returns control to the setVisible call in runWithProgress.
			dialog.close();
		}

		/**
		 * Waits for the job first, then rethrows its failure if any.
		 */
		public final JOB_RESULT_TYPE getResult() throws Throwable
		{
			// awaitResult joins the worker thread and returns null if the waiting thread is
			// interrupted, in which case failure may not be set yet.
			final JOB_RESULT_TYPE result = this.awaitResult();
			if (failure != null) throw failure;

			return result;
		}
	}

	/**
	 * True when assertions are disabled for this class, so the thread check below is enforced only
	 * when assertions are enabled.
	 */
	private static boolean assertionsDisabled = !ProgressJobs.class.desiredAssertionStatus();

	/**
	 * Runs the job in a background thread while a modal progress dialog is shown;
	 * rethrows the job's failure, if any.
	 */
	public static <JOB_RESULT_TYPE> JOB_RESULT_TYPE runWithProgress(Component parent,
			String message,
			String title,
			boolean showPercent,
			long estimateDelayMillis,
			JobFunction<JOB_RESULT_TYPE> job) throws Throwable
	{
		if (!(SwingUtilities.isEventDispatchThread() || assertionsDisabled)) { throw new AssertionError(); }

		// The showPercent argument is passed as false here, so the bar is shown without percent
		// text.
		final ProgressDialog dialog = ProgressDialog.create(parent,
				message,
				title,
				false,
				estimateDelayMillis);

		final ProgressJobs.DialogJob<JOB_RESULT_TYPE> progressJob = new ProgressJobs.DialogJob<JOB_RESULT_TYPE>(dialog,
				job);

		// The worker starts before the blocking modal call. onFinished is queued on the event
		// dispatch thread, which is the current thread and pumps events only inside the modal
		// loop, so the close cannot run before the dialog is shown.
		progressJob.start();
		dialog.setVisible(true);

		// By this point the dialog has closed, and it closes only after compute returns, so
		// failure already holds any error.
		if (progressJob.failure != null) throw progressJob.failure;

		// The worker clears its thread reference before posting onFinished, so this usually
		// returns the stored result without waiting.
		return progressJob.awaitResult();
	}
}
