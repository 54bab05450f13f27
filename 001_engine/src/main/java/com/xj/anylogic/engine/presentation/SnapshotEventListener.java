package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.PackedString;

/**
 * <b>SnapshotEventListener</b> is a base class for objects containing customized
 * handler functions for snapshot-related events.<br/><br/>
 * Classes derived from <b>SnapshotEventListener</b> can react on either successful loading or
 * saving of a snapshot, or on an error occurred during any of these operations.<br/><br/>
 * The listener is attached to a presentation via {@link #attachPresentation(Presentation)}.
 * Listener itself doesn't do anything, just routes given events into its own virtual functions,
 * that can be overridden.
 */
public class SnapshotEventListener {

	/**
	 * volatile, so a presentation set by attachPresentation is visible to whichever thread fires
	 * the events.
	 */
	volatile Presentation presentation = null;
	final boolean autoRemove;

	/**
	 * Creates the listener.
	 * 
	 * @param autoRemove
	 *            If set to <i><b>true</b></i>, listener removes itself from the attached
	 *            presentation when an event is fired.
	 */
	public SnapshotEventListener(boolean autoRemove) {
		// Fixed at construction; applies to all three fire methods.
		this.autoRemove = autoRemove;
	}

	/**
	 * This callback is fired when snapshot was loaded successfully.
	 * 
	 * @param url
	 *            location of the snapshot loaded
	 */
	public void snapshotLoaded(String url) {
	}

	/**
	 * This callback is fired when snapshot was saved successfully.
	 * 
	 * @param url
	 *            location of the snapshot saved
	 */
	public void snapshotSaved(String url) {
	}

	/**
	 * Callback fired when either loading or saving the snapshot failed.
	 * 
	 * @param url
	 *            location of the snapshot requested
	 * @param cause
	 *            the exception that has caused the error
	 */
	public void errorOccured(String url, Throwable cause) {
	}

	/**
	 * Removes the listener from its presentation if {@link #autoRemove} is set and calls
	 * {@link #snapshotLoaded(String)}.
	 * 
	 * @param url
	 *            see {@link #snapshotLoaded(String)}
	 */
	final void fireSnapshotLoaded(String url) {
		// Removal comes before the handler, so the listener is detached even if the handler
		// throws.
		if (autoRemove && presentation != null) {
			presentation.removeSnapshotEventListener(this);
		}
		snapshotLoaded(url);
	}

	/**
	 * @param url
	 *            see {@link #snapshotSaved(String)}
	 */
	final void fireSnapshotSaved(String url) {
		if (autoRemove && presentation != null) {
			presentation.removeSnapshotEventListener(this);
		}
		snapshotSaved(url);
	}

	/**
	 * @param url
	 *            see {@link #errorOccured(String, Throwable)}
	 */
	final void fireErrorOccured(String url, Throwable cause) {
		if (autoRemove && presentation != null) {
			presentation.removeSnapshotEventListener(this);
		}
		errorOccured(url, cause);
	}

	/**
	 * Attaches the listener to a presentation. Throws an exception if the engine flags do not
	 * allow it.
	 * 
	 * @param presentation
	 *            presentation to attach to
	 */
	final void attachPresentation(Presentation presentation) {
		// Attaching fails with a RuntimeException unless at least one bit of mask 0xc is set in
		// the engine flags. In that case the presentation field is left unchanged.
		ExecutionMode vMethods = (ExecutionMode) presentation.getExperiment().getEngine().getVMethods();
		if ((vMethods.flags & 0xc) == 0) {
			RuntimeException ex = new RuntimeException(
					new PackedString(new long[] {-8723810923304416702L, 8719692146957190863L,
							3600786199302647693L, 8339060430233236115L, -1874023347592700947L,
							-5154108593939577816L, 395071713662573474L, 8702049924855976669L,
							-8866404487195821562L}).toString());
			// The trace is cut down to its last element only; an empty trace is kept as it is.
			StackTraceElement[] elements = ex.getStackTrace();
			ex.setStackTrace(
					elements.length > 0 ? new StackTraceElement[] {elements[elements.length - 1]}
							: elements);
			throw ex;
		}
		// Reached only after the flag check has passed.
		this.presentation = presentation;
	}
}
