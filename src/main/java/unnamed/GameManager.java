/*
 * Central controller that owns the game's screens, passes ticks, key presses and painting to
 * whichever one is current, and draws global effects over it. setScreen swaps the current screen,
 * calling exit on the old one and enter on the new one, and may start a loading transition. While
 * transitionProgress is below 100, paint draws a progress bar and a tip, fires the screen's
 * milestone hooks, and tick holds back the screen's update. Static fields such as shakeFrames,
 * animFrames and transitionProgress are public so other classes can set them to start shakes,
 * background passes and transitions. It also saves and loads a small settings record, and applies
 * rewards once a LoadingCanvas result arrives.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameManager extends GameScreen {
	/**
	 * Each screen is built once in the constructor and kept for the manager's lifetime; setScreen
	 * only chooses which one is current.
	 */
	public SoundSettings titleScreen;
	public CampaignScreen campaignScreen;
	public ShopScreen shopScreen;
	public BattleScreen battleScreen;
	public EnhanceScreen enhanceScreen;
	private StoryScreen storyScreen;
	public SoundPlayer musicPlayer = new SoundPlayer();
	public boolean needsRedraw = false;
	public boolean battleOver = false;

	/**
	 * Null until the constructor's setScreen(1, -1). After that, tick and paint call it without a
	 * null check.
	 */
	private GameScene currentScreen;
	private GameScene previousScreen;
	/**
	 * Set at the end of the constructor, so it is null while the screens above are being built.
	 */
	public static GameManager instance;
	/**
	 * Counted down by one per painted frame; while it is positive the whole frame is translated by
	 * the shake offsets.
	 */
	public static int shakeFrames;
	/**
	 * Mode 1 swings the vertical offset between -2 and 0 and also moves horizontally; any other
	 * mode swings it vertically between -2 and 2.
	 */
	public static byte shakeMode = 0;
	private int shakeOffsetY = 0;
	private int shakeOffsetX = 0;
	private int shakeTimer = 0;
	private boolean shakeDirection = true;
	private boolean shakeFlip = true;
	/**
	 * Sets how many passes paintBackground draws: it counts down for kind -1 and acts as the
	 * target count for kind 0.
	 */
	public static int animFrames;
	public static int backgroundKind;
	public static boolean useBackgroundImage;
	private int backgroundFrame = 0;
	/**
	 * A value of 100 means no transition is running. setScreen resets it to 0, and paint adds
	 * transitionSpeed on each frame until it reaches 100.
	 */
	public static int transitionProgress = 100;
	public static int transitionTarget;
	/**
	 * Two pools of loading tips. The first is used when the target screen id is 2 and the second
	 * for every other screen.
	 */
	private String[][] tipMessages = { { "\u5728\u7cfb\u7edf\u83dc\u5355\u4e2d\u53ef\u5173\u95ed\u6559\u5b66\u63d0\u793a",
			"5\u952e\u653b\u51fb\uff0c9\u952e\u5207\u6362\u4e3b\u89d2",
			"7\u952e\u4f7f\u7528\u6295\u77f3\u673a",
			"\u6295\u77f3\u673a\u53ef\u4ee5\u964d\u4f4e\u654c\u65b9100\u57ce\u9632",
			"\u5728\u653b\u51fb\u4e2d\u4f7f\u75281\u952e\uff0c\u53ef\u91ca\u653e\u5f3a\u529b\u653b\u51fb",
			"\u5229\u75285\u952e\u548c1\u952e\u53ef\u4ee5\u4f7f\u51fa\u4e0d\u540c\u7684\u8fde\u51fb",
			"\u5e08\u5085\u8bf4\u63090\u952e\u662f\u65e0\u53cc\u5fc5\u6740",
			"\u5de6\u952e\u8fdb\u5165\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u952e\u67e5\u770b\u4eba\u7269\u5c5e\u6027",
			"\u5347\u7ea7\u53ef\u63d0\u9ad8\u4eba\u7269\u5c5e\u6027",
			"\u6253\u8d25\u654c\u4eba\u53ef\u80fd\u6389\u843d\u5f3a\u5316\u5b9d\u77f3",
			"\u653b\u51fb\u5b9d\u7bb1\u53ef\u83b7\u5f97\u73cd\u8d35\u5b9d\u7269",
			"\u5982\u679c\u65f6\u95f4\u4e0d\u591f\u7528\uff0c\u53ef\u5728\u9053\u5177\u5e97\u4e2d\u8d2d\u4e70\u65f6\u95f4\u673a\u5668",
			"\u9664\u592a\u5e73\u8981\u672f\u5916\uff0c\u6240\u6709\u88c5\u5907\u7684\u4f7f\u7528\u5468\u671f\u4e3a\u4e00\u4e2a\u6708",
			"\u8d2d\u4e70\u9752\u8679\u5251\u53ef\u63d0\u9ad820%\u653b\u51fb\u529b",
			"\u8d2d\u4e70\u9f99\u9cde\u94e0\u53ef\u63d0\u9ad820%\u9632\u5fa1\u529b",
			"\u8d2d\u4e70\u592a\u5e73\u8981\u672f\u540e\u65e0\u53cc\u65e0\u9650",
			"\u5982\u679c\u89c9\u5f97\u96be\uff0c\u53ef\u4ee5\u53bb\u6b66\u5668\u5e97\u5f3a\u5316\u6b66\u5668\u548c\u9632\u5177",
			"\u6bcf\u51fb\u6740\u4e00\u4e2a\u654c\u65b9\u58eb\u5175\uff0c\u4f1a\u964d\u4f4e\u7b2c1\u70b9\u57ce\u9632",
			"\u6bcf\u51fb\u6740\u4e00\u4e2a\u654c\u65b9\u6b66\u5c06\uff0c\u4f1a\u964d\u4f4e\u7b2c20\u70b9\u57ce\u9632",
			"\u6bcf\u5360\u9886\u654c\u65b9\u4e00\u5ea7\u636e\u70b9\uff0c\u4f1a\u964d\u4f4e\u7b2c40\u70b9\u57ce\u9632",
			"\u6bcf\u5360\u9886\u654c\u65b9\u4e00\u5ea7\u519b\u7cae\u5e93\uff0c\u4f1a\u964d\u4f4e\u7b2c70\u70b9\u57ce\u9632",
			"\u6700\u9ad8\u8fde\u51fb\u6570\u8fbe\u5230\u4e00\u5b9a\u6570\u91cf\uff0c\u4f1a\u964d\u4f4e\u654c\u65b9\u76f8\u5e94\u7684\u57ce\u9632",
			"\u987a\u5229\u5b8c\u6210\u5b88\u57ce\u6218\uff0c\u4e0d\u4f1a\u964d\u4f4e\u5df1\u65b9\u7684\u57ce\u9632",
			"\u5f3a\u529b\u653b\u51fb\u53ef\u4e0e\u666e\u901a\u653b\u51fb\u7ed3\u5408\u4f7f\u7528",
			"\u5e76\u5dde\u3001\u5180\u5dde\u3001\u5efa\u4e1a\uff0c\u5fc5\u987b\u89e6\u53d1\u76f8\u5e94\u5267\u60c5\u624d\u80fd\u8fdb\u884c\u653b\u51fb",
			"\u5728\u7b56\u7565\u754c\u9762\u4e2d\u63093\u952e\u53ef\u67e5\u770b\u4efb\u52a1\u680f",
			"\u84dd\u8272\u7bad\u5934\u6307\u5411\u7684\u57ce\u6c60\u4e3a\u4efb\u52a1\u9700\u8981\u653b\u6253\u7684\u57ce\u6c60\uff01" },
			{ "\u5e76\u5dde\u3001\u5180\u5dde\u3001\u5efa\u4e1a\uff0c\u5fc5\u987b\u89e6\u53d1\u76f8\u5e94\u5267\u60c5\u624d\u80fd\u8fdb\u884c\u653b\u51fb",
					"\u5f81\u7a0e\u53ef\u83b7\u5f97\u7acb\u523b\u4e09\u500d\u7a0e\u6536\u7684\u8d44\u91d1",
					"\u57ce\u9632\u964d\u4f4e\u52300\u4e4b\u540e\u5c31\u4f1a\u88ab\u5360\u9886",
					"\u7a0e\u6536\u8d8a\u9ad8\uff0c\u6bcf\u6708\u6536\u5165\u8d8a\u9ad8",
					"\u6b66\u5668\u5e97\u53ef\u4ee5\u5f3a\u5316\u6b66\u5668\u548c\u9632\u5177",
					"\u5f3a\u5316\u5b9d\u77f3\u53ef\u4ee5\u5728\u9053\u5177\u5e97\u8d2d\u4e70",
					"\u9053\u5177\u5e97\u8d29\u5356\u5404\u79cd\u6218\u4e89\u9053\u5177",
					"\u53ea\u53ef\u8fdb\u653b\u76f8\u90bb\u7684\u654c\u65b9\u57ce\u5e02",
					"\u53ef\u4ee5\u5bf9\u654c\u65b9\u57ce\u5e02\u4f7f\u7528\u8ba1\u8c0b\uff0c\u964d\u4f4e\u57ce\u9632",
					"\u6211\u65b9\u57ce\u6c60\u8d8a\u591a\uff0c\u6bcf\u6708\u53ef\u884c\u52a8\u7684\u6b21\u6570\u5c31\u8d8a\u591a",
					"\u654c\u4eba\u6bcf\u6708\u53ea\u80fd\u653b\u51fb\u4f60\u4e00\u6b21",
					"\u5f53\u62e5\u6709\u8981\u585e\u578b\u57ce\u5e02\u65f6\uff0c\u5df1\u65b9\u6240\u6709\u57ce\u5e02\u90fd\u6709\u9632\u5fa1\u52a0\u6210",
					"\u84dd\u8272\u4e3a\u6211\u65b9\u57ce\u6c60\u7684\u989c\u8272",
					"\u7d2b\u8272\u4e3a\u8463\u5353\u57ce\u6c60\u7684\u989c\u8272",
					"\u7ea2\u8910\u8272\u4e3a\u5b59\u575a\u57ce\u6c60\u7684\u989c\u8272",
					"\u9ec4\u8272\u4e3a\u8881\u7ecd\u57ce\u6c60\u7684\u989c\u8272",
					"\u6ce8\u610f\uff01\u53f3\u4e0b\u89d2\u5012\u8ba1\u65f6\u5f520\u540e\u6218\u5f79\u7ed3\u675f\uff01",
					"\u5de6\u952e\u8fdb\u5165\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u952e\u67e5\u770b\u4eba\u7269\u5c5e\u6027",
					"\u5728\u7cfb\u7edf\u83dc\u5355\u4e2d\u53ef\u5173\u95ed\u6559\u5b66\u63d0\u793a",
					"\u5728\u7b56\u7565\u754c\u9762\u4e2d\u63093\u952e\u53ef\u67e5\u770b",
					"\u84dd\u8272\u7bad\u5934\u6307\u5411\u7684\u57ce\u6c60\u4e3a\u4efb\u52a1\u9700\u8981\u653b\u6253\u7684\u57ce\u6c60\uff01" } };
	private int transitionSpeed = 5;
	/**
	 * Progress values that fire onMilestone0 to onMilestone4. Matching uses exact equality, so
	 * each value must be a multiple of transitionSpeed reachable from 0.
	 */
	private int[] transitionSteps = { 10, 25, 45, 60, 80 };
	private Image[] transitionImages = new Image[2];
	private Animation dialog;
	private int dialogAnim = 0;
	/**
	 * 1 means a new tip must be chosen on the next transition frame; 2 means the chosen tip is
	 * being drawn.
	 */
	private byte tipState = 1;
	private int tipIndex = 0;
	private TextScroller textRenderer = TextScroller.getInstance();
	private int tipX = 148;
	private int tipY = 53;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private LoadingCanvas transition;
	public int chapter;
	private int lastScreenId;
	private int screenId;
	public static int visitCount = 1;
	private Repaintable canvas;
	private boolean paused;

	/**
	 * The screens get this manager before setScreen runs, so their enter() can reach it. Passing
	 * -1 opens the title screen without a transition.
	 */
	public GameManager() {
		this.titleScreen = new SoundSettings(this);
		this.battleScreen = new BattleScreen(this);
		this.campaignScreen = new CampaignScreen(this);
		this.shopScreen = new ShopScreen(this);
		this.enhanceScreen = new EnhanceScreen(this);
		this.storyScreen = new StoryScreen(this);
		this.setScreen(1, -1);
		instance = this;
	}

	public final void paint(Graphics graphics) {
		graphics.setFont(GameConstants.smallFont);
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
		// While paused, the music is stopped again on every frame and only a centred prompt is
		// drawn over the black fill.
		if (this.paused) {
			if (this.titleScreen.soundOn) {
				this.musicPlayer.stop();
			}

			graphics.setColor(0xFFFFFF);
			graphics.drawString("按任意键继续", GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1,
					GameConstants.anchorBottomCenter);
		} else {
			// Mode 0 trace: offset 0 goes to -2 (turn down), then 0, then 2 (turn up), then 0,
			// then -2, which repeats the cycle. Mode 1 turns at 0 instead, so it alternates
			// between -2 and 0.
			if (shakeFrames > 0) {
				--shakeFrames;
				if (this.shakeDirection) {
					this.shakeOffsetY -= 2;
					if (this.shakeOffsetY < 0) {
						this.shakeDirection = false;
						this.shakeFlip = !this.shakeFlip;
					}
				} else {
					this.shakeOffsetY += 2;
					if (shakeMode == 1) {
						if (this.shakeOffsetY >= 0) {
							this.shakeDirection = true;
						}
					} else if (this.shakeOffsetY > 0) {
						this.shakeDirection = true;
					}
				}

				// In mode 1 the horizontal offset copies the vertical size, and its sign comes
				// from shakeFlip and the current direction, which gives a diagonal jitter.
				if (shakeMode == 1) {
					if (this.shakeFlip) {
						this.shakeOffsetX = this.shakeDirection ? this.shakeOffsetY : -this.shakeOffsetY;
					} else {
						this.shakeOffsetX = this.shakeDirection ? -this.shakeOffsetY : this.shakeOffsetY;
					}
				}

				graphics.translate(this.shakeOffsetX, this.shakeOffsetY);
			}

			// Between target and 100 nothing but the black fill is drawn. This happens after a
			// completed transition sets transitionTarget to 0.
			if (transitionProgress < 100) {
				if (transitionProgress < transitionTarget) {
					graphics.setColor(113, 115, 92);
					graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
					transitionProgress += this.transitionSpeed;
					if (transitionProgress >= 100) {
						transitionProgress = 100;
					}

					// The loop stops at the first step equal to the new progress, so each
					// milestone fires exactly once per transition.
					for (int i = 0; i < this.transitionSteps.length; i++) {
						if (transitionProgress == this.transitionSteps[i]) {
							switch (i) {
							case 0:
								this.currentScreen.onMilestone0();
								break;
							case 1:
								this.currentScreen.onMilestone1();
								break;
							case 2:
								this.currentScreen.onMilestone2();
								break;
							case 3:
								this.currentScreen.onMilestone3();
								break;
							case 4:
								this.currentScreen.onMilestone4();
							}
							break;
						}
					}

					// The two bar images are loaded on the first transition frame and only drawn
					// from the next frame on.
					if (this.transitionImages[0] == null) {
						this.transitionImages[0] = ResourceLoader.loadImage("/l00");
						this.transitionImages[1] = ResourceLoader.loadImage("/l01");
						this.imageWidth = this.transitionImages[0].getWidth();
						this.imageHeight = this.transitionImages[0].getHeight();
					} else {
						byte anchor = 0;
						int offsetY = 20;
						graphics.drawImage(this.transitionImages[0], GameConstants.screenWidth >> 1, offsetY, GameConstants.anchorTopCenter);
						// The clip shows a share of the second image equal to the progress
						// fraction. For example, progress 50, target 100 and width 120 reveal 60
						// pixels.
						graphics.setClip((GameConstants.screenWidth - this.imageWidth) / 2, offsetY,
								transitionProgress * this.imageWidth / transitionTarget, this.imageHeight);
						graphics.drawImage(this.transitionImages[1], (GameConstants.screenWidth - this.imageWidth) / 2, offsetY,
								anchor);
						graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
						TextScroller.getInstance().drawOutlinedText(graphics, new StringBuffer().append(transitionProgress)
								.append("%").toString(), GameConstants.screenWidth >> 1,
								offsetY + this.imageHeight, GameConstants.anchorTopCenter, GameConstants.smallFont);
					}

					if (this.dialog == null) {
						this.dialog = new Animation("/UI_dialog", false);
					}

					if (this.dialog != null) {
						if (this.tipState == 1) {
							// Chooses an even dialog animation index, twice the random value, so
							// the tip dialog varies between transitions.
							this.dialogAnim = ResourceLoader.randomRange(1, 2) << 1;
							this.tipState = 2;
							String[] messages = this.screenId == 2 ? this.tipMessages[0] : this.tipMessages[1];
							this.tipIndex = ResourceLoader.random(messages.length);
							this.textRenderer.setWrappedText(messages[this.tipIndex], GameConstants.smallFont,
									this.tipX, this.tipY, 1, false);
						}

						if (this.tipState == 2) {
							this.dialog.advance(this.dialogAnim, -1);
							this.dialog.draw(graphics, Layout.centerX, Layout.centerY);
							this.textRenderer.render(graphics, 14, Layout.footerY, 0xFFFFFF, 20);
						}
					}

					// When the transition finishes, the bar images and dialog are released and
					// tipState returns to 1, so the next transition loads fresh resources and
					// picks a new tip.
					if (transitionProgress == 100) {
						transitionTarget = 0;
						this.dialogAnim = ResourceLoader.randomRange(1, 2) << 1;
						this.tipState = 1;

						for (int i = 0; i < this.transitionImages.length; i++) {
							this.transitionImages[i] = null;
						}

						if (this.dialog != null) {
							this.dialog.dispose();
							this.dialog = null;
						}
					}
				}
			} else {
				// Screens render only when no transition is running, so the loading overlay fully
				// replaces them.
				this.currentScreen.render(graphics);
			}
		}
	}

	/**
	 * Draws an animated background pass. The image comes from battleScreen.images, and it falls
	 * back to a plain colour fill when useBackgroundImage is false.
	 */
	public final void paintBackground(Graphics graphics) {
		if (useBackgroundImage) {
			Image bg = null;
			if (backgroundKind == -1) {
				bg = battleScreen.images[0];
			} else if (backgroundKind == 0) {
				bg = battleScreen.images[1];
			}

			// Any kind other than -1 or 0 leaves bg null, so nothing is drawn and animFrames is
			// not touched.
			if (bg == null) {
				return;
			}
			// Tile counts round up so the grid covers the screen. For example, width 240 with
			// 50-pixel tiles gives 4 with a remainder of 40, so 5 columns.
			int horizontalCount = GameConstants.screenWidth % bg.getWidth() == 0
					? GameConstants.screenWidth / bg.getWidth()
					: GameConstants.screenWidth / bg.getWidth() + 1;
			int verticalCount = GameConstants.screenHeight % bg.getHeight() == 0
					? GameConstants.screenHeight / bg.getHeight()
					: GameConstants.screenHeight / bg.getHeight() + 1;
			if (backgroundKind == -1) {
				// Repeats the full tiling up to four times, then counts animFrames down by one per
				// call.
				int reps = animFrames > 4 ? 4 : animFrames;
				for (int rep = 0; rep < reps; rep++) {
					for (int v = 0; v < verticalCount; v++) {
						for (int h = 0; h < horizontalCount; h++) {
							graphics.drawImage(bg, bg.getWidth() * h, bg.getHeight() * v, 0);
						}
					}
				}

				--animFrames;
			} else if (backgroundKind == 0) {
				// Here the pass count grows from 0 up to a cap of 4. Once backgroundFrame reaches
				// animFrames, both reset to 0, which ends the effect.
				for (int h = 0; h < (backgroundFrame > 4 ? 4 : backgroundFrame); h++) {
					for (int row = 0; row < verticalCount; row++) {
						for (int col = 0; col < horizontalCount; col++) {
							graphics.drawImage(bg, bg.getWidth() * col, bg.getHeight() * row, 0);
						}
					}
				}

				if (++backgroundFrame >= animFrames) {
					animFrames = 0;
					backgroundFrame = 0;
				}
			}
		} else {
			// In this branch backgroundKind is used directly as the RGB fill colour.
			graphics.setColor(backgroundKind);
			graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
			--animFrames;
		}

	}

	/**
	 * screenIndex is kept in chapter and then used by handleAction. It must be at least 1 because
	 * it indexes promoTexts with screenIndex - 1.
	 */
	public final void startChapter(int screenIndex, int chapterIndex) {
		this.chapter = screenIndex;
		new StringBuffer().append("").append(screenIndex).toString();
		this.transition = new LoadingCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, screenIndex, chapterIndex, Constants.promoTexts[screenIndex - 1], 2, 0);
		this.transition.start2();
	}

	/**
	 * Returns false while LoadingCanvas.result is still -1. Otherwise it applies the outcome once,
	 * drops the transition and returns true.
	 */
	public final boolean handleAction() {
		if (LoadingCanvas.result == -1) {
			return false;
		} else {
			switch (LoadingCanvas.result) {
			// Results 2 and 5 grant the reward tied to the chapter that startChapter stored, and
			// request a redraw.
			case 2:
			case 5:
				switch (this.chapter) {
				case 1:
					CampaignScreen.cityTipsEnabled = true;
					saveSettings();
					campaignScreen.setCoins(10000);
					break;
				case 2:
					CampaignScreen.debugMode = true;
					saveSettings();
					campaignScreen.setCoins(10000);
					break;
				case 3:
					// Refills the current hero's health, marks the battle over and re-enters the
					// previous screen without a transition.
					battleScreen.heroes[battleScreen.heroIndex]
							.setHp(battleScreen.heroes[battleScreen.heroIndex].getMaxHealth());
					battleOver = true;
					restartScreen(-1);
					break;
				case 4:
					campaignScreen.resetCoins();
					break;
				case 5:
					// Raises each level by one but caps it at 99. For example, 98 becomes 99, and
					// 99 stays at 99.
					enhanceScreen.weaponLevel = enhanceScreen.weaponLevel
							+ 1 < 99 ? enhanceScreen.weaponLevel + 1 : 99;
					enhanceScreen.armorLevel = enhanceScreen.armorLevel
							+ 1 < 99 ? enhanceScreen.armorLevel + 1 : 99;
					break;
				case 6:
					BattleScreen.catapults++;
					restartScreen(-1);
					break;
				default:
					break;
				}

				needsRedraw = true;
				break;
			default:
				switch (this.chapter) {
				case 3:
					if (this.chapter == 1) {
						needsRedraw = true;
						battleScreen.heroes[battleScreen.heroIndex]
								.setHp(battleScreen.heroes[battleScreen.heroIndex].getMaxHealth());
						battleOver = true;
					}
				default:
				}
			}

			transition = null;
			return true;
		}
	}

	/**
	 * Writes two booleans and then an int as one record. loadSettings must read the fields in the
	 * same order. Any failure is printed and leaves the store unchanged.
	 */
	private static void saveSettings() {
		try {
			RecordStore store = RecordStore.openRecordStore("SMS", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(CampaignScreen.cityTipsEnabled);
			dos.writeBoolean(CampaignScreen.debugMode);
			dos.writeInt(BattleScreen.stageType);
			dos.flush();
			byte[] data = baos.toByteArray();
			// The first record added to a new store gets record ID 1, so later saves overwrite
			// that same record instead of adding more.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}

			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Reads the settings record if one exists. The int is narrowed to a byte for stageType. Any
	 * failure keeps the current static values.
	 */
	public static void loadSettings() {
		try {
			RecordStore store = RecordStore.openRecordStore("SMS", true);
			if (store.getNumRecords() > 0) {
				byte[] data = store.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				CampaignScreen.cityTipsEnabled = dis.readBoolean();
				CampaignScreen.debugMode = dis.readBoolean();
				BattleScreen.stageType = (byte) dis.readInt();
				store.closeRecordStore();
			}
		} catch (Exception ex) {
			// unreadable settings leave the defaults in place
		}

	}

	/**
	 * initStage and showCityNumber must run before currentUnit. Every
	 * per-battle counter is reset here, so a new battle carries no totals over.
	 */
	public final void startBattle(int index) {
		battleScreen.initStage(index);
		battleScreen.showCityNumber();
		Player2 player = battleScreen.currentUnit();
		player.setHeroLevel(campaignScreen.getLevel());
		player.moving = false;
		player.setExperience(campaignScreen.getExp());
		// The time limit is 60 times the table entry for the city's type. For example, an entry of
		// 3 gives 180.
		BattleScreen.timeLeft = BattleScreen.TIME_LIMITS[campaignScreen.getBattleCity(index).getType()] * 60;
		TileMap.nextId = 0;
		BattleScreen.dialogOpen = false;
		battleScreen.battleOver = false;
		// The player gets a reference to the shop's cart, not a copy, so changes to either one are
		// visible through both.
		player.attachments = shopScreen.cart;
		player.setArmorLevel((byte) enhanceScreen.armorLevel);
		player.setWeaponLevel((byte) enhanceScreen.weaponLevel);
		player.setHp(player.getMaxHealth());
		player.setMusou(0);
		player.setAction(0);
		battleScreen.timeOut = false;
		battleOver = false;
		battleScreen.timerActive = true;
		Enemy.commandersKilled = 0;
		Enemy.generalsKilled = 0;
		Enemy.soldiersKilled = 0;
		BattleScreen.startGold = campaignScreen.getStartGold();
		BattleScreen.startGems = campaignScreen.getStartGems();
		BattleScreen.gold = 0;
		BattleScreen.gemCount = 0;
		BattleUnit.maxCombo = 0;
		BattleScreen.catapults = 0;
		// Battle music loops, and it only starts playing if the title screen's sound setting is
		// on.
		musicPlayer.load("/1_battle.mid");
		musicPlayer.setLooping(true);
		if (titleScreen.soundOn) {
			musicPlayer.play();
		}

	}

	/**
	 * Ids 1, 2 and 11 to 14 choose a screen. Any other id updates screenId but keeps the current
	 * screen. Passing transitionType -1 skips the loading transition.
	 */
	public final void setScreen(int id, int transitionType) {
		this.lastScreenId = this.screenId;
		this.previousScreen = this.currentScreen;
		this.screenId = id;
		boolean enter = true;
		boolean useTransition = false;
		switch (this.screenId) {
		case 1:
			this.currentScreen = this.titleScreen;
			useTransition = true;
			break;
		case 2:
			this.currentScreen = this.battleScreen;
			// The first time the battle screen is shown, enter() is skipped. visitCount is raised
			// so later visits do call it.
			if (visitCount == 1) {
				enter = false;
				++visitCount;
			}
			break;
		case 11:
			this.currentScreen = this.campaignScreen;
			useTransition = true;
			break;
		case 12:
			this.currentScreen = this.shopScreen;
			useTransition = true;
			break;
		case 13:
			this.currentScreen = this.enhanceScreen;
			useTransition = true;
			break;
		case 14:
			this.currentScreen = this.storyScreen;
			useTransition = true;
		}

		// Re-selecting the same id does not call exit. A battle screen being left is not kept as
		// previousScreen.
		if (this.previousScreen != null && this.lastScreenId != this.screenId) {
			this.previousScreen.exit();
			if (this.previousScreen instanceof BattleScreen) {
				this.previousScreen = null;
			}

			System.gc();
		}

		if (this.currentScreen != null && enter) {
			this.currentScreen.enter();
		}

		// Screen 2 never starts a transition. Other screens start one from 0 to 100, which holds
		// back their update until it finishes.
		if (transitionType != -1 && useTransition) {
			transitionProgress = 0;
			transitionTarget = 100;
		}

		this.applyScreenChange();
	}

	/**
	 * The key that led to the change is dropped, so the new screen does not act on it too.
	 */
	private void applyScreenChange() {
		GameScreen.clearKeys();
	}

	/**
	 * Returns to the screen that was active before the current one, without a transition.
	 */
	private void restartScreen(int transitionType) {
		this.setScreen(this.lastScreenId, -1);
	}

	/**
	 * While a transition is running, the current screen's update is skipped, so its state stays
	 * frozen until the bar reaches 100.
	 */
	public final void tick() {
		if (this.paused) {
			if (this.titleScreen.soundOn) {
				this.musicPlayer.stop();
			}

		} else {
			if (transitionProgress >= 100) {
				this.currentScreen.update();
			}

		}
	}

	public final void keyPressed(int key) {
		// Any key ends the pause and is used up doing so, so it does not reach the screen. Music
		// resumes if sound is on.
		if (this.paused) {
			this.paused = false;
			if (this.titleScreen.soundOn) {
				this.musicPlayer.play();
			}

		} else {
			super.keyPressed(key);
		}
	}

	public final void setCanvas(Repaintable canvas) {
		this.canvas = canvas;
	}

	/**
	 * Does nothing until setCanvas has supplied a canvas. It asks for a repaint and then services
	 * pending repaints straight away.
	 */
	public final void repaintCanvas() {
		if (this.canvas != null) {
			this.canvas.repaint();
			this.canvas.serviceRepaints();
		}

	}

	/**
	 * Sets the paused state and stops the music. Paint and tick then stay paused until the next
	 * key press.
	 */
	public final void update() {
		this.paused = true;
		if (this.titleScreen.soundOn) {
			this.musicPlayer.stop();
		}

	}
}
