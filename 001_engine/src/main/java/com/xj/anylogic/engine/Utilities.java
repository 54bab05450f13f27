package com.xj.anylogic.engine;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Base class of experiments and active objects. Holds the static helpers used throughout the engine
 * (text formatting, tracing, clamping, random draws with a given generator, date parts and
 * aggregates over collections) and the instance helpers that work with the engine of the object
 * (model time, random draws from the engine's default generator, errors).
 */
public abstract class Utilities extends Presentable {

	private static final long serialVersionUID = -4627830452312569281L;

	/**
	 * Longest text returned by briefInfoOn; longer texts are cut and end with "...".
	 */
	private static final int BRIEF_INFO_LENGTH = 40;

	/**
	 * Largest number of elements of an array or collection listed by inspectOf.
	 */
	private static final int INSPECT_ITEMS = 50;

	// ---- Formatting -----------------------------------------------------------------------------

	/**
	 * Returns a short text for a number: whole numbers without decimals, others with up to three
	 * decimals, very large or very small magnitudes in exponent form. NaN and the infinities give
	 * "NaN", "Infinity" and "-Infinity". For example, 0.1 + 0.2 gives "0.3" and 1e-5 gives "1E-5".
	 */
	public static String format(double value) {
		// These are handled first, so the text is "NaN" or "Infinity" and not DecimalFormat's own
		// symbols.
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		double a = Math.abs(value);
		// Zero is excluded so it prints "0" and not "0E0". For example, 0.001 gives "0.001",
		// 0.0005 gives "5E-4" and 1e12 gives "1E12".
		String pattern = (a != 0 && (a < 1e-3 || a >= 1e12)) ? "0.###E0" : "0.###";
		// Locale.US always uses '.' as the decimal separator. A new formatter per call is never
		// shared between threads.
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	public static String format(int value) {
		return Integer.toString(value);
	}

	public static String format(long value) {
		return Long.toString(value);
	}

	public static String format(boolean value) {
		return Boolean.toString(value);
	}

	public static String format(char value) {
		return String.valueOf(value);
	}

	/**
	 * Returns the date and time in the default medium style of the default locale; null gives "null".
	 */
	public static String format(Date value) {
		// Uses the default locale and time zone, so the same date prints differently on other
		// machines.
		return value == null ? "null" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(value);
	}

	/**
	 * Prints the text of the given object as one line on the console.
	 */
	public static void traceln(Object o) {
		System.out.println(o);
	}

	/**
	 * Returns a short one-line summary of a value, as shown next to the icons of model elements:
	 * numbers and other simple values as formatted by format, arrays as their type and length
	 * (e.g. "double[16]"), collections and maps as their size, anything else as the first line of
	 * its text, cut to a few words.
	 */
	public static String briefInfoOn(Object o) {
		String s;
		if (o == null)
			s = "null";
		else if (o.getClass().isArray())
			s = o.getClass().getComponentType().getSimpleName() + "[" + Array.getLength(o) + "]";
		else if (o instanceof Collection)
			s = "size = " + ((Collection<?>) o).size();
		else if (o instanceof Map)
			s = "size = " + ((Map<?, ?>) o).size();
		else
			s = textOf(o);
		// Only the first line is kept, before the text is cut to length.
		int eol = s.indexOf('\n');
		if (eol >= 0)
			s = s.substring(0, eol);
		// A longer text keeps 37 characters plus "...", so the result is exactly 40 characters
		// long.
		return s.length() > BRIEF_INFO_LENGTH ? s.substring(0, BRIEF_INFO_LENGTH - 3) + "..." : s;
	}

	/**
	 * Returns the text shown when a value is inspected: arrays, collections and maps as their brief
	 * info followed by one element per line (e.g. "[0] 1.5"), at most 50 of them; anything else as
	 * its full text.
	 */
	public static String inspectOf(Object o) {
		Iterable<?> items;
		if (o != null && o.getClass().isArray()) {
			List<Object> elements = new ArrayList<Object>();
			// Reflection boxes each element, so primitive arrays such as int[] work as well.
			for (int i = 0; i < Array.getLength(o); i++)
				elements.add(Array.get(o, i));
			items = elements;
		} else if (o instanceof Collection)
			items = (Collection<?>) o;
		else if (o instanceof Map)
			items = ((Map<?, ?>) o).entrySet();
		else
			return textOf(o);
		StringBuilder sb = new StringBuilder(briefInfoOn(o));
		int i = 0;
		for (Object e : items) {
			// The "..." marker is added only if there is a 51st element; exactly 50 elements print
			// without it.
			if (i == INSPECT_ITEMS) {
				sb.append("\n...");
				break;
			}
			sb.append("\n[").append(i++).append("] ").append(briefInfoOn(e));
		}
		return sb.toString();
	}

	/**
	 * Text of a single value in the style of format.
	 */
	private static String textOf(Object o) {
		if (o instanceof Double || o instanceof Float)
			return format(((Number) o).doubleValue());
		if (o instanceof Date)
			return format((Date) o);
		return String.valueOf(o);
	}

	/**
	 * Puts the text on the system clipboard. Does nothing where there is no clipboard (headless).
	 */
	public static void copyToClipboard(String text) {
		// Without this check, getSystemClipboard would throw a HeadlessException.
		if (GraphicsEnvironment.isHeadless())
			return;
		StringSelection selection = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	/**
	 * Returns the value clamped to [min, max].
	 */
	public static double limit(double min, double value, double max) {
		// Assumes min <= max. Otherwise, values below min give min and all others give max. NaN
		// fails both tests and comes back unchanged.
		return value < min ? min : value > max ? max : value;
	}

	public static int limit(int min, int value, int max) {
		return value < min ? min : value > max ? max : value;
	}

	// ---- Random draws with a given generator ----------------------------------------------------

	/**
	 * Returns a uniformly distributed value in [0, 1) drawn from the given generator.
	 */
	public static double uniform(Random r) {
		return r.nextDouble();
	}

	/**
	 * Returns a uniformly distributed value in [min, max) drawn from the given generator.
	 */
	public static double uniform(double min, double max, Random r) {
		// If min > max the range is reversed, to (max, min].
		return min + (max - min) * r.nextDouble();
	}

	// ---- Date parts -----------------------------------------------------------------------------

	private static int fieldOf(long date, int field) {
		// Fields are read in the default time zone, and a new Calendar is made each call, so
		// concurrent calls share no state.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		return c.get(field);
	}

	public static int millisecondOf(long date) {
		return fieldOf(date, Calendar.MILLISECOND);
	}

	public static int secondOf(long date) {
		return fieldOf(date, Calendar.SECOND);
	}

	public static int minuteOf(long date) {
		return fieldOf(date, Calendar.MINUTE);
	}

	/**
	 * Hour on the 12-hour clock (0-11).
	 */
	public static int hourOf(long date) {
		// Noon and midnight both give 0; pair this with amPmOf.
		return fieldOf(date, Calendar.HOUR);
	}

	/**
	 * {@link Calendar#AM} or {@link Calendar#PM}.
	 */
	public static int amPmOf(long date) {
		return fieldOf(date, Calendar.AM_PM);
	}

	/**
	 * Hour on the 24-hour clock (0-23).
	 */
	public static int hourOfDayOf(long date) {
		return fieldOf(date, Calendar.HOUR_OF_DAY);
	}

	/**
	 * Day of the week, {@link Calendar#SUNDAY} to {@link Calendar#SATURDAY}.
	 */
	public static int dayOfWeekOf(long date) {
		return fieldOf(date, Calendar.DAY_OF_WEEK);
	}

	public static int dayOfMonthOf(long date) {
		return fieldOf(date, Calendar.DAY_OF_MONTH);
	}

	/**
	 * Month, {@link Calendar#JANUARY} (0) to {@link Calendar#DECEMBER} (11).
	 */
	public static int monthOf(long date) {
		return fieldOf(date, Calendar.MONTH);
	}

	public static int yearOf(long date) {
		return fieldOf(date, Calendar.YEAR);
	}

	// ---- Aggregates over collections ------------------------------------------------------------
	// The expression names a public field or a public method without arguments of the elements
	// (e.g. "weight" or "weight()"); its value is a number, or a boolean counted as 1 or 0. The
	// optional condition names a boolean member the same way: only elements for which it is true
	// take part.

	public static <E extends ActiveObject> double sum(ActiveObjectCollection<E> c, String expr) {
		return aggregate(c, expr, null, 0);
	}

	public static <E extends ActiveObject> double sum(ActiveObjectCollection<E> c, String expr, String condition) {
		return aggregate(c, expr, condition, 0);
	}

	/**
	 * Mean over the elements taken; NaN if there are none.
	 */
	public static <E extends ActiveObject> double average(ActiveObjectCollection<E> c, String expr) {
		return aggregate(c, expr, null, 1);
	}

	public static <E extends ActiveObject> double average(ActiveObjectCollection<E> c, String expr, String condition) {
		return aggregate(c, expr, condition, 1);
	}

	/**
	 * Smallest value over the elements taken; positive infinity if there are none.
	 */
	public static <E extends ActiveObject> double minimum(ActiveObjectCollection<E> c, String expr) {
		return aggregate(c, expr, null, 2);
	}

	public static <E extends ActiveObject> double minimum(ActiveObjectCollection<E> c, String expr, String condition) {
		return aggregate(c, expr, condition, 2);
	}

	/**
	 * Largest value over the elements taken; negative infinity if there are none.
	 */
	public static <E extends ActiveObject> double maximum(ActiveObjectCollection<E> c, String expr) {
		return aggregate(c, expr, null, 3);
	}

	public static <E extends ActiveObject> double maximum(ActiveObjectCollection<E> c, String expr, String condition) {
		return aggregate(c, expr, condition, 3);
	}

	/**
	 * Number of elements for which the named boolean member is true.
	 */
	public static <E extends ActiveObject> int count(ActiveObjectCollection<E> c, String condition) {
		int n = 0;
		// Any non-zero value counts, so a numeric member also works as a condition.
		for (E e : c)
			if (valueOf(e, condition) != 0)
				n++;
		return n;
	}

	/**
	 * Operation 0 sums, 1 averages, 2 takes the minimum and 3 the maximum.
	 */
	private static double aggregate(ActiveObjectCollection<?> c, String expr, String condition, int operation) {
		// Each operation starts from its identity: 0 for sum and average, +infinity for minimum
		// and -infinity for maximum. So an empty collection returns that start value.
		double result = operation == 2 ? Double.POSITIVE_INFINITY : operation == 3 ? Double.NEGATIVE_INFINITY : 0;
		int n = 0;
		for (ActiveObject e : c) {
			// The condition is tested first, and the expression is never evaluated for excluded
			// elements.
			if (condition != null && valueOf(e, condition) == 0)
				continue;
			double v = valueOf(e, expr);
			n++;
			if (operation == 2)
				result = Math.min(result, v);
			else if (operation == 3)
				result = Math.max(result, v);
			else
				result += v;
		}
		// Average divides by the number of elements taken, not the size; for example, values 2, 4
		// and 9 give 15 / 3 = 5.
		return operation == 1 ? (n > 0 ? result / n : Double.NaN) : result;
	}

	/**
	 * Reads the public field or calls the public method without arguments named by the
	 * expression.
	 */
	private static double valueOf(Object o, String expr) {
		String name = expr.trim();
		// "weight()" and "weight ( )" both become "weight".
		if (name.endsWith("()"))
			name = name.substring(0, name.length() - 2).trim();
		Object v;
		try {
			try {
				// Fields are tried first, so a public field wins over a method with the same name.
				// Only public members, inherited ones included, are found.
				v = o.getClass().getField(name).get(o);
			} catch (NoSuchFieldException e) {
				v = o.getClass().getMethod(name).invoke(o);
			}
		} catch (Exception e) {
			// A missing member, an inaccessible one, or an exception thrown by the method is
			// wrapped together with the expression and class name.
			throw new RuntimeException("Can't evaluate '" + expr + "' for " + o.getClass().getName(), e);
		}
		if (v instanceof Boolean)
			return ((Boolean) v) ? 1 : 0;
		// Outside the try: a null value throws a NullPointerException, and a value that is not a
		// number throws a ClassCastException, unwrapped.
		return ((Number) v).doubleValue();
	}

	// ---- Instance helpers working with the engine of this object ----------------------------------

	/**
	 * Returns the current model time.
	 */
	public double time() {
		return getEngine().time();
	}

	/**
	 * Throws a runtime error with the given message.
	 */
	public void error(String message) {
		getEngine().error(message);
	}

	private Random random() {
		return getEngine().getDefaultRandomGenerator();
	}

	/**
	 * Returns a uniformly distributed value in [0, 1).
	 */
	public double uniform() {
		return uniform(random());
	}

	/**
	 * Returns a uniformly distributed value in [0, max).
	 */
	public double uniform(double max) {
		return uniform(0, max, random());
	}

	/**
	 * Returns a uniformly distributed value in [min, max).
	 */
	public double uniform(double min, double max) {
		return uniform(min, max, random());
	}

	/**
	 * Returns a uniformly distributed integer in [0, max], both bounds included.
	 */
	public int uniform_discr(int max) {
		return uniform_discr(0, max);
	}

	/**
	 * Returns a uniformly distributed integer in [min, max], both bounds included.
	 */
	public int uniform_discr(int min, int max) {
		// nextInt needs a positive bound, so max < min throws. So does a range wider than int,
		// because max - min + 1 overflows. For example, (1, 6) uses nextInt(6) and gives 1 to 6.
		return min + random().nextInt(max - min + 1);
	}

	/**
	 * Returns an exponentially distributed value with the given rate (mean 1/rate).
	 */
	public double exponential(double rate) {
		// 1 - nextDouble() lies in (0, 1], so the logarithm is finite and the result is never
		// negative. The rate must be positive.
		return -Math.log(1 - random().nextDouble()) / rate;
	}

	/**
	 * Returns a value of the triangular distribution with the given minimum, mode and maximum.
	 */
	public double triangular(double min, double mode, double max) {
		double u = random().nextDouble();
		double range = max - min;
		// This compares u with the CDF at the mode, (mode - min) / range, and inverts the matching
		// side. For example, with (0, 1, 4): u = 0.1 gives sqrt(0.4) ≈ 0.632, and u = 0.5 gives 4
		// - sqrt(6) ≈ 1.551.
		if (u * range < mode - min)
			return min + Math.sqrt(u * range * (mode - min));
		else
			return max - Math.sqrt((1 - u) * range * (max - mode));
	}

	/**
	 * Returns true with probability p.
	 */
	public boolean randomTrue(double p) {
		// nextDouble() is in [0, 1), so p <= 0 is never true and p >= 1 is always true.
		return random().nextDouble() < p;
	}
}
