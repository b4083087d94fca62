package unnamed;

/**
 * rank and selected are reset in the constructor to the same values as their initialisers.
 */
public final class ActorInfo
{
  public String name;
  public int rank = 3;
  
  public static Animation config;
  public boolean selected = false;
  public int value = 0;
  public TextScroller stats = TextScroller.getInstance();
  public ActorInfo(String name, int value)
  {
    this.name = name;
    this.value = value;
    rank = 3;
    selected = false;
  }
}
