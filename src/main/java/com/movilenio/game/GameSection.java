package com.movilenio.game;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. The Kernel runs one section at a time: setGameSection loads and inits
 * it, then hands it frames, paints and keys until the next one ends and frees it.
 */
public abstract class GameSection {

    public void loadResources() {
    }

    public void freeResources() {
    }

    public abstract boolean initSection();

    public abstract void endSection();

    public abstract void keyPressed(int key);

    public void keyReleased(int key) {
    }

    public abstract void doFrame();

    public abstract void paint(Graphics g);

    public abstract void show(boolean show);
}
