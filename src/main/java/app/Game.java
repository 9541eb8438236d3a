/*
 * Plays a two-piece dice race round the board's border and keeps an unfinished game in the record
 * store "partida". maquinaEstados(NUEVA) clears the pieces and makes this the Kernel's section.
 * keyPressed and, on the phone's turn, doFrame roll through maquinaEstados(TIRADA), which moves
 * casilla[turno] and passes the turn unless the piece reached ULTIMA. ganada and turnoDelMovil
 * read that shared state, and paint turns each cell index into a screen square through celda. The
 * constructor and guardaPartida share one record layout.
 */
package app;

import com.movilenio.game.GameSection;
import com.movilenio.game.Kernel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The race: two pieces go round the border cells of the board, clockwise from the top-left
 * corner, each moving as many cells as its die shows. The first to reach the last cell wins.
 * With contraMovil 1 the second piece is the phone's.
 */
public class Game extends GameSection {

    /* estados de maquinaEstados */
    public static final byte NUEVA = 0;
    public static final byte TIRADA = 1;
    /* ultima casilla del borde */
    public static final short ULTIMA = 2 * (Constantes.COLUMNAS + Constantes.FILAS) - 5;

    /**
     * True when there is an unfinished game to continue. A successful load sets it, leaving the
     * game sets it to whether the game was still open, and guardaPartida saves only while it is
     * true.
     */
    public boolean bExitTemp;
    public byte contraMovil;
    /**
     * Index, 0 or 1, of the piece to move; a winning roll leaves it on the winner.
     */
    public byte turno;
    public short[] casilla = new short[2];
    public byte dado;
    /**
     * Pixels the board is shifted left; doFrame moves it incScroll per frame.
     */
    public short xScroll;
    public int espera;
    public String[] textos;
    public Random random = new Random();

    /**
     * A game saved by guardaPartida is read back, and Continue offers it.
     */
    public Game() {
        // Any failure, such as no store or no record 1, leaves a fresh game with bExitTemp false.
        // The fields are read in the order guardaPartida writes them.
        try {
            RecordStore store = RecordStore.openRecordStore("partida", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            contraMovil = in.readByte();
            turno = in.readByte();
            casilla[0] = in.readShort();
            casilla[1] = in.readShort();
            bExitTemp = true;
        } catch (Exception e) {
        }
    }

    public void maquinaEstados(int estado) {
        switch (estado) {
            case NUEVA:
                casilla[0] = casilla[1] = 0;
                turno = 0;
                dado = 0;
                Kernel.instance.setGameSection(this);
                break;
            case TIRADA:
                dado = (byte) (1 + random.nextInt(6));
                casilla[turno] += dado;
                // A roll that reaches or passes the last cell stops on it and keeps the turn,
                // which is what ganada checks. With ULTIMA 27, a piece on 24 rolling 5 stops on
                // 27; a piece on 20 goes to 25 and the turn passes.
                if (casilla[turno] >= ULTIMA) {
                    casilla[turno] = ULTIMA;
                } else {
                    turno ^= 1;
                }
                break;
        }
    }

    public boolean ganada() {
        // Only the piece to move can have won, since a winning roll does not pass the turn.
        return casilla[turno] == ULTIMA;
    }

    public boolean turnoDelMovil() {
        return contraMovil == 1 && turno == 1;
    }

    /**
     * An unfinished game is written to the record store "partida"; otherwise the store is deleted.
     */
    public void guardaPartida() {
        try {
            // The store is cleared first, so it holds one record at most; in a new store that
            // record gets id 1, the one the constructor reads. A missing store throws and is
            // ignored.
            RecordStore.deleteRecordStore("partida");
        } catch (Exception e) {
        }
        if (bExitTemp) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeByte(contraMovil);
                out.writeByte(turno);
                out.writeShort(casilla[0]);
                out.writeShort(casilla[1]);
                RecordStore store = RecordStore.openRecordStore("partida", true);
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Column (eje 0) or row (eje 1) of a border cell.
     */
    public static int celda(int c, int eje) {
        // w and h are the last column and row. The index runs rightward along the top row, down
        // the right column, leftward along the bottom and up the left column. With 10 columns and
        // 6 rows, cell 9 is the top-right corner, 14 the bottom-right and 23 the bottom-left, and
        // ULTIMA, 27, is column 0, row 1, just below the start.
        final int w = Constantes.COLUMNAS - 1;
        final int h = Constantes.FILAS - 1;
        int columna = 0, fila = 0;
        if (c < w) {
            columna = c;
        } else if (c < w + h) {
            columna = w;
            fila = c - w;
        } else if (c < 2 * w + h) {
            columna = 2 * w + h - c;
            fila = h;
        } else {
            fila = 2 * (w + h) - c;
        }
        return eje == 0 ? columna : fila;
    }

    public boolean initSection() {
        textos = App.loadLines("/game.txt", null, 0, null);
        return true;
    }

    public void endSection() {
    }

    public void keyPressed(int key) {
        byte[] keyMap = Kernel.instance.keyMap;
        // Once the game is won, any key leaves. The soft keys leave at any time, and a game left
        // unfinished stays on offer through bExitTemp.
        if (ganada() || key == keyMap[13] || key == keyMap[14]) {
            bExitTemp = !ganada();
            Kernel.instance.setGameSection(App.mainMenu);
        } else if ((key == keyMap[12] || key == keyMap[4]) && !turnoDelMovil()) {
            maquinaEstados(TIRADA);
        }
    }

    public void doFrame() {
        // The view follows the piece to move.
        int x = Constantes.xTABLA + celda(casilla[turno], 0) * Constantes.LADO - xScroll;
        if (x < 0) {
            xScroll -= Constantes.incScroll;
        } else if (x + Constantes.LADO > Kernel.instance.getWidth()) {
            xScroll += Constantes.incScroll;
        }
        // The phone rolls once its turn has lasted a second.
        if (turnoDelMovil() && !ganada()) {
            // 1000 / frameTicks frames is about a second: 20 frames at 50 ms. espera goes back to
            // 0 on any frame that is not the phone's open turn, so each phone turn waits afresh.
            if (++espera >= 1000 / Kernel.instance.frameTicks) {
                maquinaEstados(TIRADA);
            }
        } else {
            espera = 0;
        }
    }

    public void paint(Graphics g) {
        final int w = Kernel.instance.getWidth();
        final int h = Kernel.instance.getHeight();
        g.setClip(0, 0, w, h);
        g.setColor(0x076D04);
        g.fillRect(0, 0, w, h);
        for (int c = 0; c <= ULTIMA; c++) {
            int x = Constantes.xTABLA + celda(c, 0) * Constantes.LADO - xScroll;
            int y = Constantes.yTABLA + celda(c, 1) * Constantes.LADO;
            g.setColor(0xFFFFFF);
            g.drawRect(x, y, Constantes.LADO - 1, Constantes.LADO - 1);
            for (int i = 0; i < 2; i++) {
                if (casilla[i] == c) {
                    g.setColor(i == 0 ? 0xFF0000 : 0x0000FF);
                    // Piece 0 sits at the left of its square and piece 1 at the right, so both
                    // show when they share a cell.
                    g.fillArc(x + i * (Constantes.LADO - Constantes.mLADO), y + 2, Constantes.mLADO, Constantes.mLADO, 0, 360);
                }
            }
        }
        // Die
        g.setColor(0xFFFFFF);
        g.fillRect(Constantes.topeXDado, Constantes.yDado, 16, 16);
        MainMenu.font.drawString(g, String.valueOf(dado), Constantes.topeXDado + 8, Constantes.yDado + 8, Graphics.HCENTER | Graphics.VCENTER);
        // Whose turn it is, or who won: Player 1, Player 2 or the phone
        String texto = textos[turno * (1 + contraMovil)];
        if (ganada()) {
            texto = texto + " " + textos[3];
        }
        MainMenu.font.drawString(g, texto, w >> 1, Constantes.yDado + 16 + Constantes.separacionPuntos, Graphics.HCENTER | Graphics.TOP);
    }

    public void show(boolean show) {
        Kernel.instance.keyStatus = 0;
        Kernel.instance.pause(!show);
    }
}
