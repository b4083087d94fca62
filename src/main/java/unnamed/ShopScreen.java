/*
 * Runs a shop scene as a small integer state machine. update() reads keys once per tick and
 * advances timers in steps of 100, and render() draws whatever state update left. The player
 * scrolls a three-row list of Artifacts. A purchase goes through a gold-blink state (4) and a
 * cursor animation, then a flight along a path from buildPath (state 5), and ends by adding the
 * item to the cart or raising gems. The onMilestone0 to onMilestone4 hooks must run in order
 * before the first update, because they create the items, sprites, path and starting state that
 * update and render use; exit() releases them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen implements GameScene
{
    private GameManager game;
    private BitmapTextRenderer textPainter;
    private Image cellImage;
    private Image iconImage;
    private Actor frame;
    private Actor cursor;
    private Artifact[] items;
    /**
     * Items already bought, drawn as slots along the bottom; update treats a size of 6 as full.
     */
    public Vector cart = new Vector( 6 );
    public int gems;
    private int selected;
    private int scrollOffset;
    /**
     * 0 is the greeting, 1 a buyable item, 2 too little gold, 3 and 7 a disabled item (7 for item
     * id 6), 4 the gold blink, 5 the flight, 6 a full cart, and 8 waiting on game.handleAction.
     */
    private int state;
    /**
     * Goes up by 100 each update and returns to 0 once it passes frameLimit. Its use depends on
     * the state: the blink toggle, the gold blink or the flight's path index.
     */
    private int frameTimer = 0;
    private int frameLimit = 0;
    /**
     * Milliseconds the up or down key has been held, counted in 100 per tick, for key repeat.
     */
    private int holdCount = 0;
    private boolean blinkOn;
    /**
     * Points of the state-5 flight; created in onMilestone2 and refilled by buildPath on each
     * purchase.
     */
    private Vector path;

    public ShopScreen(GameManager gm)
    {
        this.game = gm;
    }

    /**
     * Disposes both sprites and drops every reference, so update and render need the milestones
     * run again before further use.
     */
    public final void exit()
    {
        this.textPainter = null;
        for (int i = 0; i < this.items.length; i++)
        {
            this.items[i] = null;
        }
        this.items = null;
        this.frame.sprite.dispose();
        this.frame = null;
        this.cursor.sprite.dispose();
        this.cursor = null;
        this.cellImage = null;
        this.iconImage = null;
        this.path = null;
    }

    public final void enter()
    {
    }

    public final void update()
    {
        // State 8 is set after startChapter. The whole update is skipped until game.handleAction()
        // returns true, then the images are reloaded and the list resumes.
        if (this.state == 8)
        {
            if (!this.game.handleAction())
            {
                return;
            }
            loadImages();
            setState(1);
        }
        // The right soft key leaves the shop from any state except the flight, saving campaign
        // slots 1 to 5 first.
        if (GameConstants.isRightSoftKey() && this.state != 5)
        {
            GameScreen.clearKeys();
            this.game.campaignScreen.saveState(1);
            this.game.campaignScreen.saveState(2);
            this.game.campaignScreen.saveState(3);
            this.game.campaignScreen.saveState(4);
            this.game.campaignScreen.saveState(5);
            this.game.setScreen(11, 0);
        }
        else
        {
            switch (this.state)
            {
            // frameLimit is 500 here, so the timer resets at 600 and blinkOn toggles every sixth
            // tick.
            case 0:
                this.frameTimer += 100;
                if (this.frameTimer > this.frameLimit)
                {
                    this.frameTimer = 0;
                    this.blinkOn = !this.blinkOn;
                }
                if (GameConstants.isFireKey())
                {
                    GameScreen.clearKeys();
                    setState(1);
                }
                break;

            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
                this.frameTimer += 100;
                if (this.frameTimer > this.frameLimit)
                {
                    this.frameTimer = 0;
                    this.blinkOn = !this.blinkOn;
                }
                if (GameConstants.isUpKey())
                {
                    // move on the first tick, then repeat every 200 ms after holding for 500 ms
                    this.holdCount += 100;
                    // Worked trace: holdCount is 100 on the first tick, so the cursor moves; 200
                    // to 500 are skipped; further moves come at 600, 800, 1000 and so on. Nothing
                    // happens at the top of the list.
                    if (this.holdCount != 100 && (this.holdCount < 500 || this.holdCount % 200 != 0) || this.selected <= 0)
                    {
                        break;
                    }
                    this.selected--;
                    // Scrolls up only while the selection is above the last page of three rows and
                    // the list is not already at its top.
                    if (this.selected < this.items.length - 3 && this.scrollOffset > 0)
                    {
                        this.scrollOffset--;
                    }
                    // Position 3 plays the move animation. The cursor block below returns it to 2
                    // when it ends, and render hides the description meanwhile; selectItem then
                    // re-picks state 1, 2, 3 or 7 for the new item.
                    this.cursor.setPosition(3, 1);
                    selectItem(this.items[this.selected]);
                    break;
                }
                if (GameConstants.isDownKey())
                {
                    this.holdCount += 100;
                    if (this.holdCount != 100 && (this.holdCount < 500 || this.holdCount % 200 != 0) || this.selected >= this.items.length - 1)
                    {
                        break;
                    }
                    this.selected++;
                    // With scrollOffset 0, moving down to row 3 scrolls to 1, so rows 1 to 3 show.
                    // Scrolling stops at length - 3, the last full page.
                    if (this.selected > 2 && this.scrollOffset < this.items.length - 3)
                    {
                        this.scrollOffset++;
                    }
                    this.cursor.setPosition(3, 1);
                    selectItem(this.items[this.selected]);
                    break;
                }
                // Fire in state 1 starts the purchase (state 4). In state 2 with too little gold,
                // startChapter(4, 2) runs and state 8 is written directly, skipping setState.
                if (GameConstants.isFireKey())
                {
                    GameScreen.clearKeys();
                    if (this.state == 1)
                    {
                        setState(4);
                    }
                    if (this.state == 2 && this.game.campaignScreen.getGold() - this.items[this.selected].price < 0)
                    {
                        this.game.startChapter(4, 2);
                        this.state = 8;
                    }
                    break;
                }
                // Reached only on a tick with no up, down or fire key, so the repeat delay starts
                // over after the key is released.
                this.holdCount = 0;
                break;

            case 4:
                // frameLimit is 300, so the timer cycles 100, 200, 300, 0, and render shows gold
                // only at 200, making it blink. This state is left by the cursor animation below,
                // not by the timer.
                this.frameTimer += 100;
                if (this.frameTimer > this.frameLimit)
                {
                    this.frameTimer = 0;
                }
                break;

            case 5:
                // The eighth tick of the flight takes the timer to 800 and completes the purchase;
                // until then render uses the timer to index path.
                this.frameTimer += 100;
                // Uses > so that frameTimer / 100 peaks at 7, the last index of the 8-point path.
                if (this.frameTimer > this.frameLimit)
                {
                    this.frameTimer = 0;
                    // Index 0 buys a gem rather than an item. At the cap of 99 it disables itself.
                    if (this.selected == 0)
                    {
                        setGems(this.gems + 1);
                        if (this.gems == 99)
                        {
                            this.items[this.selected].setEnabled(false);
                        }
                        setState(1);
                    }
                    else
                    {
                        this.cart.addElement(this.items[this.selected]);
                        // Disabling the bought entry makes it show "--" and makes selectItem treat
                        // it as unavailable.
                        this.items[this.selected].setEnabled(false);
                        // When the cart reaches 6 it is full. All items except the gem are
                        // disabled, and state 6 shows the cannot-buy prompt.
                        if (this.cart.size() != 6)
                        {
                            setState(1);
                        }
                        else
                        {
                            for (int i = 1; i < this.items.length; i++)
                            {
                                this.items[i].setEnabled(false);
                            }
                            setState(6);
                        }
                    }
                }
                break;
            }
            // Cursor position 3 (a list move) returns to idle position 2 when its animation ends.
            // Position 4, set by setState(4), ends the blink state the same way and starts the
            // flight.
            if (this.cursor.visible)
            {
                if (this.cursor.posX == 3 && this.cursor.sprite.isFinished())
                {
                    this.cursor.setPosition(2, -1);
                }
                else if (this.cursor.posX == 4 && this.cursor.sprite.isFinished())
                {
                    this.cursor.setPosition(2, -1);
                    setState(5);
                }
                this.cursor.sprite.advance(this.cursor.posX, this.cursor.posY);
            }
        }
    }

    public final void render(Graphics g)
    {
        // The frame is drawn centred in every state, including 8, where nothing else is drawn.
        this.frame.sprite.draw(g, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2);
        int topY = Layout.panelTopY;
        switch (this.state)
        {
        case 0:
            this.textPainter.drawText(g, "\u6B22\u8FCE!", 12, topY);
            topY += 20;
            this.textPainter.drawText(g, "\u9700\u8981\u4E70\u4EC0\u4E48\u4E1C\u897F\u5417?", 12, topY);
            if (!this.blinkOn)
            {
                this.textPainter.drawText(g, "5\u952E\u7EE7\u7EED", 13, Layout.subtitleY);
            }
            this.textPainter.drawText(g, "\u8FD4\u56DE", Layout.rightPanelX, Layout.subtitleY);
            break;

        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            // Top bar with year, month, gold and gems, drawn in every list and purchase state.
            g.drawImage(this.iconImage, Layout.dialogLeft, 0, 0);
            String yearText = Integer.toString(this.game.campaignScreen.getYear());
            this.textPainter.drawText(g, yearText, Layout.dialogLeft + 19, 7);
            this.textPainter.drawText(g, "\u5E74", Layout.dialogLeft + 47, 7);
            String monthText = Integer.toString(this.game.campaignScreen.getMonth());
            // A single-digit month is shifted 16 px instead of 9, so it sits further right than a
            // two-digit one.
            this.textPainter.drawText(g, monthText, Layout.dialogLeft + 52 + (this.game.campaignScreen.getMonth() < 10 ? 16 : 9), 7);
            this.textPainter.drawText(g, "\u6708", Layout.dialogLeft + 77, 7);
            // cellImage is a strip of 14-px cells. Clipping a 14×14 box and drawing the strip
            // shifted left by n×14 shows only cell n; the shift of 70 here shows cell 5.
            g.setClip(Layout.dialogLeft + 93, 7, 14, 14);
            g.drawImage(this.cellImage, Layout.dialogLeft + 93 - 70, 7, 0);
            // In state 4 gold is drawn only when the timer is 200, which makes it blink.
            if (this.state != 4 || this.frameTimer == 200)
            {
                String goldText = Integer.toString(this.game.campaignScreen.getGold());
                // Right-aligns gold in five 9-px digit places: 350 has 3 digits, so x = dialogLeft
                // + 109 + 18.
                this.textPainter.drawText(g, goldText, Layout.dialogLeft + 109 + (5 - goldText.length()) * 9, 7);
            }
            g.setClip(Layout.dialogLeft + 159, 8, 14, 14);
            // A shift of 84 shows cell 6 of the strip.
            g.drawImage(this.cellImage, Layout.dialogLeft + 159 - 84, 8, 0);
            String gemsText = Integer.toString(this.gems);
            // Two-digit gem counts move 4 px left.
            this.textPainter.drawText(g, gemsText, Layout.dialogLeft + 182 + (this.gems >= 10 ? -4 : 0), 7);
            if (this.cursor.visible)
            {
                // The cursor follows the selected row's offset from scrollOffset, 20 px per row,
                // one pixel above the item cell.
                this.cursor.sprite.draw(g, 32, 41 + (this.selected - this.scrollOffset) * 20);
            }
            // Draws the three rows from scrollOffset, so items needs at least three entries.
            for (int i = this.scrollOffset; i < this.scrollOffset + 3; i++)
            {
                Artifact item = this.items[i];
                g.setClip(32, 42 + (i - this.scrollOffset) * 20, 14, 14);
                // Each item shows the strip cell numbered by its itemId.
                g.drawImage(this.cellImage, 32 - item.itemId * 14, 42 + (i - this.scrollOffset) * 20, 0);
                this.textPainter.drawText(g, item.getName(), 48, 42 + (i - this.scrollOffset) * 20);
                if (item.isEnabled())
                {
                    this.textPainter.drawText(g, Integer.toString(item.getPrice()), 115, 42 + (i - this.scrollOffset) * 20);
                }
                else
                {
                    this.textPainter.drawText(g, "--", 115, 42 + (i - this.scrollOffset) * 20);
                }
            }

            // Cart slots start at x 28 and are 22 px apart at y 108; i % 6 wraps after six.
            for (int i = 0; i < this.cart.size(); i++)
            {
                Artifact item = (Artifact)this.cart.elementAt(i);
                g.setClip(28 + (i % 6) * 22, 108, 14, 14);
                g.drawImage(this.cellImage, 28 + (i % 6) * 22 - item.itemId * 14, 108, 0);
            }

            // The description and prompt show only while the cursor is idle and no purchase is
            // running. Because of the break below, the flight block runs only in states 4 and 5 or
            // during a list move.
            if (this.state != 4 && this.state != 5 && this.cursor.posX != 3)
            {
                this.textPainter.drawText(g, this.items[this.selected].getDescription(), 13, Layout.panelTopY);
                // Item id 6 gets a different limit line from every other item.
                if (this.items[this.selected].getItemId() == 6)
                {
                    this.textPainter.drawText(g, "\u6700\u591A\u53EA\u80FD\u6301\u670999\u4E2A", 13, Layout.panelTopY + 20);
                }
                else
                {
                    this.textPainter.drawText(g, "\u6700\u591A\u53EA\u80FD\u6301\u67091\u4E2A", 13, Layout.panelTopY + 20);
                }
                if (!this.blinkOn)
                {
                    // The prompt is chosen by state; states 3, 6 and 7 share the same text.
                    if (this.state == 1)
                    {
                        this.textPainter.drawText(g, "\u63095\u952E\u8D2D\u4E70", 13, Layout.subtitleY);
                    }
                    else if (this.state == 2)
                    {
                        this.textPainter.drawText(g, "\u8D44\u91D1\u4E0D\u8DB3", 13, Layout.subtitleY);
                    }
                    else if (this.state == 3)
                    {
                        this.textPainter.drawText(g, "\u4E0D\u53EF\u7EE7\u7EED\u8D2D\u4E70", 13, Layout.subtitleY);
                    }
                    else if (this.state == 6)
                    {
                        this.textPainter.drawText(g, "\u4E0D\u53EF\u7EE7\u7EED\u8D2D\u4E70", 13, Layout.subtitleY);
                    }
                    else if (this.state == 7)
                    {
                        this.textPainter.drawText(g, "\u4E0D\u53EF\u7EE7\u7EED\u8D2D\u4E70", 13, Layout.subtitleY);
                    }
                }
                this.textPainter.drawText(g, "\u8FD4\u56DE", Layout.rightPanelX, Layout.subtitleY);
                break;
            }
            if (this.state == 5)
            {
                // bought item flying along the precomputed path
                Point path = (Point)this.path.elementAt(this.frameTimer / 100);
                g.setClip(path.x, path.y, 14, 14);
                g.drawImage(this.cellImage, path.x - this.items[this.selected].itemId * 14, path.y, 0);
                g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            }
            break;
        }
    }

    private void setState(int state)
    {
        // Does nothing when the state is unchanged, which is why onMilestone3 first sets -1. Every
        // change clears blinkOn.
        if (this.state != state)
        {
            this.state = state;
            this.blinkOn = false;
            if (state == 0)
            {
                this.frame.setPosition(0, -1);
                this.frame.sprite.advance(this.frame.posX, this.frame.posY);
                this.frame.visible = true;
                this.cursor.visible = false;
                this.blinkOn = false;
                this.frameTimer = 0;
                this.frameLimit = 500;
            }
            else if (state == 1)
            {
                this.frame.setPosition(1, -1);
                this.frame.sprite.advance(this.frame.posX, this.frame.posY);
                this.cursor.setPosition(2, -1);
                this.cursor.visible = true;
                // selectItem may replace 1 with 2, 3 or 7 for the current item, writing the field
                // directly, so setState(1) can end in another state without that state's setup
                // here.
                this.selectItem(this.items[this.selected]);
            }
            else if (state == 2)
            {
                this.frame.setPosition(1, -1);
                this.frame.sprite.advance(this.frame.posX, this.frame.posY);
                this.cursor.setPosition(2, -1);
                this.cursor.visible = true;
            }
            else if (state == 3)
            {
                this.frame.setPosition(1, -1);
                this.frame.sprite.advance(this.frame.posX, this.frame.posY);
                this.cursor.setPosition(2, -1);
                this.cursor.visible = true;
            }
            else if (state == 4)
            {
                // Cursor position 4 plays the buy animation; update enters state 5 when it
                // finishes.
                this.cursor.setPosition(4, 1);
                this.frameTimer = 0;
                this.frameLimit = 300;
            }
            else if (state == 5)
            {
                this.cursor.visible = false;
                this.frameTimer = 0;
                this.frameLimit = 700;
                // The negated price is passed to campaignScreen.setCoins at the start of the
                // flight, before the item reaches the cart.
                this.game.campaignScreen.setCoins(-items[this.selected].getPrice());
                if (this.selected == 0)
                {
                    // The gem purchase flies to the gem counter's icon cell at the top bar.
                    this.buildPath(32, 42, Layout.dialogLeft + 159, 8);
                }
                else
                {
                    // Aims at the next cart slot, index cart.size() before the add, which is where
                    // render draws the item once update appends it.
                    this.buildPath(32, 42 + 20 * (this.selected - this.scrollOffset), 28 + (this.cart.size() % 6) * 22, 108);
                }
            }
            else if (state == 6)
            {
                this.frame.setPosition(1, -1);
                this.frame.sprite.advance(this.frame.posX, this.frame.posY);
                this.cursor.setPosition(2, -1);
                this.cursor.visible = true;
            }
            else if (state == 7)
            {
                this.frame.setPosition(1, -1);
                this.frame.sprite.advance(this.frame.posX, this.frame.posY);
                this.cursor.setPosition(2, -1);
                this.cursor.visible = true;
            }
        }
    }

    /**
     * Writes state directly rather than through setState, so frame, cursor and blink setup stay as
     * they are. A disabled item takes precedence over the gold check.
     */
    private void selectItem(Artifact item)
    {
        if (!item.enabled)
        {
            if (item.getItemId() == 6)
            {
                this.state = 7;
            }
            else
            {
                this.state = 3;
            }
        }
        else if (this.game.campaignScreen.getGold() - item.price < 0)
        {
            this.state = 2;
        }
        else
        {
            this.state = 1;
        }
    }

    /**
     * Clamps gems to the range 0 to 99.
     */
    public final void setGems(int gems)
    {
        if (gems < 0)
        {
            gems = 0;
        }
        else if (gems > 99)
        {
            gems = 99;
        }
        this.gems = gems;
    }

    /**
     * Copies ids until the first -1 or the end of the array. Cart Artifacts are reused by
     * position, and new ones are appended when the cart is shorter. Entries beyond the copied ids
     * are kept, so {3, 5, -1, -1} rewrites only the first two.
     */
    public final void loadCart(int[] ids)
    {
        for (int i = 0; i < ids.length && ids[i] != -1; i++)
        {
            if (i + 1 > this.cart.size())
            {
                Artifact item = new Artifact(0);
                item.setItemId(ids[i]);
                this.cart.addElement(item);
            }
            else
            {
                Artifact item = (Artifact)this.cart.elementAt(i);
                item.setItemId(ids[i]);
                this.cart.setElementAt(item, i);
            }
        }
    }

    private static int absValue(int value)
    {
        if (value < 0)
        {
            value = -value;
        }
        return value;
    }

    // Fills path with the points the bought item passes through, always starting at x = 32.
    private void buildPath(int startX, int startY, int targetX, int targetY)
    {
        int currentX = 32;
        int currentY = startY;
        // Percent of the distance covered by each step. The first six sum to 95, and the seventh
        // is replaced by snapping to the target, giving 8 points with the start, one per flight
        // tick.
        int[] steps = new int[] { 5, 10, 15, 20, 30, 15, 5 };
        this.path.removeAllElements();
        this.path.addElement(new Point(32, currentY));
        // The axis with the larger distance is stepped by these percents. In the vertical branch
        // that distance is non-zero, so dividing by targetY - startY is defined.
        boolean verticalBias = absValue(targetY - startY) > absValue(targetX - 32);
        for (int i = 0; i < steps.length; i++)
        {
            if (i == steps.length - 1)
            {
                currentX = targetX;
                currentY = targetY;
            }
            else if (verticalBias)
            {
                int stepY = (targetY - startY) * steps[i];
                currentX += (((stepY - startY) * (targetX - 32) + 32 * (targetY - startY)) / (targetY - startY) + (targetX - 32 > 0 ? 1 : -1) * 50) / 100;
                // Adding ±50 before dividing by 100 rounds to the nearest pixel, since int
                // division truncates toward zero: 66 × 5 = 330, and (330 + 50) / 100 = 3.
                currentY += (stepY + (targetY - startY > 0 ? 1 : -1) * 50) / 100;
            }
            else
            {
                int stepX = (targetX - 32) * steps[i];
                // Divides by targetX - 32, so this branch needs a target x other than 32.
                int deltaY = (((stepX - 32) * (targetY - startY) + startY * (targetX - 32)) / (targetX - 32) + (targetY - startY > 0 ? 1 : -1) * 50) / 100;
                currentX += (stepX + (targetX - 32 > 0 ? 1 : -1) * 50) / 100;
                currentY += deltaY;
            }
            this.path.addElement(new Point(currentX, currentY));
        }

    }

    /**
     * Creates one Artifact per entry of Artifact.names, indexed by position; later hooks, update
     * and render all rely on this array.
     */
    public final void onMilestone0()
    {
        this.textPainter = new BitmapTextRenderer();
        this.items = new Artifact[Artifact.names.length];
        for (int i = 0; i < this.items.length; i++)
        {
            this.items[i] = new Artifact(i);
        }
    }

    public final void onMilestone1()
    {
        loadImages();
    }

    /**
     * Also called from state 8 when the scene resumes. frame and cursor are separate Actors over
     * the same "/UI_shop" resource.
     */
    public final void loadImages()
    {
        this.frame = new Actor("/UI_shop", 3, false);
        this.cursor = new Actor("/UI_shop", 3, false);
        this.cellImage = ResourceLoader.loadImage("/c08");
        this.iconImage = ResourceLoader.loadImage("/u01");
    }

    /**
     * Needs the cart filled, for example by loadCart, and items from onMilestone0. A cart of
     * exactly 4 disables every item except id 6; otherwise each cart entry disables the first list
     * item with the same id.
     */
    public final void onMilestone2()
    {
        this.path = new Vector( 7 );
        if (this.cart.size() == 4)
        {
            for (int i = 0; i < this.items.length; i++)
            {
                if (this.items[i].itemId == 6)
                {
                    continue;
                }
                this.items[i].setEnabled(false);
            }
        }
        else
        {
            for (int i = 0; i < this.cart.size(); i++)
            {
                Artifact item = (Artifact)this.cart.elementAt(i);
                for (int j = 0; j < this.items.length; j++)
                {
                    if (item.getItemId() == this.items[j].itemId)
                    {
                        this.items[j].setEnabled(false);
                        break;
                    }
                }
            }
        }
    }

    public final void onMilestone3()
    {
        // Keeps the gem purchase locked once gems have reached its cap of 99.
        if (this.gems == 99)
        {
            this.items[0].setEnabled(false);
        }
        // Forces a change so that setState(0) runs its setup, which needs frame and cursor from
        // onMilestone1.
        this.state = -1;
        setState(0);
    }

    /**
     * Loads the shop music on loop and starts it only when the title screen has sound on.
     */
    public final void onMilestone4()
    {
        this.game.musicPlayer.load("/2_shop.mid");
        this.game.musicPlayer.setLooping(true);
        if (this.game.titleScreen.soundOn)
        {
            this.game.musicPlayer.play();
        }
    }
}
