package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.EngineObjectInputStream;
import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.PresentationHelper;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;
import com.xj.anylogic.engine.internal.support.Version;
import com.xj.anylogic.engine.presentation.Presentation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

/**
 * The key class of any AnyLogic simulation representing the simulation engine
 * itself.
 * 
 */
public final class Engine implements Serializable
{
	/** Version id for serialization */
	private static final long serialVersionUID = -5099727135555259531L;

	/**
	 * Model type: unknown or undetermined. Returned by the engine before any
	 * event or integration step has been processed.
	 * 
	 * @see #getModelType()
	 */
	public static final int MODEL_TYPE_UNKNOWN = 0;

	/**
	 * Discrete model type flag, set by the engine once it schedules an event.
	 * 
	 * @see #getModelType()
	 */
	public static final int MODEL_TYPE_DISCRETE = 0x1;

	/**
	 * Continuous model type flag, set by the engine once it performs an
	 * integration step.
	 * 
	 * @see #getModelType()
	 */
	public static final int MODEL_TYPE_CONTINUOUS = 0x2;

	/**
	 * Hybrid model type: both discrete and continuous flags are set.
	 * 
	 * @see #getModelType()
	 */
	public static final int MODEL_TYPE_HYBRID = 0x3;

	/** Unused constants: zero followed by successive four-digit groups of the decimals of pi. */
	private static final int ZERO_VALUE = 0;
	private static final int PI_DIGITS_1 = 1415;
	private static final int PI_DIGITS_2 = 9265;
	private static final int PI_DIGITS_3 = 3589;
	private static final int PI_DIGITS_4 = 7932;
	private static final int PI_DIGITS_5 = 3846;

	/** The engine is created and not started. */
	public static final int IDLE = 0;

	/**
	 * The engine is started and/or the model execution is paused, but it has not
	 * finished the run.
	 */
	public static final int PAUSED = 1;

	/** The engine is currently running the model. */
	public static final int RUNNING = 2;

	/** The engine has finished execution of the model. */
	public static final int FINISHED = 4;

	/** Error has occurred. */
	public static final int ERROR = 5;

	/**
	 * The engine is busy with a state change and can not accept any commands at
	 * the moment. Simply wait until the state changes to something else.
	 */
	public static final int PLEASE_WAIT = 6;

	/**
	 * Largest model time advance of a single step in real-time mode, multiplied
	 * by the real-time scale.
	 */
	private static final double REALTIME_STEP_FRACTION = 0.05;

	/** Virtual machine execution methods. */
	private transient ExecutionMode vMethods;

	/** If <code>true</code> then simulation is running is real-time mode. */
	private boolean realTimeMode;

	/** Scale for the real-time mode. */
	private double realTimeScale;

	/** Model time corresponding to the start date. */
	private double startTime;

	/**
	 * Model time at which the run stops; positive infinity if no stop time is
	 * set.
	 */
	private double stopTime;

	/** Date corresponding to the model start time. */
	private Date startDate;

	/**
	 * Engine time units. Constant values, see {@link Utilities}.
	 */
	private int timeUnit;

	/** Absolute tolerance for continuous elements with <code>dT(t) = F(T)</code> */
	private double atol;

	/**
	 * Relative tolerance for continuous elements with <code>dT(t) = F(T)</code>
	 */
	private double rtol;

	/**
	 * Time tolerance used to end a sequence of integration steps.
	 */
	private double ttol;

	/**
	 * Integration step size.
	 */
	private double htol;

	/**
	 * Current state.
	 */
	private int state;

	/**
	 * Thread that executes model.
	 */
	private transient Thread modelThread;

	/**
	 * Indicates that there is a request to pause the engine.
	 */
	private boolean pauseSignal;

	/**
	 * Indicates that there is a request to finish the engine.
	 */
	private boolean finishSignal;

	/**
	 * If <code>true</code>, the next call of onChange() after an event is skipped.
	 */
	private boolean skipNextOnChangeNotification;

	/** Reference to the owning experiment */
	private transient Experiment<?> experiment = null;

	/** Root active object of the model. */
	private ActiveObject root;

	/** Reference to the presentation glue */
	private transient Presentation presentation = null;

	/**
	 * Number of times this engine has been started. Increment by 1 every time
	 * {@link #stop()} is called successfully.
	 */
	private int runCount;

	/**
	 * Number of events the engine has executed.
	 */
	private long engineStep;

	/**
	 * Bit mask of <code>MODEL_TYPE_*</code> flags detected while running the
	 * model.
	 */
	private int engineModelType;

	/**
	 * System time in milliseconds when the current run was started.
	 */
	private long startTimeMillis;

	/**
	 * System time in milliseconds when the engine last started running.
	 */
	private long engineLastNotRunningTime;

	/**
	 * Accumulated real time in milliseconds the engine has spent running.
	 */
	private long enginePastRunningTime;

	/**
	 * Current model time.
	 */
	private double time;

	/**
	 * Real-time mode: time of last recalculation
	 */
	private double rtLastTime;

	/**
	 * Real-time mode: time of last recalculation in milliseconds
	 */
	private long rtLastTimeMillis;

	/**
	 * Originator that is currently executing its events.
	 */
	private EventOriginator currentOriginator;

	/**
	 * The event queue.
	 */
	private EventQueue eventQueue;

	/**
	 * Event pool to avoid unnecessary memory allocation operations.
	 */
	private transient EventNode eventPool;

	/** Active objects queued for destruction. */
	private ArrayList<ActiveObject> activeObjects;

	/**
	 * List of all active {@link ActiveObject}s with equations and
	 * numerical-defined data.
	 */
	private ArrayList<ActiveObject> equationObjects;

	/** Registered variable delays. */
	private ArrayList<VariableDelay> delays;

	/** Submitted predicates (event and transition conditions). */
	private ArrayList<EventOriginator> predicates;

	/** Random generator associated with this engine */
	private Random randomGenerator;

	/**
	 * Lock object held while the model is being modified.
	 */
	public transient Object mutexModelWrite;

	/**
	 * Lock object held while the model is being read or modified.
	 */
	public transient Object mutexModelRead;

	/**
	 * Name of the cached snapshot
	 */
	private transient String snapshotName = null;

	/** Cached snapshot contents */
	private transient byte[] snapshotCache = null;

	/** Engine that is currently loading a snapshot, or <code>null</code>. */
	private static Engine activeInstance = null;

	/**
	 * Creates an engine with default settings.
	 */
	public Engine()
	{
		vMethods = new ExecutionMode(12705);
		eventQueue = new EventQueue();
		activeObjects = new ArrayList<ActiveObject>();
		equationObjects = new ArrayList<ActiveObject>();
		delays = new ArrayList<VariableDelay>();
		predicates = new ArrayList<EventOriginator>();
		startDate = new Date();
		startTime = 0.0d;
		stopTime = Double.POSITIVE_INFINITY;
		timeUnit = 1000;
		realTimeMode = false;
		realTimeScale = 1.0d;
		state = IDLE;
		runCount = 0;

		atol = 1.e-6d;
		rtol = 1.e-6d;
		htol = 1.e-2d;
		ttol = 1.e-3d;
		randomGenerator = new Random();
		mutexModelWrite = new Object();
		mutexModelRead = new Object();
		randomGenerator.setSeed(0L);
	}

	/** Returns the root active object */
	public final ActiveObject getRoot()
	{
		return root;
	}

	/**
	 * Raise runtime exception with the specified string.
	 * 
	 * @param message
	 *            exception message
	 * @see RuntimeException
	 */
	public final void error(String message)
	{
		throw new RuntimeException(message);
	}

	/**
	 * Returns the current model time.
	 * 
	 * @return the model time
	 */
	public final double time()
	{
		return time;
	}
	
	/** Kept for compatibility; use {@link #time} instead. */
	@Deprecated
	public final double getTime() {
		return time();
	}

	/**
	 * Returns the fraction of the run completed between the start time and the
	 * stop time.
	 * 
	 * @return completed fraction of the run, -1 if the engine is idle, in error
	 *         state or the stop time is not set
	 */
	public final double getProgress()
	{
		if ((state == IDLE) || (state == ERROR) || (stopTime == Double.POSITIVE_INFINITY))
			return -1;

		return (time - startTime) / (stopTime - startTime);
	}

	/**
	 * Sets start time.
	 * 
	 * @param startTime
	 *            start time of a simulation
	 */
	public final void setStartTime(double startTime)
	{
		this.startTime = startTime;
	}

	/**
	 * Returns the model start time, which corresponds to the start date.
	 * 
	 * @return the start time of the current simulation
	 */
	public final double getStartTime()
	{
		return startTime;
	}

	/**
	 * Sets simulation stop time.
	 * 
	 * @param newStopTime
	 *            model time to set as the stop time for the simulation
	 */
	public final void setStopTime(double newStopTime)
	{
		stopTime = newStopTime;
	}

	/**
	 * Returns the stop time of the current simulation. If the stop time is not
	 * set, it returns positive infinity.
	 *
	 * @return the stop time of the current simulation
	 */
	public final double getStopTime()
	{
		return stopTime;
	}

	/**
	 * Returns the current date of the simulation, computed from the current
	 * model time, treating the start time as the start date.
	 * 
	 * @return the current date
	 */
	public final Date date()
	{
		return new Date(startDate.getTime() + (long) ((time - startTime) * timeUnit));
	}
	
	/** This method is kept for compatibility; it is recommended to use {@link #date()} instead. */
	@Deprecated
	public final Date getDate(){
		return date();
	}

	private long getDateTime()
	{
		return startDate.getTime() + (long) ((time - startTime) * timeUnit);
	}

	/**
	 * Current millisecond of the current date.
	 * 
	 * @return millisecond of the current date
	 */
	public final int getMillisecond()
	{
		return Utilities.millisecondOf(getDateTime());
	}

	/**
	 * Current second of the current date.
	 * 
	 * @return second of the current date
	 */
	public final int getSecond()
	{
		return Utilities.secondOf(getDateTime());
	}

	/**
	 * Current minute of the current date.
	 * 
	 * @return minute of the current date
	 */
	public final int getMinute()
	{
		return Utilities.minuteOf(getDateTime());
	}

	/**
	 * Current hour of the current date.
	 * 
	 * @return hour of the current date
	 */
	public final int getHour()
	{
		return Utilities.hourOf(getDateTime());
	}

	/**
	 * Returns AM/PM indicator for the current date.
	 * 
	 * @return {@link java.util.Calendar#AM Calendar.AM} or
	 *         {@link java.util.Calendar#PM Calendar.PM} for the current date
	 */
	public final int getAmPm()
	{
		return Utilities.amPmOf(getDateTime());
	}

	/**
	 * Current hour of the day (24-hour clock) for the current date.
	 * 
	 * @return hour of the day for the current date
	 */
	public final int getHourOfDay()
	{
		return Utilities.hourOfDayOf(getDateTime());
	}

	/**
	 * The day of the week for the current date.
	 * 
	 * @return day of the week for the current date
	 */
	public final int getDayOfWeek()
	{
		return Utilities.dayOfWeekOf(getDateTime());
	}

	/**
	 * The day of the month for the current date.
	 * 
	 * @return day of the month for the current date
	 */
	public final int getDayOfMonth()
	{
		return Utilities.dayOfMonthOf(getDateTime());
	}

	/**
	 * The month for the current date.
	 * 
	 * @return month for the current date
	 */
	public final int getMonth()
	{
		return Utilities.monthOf(getDateTime());
	}

	/**
	 * The year for the current date.
	 * 
	 * @return year for the current date
	 */
	public final int getYear()
	{
		return Utilities.yearOf(getDateTime());
	}

	/**
	 * Returns model time corresponding to the given date.
	 * 
	 * @param date
	 *            date to convert
	 * @return model time corresponding to this date
	 */
	public final double dateToTime(Date date)
	{
		return startTime + (double) (date.getTime() - startDate.getTime()) / timeUnit;
	}

	/**
	 * Returns a date corresponding the given model time.
	 * 
	 * @param time
	 *            the time to convert into Date
	 * @return a date corresponding the given model time, <code>null</code> for
	 *         positive infinity
	 */
	public final Date timeToDate(double time)
	{
		if (time == Double.POSITIVE_INFINITY)
			return null;
		else
		{
			long dateTime = startDate.getTime() + (long) ((time - startTime) * timeUnit);
			return new Date(dateTime);
		}
	}

	/**
	 * Sets the start date of the model, corresponding to its start time.
	 * 
	 * @param startDate
	 *            a date corresponding to a start time of the model
	 * @see #setStartTime(double)
	 */
	public final void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	/** Returns the start date of the model */
	public final Date getStartDate()
	{
		return startDate;
	}

	/**
	 * Sets end date of simulation to the specified value.
	 * 
	 * @param date
	 *            a date corresponding to a stop time of the model
	 */
	public final void setStopDate(Date date)
	{
		stopTime = dateToTime(date);
	}

	/**
	 * Returns the stop date of the current simulation. If the stop time is not
	 * set, it returns <code>null</code>.
	 * 
	 * @return the stop date of the current simulation
	 */
	public final Date getStopDate()
	{
		if (stopTime == Double.POSITIVE_INFINITY)
			return null;
		else
			return timeToDate(stopTime);
	}

	/**
	 * Sets time units for the engine according to AnyLogic
	 * {@link Utilities} constants.
	 * 
	 * @param timeUnit
	 *            an int value corresponding to the chosen time units
	 * @see Utilities
	 */
	public final void setTimeUnit(int timeUnit) {
		this.timeUnit = timeUnit;
	}

	/**
	 * Gets time units for the engine.
	 * 
	 * @return int value corresponding to the simulation time units
	 * @see Utilities
	 */
	public final int getTimeUnit()
	{
		return timeUnit;
	}

	/**
	 * Returns number of times this model engine has been run.
	 * 
	 * @return number of times this model engine has been run
	 */
	public final int getRunCount()
	{
		return runCount;
	}

	/**
	 * Returns the number of events the engine has executed.
	 * 
	 * @return number of executed events
	 */
	public final long getStep()
	{
		return engineStep;
	}

	/**
	 * Returns number of events in the event queue of the engine.
	 * 
	 * @return number of events
	 */
	public final long getEventCount()
	{
		return eventQueue.size();
	}

	/**
	 * When current run has been started.
	 * 
	 * @return system time in milliseconds when the run was started
	 */
	public final long getStartTimeMillis()
	{
		return startTimeMillis;
	}

	/**
	 * Real time in milliseconds the engine has spent running.
	 * 
	 * @return simulation run time
	 */
	public final long getRunTimeMillis()
	{
		if (state != RUNNING)
			return enginePastRunningTime;
		else
			return enginePastRunningTime + (System.currentTimeMillis() - engineLastNotRunningTime);
	}

	/**
	 * Sets Virtual Machine execution methods.
	 * 
	 * @param vMethods
	 *            execution methods value
	 */
	public final void setVMethods(Number vMethods)
	{
		this.vMethods = new ExecutionMode(vMethods);
	}

	/** Returns Virtual Machine execution methods. */
	public final Number getVMethods()
	{
		return vMethods;
	}

	/**
	 * Returns type of model elements that engine detected in the model.
	 * 
	 * @return one of the model types: {@link Engine#MODEL_TYPE_UNKNOWN} (which is
	 *         returned straight after start), {@link Engine#MODEL_TYPE_DISCRETE},
	 *         {@link Engine#MODEL_TYPE_CONTINUOUS} or
	 *         {@link Engine#MODEL_TYPE_HYBRID}
	 */
	public final int getModelType()
	{
		return engineModelType;
	}

	/**
	 * Sets the real-time execution mode for the engine.
	 * 
	 * @param realTimeMode
	 *            <code>true</code> to switch to real-time mode,
	 *            <code>false</code> to turn it off
	 */
	public final void setRealTimeMode(boolean realTimeMode)
	{
		if (!this.realTimeMode && realTimeMode)
		{
			rtLastTime = time;
			rtLastTimeMillis = System.currentTimeMillis();
		}
		this.realTimeMode = realTimeMode;
	}

	/**
	 * Whether the engine is currently in the real-time execution mode.
	 * 
	 * @return <code>true</code> if it is in real-time mode
	 */
	public final boolean getRealTimeMode()
	{
		return realTimeMode;
	}

	/**
	 * Sets the real time scale of the engine: the amount of model time
	 * simulated per real second in real-time mode. Bigger values make the model
	 * run faster. Default value is 1.0d.
	 * 
	 * @param realTimeScale
	 *            model time per real second
	 */
	public final void setRealTimeScale(double realTimeScale)
	{
		this.realTimeScale = realTimeScale;
	}

	/**
	 * Returns the real-time scale for the engine.
	 * 
	 * @return model time per real second in real-time mode
	 */
	public final double getRealTimeScale()
	{
		return realTimeScale;
	}

	/**
	 * Sets the presentation used to report errors.
	 * 
	 * @param presentation
	 *            the presentation
	 */
	public final void setPresentation(Presentation presentation)
	{
		this.presentation = presentation;
	}

	/**
	 * Returns the presentation of the engine.
	 * 
	 * @return the presentation
	 */
	public final Presentation getPresentation()
	{
		return presentation;
	}

	/**
	 * Sets the owning experiment.
	 * 
	 * @param experiment
	 *            the experiment
	 */
	public final void setExperiment(Experiment<?> experiment)
	{
		this.experiment = experiment;
	}

	/**
	 * Returns the owning experiment.
	 * 
	 * @return the experiment
	 */
	public final Experiment<?> getExperiment()
	{
		return experiment;
	}

	/**
	 * Sets absolute tolerance for continuous elements.
	 * 
	 * @param atol
	 *            double value, i.e. value for tolerance
	 */
	public final void setATOL(double atol)
	{
		this.atol = atol;
	}

	/**
	 * Returns current absolute tolerance for continuous elements.
	 * 
	 * @return double value corresponding to ATOL
	 */
	public final double getATOL()
	{
		return atol;
	}

	/**
	 * Sets relative tolerance for continuous elements.
	 * 
	 * @param rtol
	 *            double value, i.e. value for tolerance
	 */
	public final void setRTOL(double rtol)
	{
		this.rtol = rtol;
	}

	/**
	 * Returns current relative tolerance for continuous elements.
	 * 
	 * @return double value corresponding to RTOL
	 */
	public final double getRTOL()
	{
		return rtol;
	}

	/**
	 * Sets the time tolerance.
	 * 
	 * @param ttol
	 *            double value, i.e. value for tolerance
	 */
	public final void setTTOL(double ttol)
	{
		this.ttol = ttol;
	}

	/**
	 * Gets the time tolerance.
	 * 
	 * @return double value corresponding to TTOL
	 */
	public final double getTTOL()
	{
		return ttol;
	}

	/**
	 * Sets the step tolerance for continuous elements.
	 * 
	 * @param htol
	 *            double value, i.e. value for tolerance
	 */
	public final void setHTOL(double htol)
	{
		this.htol = htol;
	}

	/**
	 * Gets the current value of the step tolerance.
	 * 
	 * @return double value corresponding to HTOL
	 */
	public final double getHTOL()
	{
		return htol;
	}

	/**
	 * Returns the header text: the experiment name followed by a suffix that
	 * depends on the execution methods.
	 * 
	 * @return header text
	 */
	public final String getHeaderText()
	{
		ExecutionMode vm = getVMethodsHolder();
		String methods;
		switch (vm.flags & 0xe)
		{
			case 0x04:
				methods = new PackedString(new long[] { -4339021670916220298L, 3714063611091773507L,
						-1509579211779541253L }).toString();
				break;
			case 0x08:
				methods = new PackedString(new long[] { 1693189393136509083L, -8508624204710402466L,
						6390543060820214441L }).toString();
				break;
			default:
				methods = new PackedString(new long[] { -2907823118885241523L, -5374735515004951295L }).toString();
				break;
		}
		switch (vm.mode())
		{
			case 0x001:
				methods += new PackedString(new long[] { 8584489662646618665L, 9192556222438878288L,
						-1277505578763008207L, -7839270033528656431L }).toString();
				break;
			case 0x200:
				methods += new PackedString(new long[] { -3621602768285275681L, -8570945069743024779L,
						8458613909040254941L, 3076418587756456511L }).toString();
				break;
			case 0x1000:
				methods += new PackedString(new long[] { -2161742705105530382L, -7901775095669013677L,
						8623127608433228760L, -4395595967626263855L, -6627264296972094684L }).toString();
				break;
		}
		String title = experiment.getName();
		if (experiment.getPresentation() == null || experiment.getPresentation().getMode() != 1)
		{
			PresentationHelper helper = PresentationHelper.getInstance();
			if (!helper.getClass().equals(PresentationHelper.DefaultPresentationHelper.class))
			{
				// A replaced helper must still declare the expected method
				boolean hasNoDecoration = true;
				for (Method m : helper.getClass().getDeclaredMethods())
				{
					if (new PackedString(new long[] { 8932503106015087843L, 2054935587874374953L,
							-164987511591535436L, 4788752838262980454L, -175429901625886026L,
							-5669694956879406210L, 3968698020001437134L })
							.toString().equals(m.getReturnType().getName()))
					{
						if (m.getParameterTypes().length == 1)
						{
							if (new PackedString(new long[] { -6352011657127104870L, -4018992506348135644L }).toString()
									.equals(m.getParameterTypes()[0].getName()))
							{
								hasNoDecoration = false;
								break;
							}
						}
					}
				}
				if (hasNoDecoration)
				{
					throw SnapshotUtils.wrapException(
							new RuntimeException(new PackedString(new long[] { 6037510963169033355L,
									-4934268616314942499L, 8356306326184047922L })
									.toString()));
				}
			}
			title = helper.decorateLabel(title);
		}
		return (new StringBuilder()).append(title)
				.append(new PackedString(
						new long[] { 2959340809157106159L, 1251003979663640643L, -4805976574573737823L })
						.toString())
				.append(methods).toString();
	}

	/**
	 * Returns the pop-up text for the current execution methods.
	 * 
	 * @return pop-up text, or <code>null</code> if there is none
	 */
	public final String getPopUpText()
	{
		switch (getVMethodsHolder().mode())
		{
			case 0x001:
				return new PackedString(new long[] { -5132391252917456213L, 85413522560918570L,
						-2009100840069772075L, 7234264978671374514L, -5123370013586976775L,
						-1176209170286162016L, -736824782863850443L, 1836724312931319603L,
						-3255661007063481242L, 1701453935828383257L, 6345033076251890739L,
						-4463564220325955786L, -1745650090765539393L, -5093278148916068467L }).toString();
			case 0x200:
				return new PackedString(new long[] { 4421035184219749803L, -6302601165757466566L,
						-4454925117685081103L, 8200351974444696980L, -3169407517782402803L,
						-3877123936455006588L, 5115289214539621973L, 3434991100960143737L,
						4889999965186526683L, -6007584386698666288L, -8037138433484106361L,
						-5740637040975696697L, 7662970945938504943L, -3674451499030034830L }).toString();
			case 0x1000:
				return new PackedString(new long[] { 2713170293803344789L, 2193257155131456994L,
						-2222812105608692657L, 270739797469272591L, -338879365991139471L,
						2340969315833918646L, -5561514000147697752L, -8250025344903945699L,
						-7161906371068473648L, 8137167031121226363L, 1031189636907393563L,
						679746946699756625L, -1542247893222438086L, -3505126341455135271L,
						-3893529484663059477L }).toString();
			default:
				return null;
		}
	}

	/**
	 * Returns current engine state, which is one of the following:
	 * <ul>
	 * <li><code>IDLE</code> - engine is created, but never started.</li>
	 * <li><code>RUNNING</code> - engine is in the middle of the run, i.e. it is
	 * executing the model</li>
	 * <li><code>PAUSED</code> - engine has been started, but has not finished
	 * running the whole model (in this state it can be resumed)</li>
	 * <li><code>FINISHED</code> - engine has finished execution of the model</li>
	 * <li><code>ERROR</code> - error has occurred during execution. The only
	 * thing you can do is {@link #stop()}</li>
	 * <li><code>PLEASE_WAIT</code> - engine is busy with a state change</li>
	 * </ul>
	 * 
	 * @return current engine state
	 */
	public final int getState()
	{
		return state;
	}

	/**
	 * Starts the specified root object as the model engine. The engine time after
	 * calling this method is set to the start time. Engine state becomes
	 * <code>PAUSED</code>, or <code>ERROR</code> if the startup fails.
	 * 
	 * This method does the following:
	 * <ul>
	 * <li>Creates the root object.</li>
	 * <li>Sets initial engine time.</li>
	 * <li>Starts the root object.</li>
	 * </ul>
	 * 
	 * Method has no effect and returns <code>false</code> if the engine is
	 * currently in any other state but IDLE.
	 * 
	 * @return <code>true</code> if the engine was idle
	 */
	public synchronized final boolean start(ActiveObject root)
	{
		synchronized (mutexModelWrite)
		{
			synchronized (mutexModelRead)
			{
				if (state != IDLE)
					return false;

				state = PLEASE_WAIT;

				this.root = root;

				// Get engine to starting state: reset the step counter, set start model
				// time, set engine type flag to "unknown"
				engineStep = 0l;
				time = startTime;
				startTimeMillis = System.currentTimeMillis();
				engineModelType = MODEL_TYPE_UNKNOWN;
				enginePastRunningTime = 0;

				root.create();

				rtLastTime = time;
				rtLastTimeMillis = startTimeMillis;

				pauseSignal = false;
				finishSignal = false;
				skipNextOnChangeNotification = false;

				try
				{
					root.start();
				} catch (Throwable e)
				{
					reportError(e, "Error during model startup");
					state = ERROR;
					return true;
				}

				state = PAUSED;
				return true;
			}
		}
	}

	/**
	 * Executes the next operation in the model, which can be executing a scheduled
	 * event or advancing a continuous model. {@link ActiveObject#onChange()} and
	 * {@link ActiveObject#onDestroy()} are called inside this method.
	 * <p>
	 * An advance of a continuous model may consist of several integration steps.
	 * <p>
	 * Execution is synchronized to {@link Engine#mutexModelWrite} and
	 * {@link Engine#mutexModelRead} locks.
	 * 
	 * @return <code>true</code> if the engine was paused and the step has been
	 *         attempted, <code>false</code> - when state is other than PAUSED.
	 */
	public synchronized final boolean step()
	{
		if (Thread.currentThread() == modelThread)
		{
			error("step() can not be called from the model execution thread");
		}

		synchronized (mutexModelWrite)
		{
			synchronized (mutexModelRead)
			{
				if (state != PAUSED)
					return false;
				state = PLEASE_WAIT;
				engineLastNotRunningTime = System.currentTimeMillis();
				executeNextStep();
				enginePastRunningTime += System.currentTimeMillis() - engineLastNotRunningTime;
				if (state == PLEASE_WAIT)
					state = PAUSED;
				return true;
			}
		}
	}

	/**
	 * Starts model execution in a separate thread, in real-time mode if it is
	 * enabled. If not, calculations are done as fast as possible.
	 * 
	 * @return <code>true</code> if the engine was <code>PAUSED</code> and has
	 *         started running.
	 * @see #setRealTimeMode(boolean)
	 * @see #setRealTimeScale(double)
	 */
	public synchronized final boolean run()
	{
		synchronized (mutexModelWrite)
		{
			synchronized (mutexModelRead)
			{
				if (state != PAUSED)
					return false;

				engineLastNotRunningTime = System.currentTimeMillis();

				pauseSignal = false;
				state = RUNNING;

				// Create and run model thread
				ModelThread thread = new ModelThread();
				thread.start();
				thread.awaitStart();

				return true;
			}
		}
	}

	/**
	 * Runs model execution in the calling thread at the fastest pace possible,
	 * regardless of real-time mode.
	 * 
	 * @return <code>false</code> if the engine was not <code>PAUSED</code> or
	 *         formulas failed after an event, otherwise <code>true</code>.
	 * @see #setRealTimeMode(boolean)
	 * @see #setRealTimeScale(double)
	 */
	public synchronized final boolean runFast()
	{
		synchronized (mutexModelWrite)
		{
			synchronized (mutexModelRead)
			{

				if (state != PAUSED)
					return false;

				state = RUNNING;

				verifyLicense();

				engineLastNotRunningTime = System.currentTimeMillis();

				pauseSignal = false;

				// Run model in a cycle
				double timeLimit;

				modelThread = Thread.currentThread();
				mainLoop: while (true)
				{
					// 0. Check that pause was requested
					if (pauseSignal)
					{
						state = PAUSED;
						modelThread = null;
						return true;
					}

					// 0a. Check that stop was requested
					if (finishSignal)
					{
						finishModel(true);
						return true;
					}

					// 1. Look into time of the next event, compare it to the stop
					// time
					double nextEventTime = eventQueue.isEmpty() ? Double.POSITIVE_INFINITY : eventQueue.earliestTime();
					assert nextEventTime >= time;
					if (time >= stopTime && (stopTime == Double.POSITIVE_INFINITY || stopTime < nextEventTime))
					{
						finishModel(true);
						return true;
					}

					if (nextEventTime > stopTime)
						timeLimit = stopTime;
					else
						timeLimit = nextEventTime;

					// 2. Model time is exactly on the time of the next event
					if (timeLimit == time)
					{
						// Take the head node and return it to the pool
						final EventNode head = eventQueue.pollEarliest();
						currentOriginator = head.originator;
						head.previous = eventPool;
						head.originator = null;
						eventPool = head;

						// 3. Execute the event
						try
						{
							currentOriginator.execute();
						} catch (Throwable e)
						{
							reportError(e, "Exception during event execution");
							finishModel(false);
							return true;
						}

						try
						{
							for (ActiveObject iao : equationObjects)
								iao.formulasExecute();
						} catch (Throwable e)
						{
							reportError(e, "Exception during numeric calculations (formulas)");
							finishModel(false);
							return false;
						}

						// 4. Call onChange() for the originating object
						if (!skipNextOnChangeNotification)
							try
							{
								currentOriginator.getActiveObject().onChange();
							} catch (Throwable e)
							{
								reportError(e, "Exception during onChange()");
								finishModel(false);
								return true;
							}
						else
							skipNextOnChangeNotification = false;

						if (activeObjects.size() > 0)
						{
							// 5. If there are objects marked for destruction, call onDestroy().
							// If the root is destroyed, the engine finishes.
							try
							{
								for (final ActiveObject aao : activeObjects)
								{
									aao.onDestroy();
									if (aao == root)
									{
										root = null;
										activeObjects.subList(0, activeObjects.indexOf(aao) + 1).clear();
										finishModel(true);
										return true;
									}
								}
							} catch (Throwable e)
							{
								reportError(e, "Exception during object destruction");
								finishModel(false);
								return true;
							}
							// Remove marked objects from the list
							activeObjects.clear();
						}

						// 6. Update step counter
						engineStep++;

						continue;
					}

					// If we are here, engine time is earlier than the next event (or
					// model has no events).

					// 7. If model has continuous elements, do one or several integration steps
					if (equationObjects.size() > 0)
					{
						// Model has continuous elements, we must solve them to timeLimit
						double newTime;
						engineModelType |= MODEL_TYPE_CONTINUOUS;

						// Do step(s) of integration until model timeLimit is reached
						do
						{
							newTime = Math.min(timeLimit, time + htol);

							try
							{
								for (ActiveObject iao : equationObjects)
								{
									ActiveObjectIntegrationManager iom = iao.getIntegrationManager();
									assert iom != null;
									iom.doStep(iao, time, newTime, false);
								}
							} catch (Throwable e)
							{
								reportError(e, "Exception during numeric calculations (integration step)");
								finishModel(false);
								return true;
							}
							time = newTime;

							try
							{
								for (ActiveObject iao : equationObjects)
									iao.formulasExecute();
							} catch (Throwable e)
							{
								reportError(e, "Exception during numeric calculations (formulas calculation)");
								finishModel(false);
								return true;
							}
							for (VariableDelay d : delays)
								d.storeSample(time);

							// Process predicates, make hand-shake between continuous
							// and discrete cases
							try
							{
								checkPredicates();
							} catch (Throwable e)
							{
								reportError(e, "Exception during numeric calculations (condition checking)");
								finishModel(false);
								return true;
							}

							// An event is due at the current time, or a pause or finish was asked: go
							// and handle it
							if (eventQueue.earliestTime() == time || pauseSignal || finishSignal)
								continue mainLoop;

						} while (!(Math.abs(time - timeLimit) < Math.min(htol, ttol)));
						time = timeLimit;

						// Processing of this model step is done, proceed to the next
						// step...
						continue;
					}

					// 8. If no continuous elements, move model time to the next event
					time = timeLimit;
				}
			}
		}
	}

	/**
	 * Causes the engine to pause as soon as possible. If engine is not in
	 * <code>RUNNING</code> state, no change occurs and returns <code>false</code>,
	 * otherwise waits till actual pause and returns <code>true</code>.
	 * 
	 * @return <code>true</code> if engine has successfully paused
	 */
	public final synchronized boolean pause()
	{
		if (state != RUNNING)
			return false;
		state = PLEASE_WAIT;
		enginePastRunningTime += System.currentTimeMillis() - engineLastNotRunningTime;
		pauseSignal = true;
		waitForModelThread();
		if (state == PLEASE_WAIT)
			state = PAUSED;
		return true;
	}

	/**
	 * Requests the engine to finish execution and waits for the model thread,
	 * if any. Has no effect unless the engine is running or paused.
	 * 
	 * @return <code>true</code> if the finish has been requested
	 */
	public final boolean finish()
	{
		if ((state == RUNNING) || (state == PAUSED))
		{
			finishSignal = true;
			waitForModelThread();
			return true;
		}
		else
			return false;
	}

	/**
	 * Stops model execution. The method waits for the model thread to finish, then
	 * calls {@link ActiveObject#onDestroy()} for the root object, clears all the
	 * collections, reports any remaining internal state as an error and returns
	 * the engine to {@link Engine#IDLE} state.
	 * 
	 * Method has no effect and returns <code>false</code> if the engine is in
	 * {@link Engine#IDLE} state already.
	 * 
	 * @return <code>true</code> if stopped successfully
	 */
	public synchronized final boolean stop()
	{
		if (state == IDLE)
			return false;

		int previous = state;
		state = PLEASE_WAIT;

		if (Thread.currentThread() == modelThread)
		{
			error("stop() can not be called from the model execution thread, use finish() or pause()");
		}

		if (previous == RUNNING)
		{
			finishSignal = true;
			waitForModelThread();
			enginePastRunningTime += System.currentTimeMillis() - engineLastNotRunningTime;
		} else if (previous == PAUSED && experiment != null)
		{
			experiment.onEngineFinished();
		}

		state = PLEASE_WAIT;

		synchronized (mutexModelWrite)
		{
			synchronized (mutexModelRead)
			{
				if (root != null)
				{
					try
					{
						root.onDestroy();
					} catch (Throwable e)
					{
						reportError(e, "Error during model destruction");
					}
					root = null;
				}

				currentOriginator = null;
				modelThread = null;
				eventPool = null;

				boolean clean = true;
				String message = "INTERNAL ERROR(S): \n";

				if (activeObjects.size() > 0)
				{
					message += "Engine still has " + activeObjects.size() + " active objects to destroy\n";
					clean = false;
					activeObjects.clear();
				}

				if (!eventQueue.isEmpty())
				{
					message += "Engine still has " + eventQueue.countEntries() + " events scheduled: " + eventQueue.pollEarliest() + "\n";
					clean = false;
					eventQueue.clear();
				}

				if (equationObjects.size() > 0)
				{
					message += "Engine still has " + equationObjects.size() + " active objects with equations\n";
					clean = false;
					equationObjects.clear();
				}

				if (predicates.size() > 0)
				{
					message += "Engine still has " + predicates.size() + " active predicates\n";
					clean = false;
					predicates.clear();
				}

				if (delays.size() > 0)
				{
					message += "Engine still has " + delays.size() + " active delay objects\n";
					clean = false;
					delays.clear();
				}

				if (!clean)
				{
					RuntimeException ex = new RuntimeException(message);
					reportError(ex, "Exception during stopping the engine");
				}

				++runCount;
				state = IDLE;
				return true;
			}
		}
	}

	/**
	 * Returns Virtual Machine execution methods.
	 */
	final ExecutionMode getVMethodsHolder()
	{
		return vMethods;
	}

	final void reportError(Throwable e, String header)
	{
		String stackTrace = SnapshotUtils.stackTraceText(e);
		Utilities.traceln(header + ":\n" + stackTrace);
		e.printStackTrace();

		if (presentation != null)
		{
			presentation.showErrorDialog(stackTrace, header);
		}
	}

	private void waitForModelThread()
	{
		Thread t = this.modelThread;
		if ((t != null) && (Thread.currentThread() != t))
		{
			try
			{
				verifyLicense();
				t.join();
			} catch (InterruptedException ie)
			{
				throw new RuntimeException(ie);
			}
		}
	}

	final void verifyLicense()
	{
		if (experiment != null && experiment.getPresentation() != null && experiment.getPresentation().getMode() == 1)
		{
			return;
		} else
		{
			PresentationHelper helper = PresentationHelper.getInstance();
			if (!helper.getClass().equals(PresentationHelper.DefaultPresentationHelper.class))
			{
				// A replaced helper must still declare the expected method
				boolean hasNoDecoration = true;
				for (Method m : helper.getClass().getDeclaredMethods())
				{
					if (new PackedString(new long[] { 6165805810671186299L, -5376523879650696500L,
							271027055574790327L, -5072888793892778154L, 1620124294843050570L,
							4725656075854048191L, -2689566163347794633L }).toString()
							.equals(m.getReturnType().getName()))
					{
						if (m.getParameterTypes().length == 1)
						{
							if (new PackedString(new long[] { -5093366974195968293L,
									-382710041367908288L }).toString().equals(
									m.getParameterTypes()[0].getName()))
							{
								hasNoDecoration = false;
								break;
							}
						}
					}
				}
				if (hasNoDecoration)
				{
					throw SnapshotUtils
							.wrapException(new RuntimeException(new PackedString(new long[] {
									-7682978905403516233L, 4917615181390652727L,
									9065420992879016192L }).toString()));
				}
			}
			helper.runWithProgress(true);
		}
	}

	/**
	 * Model thread loop: executes steps until paused or finished, keeping pace
	 * with real time in real-time mode.
	 */
	private void runRealTimeLoop()
	{
		verifyLicense();

		while (true)
		{
			// Check that pause was requested
			if (pauseSignal)
			{
				state = PAUSED;
				return;
			}

			if (!executeNextStep())
				return;

			if (realTimeMode)
			{
				// Wait for time of execution, if needed
				long timeLimitMillis = rtLastTimeMillis + (long) (1000d * (time - rtLastTime) / realTimeScale);
				long waitTime = timeLimitMillis - System.currentTimeMillis();
				if (waitTime > 0)
				{
					try
					{
						Thread.sleep(waitTime);
					} catch (InterruptedException e1)
					{
						throw new RuntimeException(e1);
					}
					rtLastTime = time;
					rtLastTimeMillis = System.currentTimeMillis();
				} else if (waitTime < -50)
				{
					// We have trouble keeping up with the simulation
					// Do kind of a reset on the next step
					rtLastTime = time;
					rtLastTimeMillis = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Executes the next event or advances continuous model time.
	 * 
	 * @return <code>false</code> if the model has finished or failed
	 */
	private boolean executeNextStep()
	{
		// Check that stop was requested
		if (finishSignal)
		{
			finishModel(true);
			return false;
		}

		synchronized (mutexModelWrite)
		{
			// 1. Look into time of the next event, compare it to the stop time
			double nextEventTime = eventQueue.isEmpty() ? Double.POSITIVE_INFINITY : eventQueue.earliestTime();
			assert nextEventTime >= time;
			if (time >= stopTime && (stopTime == Double.POSITIVE_INFINITY || stopTime < nextEventTime))
			{
				finishModel(true);
				return false;
			}

			double timeLimit;
			if (nextEventTime > stopTime)
				timeLimit = stopTime;
			else
				timeLimit = nextEventTime;

			// 2. Model time is exactly on the time of the next event
			if (timeLimit == time)
			{
				// Take the head node and return it to the pool
				final EventNode head = eventQueue.pollEarliest();
				currentOriginator = head.originator;
				head.previous = eventPool;
				head.originator = null;
				eventPool = head;

				// 3. Execute the event
				try
				{
					synchronized (mutexModelRead)
					{
						currentOriginator.execute();
					}
				} catch (Throwable e)
				{
					reportError(e, "Error during discrete event execution");
					finishModel(false);
					return false;
				}

				try
				{
					for (ActiveObject iao : equationObjects)
						iao.formulasExecute();
				} catch (Throwable e)
				{
					reportError(e, "Exception during numeric calculations (formulas)");
					finishModel(false);
					return false;
				}

				// 4. Call onChange() for the originating object
				if (!skipNextOnChangeNotification)
					try
					{
						currentOriginator.getActiveObject().onChange();
					} catch (Throwable e)
					{
						reportError(e, "Error during onChange() call");
						finishModel(false);
						return false;
					}
				else
					skipNextOnChangeNotification = false;

				if (activeObjects.size() > 0)
				{
					// 5. If there are objects marked for destruction, call onDestroy().
					// If the root is destroyed, the engine finishes.
					try
					{
						synchronized (mutexModelRead)
						{
							for (final ActiveObject aao : activeObjects)
							{
								aao.onDestroy();
								if (aao == root)
								{
									root = null;
									activeObjects.subList(0, activeObjects.indexOf(aao) + 1).clear();
									finishModel(true);
									return false;
								}
							}
						}
					} catch (Throwable e)
					{
						reportError(e, "Error during object destruction");
						finishModel(false);
						return false;
					}
					// Remove marked objects from the list
					activeObjects.clear();
				}

				// 6. Update step counter
				engineStep++;

				return true;
			}

			// If we are here, engine time is earlier than the next event (or model has no events).

			// 7. If model has continuous elements, do one or several integration steps
			if (equationObjects.size() > 0)
			{
				// Limit the advance of a single call
				double stepLimit;
				if (realTimeMode)
				{
					stepLimit = Math.min(timeLimit, time + REALTIME_STEP_FRACTION * realTimeScale);
				} else
				{
					stepLimit = Math.min(timeLimit, time + 100 * this.htol);
				}

				// Model has continuous elements, we must solve them to stepLimit
				engineModelType |= MODEL_TYPE_CONTINUOUS;

				// Do step(s) of integration until stepLimit is reached
				do
				{
					synchronized (mutexModelRead)
					{
						double newTime = Math.min(stepLimit, time + this.htol);
						try
						{
							for (ActiveObject iao : equationObjects)
							{
								ActiveObjectIntegrationManager iom = iao.getIntegrationManager();
								assert iom != null;
								iom.doStep(iao, time, newTime, false);
							}
						} catch (Throwable e)
						{
							reportError(e, "Exception during numeric calculations (integration step)");
							finishModel(false);
							return false;
						}
						time = newTime;

						try
						{
							for (ActiveObject iao : equationObjects)
								iao.formulasExecute();
						} catch (Throwable e)
						{
							reportError(e, "Exception during numeric calculations (formulas)");
							finishModel(false);
							return false;
						}
						for (VariableDelay d : delays)
							d.storeSample(time);

						// Process predicates, make hand-shake between continuous and discrete cases
						try
						{
							checkPredicates();
						} catch (Throwable e)
						{
							reportError(e, "Exception during numeric calculations (condition checking)");
							finishModel(false);
							return false;
						}
					}
					// An event is due at the current time: execute it in the next step
					if (eventQueue.earliestTime() == time)
						return true;

				} while (!(Math.abs(time - stepLimit) < Math.min(htol, ttol)));
				time = stepLimit;

				// Processing of this model step is done, proceed to the next step...
				return true;
			}

			// 8. If no continuous elements, move model time to the next event. In real-time
			// mode the advance of a single step is limited.
			if (realTimeMode)
				time = Math.min(timeLimit, time + REALTIME_STEP_FRACTION * realTimeScale);
			else
				time = timeLimit;
			return true;
		}
	}

	/**
	 * Finishes the model: destroys objects queued for destruction and puts the
	 * engine in <code>FINISHED</code> or <code>ERROR</code> state.
	 * 
	 * @param normalFinish
	 *            if <code>true</code> and destruction succeeds, the engine goes
	 *            to <code>FINISHED</code> state, otherwise to <code>ERROR</code>
	 *            state.
	 */
	private void finishModel(boolean normalFinish)
	{
		if (activeObjects.size() > 0)
			synchronized (mutexModelWrite)
			{
				synchronized (mutexModelRead)
				{
					if (activeObjects.size() > 0)
					{
						try
						{
							for (final ActiveObject aao : activeObjects)
							{
								aao.onDestroy();
							}
						} catch (Throwable e)
						{
							reportError(e, "Exception during object destruction");
							normalFinish = false;
						}
						activeObjects.clear();
					}
				}
			}

		enginePastRunningTime += System.currentTimeMillis() - engineLastNotRunningTime;

		state = normalFinish ? FINISHED : ERROR;
		if (experiment != null)
			experiment.onEngineFinished();

		modelThread = null;
	}

	/**
	 * Puts event in the queue at the specified time. This method <b>does NOT</b>
	 * check whether the event has already been scheduled.
	 * 
	 * @param originator
	 *            originator of the event
	 * @param time
	 *            time to schedule this event for
	 * @return The newly scheduled EventNode event node
	 */
	final EventNode scheduleEvent(EventOriginator originator, double time)
	{
		final EventNode result;
		if (eventPool == null)
		{
			result = new EventNode(originator, time);
		} else
		{
			result = eventPool;
			eventPool = eventPool.previous;
			result.originator = originator;
			result.time = time;
		}
		eventQueue.insert(result);
		engineModelType |= MODEL_TYPE_DISCRETE;

		return result;
	}

	/**
	 * Removes an event from the event queue and returns its node to the pool.
	 * 
	 * @param eventNode
	 *            an event node to remove
	 */
	final void cancelEvent(EventNode eventNode)
	{
		eventQueue.remove(eventNode);
		eventNode.originator = null;
		eventNode.previous = eventPool;
		eventPool = eventNode;
	}

	final void suppressNextOnChangeNotification()
	{
		this.skipNextOnChangeNotification = true;
	}

	/**
	 * Queues an active object for destruction after the current event.
	 * 
	 * @param object
	 *            the active object to destroy
	 */
	final void registerActiveObject(ActiveObject object)
	{
		activeObjects.add(object);
	}

	/**
	 * Returns currently executing {@link EventOriginator} object.
	 * 
	 * @return currently executing {@link EventOriginator}
	 */
	final EventOriginator getCurrentOriginator()
	{
		return currentOriginator;
	}

	/**
	 * Add an active object to the set of models with equations.
	 * 
	 * @param object
	 *            instance of the class implementing {@link ActiveObject} interface
	 */
	public final void registerActiveObjectWithEquations(ActiveObject object)
	{
		assert !equationObjects.contains(object);
		equationObjects.add(object);
	}

	/**
	 * Removes an active object from the set of models with equations.
	 * 
	 * @param object
	 *            the active object to remove
	 * @return <code>true</code> if the object was registered
	 */
	public final boolean unregisterActiveObjectWithEquations(ActiveObject object)
	{
		return equationObjects.remove(object);
	}

	/**
	 * Registers a variable delay that stores a sample after each integration
	 * step.
	 * 
	 * @param vd
	 *            the delay to register
	 */
	public final void registerDelay(VariableDelay vd)
	{
		assert !delays.contains(vd);
		delays.add(vd);
		verifyLicense();
	}

	/**
	 * Unregisters a variable delay.
	 * 
	 * @param vd
	 *            the delay to unregister
	 */
	public final void unregisterDelay(VariableDelay vd)
	{
		boolean removed = delays.remove(vd);
		assert removed;
	}

	/**
	 * Submits a predicate to be checked after each integration step.
	 * 
	 * @param eo
	 *            the predicate
	 */
	public final void submitPredicate(EventOriginator eo)
	{
		if (!predicates.contains(eo))
			predicates.add(eo);
	}

	/**
	 * Removes a submitted predicate.
	 * 
	 * @param eo
	 *            the predicate
	 * @return <code>true</code> if the predicate was submitted
	 */
	public final boolean unsubmitPredicate(EventOriginator eo)
	{
		return predicates.remove(eo);
	}

	/**
	 * Re-evaluates all submitted predicates.
	 * 
	 * @return <code>true</code> if at least one predicate is active.
	 */
	private boolean checkPredicates()
	{
		boolean result = false;
		for (int i = 0; i < predicates.size(); ++i)
		{
			final EventOriginator eo = predicates.get(i);
			if (eo instanceof EventCondition)
			{
				((EventCondition) eo).onChange();
			} else if (eo instanceof TransitionCondition)
			{
				((TransitionCondition) eo).refreshCondition();
			} else
			{
				error("INTERNAL ERROR: a predicate has been sumbitted by neither EventCondition nor TransitionCondition");
			}
			result = result || eo.isActive();
		}
		return result;
	}

	/**
	 * Returns the default random number generator.
	 * 
	 * @return default random number generator
	 */
	public final Random getDefaultRandomGenerator()
	{
		return randomGenerator;
	}

	/**
	 * Sets <i>r</i> as a default random number generator.
	 * 
	 * @param r
	 *            a default random number generator
	 */
	public final void setDefaultRandomGenerator(Random r)
	{
		randomGenerator = r;
	}

	private void writeObject(ObjectOutputStream os) throws IOException 
	{
		ExecutionMode vm = getVMethodsHolder();
		if ((vm.flags & 0xc) != 0)
			os.defaultWriteObject();
	}

	@SneakyThrows
	private void readObject(ObjectInputStream is) 
	{
		synchronized (Engine.class)
		{
			EngineObjectInputStream ois = (EngineObjectInputStream) is;
			Engine engine;
			if (activeInstance != null)
			{
				// a snapshot is being loaded into an existing engine
				engine = activeInstance;
			} else
			{
				engine = this;
			}
			ois.engine = engine;
			is.defaultReadObject();

			this.mutexModelWrite = new Object();
			this.mutexModelRead = new Object();

			if (activeInstance != null)
			{
				// Copy the deserialized state into the engine that loads the snapshot
				Engine e = activeInstance;
				e.equationObjects = this.equationObjects;
				e.atol = this.atol;
				e.currentOriginator = this.currentOriginator;
				e.randomGenerator = this.randomGenerator;
				e.delays = this.delays;
				e.activeObjects = this.activeObjects;
				e.skipNextOnChangeNotification = this.skipNextOnChangeNotification;
				e.eventQueue = this.eventQueue;
				e.finishSignal = this.finishSignal;
				e.htol = this.htol;
				assert (e.modelThread == null);
				e.engineModelType = this.engineModelType;
				e.pauseSignal = this.pauseSignal;
				e.predicates = this.predicates;
				e.root = this.root;
				e.rtol = this.rtol;
				e.startDate = this.startDate;
				e.startTime = this.startTime;
				e.state = this.state;
				e.time = this.time;
				e.timeUnit = this.timeUnit;
				e.ttol = this.ttol;
				e.rtLastTime = e.time;
				e.rtLastTimeMillis = System.currentTimeMillis();

			}

		}
	}

	protected final Object readResolve() 
	{
		synchronized (Engine.class)
		{
			// while a snapshot is being loaded, resolve to the loading engine
			if (activeInstance != null)
				return activeInstance;
			else
				return this;

		}
	}

	/**
	 * Returns root object loaded from snapshot file, using the snapshot cache.
	 * 
	 * @param snapshotName
	 *            name of the snapshot
	 * @return the loaded root object
	 */
	public final ActiveObject loadRootObjectFromSnapshot(String snapshotName)
	{
		return loadRootObjectFromSnapshot(snapshotName, true);
	}

	/**
	 * Returns root object loaded from snapshot file.
	 * 
	 * @param snapshotName
	 *            name of the snapshot
	 * @param useCache
	 *            whether to keep the snapshot contents cached in memory
	 * @return the loaded root object
	 */
	public final ActiveObject loadRootObjectFromSnapshot(String snapshotName, boolean useCache)
	{
		synchronized (this)
		{
			synchronized (mutexModelWrite)
			{
				synchronized (mutexModelRead)
				{
					if ((vMethods.flags & 0xc) == 0)
					{
						RuntimeException ex = new RuntimeException(new PackedString(new long[] { 5643752729487640920L,
								2907261975042246732L, -1313817325132329544L, 7746128511341976808L,
								4197690625471787440L, -2039104587429860647L, -8900677199972427336L,
								4283077132107437318L, -7276839324852406332L }).toString());
						// keep only the outermost stack frame
						StackTraceElement[] old = ex.getStackTrace();
						StackTraceElement[] newSt = new StackTraceElement[old.length > 0 ? 1 : 0];
						if (old.length > 0)
							newSt[0] = old[old.length - 1];
						ex.setStackTrace(newSt);
						throw ex;
					}
					if (root != null)
						error(new PackedString(new long[] { 8565744364705637898L, -1232590042050714524L,
								5569950516474564575L, -4623753164252577512L, -6137911892638079487L,
								1189391280382168327L, -3667702224696298770L, -6763504325710839300L,
								-4537341934411920601L, -5055977421647738247L, 6741159697736068447L }).toString());

					int oldState = state;
					state = PLEASE_WAIT;
					verifyLicense();
					try
					{
						InputStream is = null;

						if (useCache)
						{
							if (!snapshotName.equals(this.snapshotName))
							{
								this.snapshotName = snapshotName;
								snapshotCache = null;
								InputStream tis = SnapshotUtils.openStream(presentation, snapshotName);

								int available = tis.available();
								try
								{
									if (available <= Integer.MAX_VALUE)
									{
										byte[] buf = tis.readAllBytes();
										tis.close();
										snapshotCache = buf;
									}
								} catch (OutOfMemoryError oome)
								{
									System.err.println(new PackedString(new long[] { -4326953383393185465L,
											468494794038745210L, -4719474702187068869L, -8309878157699100874L,
											-4180467463742720581L, -8054655571596711185L, -748009729240008767L,
											8838039732720000321L }).toString()
											+ available + new PackedString(new long[] { -2138400804655401584L,
													-4988764002287206429L, -318117171070031770L, 1567295625586591392L,
													-8641568864447750880L, 3459843028557836064L, -5773224809429263405L,
													-7509813137181793056L, 7214389999046502248L,
													-987916472893810891L }).toString());

								} finally
								{
									if (tis != null)
										tis.close();
								}
							}
							if (snapshotCache != null)
								is = new ByteArrayInputStream(snapshotCache);
						} else
							flushSnapshotCache();

						if (is == null)
						{
							is = SnapshotUtils.openStream(presentation, snapshotName);
						}

						synchronized (Engine.class)
						{
							activeInstance = this;
							try
							{
								loadSnapshot(is);
							} finally
							{
								activeInstance = null;
							}
						}
					} catch (Exception e)
					{
						state = oldState;
						e.printStackTrace();
						throw new RuntimeException(e);
					}
					return root;
				}
			}
		}
	}

	/** Read snapshot from stream. */
	@SneakyThrows
	private static Engine loadSnapshot(InputStream is)
	{

		InputStream src;
		DataInputStream in = null;
		ObjectInputStream gin = null;
		Engine newEngine = null;

		try
		{
			src = is;

			String str = null;
			in = new DataInputStream(src);
			try
			{
				str = in.readUTF();
			} catch (Exception exc)
			{
			}
			if (str == null || !str.startsWith(SnapshotUtils.decodedText))
				throw new RuntimeException(new PackedString(new long[] { 7786742998928880778L, 5589309205534367209L,
						-8074989780183987070L, 3961809769223565422L, -3617531824624075833L,
						1925380530762878104L }).toString());
			int major = in.readInt();
			int minor = in.readInt();
			Version sv = new Version(major, minor);
			in = null;

			if (!Version.INITIAL.isCompatibleWith(sv))
				throw new RuntimeException(new PackedString(new long[] { 2466946896132182139L, -7177186998934436593L,
						4585119114939148166L, -8523979117585068351L, 1187777644396998441L, 9159634099806893631L,
						1589291601772260449L }).toString()
						+ sv + new PackedString(new long[] { -4997752922225150015L, -3788415282925665346L,
								3085759445817400338L, 3970262039445466292L, 1509438105183392568L,
								1451247432220665765L, -6954849312045179603L, -5228488776253037648L,
								-1708569559219710848L }).toString() + Version.INITIAL + ")"
								+ (Version.INITIAL.isBefore(sv) ? new PackedString(new long[] { -7220484107961182010L,
										7421808991995592086L, 1033527309389426464L, -3131939768277282998L,
										-3883947950346383487L, -307540177553317475L, -5725709681789637273L,
										-4963701224821038805L }).toString() : ""));
			gin = new EngineObjectInputStream(new GZIPInputStream(new BufferedInputStream(src)), sv);
			gin.readUTF(); // skip the string stored before the engine
			newEngine = (Engine) gin.readObject();
		} finally
		{
			if (in != null)
				in.close();
			if (gin != null)
				gin.close();

			if (is != null)
			{
				is.close();
			}
			System.gc();
		}

		return newEngine;
	}

	/**
	 * Flush the contents of snapshot cache
	 */
	public final void flushSnapshotCache()
	{
		snapshotName = null;
		snapshotCache = null;
	}

	/**
	 * Model thread executing the model.
	 */
	private final class ModelThread extends Thread
	{
		private boolean started = false;
		private final Object startLock = new Object();
		private Engine engine;

		/**
		 * Constructor -- sets priority, name etc.
		 */
		ModelThread()
		{
			super();
			this.engine = Engine.this;
			setName("AnyLogic model execution thread");
			setDaemon(true);
			setPriority(MIN_PRIORITY);
		}

		/**
		 * Main thread method
		 */
		@Override
		public final void run()
		{
			// Get the pointer to the engine
			final Engine e = engine;
			e.modelThread = Thread.currentThread();

			// Raise the started flag and notify the launcher
			synchronized (startLock)
			{
				started = true;
				startLock.notify();
			}

			// Run model in a cycle
			e.runRealTimeLoop();

			e.modelThread = null;
		}

		/**
		 * Waits until the model thread has started
		 */
		public final synchronized void awaitStart()
		{
			synchronized (startLock)
			{
				while (!started)
				{
					try
					{
						startLock.wait();
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

}
