package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * An implementation of ShapeControl that is associated with value of class
 * <b>String</b>. ShapeTextField provides for embedding a text input field
 * (JTextField) into presentation. The action is started when the field loses
 * focus or Enter is pressed.
 * 
 * @see ShapeControl
 * @see Presentation
 * @see Presentable
 * @see #setValueToDefault
 */

public class ShapeTextField extends ShapeControl implements FocusListener,
		KeyListener {

	/**
	 * Changing this value makes previously serialized instances of this class fail to deserialize.
	 */
	private static final long serialVersionUID = 8846118861755981113L;

	/**
	 * Textual value of the field
	 */
	public String value;

	/**
	 * Internal Swing storage component for string value of the field
	 */
	private JTextField textField = new JTextField();

	/**
	 * Shared by all instances and filled only once, from the first field built or deserialized.
	 * setBackgroundColor and setTextColor substitute these for UtilitiesColor.CONTROL_DEFAULT.
	 */
	private static Color defaultBackground = null;
	private static Color defaultForeground = null;

	/**
	 * Inserts ShapeTextField object into presentation
	 * 
	 * @param owner
	 *            agent that owns a new object
	 * @param isPublic
	 *            flag that controls whether a new object is public
	 * @param x
	 *            X-coordinate of a new object
	 * @param y
	 *            Y-coordinate of a new object
	 * @param width
	 *            The width of a new object
	 * @param height
	 *            The height of a new object
	 * @param backgroundColor
	 *            The color to be used for inner part of text field
	 * @param foregroundColor
	 *            The color to be used for text drawing
	 * @param font
	 *            The font to be used for value printing
	 */
	public ShapeTextField(Presentable owner, boolean isPublic, int x, int y,
			int width, int height, Color backgroundColor,
			Color foregroundColor, Font font) {
		super(owner, isPublic, x, y, width, height);
		// Must run before the custom colors are applied, since with fromTemp true the defaults are
		// read from this very textField.
		initDefaultColors(true);
		applyBackground(textField, backgroundColor);
		applyForeground(textField, foregroundColor);
		textField.setFont(font);
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
		textField.addFocusListener(this);
		textField.addKeyListener(this);
	}

	@Override
	public void action() {
		// value is refreshed from the field in runAction before this runs, so the handler gets the
		// current text.
		presentable.executeShapeControlAction(id, index, value);
	}

	@Override
	public JComponent getJComponent() {
		return textField;
	}

	/**
	 * Changes the background colour
	 * 
	 * @param color
	 *            new background colour
	 */
	public void setBackgroundColor(Color color) {
		// 1. Process defaults.
		if (color == UtilitiesColor.CONTROL_DEFAULT) {
			assert defaultBackground != null : "An internal error occurred when trying to obtain default background color";
			color = defaultBackground;
		}
		// 2. Set the color.
		if (color != null) {
			if (textField.isOpaque() != color.getAlpha() > 0) {
				textField.setOpaque(color.getAlpha() > 0);
			}
			textField.setBackground(color);
		} else {
			assert false : "Background color of control cannot be null";
		}
	}

	/**
	 * Changes the colour of text
	 * 
	 * @param color
	 *            new text colour
	 */
	public void setTextColor(Color color) {
		// 1. Process defaults.
		if (color == UtilitiesColor.CONTROL_DEFAULT) {
			assert defaultForeground != null : "An internal error occurred when trying to obtain default text color";
			color = defaultForeground;
		}
		// 2. Set the color.
		textField.setForeground(color);
	}

	/**
	 * Resets control's value to its default state
	 */
	@Override
	public void setValueToDefault() {
		// The default text comes from the owner, keyed by this control's id and index.
		setText(presentable.getShapeControlDefaultValueString(id, index));
	}

	/**
	 * Sets a new text string without running the action handler.
	 * 
	 * @param text
	 *            new value of ShapeTextField
	 */
	public void setText(String text) {
		setText(text, false);
	}

	/**
	 * Sets a new text string and run corresponding action handler (optionally).
	 * 
	 * @param text
	 *            new value of ShapeTextField
	 * @param runAction
	 *            flag that regulates running a action handler
	 */
	public void setText(String text, boolean runAction) {
		// silent suppresses the handler when runAction is false. Both flags are reset to false
		// afterwards, not restored to earlier values.
		silent = !runAction;
		updating = true;
		textField.setText(text);
		startAction();
		updating = false;
		silent = false;
	}

	/**
	 * Returns a textual value of ShapeTextField
	 * 
	 * @return a textual value of ShapeTextField
	 */
	public String getText() {
		return textField.getText();
	}

	/**
	 * Creates ShapeTextField object for the shape described by (id, index) of the
	 * given Presentable
	 * 
	 * @param owner
	 *            current Presentable object
	 * @param id
	 *            first shape identifier
	 * @param index
	 *            second shape identifier
	 */
	ShapeTextField(Presentable owner, int id, int index) {
		super(owner, id, index);
		initDefaultColors(true);
		applyBackground(textField, owner.getShapeFillColor(id, index));
		applyForeground(textField, owner.getShapeLineColor(id, index));
		textField.setFont(owner.getShapeFont(id, index));
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
		// The default text is set before the focus and key listeners are attached, and without
		// running the action.
		setValueToDefault();
		textField.addFocusListener(this);
		textField.addKeyListener(this);
	}

	@Override
	final void runAction() {
		// Copied from the Swing field first, so that action() reports the text the user sees.
		value = getText();
		super.runAction();
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Focus loss and Enter both start the action, so pressing Enter and then leaving the field
		// calls startAction twice.
		startAction();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			startAction();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// The static defaults are not part of the stream. They are rebuilt from a fresh
		// JTextField, because the deserialized textField may carry custom colors.
		in.defaultReadObject();
		initDefaultColors(false);
	}

	private void initDefaultColors(boolean fromTemp) {
		// Runs only while both defaults are still null, so later instances and deserializations
		// reuse the first values captured.
		if (defaultBackground == null && defaultForeground == null) {
			JTextField def = fromTemp ? textField : new JTextField();
			defaultBackground = def.getBackground();
			defaultForeground = def.getForeground();
		}
	}
}
