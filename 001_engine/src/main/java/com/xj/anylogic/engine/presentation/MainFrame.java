/*
 * Top-level presentation window that handles closing itself: a window-closing event starts an
 * ExitThread, which stops the experiment and exits the JVM.
 */
package com.xj.anylogic.engine.presentation;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;

final class MainFrame extends JFrame
{
    private static final long serialVersionUID = 5976719379797549705L;
    final Presentation presentation;

    MainFrame(Presentation presentation, String title)
    {
        super(title);
        this.presentation = presentation;
        // 0 is DO_NOTHING_ON_CLOSE, so Swing neither hides nor disposes the frame on its own.
        this.setDefaultCloseOperation(0);
    }

    @Override
    protected final void processWindowEvent(WindowEvent e)
    {
        super.processWindowEvent(e);
        // 201 is WINDOW_CLOSING. The shutdown runs on a separate thread, and this handler returns
        // at once.
        if (e.getID() == 201)
        {
            (new ExitThread(this)).start();
        }

    }
}
