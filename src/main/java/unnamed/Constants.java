/*
 * Holds three six-entry tables: slot counts, Chinese paid-purchase prompts that each name a price
 * and reward, and two-character stage codes.
 */
package unnamed;

public final class Constants {
	

	public static final int[] slotCounts = { 40, 20, 20, 20, 20, 20 };

	/**
	 * Not final, unlike the other tables, so the prompt texts can be replaced at run time.
	 */
	public static String[] promoTexts = { 
					"一桶霸业即将正式开始，立刻进行正版验证，开启后续激情爆笑的三国之旅并附赠10000资金！只需4元！", 
					"英雄已攻占数城，三国大战即刻开始！立刻进行正版验证，开启伟大征程并附赠10000资金！本次付费后，游戏中不再强制收取任何费用。只需2元！", 
					"战斗尚未结束，英雄怎可轻易倒下？立刻原地复活，附赠本次战役无限无双！只需2元！", 
					"立刻获得20000资金，不再为钱所困，购买道具强化武器随心所欲！只需2元！",
					"当前武器与防具等级立即提高1级，攻城略地不再困难！只需2元！",
					"立即补充投石机弹药数量1枚，杀兵降防，一统三国指日可待！只需2元！" 
					};


	public static final String[] stageCodes = { "03", "05", "06", "02", "01", "04" };

}// end class
