package com.xj.anylogic.engine.internal.support;

import com.xj.anylogic.engine.internal.progress.JobFunction;
import com.xj.anylogic.engine.internal.progress.ProgressJobs;
import com.xj.anylogic.engine.presentation.Presentation;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public abstract class PresentationHelper {
	public static final class DefaultPresentationHelper extends PresentationHelper {
		
		@Override
		public final void runWithProgress(boolean withProgress) {
			super.runWithProgress(withProgress);
		}
		
		@Override
		public final String decorateLabel(final String label) {
			return super.decorateLabel(label);
		}
		
		@Override
		public final Action createAction(Presentation def) {
			return super.createAction(def);
		}
		
	}
	
	/**
	 * Returns the current instance, creating the default one if none is set.
	 */
	public static final PresentationHelper getInstance() {
		// Lazy creation and the override check share the class lock with setInstance, so only one
		// instance is ever installed.
		synchronized (PresentationHelper.class) {
			if (instance == null) {
				instance = new DefaultPresentationHelper();
			} else if (!instance.getClass().equals(DefaultPresentationHelper.class)) {
				// a replacement instance must declare a matching one-argument method
				checkOverride: {
					// Only methods declared directly on the replacement class count; inherited
					// ones do not satisfy the check.
					for (Method m : instance.getClass().getDeclaredMethods()) {
						if (new PackedString(new long[]{ 1384388074129169097L, -7836647464035854498L, 6504246945717198166L, 6107721876067065547L, 3499763062498338040L, 644948479469296138L, -548626258170233138L }).toString().equals(
							m.getReturnType().getName()
						)) {
							if (m.getParameterTypes().length == 1 && new PackedString(new long[]{ -447868877081614980L, -3696814475829561318L }).toString().equals(m.getParameterTypes()[0].getName())) {
								break checkOverride;
							}
						}
					}
					
					// Reached only when no declared method has the required return type and single
					// parameter type.
					throw SnapshotUtils.wrap(new RuntimeException(new PackedString(new long[]{ -3012831673979103801L, 4389164661847920504L, 801326704334910580L }).toString()));
				}
			}
			return instance;
		}
	}
	
	/** Same as {@link #getInstance()}. */
	public static final PresentationHelper current() {
		return getInstance();
	}
	
	/** Same as {@link #runWithProgress(boolean)}. */
	public final void setActive(boolean withProgress) {
		runWithProgress(withProgress);
	}
	
	/**
	 * Sets an instance of {@link PresentationHelper}.
	 * 
	 * @param instance Instance to set.
	 */
	public static final void setInstance(PresentationHelper instance) {
		synchronized (PresentationHelper.class) {
			// The instance can be set only once and only before getInstance first runs, because
			// getInstance installs the default.
			if (PresentationHelper.instance != null) {
				throw SnapshotUtils.wrap(new RuntimeException(new PackedString(new long[]{ -4283724846322459655L, 3833058884936648270L, -8097365399166957535L }).toString()));
			}
			PresentationHelper.instance = instance;
		}
	}
	
	/**
	 * Shows a progress dialog on the event dispatch thread while a watcher
	 * thread waits for it to finish.
	 * @param withProgress must be {@code true}; {@code false} is rejected
	 */ 
	
	public void runWithProgress(boolean withProgress) {
		// Returns at once; the dialog runs later on the event dispatch thread and the watcher runs
		// on its own thread.
		if (withProgress) {
			final AtomicBoolean started = new AtomicBoolean(false);
			final AtomicBoolean finished = new AtomicBoolean(false);
		
			// Show the progress dialog on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					started.set(true);
					try {
						// The job raises the percentage by 2 every 100 ms, for example 2500 ms
						// gives 50, and stops at 5000 ms or once finished is set.
						ProgressJobs.runWithProgress(null, new PackedString(new long[]{ 688950643226063831L, 8710494065639828154L, -1188662239408750550L, -1113027431003300554L, 7570225372013200791L, -2863320439304175074L, -7213222279902876161L, -2664549896181941067L, 8822494836342976755L, 3040020425155132609L, 4161393936108763367L, 8081259497459658537L, 6729526668369855673L, 6964512509379413922L, 8288261332936978949L, -9088598955603831626L }).toString(), new PackedString(new long[]{ 1152011933158428947L, -5023352915320276094L, -7117063593474058969L }).toString(), false, -1, new JobFunction() {
							@Override
							public Object apply(ProgressJobs.DialogJob job) {
								try {
									job.reportPercent(0);
									int sleep = 0;
									int lastSleep = 5000;
									
									while (sleep < lastSleep && !finished.get()) {
										Thread.sleep(100);
						    	  				sleep += 100;
					                	  job.reportPercent(sleep * 100 / lastSleep);
									}
								}
								catch (InterruptedException ex) {
									return null;
								}
								finally {
									// The completion hook can run up to three times per call: from
									// this job, from the catch below when the dialog throws, and
									// from the watcher.
									invokeCompletionHook();
								}
								return null;
							}
						});
					} catch (Throwable ex) {
						invokeCompletionHook();
					}
		    	  			// Set after runWithProgress returns, so the job loop itself never sees
		    	  			// finished as true while it is running.
		    	  			finished.set(true);
				}
			});
		
		
			// Watcher thread that waits for the dialog to finish, up to a time limit
			new Thread() {
				@Override
				public final void run() {
					try {
						// Waits with no limit until the dispatch thread picks up the dialog; the
						// 6000 ms limit is counted only from that point.
						while (!started.get()) {
							Thread.sleep(100);
						}
						int totalSleep = 0;
						int lastTotalSleep = 6000;
				            while (!finished.get() && totalSleep < lastTotalSleep) {
				                Thread.sleep(100);
				                totalSleep += 100;
				            }
					} catch (InterruptedException ex) {
						// that's OK
					} finally {
						// Runs on normal exit, on timeout and on interrupt; any exception from the
						// hook ends this thread.
						invokeCompletionHook();
					}
				}
			}.start();
		} else {
			throw SnapshotUtils.wrap(new RuntimeException(new PackedString(new long[]{ -368625862818030470L, 6241690965272032529L, -7597342213957558371L, 3776384403739331031L, -6466614646655951313L, -3410791607768793117L, 1245321132372521038L, -8287884946336903630L, -7378047076103522694L }).toString()));
		}
	}
	
	/**
	 * Returns an action for the given presentation; none by default.
	 * @param def presentation
	 * @return resulting action
	 */
	public Action createAction(Presentation def) {
		return null;
	}
	/**
	 * Appends a fixed suffix to the given label.
	 */	
	
	public String decorateLabel(final String label) {
		return label + new PackedString(new long[]{ -8640187122512934611L, 2420701649087733784L, 8250843378371245718L, 45717658288510310L }).toString();
	}
	/**
	 * Runs with progress unless the presentation is in mode 1.
	 */
	
	public final void updateForMode(Presentation presentation, boolean isPresentationRoot) {	
		// Mode 1 is the only mode that skips the progress dialog.
		if (presentation.getMode() != 1) {
	        runWithProgress(true);
		}

	}
	
	/**
	 * Invokes, by reflection, a static method taking an int with argument 0.
	 */
	private static void invokeCompletionHook() {
		try {
			Class.forName(new PackedString(new long[]{ -8260349863186316431L, -9032834247957267409L, -6900245376790358711L }).toString())
				.getMethod(new PackedString(new long[]{ 6026072187969135859L, -3568280712729693694L }).toString(), int.class)
				.invoke(null, 0);
		} catch (Throwable ex) {
			// Any lookup or invocation failure, including one thrown inside the target method, is
			// rethrown unchecked.
			throw new IllegalStateException(ex);
		}
	}
	
	
	private static PresentationHelper instance;
}
