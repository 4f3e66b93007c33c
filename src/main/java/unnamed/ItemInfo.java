/*
 * Holds one item's kind, count and timer; kind starts at -1, and getDuration maps kinds 5 to 9 to
 * fixed values, with every other kind giving 1.
 */
package unnamed;

public final class ItemInfo {

    public byte kind = -1;
    public int count;
    public int timer = 0;

    public ItemInfo() {
        this.count = 0;
    }

    public final int getDuration() {
        switch (this.kind) {
            case 5:
                return 8;
            case 6:
                return 2;
            case 7:
                return 3;
            case 8:
                return 11;
            case 9:
                return 4;
            default:
                return 1;
        }
    }
}
