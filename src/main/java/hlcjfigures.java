/*
 * Shows the book's figure names in a dialog list. A double click fires FIGURE_PROPERTY with the
 * figure object at the same index, so names and figures must line up by position. The book fills
 * both lists only after hasThisTopic has loaded the figures topic. Listeners added here attach to
 * the list, which fires the event, and Escape closes and disposes the dialog.
 */
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class hlcjfigures {

    private hlcHelperList figList;
    private JScrollPane sp;
    private Vector figVector = new Vector();
    private Vector figNames = new Vector();
    public static final String FIGURE_PROPERTY = "FIGURE_PROPERTY";
    JDialog d;

    public hlcjfigures (JFrame f , hlcjbook book) {
        d = new JDialog(f);
        d.setTitle("Figures");
        d.setSize(400,350);
        figVector  = book.getFigures();
        figNames = book.getFigureNames();
        figList = new hlcHelperList();
        sp = new JScrollPane(figList);
        figList.setListData(figNames);
        d.getContentPane().add(sp);
        Rectangle r = f.getBounds();
        int w = f.getSize().width;
        int h = f.getSize().height;
        int xFrame = (int)r.getX();
        int yFrame = (int)r.getY();
        // Places the dialog 10 pixels in from the frame's lower left corner; a frame at y = 50
        // with height 600 and this 350-high dialog gives y = 290.
        d.setLocation(xFrame+10,yFrame+h-d.getHeight()-10);
        d.setVisible(true);

        d.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        d.setVisible(false);
                        d.dispose();
                    }
                }
            }
        );

        figList.addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    // A selected index of -1 means nothing is selected, so no event is fired.
                    if (evt.getClickCount() == 2 && figList.getSelectedIndex() >= 0) {
                        d.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        figList.firePropertyChangeEvent(FIGURE_PROPERTY, "",
                                    figVector.elementAt(figList.getSelectedIndex()));
                        d.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }
        );
    }

    public void addPropertyChangeListener (PropertyChangeListener l) {
            figList.addPropertyChangeListener(l);
    }
    public void removePropertyChangeListener (PropertyChangeListener l) {
            figList.removePropertyChangeListener(l);
    }
}
// end of hlcjfigures class
