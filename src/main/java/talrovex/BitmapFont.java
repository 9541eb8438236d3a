/*
 * Reads a glyph descriptor, then measures and draws text from one image strip. The constructor
 * fills three parallel structures, chars, widths and offsets, where a character's index in chars
 * gives its width and its x in the strip. stringWidth and drawString both look characters up by
 * that index. Characters missing from chars, or all of them if loading failed, measure 0 and draw
 * nothing.
 */
package talrovex;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font drawn from a strip of glyphs. The descriptor names the strip's image on its first line,
 * then has a line for each glyph, in strip order: the character, a space and its width in pixels.
 */
public class BitmapFont {

    public Image image;
    public String chars = "";
    public byte[] widths;
    public short[] offsets;
    public int fontHeight;

    public BitmapFont(String descriptor) {
        try {
            InputStream in = getClass().getResourceAsStream(descriptor);
            StringBuffer buffer = new StringBuffer();
            int c;
            // Each byte becomes one char.
            while ((c = in.read()) != -1) {
                if (c != '\r') {
                    buffer.append((char) c);
                }
            }
            in.close();
            String text = buffer.toString();
            int end = text.indexOf('\n');
            image = Image.createImage(text.substring(0, end));
            fontHeight = image.getHeight();
            // A glyph's line takes at least four characters.
            widths = new byte[text.length() / 4];
            offsets = new short[widths.length];
            StringBuffer glyphs = new StringBuffer();
            for (int start = end + 1, x = 0; start < text.length(); start = end + 1) {
                end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                int i = glyphs.length();
                glyphs.append(text.charAt(start));
                // x sums the widths before this glyph: widths 5 and 3 put the third glyph at 8.
                offsets[i] = (short) x;
                // The width follows the character and a space; a byte holds it correctly up to
                // 127.
                widths[i] = (byte) Integer.parseInt(text.substring(start + 2, end));
                x += widths[i];
            }
            chars = glyphs.toString();
        } catch (Exception e) {
        }
    }

    public int getHeight() {
        return fontHeight;
    }

    public int getAdvance(char c) {
        int i = chars.indexOf(c);
        return i < 0 ? 0 : widths[i];
    }

    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += getAdvance(s.charAt(i));
        }
        return w;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        // Only HCENTER and VCENTER move the point; otherwise x and y are the top-left corner.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(s) >> 1;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= fontHeight >> 1;
        }
        for (int i = 0; i < s.length(); i++) {
            // indexOf finds the first match, so a character listed twice always uses its first
            // glyph.
            int k = chars.indexOf(s.charAt(i));
            if (k >= 0) {
                g.drawRegion(image, offsets[k], 0, widths[k], fontHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                x += widths[k];
            }
        }
    }
}
