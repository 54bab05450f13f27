/*
 * Combines a read-only text field and a "..." button in one JPanel. The button opens a
 * JFileChooser; an approved choice writes the absolute path into the field and starts the control
 * action. At action time, runAction copies the text into value, and action passes value to
 * presentable.executeShapeControlAction. setValue changes the text from code and, unless asked
 * otherwise, suppresses the action. Both constructors build the UI and then throw if a check on
 * the engine's execution-mode flags fails.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.ExtensionFileFilter;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ShapeFileChooser extends ShapeControl implements ActionListener {
	private static final long serialVersionUID = -308716378090717778L;

	/**
	 * TYPE_OPEN selects the open dialog; any other dialogType gives the save dialog.
	 */
	public static final int TYPE_OPEN = 0;

	public static final int TYPE_SAVE = 1;

	/**
	 * Holds a copy of the text taken just before the action runs, so it can lag behind the field
	 * in between.
	 */
	public String value;

	private JTextField textField = new JTextField();

	private JButton browseButton = new JButton("..."); //$NON-NLS-1$

	private final String dialogTitle;

	private final int dialogType;

	/**
	 * Each row supplies entries [0] and [1] to ExtensionFileFilter, so every row needs at least
	 * two entries.
	 */
	private final String[][] filters;

	@Override
	public void action() {
		presentable.executeShapeControlAction(id, index, value);
	}

	@Override
	public JComponent getJComponent() {
		// The whole panel is the component that the manager positions, enables and adds.
		return panel;
	}

	/**
	 * setBounds validates at once so the children are laid out for the new size, and setEnabled
	 * passes the state on to the text field and the button.
	 */
	private JPanel panel = new JPanel(new BorderLayout()) {
		private static final long serialVersionUID = 2430256339117695993L;

		@SuppressWarnings("unused")
		private ShapeFileChooser owner;

		@Override
		public final void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, y, w, h);

			validate();
		}

		@Override
		public final void setEnabled(boolean enabled) {
			super.setEnabled(enabled);

			for (Component c : getComponents()) {
				c.setEnabled(enabled);
			}
		}
	};

	private void buildUi() {
		textField.setEditable(false);

		browseButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		browseButton.addActionListener(this);

		// The panel copies the field's opacity and background so the pair reads as one field.
		if (!textField.isOpaque()) {
			panel.setOpaque(textField.isOpaque());
		}
		panel.setBackground(textField.getBackground());
		panel.add(textField, BorderLayout.CENTER);
		panel.add(browseButton, BorderLayout.EAST);
	}
	
	@Override
	public void setValueToDefault() {
		setValue(presentable.getShapeControlDefaultValueString(id, index));
	}

	public void setValue(String value) {
		setValue(value, false);
	}

	public void setValue(String value, boolean runAction) {
		// With runAction false, silent makes startAction return at once; with true, updating makes
		// the action run on the calling thread. A null value becomes empty text.
		silent = !runAction;
		updating = true;

		if (value != null) {
			textField.setText(value);
		} else {
			textField.setText("");
		}

		startAction();

		updating = false;
		silent = false;
	}

	public String getValue() {
		return textField.getText();
	}

	public ShapeFileChooser(Presentable p, boolean isPublic, int x, int y, int width, int height, Color backgroundColor,
			Color textColor, Font font, String dialogTitle, int dialogType, String[][] filters) {
		super(p, isPublic, x, y, width, height);

		applyBackground(textField, backgroundColor);
		applyForeground(textField, textColor);

		textField.setFont(font);
		this.dialogTitle = dialogTitle;
		this.dialogType = dialogType;

		this.filters = filters;

		buildUi();

		// engine mode check
		ExecutionMode method = (ExecutionMode) this.presentable.getEngine().getVMethods();
		// If the flags masked by 0xc are both clear, construction fails with a RuntimeException
		// whose stack trace keeps only its outermost frame, or stays empty.
		if ((method.flags & 0xc) == 0) {
			RuntimeException exception;
			StackTraceElement[] stack = (exception = new RuntimeException(new PackedString(
					new long[] { 5606906349902929234L, 726190074802616162L,
							2536694385738080190L, 7465898099707321534L,
							-8845914359208233620L, 2469458585030493453L,
							7559032050347167914L, -2911166492806271468L }
			).toString())).getStackTrace();
			exception.setStackTrace(stack.length > 0 ? new StackTraceElement[] { stack[stack.length - 1] } : stack);
			throw exception;
		}
	}

	/** internal package */
	ShapeFileChooser(Presentable p, int id, int index) {
		super(p, id, index);

		applyBackground(textField, p.getShapeFillColor(id, index));
		applyForeground(textField, p.getShapeLineColor(id, index));

		textField.setFont(p.getShapeFont(id, index));
		this.dialogTitle = SnapshotUtils.toText(p.getShapeText(id, index));
		// dialogType comes from the owner's control type, and filters from its 2D text table.
		this.dialogType = p.getShapeControlType(id, index);

		this.filters = p.getShapeControlTexts2D(id, index);

		buildUi();

		// The default value is applied silently before the flags check.
		setValueToDefault();

		// engine mode check
		ExecutionMode method = (ExecutionMode) this.presentable.getEngine().getVMethods();
		// Runs the same check as the public constructor.
		if ((method.flags & 0xc) == 0) {
			RuntimeException exception;
			StackTraceElement[] stack = (exception = new RuntimeException(new PackedString(
					new long[] { 5606906349902929234L, 726190074802616162L,
							2536694385738080190L, 7465898099707321534L,
							-8845914359208233620L, 2469458585030493453L,
							7559032050347167914L, -2911166492806271468L }
			).toString())).getStackTrace();
			exception.setStackTrace(stack.length > 0 ? new StackTraceElement[] { stack[stack.length - 1] } : stack);
			throw exception;
		}
	}

	@Override
	final void runAction() {
		// The current text is copied into value before the action, so the action sees the path now
		// shown.
		value = getValue();

		super.runAction();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();

		chooser.setDialogTitle(dialogTitle);

		File file = null;
		ExtensionFileFilter selectedFileFilter = null;

		// A path is preselected only if it names an existing file.
		File f = new File(getValue());
		if (f.exists()) {
			file = f;
		}

		// Every filter is offered; when several accept the preselected file, the last of them
		// becomes the selected filter.
		for (int j = 0; j < filters.length; j++) {
			ExtensionFileFilter filter = new ExtensionFileFilter(filters[j][0], filters[j][1]);
			chooser.addChoosableFileFilter(filter);
			if (file != null && filter.accept(file)) {
				selectedFileFilter = filter;
			}
		}
		chooser.setAcceptAllFileFilterUsed(false);

		if (selectedFileFilter != null) {
			chooser.setFileFilter(selectedFileFilter);
		}

		if (file != null) {
			chooser.setSelectedFile(file);
		}

		int returnValue;
		if (dialogType == TYPE_OPEN) {
			returnValue = chooser.showOpenDialog(getJComponent());
		} else {
			returnValue = chooser.showSaveDialog(getJComponent());
		}
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();

			// For a save dialog, the active filter's withExtension is applied to the chosen file.
			if (dialogType == TYPE_SAVE && chooser.getFileFilter() instanceof ExtensionFileFilter) {
				ExtensionFileFilter filter = (ExtensionFileFilter) chooser.getFileFilter();
				file = filter.withExtension(file);
			}

			this.textField.setText(file.getAbsolutePath());

			// updating is false here, so the action runs on a new ActionThread.
			startAction();
		}
	}
}
