/*
 * Parallel screen size tables holding a single 480 by 800 entry.
 */
package unnamed;

public interface Dimensions {
    public static final int[] screenWidths = {
            480,
    };
    public static final int[] screenHeights = {
            800,
    };
}
