package unnamed;

public interface LevelTables {

    public static final int[] levelIds = {0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * Indexed in parallel with levelIds and levelSpeeds.
     */
    public static final int[] levelThresholds = {15, 25, 20, 20, 20, 20, 35, 30};
    public static final int[] levelSpeeds = {1, 5, 7, 10, 12, 14, 17, 20};
}
