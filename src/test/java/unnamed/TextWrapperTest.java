/*
 * Checks TextWrapper.wrap against the running phone's small, bold, proportional font: lines stay
 * under the width, newlines are kept, breaks fall after hyphens, an overlong word stands alone,
 * and empty input gives no lines.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** Wrapping, measured with the phone's own font. */
public class TextWrapperTest {

    private static Font font;

    @BeforeClass
    public static void phoneFont() {
        // Starts the app only if no earlier test class has, so the font comes from the live phone.
        if (Phone.midlet() == null) {
            Phone.startToMenu();
        }
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    @Test
    public void linesStayUnderTheWidth() {
        String[] lines = TextWrapper.wrap("the quick brown fox jumps over the lazy dog again and again", font, 80);
        assertTrue(lines.length > 2);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Each line must stay strictly below 80 wide, and joining the lines gives back the
            // whole text, so the spaces stay at the ends of lines.
            assertTrue(lines[i], font.stringWidth(lines[i]) < 80);
            all.append(lines[i]);
        }
        assertEquals("the quick brown fox jumps over the lazy dog again and again", all.toString());
    }

    @Test
    public void newlinesAndBlankLinesAreKept() {
        assertArrayEquals(new String[]{"one", "", "two"}, TextWrapper.wrap("one\n\ntwo", font, 150));
    }

    @Test
    public void hyphensBreakAndAWiderWordStandsAlone() {
        // A width two pixels over "abcdef-" lets the break fall after the hyphen, which stays on
        // the first line.
        int width = font.stringWidth("abcdef-") + 2;
        assertArrayEquals(new String[]{"abcdef-", "ghijkl"}, TextWrapper.wrap("abcdef-ghijkl", font, width));
        String[] lines = TextWrapper.wrap("a abcdefghijklmnop b", font, font.stringWidth("abcd"));
        assertEquals("abcdefghijklmnop ", lines[1]);
    }

    @Test
    public void emptyTextGivesNoLines() {
        assertEquals(0, TextWrapper.wrap("", font, 100).length);
    }
}
