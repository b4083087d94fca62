/*
 * Holds a battle screen's projectiles. add always appends to items, and when count is true it also
 * places the projectile on the owner's map with its duration.
 */
package unnamed;

import java.util.Vector;

public final class EntityList
{
  public Vector items;
  public BattleScreen owner;

  public EntityList(BattleScreen owner)
  {
    this.items = new Vector();
    this.owner = owner;
  }

  public final void add(Projectile item, boolean count)
  {
    if (count) {
      owner.map.addSprite(item, item.duration);
    }
    items.addElement(item);
  }
}
