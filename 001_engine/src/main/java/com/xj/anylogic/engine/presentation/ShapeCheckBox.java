/*
 * Wraps a Swing JCheckBox as a presentation control that reports its state to the presentable
 * through executeShapeControlAction, along with the id, index and boolean value. User clicks reach
 * actionPerformed and then the inherited startAction. Changes made in code go through setSelected,
 * which sets the inherited silent and updating flags around the change. runAction copies the
 * current selection into value before the inherited step, so value follows the check box at each
 * action.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class ShapeCheckBox extends ShapeControl implements ActionListener {
	
	private static final long serialVersionUID = -169005508825031116L;

	public boolean value;
	
	private JCheckBox checkBox = new JCheckBox();

	public ShapeCheckBox(Presentable presentable, boolean isPublic,
			int x, int y, int width, int height, Color frameColor, Color textColor, Font font, String text) {
		super(presentable, isPublic, x, y, width, height);
		applyBackground(checkBox, frameColor);
		applyForeground(checkBox, textColor);
		checkBox.setFont(font);
		checkBox.setText(text);
		checkBox.addActionListener(this);
	}

	@Override
	public void action()
	{
		presentable.executeShapeControlAction(id, index, value);
	}
	
	@Override
	public JComponent getJComponent() {
		return checkBox;
	}

	@Override
	public void setValueToDefault()
	{
		setSelected(presentable.getShapeControlDefaultValueBoolean(id, index));
	}

	public void setSelected(boolean selected)
	{
		setSelected(selected, false);
	}
	
	/**
	 * JCheckBox.setSelected fires no ActionEvent, so startAction is called directly here. silent
	 * is the inverse of runAction, and both flags are cleared afterwards. The default one-argument
	 * call therefore runs startAction with silent set.
	 */
	public void setSelected(boolean selected, boolean runAction)
	{
		silent = !runAction;
		updating = true;
		checkBox.setSelected(selected);
		startAction();
		updating = false;
		silent = false;
	}
	
	public boolean isSelected()
	{
		return checkBox.isSelected();
	}

	public void setText(Object text)
	{
		checkBox.setText(SnapshotUtils.toText(text));
	}
	
	public String getText()
	{
		return checkBox.getText();
	}
	
	// Builds the check box from the shape properties held by the presentable
	ShapeCheckBox(Presentable presentable, int id, int replicatedIndex)
	{
		super(presentable, id, replicatedIndex);
		applyBackground(checkBox, presentable.getShapeFillColor(id, replicatedIndex));
		applyForeground(checkBox, presentable.getShapeLineColor(id, replicatedIndex));
		checkBox.setFont(presentable.getShapeFont(id, replicatedIndex));
		checkBox.setText(SnapshotUtils.toText(presentable.getShapeText(id, replicatedIndex)));
		// The default state is applied before the listener is added, so this setup never reaches
		// actionPerformed.
		setValueToDefault();
		checkBox.addActionListener(this);
	}
	
	@Override
	final void runAction()
	{
		// value is refreshed from the check box first, so it matches the current selection
		// whenever the inherited runAction runs.
		value = isSelected();
		super.runAction();
	}

	@Override
	public void update()
	{
		// The button text is rewritten only when it differs from the presentable's text.
		String text = SnapshotUtils.toText(presentable.getShapeText(id, index));
		if (checkBox.getText() == null && text != null || !checkBox.getText().equals(text))
		{
			checkBox.setText(text);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		startAction();
	}
}
