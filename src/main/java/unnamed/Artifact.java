/*
 * Describes one of seven shop items. The constructor takes row itemIndex from parallel static
 * tables of names, descriptions and prices, adds a fixed item id, and starts the item enabled.
 * Afterwards only the id and the enabled flag can change.
 */
package unnamed;

public final class Artifact
{
//数组名：道具名称
  public static String[] names = {
      "强化宝石", "仙桃", "灵芝", "青虹剑", "龙鳞铠","时间机器", "太平要术" };
  
  //数组名：物品描述
  private static String[] descriptions = {
      "强化武器和防具的宝石", 
      "战斗中自动回复生命",
      "战斗中自动回复无双",
      "战斗中提高攻击力", 
      "战斗中提高防御力",
      "战斗中时间无限", 
      "战斗中无双无限" };
  
  private static int[] prices = { 
      3000, 
      100,
      100, 300, 
      300, 500, 999 };
  
  int itemId;
  private String name;
  private String description;
  int price;
  boolean enabled;

  public Artifact(int itemIndex)
  {
    // The item id is not the index: indices 0 to 6 map to ids 6 to 11 and then 13. An index
    // outside 0..6 throws ArrayIndexOutOfBoundsException here, before any field is set.
    itemId = new int[] { 6, 7, 8, 9, 10, 11, 13 }[itemIndex];
    name = names[itemIndex];
    description = descriptions[itemIndex];
    price = prices[itemIndex];
    enabled = true;
  }

  public final int getItemId() {
    return itemId;
  }

  public final void setItemId(int value) {
    itemId = value;
  }

  public final String getName()
  {
    return name;
  }

  public final String getDescription()
  {
    return description;
  }

  public final int getPrice() {
    return price;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(boolean e) {
    enabled = e;
  }
}
