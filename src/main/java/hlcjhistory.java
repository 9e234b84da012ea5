/*
 * Keeps the visited topic numbers, with hpointer marking the current one, starting at topic 1.
 * Adding after going back drops the forward entries, and the list is capped at 35 by removing the
 * oldest.
 */
import java.util.Vector;

public class hlcjhistory extends Vector {

    private int hpointer;
    private final int maxlength = 35;

    public hlcjhistory() {
        hpointer = 0;
        addElement(new Integer(1));
    }

    public int goBack () {
        if (hpointer >0) {hpointer--;}
        return ((Integer) elementAt(hpointer)).intValue();
    }

    public int goForward () {
        if (hpointer<size()-1) {hpointer++;}
        return ((Integer) elementAt(hpointer)).intValue();
    }

    private void trimToMax () {
        if (size() > maxlength) {
            removeElementAt(0);
            hpointer--;
        }
    }

    /**
     * Skips the add when tnum is already the current entry.
     */
    public void addUnique (int tnum) {
        if (((Integer) elementAt(hpointer)).intValue() != tnum) {
            hpointer++;
            setSize(hpointer);
            addElement(new Integer(tnum));
            trimToMax();
        }
    }

    public void add (int tnum) {
        hpointer++;
        // Cuts off entries after the cursor: with [1, 5, 9] and hpointer 0, add(7) gives [1, 7]
        // with hpointer 1.
        setSize(hpointer);
        addElement(new Integer(tnum));
        trimToMax();
    }

}
