/*
 * Shows a book's table of contents as a tree in a dialog and reports the user's choices as
 * property change events. A double-click on a node sends TOC_PROPERTY with the node's text as the
 * new value. Closing the window or pressing Escape sends EXIT_PROPERTY with "EXIT". Listeners
 * added to the dialog are passed on to the tree, which fires these events. The constructor already
 * shows the dialog, so listeners are added only after it is visible.
 */
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeModel;

// dialog window that displays the table of contents to a book for jumping

public class hlcjTOC extends JDialog {

    private hlcHelperTree TOCTree;
    private JScrollPane sp;
    // name of the notification event
    public static final String TOC_PROPERTY = "TOC_PROPERTY";
    /**
     * The string differs from the constant's name, so listeners must compare with the constant.
     */
    public static final String EXIT_PROPERTY = "EXIT_TOC_PROPERTY";

    public hlcjTOC(JFrame f, TreeModel TM) {
        super(f);

        setTitle("Table of Contents");
        setSize(400, 350);

        TOCTree = new hlcHelperTree();
        TOCTree.setModel(TM);
        TOCTree.putClientProperty("JTree.lineStyle", "Angled");
        sp = new JScrollPane(TOCTree);
        getContentPane().add(sp);

        TOCTree.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                // Acts only on a double-click while a node is selected.
                if (evt.getClickCount() == 2 & !TOCTree.isSelectionEmpty()) {
                    // The wait cursor covers the time the listeners take to handle the event.
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    String SelItem = TOCTree.getLeadSelectionPath().getLastPathComponent().toString();
                    TOCTree.firePropertyChangeEvent(TOC_PROPERTY, "", SelItem);
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                String SelItem = new String("EXIT");
                TOCTree.firePropertyChangeEvent(EXIT_PROPERTY, "", SelItem);
            }
        });
        TOCTree.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    String SelItem = new String("EXIT");
                    TOCTree.firePropertyChangeEvent(EXIT_PROPERTY, "", SelItem);
                    // Escape also hides and disposes the dialog here.
                    setVisible(false);
                    dispose();
                }
            }
        });
        //  put dialog in the lower right corner of the main window.
        Rectangle r = f.getBounds();
        int w = f.getSize().width;
        int h = f.getSize().height;
        int xFrame = (int) r.getX();
        int yFrame = (int) r.getY();
        // For a frame at (100,50) of 800x600 and this 400x350 dialog, x = 100+800-10-400 = 490 and
        // y = 50+600-350-10 = 290.
        setLocation(xFrame + w - 10 - getWidth(), yFrame + h - getHeight() - 10);
        setVisible(true);
        // Gives the tree focus so Escape works at once.
        TOCTree.grabFocus();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        // Registering on the tree means listeners receive the events the tree fires.
        TOCTree.addPropertyChangeListener(l);
    }

    @Override
    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        TOCTree.removePropertyChangeListener(l);
    }
}
