/*
 * Shows the help or credits text as lines scrolling upward over a four-quadrant pastel background
 * that loadResources draws once into an offscreen image. MainMenu sets mode before switching here;
 * initSection then calls carga, which picks the file and, through setWindow, puts the first line
 * at the window's bottom with a scroll step of -1. Each paint draws only the lines that fall on
 * screen and then moves scroll, so the speed follows the repaint rate, and the text restarts from
 * the bottom once it has left the top. It draws with MainMenu's static font and incY, which
 * MainMenu sets.
 */
package app;

import com.movilenio.game.GameSection;
import com.movilenio.game.Kernel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScreen extends GameSection {

    static public final byte MODE_HELP = 0;
    static public final byte MODE_CREDITS = 1;
    public byte mode; // theme
    public Image fondo;
    public String[] cadenas;
    public byte[] keyMap;
    /**
     * Current y of the first line; it goes negative as the text leaves the top.
     */
    public short scroll;
    public short inicioY;
    /**
     * Pixels added to scroll on each paint: -1 when scrolling, 0 for fixed text.
     */
    public byte movimientoScroll;
    public short xClip;
    public short yClip;
    public short wClip;
    public short hClip;
    public short xText;
    public byte alin;
    public short yFondo;
    final public int wLine = 3;

    public boolean initSection() {
        this.keyMap = Kernel.instance.keyMap;
        carga(mode);
        return true;
    }

    public void loadResources() {
        super.loadResources();
        try {

            // Each quadrant is half the screen, e.g. 88 by 104 on a 176 by 208 screen. Each box is
            // drawn over a darker border fill, shrunk or offset by wLine, so a 3-pixel edge shows
            // along the inner sides.
            fondo = Image.createImage(Kernel.instance.getWidth(), Kernel.instance.getHeight());

            Graphics g = fondo.getGraphics();

            final int w = Kernel.instance.getWidth() >> 1;
            final int h = Kernel.instance.getHeight() >> 1;

            //borde rojo
            g.setColor(0xDEB8B8);
            g.fillRect(0, 0, w, h);

            //cuadro rojo
            g.setColor(0xFFB4B4);
            g.fillRect(0, 0, w - wLine, h - wLine);



            //borde verde
            g.setColor(0xCCFFCC);
            g.fillRect(w, 0, w, h);
            //cuadro verde
            g.setColor(0xB8FFB8);
            g.fillRect(w + wLine, 0, w, h - wLine);

            //borde inferior del cuadro verde
            g.setColor(0xB8DCB8);
            g.fillRect(w, h - wLine, w, wLine);
            //borde superior del cuadro azul
            g.setColor(0xCCCCFF);
            g.fillRect(0, h, w - wLine, wLine);

            //borde derecho del cuadro azul
            g.setColor(0xC5BBCC);
            g.fillRect(w - wLine, h, wLine, h);
            //cuadro azul
            g.setColor(0xB4B4FF);
            g.fillRect(0, h + wLine, w - wLine, h);

            //borde amarillo
            g.setColor(0xFFFFCC);
            g.fillRect(w, h, w, h);
            //cuadro amarillo
            g.setColor(0xFFFFB4);
            g.fillRect(w + wLine, h + wLine, w, h);

            // fondo is screen-sized, so this is 0.
            yFondo = (short) ((Kernel.instance.getHeight() - fondo.getHeight()) >> 1);

            System.gc();
        } catch (Exception e) {
        }
    }

    public void freeResources() {
        super.freeResources();
        try {
            this.fondo = null;
        } catch (Exception e) {
        }

        if (cadenas != null) {
            for (int i = 0; i < cadenas.length; i++) {
                cadenas[i] = null;
            }
        }

        System.gc();
    }

    /**
     * Clears the lines; carga loads them again on the next initSection.
     */
    public void endSection() {
        try {
            for (int i = 0; i < cadenas.length; i++) {
                cadenas[i] = null;
            }
        } catch (Exception e) {
        }
    }

    public void keyPressed(int key) {
        // The menu's select keys, apart from keyMap[4], return to MainMenu.
        if (key == keyMap[13] || key == keyMap[12] || key == keyMap[14]) {
            Kernel.instance.setGameSection(App.mainMenu);
        }
    }

    public void doFrame() {
    }

    public void paint(Graphics g) {
        try {
            g.setClip(0, 0, Kernel.instance.getWidth(), Kernel.instance.getHeight());

            g.drawImage(fondo, (Kernel.instance.getWidth() - fondo.getWidth()) >> 1, yFondo, Graphics.TOP | Graphics.LEFT);


            int i, y;

            y = this.scroll;
            // paint always centres the text on the screen, whatever xText setWindow chose.
            this.xText = (short) (Kernel.instance.getWidth() >> 1);

            i = 0;
            // With scroll negative, whole lines above the top are skipped and y starts at the
            // partial offset: incY 12 and scroll -30 give i = 2 and y = -6.
            if (this.scroll < 0) {
                y = -(-this.scroll % MainMenu.incY);
                i = -this.scroll / MainMenu.incY;
            }

            final int tope = Kernel.instance.getHeight();

            while (y < tope && i < this.cadenas.length) {
                MainMenu.font.drawString(g, cadenas[i], this.xText, y, Graphics.HCENTER);
                y += MainMenu.incY;
                i++;
            }

            // Restarts once scroll falls two line heights past the point where the last line
            // leaves yClip: 20 lines, incY 12 and yClip 6 reset when scroll drops below -258.
            this.scroll += movimientoScroll;
            if (this.scroll < this.yClip - (2 + this.cadenas.length) * MainMenu.incY) {
                this.scroll = this.inicioY;
            }
        } catch (Exception e) {
        }
    }

    public void carga(byte mode) {
        this.mode = mode;
        switch (mode) {
            case MODE_HELP:
                // Both modes use a window inset 6 pixels from each edge and load lines for a width
                // 6 pixels less than the screen; any other mode leaves cadenas unchanged.
                this.setWindow(6, 6, Kernel.instance.getWidth() - 12, Kernel.instance.getHeight() - 12, 0, 0, true, false);
                this.cadenas = App.loadLines("/help.txt", MainMenu.font, Kernel.instance.getWidth() - 6, null);
                break;
            case MODE_CREDITS:
                this.setWindow(6, 6, Kernel.instance.getWidth() - 12, Kernel.instance.getHeight() - 12, 0, 0, true, false);
                this.cadenas = App.loadLines("/about.txt", MainMenu.font, Kernel.instance.getWidth() - 6, null);
                break;
        }
    }

    //ventana de texto: RD activa el scroll hacia arriba, centered centra el texto
    public void setWindow(int xD, int yD, int wD, int hD, int xT, int yT, boolean RD, boolean centered) {
        this.xClip = (short) xD;
        this.yClip = (short) yD;
        this.wClip = (short) wD;
        this.hClip = (short) hD;

        if (!centered) {
            this.xText = (short) (this.xClip + xT);
            this.alin = (byte) (Graphics.TOP | Graphics.LEFT);
        } else {
            this.xText = (short) (this.xClip + (wD >> 1));
            this.alin = (byte) (Graphics.HCENTER | Graphics.TOP);
        }

        // RD starts the text at the window's bottom edge moving up; otherwise it stays yT below
        // the window top with no movement.
        if (RD) {
            this.scroll = this.inicioY = (short) (this.yClip + this.hClip);
            this.movimientoScroll = -1;
        } else {
            this.scroll = this.inicioY = (short) (this.yClip + yT);
            this.movimientoScroll = 0;
        }
    }

    public void show(boolean show) {
        Kernel.instance.keyStatus = 0;
        Kernel.instance.pause(!show);
    }
}
