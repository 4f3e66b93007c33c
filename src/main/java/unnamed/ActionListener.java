package unnamed;

public interface ActionListener
{
    /**
     * Called with the button, its id, a state and key code, and whether the key is virtual.
     */
    void onEvent(Button b, final int id, final int state, int code, boolean virtualKey);
}
