package app;

import static org.junit.Assert.*;

import com.movilenio.game.Kernel;

import java.io.File;
import java.lang.reflect.Field;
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
        new File("target/home/.microemulator/suite-null/partida.rs").delete();
        startApp();
    }

    static void startApp() {
        if (Kernel.instance != null) {
            Kernel.instance.running = false;
        }
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "--propertiesjad", "src/test/resources/app.jad", "app.App" });
        Kernel.instance.frameTicks = 10;
    }

    static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    static void key(int index) {
        Kernel.instance.keyPressed(Kernel.instance.keyMap[index]);
        Kernel.instance.keyReleased(Kernel.instance.keyMap[index]);
    }

    static int state() throws Exception {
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
        while (App.mainMenu.op != option) {
            key(DOWN);
        }
        key(FIRE);
    }

    @Test
    public void startsWithCardSplashLogoThenMenu() throws Exception {
        assertEquals("1.0.0", App.mainMenu.startup);
        until("the card", () -> state() == -1 && App.mainMenu.background != null);
        until("the splash", () -> state() == 0 && App.mainMenu.background != null);
        until("the logo", () -> state() == -2 && App.mainMenu.LOGO_image != null);
        toMenu();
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
        for (int i = 0; i < text.cadenas.length; i++) {
            assertTrue(text.cadenas[i], MainMenu.font.stringWidth(text.cadenas[i]) <= Kernel.instance.getWidth() - 6);
        }
        short start = text.scroll;
        until("the text rises", () -> text.scroll < start);
        key(LEFT_SOFT);
        assertSame(App.mainMenu, Kernel.instance.section);
        select(MainMenu.ABOUT);
        assertEquals("CREDITS", text.cadenas[0]);
        key(FIRE);
        assertSame(App.mainMenu, Kernel.instance.section);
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
}
