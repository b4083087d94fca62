package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The billing stand-in as the tests see it (it shadows stubs/unnamed/RequestHelper on the test
 * class path): it answers at once, unpaid unless a test sets paid, and keeps the last offer.
 */
public final class RequestHelper {
    public static boolean paid;
    public static String lastOffer;

    public static boolean send(MIDlet midlet, Displayable screen, String text, String serviceCode, String price,
            String itemCode, String channel, int count) {
        lastOffer = text;
        return paid;
    }

    public static void save(String itemCode, int value) {
    }
}
