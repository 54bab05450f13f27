package com.xj.anylogic.engine.internal.support;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.presentation.Presentation;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

/**
 * This class hosts various engine utility methods for internal use.
 */
public final class SnapshotUtils {
	private SnapshotUtils() { /* isolated constructor */ }
	

	/**
	 * Returns a string for joining pathname segments. This string is used directly by the 
	 * {@link #resolveResource(Presentable, String, String)} method.
	 * 
	 * @param packagePath  the base path.
	 * @param filePath  the pathname (relative or absolute).
	 * @return  String  the joined path.
	 */
	public static String joinPath(final String packagePath, String filePath) {
		// always use slash as separator in presentation packages
		filePath = filePath.replace(File.separatorChar, '/');
		// there should be no leading slash in the file path in any case to avoid double slash in the path
		if (filePath.length() > 0 && filePath.charAt(0) == '/')
			filePath = filePath.substring(1);	// strip leading slash
		// Example: package path "/a/b/" and file path "img/x.png" give "/a/b/img/x.png". The
		// package path is joined as is, so it must already end with a slash.
		return packagePath + filePath;
	}
	
	
	/**
	 * Resolves a file path which is given either as a relative path or as an absolute OS-level path, falling back to a
	 * class resource.
	 *
	 * @param presentable the current {@code Presentable} which relative filepath belongs to.
	 * @param packagePath the application or model package path.
	 * @param filePath the relative or absolute file path.
	 * @return a {@link java.net.URL} of the class resource if the presentation mode is 1, otherwise a
	 * {@link java.io.File} instance if the file exists, or else a {@link java.net.URL} of the class resource
	 * (possibly {@code null}).
	 */
	public static Object resolveResource(final Presentable presentable, final String packagePath, String filePath) {
		final Presentation presentation = presentable.getPresentation();
		// Only mode 1 reads class resources directly; any other mode, or a null presentation,
		// tries the file system first.
		final boolean usePackage = (presentation != null) && (presentation.getMode() == 1);
		if (usePackage) {
			// Returns null when no resource exists at the joined path.
			return presentable.getClass().getResource(joinPath(packagePath, filePath));
		} else {
			File file = new File(filePath);
			// A missing absolute path is reduced to its base name, e.g. "/data/img.png" becomes
			// "img.png", and retried relative to the working directory.
			if (!file.exists() && file.isAbsolute()) // if absolute path does not exist, consider it as relative
				file = new File(filePath = file.getName());
			if (file.exists())
				return file;
			else
				return presentable.getClass().getResource(joinPath(packagePath, filePath));
		}
	}

	
	/**
	 * Returns the pathname of the package to which the given object's class belongs.  The path is created by replacing
	 * dots by forward slashes so that the final path points to the presumptive directory for that package, relative to
	 * the root of the application's classpath.  The method takes care to correctly handle anonymous inner classes. 
	 * 
	 * @param presentable  the object.
	 * @return  the pathname for the object's class package, with leading and trailing slashes.
	 * @deprecated  Do not use
	 */
	@Deprecated
	public static String getPackagePath(final Presentable presentable) {
		Class<?> cls = presentable.getClass();
		// The package is taken from the nearest non-anonymous class in the superclass chain, which
		// may sit in another package than the anonymous class.
		while (cls.isAnonymousClass())
			cls = cls.getSuperclass();
		final String packageName = cls.getPackage().getName();
		// Example: package "a.b.c" gives "/a/b/c/"; the default package has an empty name and
		// gives "/".
		if (packageName.length() > 0)
			return '/' + packageName.replace('.', '/') + '/';
		else
			return "/";
	}
	
	
	/**
	 * Opens a file described by the given pathname that can be either relative or absolute.  If the presentation mode
	 * is 1, the path is looked up as a class resource only.  Otherwise, the following heuristics is applied.
	 * <p>
	 * If the specified path is absolute and does not exist, then only the base file name is preserved, and it is
	 * considered as relative.  The file is then looked up in the file system.  If the file is present, it is opened.
	 * Otherwise, the file is looked up as a class resource.  If the looked-up resource is not located, an exception is
	 * raised.  Checked exceptions are passed on undeclared.
	 * 
	 * @param presentation  the current presentation.
	 * @param path  the relative or absolute path.
	 * @return  the opened stream.
	 * @throws RuntimeException  if the resource couldn't be found.
	 */
	public static InputStream openStream(final Presentation presentation, String path) {
		try {
			final boolean animationIsPacked = (presentation != null) && (presentation.getMode() == 1);
			if (animationIsPacked) {
				// In mode 1 a missing resource throws; there is no fallback to the file system.
				return openResourceStream(presentation.getClass(), path);
			}
			else {
				File file = new File(path);
				// As in resolveResource, a missing absolute path is retried by base name, and that
				// shortened path is also used for the resource lookup and the error message.
				if (!file.exists() && file.isAbsolute()) // if absolute path does not exist, consider it as relative
					file = new File(path = file.getName());
				if (file.exists())
					return new FileInputStream(file);
				else {
					// Any failure of the resource lookup is discarded and replaced by a single
					// "Couldn't locate file" error. This includes the case of a null presentation.
					try { return openResourceStream(presentation.getClass(), path); } catch (final Exception e) { /* swallow */ }
					throw new RuntimeException("Couldn't locate file " + path);
				}
			}
		} catch (final Throwable t) {
			// Rethrows the original throwable unwrapped, so checked exceptions such as the
			// IOException from FileInputStream reach the caller undeclared.
			throw SnapshotUtils.<RuntimeException>sneakyThrow(t);
		}
	}
	

	/**
	 * Looks up the path from the classpath root. OS separators become '/' and a missing leading
	 * slash is added, e.g. "img/a.png" becomes "/img/a.png". A missing resource throws rather than
	 * returning a null stream.
	 */
	private static InputStream openResourceStream(final Class<?> cls, final String path) throws IOException {
		final String slashedPath = path.replace(File.separatorChar, '/');
		final String resourcePath = slashedPath.startsWith("/") ? slashedPath : "/" + slashedPath;
		final URL url = cls.getResource(resourcePath);
		if (url == null)
			throw new RuntimeException("Couldn't locate resource " + resourcePath);
		else
			return url.openStream();
	}
	
	
	/**
	 * Returns the textual representation of the given value.  The representation is consistent with the one produced by
	 * the formatting methods of {@link Utilities}.
	 * 
	 * @param value  the value object.
	 * @return  the String representation.
	 */
	public static String toText(final Object value) {
		// Integer, Short and Byte use the int overload and Long uses the long overload. Every
		// other Number goes through doubleValue(), so a large long-range value can lose precision.
		// A null value yields "null".
		if (value instanceof String)
			return (String)value;
		else if (value instanceof Number) {
			if (value instanceof Integer || value instanceof Short || value instanceof Byte)
				return Utilities.format(((Number)value).intValue());
			else if (value instanceof Long)
				return Utilities.format(((Long)value).longValue());
			else
				return Utilities.format(((Number)value).doubleValue());
		}
		else if (value instanceof Boolean)
			return Utilities.format(((Boolean)value).booleanValue());
		else if (value instanceof Character)
			return Utilities.format(((Character)value).charValue());
		else if (value instanceof Date)
			return Utilities.format((Date)value);
		else
			return String.valueOf(value);
	}
	
	
	/**
	 * Produces and returns a string describing the Throwable cause chain. The current Throwable contributes a line as
	 * produced by its {@link Throwable#toString()} method, while each linked cause contributes a line starting with
	 * 'Caused by: ' followed by that cause's toString method result.
	 * 
	 * @param throwable  the throwable.
	 * @return  the String (never <code>null</code>).
	 */
	public static String describeThrowable(Throwable throwable) {
		// Example: "java.io.IOException: x\nCaused by: java.lang.NullPointerException". Stack
		// frames and suppressed exceptions are not included.
		String str = throwable.toString();
		for (Throwable throwCause = throwable.getCause(); throwCause != null; throwCause = throwCause.getCause())
			str += "\nCaused by: " + throwCause.toString();
		return str;
	}
	
	
	/**
	 * Removes the topmost stack frame from each throwable in the cause chain built upon and including the given root
	 * throwable.  The associated throwable properties, namely, the cause and the array of suppressed exceptions, are
	 * left intact. 
	 * 
	 * @param <T>  the Throwable type.
	 * @param throwable  the root Throwable construct.
	 * @return  unchanged root Throwable construct (though, updated so that the topmost frame is removed from each
	 *  stack trace).
	 */
	public static <T extends Throwable> T trimStackTrace(final T throwable) {
		// Applies to the root and to every cause. A throwable with an empty trace is left
		// unchanged; a trace of 5 frames keeps the 4 frames below the top one.
		for (Throwable t = throwable; t != null; t = t.getCause()) {
			StackTraceElement[] trace = t.getStackTrace();
			if (trace.length != 0) {
				final StackTraceElement[] newTrace = new StackTraceElement[trace.length - 1];
				System.arraycopy(trace, 1, newTrace, 0, newTrace.length);
				t.setStackTrace(newTrace);
			}
		}
		return throwable;
	}
	
	
	/**
	 * Trims the stack traces of the cause chain, keeping only the last stack element in each throwable's stack trace.
	 * The associated throwable properties, namely, the cause and the array of suppressed exceptions, are left intact.
	 * 
	 * @param <T>  the Throwable type.
	 * @param throwable  the root Throwable construct.
	 * @return  unchanged root Throwable construct (though, updated so that a single stack trace element is kept for
	 *  each Throwable).
	 */
	public static <T extends Throwable> T keepLastFrame(final T throwable) {
		// Keeps the bottom frame, i.e. the outermost caller. Example: frames [a, b, c] become [c].
		for (Throwable t = throwable; t != null; t = t.getCause()) {
			final StackTraceElement[] trace = t.getStackTrace();
			if (trace.length != 0)
				t.setStackTrace(new StackTraceElement[]{trace[trace.length - 1]});
		}
		return throwable;
	}
	
	
	/**
	 * Fixes the given file name by replacing all OS file name separators and prohibited characters with safe characters
	 * as follows:
	 * <ul>
	 * <li>{@code '<'} and {@code '>'} symbols become {@code '['} and {@code ']'};</li>
	 * <li>{@code '\\'}, {@code '/'}, {@code ':'}, and {@code '|'} become {@code '-'};</li>
	 * <li>{@code '?'} and {@code '*'} become {@code '_'};</li>
	 * <li>{@code '"'} becomes {@code '\''}.</li>
	 * </ul>
	 * <p>
	 * Note: This method doesn't check if the resulting name is too long.
	 *  
	 * @param name  the input file name.
	 * @return  the modified file name.
	 */
	public static String sanitizeFileName(final String name) {
		final StringBuilder str = new StringBuilder(name);
		// Replacement is one character for one, so the length never changes. Example:
		// "a<b>:c?.txt" becomes "a[b]-c_.txt".
		for (int i = 0; i < str.length(); ++i) {
			switch (str.charAt(i)) {
				case '*': case '?': str.setCharAt(i, '_'); break;
				case '\\': case '/': case ':': case '|': str.setCharAt(i, '-'); break;
				case '<': str.setCharAt(i, '['); break;
				case '>': str.setCharAt(i, ']'); break;
				case '\"': str.setCharAt(i, '\''); break;
			}
		}
		return str.toString();
	}
	
	
	/**
	 * Creates a BufferedImage instance with a color model compatible with the default graphics device.  In a headless
	 * environment, a standard image is created (using a memory color model).
	 * 
	 * @param width  the width of the image.
	 * @param height  the height of the image.
	 * @param translucent  {@code true} if the image should be translucent, {@code false} otherwise (image is
	 *    opaque).
	 * @return  the created BufferedImage instance.
	 */
	public static BufferedImage createImage(final int width, final int height, final boolean translucent) {
		// Headless is checked first because getDefaultScreenDevice() throws HeadlessException in a
		// headless environment.
		if (GraphicsEnvironment.isHeadless()) // special case for headless environment, nothing else available!
			return new BufferedImage(width, height, translucent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		else {
			final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			final GraphicsDevice device = env.getDefaultScreenDevice();
			final GraphicsConfiguration config = device.getDefaultConfiguration();
			if (translucent)
				return config.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
			else
				return config.createCompatibleImage(width, height);
		}
	}
	
	
	public static RuntimeException toRuntimeException(final Throwable t) {
		// A RuntimeException is returned as is; anything else, Errors included, is wrapped with
		// the original as cause.
		return t instanceof RuntimeException ? (RuntimeException)t : new RuntimeException(t);
	}


	/**
	 * Decoded once, when the class is initialized.
	 */
	public static final String decodedText = 
	  new PackedString(new long[]{
	     8765555535080703167L, 8384503664049672700L, -8899598624922881512L, 4523165501688387756L
	  }).toString();


	/**
	 * Returns the full stack trace of the throwable, with its causes, as printed by
	 * {@link Throwable#printStackTrace()}.
	 */
	public static String stackTraceText(final Throwable throwable) {
		final StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}


	/** Same as {@link #keepLastFrame(Throwable)}. */
	public static <T extends Throwable> T wrap(final T throwable) {
		return keepLastFrame(throwable);
	}


	/** Same as {@link #keepLastFrame(Throwable)}. */
	public static <T extends Throwable> T wrapException(final T throwable) {
		return keepLastFrame(throwable);
	}


	/**
	 * Same as {@link #trimStackTrace(Throwable)}: the trace starts at the caller of the method that
	 * creates the throwable.
	 */
	public static <T extends Throwable> T prepareException(final T throwable) {
		return trimStackTrace(throwable);
	}


	/**
	 * This is a lazy cache without synchronization. Concurrent first calls may each load the
	 * properties, but they store the same result.
	 */
	private static String cachedVersion = null;

	/**
	 * Returns the engine version read from the engine properties resource, or "6" if it is not specified there.
	 */
	public static String getVersion() {
		if (cachedVersion == null) {
			// The defaults table supplies "6" when the properties have no "version" key.
			final Properties defaults = new Properties();
			defaults.put("version", "6");
			final Properties props = new Properties(defaults);
			// The resource name is relative, so it is resolved in Engine's own package. An
			// IOException while loading leaves the default in place.
			try { props.load(Engine.class.getResourceAsStream((Engine.class).getSimpleName() + ".properties")); } catch (IOException e) { }
			cachedVersion = props.getProperty("version");
		}
		return cachedVersion;
	}


	/** Throws the given throwable without declaring checked exceptions. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is erased and unchecked, so any throwable passes through. The
		// RuntimeException return type lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
}
