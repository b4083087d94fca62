/*
 * Draws numbers from image strips holding one fixed-width cell per character, sliding the strip
 * under a clip rectangle so only the wanted cell shows. An instance is a floating number: advance
 * moves it over eight steps and sets how many times draw paints each character, and isActive turns
 * false on the ninth call. The static helpers draw digit strings from any strip without animation;
 * draw needs images filled by loadImages first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberSprite {
    private int y;
    private int x;
    private byte type;
    private int value;
    private int step;
    private int drawCount;
    private boolean shown;
    /**
     * Per-step y change and paint count: the number rises 8 three times, drops 8, rises 8 and
     * holds, ending 24 pixels above its start, while its paint count falls from 4 to 0.
     */
    private final int[] ySteps;
    private final int[] drawCounts;
    /**
     * Indexed by type in draw, so types 0 to 3 use the first four of the seven strips.
     */
    public static Image[] images;
    public static byte INC;
    public static byte DEC;
    public static byte INT;
    public static byte DIR;
    public static int digitWidth;
    private static int digitHeight;
    
    static {
        NumberSprite.INC = 0;
        NumberSprite.DEC = 1;
        NumberSprite.INT = 2;
        NumberSprite.DIR = 3;
        NumberSprite.images = new Image[7];
        // drawString spaces characters 12 pixels apart (digitWidth - 5) in 17-pixel cells, so
        // neighbouring cells overlap.
        NumberSprite.digitWidth = 17;
        NumberSprite.digitHeight = 16;
    }
    
    public NumberSprite(final int x, final int y, final byte type, final int value) {
        this.step = 0;
        // Zero until the first advance, so a new sprite draws nothing yet.
        this.drawCount = 0;
        this.shown = true;
        this.ySteps = new int[] { -8, -8, -8, 8, -8, 0, 0, 0 };
        this.drawCounts = new int[] { 4, 4, 4, 4, 3, 2, 1, 0 };
        this.x = x;
        this.y = y;
        this.type = type;
        this.value = value;
        this.step = 0;
        this.shown = true;
    }
    
    public static void loadImages() {
        for (int i = 0; i < NumberSprite.images.length; ++i) {
            NumberSprite.images[i] = ResourceLoader.loadImage(new StringBuffer().append("/n0").append(i).toString());
        }
    }
    
    public final boolean isActive() {
        return this.shown;
    }
    
    /**
     * For types up to DIR, each call applies the current step and the call after the eighth clears
     * shown; other types only count steps.
     */
    public final void advance() {
        if (this.type <= NumberSprite.DIR) {
            if (this.step < this.ySteps.length && this.shown) {
                this.y += this.ySteps[this.step];
                this.drawCount = this.drawCounts[this.step];
            }
            else {
                this.shown = false;
            }
        }
        // The step stops at ySteps.length, so it never indexes past the tables.
        if (this.step < this.ySteps.length) {
            ++this.step;
        }
    }
    
    public final void draw(final Graphics graphics) {
        if (this.type <= NumberSprite.DIR) {
            final Image image = NumberSprite.images[this.type];
            String str;
            // Types 1 and 2 get a plus sign, type 3 a minus sign, other types the bare value.
            if (this.type == 1 || this.type == 2) {
                str = new StringBuffer().append("+").append(this.value).append("").toString();
            }
            else if (this.type == 3) {
                str = new StringBuffer().append("-").append(this.value).append("").toString();
            }
            else {
                str = new StringBuffer().append(this.value).append("").toString();
            }
            this.drawString(graphics, image, str, this.x, this.y);
        }
    }
    
    // draws the text right-aligned at x, each character drawCount times
    private void drawString(final Graphics graphics, final Image image, final String s, final int x, final int y) {
        if (s == null || s.length() == 0) {
            return;
        }
        final char[] charArray = s.toCharArray();
        graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        for (int length = charArray.length, i = length - 1; i >= 0; --i) {
            // A paint count of zero skips the character, so the last step shows nothing.
            for (int j = 0; j < this.drawCount; ++j) {
                if (Character.isDigit(charArray[i])) {
                    final int digit = Integer.parseInt(new StringBuffer().append(charArray[i]).append("").toString());
                    // Character i's cell starts (length - i) * 12 pixels left of x and the strip
                    // shifts left by digit * 17: for "+25", '5' sits at x - 12, '2' at x - 24 and
                    // '+' at x - 36.
                    graphics.setClip(x - (length - i) * (NumberSprite.digitWidth - 5), y, NumberSprite.digitWidth, NumberSprite.digitHeight);
                    graphics.drawImage(image, x - (length - i) * (NumberSprite.digitWidth - 5) - digit * NumberSprite.digitWidth, y, 0);
                }
                else {
                    graphics.setClip(x - (length - i) * (NumberSprite.digitWidth - 5), y, NumberSprite.digitWidth, NumberSprite.digitHeight);
                    // Any non-digit, sign included, comes from cell 10 of the strip.
                    graphics.drawImage(image, x - NumberSprite.digitWidth * 10 - (length - i) * (NumberSprite.digitWidth - 5), y, 0);
                }
            }
        }
        graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
    }
    
    public static void drawText(final Graphics graphics, final Image image, final String str, int x, final int y, final int align) {
        if (str == null || str.length() == 0) {
            return;
        }
        final char[] charArray = str.toCharArray();
        final int cellWidth = image.getWidth() / 12;
        final int height = image.getHeight();
        // Only anchorTopRight shifts x left by the text width; other align values draw rightwards
        // from x. A 120-pixel strip gives 10-pixel cells spaced 9 apart, so "12:30" starts 45
        // pixels left of x.
        if (align != GameConstants.anchorTopLeft && align == GameConstants.anchorTopRight) {
            x -= charArray.length * (cellWidth - 1);
        }
        for (int i = 0; i < charArray.length; ++i) {
            int cell;
            if (Character.isDigit(charArray[i])) {
                cell = Integer.parseInt(new StringBuffer().append(charArray[i]).append("").toString());
            }
            else {
                // Cell 100 lies past the end of a twelve-cell strip, so characters other than
                // digits, ':' and '/' leave a blank gap.
                cell = 100;
                if (charArray[i] == ':') {
                    cell = 10;
                }
                else if (charArray[i] == '/') {
                    cell = 11;
                }
            }
            graphics.setClip(x + i * (cellWidth - 1), y, cellWidth, height);
            graphics.drawImage(image, x + i * (cellWidth - 1) - cell * cellWidth, y, 0);
        }
        graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
    }
    
    /**
     * Drops the strip references; loadImages must run again before any sprite is drawn.
     */
    public static void releaseImages() {
        for (int i = 0; i < NumberSprite.images.length; ++i) {
            NumberSprite.images[i] = null;
        }
    }
    
    public static void drawInt(final Graphics graphics, final Image image, final int value, final int x, final int y, final int reserved) {
        final String str;
        // The value must not be negative: the '-' would reach Integer.parseInt alone and throw
        // NumberFormatException.
        if ((str = new StringBuffer().append(value).append("").toString()) == null || str.length() == 0) {
            return;
        }
        final char[] charArray = str.toCharArray();
        graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        for (int length = charArray.length, i = length - 1; i >= 0; --i) {
            final int digit = Integer.parseInt(new StringBuffer().append(charArray[i]).append("").toString());
            // Ten digit cells per strip; digits step cellWidth - 5 pixels leftward from x, so
            // cells overlap.
            final int cellWidth = image.getWidth() / 10;
            final int height = image.getHeight();
            graphics.setClip(x - (length - i) * (cellWidth - 5), y, cellWidth, height);
            graphics.drawImage(image, x - (length - i) * (cellWidth - 5) - digit * cellWidth, y, 0);
        }
        graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
    }
    
    public static void drawIntStacked(final Graphics graphics, final Image image, final int value, final int x, final int y, final int reserved) {
        final String str;
        if ((str = new StringBuffer().append(value).append("").toString()) == null || str.length() == 0) {
            return;
        }
        final char[] charArray = str.toCharArray();
        graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        for (int length = charArray.length, i = length - 1; i >= 0; --i) {
            final int digit = Integer.parseInt(new StringBuffer().append(charArray[i]).append("").toString());
            final int cellWidth = image.getWidth() / 10;
            final int height = image.getHeight();
            // Each digit further left sits one pixel lower: for 345, '5' is at y, '4' at y + 1 and
            // '3' at y + 2.
            graphics.setClip(x - (length - i) * (cellWidth - 5), y + (length - i - 1), cellWidth, height);
            graphics.drawImage(image, x - (length - i) * (cellWidth - 5) - digit * cellWidth, y + (length - i - 1), 0);
        }
        graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
    }
}
