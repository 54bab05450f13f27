/*
 * Holds the arguments of one Panel.addItem call (position, presentable and text) and makes that
 * call unchanged when run, so the call can be passed around as a Runnable.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;

final class PanelTask implements Runnable
{
    private Panel panel;
    private final double x;
    private final double y;
    private final Presentable presentable;
    private final String text;

    PanelTask(Panel panel, double x, double y, Presentable presentation, String text)
    {
        this.panel = panel;
        this.x = x;
        this.y = y;
        this.presentable = presentation;
        this.text = text;
    }

    @Override
    public final void run()
    {
        this.panel.addItem(this.x, this.y, this.presentable, this.text);
    }
}
