/*
 * Runs the weapon and armor upgrade screen: update reads keys, prices the next level and drives
 * the arm sprite, and render draws whatever state update left. The int state encodes the screen: 0
 * choose, 1 affordable, 2 short of gold, 3 short of gems, 4 short of both, 5 and 6 armor or weapon
 * at level 99, 7 forging, 8 upgraded. armSprite.posX doubles as the arm's animation action, and
 * the ends of actions 3, 4 and 5 move the screen on. onMilestone0 loads resources before
 * onMilestone3 opens the screen, and exit releases them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnhanceScreen implements GameScene {

	private GameManager host;
	
	private Actor mainSprite;
	private Actor armSprite;
	private Image icon;
	private Image background;
	
	private BitmapTextRenderer lSet;
	
	/**
	 * Changed only through setState so each state's entry actions run once per change.
	 */
	private int state;
	public int weaponLevel;
	public int armorLevel;
	private int selectedSlot; // weapon or armor
	
	/**
	 * Price of the next level for the selected slot, set by checkUpgrade and charged on entry to
	 * state 8.
	 */
	private int goldCost;
	private int gemCost;
	
	/**
	 * animTimer grows 100 per update and wraps to 0 once past animPeriod, which resetTimer sets to
	 * 100 times its argument.
	 */
	private int animTimer = 0;
	private int animPeriod = 0;
	
	/**
	 * blinkOn hides the prompt line on alternate periods, flashOn swaps the two shortage messages
	 * in state 4, and pendingUpgrade marks that a purchase chapter was opened from state 2 or 3.
	 */
	private boolean blinkOn;
	private boolean flashOn;
	private boolean pendingUpgrade;
	
	public EnhanceScreen (GameManager interpreter) { host = interpreter; }

	public final void enter() {}
	public final void render(Graphics g) {
		
		mainSprite.sprite.draw(g, GameConstants.screenWidth / 2, (GameConstants.screenHeight / 2));
		
		// State 0 shows only the question and prompts, returning before the stat panel is drawn.
		if (state == 0) {
			
			lSet.drawText(g, "要强化武器还是防具?", 12, Layout.panelTopY);
			if (!blinkOn) lSet.drawText(g, "5键继续", 13, Layout.subtitleY);
			lSet.drawText(g, "返回", Layout.rightPanelX, Layout.subtitleY);

			return;
		}// end if
		
		g.drawImage(background, Layout.dialogLeft, 0, 0);
		
		lSet.drawText(g, Integer.toString(host.campaignScreen.getYear()), Layout.dialogLeft+19, 7);
		lSet.drawText(g, "年", Layout.dialogLeft+47, 7);
		// Months below 10 shift 16 px instead of 9, so one- and two-digit months end near the same
		// spot.
		lSet.drawText(g, Integer.toString(host.campaignScreen.getMonth()), Layout.dialogLeft+52 + (host.campaignScreen.getMonth() < 10 ? 16 : 9), 7);
		lSet.drawText(g, "月", Layout.dialogLeft+77, 7);
		
		// The 14 by 14 clip shows one cell of the icon strip; the image is drawn shifted left by
		// 70 px so the wanted cell falls inside the window.
		g.setClip(Layout.dialogLeft+93, 7, 14, 14); 
		g.drawImage(icon, (Layout.dialogLeft+93 - (7*10)), 7, 0);
		
		// While forging, the counts show only on the tick where animTimer equals 200, so they
		// flicker until state 8 deducts the costs.
		if (state != 7 || animTimer == 200) {
			
			String gold = Integer.toString(host.campaignScreen.getGold());
			// Right-aligns up to five digits at 9 px each: 120 gold is drawn at offset 109 + 18 =
			// 127.
			lSet.drawText(g, gold, Layout.dialogLeft+109 + (9* (5 - gold.length())), 7);
			
		}// end if
	
		g.setClip(Layout.dialogLeft+159, 8, 14, 14); 
		g.drawImage(icon, (Layout.dialogLeft+159 - ((7*12))), 8, 0);
		
		if (state != 7 || animTimer == 200) {
			
			// The gem count is kept by the item shop (shopScreen).
			int gems = host.shopScreen.gems;
			lSet.drawText(g, Integer.toString(gems), Layout.dialogLeft+182 + (gems < 10 ? 0 : -4), 7);
			
		}// end if	
		
		final int wLevel = 58;
		int value = weaponLevel;
		int value2 = armorLevel;
		
		g.setClip(24, wLevel, 14, 14);
		g.drawImage(icon, -102, wLevel, 0);
		lSet.drawText(g, "武器等级", 44, wLevel);
		
		// In state 1 or 7 the selected row previews the next level with an arrow, so level 4 shows
		// ↑ 5 while the field stays 4.
		if ((state == 7 || state == 1) && selectedSlot == 0) {
			
			++value; lSet.drawText(g, "↑", 105, wLevel);
			
		}// end if
		
		lSet.drawText(g, Integer.toString(value), 115 + (value < 10 ? 9 : 0), wLevel);
		
		final int aLevel = 96;
		
		g.setClip(24, aLevel, 14, 14);
		g.drawImage(icon, -116, aLevel, 0);
		lSet.drawText(g, "防具等级", 44, aLevel);
		
		if ((state == 7 || state == 1) && selectedSlot == 1) {
			
			++value2; lSet.drawText(g, "↑", 105, aLevel);
			
		}// end if
		
		lSet.drawText(g, Integer.toString(value2), 115 + (value2 < 10 ? 9 : 0), aLevel);
		
		// In state 8 the arm sits beside the upgraded level row; otherwise beside the menu entry,
		// whose rows at 132 and 151 are 19 px apart like the slot offset.
		if (armSprite.visible) {
		
			if (state == 8) {
				
				armSprite.sprite.draw(g, 120, (70 + (selectedSlot * 38)));
				
			}// end showFX
			else armSprite.sprite.draw(g, (5 + 17), (132 + (selectedSlot * 19)));
			
		}// end if
		
		lSet.drawText(g, "强化武器", 52, 132);
		lSet.drawText(g, "强化防具", 52, 151);
		
		String object = null;
		if (selectedSlot == 0) object = "强化武器"; else object = "强化防具";
		
		int height = Layout.panelTopY;
		if (state == 1 || state == 2 || state == 3 || state == 4) {
		
			// costs are hidden while the arm is switching slots
			if (armSprite.posX != 3) {
			
				lSet.drawText(g, object + "需", 12, height);
				
				g.setClip(87, height, 14, 14);
				g.drawImage(icon, 17, height, 0);
				
				String gold = Integer.toString(goldCost);
				lSet.drawText(g, Integer.toString(goldCost), 101, height);
				
				// The gem icon follows the gold digits: goldCost 50 puts it at 119 and the gem
				// count at 133.
				final int gemX = 101 + gold.length() * 9;

				g.setClip(gemX, height, 14, 14);
				
				g.drawImage(icon, gemX - (7*12), height, 0);
				
				lSet.drawText(g, Integer.toString(gemCost), gemX + 14, height);
			
				if (!blinkOn) {
					
					final int y = Layout.subtitleY;
					
					if (state == 1) lSet.drawText(g, "按5键强化", 13, y);
					else if (state == 2) lSet.drawText(g, "资金不足", 22, y);
					else if (state == 3) lSet.drawText(g, "宝石不足", 22, y);
					else if (state == 4) {
						// flashOn flips each time the blink turns on, so state 4 alternates the
						// gold and gem shortage messages.
						if (flashOn) lSet.drawText(g, "资金不足", 22, y);
						else lSet.drawText(g, "宝石不足", 22, y);
					}// end else if
					
				}// end if
				
				lSet.drawText(g, "返回", Layout.rightPanelX, Layout.subtitleY);
				
			}// end if
			
		}// end if
		else if (state == 5) {
			
			lSet.drawText(g, "防具等级最高", 12, height);
			height += 20;
			lSet.drawText(g, "不能继续强化", 12, height);
			
			lSet.drawText(g, "返回", Layout.rightPanelX, Layout.subtitleY);
			
			return;
			
		}// end if 5
		else if (state == 6) {
			
			lSet.drawText(g, "武器等级最高", 12, height);
			height += 20;
			lSet.drawText(g, "不能继续强化", 12, height);
			
			lSet.drawText(g, "返回", Layout.rightPanelX, Layout.subtitleY);
			
			return;
			
		}// end if 6
		else if (state == 8) {
			lSet.drawText(g, "强化成功", 12, height);
		}// end else if
		
	}// end render
	
	/**
	 * Does nothing when the state is unchanged, so repeated calls from checkUpgrade never restart
	 * animations or charge twice.
	 */
	private void setState (int nState) {
		
		if (state != nState) {
		
			state = nState;
			blinkOn = false;
		
			switch (nState) {
			
			case 0: { // select weapon/armor
				mainSprite.setPosition(0, -1);
				// posX and posY go to advance as action and step, so setPosition here picks an
				// animation, not a screen place.
				mainSprite.sprite.advance(mainSprite.posX, mainSprite.posY);
				armSprite.visible = false;
				this.resetTimer(5);
				break;
			}// end case 0
			// All six selection states share one pose; checkUpgrade picks among them, and the
			// timer period from the last resetTimer carries over.
			case 1: case 2: case 3: case 4: case 5: case 6: { // selection
				mainSprite.setPosition(1, -1);
				mainSprite.sprite.advance(mainSprite.posX, mainSprite.posY);
				armSprite.visible = true;
				armSprite.setPosition(2, -1);
				break;
			}// end case 1-6
			case 7: { // forge
				// Action 4 is the forge; update enters state 8 when it finishes.
				armSprite.setPosition(4, 2);
				this.resetTimer(6);
				break;
			}// end case 7
			case 8: { // upgraded
				armSprite.setPosition(5, 1);
				// The level gain and both charges happen only here, once per forge because
				// setState ignores a repeated state.
				if (selectedSlot == 0) ++weaponLevel;
				else ++armorLevel;
				host.shopScreen.setGems(host.shopScreen.gems - gemCost);
				// Gold is passed as the negated cost, while gems are set from their new total.
				host.campaignScreen.setCoins(-goldCost);
				break;
			}// end case 8
			}// end switch
			
		}// end if
		
	}// end setState

	private void resetTimer (int times) { 
		
		blinkOn = false;
		animTimer = 0;
		// A period of 500 means the timer first exceeds it at 600, on the sixth update, so the
		// blink toggles every six updates.
		animPeriod = times * 100; 
	
	}// end resetTimer
	
	/**
	 * Prices the next level of the selected slot and sets one of states 1 to 6.
	 */
	private void checkUpgrade () {
		
		// check if this is the max level
		if (armorLevel == 99 && selectedSlot == 1) this.setState(5);
		else if (weaponLevel == 99 && selectedSlot == 0) this.setState(6);
		else {
			
			if (selectedSlot == 0) { // weapon
				
				// Gold is ten per target level and gems one plus target level divided by ten:
				// level 9 costs 100 gold and 2 gems, level 0 costs 10 and 1.
				goldCost = (weaponLevel + 1) * 10;
				gemCost = ((weaponLevel + 1) / (10)) + 1;
				
			}// end if weapon
			else {// armor
				
				goldCost = (armorLevel + 1) * 10;
				gemCost = ((armorLevel + 1) / (10)) + 1;
				
			}// end if armor
			
			// outcomes
			if (goldCost > host.campaignScreen.getGold() && gemCost > host.shopScreen.gems) {
			
				// lacking gold & gems
				this.setState(4);
				
			}// end if
			else if (goldCost > host.campaignScreen.getGold()) { 
				
				// lacking gold
				this.setState(2);
				
			}// end if
			else if (gemCost > host.shopScreen.gems) { 
				
				// lacking gems
				this.setState(3);
				
			}// end if
			else { // success, can upgrade
				
				// Reached only when both costs are covered; the both-short case is tested first so
				// it is never reported as a single shortage.
				this.setState(1);
				
			}// end else
			
		}// end else
		
	}// end checkUpgrade

	public final void onMilestone0() {
		
		// Creates the text renderer, the two arm actors, the icon strip and the background that
		// render needs.
		lSet = new BitmapTextRenderer();
		mainSprite = new Actor("/UI_arm", 4, false);
		armSprite = new Actor("/UI_arm", 4, false);
		icon = ResourceLoader.loadImage("/c08");
		background = ResourceLoader.loadImage("/u01");
		
	}// end init

	public final void onMilestone1() {}
	public final void onMilestone2() {}
	public final void exit() {
		
		lSet = null;
		// After this both actors are null, so render or update would fail until onMilestone0 runs
		// again.
		mainSprite.sprite.dispose(); 
		mainSprite = null;
		armSprite.sprite.dispose(); 
		armSprite = null;
		
		icon = null;
		background = null;
		
	}// end release
	
	public final void update() {
		
		// recheck the costs once a purchase prompt has been handled
		if ((state == 3 || state == 2) && pendingUpgrade) {
			
			// When a purchase chapter opened from state 2 or 3 reports back through handleAction,
			// costs are rechecked against the new balances.
			if (host.handleAction()) {
				
				this.checkUpgrade();
				pendingUpgrade = false;
				
			}// end if
			
		}// end if
		
		// The right soft key saves campaign slots 1 to 5 and leaves for screen 11; it is ignored
		// while forging or while the arm switches slots.
		if (GameConstants.isRightSoftKey() && (state == 0 || (state >= 1 && state <= 6 && armSprite.posX != 3))) {
			
			GameScreen.clearKeys();
			host.campaignScreen.saveState(1);
			host.campaignScreen.saveState(2);
			host.campaignScreen.saveState(3);
			host.campaignScreen.saveState(4);
			host.campaignScreen.saveState(5);
			host.setScreen(11, 0);
			
			return; // no animate
			
		}// end if return from menu
		
		// engine
		switch (state) {
		
		case 0: // select weapon/armor
			animTimer += 100;
		if (animTimer > animPeriod) { animTimer = 0; blinkOn = !blinkOn; }
			
		if (GameConstants.isFireKey()) { 
			GameScreen.clearKeys();
			// Enters selection, then prices the weapon or armor slot, which may move on to a
			// shortage or max-level state.
			this.setState(1); 
			this.checkUpgrade();
		}// end if 5
		
			break;
		case 1: case 2: case 3: case 4: case 5: case 6: // modify selection
			animTimer += 100;
			if (animTimer > animPeriod) { animTimer = 0; 
				
				blinkOn = !blinkOn;
				if (state == 4 && blinkOn) flashOn = !flashOn;
				
			}
		
			if (GameConstants.isUpKey() || GameConstants.isDownKey()) { // change selection
				// Up and down both toggle the slot, reprice it and start switching action 3, which
				// hides the costs until it ends.
				GameScreen.clearKeys(); if (selectedSlot == 0) { selectedSlot = 1; }
				else selectedSlot = 0; this.checkUpgrade(); armSprite.setPosition(3, 1);
			}// end if up/down
			
			// Gold shortage opens chapter 4, gem shortage chapter 5; pendingUpgrade makes update
			// reprice when it returns.
			if ((state == 2 || state == 3) && GameConstants.isFireKey()) { // purchase prompts
				GameScreen.clearKeys();
				if (weaponLevel < 99 || armorLevel < 99) {
					if ((goldCost > host.campaignScreen.getGold())) pendingUpgrade = true;
					else if (gemCost > host.shopScreen.gems) pendingUpgrade = true;
					
					if (goldCost > host.campaignScreen.getGold()) 
						host.startChapter(4, 2);
					else if (gemCost > host.shopScreen.gems)
						host.startChapter(5, 2);
				}// end if
			}// end if
			
			if (state == 1 && GameConstants.isFireKey()) { 
				GameScreen.clearKeys(); 
				this.setState(7); 
			}// end if 5
			
			break;
		case 7: // forge
			animTimer += 100;
			// Forging only cycles the timer, which render's count flicker reads.
			if (animTimer > animPeriod) { animTimer = 0; }
			
		break;
		}// end switch
		
		if (armSprite.visible) { // animate arm sprite
			
			// Action 3 returns to idle action 2, action 4 leads to state 8, and action 5 returns
			// to selection and reprices at the new level.
			if (armSprite.posX == 3 && armSprite.sprite.isFinished()) { 
			
				armSprite.setPosition(2, -1); // finished flexing arm
				
			}// end if sub
			else if (armSprite.posX == 4 && armSprite.sprite.isFinished()) { 
			
				this.setState(8);
				
			}// end if upgrade
			else if (armSprite.posX == 5 && armSprite.sprite.isFinished()) { 
			
				this.setState(1);
				this.checkUpgrade();
				
			}// end if return
			
			// Advanced after the checks, so an action chosen above starts on this same update.
			armSprite.sprite.advance(armSprite.posX, armSprite.posY);
			
		}// end if visible
	
	}// end update

	public final void onMilestone3() {
		
		// Setting -1 forces setState(0) to run its entry actions even if the screen was last left
		// in state 0.
		state = -1;
		this.setState(0);
		// The shop music loops and starts only when sound is on in the title screen.
		host.musicPlayer.load("/2_shop.mid");
		host.musicPlayer.setLooping(true);
		if (host.titleScreen.soundOn) host.musicPlayer.play();
		
	}// end open

	public final void onMilestone4() {
		
		// Next entry starts on the weapon row.
		selectedSlot = 0;
		
	}// end resetSelection
	
}// end class
