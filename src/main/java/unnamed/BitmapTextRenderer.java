/*
 * Draws a string by looking up each character in a glyph table and taking its picture from one of
 * two images, or from the small font for table entries past both images. The constructor loads
 * both images and numbers each character by its position in the key list. drawText walks the
 * trimmed text left to right and moves a cursor by the width of each glyph drawn. It clips each
 * glyph to its own cell and, once the string is done, resets the clip to the whole screen.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapTextRenderer {
	/**
	 * Maps a one-character string to its position in the key list, stored as a decimal string. A
	 * character listed twice keeps its later position, because Hashtable.put replaces the earlier
	 * value.
	 */
	private Hashtable glyphIndex;
	/**
	 * Positions below this come from the text sheet. The next smallGlyphCount positions, 239 to
	 * 249, come from the symbol strip, and any higher position is drawn with the font.
	 */
	private int imageGlyphLimit = 239;
	private int smallGlyphCount = 11;
	private Image symbolImage;
	private Image textImage;

	public int glyphWidth;
	private int glyphHeight;

	public int smallGlyphWidth;
	private int smallGlyphHeight;

	public BitmapTextRenderer() {
		this.textImage = ResourceLoader.loadImage("/text");
		this.symbolImage = ResourceLoader.loadImage("/b05");
		this.glyphWidth = 15;
		this.glyphHeight = 15;
		this.smallGlyphWidth = 9;
		this.smallGlyphHeight = 14;

		this.glyphIndex = new Hashtable();
		String[] keys = new String[] {
			"辽", "东", "幽", "州", "青", "并", "冀", "徐", "允", "西", "安", "长", "新", "野", "洛", "阳",
			"予", "扬", "建", "业", "江", "夏", "交", "沙", "荆", "定", "零", "陵", "衡", "郁", "林", "涪",
			"凉", "平", "成", "都", "汉", "中", "云", "南", "永", "晶", "袁", "绍", "孙", "坚", "曹", "操", "董",
			"卓", "所", "属", "收", "城", "防", "商", "业", "要", "塞", "都", "市", "大", "中", "小", "型",
			"需", "进", "攻", "结", "束", "本", "确", "认", "吗", "是", "否", "资", "金", "不", "足", "可", "获",
			"夺", "得", "提", "高", "和", "降", "低", "军", "的", "战", "略", "胜", "利", "灭", "亡", "年", "月",
			"-", "发", "展", "巩", "固", "道", "具", "武", "器", "征", "税", "搜", "索", "迎", "敌", "奇", "袭",
			"占", "领", "据", "点", "粮", "库", "高", "连", "击", "全", "面", "名", "座", "次", "会", "对", "等",
			"级", "强", "化", "还", "按", "键", "开", "始", "宝", "石", "最", "能", "继", "续", "功", "个", "仙",
			"桃", "灵", "芝", "虹", "剑", "龙", "鳞", "铠", "时", "间", "机", "太", "术", "下", "场", "斗", "自",
			"动", "回", "复", "生", "命", "无", "双", "击", "力", "御", "限", "欢", "迎", "购", "买", "什", "么",
			"多", "只", "持", "有", "了", "从", "使", "用", "教", "学", "之", "计", "返", "到", "操", "作", "东",
			"西", "山", "贼", "入", "战", "斗", "留", "下", "宝", "藏", "获", "得", "资", "一", "大", "箱", "子",
			"里", "装", "没", "有", "找", "到", "任", "何", "有", "价", "值", "的", "满", "破", "?", "!", "役", "评",
			"将", "主", "兵", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "↑", "A", "B", "C", "D"
		};
		// The position in keys is the glyph number, so reordering or inserting keys moves every
		// later character to a different picture.
		for (int i = 0; i < keys.length; i ++) {
			this.glyphIndex.put(keys[i], Integer.toString(i));
		}
	}

	public final void drawText(final Graphics graphics, final String text, final int x, final int y) {
		if (text != null) {
			// Spaces at either end are dropped, so the first visible glyph starts exactly at x.
			final String trimmed = text.trim();
			int cursorX = x;
			for (int i = 0; i < trimmed.length(); i ++) {
				final String ch = new Character(trimmed.charAt(i)).toString();
				// A character missing from the table draws nothing and leaves the cursor where it
				// is.
				if (this.glyphIndex.containsKey(ch)) {
					int glyph = Integer.parseInt((String)this.glyphIndex.get(ch));
					// large glyphs come from the text sheet, then small glyphs from the symbol strip, the rest via font
					if (glyph < this.imageGlyphLimit) {
						graphics.setClip(cursorX, y, this.glyphWidth, this.glyphHeight);
						// The sheet is ten glyphs wide. For glyph 23 (column 3, row 2) the image
						// is shifted to cursorX - 45, y - 30, so only that 15x15 cell shows
						// through the clip.
						graphics.drawImage(this.textImage, cursorX - glyph % 10 * this.glyphWidth, y - glyph / 10 * this.glyphHeight, 0);
						cursorX += this.glyphWidth;
					} else if (glyph < this.imageGlyphLimit + this.smallGlyphCount) {
						glyph -= this.imageGlyphLimit;
						graphics.setClip(cursorX, y, this.smallGlyphWidth, this.smallGlyphHeight);
						// The strip is one row. For position 241 the strip index is 2, and the
						// image is drawn at cursorX - 18 inside a 9x14 clip.
						graphics.drawImage(this.symbolImage, cursorX - glyph * this.smallGlyphWidth, y, 0);
						cursorX += this.smallGlyphWidth;
					} else {
						// The clip is one pixel wider than the font's measured box on every side,
						// and the cursor moves by the plain string width.
						graphics.setClip(cursorX - 1, y - 1, GameConstants.smallFont.stringWidth(ch) + 2, GameConstants.smallFont.getHeight() + 2);
						TextScroller.getInstance().drawBlockText(graphics, ch, cursorX, y, 0, 16768512, 0, GameConstants.smallFont);
						cursorX += GameConstants.smallFont.stringWidth(ch);
					}
				}
			}
			// Later drawing on the same Graphics would otherwise stay limited to the last glyph's
			// cell.
			graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
		}
	}
}
