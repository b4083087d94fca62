/*
 * Plays a five-line opening story, one wrapped line at a time, through the shared text scroller,
 * and then switches the manager to screen 11. onMilestone0 must run before update or render,
 * because it supplies the scroller. onMilestone3 resets the sequence, and onMilestone4 lets it
 * start. update steps a small state machine, and the right soft key skips straight to screen 11.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StoryScreen
	implements GameScene {
	private int timer = 0;
	private int delay = 20;
	private GameManager manager;
	private boolean started;
	private TextScroller scroller;
	/**
	 * Runs 0 through 4 while lines are shown, then jumps to 10 after the last line; step 0 waits
	 * for started.
	 */
	private int step;
	private int lineIndex;
	private String[] storyLines = new String[] {
		"东汉中平六年，董卓率兵进入洛阳，废少帝，立陈留王刘协为帝，自为相国独揽朝政，并实行暴政。",
		"董卓很赏识曹操，邀请曹操在洛阳城内小酌几杯，但悲剧发生了！",
		"董卓曹操两人酒后撒疯大打出手，无奈董卓人多，曹操遭到惨绝人寰的围殴！",
		"事后曹操拖着半条命回到陈留，召来了一同学艺的二湿弟典韦，三湿妹蔡文姬！",
		"并且“散家财，合义兵”，起兵攻打董卓！"
	};
	private int textX = 160;
	private int textY = 260;

	public StoryScreen() {}

	public StoryScreen(final GameManager manager) {
		this.manager = manager;
	}

	public final void exit() {
		this.scroller = null;
	}

	public final void enter() {}

	public final void onMilestone0() {
		this.scroller = TextScroller.getInstance();
	}

	public final void onMilestone1() {}

	public final void onMilestone2() {}

	public final void onMilestone3() {
		this.timer = this.delay;
		this.started = false;
		this.step = 0;
	}

	public final void onMilestone4() {
		this.started = true;
	}

	public final void update() {
		// Keys are cleared before leaving, so the press is not seen again by the next screen.
		if (GameConstants.isRightSoftKey()) {
			GameScreen.clearKeys();
			this.manager.setScreen(11, 0);
			return;
		}
		switch (this.step) {
		case 0:
			if (this.started) {
				this.lineIndex = 0;
				this.scroller.setWrappedText(this.storyLines[this.lineIndex], GameConstants.smallFont, this.textX, this.textY, 3, false);
				this.step = 1;
				return;
			}
			break;
		case 1:
			// The && keeps the timer still until the scroller has finished. A finished line then
			// stays on screen for delay (20) more updates before the next one replaces it.
			if (this.scroller.finished && --this.timer <= 0) {
				this.timer = this.delay;
				this.lineIndex = 1;
				this.scroller.setWrappedText(this.storyLines[this.lineIndex], GameConstants.smallFont, this.textX, this.textY, 3, false);
				this.step = 2;
				return;
			}
			break;
		case 2:
			// Lines after the first switch the scroller from mode 2 to mode 4; the first line is
			// left in its own mode.
			if (this.scroller.mode == 2) {
				this.scroller.setMode(4);
			}
			if (this.scroller.finished && --this.timer <= 0) {
				this.timer = this.delay;
				this.lineIndex = 2;
				this.scroller.setWrappedText(this.storyLines[this.lineIndex], GameConstants.smallFont, this.textX, this.textY, 3, false);
				this.step = 3;
				return;
			}
			break;
		case 3:
			if (this.scroller.mode == 2) {
				this.scroller.setMode(4);
			}
			if (this.scroller.finished && --this.timer <= 0) {
				this.timer = this.delay;
				this.lineIndex = 3;
				this.scroller.setWrappedText(this.storyLines[this.lineIndex], GameConstants.smallFont, this.textX, this.textY, 3, false);
				this.step = 4;
				return;
			}
			break;
		case 4:
			if (this.scroller.mode == 2) {
				this.scroller.setMode(4);
			}
			if (this.scroller.finished && --this.timer <= 0) {
				this.timer = this.delay;
				this.lineIndex = 4;
				this.scroller.setWrappedText(this.storyLines[this.lineIndex], GameConstants.smallFont, this.textX, this.textY, 3, false);
				// Leaving step 4 for 10 makes the last line wait out the same delay before the
				// screen changes.
				this.step = 10;
				return;
			}
			break;
		case 10:
			if (this.scroller.finished && --this.timer <= 0) {
				this.timer = this.delay;
				this.manager.setScreen(11, 0);
			}
			break;
		}
	}

	public final void render(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
		// Centers the text block vertically. For example, three 16-pixel lines on a 320-pixel
		// screen start at 160 - 24 = 136.
		this.scroller.render(graphics, Layout.panelLeft, GameConstants.screenHeight / 2 - this.scroller.lineCount * this.scroller.font.getHeight() / 2, 16777215, 20);
		graphics.setColor(16777215);
		// Anchor 40 is BOTTOM|RIGHT, so the skip label sits in the bottom-right corner.
		graphics.drawString("跳过", GameConstants.screenWidth, GameConstants.screenHeight, 40);
	}
}
