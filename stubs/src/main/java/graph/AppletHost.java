/*
 * Stand-in for the applet viewer, which Java 17 no longer ships. It does the viewer's part and no
 * more: it creates the model's applet, calls init(), shows it in a window of the experiment's size
 * (getWindowWidth() x getWindowHeight()) and calls start(); closing the window calls stop() and
 * destroy() and ends the program.
 */
package graph;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class AppletHost {

	public static void main(String[] args) {
		final Simulation.Applet applet = new Simulation.Applet();
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.add(applet);
		// Unlike the applet viewer, this sets no AppletStub, so getParameter has nothing behind
		// it.
		applet.init();
		frame.setTitle(applet.getName());
		applet.setPreferredSize(new Dimension(applet.ex.getWindowWidth(), applet.ex.getWindowHeight()));
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				new Thread() {

					@Override
					public void run() {
						applet.stop();
						applet.destroy();
						System.exit(0);
					}
				}.start();
			}
		});
		frame.setVisible(true);
		applet.start();
	}
}
