/*
 * Moves keyboard and pointer selection over Vectors of Button and records the selected position in
 * one static index shared by every list. handleKeys reads the key state once, fires the selected
 * button on game action 16, follows previous and next links for actions 4 and 8, and follows left
 * and right links for actions 1 and 2, falling back to a cyclic search when there is no such link.
 * linkItems must run first to chain previous and next into a ring. handlePointer fires the first
 * ready button that reports pressed. Most methods swallow any exception and return without effect.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SelectionUtil {

    /**
     * Shared by all lists, so moving to another list keeps the old index; handleKeys clamps it to
     * the list size.
     */
    private static int selectedIndex;

    private static void setSelectedIndex(final int index) {
        // -1, for example from a failed indexOf, is ignored and the previous index is kept.
        if (index != -1)
            selectedIndex = index;
    }

    private static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void selectItem(final Vector list, int index)
    {
        if (list == null) return;

        // An index past the end is clamped to the last element: size 3 with index 5 selects 2. An
        // empty list turns the index into -1, and the next check returns without change.
        if (index > list.size() - 1) index = list.size() - 1;
        if (index < 0 || index > list.size() - 1) return;
        setSelectedIndex(index);
        Button button = (Button) list.elementAt(index);
        // Other buttons' selected flags are left alone here; callers run clearSelection first.
        button.selected = true;
    }

    private static boolean isReady(final Button button) {
        if (button.enabled && button.visible) return true;
        else return false;
    }

    private static void selectNext(final Vector list) {
        try {
            //next index
            for (int i = 0; i < list.size(); i++) {
                // Steps forward and wraps from the last element to 0, at most size times. If no
                // button is ready, it ends back on the starting index and selects that one anyway.
                setSelectedIndex(getSelectedIndex() >= list.size() - 1 ? 0 : getSelectedIndex() + 1);
                if (isReady((Button) list.elementAt(getSelectedIndex())))
                    break;
            }
            clearSelection(list);
            selectItem(list, getSelectedIndex());
        } catch (Exception err) { }
    }

    private static void selectPrevious(final Vector list) {
        try {
            //previous index
            for (int i = 0; i < list.size(); i++) {
                // Wraps from 0 to size - 1, so from index 0 in a 3-element list the next candidate
                // is 2.
                setSelectedIndex((getSelectedIndex() <= 0 ? (list.size()) : getSelectedIndex()) - 1);
                if (isReady((Button) list.elementAt(getSelectedIndex())))
                    break;
            }
            clearSelection(list);
            selectItem(list, getSelectedIndex());
        } catch (Exception err) { }
    }

    private static void clearSelection(final Vector list) {
        try {
            if (list == null) return;
            for (int i = 0; i < list.size(); i++) {
                Button button = (Button) list.elementAt(i);
                button.selected = false;
            }
        } catch (Exception err) { }
    }

    public static void handlePointer(final Vector list, final int x, final int y, final int pointerEvent) {
        try {
            if (list == null) return;
            //check every ready button
            for (int i = 0; i < list.size(); i++) {
                Button button = (Button) list.elementAt(i);
                // Buttons are tried in list order, and the first one pressed after the event is
                // fired and becomes the only selected button. Later buttons do not receive the
                // event.
                if (!isReady(button))
                    continue;

                //set pressed state
                button.pointerEvent(x, y, pointerEvent);

                //if pressed
                if (button.pressed) {
                    button.fire();
                    clearSelection(list);
                    button.selected = true;
                    setSelectedIndex(i);
                    break;
                }
            }
        } catch (Exception err) { }
    }

    private static int indexOf(final Vector list, final Button button)
    {
        try {
            if (list == null) return -1;
            for (int i = 0; i < list.size(); i++) {
                Button b = (Button) list.elementAt(i);
                // Compares by identity, not by equals.
                if (button == b)
                    return i;
            }
            return -1;
        } catch (Exception err) { return -1; }
    }

    public static void setAllEnabled(final Vector list, final boolean enabled)
    {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            final Button b = (Button) list.elementAt(i);
            if (b != null) {
                b.setEnabled(enabled);
            }
        }
    }

    public static void handleKeys(final Vector list) {
        try {
            if (list == null) return;
            if (list.size() <= 0) return;
            // Clamps the shared index when this list is shorter than the one it was last set on.
            if (getSelectedIndex() > list.size() - 1) setSelectedIndex(list.size() - 1);
            Button button = (Button) list.elementAt(getSelectedIndex());
            if (button == null) return;
            final int key = ScreenUtil.getKeyStates();


            // A disabled selected button cannot fire, but the keys below can still move the
            // selection away from it.
            if (button.enabled) {

                //check for the fire event
                if (ScreenUtil.getGameAction(key) == 16) {
                    button.setPressed(true);
                    button.fire();
                    // clearKeys after firing makes one press fire only once.
                    ScreenUtil.clearKeys();
                } else {
                    button.setPressed(false);
                }
            }

            //check for the key that moves to the previous button
            if (ScreenUtil.getGameAction(key) == 4) {
                GameController.onLevelEvent();

                //try to find a new button
                for (int i = 0; i < list.size(); i++) {
                    //get last button
                    if (button.previous != null) {
                        button = button.previous;

                        //update selection
                        clearSelection(list);
                        setSelectedIndex(indexOf(list, button));
                        selectItem(list, getSelectedIndex());
                    }

                    //stop finding if this one is ready
                    if (isReady((Button) list.elementAt(getSelectedIndex())))
                        break;
                }
                ScreenUtil.clearKeys();
            }

            //check for the key that moves to the next button
            if (ScreenUtil.getGameAction(key) == 8) {
                GameController.onLevelEvent();

                //try to find a new button
                for (int i = 0; i < list.size(); i++) {
                    //get next button
                    if (button.next != null) {
                        button = button.next;

                        //update selection
                        clearSelection(list);
                        setSelectedIndex(indexOf(list, button));
                        selectItem(list, getSelectedIndex());
                    }

                    //stop finding if this one is ready
                    if (isReady((Button) list.elementAt(getSelectedIndex())))
                        break;
                }
                ScreenUtil.clearKeys();
            }

            //check for the key that follows the left link
            if (ScreenUtil.getGameAction(key) == 1) {
                GameController.onLevelEvent();
                //try to find a new button

                if (button.left != null) {
                    for (int i = 0; i < list.size(); i++) {
                        button = button.left;
                        //update selection
                        clearSelection(list);
                        setSelectedIndex(indexOf(list, button));
                        selectItem(list, getSelectedIndex());

                        //stop finding if this one is ready
                        if (isReady((Button) list.elementAt(getSelectedIndex())))
                            break;
                    }
                } else {
                    selectPrevious(list);
                }
                ScreenUtil.clearKeys();
            }

            //check for the key that follows the right link
            if (ScreenUtil.getGameAction(key) == 2) {
                GameController.onLevelEvent();
                //try to find a new button
                if (button.right != null) {
                    for (int i = 0; i < list.size(); i++) {
                        button = button.right;
                        //update selection
                        clearSelection(list);
                        setSelectedIndex(indexOf(list, button));
                        selectItem(list, getSelectedIndex());

                        //stop finding if this one is ready
                        if (isReady((Button) list.elementAt(getSelectedIndex())))
                            break;
                    }
                } else {
                    selectNext(list);
                }
                ScreenUtil.clearKeys();
            }
        } catch (Exception err) { }
    }

    public static Button findById(final Vector list, final int code) {
        try {
            if (list == null) return null;
            for (int i = 0; i < list.size(); i++) {
                final Button button = (Button) list.elementAt(i);
                // Returns the first button with a matching id, or null when there is none.
                if (button.id == code)
                    return button;
            }
            return null;
        } catch (Exception err) { return null; }
    }

    /**
     * Lays out the visible buttons in a row or a column from x and y, and -1 for either one
     * leaves every button where it is.
     */
    public static void paintAll(final Graphics g, final Vector list, final int alignment, int x, int y, int spacingX, int spacingY, int offsetX, int offsetY) {
        try {
            if (list == null) return;
            //paint all buttons
            for (int i = 0; i < list.size(); i++) {
                final Button button = (Button) list.elementAt(i);
                if (!button.visible)
                    continue;

                //update position?
                if (x != -1 && y != -1) {

                    // The spacing is added before positioning, so the first visible button sits
                    // one step along. With x = 10, spacingX = 50 and offsetX = 0, buttons go to x
                    // = 60, 110 and so on. Any other alignment puts every button at the same x and
                    // y.
                    if (alignment == 1) {
                        x += spacingX + offsetX;
                    }
                    if (alignment == 2) {
                        y += spacingY + offsetY;
                    }

                    //position button
                    button.setPosition(x, y);
                }

                //paint button
                button.paint(g);
            }
        } catch (Exception err) { }
    }

    public static void linkItems(final Vector list) {
        try {
            if (list == null) return;
            for (int i = 0; i < list.size(); i++) {

                // Forms a ring: in a 3-element list, 0.previous is 2 and 2.next is 0, and a single
                // button links to itself.
                final Button last = (Button) list.elementAt(i == 0 ? list.size() - 1 : i - 1);
                final Button current = (Button) list.elementAt(i);
                final Button next = (Button) list.elementAt(i == list.size() - 1 ? 0 : i + 1);

                //link buttons
                current.previous = last;
                current.next = next;
            }
        } catch (Exception err) { }
    }
}
