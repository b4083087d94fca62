package unnamed;

/**
 * A queued battle notice. action and closed are reset in the constructor to the same values as
 * their initialisers.
 */
public final class ActorInfo
{
  public String text;
  public int action = 3;
  
  public static Animation box;
  public boolean closed = false;
  public int value = 0;
  public TextScroller scroller = TextScroller.getInstance();
  public ActorInfo(String text, int value)
  {
    this.text = text;
    this.value = value;
    action = 3;
    closed = false;
  }
}
