/*
 * Each test builds a scroller with wrapped() and renders it frame by frame into an offscreen
 * 176x208 image, then checks the public fields finished and scrollLine. Phone.boot runs once,
 * before any scroller exists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text in a box, one frame per render: the typewriter (effect 2) and the auto-scroll (effect 1).
 */
public class TextScrollerTest {
    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    static TextScroller wrapped(String text, int lines, int effect) {
        Font font = Font.getDefaultFont();
        TextScroller scroller = new TextScroller(0);
        // The box height is the font height times lines, so exactly that many wrapped lines fit on
        // a screen; the width is fixed at 150 px.
        scroller.setWrappedText(text, font, 150, font.getHeight() * lines, effect, false);
        return scroller;
    }

    @Test
    public void typewriterTypesPastABlankLineToTheEnd() {
        TextScroller text = wrapped("ab\n\ncd", 3, 2);
        Graphics g = Image.createImage(176, 208).getGraphics();
        // The 100-frame cap ends the loop if the typewriter never finishes, so the test fails
        // instead of hanging.
        for (int i = 0; i < 100 && !text.finished; i++) {
            text.render(g, 0, 0, 0, 0);
        }
        assertTrue(text.finished);
    }

    @Test
    public void autoScrollShowsTheLastPageThenLoops() {
        TextScroller text = wrapped("1\n2\n3\n4\n5", 2, 1);
        Graphics g = Image.createImage(176, 208).getGraphics();
        int last = 0;
        boolean looped = false;
        for (int i = 0; i < 100; i++) {
            text.render(g, 0, 0, 0, 0);
            last = Math.max(last, text.scrollLine);
            looped |= last == 3 && text.scrollLine == 0;
        }
        assertEquals("the last page, lines 4 and 5, is drawn", 3, last);
        assertTrue("then the top again", looped);
    }
}
