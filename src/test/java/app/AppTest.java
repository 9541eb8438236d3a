/*
 * Boots the MIDlet in MicroEmulator's headless device with file-backed record stores and drives it
 * end to end. Before each test the saved game file is deleted and a new device and Kernel are
 * started. Helpers then poll for conditions, press keys straight into Kernel.instance and read
 * MainMenu's private state by reflection. The tests walk the card, splash, logo and menu, the help
 * and credit texts, wrapping in loadLines, the dice rules, the phone's turn, the board's
 * scrolling, and saving and continuing a game.
 */
package app;

import static org.junit.Assert.*;

import com.movilenio.game.Kernel;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The MIDlet runs in MicroEmulator's headless device, as a phone would run it; keys go to the
 * Kernel as the device hands them on.
 */
public class AppTest {

    static {
        System.setProperty("java.awt.headless", "true");
        // The record stores are files below this folder.
        System.setProperty("user.home", "target/home");
    }

    static final int FIRE = 12, LEFT_SOFT = 13, UP = 10, DOWN = 11;

    @Before
    public void startFresh() throws Exception {
        // Starting without a saved game means the menu skips Continue until a test leaves a game.
        new File("target/home/.microemulator/suite-null/partida.rs").delete();
        startApp();
    }

    static void startApp() {
        // Stops the previous device's loop so only the new Kernel runs frames.
        if (Kernel.instance != null) {
            Kernel.instance.running = false;
        }
        // App classes come from the system class loader, so the statics the tests read, such as
        // Kernel.instance and App.game, are those of the running MIDlet; properties come from
        // app.jad.
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "--propertiesjad", "src/test/resources/app.jad", "app.App" });
        // Ten-millisecond frames speed up every frame-counted wait; the phone then waits 100
        // frames to roll.
        Kernel.instance.frameTicks = 10;
    }

    static void until(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 2 ms and fails with the given message after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    /**
     * A press and then a release, as the device sends them; both calls wait under the Kernel's
     * lock for any running frame.
     */
    static void key(int index) {
        Kernel.instance.keyPressed(Kernel.instance.keyMap[index]);
        Kernel.instance.keyReleased(Kernel.instance.keyMap[index]);
    }

    static int state() throws Exception {
        // state is private in MainMenu and held as a Byte; the tests read -1 as the card, 0 as the
        // splash, -2 as the logo and 1 as the menu.
        Field state = MainMenu.class.getDeclaredField("state");
        state.setAccessible(true);
        return ((Byte) state.get(App.mainMenu)).intValue();
    }

    /** Holds a key through the logo, which cuts it short. */
    static void toMenu() throws Exception {
        until("the logo", () -> state() == -2);
        Kernel.instance.keyPressed(Kernel.instance.keyMap[FIRE]);
        until("the menu", () -> state() == 1 && App.mainMenu.background != null);
        Kernel.instance.keyReleased(Kernel.instance.keyMap[FIRE]);
    }

    static void select(int option) {
        // DOWN moves the highlight until op equals option; fire then picks it.
        while (App.mainMenu.op != option) {
            key(DOWN);
        }
        key(FIRE);
    }

    static void assertFits(String[] lines, int width) {
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], MainMenu.font.stringWidth(lines[i]) <= width);
        }
    }

    /**
     * Mode 0 is two players and mode 1 is against the phone; mode 2 returns to the main menu.
     */
    static void newGame(int mode) {
        select(MainMenu.PLAY);
        select(mode);
        assertSame(App.game, Kernel.instance.section);
    }

    @Test
    public void startsWithCardSplashLogoThenMenu() throws Exception {
        assertEquals("1.0.0", App.mainMenu.startup);
        until("the card", () -> state() == -1 && App.mainMenu.background != null);
        until("the splash", () -> state() == 0 && App.mainMenu.background != null);
        until("the logo", () -> state() == -2 && App.mainMenu.LOGO_image != null);
        toMenu();
        // A positive LOGO_timer means the held key cut the logo short.
        assertTrue("cut short", App.mainMenu.LOGO_timer > 0);
        assertNull(App.mainMenu.LOGO_image);
        assertNotNull(App.mainMenu.music);
        assertEquals(11, App.mainMenu.options.length);
    }

    @Test
    public void menuMovesPastContinueAndSwingsItsArrows() throws Exception {
        toMenu();
        key(DOWN);
        assertEquals(MainMenu.SOUND, App.mainMenu.op);
        key(UP);
        key(UP);
        assertEquals(MainMenu.EXIT, App.mainMenu.op);
        until("'<' out", () -> App.mainMenu.desp == -2);
        until("'<' in", () -> App.mainMenu.desp == 2);
    }

    @Test
    public void menuSkipsSoundWithoutMusicAndOffersContinueAfterALeftGame() throws Exception {
        toMenu();
        // Without music the Sound entry is skipped; bExitTemp true makes Continue reachable.
        App.mainMenu.music = null;
        key(DOWN);
        assertEquals(MainMenu.HELP, App.mainMenu.op);
        key(UP);
        assertEquals(MainMenu.PLAY, App.mainMenu.op);
        App.game.bExitTemp = true;
        key(DOWN);
        assertEquals(MainMenu.CONTINUE, App.mainMenu.op);
    }

    @Test
    public void soundTurnsOffAndOn() throws Exception {
        toMenu();
        select(MainMenu.SOUND);
        assertFalse(App.mainMenu.bSound);
        assertEquals("Off", App.mainMenu.options[MainMenu.OFF]);
        key(FIRE);
        assertTrue(App.mainMenu.bSound);
    }

    @Test
    public void helpAndAboutRiseAndReturnToTheMenu() throws Exception {
        toMenu();
        select(MainMenu.HELP);
        TextScreen text = App.textScreen;
        assertSame(text, Kernel.instance.section);
        assertEquals("HELP", text.cadenas[0]);
        assertFits(text.cadenas, Kernel.instance.getWidth() - 6);
        short start = text.scroll;
        until("the text rises", () -> text.scroll < start);
        key(LEFT_SOFT);
        assertSame(App.mainMenu, Kernel.instance.section);
        select(MainMenu.ABOUT);
        assertEquals("CREDITS", text.cadenas[0]);
        key(FIRE);
        assertSame(App.mainMenu, Kernel.instance.section);
        text.cadenas = new String[200];
        java.util.Arrays.fill(text.cadenas, "line");
        text.endSection();
        assertNull("a text longer than 127 lines is released", text.cadenas[199]);
    }

    @Test
    public void playOpensTheModesAndBackReturns() throws Exception {
        toMenu();
        select(MainMenu.PLAY);
        assertEquals(MainMenu.MENU_MODALIDAD, App.mainMenu.menu);
        select(2);
        assertEquals(MainMenu.MENU_PRINCIPAL, App.mainMenu.menu);
        assertEquals(MainMenu.PLAY, App.mainMenu.op);
    }

    @Test
    public void loadLinesWrapsAtSpacesAndCutsWordsLongerThanTheWidth() {
        // A 40-pixel width forces wrapping; dropping the spaces from both results shows the cuts
        // lost or added no characters.
        String[] lines = App.loadLines("/help.txt", MainMenu.font, 40, null);
        assertFits(lines, 40);
        String[] plain = App.loadLines("/help.txt", null, 0, null);
        assertTrue(lines.length > plain.length);
        assertEquals(String.join("", plain).replace(" ", ""), String.join("", lines).replace(" ", ""));
    }

    @Test
    public void twoPlayersTakeTurnsToAWinnerThenAnyKeyReturns() throws Exception {
        toMenu();
        newGame(0);
        key(FIRE);
        assertEquals(1, App.game.turno);
        // Bounded, so a game that never ends fails instead of hanging.
        for (int rolls = 0; !App.game.ganada(); rolls++) {
            assertTrue(rolls < 200);
            key(FIRE);
        }
        assertEquals(Game.ULTIMA, App.game.casilla[App.game.turno]);
        key(FIRE);
        assertFalse(App.game.bExitTemp);
        assertSame(App.mainMenu, Kernel.instance.section);
    }

    @Test
    public void aRollThatReachesOrPassesTheLastCellWins() throws Exception {
        toMenu();
        for (int passing = 0; passing < 2; passing++) {
            newGame(0);
            // nextInt always returning 5 makes every roll 6. Piece 0 on ULTIMA - 7 ends one short
            // and passes the turn. Piece 1 starts on ULTIMA - 6 and lands exactly on the last
            // cell; on the second pass it starts on ULTIMA - 5 and is stopped on the last cell.
            App.game.random = new Random() {
                public int nextInt(int bound) {
                    return 5;
                }
            };
            App.game.casilla[0] = Game.ULTIMA - 7;
            key(FIRE);
            assertEquals("short of the last cell", 1, App.game.turno);
            App.game.casilla[1] = (short) (Game.ULTIMA - 6 + passing);
            key(FIRE);
            assertEquals(1, App.game.turno);
            assertEquals(Game.ULTIMA, App.game.casilla[1]);
            assertTrue(App.game.ganada());
            key(FIRE);
        }
    }

    @Test
    public void againstThePhoneItRollsByItselfAndKeysWait() throws Exception {
        toMenu();
        newGame(1);
        // Piece 1 is one short of the end: player 1's roll hands the turn over, the second fire is
        // ignored, and any roll the phone makes wins.
        App.game.casilla[1] = Game.ULTIMA - 1;
        key(FIRE);
        key(FIRE);
        assertTrue(App.game.turnoDelMovil());
        assertEquals(Game.ULTIMA - 1, App.game.casilla[1]);
        until("the phone wins", () -> App.game.ganada() && App.game.turno == 1);
    }

    @Test
    public void theViewFollowsThePieceRoundTheBorderClockwise() throws Exception {
        // Each step moves exactly one cell across or down. Cell ULTIMA - FILAS + 2 is on the
        // bottom row, and the last cell is one row below the start.
        for (int c = 1; c <= Game.ULTIMA; c++) {
            int dx = Game.celda(c, 0) - Game.celda(c - 1, 0), dy = Game.celda(c, 1) - Game.celda(c - 1, 1);
            assertEquals("step to " + c, 1, Math.abs(dx) + Math.abs(dy));
        }
        assertEquals(1, Game.celda(1, 0));
        assertEquals(Constantes.FILAS - 1, Game.celda(Game.ULTIMA - Constantes.FILAS + 2, 1));
        assertEquals(1, Game.celda(Game.ULTIMA, 1));
        toMenu();
        newGame(0);
        // With casilla set directly, the view must scroll until the top-right square fits the
        // screen, then back until column 0 does.
        App.game.casilla[0] = Constantes.COLUMNAS - 1;
        until("the top-right corner in view", () -> Constantes.xTABLA + (Constantes.COLUMNAS - 1) * Constantes.LADO - App.game.xScroll + Constantes.LADO <= Kernel.instance.getWidth());
        App.game.casilla[0] = 0;
        until("back to the left", () -> Constantes.xTABLA - App.game.xScroll >= 0);
    }

    @Test
    public void aGameLeftWithASoftKeyIsContinued() throws Exception {
        toMenu();
        newGame(0);
        key(FIRE);
        // After one roll the turn is player 2's, and Continue must restore both the turn and the
        // moved piece.
        short moved = App.game.casilla[0];
        key(LEFT_SOFT);
        assertTrue(App.game.bExitTemp);
        select(MainMenu.CONTINUE);
        assertSame(App.game, Kernel.instance.section);
        assertEquals(moved, App.game.casilla[0]);
        assertEquals(1, App.game.turno);
    }

    @Test
    public void exitSavesTheGameAndARestartContinuesIt() throws Exception {
        toMenu();
        newGame(1);
        key(FIRE);
        key(LEFT_SOFT);
        short moved = App.game.casilla[0];
        byte turno = App.game.turno;
        // Exit must end the loop and leave the record that the restarted MIDlet's new Game reads
        // back.
        select(MainMenu.EXIT);
        assertFalse(Kernel.instance.running);
        startApp();
        assertTrue(App.game.bExitTemp);
        assertEquals(1, App.game.contraMovil);
        assertEquals(turno, App.game.turno);
        assertEquals(moved, App.game.casilla[0]);
    }

    @Test
    public void aFinishedGameDeletesTheSavedOne() throws Exception {
        // A saved game makes a new Game report one to continue; saving with bExitTemp false
        // deletes it, so the next Game has none.
        App.game.bExitTemp = true;
        App.game.guardaPartida();
        assertTrue(new Game().bExitTemp);
        App.game.bExitTemp = false;
        App.game.guardaPartida();
        assertFalse(new Game().bExitTemp);
    }
}
