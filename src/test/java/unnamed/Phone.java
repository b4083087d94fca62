package unnamed;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The phone the tests run on: MicroEmulator's default device without a window, set up once per
 * JVM the way org.microemu.app.Headless does, with record stores kept in memory.
 */
public final class Phone {
    private static Common emulator;

    /** Sets up the device (screen, fonts, images, record stores) if that has not happened yet. */
    public static synchronized Common boot() {
        if (emulator == null) {
            emulator = new Common(new EmulatorContext() {
                private DisplayComponent displayComponent = new NoUiDisplayComponent();
                private InputMethod inputMethod = new J2SEInputMethod();
                private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            });
            List params = new ArrayList(Arrays.asList(new String[] {"--rms", "memory"}));
            emulator.initParams(params, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // With no MIDlet named this starts MicroEmulator's launcher MIDlet. Image.createImage(name)
            // looks names up through the current MIDlet's class, so it needs one.
            emulator.initMIDlet(true);
        }
        return emulator;
    }

    /**
     * Starts the named MIDlet in place of the current one, as the launcher's "Start" does, and
     * returns when its constructor and startApp have run. Its classes are the test's own (same
     * class loader), so tests can reach its static fields.
     */
    public static void startMidlet(String className) throws Exception {
        Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(boot(), Class.forName(className), MIDletBridge.getMIDletAccess());
    }
}
