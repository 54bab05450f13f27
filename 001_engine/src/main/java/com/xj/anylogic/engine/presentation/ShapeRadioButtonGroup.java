package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A group of radio buttons in one panel; value holds the index of the selected button.
 */
public class ShapeRadioButtonGroup extends ShapeControl implements ActionListener {
	private static final long serialVersionUID = 810861226341955834L;

	public int value; // attribute to store processed data

	// Container panel holding the radio buttons; the selection is managed by the button group.
	private JPanel panel = new JPanel() {
		private static final long serialVersionUID = 1206736101331865405L;

		@Override
		public final void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			validate(); // need to reposition all buttons (children) as well
		}
		@Override
		public final void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// Disabling the panel alone would leave the buttons clickable, so each child is
			// updated too.
			for (Component c: getComponents()) c.setEnabled(enabled);
		}
	};
	private ButtonGroup buttonGroup = new ButtonGroup();
	private String[] texts; // array of text labels for the buttons

	public ShapeRadioButtonGroup(Presentable presentable, boolean isPublic, int x, int y, int width, int height, Color fillColor, Color lineColor, Font font, boolean isVertical, String[] texts) {
		super(presentable, isPublic, x, y, width, height);
		
		applyBackground(panel, fillColor);
		panel.setLayout(new BoxLayout(panel, isVertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
		rebuildButtons(texts, fillColor, lineColor, font, 0);
	}
	@Override
	public void action() {
		presentable.executeShapeControlAction(id, index, value);
	}
	@Override
	public JComponent getJComponent() { return panel; }

	@Override
	public void setValueToDefault() {
		setValue(presentable.getShapeControlDefaultValueInt(id, index));
	}

	public void setValue(int selectedIndex) { setValue(selectedIndex, false); }

 public void setValue(int selectedIndex, boolean runAction) {
  // The action runs only when runAction is true; silent is reset afterwards.
  silent = !runAction;
  value = selectedIndex;
  updating = true;
  // The index must address an existing button, otherwise getComponent throws.
  JRadioButton b = (JRadioButton) panel.getComponent(selectedIndex);
  b.setSelected(true);
  startAction();
  updating = false;
  silent = false;
 }

 public int getValue() { return value; }

 /** Creates, initializes and returns a new ShapeRadioButtonGroup object for the specified agent. */
	ShapeRadioButtonGroup(Presentable presentable, int id, int index) {
  super (presentable, id, index);

  Color bgColor = presentable.getShapeFillColor(id, index);
  applyBackground(panel, bgColor);

  boolean isVertical = presentable.isShapeControlVertical(id, index);
  panel.setLayout(new BoxLayout(panel, isVertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));

  rebuildButtons(presentable.getShapeControlTexts(id, index), bgColor,
    presentable.getShapeLineColor(id, index), 
    presentable.getShapeFont(id, index),
    presentable.getShapeControlDefaultValueInt(id, index));
 }

 /**
  * Rebuilds the radio buttons explicitly, whenever the text array of the button group is replaced.
  */
 private void rebuildButtons(String[] texts, Color bgColor, Color fontColor, Font font, int defaultSelection) {
  // Rebuilds only when a different array object is passed, so an array that was changed in place
  // is not picked up.
  if (texts != this.texts) {
   for (Component c : panel.getComponents()) {
    JRadioButton b = (JRadioButton) c;
    // Buttons must leave the group before removeAll, or the group would keep references to them.
    buttonGroup.remove(b);  // will remove b from the group, but not detach it from its container panel
   }
   panel.removeAll();
   this.texts = texts;
   if ( texts != null ) {
    for (int i = 0; i < texts.length; i++) {
     String text = texts[i];
     JRadioButton button = new JRadioButton(text);
     applyBackground(button, bgColor);
     applyForeground(button, fontColor);
     button.setFont(font);
     // With an out-of-range defaultSelection, no button starts selected.
     button.setSelected(i == defaultSelection);
     button.addActionListener(this);
     panel.add(button);
     buttonGroup.add(button);
    }
   }
   panel.validate();
  }
 }

 /** Initiates an action event from the radio button group. */
	@Override
	public void actionPerformed(ActionEvent e) {
		JRadioButton b = (JRadioButton) e.getSource();
		String text = b.getText();
		// Selection is resolved by label text, so with duplicate labels the first match wins; with
		// no match, value is -1.
		value = -1;
		for (int i = 0; i < texts.length; i++) {
			if (texts[i].equals(text)) {
				value = i;
				break;
			}
		}
		// Runs the action after value has been updated, so the action sees the new selection.
		startAction();
	}
}
