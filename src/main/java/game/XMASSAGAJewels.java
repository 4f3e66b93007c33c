/*
 * Acts as the MIDlet entry point. The first startApp call stores this instance and its Display,
 * remembers the Displayable that was current at that moment, reads the MIDlet-Name attribute into
 * appName and calls ScreenUtil.startGame. Every startApp call, the first included, then calls
 * ScreenUtil.resumeGame, and pauseApp and destroyApp hand control to ScreenUtil. getInstance and
 * getDisplay return null until startApp has run.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ScreenUtil;

public class XMASSAGAJewels extends MIDlet {

    public static final String MIDLET_VERSION = "MIDlet-Version";
    public static final String MIDLET_NAME = "MIDlet-Name";
    public static final String MF_NO_SOUND_SUPPORT = "MF-No-Sound-Support";
    public static XMASSAGAJewels instance;
    private static Display display;
    public static String appName = "";

    private static String property;

    private static Displayable savedDisplayable;

    public static XMASSAGAJewels getInstance() {
        return instance;
    }

    public static Display getDisplay() {
        return display;
    }

    /**
     * A missing attribute makes getAppProperty return null, so toLowerCase throws, the catch
     * leaves property empty and the method returns true; otherwise only a value equal to "true" in
     * any case gives true.
     */
    public final boolean getBooleanProperty(final String key) {
        property = "";
        try {
            property = getAppProperty(key).toLowerCase();
        } catch (Exception ex) {
        }

        if (property == null || property.length() == 0) {
            return true;
        }

        return property.equals("true");
    }

    /**
     * Returns -1 when the attribute is absent or empty; a non-numeric value lets parseInt throw
     * NumberFormatException to the caller.
     */
    public final int getIntProperty(final String key) {
        property = "";
        try {
            property = getAppProperty(key).toLowerCase();
        } catch (Exception ex) {
        }

        if (property == null || property.length() == 0) {
            return -1;
        }

        return Integer.parseInt(property);
    }

    public static void restoreDisplay() {
        if (savedDisplayable != null) {
            display.setCurrent(savedDisplayable);
        }
    }

    public void startApp() {

        // Only the first start initialises; a restart after pauseApp goes straight to resumeGame.
        if (instance == null) {

            instance = this;

            display = Display.getDisplay(this);

            savedDisplayable = display.getCurrent();

            try {
                getAppProperty(MIDLET_VERSION);
            } catch (Exception ex) {
            }

            try {
                appName = getAppProperty(MIDLET_NAME);
            } catch (Exception ex) {
            }

            getBooleanProperty(MF_NO_SOUND_SUPPORT);

            ScreenUtil.startGame();
        } 
        ScreenUtil.resumeGame();
    }

    public void pauseApp() {
        ScreenUtil.pauseGame();
    }

    public void destroyApp(boolean unconditional) {
        ScreenUtil.running = false;
    }

    public static String getAppName() {
        if (appName != null) {
            return appName;
        }
        return "jewels";
    }
}
