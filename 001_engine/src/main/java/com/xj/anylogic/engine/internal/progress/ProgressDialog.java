/*
 * Modal Swing progress dialog showing a message, a 0 to 100 progress bar that switches between
 * indeterminate and determinate mode, and an optional time-left row. create builds and sizes the
 * dialog. setVisible(true) records the start time used for estimates. setPercent and setMessage
 * update the display, and close hides and disposes the dialog. The cancelled flag, set by dispose,
 * turns any later setVisible call into a no-op, so a disposed dialog is not shown again.
 * ProgressJobs.DialogJob also reads and writes the package-access fields directly, from tasks it
 * posts to the event dispatch thread.
 */
package com.xj.anylogic.engine.internal.progress;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import com.xj.anylogic.engine.internal.presentation.WindowUtils;

/**
 * A modal dialog with a progress bar, a message and, optionally,
 * an estimate of the time left.
 */
final class ProgressDialog extends JDialog
{
	private static final long serialVersionUID = -7255203096118242975L;
	private JPanel contentPanel = null;
	private JProgressBar progressBar = null;
	private JLabel messageLabel = null;

	/**
	 * Created only when estimateDelayMillis is zero or more and null otherwise, so every use is
	 * guarded by that check.
	 */
	JLabel timeLeftLabel = null;
	/**
	 * Starts true, so a new bar animates until the first non-negative percent arrives.
	 */
	boolean indeterminate = true;
	boolean cancelled = false;

	final boolean showPercent;

	/**
	 * A negative value disables the time-left row. Otherwise it is the time in milliseconds since
	 * the dialog was first shown that must pass before an estimate appears.
	 */
	final long estimateDelayMillis;

	/**
	 * Stays at -1 until the first setVisible(true) and is reset to -1 by dispose.
	 */
	long startMillis = -1;

	JPanel estimatePanel;

	private ProgressDialog(Frame owner, String title, boolean pShowPercent, long pEstimateDelayMillis)
	{
		super(owner, title);
		showPercent = pShowPercent;
		this.estimateDelayMillis = pEstimateDelayMillis;
		// Building the layout here creates the progress bar and message label, so later calls find
		// them non-null.
		this.buildLayout();
	}

	JProgressBar getProgressBar()
	{
		// Lazily created bar with a fixed 0 to 100 range, matching the clamped percent values
		// written to it.
		if (progressBar == null)
		{
			progressBar = new JProgressBar();
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			progressBar.setValue(0);
			if (indeterminate)
			{
				progressBar.setIndeterminate(true);
			}
		}
		return progressBar;
	}

	public final void setMessage(final String pMessage)
	{
		if (messageLabel != null)
		{
			messageLabel.setText(pMessage);
			invalidate();
			// Packs only when the new text needs more width, so the dialog grows for long messages
			// but never shrinks.
			if (getPreferredSize().width > getWidth())
			{
				pack();
				WindowUtils.fitWindowToScreen(this);
			}
		}
	}

	@Override
	public final void dispose()
	{
		this.cancelled = true;
		this.startMillis = -1;
		// progressBar exists because the constructor built it. Stopping the animation before
		// disposal leaves no indeterminate bar running.
		if (indeterminate)
		{
			progressBar.setIndeterminate(false);
		}
		super.dispose();
	}

	/**
	 * Sets up the dialog and its content.
	 */
	private void buildLayout()
	{
		// The window close button does nothing, so the dialog goes away only through close or
		// dispose.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setBounds(0, 0, 300, 80);
		// Being modal, the dialog blocks the caller of setVisible(true) until it is hidden.
		setModal(true);
		setResizable(false);
		setContentPane(getContentPanel());
	}

	private JPanel getContentPanel()
	{
		if (contentPanel == null)
		{
			messageLabel = new JLabel();
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout(5, 5));
			contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			contentPanel.add(getProgressBar(), BorderLayout.CENTER);
			contentPanel.add(messageLabel, BorderLayout.NORTH);

			// The time-left row is built hidden and is only made visible by setPercent once an
			// estimate exists.
			if (estimateDelayMillis >= 0)
			{
				timeLeftLabel = new JLabel("--:--:--");
				estimatePanel = new JPanel(new BorderLayout(20, 5));
				estimatePanel.add(new JLabel("Estimated time left:"), BorderLayout.WEST);
				estimatePanel.add(timeLeftLabel, BorderLayout.EAST);
				estimatePanel.setVisible(false);
				contentPanel.add(estimatePanel, BorderLayout.SOUTH);
			}
		}

		return contentPanel;
	}

	public static ProgressDialog create(Component parent,
			String message,
			String title,
			boolean showPercent,
			long estimateDelayMillis)
	{
		final ProgressDialog progress = new ProgressDialog(JOptionPane.getFrameForComponent(parent),
				title,
				showPercent,
				estimateDelayMillis);

		int estimateWidth = 0;

		progress.setMessage(message);

		// Packs once with the estimate row shown to measure the width it needs, then hides the row
		// again.
		if (progress.estimatePanel != null)
		{
			progress.estimatePanel.setVisible(true);
			progress.invalidate();
			progress.pack();
			estimateWidth = progress.getWidth();
			progress.estimatePanel.setVisible(false);
			progress.invalidate();
		}

		progress.pack();
		// Keeps the wider of the two widths, so the dialog already fits the estimate row when it
		// appears later.
		if (progress.getWidth() < estimateWidth)
		{
			progress.setSize(estimateWidth, progress.getHeight());
		}

		progress.setLocationRelativeTo(parent);

		WindowUtils.fitWindowToScreen(progress);

		return progress;

	}

	public final void setPercent(final int pPercentComplete)
	{
		final int complete = pPercentComplete;
		// A negative percent switches back to indeterminate mode and replaces any shown estimate
		// with "-".
		if (complete < 0)
		{
			if (!indeterminate)
			{
				if (estimateDelayMillis >= 0)
					timeLeftLabel.setText("-");
				indeterminate = true;
				getProgressBar().setIndeterminate(true);
				if (showPercent)
				{
					getProgressBar().setStringPainted(false);
				}
			}
		}
		else
		{
			if (indeterminate)
			{
				indeterminate = false;
				getProgressBar().setIndeterminate(false);
				if (showPercent)
				{
					getProgressBar().setStringPainted(true);
				}
			}

			// For example, 130 is shown as 100.
			final int value = Math.min(100, Math.max(0, complete));
			getProgressBar().setValue(value);

			final long estimateDelayMillis = this.estimateDelayMillis;
			long now;
			// An estimate needs estimates enabled, the delay elapsed since startMillis, and a
			// value above zero, which also keeps the division below from dividing by zero.
			if (estimateDelayMillis >= 0 && (now = System.currentTimeMillis())
					- this.startMillis >= this.estimateDelayMillis && value > 0)
			{

				if (!estimatePanel.isVisible())
				{
					estimatePanel.setVisible(true);

					this.invalidate();
					this.pack();

					WindowUtils.fitWindowToScreen(this);
				}

				// estimated seconds
				final long ss = 100 - value;
				final long millis = now - this.startMillis;
				// Scales the elapsed time by the remaining fraction. For example, at 25 percent
				// after 30000 ms: 30000 / 25 * 75 / 1000 = 90 seconds, giving 0 hours, 1 minute
				// and 30 seconds, shown as 00:01:30.
				final long seconds = Math.round((((double)millis) / value * ss) / 1000);
				final int minutes = (int)(seconds / 60);
				final long secondsRemain = seconds - (minutes * 60);
				final int hours = minutes / 60;
				final int minutesRemain = minutes - (hours * 60);

				// Each field is zero-padded to two digits. Hours of 100 or more print with all
				// their digits.
				final StringBuilder sb = new StringBuilder();
				if (hours < 10)
					sb.append('0');
				sb.append(hours);
				sb.append(':');
				if (minutesRemain < 10)
					sb.append('0');
				sb.append(minutesRemain);
				sb.append(':');
				if (secondsRemain < 10)
					sb.append('0');
				sb.append(secondsRemain);

				timeLeftLabel.setText(sb.toString());
			}
		}
	}

	//*********************************************************************************************
	// Standalone helpers
	//*********************************************************************************************

	private static String formatTime(final long seconds)
	{
		final int minutes = (int)(seconds / 60);
		final long secondsRemain = seconds - (minutes * 60);
		final int hours = minutes / 60;
		final int minutesRemain = minutes - (hours * 60);

		final StringBuilder sb = new StringBuilder();
		if (hours < 10)
			sb.append('0');
		sb.append(hours);
		sb.append(':');
		if (minutesRemain < 10)
			sb.append('0');
		sb.append(minutesRemain);
		sb.append(':');
		if (secondsRemain < 10)
			sb.append('0');
		sb.append(secondsRemain);

		return sb.toString();
	}

	private static void showTestDialog()
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (final Throwable t)
		{
			t.printStackTrace();
		}

		final ProgressDialog d = ProgressDialog.create(null, "Message...", "Title", false, -1);
		d.setVisible(true);
		System.exit(0);
	}

	@Override
	public final void setVisible(boolean b)
	{
		if (!this.cancelled)
		{
			// The start time is recorded only on the first show, so hiding and showing again does
			// not restart the estimate clock.
			if (b && this.startMillis < 0)
			{
				this.startMillis = System.currentTimeMillis();
			}
			super.setVisible(b);
		}
	}

	public final void close()
	{
		// Hiding must come before dispose, because dispose sets cancelled, and after that
		// setVisible is ignored.
		this.setVisible(false);
		this.cancelled = false;
		this.dispose();
	}
}
