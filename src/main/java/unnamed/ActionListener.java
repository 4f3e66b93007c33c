package unnamed;

public interface ActionListener
{
    /**
     * Called with the button, the row, column and param given to its setGrid, and whether it was
     * pressed.
     */
    void onEvent(Button b, final int row, final int col, int param, boolean pressed);
}
