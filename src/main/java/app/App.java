package app;

import com.movilenio.game.Kernel;

import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import talrovex.BitmapFont;

/**
 * The MIDlet. Its first start creates the Kernel and the sections and enters the main menu.
 */
public class App extends MIDlet {

    public static MainMenu mainMenu;
    public static TextScreen textScreen;
    public static Game game;

    protected void startApp() {
        // A resumed MIDlet still shows the Kernel.
        if (Display.getDisplay(this).getCurrent() == null) {
            new Kernel(this);
            mainMenu = new MainMenu();
            textScreen = new TextScreen();
            game = new Game();
            mainMenu.startup = getAppProperty("MIDlet-Version");
            Kernel.instance.setGameSection(mainMenu);
            Display.getDisplay(this).setCurrent(Kernel.instance);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * The lines of a text resource, read as UTF-8 unless another encoding is named. Given a font,
     * each line is word-wrapped to fit width pixels.
     */
    public static String[] loadLines(String resource, BitmapFont font, int width, String encoding) {
        Vector lines = new Vector();
        try {
            InputStreamReader in = new InputStreamReader(App.class.getResourceAsStream(resource), encoding == null ? "UTF-8" : encoding);
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = in.read();
                if (c == '\n' || (c == -1 && line.length() > 0)) {
                    String rest = line.toString();
                    while (font != null && font.stringWidth(rest) > width) {
                        // Cut at the last space that fits, or inside a word too long for a line.
                        int cut = rest.length();
                        while (cut > 0 && font.stringWidth(rest.substring(0, cut)) > width) {
                            cut = rest.lastIndexOf(' ', cut - 1);
                        }
                        if (cut <= 0) {
                            for (cut = 1; font.stringWidth(rest.substring(0, cut + 1)) <= width; cut++) {
                            }
                        }
                        lines.addElement(rest.substring(0, cut));
                        rest = rest.substring(cut).trim();
                    }
                    lines.addElement(rest);
                    line.setLength(0);
                } else if (c != '\r' && c != -1) {
                    line.append((char) c);
                }
            } while (c != -1);
            in.close();
        } catch (Exception e) {
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
