/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a MIDP 2.0
 * Canvas in full-screen mode, so the screens get the phone's whole 176x208 display.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand does not throw here.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
