/*
 * Runs a numbered state machine held in static fields: update advances the current state once per
 * frame, and paint draws it. setState calls exitState for the old number and enterState for the
 * new one, and both hooks, like update, do nothing until ScreenUtil.loaded is true. getInstance
 * creates the single instance on first use; while the state is still 0 it also resets the shared
 * fields, builds the loading bar and title spring, and enters state 1 or 2. Button actions come in
 * through onAction and wait a few frames in the pending fields before dispatchAction starts a
 * scroll. The scroll moves a sprite along a line between a measured row point and the pressed
 * button's centre, and at its end it starts the board and enters state 14.
 */
package unnamed;

import game.XMASSAGAJewels;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameController
{

    /**
     * Four general slots; slot 0 marks that the first advance happened and slot 1 holds the
     * language index given to selectLanguage.
     */
    private static int[] values;

    public static boolean paused = false;

    /** The single instance. */
    private static GameController instance;

    /**
     * Progress bar drawn in states 4 and 7 and ticked by updateScreen; it stays null until
     * getInstance or startGame creates it.
     */
    private static ProgressView loadingBar;
    /**
     * Sound index queued by queueSound; update moves soundStep from 0 (load) to 1 (play) to 2
     * (clear), one step per call, so the sound plays on the second update after queueing.
     */
    private static int pendingSound = 0;
    private static int soundStep = 0;
    private static boolean soundPending = false;

    private static boolean running = false;
    /**
     * Absolute time in milliseconds, set two seconds ahead on entering states 1 to 3; those states
     * advance once the clock passes it.
     */
    private static long timer;
    /**
     * Spring put into its hold phase by getInstance and ticked in state 8; paintMenu draws the
     * title label only while it is holding.
     */
    private static SpringMotion titleBlink;

    /**
     * Points of the scroll path filled by initScroll. Both arrays hold frameCount entries and are
     * dropped when the scroll ends.
     */
    private static int[] xs;
    private static int[] ys;
    /**
     * Index into xs and ys, advanced by scrollStep on each update. It can jump past the last
     * index, so stepScroll and paintScroll treat any value >= frameCount - 1 as finished.
     */
    private static int scrollIndex;
    private static int frameCount;
    private static int scrollStep;
    private static boolean scrolling;

    /**
     * Intro page being shown; it is reset to 0 on entering state 1 or 2 and incremented after each
     * advance in states 2 and 3.
     */
    private static int pageIndex = 0;
    /**
     * Image id for each intro page; runs parallel to colors and delays, is built by initPages and
     * is nulled by clearPages.
     */
    private static int ids[];

    /**
     * Fill colour painted behind each intro page.
     */
    private static int colors[];
    /** state entered after each intro page */
    private static int delays[];
    /**
     * Current state number; it stays 0 until getInstance picks the first state, and release sets
     * it back to 0.
     */
    private static int state = 0;
    /**
     * Number of frames in state 8 during which input is thrown away.
     */
    private static int waitCount;
    /**
     * Action id waiting for pendingDelay to reach zero, or -1 when nothing is pending.
     */
    private static int pendingAction;
    private static int pendingDelay;

    /**
     * Button the pending action came from; startScroll takes its centre as the end of the path.
     */
    private static Button pendingItem;
    /**
     * Scroll type from dispatchAction (1 or 2); it picks the bonus in initScroll and is passed to
     * Board.start at the end of the scroll.
     */
    private static int transitionType;

    /**
     * Drops the instance and frees memory.
     */
    public static void releaseInstance()
    {
        // Only the instance reference is cleared, and state and the other static fields keep their
        // values. The next getInstance therefore reruns its first-time setup only if the state is
        // 0.
        instance = null;
        ScreenUtil.freeMemory();
    }

    /**
     * Both pages use image 69 and the same fill. delays gives the state entered after each page:
     * leaving page 0 enters state 2, and leaving page 1 enters state 7.
     */
    private static void initPages()
    {
        ids = new int[2];
        colors = new int[2];
        delays = new int[2];
        ids[0] = 69;
        ids[1] = 69;
        colors[0] = 0xFFFE802B;
        colors[1] = 0xFFFE802B;
        delays[0] = 2;
        delays[1] = 7;
    }

    /**
     * Runs on leaving state 8 and from release. It also unloads image 72, the image getBackground
     * returns, so paintMenu must not draw again until that image is loaded.
     */
    private static void clearPages()
    {
        if (ids != null)
        {
            for (int i = 0; i < ids.length; i++)
            {
                Resources.unloadImage(ids[i], false);
            }
        }

        Resources.unloadImage(72, true);
        ids = null;
        colors = null;
        delays = null;
        ScreenUtil.freeMemory();
    }

    public static int[] getValues()
    {
        // Lazy allocation lets setValue and getValue work even after reset has nulled the array.
        if (values == null)
        {
            allocValues();
        }
        return values;
    }

    public static void allocValues()
    {
        values = new int[4];
    }

    public static void setValue(final int idx, final int value)
    {
        final int[] vals = getValues();        
        
        // An index outside 0..3 is ignored without any error.
        if (vals != null && idx > -1 && idx < vals.length)
        {
            vals[idx] = value;
        }
    }

    public static int getValue(final int idx)
    {
        final int[] vals = getValues();
        
        if (vals != null && idx > -1 && idx < vals.length)
        {
            return vals[idx];
        }
        // Out-of-range reads return -1, which callers cannot tell apart from a stored -1.
        return -1;
    }

    public static int currentSeconds() {
        // Epoch milliseconds divided by 1000 and cast to int. minutes and seconds use Math.abs so
        // they stay non-negative if the cast gives a negative number.
        return (int) (System.currentTimeMillis() / 1000);
    }
    
    public static int minutes() {
        // Total minutes, not wrapped at 60: for 125 seconds this returns 2 and seconds() returns
        // 5.
        return Math.abs(currentSeconds() / 60);
    }
    
    public static int seconds() {
        return Math.abs(currentSeconds() % 60);
    }
    
    private static long nextTimer()
    {
        return System.currentTimeMillis() + 2000L;
    }

    public static int getMenuOffset()
    {
        // The same 80 is used as the extra label offset on large screens in paintMenu and as the
        // resource group handed to tryLoad in state 7.
        return 80;
    }

    public static void restartGame()
    {        
        try {
            
            // The steps run in order and any exception skips the rest without notice. With
            // ScreenUtil.loaded set false, update and the state hooks do nothing until it is set
            // again.
            ScreenUtil.setPaused(false);
            
            XMASSAGAJewels.restoreDisplay();

            GameProgress.updateClock();
            setRunning(false);
            ScreenUtil.loaded = false;
            releaseInstance();

        } catch (Exception err) {}
    }
    
    public static void release()
    {
        //release all elements
        try {
            
            //clear pending events
            clearPending();
            
            //remove the current state
            setState(0);
                    
            Board.release();
                    
            GameProgress.releaseGame();

            GameMenu.updateState();

            LoadingScreen.reset();
            LoadingScreen.clear();

            clearPages();
            
            //stop the sound and release resources
            SoundManager.stopSound();
            SoundManager.shutdownSound();
            Resources.disposeCache();

            System.gc();

        } catch (Exception err) {}
    }
    
    public static final void setRunning(final boolean toggle)
    {
        running = toggle;
    }

    public static boolean isRunningState()
    {
        // States 0 and 7 report false whatever the flag holds. enterState(7) sets the flag, so
        // running is reported only once state 7 has been left.
        if (getState() == 7 || getState() == 0)
            return false;
        return running;
    }

    public static boolean isPauseState()
    {
        if ( getState() == 6) return true;
        else return false;
    }
    
    public static final boolean isActiveScreen()
    {
        // False only in states 4 and 5; paintAll uses it to skip the menu stage, HUD, hint and
        // button list in those states.
        if (getState() == 5 || getState() == 4) return false;
        else return true;
    }
    
    public static final boolean isRoundState()
    {
        if (getState() == 5) return true;
        else return false;
    }

    public static final boolean isOverlayState()
    {
        // States 17 to 21 form one group: enterState opens the matching menu screen, update routes
        // drags, paint calls paintScrollable, and the HUD and button list are not drawn.
        switch ( getState() )
        {
        	case 17:
        	case 18:
        	case 19:
        	case 20:
        	case 21: return true;
        }
        
        return false;
    }
    
    public static final boolean isLanguageState()
    {
        if (getState() == 24)
            return true;
        return false;
    }

    public static int getState()
    {
        return state;
    }

    /**
     * Exit and enter hooks run only while ScreenUtil.loaded is true. An exception inside them is
     * swallowed, but the new state number is still stored if exitState fails first.
     */
    public static void setState(final int scene)
    {
        try {
            // Order matters: exitState sees the old number, and enterState runs after the field
            // has changed, so anything it reads through getState sees the new state.
            exitState(state);
            state = scene;
            enterState(state);
        } catch (Exception err) { }
    }

    public static GameController getInstance()
    {
        // Later calls only run the garbage collector and return the stored instance.
        System.gc();
        
        if (instance == null)
        {
            instance = new GameController();            
            // The int cast keeps the low 32 bits of the clock as the seed.
            Util.setSeed((int) System.currentTimeMillis());
            
            if ( getState() == 0)
            {
                reset();
                
                // The image count combines the two resource groups flagged 16 and 64, and the
                // loading bar is built from that total.
                int imageCount = Resources.countFlagged(16) + Resources.countFlagged(64);
                
                GameMenu.listOffset = 84;
                
                // The list offset is 84, or 85 on large screens.
                if (ScreenUtil.isLargeScreen())
                    GameMenu.listOffset = 85;
                
                loadingBar = ProgressView.create(imageCount, getBackground());
                titleBlink = new SpringMotion();
                
                //transition button
                titleBlink.startHold(6, -1);

                //get screen values
                allocValues();
                
                GameProgress.resetGame();
                GameMenu.clearScroll();
                
                // State 1 only paints black and waits for the timer. It is chosen when
                // SoundManager's state is at or past stateStopped; otherwise state 2 is used,
                // which also advances on a key or tap.
                int firstState = SoundManager.getState() >= SoundManager.stateStopped ? 1 : 2;
                
                //set state
                setState(firstState);                
            }
            
            // Input.init runs each time a new instance is created, even when the state is not 0.
            Input.init();
        }
        System.gc();
        return instance;
    }

    /**
     * Resets all static state.
     */
    public static void reset()
    {
        // Not every field is cleared here: state, pageIndex, the page arrays, timer,
        // transitionType and the pending action keep their values apart from what clearPending
        // resets.
        setRunning(false);
        // The cache is disposed before initCache builds a fresh one.
        Resources.disposeCache();
        
        clearPending();        
        Resources.initCache();
        
        pendingSound = 0;
        soundStep = 0;
        soundPending = false;
        loadingBar = null;
        titleBlink = null;
        values = null;        
        waitCount = 0;
        xs = null;
        ys = null;
        scrollIndex = 0;
        frameCount = 0;
        scrollStep = 0;
        scrolling = false;
        ScreenUtil.freeMemory();
    }

    private static void leaveTitleScreen()
    {
        // The first time through, slot 0 is still 0, so the overlay state 17 opens with menu entry
        // 1 pending and the flag is set and saved. On later passes the title goes straight to
        // state 9.
        if (getValue(0) == 0)
        {
            GameMenu.setPending(1);
            setState(17);
            // The flag is set before saveProgress so that the saved data records that the first
            // advance has happened.
            setValue(0, 1);
            GameProgress.saveProgress();
        }
        else {
            setState(9);
        }
    }

    public static void updateScreen()
    {
        if (loadingBar != null)
            loadingBar.update();
    }

    public static void pauseRound()
    {
        // Only a running round (state 5) can pause, and it pauses into state 6.
        if (!isPauseState() && isRoundState())
        {
            setState(6);
        }
    }

    public static void startGame()
    {
    	// This bar is sized by the board's own resource group and gets no background image.
    	final int imageCount = Resources.countFlagged(Board.getResourceGroup());
        loadingBar = ProgressView.create( imageCount, null);
        
        //reset number of images to load
        Resources.resetLoadCount();
        
        //show the loading page
        setState(4);
    }

    public static void queueSound(final int idx)
    {
        // A new request replaces any sound still queued and restarts it from the load step.
        pendingSound = idx;
        soundStep = 0;
        soundPending = true;

    }

    public static void clearSoundQueue()
    {
        soundStep = 0;
        soundPending = false;
    }

    private static void paintStage(final Graphics g)
    {
        // State 1 only blacks out the screen; states 2 and 3 draw the page at pageIndex.
        if (getState() == 1)
        {
            g.setColor(0);
            g.fillRect(0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
            return;
        }

        final int id = ids[pageIndex];

        // An id of -1 draws nothing at all, not even the fill.
        if (id != -1)
        {
            //paint background
            final int color = colors[pageIndex];
            g.setColor(color);
            g.fillRect(0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());

            //paint image centered
            int x = ScreenUtil.getWidth();
            int y = ScreenUtil.getHeight();
            x -= Resources.getWidth(id);
            y -= Resources.getHeight(id);
            // Halving the leftover space centres the image. For example, a 240-wide screen and a
            // 100-wide image give x = 70; the arithmetic shift keeps the offset negative when the
            // image is larger than the screen.
            x >>= 1;
            y >>= 1;
            
            ScreenUtil.drawSprite(g, id, x, y, 0);
           
        }
    }

    public static Image getBackground()
    {
        return Resources.getImage(72);
    }

    private static void paintMenu(final Graphics g)
    {
        //load data
        final BitmapFont font = BitmapFont.getFont(0);

        final String label = Resources.getString(9);

        final int fontHeight = font.getHeight();
        final int labelW = font.stringWidth(label);

        //paint background
        Image img = getBackground();
        
        
        // The background is drawn every frame; the label below is drawn only while titleBlink is
        // holding.
        ScreenUtil.drawImage(g, img, 0, 0, 0);
             
        //is spring done?
        if (titleBlink == null || !titleBlink.isHolding())
            return;

        //add extra offset
        int extra = 0;
        if ( ScreenUtil.isLargeScreen() )
            extra = getMenuOffset();
        
        if ( isSpecialMode()) {
            extra = Util.percent(10, ScreenUtil.getHeight());
        }
        
        //draw label
        final int x = ScreenUtil.getWidth() - labelW >> 1;
        // The label sits one and a half font heights above the bottom, less extra: height 320 and
        // font height 16 give y = 296.
        final int y = ScreenUtil.getHeight() - fontHeight - (fontHeight >> 1) - extra;
        font.drawString(g, label, x, y);
    }

    private static final boolean canEscape()
    {
        return false;
    }

    public static void selectLanguage(final int langIndex)
    {
        //save the pended value
        setValue(1, langIndex);
        setState(8);
        GameProgress.saveProgress();
    }

    public static void setWaitCount(final int val)
    {
        waitCount = val;
    }

    private static void updateState()
    {
        int keys;
        boolean continueGame;

        //check for the fire button event
        keys = ScreenUtil.getKeyStates();
        continueGame = false;

        switch (getState())
        {

            case 1:
                // In state 1 only the timer can advance the screen; keys and taps are not checked.
                if (GameController.timer < System.currentTimeMillis())
                {
                    setState(delays[pageIndex]);
                    return;
                }
                break;

            case 2:
            case 3:

                if (GameController.timer < System.currentTimeMillis())
                {
                    continueGame = true;
                }

                // clearKeys stops the same press from also being seen by the next screen.
                if (ScreenUtil.getGameAction(keys) == 16)
                {
                    continueGame = true;
                    ScreenUtil.clearKeys();
                }

                //gesture event
                if (Input.isTapped())
                {
                    continueGame = true;
                }

                //advance to the next screen
                if (continueGame)
                {
                    // With delays {2, 7}, advancing from page 0 re-enters state 2, which resets
                    // pageIndex to 0 and rebuilds the arrays. The increment below then makes it 1,
                    // and the next advance reads delays[1] and enters state 7.
                    setState(delays[pageIndex]);

                    //unload last image
                    if (ids != null)
                    {
                        // ids is read after setState, so it refers to whatever arrays enterState
                        // has just built.
                        Resources.unloadImage(ids[pageIndex], true);
                    }

                    //increase index
                    pageIndex++;
                }
                break;

            case 8:

                //tick spring
                if (titleBlink != null)
                {
                    titleBlink.tickHold();
                }

                //if the screen was already loaded
                if (waitCount == 0)
                {

                    // fire event
                    if (ScreenUtil.getGameAction(keys) == 16)
                    {
                        leaveTitleScreen();
                        ScreenUtil.clearKeys();
                    }

                    //gesture event
                    if (Input.isTapped())
                    {
                        leaveTitleScreen();
                        return;
                    }
                } else
                {
                    //reduce counter and ignoring events
                    waitCount--;
                    ScreenUtil.clearKeys();
                    Input.resetPointer();
                    Input.resetGesture();
                }
                break;
        }
    }

    public static void onAction(final Button button, final int id)
    {
        //notify all listeners
        LoadingScreen.flash(id);
        // Every id goes to the loading screen, board, progress and menu handlers first; only ids 0
        // and 1 are then queued here, with a two-frame delay.
        Board.handleAction(id);
        GameProgress.handleAction(id);
        GameMenu.handleCommand(id);

        //process the current action
        switch (id)
        {
            case 0:
            case 1:
                queueAction(button, id, 2);
                break;
        }
    }

    private static void queueAction(final Button button, final int id, final int delay)
    {

        //verify conditions
        if (GameController.pendingDelay != 0 || id == -1)
            return;

        //set pending action
        GameController.pendingAction = id;
        GameController.pendingDelay = delay;
        GameController.pendingItem = button;
    }

    /**
     * Called once per update: an action queued with delay 2 is decremented on two calls and
     * dispatched on the third.
     */
    private static void processPending()
    {
        //process pending action
        if (pendingAction != -1)
        {

            if (pendingDelay > 0)
            {
                //decrease 
                pendingDelay--;
                return;
            }

            //handle action
            dispatchAction(pendingItem, pendingAction);

            //finish current
            clearPending();
        }
    }

    private static void clearPending()
    {
        pendingAction = -1;
        pendingDelay = 0;
        pendingItem = null;
    }

    private static void dispatchAction(final Button button, final int id)
    {
        // Both cases disable the list-1 buttons first, so a failed check leaves them disabled.
        switch (id)
        {
            case 0:
                SelectionUtil.setAllEnabled(GameMenu.getList(1), false);

                //check for sufficient coins
                if (!GameProgress.trySpendCoins( 10 , false, 14))
                    return;

                //check for scrolling
                if (isScrolling() || !GameProgress.trySpendLife(false))
                    return;

                //start scrolling
                startScroll(button, 2);
                break;

            case 1:
                SelectionUtil.setAllEnabled(GameMenu.getList(1), false);

                //check for continue
                if (!GameProgress.trySpendLife(false))
                    return;

                //start scrolling
                startScroll(button, 1);
                break;
        }
    }

    private static void exitState(final int val)
    {
        try {

            //avoid load fails
            if (!ScreenUtil.loaded)
                return;

            //updated button lists
            SelectionUtil.setAllEnabled(GameMenu.getList(1), false);
            GameMenu.resetLists(-1);

            //exit current state
            switch (val)
            {
                case 7:
                    LoadingScreen.clear();
                    break;
                case 8:
                    clearPages();
                    break;
                case 9:
                    break;
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                	GameMenu.setItemsEnabled(false);
                	break;
            }
        } catch (Exception err) {}
    }

    private static void enterState(final int val)
    {
        try {
            
            //avoid load fails
            if (!ScreenUtil.loaded)
                return;

            //init the current scene
            switch (val)
            {
                case 1:
                case 2:
                    pageIndex = 0;
                    // States 1 and 2 both restart the page sequence, and states 1 to 3 all get a
                    // fresh two-second timer.
                    GameController.timer = nextTimer();
                    initPages();
                    break;

                case 3:
                    GameController.timer = nextTimer();
                    break;

                case 4:
                    Resources.unloadFlagged(16);
                    break;

                case 5:
                    try {
                        Board.init();
                    } catch (Exception err) {}

                    break;

                case 6:
                    LoadingScreen.show(1, -1, null, Resources.getString(15));
                    break;

                case 7:
                    LoadingScreen.reset();
                    LoadingScreen.prepare(186);
                    // The flag is set here, but isRunningState still returns false until state 7
                    // is left.
                    setRunning(true);
                    Resources.loadImageAt(71);
                    break;

                case 8:

                    //initialize the font(s)
                    BitmapFont.initFonts();

                    //set the current language string
                    GameMenu.setLanguage(Resources.getLangText( getValue( 1 ) ));

                    Resources.loadLanguage(GameMenu.getLanguage());
                    break;

                case 9:
                case 11:
                case 12:
                case 13:
                case 16:
                case 23:
                case 25:
                case 26:
                    GameMenu.buildScreen();
                    break;

                case 10:
                    GameScreen.init(Resources.getImage(85));
                    GameMenu.buildScreen();
                    break;

                case 14:
                case 22:
                    GameMenu.buildScreen();
                    break;

                case 15:
                    GameProgress.resetScroll();
                    GameMenu.buildScreen();
                    break;

                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                    GameMenu.buildScreen();
                    // The overlay screen is opened with the state number itself.
                    GameMenu.openScreen(val);
                    break;

                case 24:
                    BitmapFont.initFonts();
                    GameMenu.buildScreen();
                    break;
            }

            //play the screen sound
            switch (val)
            {
                case 10:
                case 23:
                    SoundManager.playSoundOrLoop(2, false);
                    break;
                case 16:
                    SoundManager.playSoundOrLoop(3, false);
                    break;
            }
        } catch (Exception err) {}
    }
    
    public static boolean isSpecialMode() {      
         return false;
    }

    public static boolean isLoadingState()
    {
        if (getState() == 4 || getState() == 7) return true;
        else return false;
    }
    
    /**
     * Per frame, in order: input tick, one sound step, state-specific work, then clock, loading
     * screen, escape check, scroll step and pending action. Because stepScroll runs before
     * processPending, a scroll started this frame takes its first step on the next update.
     */
    public static void update(final int delta) {
        try {
            
            //wait for default game resources
             if ( !ScreenUtil.loaded )
                 return;
            
            //tick input
            Input.tick();

            //update the pending sound manager
            if (soundPending) {
                switch (soundStep) {

                    //load sound
                    case 0:
                        ScreenUtil.loadSound(pendingSound);
                        soundStep++;
                        break;

                    //try to play the sound
                    case 1:
                        ScreenUtil.playSound(pendingSound);
                        soundStep++;
                        break;

                    //finish
                    case 2:
                        clearSoundQueue();
                        break;
                }
            }
            // ScreenUtil is started on the first update after loading and left running afterwards.
            if (!ScreenUtil.isStarted()) ScreenUtil.start();

            switch (getState()) {

            //waiting for key
                case 1:
                case 2:
                case 3:
                    updateState();
                    break;
    
                case 4: {
                        // The break inside try leaves the switch; the second break only runs if
                        // tryLoad throws.
                        try {
                            // Each frame tries to load more of the board group, passing 5 with it.
                            Resources.tryLoad(Board.getResourceGroup(), 5);
                            break;

                        } catch (Exception err) {}
                        break;
                    }

                case 5: {
                        try {
                            Board.update(delta);
                        } catch (Exception err) {}
                        break;
                    }

                case 7: {
                        // canEscape always returns false, so state 7 always calls tryLoad(80, 24).
                        if (canEscape())
                        {
                            Resources.tryLoad(getMenuOffset(), 8);
                        } else
                        {
                            Resources.tryLoad(getMenuOffset(), 24);
                        }
                        break;
                    }

                case 8: {
                        updateState();
                        break;
                    }

                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                {
                    GameMenu.handleDrag();
                    break;
                }


            }
            
            //check extra progress
            GameProgress.tickClock();
            LoadingScreen.tick();
            GameMenu.canEscape();
            stepScroll();
            processPending();
            
        } catch (Exception err) {
        }
    }
    
    public static void paint(final Graphics g) {
        paintAll(g);
    }
    
    /**
     * Draws in layers: a black clear when not running, then the menu stage and HUD, the state
     * scene, hint and button list, the state-15 foreground, the scroll sprite and the loading
     * overlay. Button events are cleared last, but only on paints that get past the loaded check.
     */
    private static void paintAll(final Graphics g) {

        //check graphics
        if (g == null)
            return;

        // The black fill covers state 0, every non-running state and the time before loading, so
        // nothing from an earlier frame shows through.
        if (getState() == 0 || !isRunningState() || !ScreenUtil.loaded) {
            g.setColor(0);
            g.fillRect(0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
        }

        //wait for running state
        if (!ScreenUtil.loaded)
            return;

        //render background
        try {
            // The stage and HUD are drawn only outside states 4, 5 and 6 while running; the HUD is
            // also skipped for overlays and state 24.
            if ( isActiveScreen() && !isPauseState() && isRunningState()) {
                               	                     
                GameMenu.paintStage(g);
    
	            //draw the ui
	            if ( !isOverlayState() && !isLanguageState())
	            	GameMenu.drawHud(g);
                
                GameMenu.advanceProgress();
            }

        } catch (Exception err) {
        }

        //render scene
        switch (getState()) {
            case 1:
            case 2:
            case 3:
                paintStage(g);
                break;

            case 4:
            case 7: {
                    try {
                        if (loadingBar != null)
                            loadingBar.paint(g);
                        break;
                    } catch (Exception err) {}
                    break;
                }

            case 5:
            case 6: {
                    try {
                        {
                        	Board.paint(g);
                        }
                        break;

                    } catch (Exception err) {}

                    break;
                }

            case 8:
                paintMenu(g);
                break;

            case 9:  GameMenu.paintAll(g);
                     break;

            case 10: GameMenu.drawAbout(g);
                     break;

            case 11: GameMenu.drawCredits(g);
                     break;

            case 12: GameMenu.drawInfo(g);
                     break;

            case 13: GameMenu.paintScroll(g);
                     break;

            case 15: GameProgress.drawScreen(g, 1);
                     break;

            case 16: GameMenu.drawDetails(g);
                     break;

            case 17:
            case 18:
            case 19:
            case 20:
            case 21: GameMenu.paintScrollable(g);
                     break;

            case 22: GameMenu.drawLevelScores(g);
                     break;

            case 23: GameMenu.drawStats(g);
                     break;

            case 25: GameMenu.drawRanking(g);
                     break;

            case 26: GameMenu.paintMenu(g);
                     break;
        }
    
        //paint material interface
        try {
            if (isActiveScreen() && !isPauseState() && isRunningState()) {
                GameMenu.drawHint(g);
                if (!isOverlayState()) {
                    // With alignment, x and y all -1, the buttons are drawn where they already
                    // are.
                    SelectionUtil.paintAll(g, GameMenu.getList(1), -1, -1, -1, -1, -1, 0, 0);
                }
            }
        } catch (Exception err) {}
        
        //render foreground
        try {
            switch (getState()) {
                case 15: 
                    // The second pass of state 15 is drawn over the buttons.
                    GameProgress.drawScreen(g, 2);
                    break;
            }
        } catch (Exception err) {} 
        
        //render the scrolling marker
        paintScroll(g);
       
        //render loading progress
        LoadingScreen.paint(g);
        
        //clear events
        Button.clearEvents();
    }

    public static void startScroll(final Button button, final int type)
    {
        // A null button starts no scroll and leaves transitionType unchanged.
        if ( button == null ) return;
        
        //reset state
        scrolling = false;
        transitionType = type;

        //use the button center
        final int x = button.getX() + (button.getWidth() >> 1);
        final int y = button.getY() + (button.getHeight() >> 1);

        initScroll(x, y);
    }

    private static void initScroll(final int x, final int y)
    {

        //compute the path from the target row to the given point
        final int[] range = GameMenu.measureRows(GameProgress.getCounter(3) - 1);
        Util.resetCounter();
        // The first pass, with null arrays, only counts the points. The arrays are then sized to
        // exactly that count and filled by the second pass, so resetCounter must come before both.
        frameCount = Util.linePoints(true, null, null, range[0], range[1], x, y);
        xs = new int[frameCount];
        ys = new int[frameCount];
        Util.linePoints(false, xs, ys, range[0], range[1], x, y);

        //step along the path, slower when close to the target
        scrollStep = y - range[1] < ScreenUtil.getHeight() >> 1 ? Util.percent(8, ScreenUtil.getHeight()) >> 1 : Util.percent(8, ScreenUtil.getHeight());
        scrollIndex = 0;
        
        scrolling = true;

        switch (transitionType)
        {
            case 1:
                GameProgress.setBonus(true, 0, 1);
                break;

            case 2:                
                // Type 1 sets the bonus with 0 and type 2 with 10.
                GameProgress.setBonus(true, 10, 1);
                break;
        }
    }

    public final static boolean isScrolling()
    {
        return scrolling;
    }

    /**
     * Example: with frameCount 100 and step 24, the index runs 0, 24, 48, 72, 96 and then 120, and
     * that call ends the scroll. The board starts with transitionType, the menu resets, state 14
     * is entered and the path is freed.
     */
    private final static void stepScroll()
    {
        if (isScrolling())
        {

            if (scrollIndex >= frameCount - 1)
            {

                //start the board
                Board.start(transitionType);

                //reset values
                GameMenu.resetState();
                setState(14);

                //hide sequence
                scrolling = false;
                ys = null;
                xs = null;
                ScreenUtil.freeMemory();
                return;
            }

            //advance along the path
            scrollIndex += scrollStep;
        }
    }

    private final static void paintScroll(final Graphics g)
    {

        //avoid draw if nor scrolling
        if (!isScrolling())
            return;

        //avoid draw if done scrolling
        if (scrollIndex >= frameCount - 1)
            return;

        ScreenUtil.drawSprite(g, 107, xs[scrollIndex], ys[scrollIndex], 0);
    }

    /**
     * Tiles image 71 from the top-left corner in rows until x and then y pass the screen size. The
     * do-while loops draw at least one tile, and one extra tile when a total lands exactly on the
     * edge.
     */
    public static void paintBackground(final Graphics g){

        //paint background
        int x;
        int y;
        int w;
        int h;

        //reset off
        x = 0;
        y = 0;
        final int screenWidth = ScreenUtil.getWidth();

        //screen narrower than the image
        if (screenWidth < Resources.getWidth(71))
        {
            g.setColor(0);
            g.fillRect(0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
            Resources.getCenteredX(71);
        }

        //tile the image over the screen
        do {
            x = 0;
            do {
                ScreenUtil.drawSprite(g, 71, x, y, 0);
                w = Resources.getWidth(71);
                x += w;
            } while (x <= ScreenUtil.getWidth());
            h = Resources.getHeight(71);
            y += h;
        } while (y <= ScreenUtil.getHeight());
    }

    public static void onLevelEvent() {
        
        switch ( getState() ) {
           // Forwards only in state 15; SelectionUtil calls this on every navigation key.
           case 15: GameProgress.onLevelEvent();
                    break;
        }
    }
}
