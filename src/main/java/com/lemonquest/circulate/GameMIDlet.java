package com.lemonquest.circulate;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The start: shows the one GameCanvas and runs its game loop on one thread. When the loop returns
 * after Exit, the MIDlet ends.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    public boolean running = false;
    private GameCanvas canvas;

    /**
     * Called by the platform and again by GameCanvas.showNotify, so the loop is started only once.
     */
    public synchronized void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
        }
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    /**
     * A running level goes to its pause menu, where the right soft key would take it.
     */
    public void pauseApp() {
        if (GameCanvas.state == 16) {
            GameCanvas.keyInput.press(-7);
        }
    }

    public void destroyApp(boolean unconditional) {
        GameCanvas.saveConfig();
    }

    public void run() {
        canvas.runGameLoop();
        notifyDestroyed();
    }
}
