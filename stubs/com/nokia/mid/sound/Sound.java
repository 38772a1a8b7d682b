/*
 * Stand-in for the Nokia sound API's Sound, which no package registry serves. The phone's tone
 * player is a device, so this one plays nothing: it keeps the tone it is given, and its state
 * follows play and stop.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;

    private int frequency;
    private long duration;
    private byte[] data;
    private int type;
    private int state = SOUND_STOPPED;

    /** A plain tone of freq Hz lasting duration ms. */
    public Sound(int freq, long duration) {
        this.frequency = freq;
        this.duration = duration;
    }

    /** Tone data in the phone's own format, kept as given. */
    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * Ignores loops and stays playing until stop is called; the device's Sound stops by itself
     * when the tone ends.
     */
    public void play(int loops) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
