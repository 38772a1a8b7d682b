/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: only the
 * image drawing that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Declares none of the real interface's constants, such as FLIP_HORIZONTAL.
 */
public interface DirectGraphics {

    /**
     * Draws img like Graphics.drawImage, after manipulation: 0 as is, 8192 flipped horizontally,
     * 90, 180 and 270 rotated by that many degrees counter-clockwise.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
