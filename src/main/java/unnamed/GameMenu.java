/*
 * Builds, routes input to and paints the menu screens of a Java ME game, using static state shared
 * by every method. buildScreen fills small integer-addressed Vector lists with Button objects for
 * the current GameController state. sendPointer, canEscape and handleDrag pass input to those
 * lists, while paintStage, paintScrollable and the draw methods render per-state panels, the HUD
 * and text pages. A scrollable page is set up in two steps: openScreen first measures its content
 * by calling the page's draw routine with a null Graphics, then paintScrollable draws it clipped
 * and shifted by scrollOffset. One GameMenu instance is created lazily only to own the level and
 * language buttons, whose presses come back through onEvent.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu logic and drawing are all static. The single object made from this class is used only as
 * the ActionListener owner of level and language buttons, so that onEvent can turn their presses
 * into a level or language choice.
 */
public class GameMenu extends GameController implements ActionListener {
    /**
     * List id 1, the list that buildScreen selects in and paintScrollable paints. Items sent to
     * dispatchAction with id 0, 4 or 5 are also appended here, besides going to their other list.
     */
    private static Vector primaryItems;
    /**
     * List id 2, rebuilt by initPages and again in the title-screen cases. Items dispatched with
     * id 0 land here as well as in list 1, and setFirstItemEnabled and setItemsEnabled search this
     * list.
     */
    private static Vector secondaryItems;
    /**
     * List id 3, which gets pointer and key input instead of list 1 while LoadingScreen is running
     * and active. resetLists(-2) drops it without emptying it first.
     */
    private static Vector tertiaryItems;
    /**
     * List id 6. It is created by resetLists(6) and emptied and dropped by resetLists(-1).
     */
    private static Vector extraItems;
    /**
     * List id 8. Only resetLists(7) and resetLists(8) touch it, so the general reset with -1
     * leaves it as it is.
     */
    private static Vector resultItems;
    /**
     * Horizontal spacing between banner buttons, set at the start of buildScreen from the screen
     * width. initScroll and the banner layout read it, so it must be set before they run.
     */
    private static int margin;
    /**
     * Owner shared by all level and language buttons. It is created on first need in buildScreen
     * and set back to null by processPending.
     */
    private static GameMenu instance;
    /**
     * Action code handed from one screen to the next. A value of -1 means nothing is pending, and
     * takePending restores -1 after each read, so a stored value is used at most once.
     */
    private static int pendingAction = -1;
    /**
     * Language code stored by setLanguage. buildScreen compares it with "fr" on 240-pixel-wide
     * screens.
     */
    private static String language;
    /**
     * Vertical position given in percent of the screen height. It sets where createTextItem places
     * its button and where the scrollable text area ends.
     */
    public static int listOffset;
    /**
     * Wrapped lines of the last title that drawTitle laid out. They are reused while the title
     * string stays the same object.
     */
    private static Vector textLines;
    /**
     * Title last wrapped by drawTitle. It is compared by reference, so an equal string in a new
     * object still causes a rewrap.
     */
    private static String currentTitle;
    /**
     * Value drawn by the HUD progress bar. advanceProgress steps it toward progressMax.
     */
    private static int progressValue;
    /**
     * Target of the progress animation. setProgressMax only accepts a value above progressValue.
     */
    private static int progressMax;
    /**
     * Counts calls between increments so that progressValue only rises on every third
     * advanceProgress call.
     */
    private static int progressTicks;
    /**
     * True while the progress value is still climbing. advanceProgress clears it once the target
     * is reached.
     */
    private static boolean progressActive;
    /**
     * Image array released by resetState, which nulls every slot and then the array.
     */
    private static Image[] cachedImages;
    /**
     * Vertical shift of the scrolled page content. It stays at or below zero: zero shows the top,
     * and more negative values move the content up.
     */
    private static int scrollOffset;
    /**
     * Top of the clipped text area, written by paintScrollable each frame. handleDrag reads the
     * value from the last paint to clamp scrolling.
     */
    private static int scrollTop;
    /**
     * Pointer Y at the previous drag step. handleDrag subtracts the current drag Y from it to get
     * the scroll distance.
     */
    private static int lastDragY;
    /**
     * Spring whose position drives the bounce of the scroll arrows. resetState drops it and
     * openScreen builds a new one.
     */
    private static SpringMotion spring;
    /**
     * Set while content overflows both ways and the bounce has reached zero. While set, both
     * arrows are drawn without bounce.
     */
    private static boolean arrowsFrozen;
    /**
     * Marks the down arrow as the one that bounces. It is chosen when only the bottom of the
     * content is hidden.
     */
    private static boolean animateDown;
    /**
     * Marks the up arrow as the one that bounces. It is chosen when only the top of the content is
     * hidden.
     */
    private static boolean animateUp;
    /**
     * Scroll page in use, or -1 when there is none. openScreen sets 0 to 3, and both states 20 and
     * 21 map to page 3. handleDrag and paintScrollable do nothing page-related while it is -1.
     */
    private static int scrollPage;
    /**
     * Width of the scrolled content, from setClipBounds. It is also the width the content is
     * redrawn at.
     */
    private static int contentWidth;
    /**
     * Measured height of the scrolled content, padded to at least the visible area. handleDrag and
     * paintScrollable use it to find whether the bottom is hidden.
     */
    private static int contentHeight;

    /**
     * Full teardown. It empties and drops every list, drops list 3 again, then releases the button
     * owner. Memory is freed at each stage.
     */
    public static final void updateState() {
        resetLists(-1);
        resetLists(-2);
        processPending();
    }

    /**
     * Drops the shared button owner so the next buildScreen that needs one creates it again, then
     * asks ScreenUtil to free memory.
     */
    public static void processPending() {
        instance = null;
        ScreenUtil.freeMemory();
    }

    /**
     * Maps a list id to its Vector. Ids 4 and 5 are lists held in GameProgress. Any id other than
     * 1 to 6 or 8, including 0 and 7, yields null, and the result is also null if the list has not
     * yet been created by resetLists.
     */
    public static final Vector getList(int listId) {
        switch (listId) {
            case 1:
                return primaryItems;
            case 2:
                return secondaryItems;
            case 3:
                return tertiaryItems;
            case 4:
                return GameProgress.menuItems;
            case 5:
                return GameProgress.messages;
            case 6:
                return extraItems;
            case 8:
                return resultItems;
        }
        return null;
    }

    /**
     * Appends an item to the list chosen by listId. Ids 0, 4 and 5 add it twice, first to list 1
     * and then to the second list, so such items are both navigable in list 1 and grouped
     * elsewhere. Id 0 pairs with list 2. Id 7 and unknown ids drop the item. The target list must
     * already exist, or addElement fails on null.
     */
    public static final void dispatchAction(Button item, int listId) {
        Vector target = null;
        switch (listId) {
            case 0:
                // Adding to list 1 first, then list 2, is why the two page buttons from initPages
                // sit at the start of list 1.
                primaryItems.addElement(item);
                target = secondaryItems;
                break;
            case 1:
                target = primaryItems;
                break;
            case 2:
                target = secondaryItems;
                break;
            case 3:
                target = tertiaryItems;
                break;
            case 4:
                primaryItems.addElement(item);
                target = GameProgress.menuItems;
                break;
            case 5:
                primaryItems.addElement(item);
                target = GameProgress.messages;
                break;
            case 6:
                target = extraItems;
                break;
            case 8:
                target = resultItems;
                break;
            case 7:
            default:
                return;
        }
        target.addElement(item);
    }

    /**
     * Negative types tear lists down and positive types allocate fresh ones. -1 empties and nulls
     * all lists except list 8. -2 nulls list 3 and 7 nulls list 8 without emptying them. 0 creates
     * lists 1 and 2 together. Every other id from 1 to 8 creates just that list and replaces any
     * old one. Memory is freed after -1, -2 and 7.
     */
    public static void resetLists(int type) {
        boolean shouldReset = false;
        switch (type) {
            case -2:
                tertiaryItems = null;
                shouldReset = true;
                break;
            case -1:
                if (primaryItems != null) {
                    primaryItems.removeAllElements();
                    primaryItems = null;
                }
                if (secondaryItems != null) {
                    secondaryItems.removeAllElements();
                    secondaryItems = null;
                }
                if (extraItems != null) {
                    extraItems.removeAllElements();
                    extraItems = null;
                }
                if (GameProgress.menuItems != null) {
                    GameProgress.menuItems.removeAllElements();
                    GameProgress.menuItems = null;
                }
                if (GameProgress.messages != null) {
                    GameProgress.messages.removeAllElements();
                    GameProgress.messages = null;
                }
                if (tertiaryItems != null) {
                    tertiaryItems.removeAllElements();
                    tertiaryItems = null;
                }
                // Type -1 frees memory here itself, so it keeps shouldReset false to avoid a
                // second call below.
                ScreenUtil.freeMemory();
                shouldReset = false;
                break;
            case 0:
                primaryItems = new Vector();
                secondaryItems = new Vector();
                shouldReset = false;
                break;
            case 1:
                primaryItems = new Vector();
                shouldReset = false;
                break;
            case 2:
                secondaryItems = new Vector();
                shouldReset = false;
                break;
            case 3:
                tertiaryItems = new Vector();
                shouldReset = false;
                break;
            case 4:
                GameProgress.menuItems = new Vector();
                shouldReset = false;
                break;
            case 5:
                GameProgress.messages = new Vector();
                shouldReset = false;
                break;
            case 6:
                extraItems = new Vector();
                shouldReset = false;
                break;
            case 7:
                resultItems = null;
                shouldReset = true;
                break;
            case 8:
                resultItems = new Vector();
                shouldReset = false;
                break;
        }
        if (shouldReset)
            ScreenUtil.freeMemory();
    }

    /**
     * Turns a menu command code into a state change, a page load or a loading screen. Codes 27 to
     * 30 lead to states 18 to 21, which are the pages built for those codes in buildScreen. Codes
     * 34 to 36, the ranking buttons, and any unlisted code do nothing.
     */
    public static void handleCommand(int command) {
        switch (command) {
            case 2:
                GameController.setState(26);
                break;
            case 4:
                // The pending action is stored before the state changes so that a screen built for
                // the new state can read it with takePending.
                setPending(14);
                GameController.setState(17);
                break;
            case 5:
                // Any exception from the platform request is swallowed, so a refused request
                // leaves the menu unchanged.
                try {
                    ScreenUtil.platformRequest("http://m.portal.example");
                } catch (Exception e) {
                }
                break;
            case 6:
                GameController.setState(22);
                break;
            case 14:
                // Scroll page state and page images are released before going to state 9.
                resetState();
                GameController.setState(9);
                break;
            case 25:
                ScreenUtil.openUrl(ScreenUtil.getUrl(3));
                break;
            case 26:
                ScreenUtil.openUrl(ScreenUtil.getUrl(4));
                break;
            case 27:
                GameController.setState(18);
                break;
            case 28:
                GameController.setState(19);
                break;
            case 29:
                GameController.setState(20);
                break;
            case 30:
                GameController.setState(21);
                break;
            case 32:
                // Opens the loading screen with two resource strings as its texts, which makes
                // list 3 the pointer and key target until it stops.
                LoadingScreen.show(0, -1, Resources.getString(103), Resources.getString(35));
                break;
            case 34:
            case 35:
            case 36:
                break;
            default:
                break;
        }
    }

    /**
     * Routes a pointer event only while GameController reports an active screen. A running and
     * active LoadingScreen gets the event together with list 3. With no loading screen running,
     * list 1 gets it, but only in a running state. When a loading screen runs but is inactive,
     * neither branch handles the event.
     */
    public static void sendPointer(int x, int y, int state) {
        if (GameController.isActiveScreen()) {
            if (LoadingScreen.isRunning() && LoadingScreen.isActive()) {
                LoadingScreen.enter(state, x, y);
                SelectionUtil.handlePointer(getList(3), x, y, state);
            }
            if (!LoadingScreen.isRunning() && GameController.isRunningState() && GameController.isActiveScreen())
                SelectionUtil.handlePointer(getList(1), x, y, state);
        }
    }

    /**
     * Key routing with the same precedence as sendPointer. Unlike pointer input, list 1 does not
     * also need the running state here.
     */
    public static void canEscape() {
        if (GameController.isActiveScreen()) {
            if (LoadingScreen.isRunning() && LoadingScreen.isActive())
                SelectionUtil.handleKeys(getList(3));
            if (!LoadingScreen.isRunning())
                SelectionUtil.handleKeys(getList(1));
        }
    }

    /**
     * Height of resource 83, the part of the screen below stepScroll().
     */
    public static int clearPending() {
        return Resources.getHeight(83);
    }

    /**
     * Top edge of the resource 83 area: screen height minus its height, or a quarter of that in
     * the language state. For example, with a 320-pixel screen and an area 120 high, top is 200,
     * or 50 when choosing a language.
     */
    public static final int stepScroll() {
        int top = ScreenUtil.getHeight() - clearPending();
        if (GameController.isLanguageState())
            top >>= 2;
        return top;
    }

    /**
     * Paints the background and, except in states 7, 8, 10 and 14, draws resource 83 horizontally
     * centred at stepScroll(). It returns that Y, or 0 when the sprite is skipped or painting
     * throws, since exceptions are swallowed.
     */
    public static int paintStage(Graphics g) {
        int top = 0;
        try {
            GameController.paintBackground(g);
            switch (GameController.getState()) {
                case 7:
                case 8:
                case 10:
                case 14:
                    break;
                default:
                    top = stepScroll();
                    ScreenUtil.drawSprite(g, 83, Resources.getCenteredX(83), top, 0);
                    break;
            }
        } catch (Exception e) {
        }
        return top;
    }

    /**
     * Recreates list 2 and adds the two page buttons at the same height. Both use resource 82, one
     * at 31 and one at 90 of the width's Util.percent. They are dispatched with id 0, so each also
     * enters list 1. The action 2 button starts locked, and the action 33 button is linked with it
     * for navigation and then enabled.
     */
    private static void initPages() {
        resetLists(2);
        int startY = Util.percent(15, Resources.getHeight(75));
        Button back = new Button(Util.percent(31, ScreenUtil.getWidth()), startY,
                82, -1, -1, 2);
        dispatchAction(back, 0);
        back.locked = true;
        // The touch area is widened by a full sprite width, which makes the small button easier to
        // hit.
        back.touchPadding = Resources.getWidth(82);

        Button next = new Button(Util.percent(90, ScreenUtil.getWidth()), startY,
                82, -1, -1, 33);
        dispatchAction(next, 0);
        next.touchPadding = Resources.getWidth(82);

        SelectionUtil.linkItems(getList(2));
        setFirstItemEnabled(true);
    }

    /**
     * Enables or disables the action 33 button in list 2, if list 2 still holds it.
     */
    private static void setFirstItemEnabled(boolean set) {
        Button item = SelectionUtil.findById(getList(2), 33);
        if (item != null)
            item.setEnabled(set);
    }

    /**
     * Sets the locked flag of both page buttons, actions 33 and 2, to the opposite of set. A
     * button missing from list 2 is skipped.
     */
    public static void setItemsEnabled(boolean set) {
        Button item = SelectionUtil.findById(getList(2), 33);
        if (item != null)
            item.locked = !set;
        item = SelectionUtil.findById(getList(2), 2);
        if (item != null)
            item.locked = !set;
    }

    /**
     * Left X that centres itemCount items, each followed by margin. The trailing margin counts
     * too: width 240, margin 4, items 50 wide and count 3 give a total of 162 and a result of 39.
     */
    public static int initScroll(int itemWidth, int itemCount) {
        int totalWidth = (margin + itemWidth) * itemCount;
        return (ScreenUtil.getWidth() - totalWidth) >> 1;
    }

    /**
     * Overwrites any earlier pending action; only the latest value survives until takePending.
     */
    public static void setPending(int action) {
        pendingAction = action;
    }

    /**
     * Read-once access: returns the stored action and resets it to -1, so a second call without a
     * new setPending gets -1.
     */
    public static int takePending() {
        int action = pendingAction;
        pendingAction = -1;
        return action;
    }

    /**
     * Adds a centred resource 76 button at the listOffset height, with font 0 and listId passed to
     * the Button. It goes into list 1 only and is returned so callers can change it.
     */
    public static Button createTextItem(int action, int listId) {
        int posY = Util.percent(listOffset, ScreenUtil.getHeight());
        int posX = Resources.getCenteredX(76);
        BitmapFont font = BitmapFont.getFont(0);
        Button item = new Button(posX, posY, 76, -1, -1, action, font, listId);
        dispatchAction(item, 1);
        return item;
    }

    /**
     * Adds a resource 81 button near the top, centred inside the left quarter of the screen. For
     * example, width 240 and sprite width 40 give X = (60 - 40) >> 1 = 10. It enters list 1 only,
     * and its touch area is widened by an eighth of the sprite width.
     */
    public static Button createSlider(int action) {
        int posY = Util.percent(9, ScreenUtil.getHeight());
        int itemWidth = Resources.getWidth(81);
        int posX = ((ScreenUtil.getWidth() >> 2) - itemWidth) >> 1;
        Button item = new Button(posX, posY, 81, -1, -1, action);
        dispatchAction(item, 1);
        item.touchPadding = Resources.getWidth(81) >> 3;
        return item;
    }

    /**
     * Stores the language code without checking it.
     */
    public static void setLanguage(String code) {
        language = code;
    }

    public static String getLanguage() {
        return language;
    }

    /**
     * Rebuilds the buttons for the current GameController state. It sets margin, recreates list 1
     * and runs initPages, so list 1 starts with the two page buttons before any state-specific
     * item. The selectItem values chosen below count those two entries. Exceptions during building
     * are swallowed and leave whatever lists were filled so far, and unknown states return with
     * only the page buttons present.
     */
    public static void buildScreen() {
        try {
            boolean hasInfoBtn = false;
            margin = Util.percent(2, ScreenUtil.getWidth());
            resetLists(1);
            initPages();
            int curState = GameController.getState();
            switch (curState) {
                case 9:
                // States 9 and 13 share the title-screen layout. State 13 first adds a slider
                // carrying the pending action.
                case 13: {
                    BitmapFont font = BitmapFont.getFont(2);

                    if (curState == 13) {
                        int extra = takePending();
                        createSlider(extra);
                    }

                    // The info row, shown in state 9 or when the round type is 1, centres an icon
                    // plus the status text plus half an icon of padding. rowH is doubled so the
                    // icon is centred in a two-icon-high band: with icon height 20, the band is 40
                    // and the icon starts 10 below infoY.
                    if (curState == 9 || Board.getRoundType() == 1) {
                        int infoY = Util.percent(24, ScreenUtil.getHeight());
                        Resources.getHeight(91);
                        StringBuffer buf = new StringBuffer();
                        buf.append(Resources.getString(35)).append(" ");
                        buf.append(GameProgress.getCounter(4)).append("%");
                        String text = buf.toString();
                        int rowH = Resources.getHeight(96);
                        rowH <<= 1;
                        int iconW = Resources.getWidth(96);
                        int textWidth = font.stringWidth(text);
                        int totalW = iconW + textWidth + (iconW >> 1);
                        int startX = (ScreenUtil.getWidth() - totalW) >> 1;
                        int startY = infoY + ((rowH - Resources.getHeight(96)) >> 1);
                        Button infoBtn = new Button(startX, startY, 96, -1, -1, 32);
                        dispatchAction(infoBtn, 1);
                        infoBtn.touchPadding = Resources.getWidth(96) >> 1;
                        hasInfoBtn = true;
                    }

                    // Main menu row height: 68 of the height in landscape or 60 in portrait,
                    // through Util.percent. A full-screen square display overrides both with 62.
                    boolean landscape = ScreenUtil.isLandscape();
                    int menuY = Util.percent(landscape ? 68 : 60,
                            ScreenUtil.getHeight());
                    if (ScreenUtil.isFullScreen()
                            && ScreenUtil.getWidth() == ScreenUtil.getHeight())
                        menuY = Util.percent(62, ScreenUtil.getHeight());

                    int itemH = Resources.getHeight(77);
                    int itemW = Resources.getWidth(77);
                    // Gap between the two big buttons: a sixteenth of the button width in
                    // landscape or a quarter of its height in portrait, with special mode using a
                    // sixteenth of the height.
                    int gap = landscape ? itemW >> 4 : itemH >> 2;
                    if (GameController.isSpecialMode())
                        gap = itemH >> 4;

                    // The first button shows two stacked text rows. The second row combines a
                    // label, icon 74 and the fixed text "x10".
                    TextBlock[] rows = new TextBlock[2];
                    rows[0] = new TextBlock();
                    rows[1] = new TextBlock();

                    Drawable[] parts = new Drawable[3];
                    parts[0] = new TextLabel(11, font);
                    TextBlock.attach(rows[0], parts);

                    String coinText = "x10";
                    parts[0] = new TextLabel(12, font);
                    parts[1] = new ImageSprite(74);
                    parts[2] = new TextLabel(coinText);
                    TextBlock.attach(rows[1], parts);

                    // In landscape the two buttons sit side by side, centred: with width 480, item
                    // width 150 and gap 9, the start X is (480 - 318) >> 1 = 81. In portrait X is
                    // -2, the same value several other single buttons use.
                    int menuX = landscape ? (ScreenUtil
                            .getWidth() - ((itemW + gap) << 1)) >> 1 : -2;
                    Button menuBtn = new Button(rows, menuX, menuY, 76, -1, -1,
                            0);
                    dispatchAction(menuBtn, 1);

                    // The second button goes below the first in portrait and to its right in
                    // landscape.
                    if (!landscape)
                        menuY += itemH + gap;
                    else
                        menuX += itemW + gap;
                    TextBlock[] practiceRows = new TextBlock[2];
                    practiceRows[0] = new TextBlock();
                    practiceRows[1] = new TextBlock();

                    Drawable[] practiceParts = new Drawable[1];
                    practiceParts[0] = new TextLabel(13, font);
                    TextBlock.attach(practiceRows[0], practiceParts);
                    practiceParts[0] = new TextLabel(14, font);
                    TextBlock.attach(practiceRows[1], practiceParts);

                    Button practiceBtn = new Button(practiceRows, menuX, menuY, 77, -1, -1,
                            1);
                    dispatchAction(practiceBtn, 1);

                    // Banner Y starts at 86 of the height and is clamped so resource 84 fits on
                    // screen. It is then moved down to centre resource 79 in the banner: a banner
                    // 60 high holding a 40-high button moves it down 10.
                    int bannerH = Resources.getHeight(84);
                    int bannerY = Util.percent(86, ScreenUtil.getHeight());
                    if (ScreenUtil.getHeight() - bannerH < bannerY)
                        bannerY = ScreenUtil.getHeight() - bannerH;
                    bannerY += (bannerH - Resources.getHeight(79)) >> 1;

                    // List 2 is started again for the banner row, so the page buttons from
                    // initPages remain only in list 1 from here on.
                    resetLists(2);
                    int thumbW = Resources.getWidth(79);
                    // Three banner slots are centred with initScroll. The second and third are
                    // placed one and two slot widths plus margins to the right.
                    int thumbX = initScroll(thumbW, 3);
                    Button helpBtn = new Button(thumbX, bannerY, 79, -1, -1, 4);
                    dispatchAction(helpBtn, 0);

                    // The button text falls back to a fixed English label when the resource string
                    // is missing, and also on 240-pixel-wide screens in French.
                    String label = Resources.getString(106);
                    if (label == null)
                        label = "More Games";
                    if (ScreenUtil.getWidth() == 240
                            && getLanguage().equals("fr"))
                        label = "More Games";

                    // A text-only button: -1 is passed as the sprite, the text is anchored with
                    // setTextAnchor, and its font is replaced after construction.
                    Button extraBtn = new Button(thumbX + thumbW + margin,
                            bannerY, -1, -1, -1, 5, font, label);
                    dispatchAction(extraBtn, 0);
                    extraBtn.locked = false;
                    extraBtn.setTextAnchor(4, -1);
                    extraBtn.font = BitmapFont.getFont(3);

                    Button specialBtn = new Button(thumbX + (thumbW << 1)
                            + (margin << 1), bannerY, 80, -1, -1, 6);
                    dispatchAction(specialBtn, 0);

                    // The initial selection skips one more entry in state 13 when the info button
                    // was added. This keeps the same logical item focused.
                    int selected = curState == 13 ? 3 + (hasInfoBtn ? 1 : 0) : 3;
                    // The selection lands on the first main-menu button. Landscape also links list
                    // 1, since its main buttons stand side by side.
                    SelectionUtil.selectItem(getList(1), selected);
                    SelectionUtil.linkItems(getList(2));
                    if (landscape)
                        SelectionUtil.linkItems(getList(1));
                    break;
                }
                // A single resource 77 button with font 0 and text id 20. It sits one and a half
                // button heights above the bottom edge: screen 320 and height 40 give Y = 260.
                case 10: {
                    BitmapFont font = BitmapFont.getFont(0);
                    Resources.getWidth(77);
                    int itemH = Resources.getHeight(77);
                    int yPos = ScreenUtil.getHeight() - itemH - (itemH >> 1);
                    int xPos = -2;
                    Button okBtn = new Button(xPos, yPos, 77, -1, -1, 12,
                            font, 20);
                    dispatchAction(okBtn, 1);
                    // The action 33 page button is disabled on this screen.
                    setFirstItemEnabled(false);
                    SelectionUtil.selectItem(getList(1), 2);
                    break;
                }
                // Combines a slider carrying the pending action with a resource 76 button at 85 of
                // the height, text id 30, dispatched to lists 1 and 2.
                case 11: {
                    BitmapFont font = BitmapFont.getFont(0);
                    int pending = takePending();
                    createSlider(pending);
                    int infoX = Resources.getCenteredX(76);
                    int infoY = Util.percent(85, ScreenUtil.getHeight());
                    Button infoBtn = new Button(infoX, infoY, 76, -1, -1, 16,
                            font, 30);
                    dispatchAction(infoBtn, 0);
                    setFirstItemEnabled(false);
                    SelectionUtil.selectItem(getList(1), 3);
                    break;
                }
                // A resource 77 button with resource string 108 at 75 of the height, then the
                // slider carrying the pending action.
                case 12: {
                    BitmapFont font = BitmapFont.getFont(0);
                    int reportY = Util.percent(75, ScreenUtil.getHeight());
                    Button reportBtn = new Button(-2, reportY, 77, -1, -1, 2,
                            font, Resources.getString(108));
                    dispatchAction(reportBtn, 0);
                    int pending = takePending();
                    createSlider(pending);
                    SelectionUtil.selectItem(getList(1), 2);
                    break;
                }
                // Level select screen: a 5 by 4 grid of buttons for levels 1 to 20, and a slider
                // with action 23. levelIndex is 1-based, so the arrays of GameProgress are read at
                // levelIndex - 1, and those arrays must hold at least 20 entries.
                case 14: {
                    int levelAction = 23;
                    createSlider(levelAction);
                    int levelIndex = 1;
                    BitmapFont font = BitmapFont.getFont(0);
                    // The row width used for centring spaces cells 7 of the cell width apart, but
                    // cells are placed 9 apart, so the grid ends slightly right of a fully centred
                    // position.
                    int rowW = 4 * (Resources.getWidth(115)
                            + Util.percent(7, Resources.getWidth(115)));
                    for (int row = 0; row < 5; row++)
                        for (int col = 0; col < 4; col++) {
                            // By operator precedence the subtraction happens before the shift, so
                            // this is (screen width - rowW) / 2.
                            int startX = ScreenUtil.getWidth() - rowW >> 1;
                            int startY = Util.percent(17, ScreenUtil.getHeight());
                            int itemX = startX + col * (Resources.getWidth(115)
                                    + Util.percent(9, Resources.getWidth(115)));
                            int itemY = startY + row * (Resources.getHeight(115)
                                    + Util.percent(9, Resources.getHeight(115)));

                            int spriteRes = -1;
                            // The star count chooses one of four cell sprites. For any other value
                            // no button is made, but levelIndex still advances so later cells keep
                            // their level numbers and positions.
                            switch (Board.starsFor(GameProgress.levelRecords[levelIndex - 1])) {
                                case 0:
                                    spriteRes = 115;
                                    break;
                                case 1:
                                    spriteRes = 116;
                                    break;
                                case 2:
                                    spriteRes = 117;
                                    break;
                                case 3:
                                    spriteRes = 118;
                                    break;
                            }
                            if (spriteRes != -1) {
                                Button levelBtn = new Button(itemX, itemY,
                                        spriteRes, -1, -1, -1, font, ""
                                                + levelIndex);
                                dispatchAction(levelBtn, 0);
                                // The shared owner is made once and reused by every level button.
                                // onEvent then gets the grid index passed to setGrid and treats it
                                // as the level.
                                if (instance == null)
                                    instance = new GameMenu();
                                levelBtn.owner = instance;
                                levelBtn.setGrid(col, row, levelIndex);
                                // Every cell is moved up by 7 of the cell height.
                                levelBtn.shift(0,
                                        -Util.percent(7, Resources.getHeight(115)));
                                // Locked levels get overlay 101 and cannot be chosen.
                                if (!GameProgress.unlocked[levelIndex - 1]) {
                                    levelBtn.setOverlay(101, 0);
                                    levelBtn.setEnabled(false);
                                }
                            }
                            levelIndex++;
                        }
                    SelectionUtil.selectItem(getList(1), 3);
                    return;
                }
                // State 15 disables the action 33 page button and then lets GameProgress build the
                // board.
                case 15:
                    setFirstItemEnabled(false);
                    GameProgress.buildBoard();
                    break;
                case 16:
                case 23:
                    // States 16 and 23 make a text button from the pending action. If nothing is
                    // pending, the action is -1.
                    createTextItem(takePending(), 16);
                    setFirstItemEnabled(false);
                    SelectionUtil.selectItem(getList(1), 2);
                    break;
                case 17:
                    // States 17 to 20 each add a text button whose action is the handleCommand
                    // code for the next page (27 leads to state 18, and so on up to 30 leading to
                    // state 21), then link and select it.
                    createTextItem(27, 16);
                    SelectionUtil.linkItems(getList(1));
                    SelectionUtil.selectItem(getList(1), 2);
                    setFirstItemEnabled(false);
                    break;
                case 18:
                    createTextItem(28, 16);
                    SelectionUtil.linkItems(getList(1));
                    SelectionUtil.selectItem(getList(1), 2);
                    setFirstItemEnabled(false);
                    break;
                case 19:
                    createTextItem(29, 16);
                    SelectionUtil.linkItems(getList(1));
                    SelectionUtil.selectItem(getList(1), 2);
                    setFirstItemEnabled(false);
                    break;
                case 20:
                    createTextItem(30, 16);
                    SelectionUtil.linkItems(getList(1));
                    SelectionUtil.selectItem(getList(1), 2);
                    setFirstItemEnabled(false);
                    break;
                case 21:
                    // State 21 uses the pending action and passes 99 instead of 16 as the button's
                    // list id.
                    createTextItem(takePending(), 99);
                    SelectionUtil.linkItems(getList(1));
                    SelectionUtil.selectItem(getList(1), 2);
                    setFirstItemEnabled(false);
                    break;
                case 22:
                    // Action 14 is the code handleCommand answers by resetting scroll state and
                    // returning to state 9.
                    createSlider(14);
                    SelectionUtil.selectItem(getList(1), 2);
                    break;
                case 24: {
                    // Unlocks both page buttons before the language buttons are added.
                    setItemsEnabled(true);
                    int cellX = Resources.getCenteredX(77);
                    // The language column is centred in the clearPending() area below
                    // stepScroll(). Each button's grid index is its language index, which is
                    // passed to GameController.selectLanguage.
                    int cellY = stepScroll()
                            + (clearPending() - Resources.getLangCount() * Resources.getHeight(77) >> 1);
                    BitmapFont langFont = BitmapFont.getFont(0);
                    if (instance == null)
                        instance = new GameMenu();
                    // Each language gets one button labelled with its key, stacked one button
                    // height apart and owned by the shared instance.
                    for (int i = 0; i < Resources.getLangCount(); i++) {
                        String lang = Resources.getLangKeys()[i];
                        Button langBtn = new Button(cellX, cellY, 77, -1, -1,
                                -1, langFont, lang);
                        dispatchAction(langBtn, 0);
                        langBtn.owner = instance;
                        langBtn.setGrid(-1, -1, i);
                        cellY += Resources.getHeight(77);
                    }
                    SelectionUtil.selectItem(getList(1), 2);
                    break;
                }
                case 25: {
                    // A slider with action 14, the page button disabled, and a resource 76 text
                    // button (id 30, font 2) at 80 of the height. The text button carries action
                    // 3, which handleCommand has no case for.
                    createSlider(14);
                    setFirstItemEnabled(false);
                    BitmapFont font = BitmapFont.getFont(2);
                    int linkY = Util.percent(80, ScreenUtil.getHeight());
                    int linkX = -2;
                    Button linkBtn = new Button(linkX, linkY, 76, -1, -1, 3,
                            font, 30);
                    dispatchAction(linkBtn, 0);
                    SelectionUtil.selectItem(getList(1), 3);
                    break;
                }
                // Three ranking buttons labelled 500, 1000 and 2750 with actions 34 to 36, which
                // handleCommand ignores. Each next button sits lower by the icon height of
                // resource 109, plus three row gaps, plus one font 0 line.
                case 26: {
                    createSlider(14);
                    BitmapFont font = BitmapFont.getFont(0);
                    int rankY = Util.percent(40, ScreenUtil.getHeight());
                    int rankX = Util.percent(40, ScreenUtil.getWidth());
                    String rankText = "500";
                    Button rankBtn = new Button(createLabelRow(rankText),
                            rankX, rankY, 76, -1, -1, 34);
                    dispatchAction(rankBtn, 1);
                    int rankGap = getRowGap();
                    int rankBase = Resources.getHeight(109);
                    rankY += rankBase;
                    rankY += rankGap;
                    rankY += rankGap;
                    rankY += font.getHeight() + getRowGap();
                    rankText = "1000";
                    rankBtn = new Button(createLabelRow(rankText), rankX,
                            rankY, 76, -1, -1, 35);
                    dispatchAction(rankBtn, 1);
                    rankGap = getRowGap();
                    rankY += Resources.getHeight(109);
                    rankY += rankGap;
                    rankY += rankGap;
                    rankY += font.getHeight() + getRowGap();
                    rankText = "2750";
                    rankBtn = new Button(createLabelRow(rankText), rankX,
                            rankY, 76, -1, -1, 36);
                    dispatchAction(rankBtn, 1);
                    SelectionUtil.selectItem(getList(1), 3);
                    break;
                }
                // Any other state keeps only the page buttons and makes no selection.
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes a 1-based level number from the grid, passes it 0-based to Board, and goes to state
     * 15, whose buildScreen case builds the board.
     */
    public static void selectLevel(int level) {
        Board.setLevel(level - 1);
        GameController.setState(15);
    }

    /**
     * Wraps an icon 74 and a font 2 label into a one-row TextBlock array, the form the Button
     * constructor here takes for image-and-text rows.
     */
    private static TextBlock[] createLabelRow(String text) {
        BitmapFont font = BitmapFont.getFont(2);
        TextBlock[] label = new TextBlock[1];
        label[0] = new TextBlock();
        Drawable[] parts = new Drawable[2];
        parts[0] = new ImageSprite(74);
        parts[1] = new TextLabel(text, font);
        TextBlock.attach(label[0], parts);
        return label;
    }

    /**
     * Draws the status text, resource string 35 and the counter 4 value followed by a percent
     * sign, centred together with one icon width. It also moves the action 32 info button in list
     * 1 to the same row.
     */
    private static void drawStatus(Graphics g, int y) {
        Button infoItem = SelectionUtil.findById(getList(1), 32);
        // Moves the info button to the status row so it follows the score text as the row changes.
        if (infoItem != null)
            infoItem.setPosition(infoItem.getX(), y);
        BitmapFont font = BitmapFont.getFont(2);
        StringBuffer buf = new StringBuffer();
        buf.append(Resources.getString(35)).append(" ");
        buf.append(GameProgress.getCounter(4)).append("%");
        String text = buf.toString();
        Resources.getHeight(96);
        int textWidth = font.stringWidth(text);
        int totalW = Resources.getWidth(96) + textWidth;
        int left = (ScreenUtil.getWidth() - totalW) >> 1;
        // The text starts one icon width right of the centred row, leaving the left part for the
        // info button.
        int iconX = left + Resources.getWidth(96);
        font.drawString(g, text, iconX, y);
    }

    /**
     * Draws panel 84 with two centred lines: the counter 5 value and the time text. The text inset
     * is 19 of the panel height in portrait layouts that are neither compact nor full screen, and
     * 2 otherwise. A separator follows at 57 of the height only on tall screens outside special
     * mode.
     */
    private static void drawFooter(Graphics g) {
        BitmapFont font = BitmapFont.getFont(2);
        int top = Util.percent(ScreenUtil.isLandscape() ? 47 : 43, ScreenUtil.getHeight());
        ScreenUtil.drawSprite(g, 84, Resources.getCenteredX(84), top, 0);
        int offsetPercent;
        if (!ScreenUtil.isLandscape() && !ScreenUtil.isCompact() && !ScreenUtil.isFullScreen())
            offsetPercent = 19;
        else
            offsetPercent = 2;
        int lineY = top + Util.percent(offsetPercent, Resources.getHeight(84));
        String text = Resources.getString(36) + ": " + GameProgress.getCounter(5);
        font.drawString(g, text, font.getCenteredX(text), lineY);
        // Lines are spaced one pixel less than the font height.
        lineY += font.getHeight() - 1;
        text = Resources.getString(37) + GameProgress.getTimeText();
        font.drawString(g, text, font.getCenteredX(text), lineY);
        if (GameController.isSpecialMode())
            return;
        if (ScreenUtil.getWidth() < ScreenUtil.getHeight())
            drawSeparator(g, Util.percent(57, ScreenUtil.getHeight()));
    }

    /**
     * Stacks a header panel with string 109 and three captioned sections (strings 110 to 112),
     * each followed by an icon pair. startY gathers the heights returned by the helpers, so a
     * separator hidden in landscape or full screen adds no space.
     */
    public static void paintMenu(Graphics g) {
        int startY = Util.percent(19, ScreenUtil.getHeight());
        ScreenUtil.drawSprite(g, 84, Resources.getCenteredX(84), startY, 0);
        BitmapFont font = BitmapFont.getFont(0);
        String line = Resources.getString(109);
        int lineY = startY + ((Resources.getHeight(84) - font.getHeight()) >> 1);
        font.drawString(g, line, font.getCenteredX(line), lineY);
        startY += Resources.getHeight(84);
        lineY = startY + (getRowGap() << 1);
        startY = lineY + drawSeparator(g, lineY);

        line = Resources.getString(110);
        font.drawString(g, line, font.getCenteredX(line), startY);
        // The first icon pair is placed at a fixed 40 of the height, not below the caption before
        // it. Only the later sections follow startY.
        int centerY = Util.percent(40, ScreenUtil.getHeight());
        int iconX = Util.percent(20, ScreenUtil.getWidth());
        startY = centerY + drawIconPair(g, iconX, centerY);
        startY += getRowGap();
        startY += drawSeparator(g, startY);

        line = Resources.getString(111);
        font.drawString(g, line, font.getCenteredX(line), startY);

        startY += font.getHeight() + getRowGap();
        startY += drawIconPair(g, iconX, startY);
        startY += getRowGap();
        startY += drawSeparator(g, startY);

        line = Resources.getString(112);
        font.drawString(g, line, font.getCenteredX(line), startY);
        startY += font.getHeight() + getRowGap();
        drawIconPair(g, iconX, startY);
    }

    /**
     * Centres sprite 95 over sprite 109 at (x, y) and returns the height of 109 so callers can
     * advance Y. With 109 being 40 by 40 and 95 being 20 by 20, sprite 95 is drawn at (x + 10, y +
     * 10).
     */
    private static int drawIconPair(Graphics g, int x, int y) {
        ScreenUtil.drawSprite(g, 109, x, y, 0);
        ScreenUtil.drawSprite(
                g,
                95,
                x + ((Resources.getWidth(109) - Resources.getWidth(95)) >> 1),
                y + ((Resources.getHeight(109) - Resources.getHeight(95)) >> 1),
                0);
        return Resources.getHeight(109);
    }

    /**
     * Panel 91 at 24 of the height holds three font lines, centred as a block by subtracting three
     * line heights from the panel height: title, player level and status row. The footer is drawn
     * below.
     */
    public static void paintAll(Graphics g) {
        int headerY = Util.percent(24, ScreenUtil.getHeight());
        ScreenUtil.drawSprite(g, 91, Resources.getCenteredX(91), headerY, 0);
        BitmapFont font = BitmapFont.getFont(0);
        String title = Resources.getString(34);
        int titleX = font.getCenteredX(title);
        int centerY = headerY + ((Resources.getHeight(91) - 3 * font.getHeight()) >> 1);
        font.drawString(g, title, titleX, centerY);

        int midY = centerY + font.getHeight();
        StringBuffer buf = new StringBuffer();
        buf.append(Board.getPlayerLevel());
        font.drawString(g, buf.toString(), font.getCenteredX(buf.toString()),
                midY);

        int scoreY = midY + font.getHeight();
        drawStatus(g, scoreY);
        drawFooter(g);
    }

    /**
     * Round summary: panel 91 with the score, then extra lines chosen by round type. Type 1 shows
     * the status row and a coin line between separators. Type 2 shows an experience line inside
     * the panel and the footer. Other types show only the score.
     */
    public static void paintScroll(Graphics g) {
        Image panel = Resources.getImage(91);
        int panelY = Util.percent(24, ScreenUtil.getHeight());
        int centerX = ScreenUtil.getWidth() - Resources.getWidth(91);
        centerX >>= 1;
        ScreenUtil.drawImage(g, panel, centerX, panelY, 0);

        BitmapFont font = BitmapFont.getFont(0);
        int textY = panelY + ((Resources.getHeight(91) - 3 * font.getHeight()) >> 1);
        String label = Resources.getString(41);
        font.drawString(g, label, font.getCenteredX(label), textY);
        // The centred X is worked out from the string each time, so any score length stays
        // centred.
        label = "" + Board.getScore();
        textY += font.getHeight();
        font.drawString(g, label, font.getCenteredX(label), textY);

        textY += font.getHeight();
        switch (Board.getRoundType()) {
            case 1: {
                drawStatus(g, textY);
                int sepY = Util.percent(44, ScreenUtil.getHeight());
                drawSeparator(g, sepY);

                TextBlock multi = new TextBlock();
                Drawable[] parts = new Drawable[3];
                parts[0] = new TextLabel(40, 0);
                parts[1] = new ImageSprite(74);
                parts[2] = new TextLabel("x" + Board.getCoinsWon(), 0);
                TextBlock.attach(multi, parts);
                sepY = Util.percent(47, ScreenUtil.getHeight());
                multi.draw(g, multi.getCenteredX(), sepY);
                // The parts are released only after drawing, because the block draws through them.
                TextBlock.release(parts);

                sepY = Util.percent(54, ScreenUtil.getHeight());
                drawSeparator(g, sepY);
                break;
            }
            case 2: {
                TextBlock combo = new TextBlock();
                Drawable[] parts = new Drawable[3];
                parts[0] = new TextLabel(Resources.getString(40) + " ", 0);
                parts[1] = new ImageSprite(100);
                parts[2] = new TextLabel("x" + Board.getXpWon(), 0);
                TextBlock.attach(combo, parts);
                // The experience line sits 64 of the panel height down from the panel top at 24 of
                // the screen.
                textY = Util.percent(24, ScreenUtil.getHeight())
                        + Util.percent(64, Resources.getHeight(91));
                combo.draw(g, combo.getCenteredX(), textY);
                TextBlock.release(parts);

                drawFooter(g);
                return;
            }
            default:
                break;
        }
    }

    /**
     * On the title screens, states 9 and 13, draws panel 84 at 86 of the height, but only in
     * portrait windowed layouts.
     */
    public static void drawHint(Graphics g) {
        switch (GameController.getState()) {
            case 9:
            case 13:
                if (!ScreenUtil.isLandscape() && !ScreenUtil.isFullScreen()) {
                    int localY = Util.percent(86, ScreenUtil.getHeight());
                    ScreenUtil.drawSprite(g, 84,
                            Resources.getCenteredX(84), localY, 0);
                }
                break;
        }
    }

    /**
     * Measures a row of rows life slots without drawing, returning the end X and the Y the row
     * would use.
     */
    public static int[] measureRows(int rows) {
        int y = Util.percent(2, ScreenUtil.getHeight());
        int muted = 4 - rows;
        return layoutRows(null, y, rows, muted, false);
    }

    /**
     * Draws or measures the row of life slots, starting at 59 of the width (77 when compact and
     * not full screen). Slots before activeRows draw sprite 107. The slot at activeRows is 107
     * with 108 drawn over it, clipped to its top part. Later slots draw 108. When measuring, only
     * activeRows slots are stepped and an int[4] holds the end X and Y. Drawing returns null.
     */
    public static int[] layoutRows(Graphics g, int y, int activeRows,
            int mutedRows, boolean draw) {
        int x = Util.percent(59, ScreenUtil.getWidth());
        if (ScreenUtil.isCompact() && !ScreenUtil.isFullScreen())
            x += Util.percent(18, ScreenUtil.getWidth());
        int result[] = null;
        int total = draw ? activeRows + mutedRows : activeRows;
        for (int i = 0; i < total; i++) {
            if (draw) {
                if (i == activeRows) {
                    // partially filled slot: empty sprite clipped over the full one
                    ScreenUtil.drawSprite(g, 107, x, y, 0);
                    int height = Resources.getHeight(107);
                    // The clip keeps the sprite height minus (9 - minutes) * 9 of it through
                    // Util.percent. At 9 minutes the whole of 108 covers the slot, and at 0
                    // minutes 81 of its height is cut away.
                    int wrapPercent = 9 - GameProgress.getMinutes();
                    int offset = Util.percent(wrapPercent * 9, height);
                    // The clip is saved and restored around the partial draw so later HUD drawing
                    // is not clipped.
                    ScreenUtil.saveClip(g);
                    g.setClip(x, y, Resources.getWidth(107), height - offset);
                    ScreenUtil.drawSprite(g, 108, x, y, 0);
                    ScreenUtil.restoreClip(g);
                } else if (i < activeRows) {
                    ScreenUtil.drawSprite(g, 107, x, y, 0);
                } else if (i > activeRows) {
                    ScreenUtil.drawSprite(g, 108, x, y, 0);
                }
            }
            x += Resources.getWidth(107);
        }

        if (!draw) {
            result = new int[4];
            result[0] = x;
            result[1] = y;
        }
        return result;
    }

    /**
     * Title pill for the states listed here. Each maps to a resource string used when text is
     * null, and every other state draws nothing. posY of -1 means 9 of the height. The label is
     * wrapped to 80 of the pill width. If wrapping gives lines, they are centred in the pill and
     * lifted by 15 of its height. Otherwise the label is drawn centred on one line.
     */
    public static void drawTitle(Graphics g, int posY, String text) {
        int stateId;
        switch (GameController.getState()) {
            case 6:
                stateId = 15;
                break;
            case 9:
                stateId = 10;
                break;
            case 11:
                stateId = 27;
                break;
            case 12:
                stateId = 26;
                break;
            case 13:
                stateId = 39;
                break;
            case 15:
                stateId = 38;
                break;
            case 16:
                stateId = 45;
                break;
            case 22:
                stateId = 95;
                break;
            case 23:
                stateId = 96;
                break;
            case 25:
                stateId = 105;
                break;
            default:
                return;
        }
        if (posY == -1)
            posY = Util.percent(9, ScreenUtil.getHeight());

        BitmapFont font = BitmapFont.getFont(2);
        String label = text;

        int pillW = Resources.getWidth(73);
        int pillH = Resources.getHeight(73);
        int centerX = Resources.getCenteredX(73);
        ScreenUtil.drawSprite(g, 73, centerX, posY, 0);

        if (label == null)
            label = Resources.getString(stateId).toUpperCase();

        // The wrapped lines are rebuilt only when the label object changes, which spares
        // rewrapping on every frame.
        if (currentTitle != label) {
            currentTitle = label;
            textLines = new Vector();
            Util.wrapText(textLines, font, label, Util.percent(80, pillW));
        }

        if (textLines != null && textLines.size() > 0) {
            // The block height uses font height minus one per line, matching the tighter line
            // pitch used elsewhere in this file.
            int startY = posY + ((pillH - (font.getHeight() - 1)
                    * textLines.size()) >> 1);
            startY -= Util.percent(15, pillH);
            Util.drawCenteredLines(g, textLines, font, startY, centerX, pillW);
            return;
        }
        font.drawString(g, label, centerX + ((pillW - font.stringWidth(label)) >> 1),
                posY + ((pillH - font.getHeight()) >> 1));
    }

    /**
     * HUD: the header sprite at the origin, the level progress bar, the state title, the score
     * with icon 74 and the life slots. The time text appears only while fewer than 4 lives are
     * shown. Any exception while drawing is swallowed, so a failure leaves the rest of the HUD
     * unpainted for that frame.
     */
    public static void drawHud(Graphics g) {
        try {
            BitmapFont font = BitmapFont.getFont(2);
            ScreenUtil.drawSprite(g, 75, 0, 0, 0);

            int progX = Util
                    .percent((ScreenUtil.isCompact() && !ScreenUtil.isFullScreen()) ? 45
                            : 43, ScreenUtil.getWidth());
            int progY = Util.percent(5, Resources.getHeight(75));
            drawProgressBar(g, font, progX, progY, 1);

            drawTitle(g, -1, null);

            // While isBonusActive() holds, the shown score and lives are reduced by
            // GameProgress.getExtraCoins() and getExtraPenalty().
            int score = GameProgress.getCounter(2);
            if (GameProgress.isBonusActive()) {
                score -= GameProgress.getExtraCoins();
            }
            String scoreText = "" + score;
            // The score line drops to 20 of the header height with large text instead of 17.
            int yOffset = 17;
            if (ScreenUtil.isLargeText()) {
                yOffset = 20;
            }

            int yPos = Util.percent(yOffset, Resources.getHeight(75));
            int xPos = Util.percent(7, ScreenUtil.getWidth());
            ScreenUtil.drawSprite(g, 74, xPos, yPos, 0);
            font.drawString(g, scoreText, xPos + (Resources.getWidth(74)
                    + (font.maxCharWidth >> 1)), yPos);

            int lives = GameProgress.getCounter(3);
            if (GameProgress.isBonusActive()) {
                lives -= GameProgress.getExtraPenalty();
            }

            int livesY = Util.percent(18, Resources.getHeight(75));
            // The four slots are the remaining lives plus the missing ones, so the partial slot
            // shows the one life being refilled.
            layoutRows(g, livesY, lives, 4 - lives, true);
            int rowH = Resources.getHeight(107);
            livesY += rowH + Util.percent(5, rowH);

            int minY = Util.percent(18, Resources.getHeight(75));
            minY += Resources.getHeight(82);

            // The time text is kept below both the life row and a page-button-high band under the
            // header, whichever is lower.
            if (livesY < minY)
                livesY = minY;

            if (lives < 4) {
                StringBuffer buf = new StringBuffer();
                buf.append(Resources.getString(25)).append(":");
                buf.append(GameProgress.getTimeText());
                String timeText = buf.toString();
                // Right-aligned with a margin of a quarter of the widest character.
                font.drawString(g, timeText, ScreenUtil.getWidth() - font.stringWidth(timeText)
                        - (font.maxCharWidth >> 2), livesY);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the progress animation toward val, but only if val is above the shown value. Lower or
     * equal targets are ignored and the current animation keeps running.
     */
    public static void setProgressMax(int val) {
        if (val > progressValue) {
            progressMax = val;
            progressTicks = 0;
            progressActive = true;
        }
    }

    /**
     * Sets the shown value directly with no animation. It does not touch progressActive.
     */
    public static void setProgress(int val) {
        progressValue = val;
    }

    /**
     * Call once per frame. The value climbs by one every third call, so going from 10 to 12 takes
     * six calls. The call after the target is reached clears progressActive.
     */
    public static void advanceProgress() {
        if (!progressActive)
            return;
        if (progressMax > progressValue) {
            if (progressTicks < 2) {
                progressTicks++;
            } else {
                progressTicks = 0;
                progressValue++;
            }
        } else {
            progressActive = false;
        }
    }

    /**
     * Draws bar frame 106 and the player level over it. In mode 1 the fill sprite 105 is clipped
     * from the top by the unreached share of the goal. Board.getGoal() must be nonzero here, or
     * the division throws. Other modes draw the frame and text only.
     */
    private static void drawProgressBar(Graphics g, BitmapFont font, int x,
            int top, int mode) {
        int barW = Resources.getWidth(106);
        int barH = Resources.getHeight(106);
        ScreenUtil.drawSprite(g, 106, x, top, 0);
        switch (mode) {
            case 1: {
                int goal = Board.getGoal();
                int remaining = Board.getGoal() - progressValue;
                barH = Resources.getHeight(105);
                // Goal 50 and value 20 give remaining 30, a 60 percent cut, so the bottom 40 of
                // the fill shows.
                int cut = Util.percent(remaining * 100 / goal, barH);
                ScreenUtil.saveClip(g);
                g.setClip(x, top + cut, barW, barH - cut);
                ScreenUtil.drawSprite(g, 105, x, top, 0);
                ScreenUtil.restoreClip(g);
                break;
            }
            default:
                break;
        }
        String text = "" + Board.getPlayerLevel();
        // The level text moves left by a sixteenth of the bar width, except with large text.
        int shift = barW >> 4;
        if (ScreenUtil.isLargeText())
            shift = 0;
        font.drawString(g, text, x + ((barW - font.stringWidth(text)) >> 1) - shift,
                top + ((barH - font.getHeight()) >> 1));
    }

    /**
     * Draws sprite 87 with GameScreen's emitters over it, a header string at 19 of the height and
     * the score placed 75 of the sprite height down.
     */
    public static void drawAbout(Graphics g) {
        BitmapFont font = BitmapFont.getFont(0);
        int iconY = Util.percent(26, ScreenUtil.getHeight());
        ScreenUtil.drawSprite(g, 87, Resources.getCenteredX(87), iconY, 0);

        GameScreen.renderEmitters(g);
        String header = Resources.getString(19);
        font.drawString(g, header, font.getCenteredX(header),
                Util.percent(19, ScreenUtil.getHeight()));
        String score = "" + Board.getScore();
        iconY += Util.percent(75, Resources.getHeight(87));
        font.drawString(g, score, font.getCenteredX(score), iconY);
    }

    /**
     * Height of sprite 88, used both as the separator's size and as the general spacing between
     * rows.
     */
    public static final int getRowGap() {
        return Resources.getHeight(88);
    }

    /**
     * Draws the separator and returns the vertical space it took. It returns 0 in landscape or
     * full screen, where nothing is drawn, so callers that add the result move down only when a
     * separator appears.
     */
    public static final int drawSeparator(Graphics g, final int y) {
        if (ScreenUtil.isLandscape())
            return 0;
        if (ScreenUtil.isFullScreen())
            return 0;
        ScreenUtil.drawSprite(g, 88, Resources.getCenteredX(88), y, 0);
        return getRowGap();
    }

    /**
     * Wraps text in font 2 to 95 of width and draws it starting 39 of panel 91's height below y.
     * It returns Util.drawLines' result, which drawCredits takes as its next Y.
     */
    public static int drawWrappedText(Graphics g, int width, int y, String text) {
        Vector lines = new Vector();
        BitmapFont font = BitmapFont.getFont(2);
        Util.wrapText(lines, font, text, Util.percent(95, width));
        return Util.drawLines(g, lines, font, y
                + Util.percent(39, Resources.getHeight(91)));
    }

    /**
     * Same as drawWrappedText but with the caller's font, full width and no extra offset.
     */
    public static int drawWrapped(Graphics g, BitmapFont font, int width, int y,
            String text) {
        Vector vec = new Vector();
        Util.wrapText(vec, font, text, width);
        return Util.drawLines(g, vec, font, y);
    }

    /**
     * Centres sprite 95 at 30 of the height with 93 centred over it. A title string and a wrapped
     * paragraph follow at 46, and a single line at 66.
     */
    public static void drawInfo(Graphics g) {
        int aw = Resources.getWidth(93);
        int ah = Resources.getHeight(93);
        int bw = Resources.getWidth(95);
        int bh = Resources.getHeight(95);
        int posX = (ScreenUtil.getWidth() - bw) >> 1;
        int posY = Util.percent(30, ScreenUtil.getHeight());
        ScreenUtil.drawSprite(g, 95, posX, posY, 0);
        // The offset centres 93 on 95: widths 60 and 40 draw 93 ten pixels left of 95.
        ScreenUtil.drawSprite(g, 93, posX - ((aw - bw) >> 1), posY - ((ah - bh) >> 1), 0);

        int textY = Util.percent(46, ScreenUtil.getHeight());
        int width = ScreenUtil.getWidth();
        BitmapFont font = BitmapFont.getFont(0);
        String text = Resources.getString(31);
        font.drawString(g, text, font.getCenteredX(text), textY);
        drawWrappedText(g, Util.percent(90, width), textY, Resources.getString(32));

        int linkY = Util.percent(66, ScreenUtil.getHeight());
        ScreenUtil.getWidth();
        BitmapFont linkFont = BitmapFont.getFont(0);
        text = Resources.getString(107);
        linkFont.drawString(g, text, linkFont.getCenteredX(text), linkY);
    }

    /**
     * Draws sprite 93 centred over 92 and puts the text below the taller of the two. A line "x4 =
     * " with icons and the value 20 sits between separators.
     */
    public static void drawCredits(Graphics g) {
        int aw = Resources.getWidth(93);
        int ah = Resources.getHeight(93);
        int bw = Resources.getWidth(92);
        int bh = Resources.getHeight(92);
        int posX = (ScreenUtil.getWidth() - bw) >> 1;
        int posY = Util.percent(26, ScreenUtil.getHeight());
        ScreenUtil.drawSprite(g, 92, posX, posY, 0);
        int drawX = posX - ((aw - bw) >> 1);
        int drawY = posY - ((ah - bh) >> 1);
        ScreenUtil.drawSprite(g, 93, drawX, drawY, 0);

        // ah becomes the larger of the two heights so the text clears whichever sprite reaches
        // lower.
        if (ah < Resources.getHeight(92))
            ah = Resources.getHeight(92);
        posY = drawY + ah;
        BitmapFont font = BitmapFont.getFont(0);
        posY += Resources.getHeight(88);
        String text = Resources.getString(28);
        font.drawString(g, text, font.getCenteredX(text), posY);
        posY = drawWrappedText(g, Util.percent(90, ScreenUtil.getWidth()), posY,
                Resources.getString(29));
        posY += Resources.getHeight(88);
        posY += drawSeparator(g, posY);

        TextBlock block = new TextBlock();
        Drawable[] drawables = new Drawable[4];
        String strCount = "x4 = ";
        drawables[0] = new ImageSprite(94);
        drawables[1] = new TextLabel(strCount, 1);
        drawables[2] = new ImageSprite(95);
        drawables[3] = new TextLabel("20", 1);
        // The parts are added one by one, so the row keeps icon, text, icon, text in that order.
        for (int i = 0; i < drawables.length; i++)
            block.add(drawables[i]);
        block.draw(g, block.getCenteredX(), posY);
        posY += block.height;

        TextBlock.release(drawables);

        drawSeparator(g, posY);
    }

    /**
     * Level details: bar frame in mode 2 without fill, panel 91 with string 46 and the level's
     * record percent, then a badge row, an experience-goal row and string 101 between separators.
     */
    public static void drawDetails(Graphics g) {
        // The subtraction is done before the shift, which centres sprite 105 horizontally.
        int posX = ScreenUtil.getWidth() - Resources.getWidth(105) >> 1;
        int posY = Util.percent(25, ScreenUtil.getHeight());
        drawProgressBar(g, BitmapFont.getFont(2), posX, posY, 2);

        ScreenUtil.drawSprite(g, 91, ScreenUtil.getWidth() - Resources.getWidth(91) >> 1,
                Util.percent(36, ScreenUtil.getHeight()), 0);

        String text = Resources.getString(46);
        BitmapFont font = BitmapFont.getFont(0);
        posY = Util.percent(40, ScreenUtil.getHeight());
        font.drawString(g, text, font.getCenteredX(text), posY);
        posY += font.getHeight();
        font = BitmapFont.getFont(1);
        String strCount = "" + Board.recordPercent(Board.getCurrentLevel()) + "%";
        font.drawString(g, strCount, font.getCenteredX(strCount), posY);

        posY = Util.percent(58, ScreenUtil.getHeight());
        posY += drawSeparator(g, posY);
        font = BitmapFont.getFont(2);
        // measureLabel draws the badge and returns its absolute bottom in slot 1. An eighth of
        // that bottom is added to posY: posY 300 and a badge 20 high give 340.
        int top = posY + (measureLabel(g, font, 1, posY)[1] >> 3);
        TextBlock block = new TextBlock();
        Drawable[] drawables = new Drawable[3];
        StringBuffer buffer = new StringBuffer();
        buffer.append(Resources.getString(100)).append(" ");
        drawables[0] = new TextLabel(buffer.toString(), font);
        drawables[1] = new ImageSprite(100);
        buffer = new StringBuffer();
        buffer.append("x").append(Board.getGoal()).append(" ");
        drawables[2] = new TextLabel(buffer.toString(), 2);
        TextBlock.attach(block, drawables);
        block.draw(g, block.getCenteredX(), top);
        top += block.height;

        text = Resources.getString(101);
        font.drawString(g, text, font.getCenteredX(text), top);
        top += font.getHeight() + (font.getHeight() >> 1);

        TextBlock.release(drawables);

        drawSeparator(g, top);
    }

    /**
     * Draws a centred row: string 47, icon 74 and "x" plus count. It returns {left, bottom Y,
     * right edge X, height}. Slot 2 holds the right edge, left plus width, which drawStats uses to
     * right-align the next row.
     */
    private static int[] measureLabel(Graphics g, BitmapFont font, int count,
            int y) {
        TextBlock text = new TextBlock();
        Drawable[] drawables = new Drawable[3];
        String badge = Resources.getString(47);
        drawables[0] = new TextLabel(badge, font);
        drawables[1] = new ImageSprite(74);
        drawables[2] = new TextLabel("x" + count, font);
        TextBlock.attach(text, drawables);
        int left = text.getCenteredX();
        int width = left + text.width;
        int height = text.height;
        text.draw(g, left, y);
        int top = y + height;
        TextBlock.release(drawables);
        int[] result = new int[4];
        result[1] = top;
        result[2] = width;
        result[0] = left;
        result[3] = height;
        return result;
    }

    /**
     * Shows a wrapped string, the score in panel 91, and the current level's LevelTable entries.
     * Column 1 is the badge count and column 2 the experience amount, whose row is right-aligned
     * to the badge row's right edge. The level index must be a valid LevelTable row.
     */
    public static void drawStats(Graphics g) {
        int stepVal = GameProgress.getLevelIndex();
        BitmapFont font = BitmapFont.getFont(0);
        String text = Resources.getString(98);
        int posY = Util.percent(28, ScreenUtil.getHeight());
        int wrapW = Util.percent(80, ScreenUtil.getWidth()) - 3 * font.maxCharWidth;
        drawWrapped(g, font, wrapW, posY, text);

        ScreenUtil.drawSprite(g, 91, ScreenUtil.getWidth() - Resources.getWidth(91)
                >> 1, Util.percent(41, ScreenUtil.getHeight()), 0);
        StringBuffer buffer = new StringBuffer();
        buffer.append(Resources.getString(97)).append(" ").append(
                Board.getScore());
        font = BitmapFont.getFont(0);
        text = buffer.toString();
        posY = Util.percent(48, ScreenUtil.getHeight());
        font.drawString(g, text, font.getCenteredX(text), posY);

        drawSeparator(g, Util.percent(64, ScreenUtil.getHeight()));

        int top = Util.percent(68, ScreenUtil.getHeight());
        font = BitmapFont.getFont(0);
        int[] measure = measureLabel(g, font, LevelTable.entries[stepVal][1], top);
        top += font.getHeight();
        text = "x" + LevelTable.entries[stepVal][2];
        TextBlock progress = new TextBlock();
        Drawable[] parts = new Drawable[3];
        parts[0] = new ImageSprite(100);
        parts[1] = new TextLabel(text, 0);
        TextBlock.attach(progress, parts);
        progress.draw(g, measure[2] - progress.width, top);
        TextBlock.release(parts);

        drawSeparator(g, Util.percent(80, ScreenUtil.getHeight()));
    }

    /**
     * Same value as stepScroll(), used as the top of the scroll page header.
     */
    public static int getHeight() {
        return stepScroll();
    }

    /**
     * Releases scroll-page resources. It clears the page, unloads images 119 to 126 used by the
     * page drawers and 97 to 99 used by drawOptions and the arrows, empties cachedImages and drops
     * the spring before freeing memory.
     */
    public static void resetState() {
        clearScroll();
        Resources.unloadImage(119, false);
        Resources.unloadImage(120, false);
        Resources.unloadImage(121, false);
        Resources.unloadImage(122, false);
        Resources.unloadImage(123, false);
        Resources.unloadImage(124, false);
        Resources.unloadImage(125, false);
        Resources.unloadImage(126, false);
        Resources.unloadImage(97, false);
        Resources.unloadImage(98, false);
        Resources.unloadImage(99, false);
        if (cachedImages != null) {
            for (int i = 0; i < cachedImages.length; i++)
                cachedImages[i] = null;
            cachedImages = null;
        }
        spring = null;
        ScreenUtil.freeMemory();
    }

    /**
     * Page 0 content. openScreen calls it with null Graphics only to measure height, which is why
     * block.draw is guarded. It returns the Y below the last paragraph plus one font line.
     */
    private static int drawLevelList(Graphics g, int x, int y, int width) {
        BitmapFont f = BitmapFont.getFont(2);
        TextBlock block = new TextBlock();
        block.add(new TextLabel(80, 0));
        block.add(new ImageSprite(74));
        block.add(new TextLabel("x10", 0));

        // This local list hides the field of the same name, so drawTitle's cached lines are not
        // touched.
        Vector textLines = new Vector();
        Util.wrapText(textLines, f, Resources.getString(81), Util.percent(95, width));

        Vector textLines1 = new Vector();
        Util.wrapText(textLines1, f, Resources.getString(83), Util.percent(95, width));

        f = BitmapFont.getFont(2);
        // Because of precedence this is (2x + width - block.width) >> 1, which equals x plus half
        // the free width. For x 10, width 200 and block 80 it gives 70.
        int offset = x + x + (width - block.width) >> 1;
        if (g != null) {
            block.draw(g, offset, y);
        }
        int posY = y + block.height;
        posY = Util.drawCenteredLines(g, textLines, f, posY
                + (f.getHeight() >> 1), x, width);
        posY += f.getHeight();

        Vector textLines0 = new Vector();
        f = BitmapFont.getFont(0);
        // The middle paragraph uses font 0 and the full width, unlike the two font 2 paragraphs
        // wrapped to 95.
        Util.wrapText(textLines0, f, Resources.getString(82), width);
        posY = Util.drawCenteredLines(g, textLines0, f, posY, x, width);
        posY += f.getHeight();

        f = BitmapFont.getFont(2);
        posY = Util.drawCenteredLines(g, textLines1, f, posY, x, width);
        posY += f.getHeight();
        return posY;
    }

    /**
     * Page 1 content: sprites 119 and 120 stacked, a paragraph, a text-icon-text line with icon
     * 97, and a second paragraph, separated by one widest-character gap. It returns the bottom Y
     * plus one line.
     */
    private static int drawOptions(Graphics g, int x, int y, int width) {
        BitmapFont f = BitmapFont.getFont(2);
        int gap = f.maxCharWidth;

        Vector textLines = new Vector();
        Util.wrapText(textLines, f, Resources.getString(84), Util.percent(95, width));

        Vector textLines1 = new Vector();
        TextBlock block = new TextBlock();
        StringBuffer buffer = new StringBuffer();
        buffer.append(Resources.getString(85)).append(" ");
        block.add(new TextLabel(buffer.toString(), f));
        block.add(new ImageSprite(97));
        buffer = new StringBuffer();
        buffer.append(" ").append(Resources.getString(86));
        block.add(new TextLabel(buffer.toString(), f));
        Util.wrapText(textLines1, f, Resources.getString(87), Util.percent(95, width));

        int posY = y + gap;
        Resources.getWidth(119);
        ScreenUtil.drawSprite(g, 119, Resources
                .getCenteredX(119), posY, 0);
        posY += Resources.getHeight(119);
        Resources.getWidth(120);
        ScreenUtil.drawSprite(g, 120, Resources
                .getCenteredX(120), posY, 0);
        posY += gap;
        posY += Resources.getHeight(120);

        posY = Util.drawCenteredLines(g, textLines, BitmapFont.getFont(2), posY, x, width);
        posY += gap;
        int blockX = x + ((width - block.width) >> 1);
        if (g != null) {
            block.draw(g, blockX, posY);
        }
        posY += block.height;
        posY += gap;
        posY = Util.drawCenteredLines(g, textLines1, BitmapFont.getFont(2), posY, x, width);
        posY += f.getHeight();
        return posY;
    }

    /**
     * Page 2 content: three rows, each with an icon (121 to 123) at the left and wrapped text to
     * its right. Each row ends at whichever is lower, icon bottom or text end, and rows are two
     * gaps apart.
     */
    private static int drawScoreColumns(Graphics g, int x, int y, int width) {
        BitmapFont f = BitmapFont.getFont(2);
        int gap = f.maxCharWidth;

        Vector textLines0 = new Vector();
        Vector textLines = new Vector();
        Vector textLines1 = new Vector();
        // The first wrap width subtracts the gap twice, while the others subtract it once. That
        // makes the first text column narrower by one maxCharWidth.
        Util.wrapText(textLines0, f, Resources.getString(88), width
                - gap - Resources.getWidth(121) - gap);
        Util.wrapText(textLines, f, Resources.getString(89), width - gap
                - Resources.getWidth(122));
        Util.wrapText(textLines1, f, Resources.getString(90), width - gap
                - Resources.getWidth(123));

        int posY = y + gap;
        ScreenUtil.drawSprite(g, 121, x + gap, posY, 0);
        int drawOffset = x + gap + Resources.getWidth(121);
        int endA = Util.drawCenteredLines(g, textLines0, BitmapFont.getFont(2), posY, drawOffset,
                width - gap - Resources.getWidth(121));
        int bottom = posY + Resources.getHeight(121);
        // Taking the larger end keeps a short text beside a tall icon from letting the next row
        // overlap the icon.
        posY = bottom > endA ? bottom : endA;

        posY += gap;
        posY += gap;
        ScreenUtil.drawSprite(g, 122, x + gap, posY, 0);
        drawOffset = x + gap + Resources.getWidth(122);
        int endB = Util.drawCenteredLines(g, textLines, BitmapFont.getFont(2), posY, drawOffset,
                width - gap - Resources.getWidth(122));
        bottom = posY + Resources.getHeight(122);
        posY = bottom > endB ? bottom : endB;

        posY += gap;
        posY += gap;
        ScreenUtil.drawSprite(g, 123, x + gap, posY, 0);
        drawOffset = x + gap + Resources.getWidth(123);
        int endC = Util.drawCenteredLines(g, textLines1, BitmapFont.getFont(2), posY, drawOffset,
                width - gap - Resources.getWidth(123));
        bottom = posY + Resources.getHeight(123);
        posY = bottom > endC ? bottom : endC;

        posY += f.getHeight();
        return posY;
    }

    /**
     * Content for state 21: two wrapped paragraphs drawn from the left edge, one font line apart.
     * There is no X parameter because drawLines places the lines itself.
     */
    private static int drawFooterRows(Graphics g, int y, int width) {
        BitmapFont f = BitmapFont.getFont(2);
        int gap = f.maxCharWidth;
        Vector textLines = new Vector();
        Util.wrapText(textLines, f, Resources.getString(143), width - gap);
        int posY = Util.drawLines(g, textLines, BitmapFont.getFont(2), y);
        posY += f.getHeight();
        Vector textLines1 = new Vector();
        Util.wrapText(textLines1, f, Resources.getString(144), width - gap);
        return Util.drawLines(g, textLines1, BitmapFont.getFont(2), posY);
    }

    /**
     * Page 3 content for state 20, laid out like drawScoreColumns with icons 124 to 126 and
     * strings 91 to 93. Every text column subtracts the gap only once.
     */
    private static int drawFooterColumns(Graphics g, int x, int y, int width) {
        BitmapFont f = BitmapFont.getFont(2);
        int gap = f.maxCharWidth;

        Vector textLines0 = new Vector();
        Vector textLines = new Vector();
        Vector textLines1 = new Vector();
        Util.wrapText(textLines0, f, Resources.getString(91), width - gap - Resources.getWidth(124));
        Util.wrapText(textLines, f, Resources.getString(92), width - gap - Resources.getWidth(125));
        Util.wrapText(textLines1, f, Resources.getString(93), width - gap - Resources.getWidth(126));

        int posY = y + gap;
        ScreenUtil.drawSprite(g, 124, x + gap, posY, 0);
        int drawOffset = x + gap + Resources.getWidth(124);
        int endA = Util.drawCenteredLines(g, textLines0, BitmapFont.getFont(2), posY, drawOffset,
                width - gap - Resources.getWidth(124));
        int bottom = posY + Resources.getHeight(124);
        posY = bottom > endA ? bottom : endA;

        posY += gap;
        posY += gap;
        ScreenUtil.drawSprite(g, 125, x + gap, posY, 0);
        drawOffset = x + gap + Resources.getWidth(125);
        int endB = Util.drawCenteredLines(g, textLines, BitmapFont.getFont(2), posY, drawOffset,
                width - gap - Resources.getWidth(125));
        bottom = posY + Resources.getHeight(125);
        posY = bottom > endB ? bottom : endB;

        posY += gap;
        posY += gap;
        ScreenUtil.drawSprite(g, 126, x + gap, posY, 0);
        drawOffset = x + gap + Resources.getWidth(126);
        int endC = Util.drawCenteredLines(g, textLines1, BitmapFont.getFont(2), posY, drawOffset,
                width - gap - Resources.getWidth(126));
        bottom = posY + Resources.getHeight(126);
        posY = bottom > endC ? bottom : endC;

        posY += f.getHeight();
        return posY;
    }

    /**
     * Stores the measured content size for paintScrollable and handleDrag. The null return is
     * never used.
     */
    private static Graphics setClipBounds(int w, int h) {
        contentWidth = w;
        contentHeight = h;
        return null;
    }

    /**
     * Marks that no scroll page is shown, which turns off scrolling in handleDrag and page drawing
     * in paintScrollable.
     */
    public static void clearScroll() {
        scrollPage = -1;
    }

    /**
     * Prepares a scroll page for states 17 to 21. resetState has just dropped the spring, so a new
     * one is always built here. The content is measured at a width of resource 83's width less 18
     * of it. Other states return after the reset with no page.
     */
    public static void openScreen(int state) {
        setItemsEnabled(true);
        resetState();
        lastDragY = 0;
        scrollOffset = 0;
        if (spring == null) {
            spring = new SpringMotion(25600);
            spring.setPosition(25600);
        }

        int itemSpace = Resources.getWidth(83)
                - Util.percent(18, Resources.getWidth(83));
        int currentY = Util.percent(listOffset, ScreenUtil.getHeight());
        int footerGap = Util.percent(25, Resources.getHeight(76));
        int posY = currentY - footerGap;
        int page;
        switch (state) {
            case 17: {
                int totalHeight = drawLevelList(null, 0, 0, itemSpace);
                // The height is padded to at least the visible area, from getScrollTextTop() down
                // to just above the listOffset line. Short pages then show no overflow arrows.
                int minHeight = posY - getScrollTextTop();
                if (totalHeight < minHeight)
                    totalHeight = minHeight;
                setClipBounds(itemSpace, totalHeight);
                page = 0;
                break;
            }
            case 18: {
                int totalHeight = drawOptions(null, 0, 0, itemSpace);
                int minHeight = posY - getScrollTextTop();
                if (totalHeight < minHeight)
                    totalHeight = minHeight;
                setClipBounds(itemSpace, totalHeight);
                page = 1;
                break;
            }
            case 19: {
                int totalHeight = drawScoreColumns(null, 0, 0, itemSpace);
                int minHeight = posY - getScrollTextTop();
                if (totalHeight < minHeight)
                    totalHeight = minHeight;
                setClipBounds(itemSpace, totalHeight);
                page = 2;
                break;
            }
            case 20: {
                int totalHeight = drawFooterColumns(null, 0, 0, itemSpace);
                int minHeight = posY - getScrollTextTop();
                if (totalHeight < minHeight)
                    totalHeight = minHeight;
                setClipBounds(itemSpace, totalHeight);
                page = 3;
                break;
            }
            case 21: {
                int totalHeight = drawFooterRows(null, 0, itemSpace);
                int minHeight = posY - getScrollTextTop();
                if (totalHeight < minHeight)
                    totalHeight = minHeight;
                setClipBounds(itemSpace, totalHeight);
                page = 3;
                break;
            }
            default:
                return;
        }
        scrollPage = page;
    }

    /**
     * Draws header sprite 75 at 10 of its own height down. The label is centred against the
     * sprite's height measured from the screen top.
     */
    private static void drawCaption(Graphics g, String label) {
        int x = Resources.getCenteredX(75);
        int y = Util.percent(10, Resources.getHeight(75));
        ScreenUtil.drawSprite(g, 75, x, y, 0);
        BitmapFont f = BitmapFont.getFont(0);
        int centerY = (Resources.getHeight(75) - f.getHeight()) >> 1;
        f.drawString(g, label, f.getCenteredX(label), centerY);
    }

    /**
     * Wraps text to 98 of the width and starts it half the text block's height below y. An empty
     * or fully blank text draws nothing, which is how state 21 gets no paragraph.
     */
    private static void drawParagraph(Graphics g, String text, int y) {
        BitmapFont f = BitmapFont.getFont(2);
        Vector lines = new Vector();
        int width = Util.percent(98, ScreenUtil.getWidth());
        Util.wrapText(lines, f, text, width);
        if (lines.size() > 0) {
            // Two lines of height 12 start 12 below y.
            int top = y + ((lines.size() * f.getHeight()) >> 1);
            Util.drawLines(g, lines, f, top);
        }
    }

    /**
     * Lowest top for the scrolled text: 30 of the screen height plus half a font 2 line.
     * openScreen uses it to size the visible area.
     */
    private static int getScrollTextTop() {
        int limit = Util.percent(30, ScreenUtil.getHeight());
        limit += BitmapFont.getFont(2).getHeight() >> 1;
        return limit;
    }

    /**
     * Draws the page header, then the page content clipped to the area between scrollTop and the
     * listOffset line, shifted by scrollOffset, then bounce arrows where content is hidden. List 1
     * is painted last in every case, even when no page is set.
     */
    public static void paintScrollable(Graphics g) {
        if (scrollPage != -1) {
            int top = getHeight()
                    + Util.percent(3, ScreenUtil.getHeight());
            switch (GameController.getState()) {
                case 17:
                    drawCaption(g, Resources.getString(74));
                    drawParagraph(g, Resources.getString(76), top);
                    break;
                case 18:
                    drawCaption(g, Resources.getString(74));
                    drawParagraph(g, Resources.getString(77), top);
                    break;
                case 19:
                    drawCaption(g, Resources.getString(74));
                    drawParagraph(g, Resources.getString(78), top);
                    break;
                case 20:
                    drawCaption(g, Resources.getString(74));
                    drawParagraph(g, Resources.getString(79), top);
                    break;
                case 21:
                    drawCaption(g, Resources.getString(145));
                    drawParagraph(g, "", top);
                    break;
            }
            top += BitmapFont.getFont(2).getHeight() << 1;
            int innerWidth = contentWidth;
            int innerHeight = contentHeight;
            int offset;
            // The text area starts two and a half font lines below the paragraph start, and
            // scrollTop keeps that value for handleDrag.
            scrollTop = offset = top + (BitmapFont.getFont(2).getHeight() >> 1);
            int startX = ScreenUtil.getWidth() - innerWidth >> 1;
            int bottomLimit = Util.percent(listOffset, ScreenUtil.getHeight());
            int footerGap = Util.percent(25, Resources.getHeight(76));
            bottomLimit -= footerGap;
            int clipHeight2 = bottomLimit - scrollTop;
            ScreenUtil.saveClip(g);
            // The clip is inset by one pixel on each side so content does not draw over the area's
            // border.
            g.setClip(startX + 1, scrollTop + 1, innerWidth - 2,
                    clipHeight2 - 2);
            switch (GameController.getState()) {
                case 17:
                    drawLevelList(g, startX, scrollTop + scrollOffset,
                            innerWidth);
                    break;
                case 18:
                    drawOptions(g, startX, scrollTop + scrollOffset,
                            innerWidth);
                    break;
                case 19:
                    drawScoreColumns(g, startX, scrollTop + scrollOffset,
                            innerWidth);
                    break;
                case 20:
                    drawFooterColumns(g, startX, scrollTop + scrollOffset,
                            innerWidth);
                    break;
                case 21:
                    drawFooterRows(g, scrollTop + scrollOffset, innerWidth);
                    break;
            }
            ScreenUtil.restoreClip(g);
            // arrow bounce taken from the spring position (10 fraction bits)
            if (spring != null)
                offset = spring.position >> 10 >> 2;
            // Content is hidden above whenever it has been scrolled at all, and below when its
            // shifted bottom passes the limit.
            boolean overflowUp = scrollOffset < 0;
            boolean overflowDown = scrollTop + scrollOffset
                    + innerHeight > bottomLimit;
            // Only one direction overflows, so that arrow gets the bounce.
            if (overflowUp && !overflowDown) {
                animateUp = true;
                animateDown = false;
            }
            if (overflowDown && !overflowUp) {
                animateUp = false;
                animateDown = true;
            }
            // Both arrows would need a bounce, so when the spring passes zero both are frozen
            // still. The freeze lifts once only one direction overflows again and the spring is
            // back at zero.
            if (overflowUp && overflowDown && (offset == 0)) {
                animateDown = false;
                animateUp = false;
                arrowsFrozen = true;
            }
            if ((!overflowUp || !overflowDown) && (offset == 0))
                arrowsFrozen = false;
            if (arrowsFrozen)
                offset = 0;

            int forceTop = 0;
            int forceBottom = 0;
            if (overflowUp) {
                if (animateUp)
                    forceTop = offset;
                // Up arrow 99 at the area's top, pushed down by the bounce offset while animateUp
                // is set.
                ScreenUtil.drawSprite(g, 99, 1, forceTop + scrollTop,
                        0);
            }
            if (overflowDown) {
                if (animateDown)
                    forceBottom = offset;
                // Down arrow 98 aligned to the bottom limit, moved by the bounce while animateDown
                // is set.
                ScreenUtil.drawSprite(g, 98, 1, forceBottom + bottomLimit
                        - Resources.getHeight(98), 0);
            }
        }
        SelectionUtil.paintAll(g, getList(1), -1, -1, -1, -1, -1, 0, 0);
    }

    /**
     * Per-frame page scrolling: it steps the spring, applies pointer drags that start above the
     * listOffset line, and handles game actions. Action 16 goes to list 1, 2 scrolls down two font
     * lines and 1 scrolls up two. Scrolling is clamped between 0 and the offset that puts the
     * content bottom at the limit. Each handled key is cleared.
     */
    public static void handleDrag() {
        if (scrollPage == -1)
            return;

        if (spring != null)
            spring.update();
        int tempH = contentHeight;
        BitmapFont font = BitmapFont.getFont(2);

        int limit = Util.percent(listOffset, ScreenUtil.getHeight());
        int footerGap = Util.percent(25, Resources.getHeight(76));
        limit -= footerGap;
        if (Input.isDragging() || Input.isPressed())
            lastDragY = Input.getDragY();

        if (lastDragY < Util.percent(listOffset, ScreenUtil.getHeight())
                && Input.getDragState() == 2) {
            // delta is positive when the pointer moves up, which scrolls the content up.
            int delta = lastDragY - Input.getDragY();
            if (delta < 0) {
                // Moving down brings the offset toward 0 without passing it: -100 with delta -50
                // becomes -50, and -30 with delta -50 becomes 0.
                scrollOffset = scrollOffset < 0
                        ? (scrollOffset + Math.abs(delta) > 0 ? 0 : scrollOffset + Math.abs(delta))
                        : 0;
            } else if (scrollTop + scrollOffset + tempH > limit) {
                if (scrollOffset - delta < limit - tempH - scrollTop)
                    scrollOffset = limit - tempH - scrollTop;
                else
                    scrollOffset = scrollOffset - delta;
            }
            // The reference is moved to the current drag Y so the next frame scrolls only by new
            // movement.
            lastDragY = Input.getDragY();
        }

        int key = ScreenUtil.getKeyStates();
        if (ScreenUtil.getGameAction(key) == 16) {
            SelectionUtil.handleKeys(getList(1));
            ScreenUtil.clearKeys();
        }
        if (ScreenUtil.getGameAction(key) == 2) {
            if (scrollTop + scrollOffset
                    + tempH > limit) {
                if (scrollOffset
                        - (font.getHeight() << 1) < limit - tempH - scrollTop)
                    scrollOffset = limit - tempH
                            - scrollTop;
                else
                    scrollOffset -= (font.getHeight() << 1);
            }
            ScreenUtil.clearKeys();
        }
        if (ScreenUtil.getGameAction(key) == 1) {
            // Scrolling up adds two lines, then clamps at 0 so the top never moves below the
            // area's start.
            if (scrollOffset < 0)
                scrollOffset += (font.getHeight() << 1);
            if (scrollOffset > 0)
                scrollOffset = 0;
            ScreenUtil.clearKeys();
        }
    }

    /**
     * Draws the score table centred vertically. The first loop counts the rows: the first row
     * always, then each further row while its score is at least 1, each taking a row height plus
     * two sprite-88 heights. The second loop draws rows with the same stopping rule, adding rank
     * icons where Board gives a nonzero icon.
     */
    public static void drawLevelScores(Graphics g) {
        int posX = Util.percent(20, ScreenUtil.getWidth());
        int y = 0;
        for (int i = 0, use = 0; i < Board.scores.length
                && (use == 0 || Board.scores[i] >= 1); use = 1, i++) {
            y += Resources.getHeight(88);
            y += Board.getRowHeight();
            y += Resources.getHeight(88);
        }
        // Precedence makes this (screen height - table height) >> 1. The table is then pushed down
        // one and a half row heights.
        y = ScreenUtil.getHeight() - y >> 1;
        y += Board.getRowHeight();
        y += Board.getRowHeight() >> 1;
        boolean started = false;
        y += drawSeparator(g, y);
        for (int i = 0; i < Board.scores.length; i++) {
            if (started && Board.scores[i] < 1)
                return;

            if (Board.rankIcons[i] != 0)
                ScreenUtil.drawSprite(g, Board.rankIcons[i], posX, y, 0);

            BitmapFont font = BitmapFont.getFont(0);
            String val = "" + Board.scores[i];
            int centerY = (Board.getRowHeight() - font.getHeight()) >> 1;
            font.drawString(g, val, font.getCenteredX(val), y + centerY);
            y += Board.getRowHeight();
            y += drawSeparator(g, y);
            started = true;
        }
    }

    /**
     * Handles presses of the level and language buttons this object owns. A null item or a release
     * is ignored. In state 14, param is the grid index set on the button and chooses the level. In
     * state 24 it selects the language, and the controller's wait count is set to 1.
     */
    public final void onEvent(Button item, int src, int index, int param,
            boolean pressed) {
        if (item == null || !pressed)
            return;
        switch (GameController.getState()) {
            case 14:
                selectLevel(param);
                break;
            case 24:
                GameController.selectLanguage(param);
                GameController.setWaitCount(1);
                break;
        }
    }

    /**
     * Shows a wrapped explanation, then a line reading "x" plus n " =" plus 5n between separators,
     * where n is 4 minus counter 3. With counter 3 at 1 it reads x3 = 15.
     */
    public static void drawRanking(Graphics g) {
        BitmapFont font = BitmapFont.getFont(0);
        int posY = Util.percent(30, ScreenUtil.getHeight());
        Vector lines = new Vector();
        Util.wrapText(lines, font, Resources.getString(104),
                Util.percent(80, ScreenUtil.getWidth()));
        Util.drawLines(g, lines, font, posY);
        posY = Util.percent(50, ScreenUtil.getHeight());
        posY += drawSeparator(g, posY);
        posY += Resources.getHeight(88);

        TextBlock block = new TextBlock();
        Drawable[] drawables = new Drawable[4];
        int count = 4 - GameProgress.getCounter(3);
        StringBuffer buffer = new StringBuffer();
        buffer.append("x").append(count).append(" = ");
        drawables[0] = new ImageSprite(94);
        drawables[1] = new TextLabel(buffer.toString(), 1);
        drawables[2] = new ImageSprite(95);
        drawables[3] = new TextLabel("" + 5 * count, 1);
        for (int i = 0; i < drawables.length; i++)
            block.add(drawables[i]);
        block.draw(g, block.getCenteredX(), posY);
        posY += block.height;

        TextBlock.release(drawables);

        drawSeparator(g, posY + Resources.getHeight(88));
    }
}
