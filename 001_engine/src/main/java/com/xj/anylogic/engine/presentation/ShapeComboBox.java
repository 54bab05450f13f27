/*
 * Wraps a Swing JComboBox of strings as a presentation control that reports the chosen string to
 * the presentable through executeShapeControlAction. Items, styling and an optional editable mode
 * come from constructor arguments or from the presentable's shape properties for an id and
 * replicated index. Both constructors then apply the same engine execution-mode check before
 * registering the action listener. Changes made in code go through setValue and setItems, which
 * set the inherited updating and silent flags around the Swing calls. runAction copies the
 * selection into value before the inherited step.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.PackedString;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ShapeComboBox extends ShapeControl implements ActionListener
{
	private static final long serialVersionUID = 2861831380777839301L;

	/**
	 * Holds the selection captured in runAction, whereas getValue reads the combo box itself.
	 */
	public String value;
	
	private JComboBox<String> comboBox = new JComboBox<String>();
	/**
	 * The array last passed to setItems, kept as given, or an empty array when null was passed.
	 * getItems returns this array.
	 */
	private String[] items;

	public ShapeComboBox(Presentable presentable, boolean isPublic,
			int x, int y, int width, int height, Color frameColor, Color textColor, Font font, String[] items, boolean editable) {
		super(presentable, isPublic, x, y, width, height);
		applyBackground(comboBox, frameColor);
		applyForeground(comboBox, textColor);
		comboBox.setFont(font);
		setItems(items);
		comboBox.setEditable(editable);
		
		// Refuse to create the control when the engine mode does not allow it
		ExecutionMode vMethods = (ExecutionMode) this.presentable.getEngine().getVMethods();
		// If the execution-mode flags have neither bit of 0xc set, the constructor throws a
		// RuntimeException. Its message comes from PackedString, and its stack trace keeps only
		// the last element.
		if ((vMethods.flags & 0xc) == 0)
		{
			RuntimeException e = new RuntimeException(new PackedString(new long[]{-749381074035998245L,
					-6302008461332857322L, 1636598818090043123L, -496337374502679813L, 5789844550191399921L,
					-3228628312737508781L, -3894031525031595624L, -5087833096487697071L}).toString());
			StackTraceElement[] stackTrace = e.getStackTrace();
			e.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]}
					: stackTrace);
			throw e;
		}
		
		// Registered after setItems and the mode check, so the setup calls never reach
		// actionPerformed.
		comboBox.addActionListener(this);
	}

	@Override
	public void action()
	{
		presentable.executeShapeControlAction(id, index, value);
	}
	
	@Override
	public JComponent getJComponent() {
		return comboBox;
	}
	
	@Override
	public void setValueToDefault()
	{
		setValue(presentable.getShapeControlDefaultValueString(id, index));
	}
	
	public void setValue(String value)
	{
		setValue(value, false);
	}
	
	public void setValue(String value, boolean runAction)
	{
		// A null value returns before any flag is touched, leaving the selection as it is.
		if (value == null)
		{
			return;
		}
		silent = !runAction;
		updating = true;
		// JComboBox.setSelectedItem fires an ActionEvent when the selection changes. That event
		// reaches actionPerformed and startAction while both flags are set, so with runAction
		// false it runs with silent set.
		comboBox.setSelectedItem(value);
		updating = false;
		silent = false;
	}
	
	public String getValue()
	{
		return (String) comboBox.getSelectedItem();
	}
	
	// Builds the combo box from the shape properties held by the presentable
	ShapeComboBox(Presentable presentable, int id, int replicatedIndex)
	{
		super(presentable, id, replicatedIndex);
		applyBackground(comboBox, presentable.getShapeFillColor(id, replicatedIndex));
		applyForeground(comboBox, presentable.getShapeLineColor(id, replicatedIndex));
		comboBox.setFont(presentable.getShapeFont(id, replicatedIndex));
		setItems(presentable.getShapeControlTexts(id, replicatedIndex), false);
		// A control type of 0 makes the combo box read-only; any other type makes it editable.
		comboBox.setEditable(presentable.getShapeControlType(id, replicatedIndex) != 0);
		// Applied before the mode check and before the listener is added.
		setValueToDefault();
		
		// Refuse to create the control when the engine mode does not allow it
		ExecutionMode vMethods = (ExecutionMode) this.presentable.getEngine().getVMethods();
		if ((vMethods.flags & 0xc) == 0)
		{
			RuntimeException e = new RuntimeException(new PackedString(new long[]{79095324573524301L,
					2378741316774547178L, 215736530751290447L, -1030817143954272121L, 3017792366797121580L,
					5612368032538157660L, 5995722735299098181L, -6863718363486028496L}).toString());
			StackTraceElement[] stackTrace = e.getStackTrace();
			e.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]}
					: stackTrace);
			throw e;
		}
		
		comboBox.addActionListener(this);
	}
	
	@Override
	final void runAction()
	{
		value = getValue();
		super.runAction();
	}
	
	public String[] getItems()
	{
		return items;
	}
	
	public void setItems(String[] items)
	{
		setItems(items, false);
	}
	
	public void setItems(String[] items, boolean runAction)
	{
		// Passing the same array again returns at once, even if its contents were changed, so new
		// contents need a new array. A null argument always rebuilds the list.
		if (items != null && items == this.items)
		{
			return;
		}
		
		updating = true;
		silent = true;
		
		// The old selection is saved, and the index is cleared, so the rebuilt list can try to
		// select the same string again.
		Object selectedItem = comboBox.getSelectedItem();
		comboBox.setSelectedIndex(-1);
		comboBox.removeAllItems();
		
		if (items != null)
		{
			for (String item : items)
			{
				comboBox.addItem(item);
			}
		}

		// With no earlier selection, no action runs, whatever runAction says.
		if (selectedItem == null)
		{
			selectedItem = comboBox.getSelectedItem();
			runAction = false;
		}
		else
		{
			// For a read-only box, setSelectedItem leaves the selection unchanged when the string
			// is missing. The action then runs only if the selection ended up different. For
			// example, if "b" was chosen and the items become {"a", "c"}, the first added item "a"
			// stays selected and the action runs.
			comboBox.setSelectedItem(selectedItem);
			if (runAction && selectedItem.equals(comboBox.getSelectedItem()))
			{
				runAction = false;
			}
		}
		
		this.items = items != null ? items : new String[0];
		
		// silent is cleared before startAction so the action is not started with silent set, while
		// updating stays set until startAction returns.
		silent = false;
		if (runAction)
		{
			startAction();
		}
		updating = false;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		startAction();
	}
}
