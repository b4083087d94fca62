package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameManager switches to. The five milestones run at 10, 25, 45, 60 and 80
 * percent of the loading transition, in order, so a screen loads its parts in them.
 */
public interface GameScene {
    void enter();

    void exit();

    void update();

    void render(Graphics g);

    void onMilestone0();

    void onMilestone1();

    void onMilestone2();

    void onMilestone3();

    void onMilestone4();
}
