package com.xj.anylogic.engine.presentation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;

/**
 * Combo box for browsing of tree node elements and selecting one of them.
 */
final class HierarchyComboBox extends JComboBox implements MouseListener {
	
	private static final long serialVersionUID = 3366047976824691543L;

	/**
	 * Combo list item wrapper for showing node with appropriate graphics lines
	 */
	static final class Item implements Icon {
		
		final TreeNode node;
		/**
		 * One flag per level below the root, the last one for the node itself. The array is held
		 * as given.
		 */
		private final boolean[] levelFlags;
		private static final int ICON_SIZE = 16;

		public Item(TreeNode node, boolean[] levelFlags) {
			this.node = node;
			this.levelFlags = levelFlags;
		}

		@Override
		public final int getIconHeight() {
			// Height is 16 at every depth; only the width grows.
			return ICON_SIZE;
		}

		@Override
		public final int getIconWidth() {
			// Each level takes a 16-pixel column, so three flags give a 48-pixel width. The root,
			// with no flags, gets width 0.
			return levelFlags.length << 4;
		}

		@Override
		public final void paintIcon(Component c, Graphics g, int x, int y) {
			// The root icon has no flags and draws nothing.
			if (levelFlags.length <= 0)
				return;
			// Preserve current pen parameters.
			Color originalColor = g.getColor();
			// Initialize pen for icon graphics.
			SystemColor systemColor = SystemColor.controlShadow;
			// Falls back to light gray if the system shadow color is unavailable.
			g.setColor(systemColor != null ? systemColor : Color.LIGHT_GRAY);
			// Cache coordinates of icon edges and offset to first graphical vertical line.
			final int y1 = y + ICON_SIZE - 1;
			// Lines run through the middle of each column: the first at x + 8, then every 16
			// pixels.
			x += (ICON_SIZE >>> 1);
			// Loop until last simple vertical line is reached.
			final int xLast = levelFlags.length - 1;
			// Each ancestor column gets a full-height line only when its flag is true, meaning
			// that ancestor has more siblings below.
			for (int level = 0; level < xLast; level++) {
				if (levelFlags[level])
					g.drawLine(x, y, x, y1);
				// x advances one column whether or not a line was drawn, so the columns stay
				// aligned with the levels.
				x += ICON_SIZE;
			}
			// Draw last vertical line, shortened when there is no next sibling,
			g.drawLine(x, y, x, levelFlags[levelFlags.length - 1] ? y1 : y + (ICON_SIZE >>> 1));
			// and the horizontal branch to the node.
			g.drawLine(x, y + (ICON_SIZE >>> 1), x + (ICON_SIZE >>> 1) - 1, y + (ICON_SIZE >>> 1));

			// Restore original pen parameters.
			g.setColor(originalColor);
		}
		
		/**
		 * Returns the node referenced by this icon
		 *
		 * @return tree node
		 */
		public final TreeNode getNode() {
			return node;
		}
	}

	/**
	 * Renderer of combo items, which could be either plain object or tree node icons
	 */
	static class ItemRenderer extends DefaultListCellRenderer {
		
		private static final long serialVersionUID = -9105385935430074322L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// 1. Process basic case.
			if (!(value instanceof Item))
				return super.getListCellRendererComponent(list, value.toString(), index, isSelected, cellHasFocus);
			// 2. Process special with icon case.
			Item treeNodeIcon = (Item) value;
			// The icon is attached only when the default renderer returns a JLabel; otherwise the
			// plain text component is returned.
			Component baseComponent;
			if ((baseComponent = super.getListCellRendererComponent(list, treeNodeIcon.node.toString(), index,
					isSelected, cellHasFocus)) instanceof JLabel) {
				JLabel jLabel = (JLabel) baseComponent;
				// The Item itself is the icon, so its width of 16 pixels per level pushes the text
				// right by the node's depth.
				jLabel.setIcon(treeNodeIcon);
				// Replaces the border the default renderer set, in every state, focus included.
				jLabel.setBorder(BorderFactory.createEmptyBorder());
			}
			return baseComponent;
		}
	}

	/**
	 * Editor for tree combo node. Shows the text of the selected node in a label.
	 */
	private static final class TreeNodeEditor implements ComboBoxEditor {
		
		/**
		 * Used for representing editor
		 */
		private final JLabel label;
		
		/**
		 * Current selected item in this editor 
		 */
		private Object item = null;

		public TreeNodeEditor() {
			super();
			label = new JLabel();
			// A 2-pixel left inset for the text of the selected node.
			label.setBorder(new EmptyBorder(0, 2, 0, 0));
			// Called here so the label starts with empty text, since item is still null.
			updateLabel();
		}

		@Override
		public final void selectAll() {
		}

		@Override
		public final Component getEditorComponent() {
			// Refreshed on each request so the label always shows the current item.
			updateLabel();
			return label;
		}

		@Override
		public final void addActionListener(ActionListener l) {
		}

		@Override
		public final void removeActionListener(ActionListener l) {
		}

		@Override
		public final Object getItem() {
			return item;
		}

		@Override
		public final void setItem(Object item) {
			this.item = item;
			updateLabel();
		}
		
		/**
		 * Updates label information
		 */
		private void updateLabel() {
			// Anything other than an Item, null included, shows as empty text.
			label.setText(item instanceof Item ? ((Item)item).node.toString() : "");
		}
	}

	public HierarchyComboBox() {
		super();
		setRenderer(new ItemRenderer());
		// Editable mode makes the combo show TreeNodeEditor's label instead of the standard
		// display. The label accepts no typing, and action listeners are ignored.
		setEditable(true);
		TreeNodeEditor nodeEditor = new TreeNodeEditor();
		// Clicks on an editable combo's editor component do not open the popup, so mousePressed
		// opens it instead.
		nodeEditor.getEditorComponent().addMouseListener(this);
		setEditor(nodeEditor);
	}

	/**
	 * Traverses tree and populates model that corresponds to the tree.
	 *
	 * @param rootNode
	 *            root tree node at which traversal starts.
	 */
	public final void populateModel(TreeNode rootNode) {
		// This is an iterative pre-order walk. nodeEnums holds each ancestor's child enumeration.
		// markFlags holds, for each ancestor, whether it has a later sibling. rootNode must be
		// non-null.
		final Stack<Enumeration> nodeEnums = new Stack<Enumeration>();
		final Stack<Boolean> markFlags = new Stack<Boolean>();

		TreeNode node = rootNode;
		Enumeration enumeration = null;
		// The combo's model is replaced only when the walk completes; until then the old model
		// stays in place.
		DefaultComboBoxModel repository = new DefaultComboBoxModel();
		while (true) {
			// 1. Process current node.
			boolean[] content;
			// A node's flags are its ancestors' flags plus whether the node itself has a next
			// sibling. With root children A and B, and C under A, the order is root {}, A {true},
			// C {true,false}, B {false}.
			if (null != enumeration) {
				// Size is the ancestor depth plus one; for C under A this is 2.
				content = new boolean[markFlags.size() + 1];
				int cis = 0;
				for (; cis < markFlags.size(); ++cis)
					content[cis] = markFlags.get(cis);
				// Read after the node was taken from this enumeration, so it tells whether the
				// node itself has a next sibling.
				content[cis] = enumeration.hasMoreElements();
			} else {
				content = new boolean[] {};
			}
			// Items are added in pre-order, so the model's order matches the walk.
			repository.addElement(new Item(node, content));
			// 2. Check if to go deeper
			if (0 < node.getChildCount()) {
				// The root is reached with a null enumeration, so nothing is pushed for it.
				if (null != enumeration) {
					nodeEnums.push(enumeration);
					// Pushed after the node was taken, so the stored value says whether this node,
					// now an ancestor, has more siblings.
					markFlags.push(enumeration.hasMoreElements());
				}
				enumeration = node.children();
			} else {
				// Climbs back up until some ancestor still has children left. A root without
				// children ends here at once, giving a one-item model.
				while ((null == enumeration) || !enumeration.hasMoreElements()) {
					if (nodeEnums.empty()) {
						// Complete models set population if all data was successfully retrieved.
						setModel(repository);
						return;
					}
					// Both stacks are always pushed and popped together, so their sizes stay
					// equal.
					enumeration = nodeEnums.pop();
					markFlags.pop();
				}
			}
			// Reached only with an enumeration that has elements left: the fresh children of a
			// node that has some, or the one the climb stopped at.
			node = (TreeNode) enumeration.nextElement();
		}
	}

	/**
	 * Retrieves node selected in this combo box
	 *
	 * @return selected node or <b>null</b> if no node selected
	 */
	public final TreeNode getSelectedNode() {
		Object item;
		// Returns null both when nothing is selected and when the item is not an Item.
		return ((item = getSelectedItem()) instanceof Item) ? ((Item) item).node : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseClicked(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseExited(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mousePressed(MouseEvent e) {
		// The press is consumed, and the popup opened, only while the combo is enabled.
		if (isEnabled()) {
			e.consume();
			showPopup();
		}
	}
}
