/*
 * Drives whichever GameSection is current on a full-screen Canvas. The constructor publishes
 * itself as instance and starts its own thread. run calls the section's doFrame every frameTicks
 * milliseconds unless paused, then asks for a repaint. Frames, key events and setGameSection all
 * hold the Kernel's lock, so a switch or key never lands mid-frame; paint takes no lock.
 */
package com.movilenio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The game's Canvas and loop. Every frameTicks milliseconds, unless paused, the current section
 * does a frame and is repainted; keys and paints go to it too.
 */
public class Kernel extends Canvas implements Runnable {

    public static Kernel instance;
    public MIDlet midlet;
    /* 0-7 the keys 1 to 8, 8 left, 9 right, 10 up, 11 down, 12 fire, 13 and 14 the soft keys */
    public byte[] keyMap = { '1', '2', '3', '4', '5', '6', '7', '8', -3, -4, -1, -2, -5, -6, -7 };
    /**
     * Code of the key last pressed, 0 once released.
     */
    public int keyStatus;
    public int frameTicks = 50;
    public GameSection section;
    public boolean paused;
    public boolean running = true;

    public Kernel(MIDlet midlet) {
        instance = this;
        this.midlet = midlet;
        setFullScreenMode(true);
        new Thread(this).start();
    }

    /**
     * The old section ends and frees before the next one loads and inits, and the next becomes
     * current only after initSection.
     */
    public synchronized void setGameSection(GameSection next) {
        if (section != null) {
            section.endSection();
            section.freeResources();
        }
        next.loadResources();
        next.initSection();
        section = next;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                if (!paused && section != null) {
                    section.doFrame();
                }
            }
            // Outside the lock: repaint may wait on the display's thread, which takes it for keys.
            repaint();
            // rest keeps frame starts frameTicks apart: a 12 ms frame at 50 sleeps 38 ms, and an
            // overrun still sleeps 1 ms.
            long rest = frameTicks - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    public void paint(Graphics g) {
        if (section != null) {
            section.paint(g);
        }
    }

    /**
     * Synchronized, so a key waits for a running doFrame and reaches the section between frames.
     */
    public synchronized void keyPressed(int key) {
        keyStatus = key;
        if (section != null) {
            section.keyPressed(key);
        }
    }

    public synchronized void keyReleased(int key) {
        keyStatus = 0;
        if (section != null) {
            section.keyReleased(key);
        }
    }

    protected void showNotify() {
        if (section != null) {
            section.show(true);
        }
    }

    protected void hideNotify() {
        if (section != null) {
            section.show(false);
        }
    }

    public void pause(boolean pause) {
        paused = pause;
    }

    /**
     * The loop ends after its current sleep, and the platform is told the MIDlet is destroyed.
     */
    public void stop() {
        running = false;
        midlet.notifyDestroyed();
    }

    /**
     * null when the image cannot be created.
     */
    public Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handed out as Object and cast back by the other music methods; failures reach the caller,
     * unlike in playMusic and stopMusic.
     */
    public Object openMusic(String name, String type) throws Exception {
        Player player = Manager.createPlayer(getClass().getResourceAsStream(name), type);
        player.prefetch();
        return player;
    }

    public void playMusic(Object music, int loopCount) {
        try {
            Player player = (Player) music;
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
        }
    }

    public void stopMusic(Object music) {
        try {
            ((Player) music).stop();
        } catch (Exception e) {
        }
    }

    public void closeMusic(Object music) {
        ((Player) music).close();
    }
}
