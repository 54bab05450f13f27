/*
 * Draws a pie chart from the summed data items. paintBackground turns each item's share in
 * percentages into a clockwise slice that starts at the top, and dims unselected slices while a
 * selection exists. All slices reuse one transient Arc2D, which both constructors and readObject
 * create.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentationDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class PieChart extends Chart1DSum {
	private static final long serialVersionUID = 2375309794965686239L;

	private transient Arc2D.Double ar;

	public PieChart(Presentable presentable, boolean isPublic, int x, int y, int width, int height,
					Color backgroundColor, Color borderColor, int picLeft, int picTop, int picPixelWidth, int picPixelHeight,
					Color picBackgroundColor, Color picBorderColor, Color legendTextColor, int legendPixelSize, int legendPos,
					List<DataItem> dataItems, List<String> titles, List<Color> colors) {
		super(presentable, isPublic,
				x, y, width, height,
				backgroundColor, borderColor, picLeft, picTop, picPixelWidth, picPixelHeight,
				picBackgroundColor, picBorderColor, legendTextColor, legendPixelSize, legendPos,
				dataItems, titles, colors
		);
		ar = new java.awt.geom.Arc2D.Double();
	}

	public PieChart(Presentable presentable, int id, int index) {   
		super(presentable, id, index);
		ar = new java.awt.geom.Arc2D.Double();
	}

	public void refresh() {
		validateLayout();

		super.refresh();
	}

	@Override
	protected final void paintBackground( Graphics2D g2, int w, int h ){
  		// A sum that is zero, negative or NaN fails this test, so only a plain filled oval is
  		// drawn.
  		if( dataItems.size() <= 0 || !(sum > 0)){
  			if(properties.picBackgroundColor!=null){
  				g2.setColor(properties.picBackgroundColor);
  				g2.fillOval(0,0,w-1,h-1);
  			}
  			return;
  		}
  		double angle = 0D;
  		for(int i=0; i<dataItems.size(); i++){
			// A share of 0.25 gives a sweep of PI/2.
			double angleSweep = 2*Math.PI*percentages.get(i).doubleValue();
  						
  			// Java arcs start at three o'clock and run counterclockwise. Starting at 90 minus the
  			// angle with a negative extent goes clockwise from the top, so after a 0.25 share the
  			// next slice starts at 0 degrees.
  			ar.setArc(0,0,w,h, 90-Math.toDegrees(angle),-Math.toDegrees(angleSweep), Arc2D.PIE);
  					
  			// Slices are greyed only while some item is selected; otherwise each keeps its colour.
  			if(!isSelected(i) && hasSelection()){
  				g2.setColor(gainsboroColor);
				g2.fill(ar);
				g2.setColor(whiteSmokeColor);
				g2.setStroke(PresentationDefaults.defaultStroke());
				g2.draw(ar);
  			}else{
				g2.setColor(colors.get(i));
				g2.fill(ar);
  			}

			angle = angle + angleSweep;
  		}
	}

	private void readObject(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException{
		stream.defaultReadObject();
		ar = new java.awt.geom.Arc2D.Double();
	}
}
