package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.PackedString;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A GUI list for user input and control
 */
public class ShapeListBox extends ShapeControl implements ListSelectionListener {

	private static final long serialVersionUID = -4899073828843781821L;

	/**
	 * The single selected item. Updated during {@link #runAction()}.
	 */
	public String value;

	/**
	 * The selected items (used when {@link JList#getSelectionMode()} is not
	 * {@link ListSelectionModel#SINGLE_SELECTION}). Updated during {@link #runAction()}.
	 */
	public String[] values;

	/**
	 * inner list content
	 */
	private String[] items;

	/**
	 * underlying list representation
	 */
	private JList list = new JList( new DefaultListModel() );

	/**
	 * Scroll pane containing {@link #list}.
	 */
	private JScrollPane scrollPane;

	/**
	 * @param isPublic
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param fill
	 * @param line
	 * @param font
	 * @param items
	 *            list values
	 * @param multi
	 *            true if multi-selection is possible
	 */
	public ShapeListBox( Presentable presentable, boolean isPublic, int x, int y, int width, int height, Color fill, Color line, Font font, String[] items, boolean multi )
	{
		super( presentable, isPublic, x, y, width, height );

		applyBackground( list, fill );
		applyForeground( list, line );
		list.setFont( font );

		list.setSelectionMode( multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION );

		setItems( items );

		list.getSelectionModel().addListSelectionListener( this );

		// refuse to create the control if the engine mode flags do not allow it
		ExecutionMode vMethods = ( ExecutionMode ) this.presentable.getEngine().getVMethods();
		// If none of the flag bits in 0xc are set, construction fails after the list has already
		// been set up.
		if( ( vMethods.flags & 0xc ) == 0 )
		{
			RuntimeException e = new RuntimeException( new PackedString( new long[] { 8353523329486895208L,
					-4189070597507604474L, 8822570108870940400L, 7193800926298880807L, 7238574407091394958L,
					2428097544183915055L, -7990043939148885113L, -5604265593964352559L } ).toString() );
			StackTraceElement[] stackTrace = e.getStackTrace();
			// Only the outermost stack frame is kept in the thrown exception.
			e.setStackTrace( stackTrace.length > 0 ? new StackTraceElement[] { stackTrace[ stackTrace.length - 1 ] }
					: stackTrace );
			throw e;
		}
	}

	/**
	 * UI event handler (triggered on selection change).
	 */
	@Override
	public void valueChanged( ListSelectionEvent e )
	{
		// Skips events sent while the selection is still changing, and events sent before items
		// are first set.
		if( !e.getValueIsAdjusting() && items != null )
		{
			startAction();
		}
	}

	/**
	 * Executes the control action of the presentable.
	 */
	@Override
	public void action()
	{
		presentable.executeShapeControlAction( id, index, value, values );
	}

	/**
	 * Returns Swing representation of the list: a {@link JScrollPane} wrapping
	 * {@link #list}, created on the first call.
	 * 
	 * @return the {@link #scrollPane}
	 */
	@Override
	public JComponent getJComponent()
	{
		// Double-checked creation. scrollPane is not volatile, so this relies on the synchronized
		// block when first seen as null.
		if( scrollPane == null )
		{
			synchronized( this )
			{
				if( scrollPane == null )
				{
					scrollPane = new JScrollPane( list )
					{
		                private static final long serialVersionUID = -1328308201573315929L;
		                private ShapeListBox listBox;
		                
						@Override
						/**
						 * Sets the enabled state of the scroll pane and then of the JList
						 */
						public final void setEnabled( boolean enabled )
						{
							super.setEnabled( enabled );
							// Passes the enabled state on to the JList inside, so disabling the
							// pane also disables the list.
							getViewport().getView().setEnabled( enabled );
						}
					};

					// It seems children don't follow opaque setting.
					if( !list.isOpaque() )
					{
						// Set the JScrollPane to be opaque or transparent
						// according to JList opaque flag.
						scrollPane.setOpaque( list.isOpaque() );
					}

					// Synchronize scroll pane background with list background.
					scrollPane.setBackground( list.getBackground() );
				}
			}
		}
		return scrollPane;
	}

	/**
	 * Selects the default value provided by the presentable.
	 */
	@Override
	public void setValueToDefault()
	{
		setValue( presentable.getShapeControlDefaultValueString( id, index ) );
	}

	/**
	 * Updates {@link #value} and {@link #values} from the current selection
	 * before running the action.
	 */
	@Override
	final void runAction()
	{
		value = getValue();
		// In multi-selection mode all selected items are gathered. In single mode values is kept
		// as a one-element array, or an empty array when nothing is selected, and an existing
		// array of the right length is reused.
		if( list.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION )
		{
			// get the multiple selection
			values = getValues();
		}
		else if( value != null )
		{
			// get a selected item
			if( values == null || values.length != 1 )
				values = new String[ 1 ];
			values[ 0 ] = value;
		}
		else if( values == null || values.length != 0 )
			values = new String[ 0 ];
		super.runAction();
	}

	/**
	 * Returns list item labels.
	 * 
	 * @return array of strings which corresponds to the list model
	 */
	public String[] getItems()
	{
		return items;
	}

	/**
	 * Sets list items to the specified array of strings.
	 * 
	 * @param items
	 *            array of strings which will replace the list model
	 */
	public void setItems( String[] items )
	{
		setItems( items, false );
	}

	/**
	 * Sets list items to the specified array of strings.
	 * 
	 * @param items
	 *            array of strings which corresponds to the list model
	 */
	public void setItems( String[] items, boolean forceAction )
	{
		// The same array instance is ignored, so changing its contents and passing it again does
		// not refresh the model.
		if( items == this.items )
			return;

		// Both flags are raised before the model is rebuilt, so the selection events caused by
		// rebuilding do not run the action.
		updating = true;
		silent = true;

		// Remembered so that items equal to the old selection can be selected again after the
		// rebuild.
		Object[] selected = list.getSelectedValues();

		list.setSelectedIndex( -1 ); // clear selection

		DefaultListModel model;
		if( list.getModel() instanceof DefaultListModel )
		{
			model = ( DefaultListModel ) list.getModel();
			model.clear(); // clear all
		}
		else
		{
			model = new DefaultListModel();
			list.setModel( model );
		}

		if( items != null )
		{
			model.ensureCapacity( items.length );
			for( int i = 0; i < items.length; i++ )
			{
				model.addElement( items[ i ] );
			}
		}
		// selection stuff...

		if( selected.length == 0 )
		{
			// no previous selection, do not start action
			forceAction = false;
		}
		else if( items != null )
		{
			// Restores the first previously selected value that still exists. The action is
			// skipped only when exactly that one value was the whole old selection.
			if( list.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION || selected.length == 1 )
			{
				for( int i = 0; i < items.length; i++ )
				{
					String newItem = items[ i ];

					if( newItem != null && newItem.equals( selected[ 0 ] ) )
					{
						list.setSelectedIndex( i );
						if( forceAction && selected.length == 1 )
							// restored selection exactly as it was
							forceAction = false;
						break;
					}
				}
			}
			else
			{
				// restore multiple selection
				int[] selectedIndices = new int[ items.length ];
				int j = 0;
				for( int i = 0; i < items.length; i++ )
				{
					String item = items[ i ];

					for( int k = 0; k < selected.length; k++ )
					{
						if( item != null && item.equals( selected[ k ] ) )
						{
							selectedIndices[ j++ ] = i;
							break; // continue outer
						}
					}
				}
				if( j != 0 )
				{
					int[] indices = new int[ j ];
					System.arraycopy( selectedIndices, 0, indices, 0, indices.length );
					list.setSelectedIndices( indices );
					Object[] selectedNew;
					// The action is dropped only when the restored selection is equal to the old
					// one, element by element and in the same order.
					if( forceAction && Arrays.equals( selectedNew = list.getSelectedValues(), selected ) )
						// completely previous selection was restored
						forceAction = false;
				}
			}
		}

		// A null argument is stored as an empty array, so getItems never returns null after this
		// point.
		this.items = ( items != null ) ? items : new String[ 0 ];

		silent = false;

		// silent is cleared first so that a forced action is not suppressed, while updating is
		// still true.
		if( forceAction )
			// new items required it to start action
			startAction();

		updating = false;
	}

	/**
	 * Returns the selected value of the {@linkplain #list}
	 * 
	 * @return the selected value from this list
	 */
	public String getValue()
	{
		return ( String ) list.getSelectedValue();
	}

	/**
	 * Selects the given value in the list, or clears the selection if it is
	 * {@code null}. The action is not run.
	 * 
	 * @param val
	 *            value to select, must be one of list values
	 */
	public void setValue( String val )
	{
		setValue( val, false );
	}

	/**
	 * Selects the given value in the list, or clears the selection if it is
	 * {@code null}.
	 * 
	 * @param val
	 *            value to select, must be one of list values
	 * @param update
	 *            must we run action for updated state
	 */
	public void setValue( String val, boolean update )
	{
		// updating == true means do not run action for state changes.
		silent = !update;
		updating = true;

		if( val != null )
		{
			// Scrolls to the value. A value not in the list leaves the selection cleared, because
			// the list checks the value against its model.
			list.setSelectedValue( val, true );
		}
		else
		{
			list.clearSelection();
		}

		updating = false;
		silent = false;
	}

	/**
	 * Returns the selected values of the {@linkplain #list}
	 * 
	 * @return selected values from this list
	 */
	public String[] getValues()
	{
		ListSelectionModel model = list.getSelectionModel();
		ListModel dataModel = list.getModel();
		// Sized to the span between the lowest and highest selected index. With no selection both
		// are -1, giving a length of 1 and j = 0.
		String[] indices = new String[ model.getMaxSelectionIndex() - model.getMinSelectionIndex() + 1 ];
		int j = 0;
		for( int i = model.getMinSelectionIndex(); i <= model.getMaxSelectionIndex(); i++ )
		{
			if( model.isSelectedIndex( i ) )
			{
				indices[ j++ ] = ( String ) dataModel.getElementAt( i );
			}
		}

		// Example: selected indices 2 and 5 give a span of 4 slots, of which 2 are filled and
		// kept.
		String[] selected = new String[ j ]; // trimmed to the selected count
		System.arraycopy( indices, 0, selected, 0, j );
		return selected;
	}

	/**
	 * Replaces the current selection with the given values. Values that are
	 * not in the list are ignored. The action is not run.
	 * 
	 * @param vals
	 *            values to select, must be list values
	 */
	public void setValues( String[] vals )
	{
		setValues( vals, false );
	}

	/**
	 * Replaces the current selection with the given values. Values that are
	 * not in the list are ignored.
	 * 
	 * @param vals
	 *            values to select, must be list values
	 * @param update
	 *            must we run action for updated state
	 */
	public void setValues( String[] vals, boolean update )
	{
		// updating == true means do not run action for state changes.
		silent = !update;
		updating = true;

		// Groups the clear and the adds into one adjusting sequence, so valueChanged ignores the
		// steps in between.
		list.setValueIsAdjusting( true );
		list.clearSelection();

		if( vals != null && vals.length > 0 )
		{
			ListModel model = list.getModel();
			for( String val : vals )
			{
				for( int i = 0, n = model.getSize(); i < n; i++ )
				{
					// A null entry in vals throws NullPointerException.
					if( val.equals( model.getElementAt( i ) ) )
					{
						list.addSelectionInterval( i, i );
						break;
					}
				}
			}
		}

		list.setValueIsAdjusting( false );

		updating = false;
		silent = false;
	}

	/**
	 * Creates the list box from the shape properties provided by the presentable.
	 * 
	 * @param presentable
	 * @param id
	 * @param index
	 */
	ShapeListBox( Presentable presentable, int id, int index )
	{
		super( presentable, id, index );

		applyBackground( list, presentable.getShapeFillColor( id, index ) );
		applyForeground( list, presentable.getShapeLineColor( id, index ) );
		list.setFont( presentable.getShapeFont( id, index ) );

		list.setSelectionMode( presentable.getShapeControlMultipleSelectionMode( id, index ) ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
				: ListSelectionModel.SINGLE_SELECTION );
		setItems( presentable.getShapeControlTexts( id, index ) );

		// The default value is selected before the listener is added, so setting it does not start
		// the action.
		setValueToDefault();

		list.getSelectionModel().addListSelectionListener( this );

		// refuse to create the control if the engine mode flags do not allow it
		ExecutionMode vMethods = ( ExecutionMode ) this.presentable.getEngine().getVMethods();
		// If none of the flag bits in 0xc are set, construction fails after the list has already
		// been set up.
		if( ( vMethods.flags & 0xc ) == 0 )
		{
			RuntimeException e = new RuntimeException( new PackedString( new long[] { -5889740921754931281L,
					-8086151485616544711L, -386871759179156684L, -2748837448447688770L, 3882473893008645029L,
					-8104776546148306712L, -7745142961905075533L, 5240830263225899087L } ).toString() );
			StackTraceElement[] stackTrace = e.getStackTrace();
			e.setStackTrace( stackTrace.length > 0 ? new StackTraceElement[] { stackTrace[ stackTrace.length - 1 ] }
					: stackTrace );
			throw e;
		}
	}

}
