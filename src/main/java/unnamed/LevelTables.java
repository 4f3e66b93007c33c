package unnamed;

public interface LevelTables {

    public static final int[] itemIds = {0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * Indexed in parallel with itemIds and requiredLevels.
     */
    public static final int[] itemPrices = {15, 25, 20, 20, 20, 20, 35, 30};
    public static final int[] requiredLevels = {1, 5, 7, 10, 12, 14, 17, 20};
}
