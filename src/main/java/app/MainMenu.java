/*
 * Runs the game's front end as one GameSection driven by a state field: an operator card image,
 * then a splash image, then a bouncing-dots logo animation, then a one-line carousel menu. doFrame
 * advances the state each tick and paint draws whichever state is current, while keyPressed acts
 * only once the menu state (1) is reached. The menu shows one option at a time between animated
 * arrows, with a main list and a play-mode sublist sharing the op index. Selections hand control
 * to sections held in App through Kernel.setGameSection, and the static font and line height are
 * shared with TextScreen.
 */
package app;

import com.movilenio.game.GameSection;
import com.movilenio.game.Kernel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import talrovex.BitmapFont;

public class MainMenu extends GameSection {

    /**
     * Line spacing in pixels, the font height plus 2, set in initSection and used by TextScreen as
     * its line pitch.
     */
    public static byte incY;
    /**
     * Loaded once in loadResources and kept across sections; TextScreen draws with it too.
     */
    public static BitmapFont font;
    /**
     * Startup phase: -1 card, 0 splash, -2 logo, 1 menu; the constructor replaces this initial 1
     * with -1.
     */
    private byte state = 1;
    /**
     * Frames left in the card phase; starting at 45, the card lasts 46 ticks because doFrame tests
     * timer-- == 0, which is true only when the value before decrementing is 0.
     */
    private short timer = 1 * 45;
    /*imagenes*/
    public Image background;

    /* opciones del menu */
    public static final int PLAY = 0;
    public static final int CONTINUE = 1;
    public static final int SOUND = 2;
    public static final int HELP = 3;
    public static final int ABOUT = 4;
    public static final int EXIT = 5;
    public static final int ON = 6;
    public static final int OFF = 7;

    /**
     * Values of menu: the main list, or the play-mode sublist whose entries come from options[8 +
     * op].
     */
    public static final byte MENU_PRINCIPAL = 0;
    public static final byte MENU_MODALIDAD = 1;
    public String startup;
    public byte op = MainMenu.PLAY;
    public String[] options;
    /**
     * desp swings between -2 and 2 by inc each frame, shifting the arrows in and out.
     */
    public byte desp = 2;
    public byte inc = 1;
    public boolean bSound = true;
    public byte menu;
    /**
     * Highest selectable op in the current list: EXIT for the main list, 2 for the mode list,
     * where the last entry means back.
     */
    public byte ultimaOpcion;
    public Object music;
    /**
     * Baseline of the menu line, halfway between the bottom of the title image and the bottom of
     * the screen.
     */
    public int yMenu;
    public int wScreen;
    public int hScreen;
    public Image LOGO_image;
    public final static int LOGO_BG_COLOR = 0xFF6600;
    public final static int LOGO_TIME = 2;  // [seconds]
    /**
     * Counts down only while both dots rest on LOGO_PY; it starts at LOGO_TIME seconds converted
     * to frames.
     */
    public int LOGO_timer;  // [ticks]
    public Image LOGO_point;
    /**
     * Vertical offset and speed of each dot relative to the logo image; the dots fall in from
     * above and bounce.
     */
    public int LOGO_py1, LOGO_pdy1;
    public int LOGO_py2, LOGO_pdy2;
    /**
     * Horizontal offsets of the two dots from the logo's left edge.
     */
    public final static int LOGO_px1 = 73;
    public final static int LOGO_px2 = 97;
    public final static int LOGO_PY = 8;

    public MainMenu() {
        state = -1;
    }

    public void loadResources() {
        super.loadResources();
        if (font == null) {
            font = new BitmapFont("/font.fnt");
        }
    }

    public void loadTitle() {
        background = Kernel.instance.loadImage("/portada.png");
        // Example: a screen 208 high and an image 120 high give 164, midway between the image's
        // bottom and the screen's bottom, since paint draws the image at the top.
        yMenu = (Kernel.instance.getHeight() + background.getHeight()) >> 1;

    }

    public boolean initSection() {
        Kernel.instance.keyStatus = 0;
        incY = (byte)(font.fontHeight + 2);
        // menu.txt lines are indexed by the option constants: entries 0 to 7 are the main options
        // plus the ON and OFF labels, and the play-mode entries start at 8.
        options = App.loadLines("/menu.txt", null, 0, null);
        menu = MENU_PRINCIPAL;
        ultimaOpcion = EXIT;
        // <sound>
        try {
            music = Kernel.instance.openMusic("/sound.mid", "audio/midi");
            // On first entry state is still -1, so the music waits until the logo finishes and
            // doFrame starts it; it plays here only when the menu is re-entered. If opening
            // throws, music stays null and navigation skips the SOUND entry.
            if (state == 1 && bSound) {
                Kernel.instance.playMusic(music, 1);
            }
        } catch (Exception e) {
        }
        return true;
    }

    public void endSection() {
    }

    public void freeResources() {
        super.freeResources();
        background = null;
        for (int i = 0; i < options.length; i++) {
            options[i] = null;
        }
        options = null;
        if (music != null) {
            Kernel.instance.closeMusic(music);
        }
        music = null;
        System.gc();
    }

    public void keyPressed(int key) {
        if (state == 1) {
            // Up or Left
            if (key == Kernel.instance.keyMap[10] || key == Kernel.instance.keyMap[8]) {
                // Moving up, SOUND is skipped before CONTINUE, so from HELP with neither available
                // the cursor lands on PLAY; both skips apply only to the main list.
                op--;
                if (op < 0) {
                    op = ultimaOpcion;
                }
                if (op == SOUND && music == null && menu == MENU_PRINCIPAL) {
                    op--;
                }
                if (op == CONTINUE && !App.game.bExitTemp && menu == MENU_PRINCIPAL) {
                    op--;
                }
            }
            // Down or Right
            if (key == Kernel.instance.keyMap[11] || key == Kernel.instance.keyMap[9]) {
                // Moving down, CONTINUE is checked before SOUND, mirroring the up case so both
                // skips chain: PLAY goes straight to HELP when there is no saved game and no
                // music.
                op++;
                if (op > ultimaOpcion) {
                    op = 0;
                }
                if (op == CONTINUE && !App.game.bExitTemp && menu == MENU_PRINCIPAL) {
                    op++;

                }
                if (op == SOUND && music == null && menu == MENU_PRINCIPAL) {
                    op++;
                }
            }

            // Select
            if (key == Kernel.instance.keyMap[12]
                    || key == Kernel.instance.keyMap[13]
                    || key == Kernel.instance.keyMap[14]
                    || key == Kernel.instance.keyMap[4]) {
                switch (menu) // menu1 (submenu)
                {
                    case MENU_PRINCIPAL:
                        switch (op) {
                            case PLAY:
                                // Entering the mode list keeps op at PLAY (0); ultimaOpcion 2
                                // makes the third entry the back option.
                                menu = MENU_MODALIDAD;
                                ultimaOpcion = 2;
                                break;
                            case CONTINUE:
                                Kernel.instance.setGameSection(App.game);
                                break;
                            case SOUND:
                                // The music exists here, because navigation skips SOUND when music
                                // is null.
                                bSound = !bSound;
                                if (bSound) {
                                    Kernel.instance.playMusic(music, -1);
                                } else {
                                    Kernel.instance.stopMusic(music);
                                }
                                break;
                            case HELP:
                                App.textScreen.mode = TextScreen.MODE_HELP;
                                Kernel.instance.setGameSection(App.textScreen);
                                break;
                            case ABOUT:
                                App.textScreen.mode = TextScreen.MODE_CREDITS;
                                Kernel.instance.setGameSection(App.textScreen);
                                break;
                            case EXIT:
                                App.game.guardaPartida();
                                Kernel.instance.stop();
                                break;
                        }

                        break;
                    case MENU_MODALIDAD:
                        // The last mode entry returns to the main list; the others start a new
                        // game with op (0 or 1) as contraMovil and clear bExitTemp, which hides
                        // CONTINUE. Either way op goes back to PLAY.
                        if (op == ultimaOpcion) {
                            menu = MENU_PRINCIPAL;
                            ultimaOpcion = EXIT;
                        } else {
                            App.game.bExitTemp = false;
                            App.game.contraMovil = op;
                            App.game.maquinaEstados(0);
                        }
                        op = MainMenu.PLAY;
                        break;
                }
            }
        }
    }

    public void keyReleased(int key) {
    }

    public void doFrame() {
        switch (state) {
            case -2: // Logo
                // Music starts here, after the logo, on the first pass through the menu rather
                // than in initSection.
                if (LOGO_doframe()) {
                    background = null;
                    LOGO_done();
                    state = 1;
                    if (this.bSound && music != null) {
                        Kernel.instance.playMusic(music, 1);
                    }
                }
                break;
            case -1: // Card
                // Enables the loading without show message
                if (background == null) {
                    // Loaded on the first card frame; a failed load sets timer to 0, so the check
                    // below moves on in the same frame.
                    background = Kernel.instance.loadImage("/operador.png");
                    // In case of error, pass to next state
                    if (background == null) {
                        timer = 0;
                    }
                }
                // Pass to the next state
                if (timer-- == 0) {
                    background = null;
                    state = 0;
                    timer = 305;
                }
                break;
            case 0: // Splash
                if (background == null) {
                    background = Kernel.instance.loadImage("/splash.png");
                    // In case of error, pass to next state
                    if (background == null) {
                        timer = 0;
                    }
                    else {
                        // 20 frames, which last 21 ticks under the same timer-- == 0 test.
                        timer = 2 * 10;
                    }
                }
                // Pass to the next state
                if (timer-- == 0) {
                    background = null;
                    state = -2;
                    LOGO_init();
                }
                break;
            case 1: // Menu
                // Initials
                if (background == null) {
                    loadTitle();
                }

                // Animation
                if (desp == 2 || desp == -2) {
                    inc = (byte) -inc;
                }
                desp += inc;
                break;
        }
    }

    public void paint(Graphics g) {
        try {
            wScreen = Kernel.instance.getWidth();
            hScreen = Kernel.instance.getHeight();
            g.setClip(0, 0, wScreen, hScreen);
            switch (state) {
                case -2: // Logo
                    LOGO_paint(g);
                    break;
                case -1: // Card
                case 0: // Splash
                    // Fills with whatever colour the Graphics already holds; these phases set none
                    // before this.
                    g.fillRect(0, 0, Kernel.instance.getWidth(), Kernel.instance.getHeight());
                    // Paint the background image
                    if (background != null) {
                        drawCenteredImage(background, g);
                    }
                    // Version
                    if (startup != null) {
                        g.setColor(0x000000);
                        // startup, when set, is drawn centred, with its top one font height plus 5
                        // pixels above the screen's bottom.
                        font.drawString(g, startup, Kernel.instance.getWidth() >> 1, Kernel.instance.getHeight() - font.getHeight() - 5, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;
                case 1: // Menu
                    // Background
                    g.setColor(0x076D04);
                    g.fillRect(0, 0, this.wScreen, this.hScreen);

                    // Paint the title image
                    if (background != null) {
                        // Prevent that the menu was overlapped with the image
                        yMenu = (hScreen + background.getHeight()) >> 1;
                        // Example: height 160, image 150 and font 10 give 155, whose text would
                        // pass 160, so it is pulled back to 150.
                        if ((yMenu + font.fontHeight) > hScreen) {
                            yMenu = hScreen - font.fontHeight;
                        }
                        // Center the title in x
                        g.drawImage(background, wScreen>> 1, 0, Graphics.HCENTER | Graphics.TOP);

                        // Paint the menu
                        String menuText = "";
                        switch (menu) {
                            case MENU_PRINCIPAL:
                                menuText = options[op];
                                if (op == SOUND) {
                                    // The sound entry shows its state by appending the ON or OFF
                                    // label from the same file.
                                    menuText = menuText + " " + (bSound ? options[ON] : options[OFF]);
                                }
                                break;
                            case MENU_MODALIDAD:
                                menuText = options[8 + op];
                                break;
                        }
                        // Center the menu
                        int menuX = (Kernel.instance.getWidth() - font.stringWidth(menuText)) >> 1;
                        int menuStartX = menuX;
                        // The left arrow sits 5 pixels plus desp before the text and the right
                        // arrow the same distance after it, so the two move apart and together in
                        // step.
                        menuX -= font.getAdvance('<') + 5 + desp;

                        // Paint the arrows around the text
                        font.drawString(g, "<", menuX, yMenu, Graphics.VCENTER);
                        font.drawString(g, ">", menuStartX + font.stringWidth(menuText) + 5 + desp, yMenu, Graphics.VCENTER);
                        font.drawString(g, menuText, menuStartX, yMenu, Graphics.VCENTER);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * In MIDP anchor 0 means top-left, so these offsets centre the image on the screen.
     */
    public void drawCenteredImage(Image image, Graphics g) {
        g.drawImage(
                image,
                ((Kernel.instance.getWidth() - image.getWidth()) >> 1),
                ((Kernel.instance.getHeight() - image.getHeight()) >> 1), 0);
    }

    public void show(boolean show) {
        Kernel.instance.keyStatus = 0;
        Kernel.instance.pause(!show);

    }

    public void LOGO_init() {
        // <init>
        try {
            // Load failures are ignored and leave the images null; LOGO_paint then throws, and
            // paint's catch drops the rest of that frame.
            this.LOGO_image = Image.createImage("/m.png");
            this.LOGO_point = Image.createImage("/p.png");
        } catch (Exception e) {
        }
        // The second dot starts 50 pixels higher, so it lands after the first.
        this.LOGO_py1 = -100;
        this.LOGO_pdy1 = 0;
        this.LOGO_py2 = -150;
        this.LOGO_pdy2 = 0;
        // Example: with frameTicks of 50, 2 * 20 gives 40 frames of rest before the menu.
        this.LOGO_timer = LOGO_TIME * (1000 / Kernel.instance.frameTicks);
    }

    public void LOGO_done() {
        this.LOGO_point = null;
        this.LOGO_image = null;
    }

    public boolean LOGO_doframe() {
        // <physics>
        if (++this.LOGO_pdy1 > 9) {
            this.LOGO_pdy1 = 9;
        }
        // Past LOGO_PY the dot is clamped and bounces back at three quarters of its speed,
        // truncated toward zero: 9 becomes -6, and 1 becomes 0, which ends the bouncing.
        if ((this.LOGO_py1 += this.LOGO_pdy1) > LOGO_PY) {
            this.LOGO_py1 = LOGO_PY;
            this.LOGO_pdy1 = -this.LOGO_pdy1 * 3 / 4;
        }
        if (++this.LOGO_pdy2 > 9) {
            this.LOGO_pdy2 = 9;
        }
        if ((this.LOGO_py2 += this.LOGO_pdy2) > LOGO_PY) {
            this.LOGO_py2 = LOGO_PY;
            this.LOGO_pdy2 = -this.LOGO_pdy2 * 3 / 4;
        }
        // Once settled, each frame raises speed to 1, overshoots by a pixel, clamps, and the
        // bounce truncates back to 0, so this test stays true.
        if (this.LOGO_py1 == LOGO_PY && this.LOGO_pdy1 == 0 && this.LOGO_py2 == LOGO_PY && this.LOGO_pdy2 == 0) {
            this.LOGO_timer--;
        }
        // <conditions>
        if (this.LOGO_timer == 0 || Kernel.instance.keyStatus != 0) {
            return true;
        }
        return false;
    }

    public void LOGO_paint(Graphics g) {
        // <init>
        int w = Kernel.instance.getWidth();
        int h = Kernel.instance.getHeight();
        // Centres the logo; the dots are placed relative to its top-left corner.
        int x = (w - LOGO_image.getWidth()) >> 1;
        int y = (h - LOGO_image.getHeight()) >> 1;
        // <paint>
        g.setColor(LOGO_BG_COLOR);
        g.fillRect(0, 0, w, h);
        g.drawImage(LOGO_image, x, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(LOGO_point, x + LOGO_px1, y + LOGO_py1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(LOGO_point, x + LOGO_px2, y + LOGO_py2, Graphics.TOP | Graphics.LEFT);
    }
}
