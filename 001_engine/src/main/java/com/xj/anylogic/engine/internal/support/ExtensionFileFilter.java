package com.xj.anylogic.engine.internal.support;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * This simplistic file filter provides filtration by file extensions, ignoring case.
 */
public final class ExtensionFileFilter extends FileFilter {
	public ExtensionFileFilter(final String description, final String extensions) {
		super();
		
		// Entries are split on commas, ignoring surrounding spaces, and lower-cased with the
		// English locale so matching does not depend on the default locale. Example: "PNG, jpg"
		// gives {"png", "jpg"} and the description "Images (*.png, *.jpg)". split always yields at
		// least one entry, so "" becomes one empty extension.
		final String[] exts = extensions.trim().split("\\s*\\,\\s*");
		this.extensions = new HashSet<String>(exts.length);
		
		final StringBuilder str = new StringBuilder(description);
		if (exts.length > 0) {
			str.append(" (");
			for (int i = 0; i < exts.length; ++i) {
				final String ext = exts[i].toLowerCase(Locale.ENGLISH);
				this.extensions.add(ext);
				str.append("*.").append(ext);
				if (i + 1 < exts.length)
					str.append(", ");
			}
			str.append(')');
		}
		this.description = str.toString();
	}

	
	/** @see javax.swing.filechooser.FileFilter#accept(java.io.File) */
	@Override
	public final boolean accept(final File file) {
		// Directories always pass so the chooser can navigate into them.
		if (file.isDirectory())
			return true;
		else {
			final String fileName = file.getName();
			final int dotIndex = fileName.lastIndexOf('.');
			// Only the text after the last dot counts, so "a.tar.gz" matches "gz" but not
			// "tar.gz". A name without a dot matches only when an empty extension was given.
			if (dotIndex >= 0)
				return this.extensions.contains(fileName.substring(dotIndex + 1).toLowerCase(Locale.ENGLISH));
			else
				return this.extensions.contains("");
		}
	}


	/** @see javax.swing.filechooser.FileFilter#getDescription() */
	@Override
	public final String getDescription() {
		return this.description;
	}

	
	/**
	 * This method is useful when one needs to enforce initial or user-provided file name to comply with given filter.
	 * If the filter has a single non-empty extension and the file does not exist, the extension is appended unless
	 * the file name already ends with it.
	 * 
	 * @param file  the input file.
	 * @return  the updated file.
	 */
	public final File withExtension(final File file) {
		// Existing files are returned unchanged, even if their extension differs.
		if (this.extensions.size() == 1 && !file.exists()) {
			final String ext = this.extensions.iterator().next();
			if (ext.length() > 0) {
				final String fileName = file.getName();
				// lastDotIndex is where "." + ext would start; a negative value means the name is
				// too short to end with it. Example: "data" with "csv" gives 0, and "data" is not
				// ".csv", so the result is "data.csv".
				final int nameLength = fileName.length(), extLength = ext.length(), lastDotIndex = nameLength - (extLength + 1);
				if (lastDotIndex < 0 || !fileName.substring(lastDotIndex).equalsIgnoreCase("." + ext))
					return new File(file.getPath() + '.' + ext);
			}
		}
		return file;
	}
	
	
	private final String description;
	private final Set<String> extensions;
}
