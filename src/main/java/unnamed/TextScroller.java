/*
 * Lays out text in a box and draws it frame by frame in one of seven effects: 0 a static page, 1 a
 * looping auto-scroll, 2 a typewriter, 3 fading pages that scroll one line at a time, 4 outlined
 * text that rises in and fades out, 5 a one-line marquee that ends, and 6 an endless one-line
 * ticker. setWrappedText or setText must run first to set the font, box size, lines and effect.
 * render is then called once per frame and advances the effect's counters as it draws. Callers
 * poll the public finished flag to learn when a finite effect is done, and getInstance hands out
 * one shared object.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextScroller {

    /**
     * Registers itself as the shared instance, so after the first getInstance call later calls
     * return this same object.
     */
    private TextScroller() {
        instance = this;
    }

    /**
     * Builds a separate scroller that is not stored in instance, so getInstance never returns it.
     */
    public TextScroller(int m) {
    }

    public static TextScroller instance;
    /**
     * Sub-state for effects 3 and 4. render moves it among 0 to 4 as the text fades in, holds,
     * scrolls and fades out.
     */
    public int mode;

    /**
     * In effect 3 this makes the last page hold in mode 2 instead of fading out. setWrappedText
     * clears it, and setText leaves it as it was.
     */
    private boolean  holdAtEnd;
    /**
     * Each mode starts from a fixed colour step. Mode 3 starts at the last shadow index so the
     * rise-in counts down to 0. Mode 1 starts at index 0 with a fresh frame count, and mode 0
     * starts the fade-in at index 0. Any other mode keeps the current index, so mode 4 continues
     * from wherever colorIndex is.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode == 3) {
            this.colorIndex = this.TEXT_SHADOWS.length - 1;
            this.frameCount = 0;
        } else if (this.mode == 1) {
            this.frameCount = 0;
            this.colorIndex = 0;
        } else{

            if (this.mode == 0) {
                this.colorIndex = 0;
            }
        }
    }
    /**
     * Only effects 3 and 4 choose a starting sub-mode. For the other effects mode keeps its old
     * value, which their render cases do not read.
     */
    private void setEffect(int effect) {
        this.effect = effect;
        if (this.effect == 3) {
            this.setMode(0);
        } else if (this.effect == 4) {
            this.setMode(1);
        }
    }

    /**
     * For the line effects the value is a line index; for effect 6 it is a pixel offset.
     */
    public void resetScroll(int initialScroll) {
        this.scrollLine = initialScroll;
        this.highlightLine = initialScroll;
        this.charPos = 0;
    }

    public static TextScroller getInstance() {
        if (instance == null) {
            return new TextScroller();
        }
        return instance;
    }

    /**
     * Moving highlightLine along with the page makes the typewriter start again on the first line
     * of the new page.
     */
    public void scrollBy(int lines) {
        this.scrollLine += lines;
        this.highlightLine = this.scrollLine;
    }


    /**
     * Prepares wrapped multi-line text and resets scrolling and the finished flag. Example: a
     * height of 60 with a 14-pixel font gives linesPerScreen 4, by integer division.
     */
    public void setWrappedText(String text, Font font, int width, int height, int effect, boolean fromTop) {
        this.font = font;
        setEffect(effect);
        this.finished = false;
        resetScroll(0);
        // A box shorter than one font line is raised to one line, so linesPerScreen is at least 1.
        if (height < font.getHeight()) {
            height = font.getHeight();
        }
        this.lineHeight = height;

        // The width is raised to at least one '哈' glyph, so a character of that width fits on a
        // line.
        if (width < font.charWidth('哈')) {
            width = font.charWidth('哈');
        }

        this.maxWidth = width;
        this.linesPerScreen = this.lineHeight / this.font.getHeight();
        this.lines = wrapText(text);
        // With null text, lines becomes null and lineCount keeps its earlier value.
        if (this.lines != null) {
            this.lineCount = this.lines.length;
        }
        this.holdAtEnd = false;
        this.frameCount = 0;
    }

    // Splits the text into lines no wider than maxWidth; tabs become seven spaces.
    private String[] wrapText(String text) {
        if (text == null) {
            return null;
        }
        int charIdx = 0;
        int lineWidth = 0;
        Vector lineVector = new Vector();
        // Each line is cut off the front of text when it is emitted, so charIdx and lineWidth only
        // measure the current line. Example: maxWidth 20 and 6-pixel characters on "abcdefg" give
        // "abc" (18 pixels, since d would make 24), then "def", then "g".
        while (text.length() > charIdx) {

            char ch = text.charAt(charIdx);
            switch (ch) {
                // The newline itself is dropped, and consecutive newlines yield empty lines.
                case '\n':
                {
                    lineVector.addElement(text.substring(0, charIdx));
                    text = text.substring(charIdx + 1);
                    lineWidth = 0;
                    charIdx = 0;
                    break;
                }
                case '\t':
                {
                    // charIdx is not advanced, so the next pass measures the first inserted space.
                    StringBuffer sb = new StringBuffer(text);
                    sb.deleteCharAt(charIdx);
                    sb.insert(charIdx, "       ");
                    text = sb.toString();
                    break;
                }
                default:
                {
                    // The overflowing character is not consumed: it starts the next line and is
                    // measured again against a width of zero.
                    if (lineWidth + font.charWidth(ch) > maxWidth) {
                        lineVector.addElement(text.substring(0, charIdx));
                        text = text.substring(charIdx);
                        lineWidth = 0;
                        charIdx = 0;
                    } else {
                        lineWidth += font.charWidth(ch);
                        charIdx++;
                    }
                    break;
                }
            }

        }
        // The remainder is always added, so empty text gives one empty line and a trailing newline
        // gives an empty last line.
        lineVector.addElement(text);
        String[] result = new String[lineVector.size()];
        lineVector.copyInto(result);
        return result;
    }

    /**
     * Sets one unwrapped line for the marquee effects, so lineCount is 1. Effect 6 starts at the
     * raw width argument, before the clamp below, so its text enters at the right edge of the box.
     */
    public void setText(String text, Font font, int width, int height, int effect) {
        this.font = font;
        setEffect(effect);
        if(effect==5)
            this.resetScroll(0);
        else if(effect==6)
            this.resetScroll(width);
        this.finished = false;
        if (height < font.getHeight()) {
            height = font.getHeight();
        }
        this.lineHeight = height;
        if (width < font.charWidth('哈')) {
            width = font.charWidth('哈');
        }
        this.maxWidth = width;
        this.linesPerScreen = this.lineHeight / this.font.getHeight();
        this.lines = new String[]{text};
        if (this.lines != null) {
            this.lineCount = this.lines.length;
        }

        this.frameCount = 0;
    }

    /**
     * Must be called once per frame. Apart from effect 0, each case both draws and advances its
     * counters, so every animation's speed is counted in render calls. Rows are spaced by
     * this.font's height and anchored with 20, which is Graphics.TOP | Graphics.LEFT.
     */
    public void render(Graphics g, int originX, int originY, int color, int height) {
        g.setColor(color);
        g.setFont(this.font);
        switch (this.effect) {
            // Draws one outlined page from scrollLine. It changes no state and ignores finished.
            case 0: {
                for (int i = this.scrollLine; i - this.scrollLine < this.linesPerScreen && i < this.lines.length; ++i) {
                    drawOutlinedText(g, this.lines[i], originX, originY + this.font.getHeight() * (i - this.scrollLine), 20, this.font);
                }
                break;
            }
            // Lines above highlightLine are drawn whole, and highlightLine is drawn up to charPos.
            // Because frameCount is bumped first, one character is added on every second call.
            case 2: {
                ++this.frameCount;
                if (!this.finished) {
                    for (int i = this.scrollLine; i - this.scrollLine < this.linesPerScreen && i < this.lines.length; ++i) {
                        if (i < this.highlightLine) {
                            g.drawString(this.lines[i], originX, originY + this.font.getHeight() * (i - this.scrollLine), 20);
                        }
                        if (i == this.highlightLine) {
                            g.drawSubstring(this.lines[i], 0, this.charPos, originX, originY + this.font.getHeight() * (i - this.scrollLine), 20);
                            if (this.frameCount % 2 == 0) {
                                // An empty line has nothing to type and is complete at once.
                                if (this.charPos != this.lines[i].length()) {
                                    ++this.charPos;
                                }
                                // When a line completes, frameCount restarts, so the ten-frame
                                // waits below count from the end of the last typed line.
                                if (this.charPos == this.lines[i].length() && this.highlightLine - this.scrollLine < this.linesPerScreen) {
                                    ++this.highlightLine;
                                    this.charPos = 0;
                                    this.frameCount = 0;
                                }
                            }
                        }
                    }
                    if (this.highlightLine - this.scrollLine == this.linesPerScreen && this.frameCount == 10) {
                        this.scrollBy(this.linesPerScreen);
                        if (this.scrollLine >= this.lineCount) {
                            this.finished = true;
                        }
                    } else if (this.highlightLine == this.lineCount && this.frameCount == 10) {
                        this.finished = true;
                    }
                    break;
                }
                break;
            }
            case 3: {
                if (!this.finished) {
                    // Fade-in advances one colour step per frame and switches to the hold mode on
                    // reaching the last TEXT_COLORS index. With five colours, indices 0 to 3 are
                    // each shown once.
                    if (this.mode == 0) {
                        g.setColor(this.TEXT_COLORS[this.colorIndex]);
                        for (int i = this.scrollLine; i - this.scrollLine < this.linesPerScreen && i < this.lines.length; ++i) {
                            g.drawString(this.lines[i], originX, originY + this.font.getHeight() * (i - this.scrollLine), 20);
                        }
                        ++this.colorIndex;
                        if (this.colorIndex == this.TEXT_COLORS.length - 1) {
                            this.frameCount = 0;
                            this.mode = 1;
                            break;
                        }
                        break;
                    } else if (this.mode == 1) {
                        g.setColor(this.TEXT_COLORS[this.colorIndex]);
                        for (int i = this.scrollLine; i - this.scrollLine < this.linesPerScreen && i < this.lines.length; ++i) {
                            g.drawString(this.lines[i], originX, originY + this.font.getHeight() * (i - this.scrollLine), 20);
                        }
                        ++this.frameCount;
                        if (this.frameCount >= 20) {
                            if (this.scrollLine < this.lineCount - this.linesPerScreen) {
                                // The scroll starts at length - 2, so its first frame already
                                // shows a crop.
                                this.colorIndex = this.TEXT_COLORS.length - 2;
                                this.mode = 3;
                                break;
                            } else if (this.holdAtEnd) {
                                this.mode = 2;
                                break;
                            } else if (this.frameCount >= 40) {
                                this.mode = 4;
                                this.frameCount = 0;
                                break;
                            }
                        }
                        break;
                    } else if (this.mode == 3) {
                        // topCrop grows toward a full line as colorIndex falls. linesPerScreen + 1
                        // rows are drawn so the incoming line shows at the bottom. Example: five
                        // colours and a 12-pixel font give crops 3, 6, 9 and 12 for indices 3 to
                        // 0. The next step calls scrollBy(1) and the crop returns to 0, leaving
                        // the text exactly where the 12-pixel crop had put it.
                        int topCrop = (this.TEXT_COLORS.length - 1 - this.colorIndex) * this.font.getHeight() / (this.TEXT_COLORS.length - 1);
                        for (int i = this.scrollLine; i - this.scrollLine < this.linesPerScreen + 1 && i < this.lines.length; ++i) {
                            // The outgoing top line takes the falling colour, and the other lines
                            // keep the last one.
                            if (i == this.scrollLine) {
                                g.setColor(this.TEXT_COLORS[this.colorIndex]);
                            } else {
                                g.setColor(this.TEXT_COLORS[this.TEXT_COLORS.length - 1]);
                            }
                            g.drawString(this.lines[i], originX, originY + this.font.getHeight() * (i - this.scrollLine) - topCrop, 20);
                        }
                        --this.colorIndex;
                        if (this.colorIndex == -1) {
                            this.colorIndex = this.TEXT_COLORS.length - 1;
                            this.frameCount = 0;
                            this.mode = 1;
                            this.scrollBy(1);
                            return;
                        }
                        break;
                    } else {
                        // Holds the last page at the current colour and never ends.
                        if (this.mode == 2) {
                            g.setColor(this.TEXT_COLORS[this.colorIndex]);
                            for (int i = this.scrollLine; i - this.scrollLine < this.linesPerScreen && i < this.lines.length; ++i) {
                                g.drawString(this.lines[i], originX, originY + this.font.getHeight() * (i - this.scrollLine), 20);
                            }
                            break;
                        } else if (this.mode == 4) {
                            g.setColor(this.TEXT_COLORS[this.colorIndex]);
                            for (int i = this.scrollLine; i - this.scrollLine < this.linesPerScreen && i < this.lines.length; ++i) {
                                g.drawString(this.lines[i], originX, originY + this.font.getHeight() * (i - this.scrollLine), 20);
                            }
                            --this.colorIndex;
                            if (this.colorIndex == -1) {
                                this.finished = true;
                                return;
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                } 
                break;
            }
            case 1: {
                // Rows are spaced by this.font's height but drawn in GameConstants.smallFont,
                // which drawOutlinedText also leaves set on g.
                ++this.frameCount;
                if (!this.finished) {
                    for (int i = this.scrollLine; i - this.scrollLine < this.linesPerScreen && i < this.lines.length; ++i) {
                        this.drawOutlinedText(g, this.lines[i], originX, originY + this.font.getHeight() * (i - this.scrollLine), 20, GameConstants.smallFont);
                    }
                    // Scrolls one line every fifth frame. After showing the last full page it jumps
                    // back to the top, so the text loops and never sets finished.
                    if (this.frameCount % 5 != 0 || this.scrollLine > this.lines.length - this.linesPerScreen) {
                        break;
                    }
                    // Example: with 6 lines and 3 per page, scrollLine goes 0, 1, 2, 3 on every
                    // fifth frame, and the step to 4 resets it to 0. With fewer lines than a page,
                    // the test above always breaks and the text never moves.
                    ++this.scrollLine;
                    if (this.scrollLine != this.lines.length - this.linesPerScreen + 1) {
                        break;
                    }
                    this.frameCount = 0;
                    this.scrollLine = 0;
                    return;
                }
                break;
            }
            case 4: {
                if (!this.finished) {
                    // Draws the page in the TEXT_SHADOWS/TEXT_HIGHLIGHTS pair at colorIndex. The
                    // other modes animate into and out of this state.
                    if (this.mode == 1) {
                        for (int i = this.scrollLine; i - this.scrollLine < this.linesPerScreen && i < this.lines.length; ++i) {
                            drawOutlined(g, this.lines[i], originX, originY + this.font.getHeight() * (i - this.scrollLine), this.TEXT_SHADOWS[this.colorIndex], this.TEXT_HIGHLIGHTS[this.colorIndex], 20);
                        }
                        return;
                    } else if (this.mode == 3) {
                        // In the rise-in, rows sit one line lower, minus topCrop, and only the
                        // bottom row takes the changing colour pair. frameCount is reset each time
                        // it reaches 1, so colorIndex drops one step per frame. Example: five
                        // pairs and a 12-pixel font give crops 0, 3, 6, 9 and 12 for indices 4 to
                        // 0. The rows then sit at their normal places and mode 1 takes over at
                        // index 0.
                        int topCrop = (this.TEXT_SHADOWS.length - 1 - this.colorIndex) * this.font.getHeight() / (this.TEXT_SHADOWS.length - 1);
                        for (int i = this.scrollLine; i - this.scrollLine < this.linesPerScreen && i < this.lines.length; ++i) {
                            int colorIdx = 0;

                            if ((i - this.scrollLine) >= this.linesPerScreen - 1) {
                                colorIdx = this.colorIndex;
                            }
                            drawOutlined(g, this.lines[i], originX, originY + this.font.getHeight() * (i - this.scrollLine + 1) - topCrop, this.TEXT_SHADOWS[colorIdx], this.TEXT_HIGHLIGHTS[colorIdx], 20);
                        }
                        ++this.frameCount;
                        if (this.frameCount == 1) {
                            this.frameCount = 0;
                            --this.colorIndex;
                            if (this.colorIndex == -1) {
                                this.colorIndex = 0;
                                this.mode = 1;
                            }
                        }
                        break;
                    } else {
                        // Fade-out raises colorIndex by 2 per frame. From index 0, pairs 0, 2 and
                        // 4 are drawn, and finished is set on the third frame.
                        if (this.mode == 4) {
                            for (int i = this.scrollLine; i - this.scrollLine < this.linesPerScreen && i < this.lines.length; ++i) {
                                drawOutlined(g, this.lines[i], originX, originY + this.font.getHeight() * (i - this.scrollLine), this.TEXT_SHADOWS[this.colorIndex], this.TEXT_HIGHLIGHTS[this.colorIndex], 20);
                            }
                            this.colorIndex += 2;
                            if (this.colorIndex >= this.TEXT_SHADOWS.length) {
                                this.finished = true;
                            }
                        }
                        break;
                    }
                } 
                break;
            }
            case 5: {
                // The text pauses 12 frames at offset 0, then slides left 6 pixels per frame until
                // its right end reaches the box edge. It then pauses 12 frames and sets finished;
                // text that already fits finishes after the first pause. Example: a 100-pixel text
                // in a 70-pixel box moves through 0, 6 and so on to 30, then waits. The clip set
                // here stays on g after render returns.
                if (!this.finished) {
                    g.setClip(originX, originY, this.maxWidth, lineHeight);
                    drawOutlinedText(g, lines[0], originX - scrollLine, originY, 20, font);

                    if (scrollLine == 0) {
                        frameCount++;
                        if (frameCount == 12) {
                            frameCount = 0;
                            if (scrollLine < font.stringWidth(lines[0]) - maxWidth) {
                                scrollLine += 6;
                            } else {
                                finished = true;
                            }
                        }
                    } else {
                        if (scrollLine < font.stringWidth(lines[0]) - maxWidth) {
                            scrollLine += 6;
                        } else {
                            frameCount++;
                            if (frameCount == 12) {
                                finished = true;
                            }
                        }
                    }
                }
                break;
            }
            case 6: {
                // The text moves left 4 pixels per frame. Once it lies wholly left of originX, it
                // restarts at maxWidth, and finished is never set. Example: a 50-pixel text in an
                // 80-pixel box is drawn from 80 down to -48, then restarts at 80.
                if (!this.finished) {
                    g.setClip(originX, originY, this.maxWidth, lineHeight);
                    drawOutlinedText(g, lines[0], originX + scrollLine, originY, 20, font);
                    scrollLine -= 4;
                    if (scrollLine < -(font.stringWidth(lines[0]))) {
                        scrollLine = maxWidth;
                    }
                }
                break;
            }
        }
    }

    /**
     * Stamps the text in colour1 at the four neighbouring one-pixel offsets, then draws colour2 on
     * top at the exact spot, which gives a one-pixel outline. colour2 is left set on g.
     */
    private static void drawOutlined(Graphics g, String text, int x, int y, int colour1, int colour2, int anchor) {
        g.setColor(colour1);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(colour2);
        g.drawString(text, x, y, anchor);
    }

    public void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, Font font) {
        g.setFont(font);
        // Uses the first shadow and highlight pair as outline and fill; the font set on g stays
        // set after the call.
        drawOutlined(g, text, x, y, this.TEXT_SHADOWS[0], this.TEXT_HIGHLIGHTS[0], anchor);
    }

    public void drawBlockText(Graphics g, String text, int x, int y, int anchor, int frontColour, int backColour, Font font) {
        g.setFont(font);
        // backColour outlines the text and frontColour fills it, at the given anchor.
        drawOutlined(g, text, x, y, backColour, frontColour, anchor);

    }
    /**
     * Five-step colour ramp for effect 3. colorIndex runs over it in both directions, and the last
     * entry is the resting colour for lines below the scrolling top line.
     */
    private int[] TEXT_COLORS = new int[]{3355443, 6710886, 8421504, 13421772, 16777215};
    /**
     * TEXT_SHADOWS and TEXT_HIGHLIGHTS are read in pairs at the same index, as outline and fill,
     * by effect 4 and at index 0 by the outline helpers. The two arrays must stay the same length.
     */
    private int[] TEXT_SHADOWS = new int[]{0, 1772800, 3545856, 5384192, 7157248};
    private int[] TEXT_HIGHLIGHTS = new int[]{16768512, 15187712, 13606912, 12091648, 10510848};


    /**
     * Lines of the current text; setText leaves a single entry.
     */
    private String[] lines;
    public int lineCount;
    /**
     * Height of the whole text box in pixels, not of one row. Effects 5 and 6 use it as the clip
     * height.
     */
    private int lineHeight;
    public int linesPerScreen;
    /**
     * First visible line for effects 0 to 4; a horizontal pixel offset for effects 5 and 6.
     */
    public int scrollLine;
    /**
     * Used by effect 2 only: the line being typed, followed by how many of its characters are
     * drawn.
     */
    private int highlightLine;
    private int charPos;
    private int effect;
    /**
     * Step in the colour arrays for effects 3 and 4. It also sets the scroll and rise offsets.
     */
    private int colorIndex;
    /**
     * Set when effect 2, 3, 4 or 5 ends. render never sets it for effects 0, 1 and 6, and every
     * case except 0 stops drawing once it is true.
     */
    public boolean finished;
    /**
     * Frames counted by the current effect; each effect resets it at its own points.
     */
    private int frameCount;

    public int maxWidth;
    public Font font;

}
