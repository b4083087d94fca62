/*
 * Declares the two repaint calls a display surface must offer.
 */
package unnamed;

public interface Repaintable
{
    void repaint();

    void serviceRepaints();
}
