/*
 * Builds resource paths that can carry a screen-size prefix, and drives sound playback through a
 * background thread. playSoundOrLoop and stopSound only place commands into the thread's five-slot
 * queue; the thread's run loop polls those slots, hands play requests to the shared static Mixer
 * and closes it on a stop request. initSoundThread must run first: until it succeeds soundThread
 * is null and both calls do nothing, and shutdownSound returns to that state.
 */
package unnamed;

import game.XMASSAGAJewels;

import java.io.InputStream;

public final class SoundManager {

    private static Mixer mixer;

    public static int stateIdle = 0;
    public static int statePlaying = 1;
    public static int stateStopped = 2;

    private static SoundThread soundThread;

    public static int getState() {
        // Always reports statePlaying, whatever the thread or mixer is doing.
        return statePlaying;
    }



    public static InputStream openResource(String name) {
        // Relies on startApp having set the MIDlet instance; before that getInstance returns null.
        return XMASSAGAJewels.getInstance().getClass().getResourceAsStream(name);
    }

    // Only the first entry of the dimension tables is considered.
    public static int pickWidth(int screenWidth) {
        int targetWidth = Dimensions.screenWidths[0];
        int idx = 0;

        for (int i = 0; i < 1; i++) {
            if (screenWidth == Dimensions.screenWidths[i]) {
                targetWidth = Dimensions.screenWidths[i];
                idx = i;
                break;
            }
        }
        // Both the match and this size check only reach index 0, so the result is always
        // Dimensions.screenWidths[0] whatever width is passed.
        if (screenWidth > Dimensions.screenWidths[idx]) {
            targetWidth = Dimensions.screenWidths[idx];
        }
        return targetWidth;
    }

    /**
     * As in pickWidth, every branch lands on index 0, so the result is always
     * Dimensions.screenHeights[0].
     */
    public static int pickHeight(int screenWidth, int screenHeight) {
        int height = Dimensions.screenHeights[0];
        int idx = 0;

        for (int i = 0; i < 1; i++) {
            if (screenHeight == Dimensions.screenHeights[i]) {
                height = Dimensions.screenHeights[i];
                idx = i;
                break;
            }
        }
        if (screenHeight > Dimensions.screenHeights[idx]) {
            height = Dimensions.screenHeights[idx];
        }
        int target = height;
        for (int i = 0; i < 1; i++) {
            if (screenWidth == Dimensions.screenWidths[i]) {
                if (target != Dimensions.screenHeights[i]) {
                    target = Dimensions.screenHeights[i];
                }
            }
        }
        return target;
    }

    private static final String buildResourcePrefix() {
        int screenWidth = ScreenUtil.getWidth();
        int screenHeight = ScreenUtil.getHeight();
        int pickedWidth = pickWidth(screenWidth);
        int pickedHeight = pickHeight(pickedWidth, screenHeight);

        String prefix = "r";

        // Orientations 0 and 2 put the width first and 1 puts the height first, so a 240 by 320
        // pick gives "r240x320_" or "r320x240_"; any other orientation leaves just "r".
        switch (ScreenUtil.getOrientation()) {
            case 0:
            case 2:
                prefix = prefix + pickedWidth + "x" + pickedHeight + "_";
                break;
            case 1:
                prefix = prefix + pickedHeight + "x" + pickedWidth + "_";
                break;
        }
        return prefix;
    }

    public static String removeChar(String input, char charToRemove) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) != charToRemove) {
                sb.append(input.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Paths known to Util.resourceExists come back unchanged. Any other path loses every '/' and '-',
     * is lowercased, optionally gets the screen prefix, and gets a single leading '/'; for example
     * "Img/Bar-1.png" becomes "/imgbar1.png".
     */
    public static String resourcePath(String path, boolean addPrefix) {
        String result = path;
        if (!Util.resourceExists(result)) {
            result = removeChar(result, '/');
            String lower = result.toLowerCase();
            lower = removeChar(lower, '-');
            result = lower;
            if (addPrefix) {
                // The prefix is added before the leading slash, so "Img/Bar-1.png" with a 240x320
                // prefix becomes "/r240x320_imgbar1.png".
                result = buildResourcePrefix() + result;
            }
            result = "/" + result;
        }
        return result;
    }

    private static void playSound(int path) {
        if (mixer != null) {
            mixer.play(path); 
        }
    }

    public static void playSoundOrLoop(int path, boolean loop) {
        // 0xFFFFFFFF is -1, the value getMixerStatus returns when there is no mixer, so such
        // requests are dropped.
        if (path != 0xFFFFFFFF) {
            if (soundThread != null) {
                // Command 1 means play; if all five slots are busy the request is lost.
                soundThread.queue(1, path, loop);
            }
        }
    }

    public static void stopSound() {
        if (soundThread != null) {
            soundThread.queue(2);
        }
    }

    /**
     * Names are loaded before the thread is built, and init runs before start so run sees running
     * set and the command arrays allocated. Any exception is swallowed and reported as false.
     */
    public static boolean initSoundThread() {
        try {
            mixer = new Mixer();
            int[] sndArray = new int[SoundIds.soundNames.length];
            for (int i = 0; i < sndArray.length; i++) {
                sndArray[i] = 1;
            }
            Mixer.load(SoundIds.soundNames, sndArray);
            soundThread = new SoundThread();
            soundThread.init(mixer);
            soundThread.start();
            // Plays the mixer's last sound directly rather than through the queue.
            playSound(SoundManager.getMixerStatus());
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static void shutdownSound() {
        if (soundThread != null) {
            // The run loop finishes its current pass over the slots before it ends; clearing the
            // field turns later play and stop calls into no-ops.
            soundThread.stopThread();
            soundThread = null;
            ScreenUtil.refreshScreen();
        }
    }

    private static int getMixerStatus() {
        if (mixer != null) {
            return Mixer.getLastSound();
        } else {
            return -1;
        }
    }

    public static Mixer getMixer() {
        return mixer;
    }

    /**
     * Worker that owns the command queue, where 0, 1 and 2 mean empty slot, play and stop.
     */
    private static class SoundThread extends Thread {

        private Mixer mixer;
        /**
         * Volatile so that stopThread, called from another thread, ends the run loop.
         */
        private volatile boolean running = false;
        private int[] commands;
        private boolean[] flags;
        private int[] args;

        public final void init(Mixer mixer) {
            this.running = true;
            this.mixer = mixer;
            this.commands = new int[5];
            this.flags = new boolean[5];
            this.args = new int[5];
            for (int i = 0; i < this.commands.length; i++) {
                this.commands[i] = 0;
                this.args[i] = 0;
                this.flags[i] = false;
            }
        }

        public final void stopThread() {
            this.running = false;
        }

        /**
         * Claims the first empty slot; a full queue drops the command.
         */
        public final void queue(int command) {
            for (int i = 0; i < this.commands.length; i++) {
                if (this.commands[i] == 0) {
                    this.commands[i] = command;
                    break;
                }
            }
        }

        public final void queue(int command, int arg, boolean flag) {
            for (int i = 0; i < this.commands.length; i++) {
                if (this.commands[i] == 0) {
                    this.args[i] = arg;
                    this.flags[i] = flag;
                    // The command is written last, so the slot is marked busy only after its
                    // argument and loop flag are stored.
                    this.commands[i] = command;
                    break;
                }
            }
        }

        public final void run() {
            while (this.running) {
                if (this.commands != null) {
                    for (int i = 0; i < this.commands.length; i++) {
                        switch (this.commands[i]) {
                            case 0:
                                break;
                            case 1:
                                // Play goes through the static mixer, while stop uses this
                                // thread's own reference; that reference is cleared after the
                                // first stop, so later stops only free their slot.
                                if (SoundManager.getMixer() != null) {
                                    SoundManager.getMixer().play(this.args[i], this.flags[i]);
                                }
                                this.commands[i] = 0;
                                break;
                            case 2:
                                if (this.mixer != null) {
                                    Mixer.close();
                                    this.mixer = null;
                                    ScreenUtil.refreshScreen();
                                }
                                this.commands[i] = 0;
                                break;
                        }
                        try {
                            // A 7 ms sleep after every slot, busy or not, makes one full pass take
                            // about 35 ms.
                            sleep(7);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
            this.commands = null;
            this.args = null;
            this.flags = null;
            ScreenUtil.refreshScreen();
        }
    }
}
