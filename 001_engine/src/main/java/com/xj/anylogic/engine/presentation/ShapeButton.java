/*
 * Wraps a Swing JButton as a presentation control. It is configured either from explicit arguments
 * or from the shape properties the presentable returns for an id and replicated index. A press
 * reaches actionPerformed, which calls the inherited startAction, and action forwards the id and
 * index to the presentable's executeShapeControlAction. update reads the text from the presentable
 * again and writes it to the button only when it has changed.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public class ShapeButton extends ShapeControl implements ActionListener {
	
	private static final long serialVersionUID = 8471526751261391566L;

	private JButton button = new JButton();
	
	public ShapeButton(Presentable presentable, boolean isPublic,
			int x, int y, int width, int height, Color frameColor, Color textColor, Font font, String text) {
		super(presentable, isPublic, x, y, width, height);
		applyBackground(button, frameColor);
		applyForeground(button, textColor);
		applyUniformMargin();
		button.setFont(font);
		button.setText(text);
		button.addActionListener(this);
	}
	
	@Override
	public void action()
	{
		presentable.executeShapeControlAction(id, index);
	}

	@Override
	public JComponent getJComponent() {
		return button;
	}

	public void setText(Object text)
	{
		button.setText(SnapshotUtils.toText(text));
	}
	
	public String getText()
	{
		return button.getText();
	}
	
	// Builds the button from the shape properties held by the presentable
	ShapeButton(Presentable presentable, int id, int replicatedIndex)
	{
		super(presentable, id, replicatedIndex);
		applyBackground(button, presentable.getShapeFillColor(id, replicatedIndex));
		applyForeground(button, presentable.getShapeLineColor(id, replicatedIndex));
		applyUniformMargin();
		button.setFont(presentable.getShapeFont(id, replicatedIndex));
		button.setText(SnapshotUtils.toText(presentable.getShapeText(id, replicatedIndex)));
		button.addActionListener(this);
	}
	
	@Override
	public void update()
	{
		String text = SnapshotUtils.toText(presentable.getShapeText(id, index));
		// Comparing first avoids a setText call on the button when the text is unchanged.
		if (button.getText() == null && text != null || !button.getText().equals(text))
		{
			button.setText(text);
		}
	}
	
	/**
	 * Takes the button's current insets and uses the smaller of top and left for all four margins.
	 * For example, insets of 5 top and 14 left give a margin of 5 on every side.
	 */
	private void applyUniformMargin()
	{
		Insets margin = button.getInsets();
		int uniform = Math.min(margin.top, margin.left);
		margin.set(uniform, uniform, uniform, uniform);
		button.setMargin(margin);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		startAction();
	}
}
