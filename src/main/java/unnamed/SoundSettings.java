/*
 * Runs a title-flow scene as a state machine held in state: a white logo splash, a yes/no prompt
 * that sets soundOn, the title animation, a wipe of black bars off the title, then a six-item menu
 * that starts a play mode, shows help or about text, toggles music or confirms quitting. enter
 * builds the actors and loads looping music, update advances timers and reads keys for the current
 * state, and render draws that same state, so both switches must keep the same state numbers. The
 * help and about pages share one page-scrolling scheme on TextScroller, and exit releases the
 * sprites and text holders that enter and loadHelp create.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundSettings implements GameScene {
    private GameManager app;
    /**
     * Scene state: 0 splash, 1 sound prompt, 2 title animation, 4 bar wipe, 3 main menu, 5 about
     * text, 6 help text, 7 quit confirmation.
     */
    private int state;
    /**
     * Picks the full intro path in enter; it is cleared there, so later entries skip the splash
     * assets and the bar setup.
     */
    private boolean firstLoad;
    private Image[] logoImages = new Image[1];
    private int elapsed = 0;
    private int phase = 0;
    /**
     * Splash length in milliseconds; update adds 100 per call and compares with ==, so it must
     * stay a multiple of 100 or state 0 never ends.
     */
    private int duration;
    private Actor titleMenu;
    private Actor titleBanner;
    public Actor helpPanel;
    public boolean soundOn;
    private int menuIndex;
    /**
     * One wipe level per band, 0 to 5, used as an index into the height table in render; level 0
     * covers a band fully and level 5 leaves it open.
     */
    private int[] barLevels;
    /**
     * Highest band allowed to advance in the wipe; it grows by one per update until it reaches the
     * last band.
     */
    private int revealIndex;
    /**
     * Set to 0 or 1 by the first two menu items before the screen change.
     */
    public int mode;
    private TextScroller helpText;
    private String helpContent = null;

    public SoundSettings(GameManager app) {
        this.app = app;
        this.firstLoad = true;
        this.state = 0;
    }

    /**
     * Releases what enter and loadHelp built; it also clears helpContent, so the next loadHelp
     * reads the help resource again.
     */
    public final void exit() {
        this.logoImages = null;
        this.titleMenu.sprite.dispose();
        this.titleMenu = null;
        this.titleBanner.sprite.dispose();
        this.titleBanner = null;
        this.helpPanel.sprite.dispose();
        this.helpPanel = null;
        TextScroller.instance = null;
        this.helpContent = null;
        this.helpText = null;
    }

    /**
     * Builds the title actors for this entry and prepares the menu music; the first entry also
     * loads the logo and zeroes the wipe bands.
     */
    public final void enter() {
        if (this.firstLoad) {
            this.firstLoad = false;
            for(int i = 0; i < this.logoImages.length; ++i) {
                this.logoImages[i] = ResourceLoader.loadImage("/logo_" + i + ".png");
            }
            this.titleMenu = new Actor("/UI_title", 8, false);
            this.titleMenu.setPosition(8, 1);
            // Advances the intro animation once here so state 2 starts from a stepped sprite.
            this.titleMenu.sprite.advance(this.titleMenu.posX, this.titleMenu.posY);
            this.titleBanner = new Actor("/UI_title", 1, false);
            this.titleBanner.setPosition(1, -1);
            // The banner stays hidden until state 2 finishes the intro animation.
            this.titleBanner.visible = false;
            this.helpPanel = new Actor("/UI_help", 0, false);
            this.helpPanel.visible = true;
            this.barLevels = new int[Layout.zeroSlots.length];

            for(int i = 0; i < this.barLevels.length; ++i) {
                this.barLevels[i] = 0;
            }

            this.revealIndex = 0;
        } else {
            this.titleMenu = new Actor("/UI_title", 0, false);
            this.titleMenu.setPosition(0, -1);
            this.titleBanner = new Actor("/UI_title", 1, false);
            this.titleBanner.setPosition(1, -1);
            this.titleBanner.visible = true;
            this.helpPanel = new Actor("/UI_help", 0, false);
            this.helpPanel.visible = true;
        }

        this.app.musicPlayer.load("/0_slgmode.mid");
        this.app.musicPlayer.setLooping(true);
        // Music is loaded and set looping on every entry but only starts if sound is already on;
        // on the first entry soundOn is still false, so the prompt in state 1 decides.
        if (this.soundOn) {
            this.app.musicPlayer.play();
        }

        this.elapsed = 0;
        this.phase = 0;
        // With 100 added per update, 2000 ends the splash after 20 updates.
        this.duration = 2000;
        this.menuIndex = 0;
    }

    public final void update() {
        switch(this.state) {
            case 0:
                // At elapsed 1000 (half of 2000) phase is reset; at 2000 the scene moves to the
                // sound prompt.
                this.elapsed += 100;
                if (this.elapsed == this.duration / 2) {
                    this.phase = 0;
                } else if (this.elapsed == this.duration) {
                    this.state = 1;
                }
                break;
            case 1:
                // Left soft key answers yes and starts the music; right soft key answers no and
                // leaves it stopped; both go on to the title animation.
                if (GameConstants.isLeftSoftKey()) {
                    GameScreen.clearKeys();
                    this.soundOn = true;
                    this.app.musicPlayer.setLooping(true);
                    this.app.musicPlayer.play();
                    this.state = 2;
                    return;
                }

                if (GameConstants.isRightSoftKey()) {
                    GameScreen.clearKeys();
                    this.soundOn = false;
                    this.state = 2;
                    return;
                }
                break;
            case 2:
                this.titleMenu.sprite.advance(this.titleMenu.posX, this.titleMenu.posY);
                // Once the intro animation ends, the title switches to its looping setting, the
                // banner appears and the bar wipe (state 4) begins.
                if (this.titleMenu.sprite.isFinished()) {
                    this.elapsed = 0;
                    this.duration = 500;
                    this.titleMenu.setPosition(0, -1);
                    this.titleBanner.visible = true;
                    this.state = 4;
                }
                break;
            case 3:
                this.titleMenu.sprite.advance(this.titleMenu.posX, this.titleMenu.posY);
                this.titleBanner.sprite.advance(this.titleBanner.posX, this.titleBanner.posY);
                if (GameConstants.isUpKey()) {
                    GameScreen.clearKeys();
                    // Wraps within 0..5: pressing up at 0 gives (-1 + 6) % 6 = 5, and the +6 keeps
                    // the remainder from going negative.
                    this.menuIndex = (--this.menuIndex + 6) % 6;
                    this.setTitleFrame(this.menuIndex);
                    return;
                }

                if (GameConstants.isDownKey()) {
                    GameScreen.clearKeys();
                    // Pressing down at 5 gives 6 % 6 = 0.
                    this.menuIndex = ++this.menuIndex % 6;
                    this.setTitleFrame(this.menuIndex);
                    return;
                }

                if (GameConstants.isFireKey()) {
                    GameScreen.clearKeys();
                    // Item 0 stops the music before the screen change; item 1 keeps it playing.
                    if (this.menuIndex == 0) {
                        this.mode = 0;
                        GameManager.loadSettings();
                        this.app.musicPlayer.stop();
                        this.app.setScreen(14, 0);
                        TileMap.nextId = 0;
                        this.app.campaignScreen.resetSearchState();
                    } else if (this.menuIndex == 1) {
                        TileMap.nextId = 0;
                        GameManager.loadSettings();
                        this.mode = 1;
                        this.app.setScreen(11, 0);
                    } else if (this.menuIndex == 2) {
                        // Item 2 opens help: loadHelp prepares the text once, and state 6 lets
                        // paintHelp draw and scroll it.
                        this.loadHelp();
                        this.state = 6;
                        return;
                    } else if (this.menuIndex == 3) {
                        String text = "游戏版本：\nV1.0\n服务提供商：\n示例游戏工作室\n客服电话：\n000-00000000\n客服EMAIL：\nservice@studio.example\n示例游戏工作室是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。";
                        // Wraps the about text into a box 16 pixels narrower than the screen and
                        // short by two large-font lines plus 20; on a 240x320 screen with a
                        // 16-pixel font that is 224 by 268.
                        TextScroller.getInstance().setWrappedText(text, GameConstants.smallFont, GameConstants.screenWidth - 16, GameConstants.screenHeight - (GameConstants.largeFont.getHeight() << 1) - 20, 0, false);
                        this.state = 5;
                        return;
                    } else if (this.menuIndex == 4) {
                        this.soundOn = !this.soundOn;
                        // Redraws item 4 right after the toggle so the banner shows the new sound
                        // on or off setting.
                        this.setTitleFrame(this.menuIndex);
                        if (this.soundOn) {
                            this.app.musicPlayer.setLooping(true);
                            this.app.musicPlayer.play();
                        } else {
                            this.app.musicPlayer.stop();
                        }
                        return;
                    } else if (this.menuIndex == 5) {
                        this.state = 7;
                        return;
                    }
                }
                break;
            case 4:
                // Lets one more band start moving on each update, so band i begins one update
                // after band i-1 and the wipe runs top to bottom.
                if (this.revealIndex < this.barLevels.length - 1) {
                    ++this.revealIndex;
                }

                for(int i = 0; i < this.barLevels.length; ++i) {
                    if (i <= this.revealIndex && this.barLevels[i] < 5) {
                        ++this.barLevels[i];
                    }
                }

                this.titleMenu.sprite.advance(this.titleMenu.posX, this.titleMenu.posY);
                this.titleBanner.sprite.advance(this.titleBanner.posX, this.titleBanner.posY);
                // The wipe ends only when the last band, which starts last, reaches level 5; every
                // earlier band is already open by then.
                if (this.barLevels[this.barLevels.length - 1] == 5) {
                    this.state = 3;
                }
                break;
            case 5:
                this.helpPanel.sprite.advance(0, -1);
                if (GameConstants.isUpKey()) {
                    GameScreen.clearKeys();
                    if (TextScroller.getInstance().scrollLine - TextScroller.getInstance().linesPerScreen > 0) {
                        TextScroller.getInstance().scrollBy(-(TextScroller.getInstance().linesPerScreen - 1));
                    } else {
                        TextScroller.getInstance().resetScroll(0);
                    }
                } else if (GameConstants.isDownKey()) {
                    GameScreen.clearKeys();
                    // Down moves forward a page less one line only while more lines remain below
                    // the visible page.
                    if (TextScroller.getInstance().scrollLine + TextScroller.getInstance().linesPerScreen < TextScroller.getInstance().lineCount) {
                        TextScroller.getInstance().scrollBy(TextScroller.getInstance().linesPerScreen - 1);
                    }
                } else if (GameConstants.isRightSoftKey() || GameConstants.isLeftSoftKey()) {
                    GameScreen.clearKeys();
                    this.state = 3;
                    return;
                }
                break;
            case 6:
                // State 6 only handles leaving here; the help scrolling keys are read in paintHelp
                // during render.
                if (GameConstants.isRightSoftKey() || GameConstants.isLeftSoftKey()) {
                    GameScreen.clearKeys();
                    this.state = 3;
                    return;
                }
                break;
            case 7:
                if (GameConstants.isLeftSoftKey()) {
                    GameScreen.clearKeys();
                    // Closes and drops the music player before setting the quit flag.
                    if (this.app.musicPlayer.player != null)
                        this.app.musicPlayer.player.close();
                    this.app.musicPlayer.player = null;
                    GameCanvas.quit = true;
                    return;
                }

                // Right soft key cancels and returns to the menu.
                if (GameConstants.isRightSoftKey()) {
                    GameScreen.clearKeys();
                    this.state = 3;
                }
        }

    }

    public final void render(Graphics g) {
        switch(this.state) {
            case 0:
                g.setColor(16777215);
                g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                if (this.logoImages[0] != null) {
                    // Anchor 3 is HCENTER|VCENTER, so the logo is centred; if it failed to load, a
                    // text message is drawn instead.
                    g.drawImage(this.logoImages[0], GameConstants.screenWidth / 2, GameConstants.screenHeight / 2, 3);
                } else {
                    g.setColor(0);
                    g.drawString("加载中。。。", GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1, GameConstants.anchorBottomCenter);
                }
                break;
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                g.setFont(GameConstants.smallFont);
                g.setColor(16777215);
                // Anchor 65 is HCENTER|BASELINE; 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM, placing
                // the yes and no labels over the two soft keys.
                g.drawString("是否开启声音", GameConstants.screenWidth / 2, GameConstants.screenHeight / 2, 65);
                g.drawString("是", 0, GameConstants.screenHeight, 36);
                g.drawString("否", GameConstants.screenWidth, GameConstants.screenHeight, 40);
                break;
            case 2:
                this.titleMenu.sprite.draw(g, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2);
                break;
            case 3:
            case 4:
                this.titleMenu.sprite.draw(g, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2);
                this.titleBanner.sprite.draw(g, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2);
                g.setColor(0);
                // Band heights for wipe levels 0 to 5; each band is 40 pixels tall, so level 0
                // covers it fully.
                int[] levels = new int[]{40, 32, 20, 8, 2, 0};

                for(int i = 0; i < this.barLevels.length; ++i) {
                    // Each black bar is bottom-aligned in its band: band i at level 2 is 20 pixels
                    // tall and starts at y = (i + 1) * 40 - 20.
                    g.fillRect(0, (i + 1) * 40 - levels[this.barLevels[i]], GameConstants.screenWidth, levels[this.barLevels[i]]);
                }
                break;
            case 5:
                this.helpPanel.sprite.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
                TextScroller.getInstance().drawOutlinedText(g, "关于产品", GameConstants.screenWidth >> 1, 8, GameConstants.anchorTopCenter, GameConstants.largeFont);
                drawTopRule(g);
                TextScroller.getInstance().render(g, 12, 12 + GameConstants.largeFont.getHeight(), 16777215, 20);
                drawBottomRule(g);
                break;
            case 6:
                this.paintHelp(g);
                break;
            case 7:
                g.setColor(0);
                g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                g.setColor(16777215);
                g.drawString("确认离开游戏吗?", GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1, 65);
                g.drawString("是", 0, GameConstants.screenHeight, 36);
                g.drawString("否", GameConstants.screenWidth, GameConstants.screenHeight, 40);
        }

    }

    /**
     * Maps a menu item to the banner's first setPosition argument: item n gives n + 1 for items 0
     * to 3, item 4 gives 5 with sound on and 6 with it off, and item 5 gives 7; any other value
     * leaves the banner unchanged.
     */
    private void setTitleFrame(int item) {
        int frame = -1;
        if (item == 0) {
            frame = 1;
            this.titleBanner.setPosition(frame, -1);
        } else if (item == 1) {
            frame = 2;
            this.titleBanner.setPosition(frame, -1);
        } else if (item == 2) {
            frame = 3;
            this.titleBanner.setPosition(frame, -1);
        } else if (item == 3) {
            frame = 4;
            this.titleBanner.setPosition(frame, -1);
        } else if (item == 4) {
            if (this.soundOn) {
                frame = 5;
                this.titleBanner.setPosition(frame, -1);
            } else {
                frame = 6;
                this.titleBanner.setPosition(frame, -1);
            }
        } else if (item == 5) {
            frame = 7;
            this.titleBanner.setPosition(frame, -1);
        }

    }

    /**
     * Creates the help holder and panel if they were released, resets the scroll to the top, and
     * reads and wraps the help text only while helpContent is still null.
     */
    public final void loadHelp() {
        if (this.helpText == null) {
            this.helpText = new TextScroller(0);
        }

        this.helpText.resetScroll(0);
        if (this.helpPanel == null) {
            this.helpPanel = new Actor("/UI_help", 0, false);
        }

        if (this.helpContent == null) {
            InputStream in = this.getClass().getResourceAsStream("/help.txt");

            try {
                byte[] buffer = ResourceLoader.readAll(in);

                this.helpContent = (new String(buffer, "UTF-8")).trim();
                // Drops the first character of the trimmed text before carriage returns are
                // stripped.
                this.helpContent = this.helpContent.substring(1);
                StringBuffer result = new StringBuffer();

                // Removes every carriage return so only line feeds break the wrapped text.
                for(int i = 0; i < this.helpContent.length(); ++i) {
                    char c = this.helpContent.charAt(i);
                    if (c != '\r') {
                        result.append(c);
                    }
                }

                this.helpContent = result.toString();
            } catch (IOException e) {
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            // Uses the same wrap box as the about page so both pages share one layout.
            this.helpText.setWrappedText(this.helpContent, GameConstants.smallFont, GameConstants.screenWidth - 16, GameConstants.screenHeight - (GameConstants.largeFont.getHeight() << 1) - 20, 0, false);
        }
    }

    /**
     * Draws the help page and, unlike the about page, also reads the up and down keys here, so
     * scrolling happens during painting.
     */
    public final void paintHelp(Graphics g) {
        this.helpPanel.sprite.advance(0, -1);
        this.helpPanel.sprite.draw(g, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
        this.helpText.drawOutlinedText(g, "游戏帮助", GameConstants.screenWidth >> 1, 8, GameConstants.anchorTopCenter, GameConstants.largeFont);
        drawTopRule(g);
        this.helpText.render(g, 12, 12 + GameConstants.largeFont.getHeight(), 16777215, 20);
        drawBottomRule(g);
        if (GameConstants.isUpKey()) {
            GameScreen.clearKeys();
            if (this.helpText.scrollLine - this.helpText.linesPerScreen > 0) {
                this.helpText.scrollBy(-(this.helpText.linesPerScreen - 1));
            } else {
                this.helpText.resetScroll(0);
            }
        } else if (GameConstants.isDownKey()) {
            GameScreen.clearKeys();
            if (this.helpText.scrollLine + this.helpText.linesPerScreen < this.helpText.lineCount) {
                this.helpText.scrollBy(this.helpText.linesPerScreen - 1);
            }
        }

    }

    /**
     * Draws a 0xFFDE00 rule under the heading with a black copy one pixel lower and to the right,
     * giving it a drop shadow.
     */
    private static void drawTopRule(Graphics g) {
        g.setColor(0);
        g.drawLine(11, 8 + GameConstants.largeFont.getHeight() + 1, GameConstants.screenWidth - 10 - 1, 8 + GameConstants.largeFont.getHeight() + 1);
        g.setColor(16768512);
        g.drawLine(10, 8 + GameConstants.largeFont.getHeight(), GameConstants.screenWidth - 10, 8 + GameConstants.largeFont.getHeight());
    }

    /**
     * Same shadowed rule placed one large-font line plus 10 pixels above the bottom edge.
     */
    private static void drawBottomRule(Graphics g) {
        g.setColor(0);
        g.drawLine(11, GameConstants.screenHeight - 9 - GameConstants.largeFont.getHeight(), GameConstants.screenWidth - 10 - 1, GameConstants.screenHeight - 9 - GameConstants.largeFont.getHeight());
        g.setColor(16768512);
        g.drawLine(10, GameConstants.screenHeight - 10 - GameConstants.largeFont.getHeight(), GameConstants.screenWidth - 10, GameConstants.screenHeight - 10 - GameConstants.largeFont.getHeight());
    }

    public final void onMilestone0() {
    }

    public final void onMilestone1() {
    }

    public final void onMilestone2() {
    }

    public final void onMilestone3() {
    }

    public final void onMilestone4() {
    }
}
