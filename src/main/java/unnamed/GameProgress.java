/*
 * Keeps the player's saved progress in static state and runs the shop screen that sits on it. An
 * int counter array, eight purchase flags, level records and unlock flags are written together
 * with GameController values and GameData scores to the record "jewels", and they are read back in
 * the same order. resetGame allocates the arrays, loads the record or rebuilds defaults, and sets
 * ready; releaseGame drops them again. A countdown adds one to counter 3 each time it expires, and
 * the time it started is stored in counters 8–13 so it carries over a restart. The shop is a 3x2
 * grid of Buttons: row 1 pages through LevelTables.itemIds and row 0 holds up to three bought
 * items, with onEvent moving items between the rows.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameProgress extends GameController implements LevelTables, ActionListener{
    /**
     * Amounts held back while the bonus is active, set only through setBonus. trySpendCoins keeps
     * extraCoins out of reach, and the life code subtracts extraPenalty from counter 3 before
     * comparing it with 4.
     */
    private static int extraCoins;
    private static int extraPenalty;

    public static Vector menuItems;
    public static Vector messages;

    /**
     * One flag per position in LevelTables.itemIds. tryUnlock sets a flag, relockItem and
     * resetBoard clear flags, refreshSlots hides the shop entry of a set flag, and isJewelFlag
     * exposes the flags to getMaxTime and rollBonusFor.
     */
    private static boolean[] jewelFlags;
    /**
     * Seventeen persisted ints. In the shown code, 1 is the level index, 2 the balance
     * trySpendCoins spends, 3 the value trySpendLife spends and addLife caps at 4, 4 feeds
     * GameMenu progress, 8–13 hold the timer snapshot, and 14–16 hold the row 0 slot items.
     */
    private static int[] counters;
    /**
     * Chance per thousand used by rollBonus.
     */
    private static int bonusChance;

    /**
     * Sole listener, set as owner on every slot button; created by setActive(true), which
     * buildSlotRow calls before handing it out.
     */
    private static GameProgress instance;

    /**
     * Indexed [column][row]. The primary button is the item icon and the secondary is the small
     * corner button linked to that icon.
     */
    private static Button[][] primarySlots;
    private static Button[][] secondarySlots;
    /**
     * Overlay sprite per cell. Only row 1 is ever assigned: 101 while the player level is below
     * the requirement, -1 otherwise. Row 0 keeps the 0 from allocation, and 0 and -1 both mean no
     * overlay.
     */
    private static int[][] slotStates;
    /**
     * Image id shown in each cell, where 0 or -1 means empty. Row 0 is mirrored into counters
     * 14–16 by saveSlotState, and row 1 is rebuilt by refreshSlots from the current page.
     */
    private static int[][] slotValues;
    /**
     * Image id of each cell's corner button, fixed by resetGame at 102 for row 0 and 96 for row 1;
     * onEvent dispatches on these two values.
     */
    private static int[][] slotTypes;

    /**
     * Index in itemIds of the first shop entry shown, kept between 0 and itemIds.length - 3 by
     * scrollRow.
     */
    private static int scrollOffset;
    private static boolean bonusActive;
    /**
     * True only from the end of resetGame until releaseGame, so resetBoard, saveSlotState and
     * updateClock do nothing while the slot arrays are partly built or gone.
     */
    private static boolean ready;
    /**
     * Twenty-one entries each after resetGame, persisted after GameData.getPlayerLevel in the
     * record.
     */
    public static int[] levelRecords;
    public static boolean[] unlocked;
    /**
     * True while the countdown is running. tickClock sets it, and addLife, refillLives,
     * clearTimerIfFull and a full counter 3 clear it.
     */
    private static boolean tickPending;
    /**
     * Countdown as "m:ss", rebuilt on each running tick and empty after resetGame.
     */
    private static String timeText;
    private static int minutes;
    private static int seconds;
    /**
     * Last GameController.currentSeconds value seen, so the countdown drops by one step per
     * distinct second however often tickClock runs.
     */
    private static long lastTick;

    /**
     * Clearing the amounts when the bonus is switched off keeps the getters from returning stale
     * values.
     */
    public static void setBonus(boolean active, int coins, int penalty) {
        bonusActive = active;
        if (active) {
            extraCoins = coins;
            extraPenalty = penalty;
        } else {
            extraCoins = 0;
            extraPenalty = 0;
        }
    }

    public static boolean isBonusActive() {
        return bonusActive;
    }

    public static int getExtraCoins() {
        return extraCoins;
    }

    public static int getExtraPenalty() {
        return extraPenalty;
    }

    /**
     * Adds delta to the current value rather than replacing it. An index outside 0–16 changes
     * nothing, but flag still writes the whole profile. The bounds check reads counters.length, so
     * counters must be loaded.
     */
    public static final void setCounter(int index, int delta, boolean flag) {
        if (index < counters.length && index >= 0) {
            counters[index] = delta + getCounter(index);
        }

        if (flag) {
            saveProgress();
        }
    }

    /**
     * A no-op while the counters are unloaded (counters null), so it is safe to call before
     * resetGame or after releaseGame.
     */
    public static final void setCounterIfLoaded(int index, int value, boolean flag) {
        if (counters != null) {
            if (index < counters.length && index >= 0) {
                counters[index] = value;
            }

            if (flag) {
                saveProgress();
            }
        }
    }

    /**
     * No bounds check: an index outside 0–16, or a call after releaseGame, throws.
     */
    public static final int getCounter(int index) {
        return counters[index];
    }

    /**
     * Clamps counter 1 into the range of LevelTable.bonuses, saves the corrected index, and returns
     * the limit at that index.
     */
    public static int getCurrentLevel() {
        int i = getCounter(1);
        if (i < 0) {
            i = 0;
            setCounterIfLoaded(1, i, true);
        }

        if (i > LevelTable.bonuses.length - 1) {
            i = LevelTable.bonuses.length - 1;
            setCounterIfLoaded(1, i, true);
        }

        return LevelTable.bonuses[i];
    }

    /**
     * Moves on only while the current table value is below GameData's best score and a next index
     * exists. For example, with five bonuses and counter 1 at 4, the index 5 is past the end, so
     * the method returns false and nothing changes. On success the new index is saved at once.
     */
    public static boolean tryAdvanceLevel() {
        int size = getCurrentLevel();
        if (size >= GameData.getBestScore()) {
            return false;
        }

        int index = getCounter(1) + 1;
        if (index < 0) {
            index = 0;
        }

        if (index > LevelTable.bonuses.length - 1) {
            return false;
        }

        setCounterIfLoaded(1, index, true);
        return true;
    }

    public static int getLevelIndex() {
        return getCounter(1);
    }

    /**
     * Defaults for a fresh profile: counter 2 at 75, counter 3 at 4, counter 5 at 1, the timer
     * counters at 0 and the three row 0 slots at -1 (empty). Counters not listed keep the zero
     * from allocation. Nothing is saved here; loadProgress saves after calling this.
     */
    private static void resetCounters() {
        setCounterIfLoaded(1, 0, false);
        setCounterIfLoaded(2, 75, false);
        setCounterIfLoaded(3, 4, false);
        setCounterIfLoaded(4, 0, false);
        setCounterIfLoaded(5, 1, false);
        setCounterIfLoaded(11, 0, false);
        setCounterIfLoaded(12, 0, false);
        setCounterIfLoaded(8, 0, false);
        setCounterIfLoaded(9, 0, false);
        setCounterIfLoaded(10, 0, false);
        setCounterIfLoaded(14, -1, false);
        setCounterIfLoaded(15, -1, false);
        setCounterIfLoaded(16, -1, false);
    }

    /**
     * Reads must follow exactly the order saveProgress writes. Any exception, including a record
     * shorter than the current array sizes expect, leaves flag false and falls through to a
     * rebuilt default profile that is saved at once. Returns whether the stored record was used.
     */
    private static boolean loadProgress() {
        boolean flag = false;
        try {
            DataInputStream dataInputStream;
            if ((dataInputStream = Util.openRecord("jewels")) != null) {
                // The number of ints read comes from the live array length, so the record layout
                // depends on the array sizes at load time.
                int count = GameController.getValues().length;
                for (int i = 0; i < count; i++) {
                    GameController.setValue(i, dataInputStream.readInt());
                }

                int i;

                for (i = 0; i < counters.length; i++) {
                    setCounterIfLoaded(i, dataInputStream.readInt(), false);
                }

                for (i = 0; i < jewelFlags.length; i++) {
                    jewelFlags[i] = dataInputStream.readBoolean();
                }

                for (i = 0; i < GameData.scores.length; i++) {
                    GameData.scores[i] = dataInputStream.readInt();
                }

                GameData.setPlayerLevel(dataInputStream.readInt());

                for (i = 0; i < levelRecords.length; i++) {
                    levelRecords[i] = dataInputStream.readInt();
                }

                for (i = 0; i < unlocked.length; i++) {
                    unlocked[i] = dataInputStream.readBoolean();
                }

                // Set only after every field was read, so a read that throws partway leads to the
                // rebuild below.
                flag = true;
                dataInputStream.close();
                Util.closeStore();
            }
        } catch (Exception e) {
        }

        // Values, counters and flags are allocated fresh here, but levelRecords and unlocked are
        // not, so they keep whatever was read before a failure.
        if (!flag) {
            Util.closeStore();
            GameController.allocValues();
            initCounters();
            initFlags();
            resetCounters();
            GameData.reset();
            saveProgress();
        }

        return flag;
    }

    /**
     * Rewrites the full profile on every call, and any setter that passes flag true triggers it. A
     * failed write is printed and swallowed, and memory is left as it was.
     */
    public static void saveProgress() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(buffer);
            int count = GameController.getValues().length;
            for (int i = 0; i < count; i++) {
                dataOutputStream.writeInt(GameController.getValue(i));
            }

            int i;

            for (i = 0; i < counters.length; i++) {
                dataOutputStream.writeInt(getCounter(i));
            }

            for (i = 0; i < jewelFlags.length; i++) {
                dataOutputStream.writeBoolean(jewelFlags[i]);
            }

            for (i = 0; i < GameData.scores.length; i++) {
                dataOutputStream.writeInt(GameData.scores[i]);
            }

            dataOutputStream.writeInt(GameData.getPlayerLevel());

            for (i = 0; i < levelRecords.length; i++) {
                dataOutputStream.writeInt(levelRecords[i]);
            }

            for (i = 0; i < unlocked.length; i++) {
                dataOutputStream.writeBoolean(unlocked[i]);
            }

            // The buffer holds the same field order loadProgress reads.
            Util.saveRecord("jewels", buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void resetScroll() {
        scrollOffset = 0;
    }

    /**
     * Eight flags, matching the eight positions mapSlotIcon and isJewelFlag handle; this length is
     * part of the saved layout.
     */
    private static void initFlags() {
        jewelFlags = new boolean[8];
    }

    /**
     * Seventeen counters; changing the count changes the saved layout, and an older record then
     * fails to load and is rebuilt.
     */
    private static void initCounters() {
        counters = new int[17];
    }

    /**
     * Order matters: flags and counter arrays must be allocated before loadProgress, because
     * setCounterIfLoaded ignores writes while counters is null and loadProgress fills the arrays in
     * place.
     */
    public static void resetGame() {
        tickPending = false;
        ready = false;
        timeText = "";
        // Clock state starts empty, and tickClock rebuilds it from the saved snapshot on its first
        // running call.
        minutes = seconds = 0;
        lastTick = 0L;
        bonusChance = 2;
        initFlags();
        initCounters();
        setBonus(false, 0, 0);
        primarySlots = new Button[3][2];
        secondarySlots = new Button[3][2];
        slotStates = new int[3][2];
        slotValues = new int[3][2];
        slotTypes = new int[3][2];
        // Default before loading; loadProgress overwrites every entry when a record exists.
        unlocked = new boolean[21];
        unlocked[0] = true;
        levelRecords = new int[21];
        GameData.reset();
        loadProgress();
        resetScroll();
        // Corner button images are set per row after loading. Row 0 items come back from counters
        // 14–16, which loadProgress has just filled.
        slotTypes[0][1] = 96;
        slotTypes[1][1] = 96;
        slotTypes[2][1] = 96;
        slotTypes[0][0] = 102;
        slotTypes[1][0] = 102;
        slotTypes[2][0] = 102;
        slotValues[0][0] = getCounter(14);
        slotValues[1][0] = getCounter(15);
        slotValues[2][0] = getCounter(16);
        // clearTimerIfFull runs after loading so a timer saved while lives were already full is
        // cleared at start-up.
        GameData.init();
        clearTimerIfFull();
        // Counter 4 is used as a percentage of the board goal. For example, counter 4 at 50 with a
        // goal of 300 gives 50 * 300 / 100 = 150. The multiply comes before the integer divide, so
        // small percentages are not rounded to zero first.
        GameMenu.setProgress(getCounter(4) * Board.getGoal() / 100);
        ready = true;
    }

    /**
     * Clears every purchase flag and empties row 0 without refunding counter 2, then stores the
     * empty slots. Before resetGame finishes only the scroll offset is reset.
     */
    public static void resetBoard() {
        if (ready) {
            int i;
            for (i = 0; i < jewelFlags.length; i++) {
                jewelFlags[i] = false;
            }

            for (i = 0; i < 3; i++) {
                slotValues[i][0] = -1;
            }

            // This persists -1 into counters 14–16, so the emptied slots survive a restart.
            saveSlotState();
        }

        resetScroll();
    }

    /**
     * Only the last of the three writes saves, so the profile is written once for all three slots.
     */
    private static void saveSlotState() {
        if (ready) {
            setCounterIfLoaded(14, slotValues[0][0], false);
            setCounterIfLoaded(15, slotValues[1][0], false);
            setCounterIfLoaded(16, slotValues[2][0], true);
        }
    }

    /**
     * Afterwards getCounter and most other methods throw on the null arrays, while
     * setCounterIfLoaded becomes a no-op.
     */
    public static void releaseGame() {
        resetScroll();
        jewelFlags = null;
        counters = null;
        instance = null;
        primarySlots = null;
        secondarySlots = null;
        slotStates = null;
        slotValues = null;
        slotTypes = null;
        ready = false;
        levelRecords = null;
        unlocked = null;
        ScreenUtil.freeMemory();
    }

    /**
     * Keeps at most one instance: true creates it only if absent, false drops it and frees memory.
     */
    public static void setActive(boolean active) {
        if (active) {
            if (instance == null) {
                instance = new GameProgress();
            }

            return;
        }

        instance = null;
        ScreenUtil.freeMemory();
    }

    /**
     * Maps positions 0–7 to image ids and anything else to -1. mapItemToGroup sends each of these
     * images back to its position, for example 3 gives 22 and 22 gives 3.
     */
    private static int mapSlotIcon(int index) {
        int icon = -1;
        switch (index) {
            case 0: {
                icon = 2;
                break;
            }
            case 1: {
                icon = 104;
                break;
            }
            case 2: {
                icon = 5;
                break;
            }
            case 3: {
                icon = 22;
                break;
            }
            case 4: {
                icon = 23;
                break;
            }
            case 5: {
                icon = 8;
                break;
            }
            case 6: {
                icon = 103;
                break;
            }
            case 7: {
                icon = 12;
                break;
            }
        }

        return icon;
    }

    /**
     * Linear search returning the first matching position, or -1 when the id is absent.
     */
    private static int indexOfItem(int id) {
        int i = 0;

        while (i < LevelTables.itemIds.length) {
            if (id == LevelTables.itemIds[i]) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Picks the lowest column in row 0 whose value is 0 or -1; returns -1 when all three hold
     * items.
     */
    private static int findFreeSlot() {
        for (int i = 0; i < 3; i++) {
            int value;
            if ((value = slotValues[i][0]) == 0 || value == -1) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Groups item image ids into positions 0–7. Ids 18–22 all give 3 and ids 9–13 all give 7, so
     * several images share one purchase flag and one price.
     */
    private static int mapItemToGroup(int itemId) {
        int group = -1;
        switch (itemId) {
            default: {
                return group;
            }
            case 2: {
                group = 0;
                return group;
            }
            case 104: {
                group = 1;
                return group;
            }
            case 5: {
                group = 2;
                return group;
            }
            case 18:
            case 19:
            case 20:
            case 21:
            case 22: {
                group = 3;
                return group;
            }
            case 23: {
                group = 4;
                return group;
            }
            case 8: {
                group = 5;
                return group;
            }
            case 103: {
                group = 6;
                return group;
            }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13: {
                group = 7;
                return group;
            }
        }
    }

    /**
     * Takes a group index, looks up its position in itemIds, and on an affordable purchase of
     * itemPrices[index] coins sets the jewel flag. An unmatched id gives -1 and would index
     * jewelFlags out of range.
     */
    private static boolean tryUnlock(int groupIndex) {
        if (groupIndex != -1) {
            int index = indexOfItem(groupIndex);
            if (!jewelFlags[index]) {
                // The sound plays before the spend attempt, whether or not the purchase then
                // succeeds.
                SoundManager.playSoundOrLoop(6, false);

                if (trySpendCoins(LevelTables.itemPrices[index], true, 24)) {
                    jewelFlags[index] = true;
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Refunds the item's price into counter 2 and saves. The flag check means an item that is not
     * owned is never refunded twice.
     */
    private static void relockItem(int groupIndex) {
        if (groupIndex != -1) {
            int index = indexOfItem(groupIndex);
            if (jewelFlags[index]) {
                jewelFlags[index] = false;
                setCounterIfLoaded(2, getCounter(2) + LevelTables.itemPrices[index], true);
            }
        }
    }

    /**
     * An index outside 0–7 gives false instead of throwing.
     */
    public static boolean isJewelFlag(int index) {
        switch (index) {
            case 0: {
                return jewelFlags[0];
            }
            case 1: {
                return jewelFlags[1];
            }
            case 2: {
                return jewelFlags[2];
            }
            case 3: {
                return jewelFlags[3];
            }
            case 4: {
                return jewelFlags[4];
            }
            case 5: {
                return jewelFlags[5];
            }
            case 6: {
                return jewelFlags[6];
            }
            case 7: {
                return jewelFlags[7];
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Succeeds with a chance of bonusChance in 1000 (randomInRange excludes its upper bound);
     * resetGame sets it to 2.
     */
    private static boolean rollBonus() {
        return Util.randomInRange(0, 1000) < bonusChance;
    }

    /**
     * An owned item for the type always succeeds; otherwise the roll decides. Types 1, 2, 6 and
     * any other value always give false.
     */
    public static boolean rollBonusFor(int type) {
        boolean flag = false;
        switch (type) {
            case 0: {
                flag = (!isJewelFlag(0) ? rollBonus() : true);
                break;
            }
            case 3: {
                flag = (!isJewelFlag(3) ? rollBonus() : true);
                break;
            }
            case 4: {
                flag = (!isJewelFlag(4) ? rollBonus() : true);
                break;
            }
            case 5: {
                flag = (!isJewelFlag(5) ? rollBonus() : true);
                break;
            }
            case 7: {
                flag = (!isJewelFlag(7) ? rollBonus() : true);
            }
        }

        return flag;
    }

    /**
     * Flag 6 is checked last, so with both flags set the result is 70, not 65.
     */
    public static int getMaxTime() {
        int time = 60;
        if (isJewelFlag(1)) {
            time = 65;
        }

        if (isJewelFlag(6)) {
            time = 70;
        }

        return time;
    }

    public static int getMinutes() {
        return minutes;
    }

    /**
     * While the timer is running this re-stores the snapshot with the current remaining time and
     * clock reading. Otherwise it clears the timer counters.
     */
    public static void updateClock() {
        if (ready) {
            setTimerMode(getCounter(13) == 1);
        }
    }

    public static String getTimeText() {
        return timeText;
    }

    /**
     * Enabling stores the remaining minutes and seconds in 11/12, the clock reading in 8/9, the
     * penalty in 10 and 1 in 13. Disabling zeroes them all. In both cases only the final write
     * saves.
     */
    private static void setTimerMode(boolean enable) {
        if (enable) {
            setCounterIfLoaded(11, minutes, false);
            setCounterIfLoaded(12, seconds, false);
            setCounterIfLoaded(8, GameController.minutes(), false);
            setCounterIfLoaded(9, GameController.seconds(), false);
            setCounterIfLoaded(10, getExtraPenalty(), false);
            setCounterIfLoaded(13, 1, true);
        } else {
            setCounterIfLoaded(11, 0, false);
            setCounterIfLoaded(12, 0, false);
            setCounterIfLoaded(8, 0, false);
            setCounterIfLoaded(9, 0, false);
            setCounterIfLoaded(10, 0, false);
            setCounterIfLoaded(13, 0, true);
        }
    }



    /**
     * Runs only in the running state and works in two phases. When no countdown is pending and
     * counter 3, less any penalty, is below 4, it either resumes from the stored snapshot or
     * starts a fresh 10:00 and stores it. Once pending, each later call steps the countdown and
     * rebuilds timeText.
     */
    public static void tickClock() {
        if (GameController.isRunningState()) {
            int i = getCounter(3);
            int minutesPassed = 0;
            if (isBonusActive()) {
                i -= getExtraPenalty();
            }

            // In this branch counter 3 at 4 or above does nothing, so a full count never starts a
            // countdown.
            if (!tickPending) {
                if (i < 4) {
                    tickPending = true;
                    if (getCounter(13) != 0) {
                        // resume from the clock reading stored when the timer was started
                        minutesPassed = Math.abs(GameController.minutes() - getCounter(8));
                        int secondsPassed = GameController.seconds() - getCounter(9);
                        // One life for each full ten minutes beyond the first ten. For example,
                        // with 25 minutes passed, the loop runs at 25 and 15 and stops at 5,
                        // giving two lives. Each addLife also clears tickPending.
                        for (i = minutesPassed; i > 10; i -= 10) {
                            addLife(false);
                        }

                        // The stored remaining time, 11 and 12, less the time passed.
                        minutes = getCounter(11) - minutesPassed;
                        seconds = getCounter(12) - secondsPassed;
                        if (seconds < 0) {
                            seconds += 60;
                            minutes--;
                        }

                        if (seconds > 59) {
                            seconds -= 60;
                            minutes++;
                        }

                        // Worked case: stored 5:30, taken at 10:20, now 13:05. That gives
                        // minutesPassed 3 and secondsPassed -15, so the result is 2:45, the same
                        // as 5:30 less the 2:45 elapsed. A negative result means the countdown
                        // expired while away.
                        if (minutes < 0) {
                            addLife(true);
                        }

                        // Caps the restored time at the length of a fresh countdown.
                        if (minutes > 10) {
                            minutes = 10;
                        }

                        if (seconds > 59) {
                            seconds = 59;
                        }
                        return;
                    } else {
                        minutes = 10;
                        seconds = 0;
                        setTimerMode(true);
                        return;
                    }
                }
            } else {
                // Once the count reaches 4 the pending flag drops, but this call still steps the
                // countdown and updates timeText.
                if (i == 4) {
                    tickPending = false;
                }

                int tick;
                // The int reading is compared with the long field, so any change of second counts
                // as one tick.
                if ((tick = GameController.currentSeconds()) != lastTick) {
                    lastTick = tick;
                    // At zero seconds a minute is taken. At 0:00 a life is added instead, which
                    // clears the timer through addLife(true), and seconds still become 59.
                    if (seconds == 0) {
                        seconds = 59;
                        if (minutes > 0) {
                            minutes--;
                        } else {
                            addLife(true);
                        }
                    } else {
                        seconds--;
                    }
                }

                // Seconds are zero-padded to two digits, so 3 minutes and 7 seconds show as
                // "3:07".
                timeText = minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
            }
        }
    }

    /**
     * Raises the effective count by one, adds back the penalty, and at the cap (above 4) clamps
     * to 4 and clears the bonus. When clearTimer is true the timer counters are also cleared.
     */
    private static void addLife(boolean clearTimer) {
        tickPending = false;
        int i = getCounter(3);
        if (isBonusActive()) {
            // The comparison with 4 uses the count less the penalty; the penalty is added back
            // before storing. For example, counter 3 at 5 with penalty 2 gives 3, then 4, then 6,
            // which is above 4, so it is stored as 4 and the bonus ends.
            i -= getExtraPenalty();
        }

        if (i < 4) {
            i++;
            if (isBonusActive()) {
                i += getExtraPenalty();
            }
        }

        if (i > 4) {
            i = 4;
            setBonus(false, 0, 0);
        }

        // Not saved here; only setTimerMode(false) in the clearTimer case writes the profile.
        setCounterIfLoaded(3, i, false);
        if (clearTimer) {
            setTimerMode(false);
        }
    }

    /**
     * Succeeds when the balance less the cost and the held-back reserve stays at zero or more. For
     * example, balance 20, cost 15 and reserve 10 give -5, which fails. A failure records the
     * reason with GameMenu and switches to state 12. With pay false this is only a check; with pay
     * true only the cost is deducted.
     */
    public static boolean trySpendCoins(int cost, boolean pay, int reason) {
        boolean ok = false;
        int coins = getCounter(2);
        int reserve = 0;

        if (isBonusActive()) {
            reserve = getExtraCoins();
        }

        // The reserve lowers only what can be spent; it is never deducted.
        if (coins - cost - reserve < 0) {
            GameMenu.setPending(reason);
            GameController.setState(12);
        } else {
            ok = true;
            if (pay)
                setCounterIfLoaded(2, coins - cost, true);
        }

        return ok;
    }

    /**
     * Needs one life to spare above the penalty. A failure records reason 14 and switches to state
     * 11.
     */
    public static boolean trySpendLife(boolean pay) {
        boolean ok = false;
        int lives = getCounter(3);
        int penalty = 0;

        if (isBonusActive()) {
            penalty = getExtraPenalty();
        }

        if (lives - 1 - penalty < 0) {
            GameMenu.setPending(14);
            GameController.setState(11);
        } else {
            // The sound plays on success even when pay is false and nothing is deducted.
            SoundManager.playSoundOrLoop(4, false);
            ok = true;
            if (pay)
                setCounterIfLoaded(3, lives - 1, true);
        }

        return ok;
    }

    /**
     * Clears the timer only when a penalty was recorded with it (counter 10) and counter 3 is
     * exactly 4.
     */
    private static void clearTimerIfFull() {
        if (getCounter(10) != 0 && getCounter(3) == 4) {
            setTimerMode(false);
            tickPending = false;
        }
    }

    /**
     * Ends the bonus, sets counter 3 to 4 and clears the timer; setTimerMode writes the profile.
     */
    private static void refillLives() {
        setBonus(false, 0, 0);
        tickPending = false;
        setCounterIfLoaded(3, 4, false);
        setTimerMode(false);
    }

    /**
     * Maps menu action ids to state changes and shop actions; an unlisted id does nothing.
     */
    public static void handleAction(int action) {
        switch (action) {
            case 24: {
                GameController.setState(15);
                break;
            }

            // Action 3 runs the same paid refill as action 16.
            case 3: {
                handleAction(16);
                break;
            }

            // Compares the count less the penalty with 4: a full count shows the message screen,
            // and anything lower opens state 25.
            case 33: {
                int lives = getCounter(3);
                if (isBonusActive()) {
                    lives -= getExtraPenalty();
                }
                if (lives == 4) {
                    LoadingScreen.show(0, -1, Resources.getString(73), Resources.getString(72));
                }
                else {
                    GameController.setState(25);
                }

                break;
            }
            case 19: {
                GameController.startGame();
                break;
            }
            case 20: {
                scrollRow(20);
                return;
            }

            case 21: {
                scrollRow(21);
                return;
            }

            // Drops the bonus first, so clearTimerIfFull compares counter 3 without it.
            case 23: {
                setBonus(false, 0, 0);
                clearTimerIfFull();
                GameController.onAction(null, 14);
                break;
            }

            case 16: {
                // Five per missing life: counter 3 at 1 costs 5 * 3 = 15. On failure the else
                // branch sets the same pending reason and state that trySpendCoins already set.
                if (trySpendCoins(5 * (4 - getCounter(3)), true, 14)) {
                    GameController.onAction(null, 14);
                    refillLives();
                } else {
                    GameMenu.setPending(14);
                    GameController.setState(12);
                }
            }
        }
    }

    /**
     * Rebuilds menu lists 4 and 5 with the arrows, both slot rows and a back button, then links
     * the navigation between them.
     */
    public static void buildBoard(){
        Button titleItem = GameMenu.createSlider(23);
        GameMenu.resetLists(4);
        GameMenu.resetLists(5);
        int arrowY = Util.percent(67, ScreenUtil.getHeight());
        int arrowX = Util.percent(3, ScreenUtil.getWidth());
        Button leftArrow;
        GameMenu.dispatchAction(leftArrow = new Button(arrowX, arrowY, 111, -1, -1, 20), 5);
        leftArrow.margin = Resources.getWidth(113) >> 4;

        // Splits the width left after one and a half frames into three steps. For example, width
        // 240 with a 60-pixel frame gives spacing (240 - 60 - 30) / 3 = 50 and offset ((50 - 60 +
        // 30) >> 1) + 30 = 40, so the frames start at 40, 90 and 140. drawScreen uses the same
        // formula so drawings line up with the buttons.
        int spacing = (ScreenUtil.getWidth() - Resources.getWidth(109) - (Resources.getWidth(109) >> 1)) / 3;
        int offset = (spacing - Resources.getWidth(109) + (Resources.getWidth(109) >> 1) >> 1)
                + (Resources.getWidth(109) >> 1);
        int topPercent = 42;
        if (ScreenUtil.isSmallScreen()) {
            topPercent -= 3;
        }

        // Row heights, 42% and 65% less 3 on small screens, match those drawScreen uses.
        buildSlotRow(Util.percent(topPercent, ScreenUtil.getHeight()), spacing, offset, 0, 4);
        int bottomPercent = 65;
        if (ScreenUtil.isSmallScreen()) {
            bottomPercent -= 3;
        }

        int rowY;
        buildSlotRow(rowY = Util.percent(bottomPercent, ScreenUtil.getHeight()), spacing, offset, 1, 5);
        int rightArrowX = ScreenUtil.getWidth() - arrowX - Resources.getWidth(113);
        Button rightArrow;
        GameMenu.dispatchAction(rightArrow = new Button(rightArrowX, rowY, 113, -1, -1, 21), 5);
        rightArrow.margin = Resources.getWidth(113) >> 4;

        int backY = Util.percent(85, ScreenUtil.getHeight());
        BitmapFont font = BitmapFont.getFont(0);
        Button backItem;
        // The back button carries action 19, which handleAction turns into
        // GameController.startGame.
        GameMenu.dispatchAction(backItem = new Button(-2, backY, 76, -1, -1, 19, font, 11), 1);

        // For each column, left from the first cell goes to the title slider, left from a row 1
        // corner button goes to its icon, and right from the second cell goes to the back button.
        for (int i = 0; i < 3; ++i) {
            primarySlots[i][0].left = titleItem;
            primarySlots[i][1].right = backItem;
            primarySlots[i][0].right = primarySlots[i][1];
            secondarySlots[i][1].left = secondarySlots[i][0];
            secondarySlots[i][0].left = titleItem;
            secondarySlots[i][0].right = secondarySlots[i][1];
            secondarySlots[i][1].right = backItem;
        }

        titleItem.right = primarySlots[0][0];
        refreshSlots();
        enableHint();
        SelectionUtil.linkItems(GameMenu.getList(4));
        SelectionUtil.linkItems(GameMenu.getList(5));
    }

    /**
     * Puts the selection on item 24 of list 1.
     */
    private static void enableHint() {
        SelectionUtil.selectItem(GameMenu.getList(1), 24);
    }

    /**
     * Ensures the listener instance exists before items take GameProgress.instance. Action 555
     * marks an icon and 666 its corner button. The corner button links to its icon item.
     */
    private static void buildSlotRow(final int y, final int spacing, final int offset, final int row, final int group) {
        setActive(true);

        for (int i = 0; i < 3; ++i) {
            final int x = spacing * i + offset;
            final int imageId = slotValues[i][row];
            // Centres an icon the size of image 2 inside frame image 109.
            final int itemX = x + (Resources.getWidth(109) - Resources.getWidth(2) >> 1);
            final int itemY = y + (Resources.getHeight(109) - Resources.getHeight(2) >> 1);
            primarySlots[i][row] = new Button(itemX, itemY, imageId, -1, -1);
            primarySlots[i][row].owner = GameProgress.instance;
            primarySlots[i][row].setGrid(row, i, 555);
            GameMenu.dispatchAction(primarySlots[i][row], group);

            final int type = slotTypes[i][row];
            // Places the corner button near the frame's top right edge, pushed in by an eighth of
            // its own width and down by a quarter of its height.
            final int buttonX = x + Resources.getWidth(109) - (Resources.getWidth(type) >> 1) - (Resources.getWidth(type) >> 3);
            final int buttonY = y - (Resources.getHeight(type) >> 1) + (Resources.getHeight(type) >> 2);
            boolean visible = true;
            // Type 102 corner buttons, the row 0 ones, are hidden on small screens; the row 1 ones
            // always show.
            if (type == 102) {
                visible = !ScreenUtil.isSmallScreen();
            }
            secondarySlots[i][row] = new Button(buttonX, buttonY, type, -1, -1);
            GameMenu.dispatchAction(secondarySlots[i][row], group);
            secondarySlots[i][row].visible = visible;
            secondarySlots[i][row].margin = Resources.getWidth(type) >> 2;
            secondarySlots[i][row].owner = GameProgress.instance;
            secondarySlots[i][row].setGrid(row, i, 666);
            secondarySlots[i][row].linked = primarySlots[i][row];
        }
    }

    /**
     * Draws a frame for each column. Row 1 adds a digit label above the frame and, below it,
     * either the required-level text for a locked cell or the icon line from drawIconSprite.
     * Separators go between columns, two per row.
     */
    private static void drawSlotRow(final Graphics graphics, final int y, final int spacing, final int offset, final int row) {
        for (int i = 0; i < 3; ++i) {
            final int x = spacing * i + offset;
            ScreenUtil.drawSprite(graphics, 109, x, y, 0);
            final int icon = mapSlotIcon(i + GameProgress.scrollOffset);

            if (row == 1) {
                drawSlotLabel(graphics, icon, x, y);
                final int state = slotStates[i][row];
                if (state != 0 && state != -1) {
                    final BitmapFont font = BitmapFont.getFont(2);
                    // The required level comes from the same index, column plus scrollOffset, that
                    // refreshSlots uses to lock the cell.
                    final String text = Resources.getString(94) + " " + LevelTables.requiredLevels[i + scrollOffset];
                    final int padding = Resources.getHeight(74) - font.getHeight() >> 1;
                    font.drawString(graphics, text, x, y + Resources.getHeight(109) + padding);
                } else {
                    drawIconSprite(graphics, icon, x, y + Resources.getHeight(109));
                }
            }

            final int right = x + Resources.getWidth(109);
            // Centres the separator in the gap between this frame's right edge and the next
            // column's start.
            final int separatorX = right + (spacing * (i + 1) + offset - right - Resources.getWidth(110) >> 1);
            if (i < 2) {
                ScreenUtil.drawSprite(graphics, 110, separatorX, y, 0);
            }
        }
    }

    /**
     * Draws nothing on small or narrow screens. An unlisted key draws the empty string.
     */
    private static void drawSlotLabel(Graphics graphics, final int key, final int x, final int y) {

        if (ScreenUtil.isSmallScreen()|| ScreenUtil.isNarrowScreen()) {
            return;
        }

        BitmapFont f = BitmapFont.getFont(2);
        String string = ("");

        switch (key) {
            default:
                break;
            case 2:
                string = ("1");
                break;
            case 5:
                string = ("3");
                break;
            case 8:
                string = ("6");
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                string = ("8");
                break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                string = ("4");
                break;
            case 23:
                string = ("5");
                break;
            case 103:
                string = ("7");
                break;
            case 104:
                string = ("2");
                break;
        }

        // Centres the text over the frame and draws it one line above y.
        f.drawString(graphics, string, x + (Resources.getWidth(109) - f.stringWidth(string) >> 1), y - f.getHeight());
    }

    /**
     * Builds a two-part block of image 74 and a multiplier label. For an unlisted key both
     * elements stay null and the block is still attached and drawn. The elements are released
     * after drawing.
     */
    private static void drawIconSprite(Graphics graphics, final int key, final int x, final int y) {
        final TextBlock group = new TextBlock();
        final Drawable[] elements = new Drawable[2];

        switch (key) {
            default: {
                break;
            }
            case 2: {
                elements[0] = new ImageSprite(74);
                elements[1] = new TextLabel("x15");
                break;
            }
            case 5: {
                elements[0] = new ImageSprite(74);
                elements[1] = new TextLabel("x20");
                break;
            }
            case 8: {
                elements[0] = new ImageSprite(74);
                elements[1] = new TextLabel("x20");
                break;
            }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13: {
                elements[0] = new ImageSprite(74);
                elements[1] = new TextLabel("x30");
                break;
            }
            case 18:
            case 19:
            case 20:
            case 21:
            case 22: {
                elements[0] = new ImageSprite(74);
                elements[1] = new TextLabel("x20");
                break;
            }
            case 23: {
                elements[0] = new ImageSprite(74);
                elements[1] = new TextLabel("x20");
                break;
            }
            case 103: {
                elements[0] = new ImageSprite(74);
                elements[1] = new TextLabel("x35");
                break;
            }
            case 104: {
                elements[0] = new ImageSprite(74);
                elements[1] = new TextLabel("x25");
                break;
            }
        }
        TextBlock.attach(group, elements);
        group.draw(graphics, x, y);
        TextBlock.release(elements);
    }

    /**
     * Draws each non-empty overlay state centred in its frame; state 0 and -1 are skipped.
     */
    private static void drawSlotSprites(final Graphics graphics, final int y, final int spacing, final int offset, final int row) {

        for (int i = 0; i < 3; ++i) {
            final int state = slotStates[i][row];
            if (state != 0 && state != -1) {
                final int x = spacing * i + offset;
                ScreenUtil.drawSprite(graphics, state, x + (Resources.getWidth(109) - Resources.getWidth(state) >> 1),
                        y + (Resources.getHeight(109) - Resources.getHeight(state) >> 1), 0);
            }
        }
    }

    /**
     * Mode 1 draws texts, frames and labels, mode 2 draws the state overlays on top, and any other
     * mode draws nothing.
     */
    public static void drawScreen(final Graphics graphics, final int mode) {
        final int spacing = (ScreenUtil.getWidth() - Resources.getWidth(109) - (Resources.getWidth(109) >> 1)) / 3;
        final int offset = (spacing - Resources.getWidth(109) + (Resources.getWidth(109) >> 1) >> 1)
                + (Resources.getWidth(109) >> 1);

        switch (mode) {
            default: {
                return;
            }
            case 1: {
                final String title = Resources.getString(42);
                final BitmapFont font = BitmapFont.getFont(2);
                final int titleX = Util.percent(ScreenUtil.isNarrowScreen() ? 98 : 90, ScreenUtil.getWidth());
                int titlePercent = 23;
                if (ScreenUtil.isTallScreen()) {
                    titlePercent = 28;
                }

                int textY = GameMenu.drawWrapped(graphics, font, titleX, Util.percent(titlePercent, ScreenUtil.getHeight()), title);
                if (!ScreenUtil.isNarrowScreen()) {
                    textY += GameMenu.drawSeparator(graphics, textY);
                }
                if (!GameController.isSpecialMode()) {
                    final String subtitle = Resources.getString(43);
                    font.drawString(graphics, subtitle, ScreenUtil.getWidth() - font.stringWidth(subtitle) >> 1, textY);
                }

                int slotPercent = 42;
                if (ScreenUtil.isSmallScreen()) {
                    slotPercent -= 3;
                }
                drawSlotRow(graphics, Util.percent(slotPercent, ScreenUtil.getHeight()), spacing, offset, 0);

                GameMenu.drawSeparator(graphics, Util.percent(55, ScreenUtil.getHeight()));
                final String label = Resources.getString(44);
                int labelPercent = 56;
                if (ScreenUtil.isSmallScreen()) {
                    labelPercent = 54;
                }
                font.drawString(graphics, label, ScreenUtil.getWidth() - font.stringWidth(label) >> 1,
                        Util.percent(labelPercent, ScreenUtil.getHeight()));

                int rowPercent = 65;
                if (ScreenUtil.isSmallScreen()) {
                    rowPercent -= 3;
                }

                drawSlotRow(graphics, Util.percent(rowPercent, ScreenUtil.getHeight()), spacing, offset, 1);
                return;
            }
            // Uses the same row heights as mode 1 and buildBoard, so overlays sit on their frames.
            case 2: {
                int topPercent = 42;
                if (ScreenUtil.isSmallScreen()) {
                    topPercent -= 3;
                }
                drawSlotSprites(graphics, Util.percent(topPercent, ScreenUtil.getHeight()), spacing, offset, 0);

                int bottomPercent = 65;
                if (ScreenUtil.isSmallScreen()) {
                    bottomPercent -= 3;
                }
                drawSlotSprites(graphics, Util.percent(bottomPercent, ScreenUtil.getHeight()), spacing, offset, 1);
            }
        }
    }

    /**
     * The offset stays within 0 to itemIds.length - 3, so a page always shows three entries; the
     * slots are refreshed even when nothing moved.
     */
    private final static void scrollRow(int id) {

        switch (id) {
            default: {
                break;
            }
            case 20: {
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
                break;
            }
            case 21: {
                if (GameProgress.scrollOffset < LevelTables.itemIds.length - 3) {
                    scrollOffset++;
                }
                break;
            }
        }

        refreshSlots();
    }

    /**
     * In state 15, relinks navigation around inactive buttons so the selection does not land on an
     * empty cell. Each loop stops at the first inactive column it can relink. The back button's
     * left target then goes to the middle shop cell, or the first enabled one from column 0; if
     * none is enabled it ends on column 2.
     */
    public static void onLevelEvent() {
        if (GameController.getState() == 15) {
            int found = 0;

            // An inactive shop cell points left to the first row 0 button that has an image. An
            // active one points to its own row 0 partner.
            for (int j = 0; j < 3; ++j) {
                final Button shopItem = GameProgress.primarySlots[j][1];

                if (shopItem.inactive) {
                    for (int k = 0; k < 3; ++k) {
                        final Button ownedItem = GameProgress.primarySlots[k][0];

                        if (ownedItem.getImageId(0) != -1) {
                            GameProgress.primarySlots[j][1].left = ownedItem;
                            found = 1;
                            break;
                        }
                    }

                    if (found != 0) {
                        break;
                    }

                } else {
                    GameProgress.primarySlots[j][1].left = GameProgress.primarySlots[j][0];
                }
            }

            // Mirror of the loop above: an inactive row 0 cell points right to the first shop cell
            // with an image.
            int linked = 0;
            for (int l = 0; l < 3; ++l) {

                final Button ownedItem = GameProgress.primarySlots[l][0];
                if (ownedItem.inactive) {
                    for (int k = 0; k < 3; ++k) {
                        final Button shopItem = GameProgress.primarySlots[k][1];
                        if (shopItem.getImageId(0) != -1) {
                            GameProgress.primarySlots[l][0].right = shopItem;
                            linked = 1;
                            break;
                        }
                    }

                    if (linked != 0) {
                        break;
                    }

                } else {
                    GameProgress.primarySlots[l][0].right = GameProgress.primarySlots[l][1];
                }
            }

            // The for loop has an empty body; it advances target until it finds an enabled shop
            // cell or runs past column 2.
            Button target;
            if (!(target = GameProgress.primarySlots[1][1]).enabled) {
                for (int k = 0; k < 3 && !(target = GameProgress.primarySlots[k][1]).enabled; k++) {
                }
            }

            final Button backItem;
            if ((backItem = SelectionUtil.findById(GameMenu.getList(1), 19)) != null) {
                backItem.left = target;
            }
        }
    }

    /**
     * Row 1 shows itemIds from scrollOffset, with owned entries blanked to -1 and entries above
     * the player level disabled under overlay 101. The arrows get disabled images at either end of
     * the list. Requires the buttons from buildBoard.
     */
    private static final void refreshSlots() {
        final int playerLevel = GameData.getPlayerLevel();
        for (int i = 0; i < 3; ++i) {
            final int index = i + GameProgress.scrollOffset;
            int icon;
            // A purchase flag blanks the shop cell, so a bought item appears only in row 0.
            if (GameProgress.jewelFlags[index]) {
                icon = -1;
            } else {
                icon = mapSlotIcon(LevelTables.itemIds[index]);
            }

            GameProgress.slotValues[i][1] = icon;
            GameProgress.primarySlots[i][1].setImageIds(icon, -1, -1);

            // This state both draws the overlay and makes a tap open info instead of buying.
            if (playerLevel < LevelTables.requiredLevels[index]) {
                slotStates[i][1] = 101;
                GameProgress.primarySlots[i][1].setEnabled(false);
            } else {
                slotStates[i][1] = -1;
                GameProgress.primarySlots[i][1].setEnabled(true);
            }
        }

        // Offset 0 shows image 112 and disables left; the last page shows image 114 and disables
        // right.
        final Button leftArrow;
        if ((leftArrow = SelectionUtil.findById(GameMenu.getList(5), 20)) != null) {
            int leftImage;
            if (GameProgress.scrollOffset == 0) {
                leftImage = 112;
                leftArrow.setEnabled(false);
            } else {
                leftImage = 111;
                leftArrow.setEnabled(true);
            }
            leftArrow.setImageIds(leftImage, -1, -1);
        }
        final Button rightArrow;
        if ((rightArrow = SelectionUtil.findById(GameMenu.getList(5), 21)) != null) {
            int rightImage;
            if (GameProgress.scrollOffset == LevelTables.itemIds.length - 3) {
                rightImage = 114;
                rightArrow.setEnabled(false);
            } else {
                rightImage = 113;
                rightArrow.setEnabled(true);
            }
            rightArrow.setImageIds(rightImage, -1, -1);
        }
    }

    /**
     * Opens an info dialog with the title and text strings for the item and passes the button
     * along. This does nothing while a loading screen runs or for an unlisted id.
     */
    private static void triggerSlotAction(final int itemId, final Button menuItem) {
        if (!LoadingScreen.isRunning()) {
            int titleKey = -1;
            int textKey = -1;
            switch (itemId) {
                case 2: {
                    textKey = 22;
                    titleKey = 23;
                    break;
                }
                case 5: {
                    textKey = 66;
                    titleKey = 67;
                    break;
                }
                case 8: {
                    textKey = 57;
                    titleKey = 58;
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: {
                    textKey = 55;
                    titleKey = 56;
                    break;
                }
                case 18:
                case 19:
                case 20:
                case 21:
                case 22: {
                    textKey = 64;
                    titleKey = 65;
                    break;
                }
                case 23: {
                    textKey = 68;
                    titleKey = 69;
                    break;
                }
                case 103: {
                    textKey = 62;
                    titleKey = 63;
                    break;
                }
                case 104: {
                    textKey = 60;
                    titleKey = 61;
                    break;
                }
            }
            // The -1 checks keep unknown ids from opening an empty dialog.
            if (itemId != -1 && titleKey != -1 && textKey != -1) {
                LoadingScreen.showWithCallback(0, itemId, Resources.getString(titleKey), Resources.getString(textKey), menuItem);
            }
        }
    }

    /**
     * Reacts only to presses. Action 555 comes from icon buttons and 666 from their corner
     * buttons, and row and index locate the cell.
     */
    public final void onEvent(final Button menuItem, final int index, final int row, final int action, final boolean pressed) {

        if (pressed) {

            switch (action) {

                // Image 0 or -1 marks an empty cell, which ignores taps.
                case 555: {
                    final int itemId = menuItem.getImageId(0);
                    if (itemId != 0 && itemId != -1) {
                        int group;
                        int freeSlot;
                        // Only row 1 cells can carry a state, so row 0 taps always return the item
                        // to the shop.
                        if (slotStates[index][row] != 0 && slotStates[index][row] != -1) {
                            triggerSlotAction(itemId, menuItem);
                        } else {
                            switch (row) {

                                case 0: {
                                    unlockSlotAt(itemId, index);
                                    break;
                                }
                                // Buys a shop item into the first free row 0 slot.
                                case 1: {
                                    group = mapItemToGroup(itemId);
                                    if (group != -1) {
                                        // The free slot is found before tryUnlock, so nothing is
                                        // charged when row 0 is full.
                                        freeSlot = GameProgress.findFreeSlot();
                                        if (freeSlot == -1) {
                                            break;
                                        }
                                        if (GameProgress.tryUnlock(group)) {
                                            GameProgress.slotValues[freeSlot][0] = itemId;
                                            GameProgress.primarySlots[freeSlot][0].setImageIds(GameProgress.slotValues[freeSlot][0], -1, -1);
                                            GameProgress.saveSlotState();
                                            GameProgress.slotValues[index][1] = -1;
                                            GameProgress.primarySlots[index][1].setImageIds(GameProgress.slotValues[index][1], -1, -1);
                                            GameProgress.enableHint();
                                        }
                                        break;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                }
                // Corner 96, the row 1 type, opens info for its icon, falling back to the row 0
                // item in that column when the icon is empty. Corner 102 returns that column's row
                // 0 item.
                case 666: {
                    final Button linked = menuItem.linked;
                    if (linked != null) {

                        switch (menuItem.getImageId(0)) {

                            case 96: {
                                int itemId;
                                if ((itemId = linked.getImageId(0)) == -1) {
                                    itemId = GameProgress.primarySlots[index][0].getImageId(0);
                                }
                                triggerSlotAction(itemId, menuItem);
                                break;
                            }
                            case 102: {
                                unlockSlotAt(GameProgress.primarySlots[index][0].getImageId(0), index);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    break;
                }

            }

        }

    }

    /**
     * Empties row 0 at slot and puts the item back on the shop row when its entry is on the
     * current page. Then it refunds the price through relockItem and stores the slots, so each
     * return is written to the profile.
     */
    private static void unlockSlotAt(final int itemId, final int slot) {
        if (itemId != 0 && itemId != -1) {
            GameProgress.slotValues[slot][0] = -1;
            GameProgress.primarySlots[slot][0].setImageIds(GameProgress.slotValues[slot][0], -1, -1);
            final int shopIndex;
            // Subtracting the scroll offset gives the page-relative column. An item not in
            // itemIds yields -1 - offset, so only offset 0 excludes it here; negative values are
            // filtered below.
            if ((shopIndex = GameProgress.indexOfItem(mapItemToGroup(itemId)) - GameProgress.scrollOffset) != -1 && shopIndex < 3) {
                if (shopIndex >= 0) {
                    GameProgress.slotValues[shopIndex][1] = itemId;
                    GameProgress.primarySlots[shopIndex][1].setImageIds(GameProgress.slotValues[shopIndex][1], -1, -1);
                }
            }

            // The refund goes through the group index, so any image in a shared group refunds that
            // group's price.
            final int group;
            if ((group = mapItemToGroup(itemId)) != -1) {
                relockItem(group);
            }
            saveSlotState();
            enableHint();
        }
    }
}
