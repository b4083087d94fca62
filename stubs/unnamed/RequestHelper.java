package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK, which cannot be had: it shows the offer for a moment and
 * answers that nothing was paid. No message is sent and nothing is charged.
 */
public final class RequestHelper {
    public static boolean send(MIDlet midlet, Displayable screen, String text, String serviceCode, String price,
            String itemCode, String channel, int count) {
        Display.getDisplay(midlet).setCurrent(new Alert(null, text, null, AlertType.INFO));
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        return false;
    }

    /**
     * Records a purchase; with nothing ever paid there is nothing to record.
     */
    public static void save(String itemCode, int value) {
    }
}
