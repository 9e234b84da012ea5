/*
 * Shows the book's index topic as HTML in a dialog placed at the frame's lower left. Hovering over
 * a link switches to a hand cursor. Activating a link fires INDEX_PROPERTY on the pane with the
 * link's description as the new value, and listeners added here receive it. Escape closes and
 * disposes the dialog.
 */
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class hlcjindex{

    private hlcHelperPane indexPane;
    private JScrollPane sp;
    public static final String INDEX_PROPERTY = "INDEX_PROPERTY";
    JDialog d;
    String runDir;

    public hlcjindex (JFrame f , hlcjbook book, String rDir) {
        runDir = new String (rDir);
        d = new JDialog(f);
        d.setTitle("Index");
        d.setSize(400,550);
        indexPane = new hlcHelperPane();
        // A JEditorPane delivers hyperlink events only when it is not editable, so the links work
        // only with this setting.
        indexPane.setEditable(false);
        indexPane.setContentType("text/html");
        // Requires control keys filled by jbExport. Rendering through getTopicBody also makes the
        // index the book's current topic and clears its highlight flag, so the topic shown is made
        // current again. A -1 from a failed open leaves the pane empty.
        int shownTopic = book.getCurrTopic();
        int indexTopic = book.getTopicMatchID(book.getControlKey("INDEX"));
        if (indexTopic >= 0) {
            // The three-argument getTopicBody renders the full page, with header, bookmark icon
            // and note icons.
            indexPane.setText(book.getTopicBody(indexTopic, false, false));
            book.setTopic(shownTopic, false, false);
        }
        sp = new JScrollPane(indexPane);
        d.getContentPane().add(sp);
        Rectangle r = f.getBounds();
        int w = f.getSize().width;
        int h = f.getSize().height;
        int xFrame = (int)r.getX();
        int yFrame = (int)r.getY();
        // Same placement as the figures dialog: 10 pixels in from the lower left corner of the
        // frame.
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

        indexPane.addHyperlinkListener(
            new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent evt) {
                    // Compares the event type's name; HyperlinkEvent.EventType prints as ENTERED,
                    // EXITED or ACTIVATED.
                    String eType = new String(evt.getEventType().toString());
                    if (eType.equals("ENTERED")) {
                        indexPane.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    }
                    else if (eType.equals("EXITED")) {
                        indexPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                    if (eType.equals("ACTIVATED")) {
                        // Fires with an empty old value, so the description always counts as a
                        // change for listeners.
                        indexPane.firePropertyChangeEvent(INDEX_PROPERTY, "",evt.getDescription());
                    }
            }
        }
        );

    }

    public void addPropertyChangeListener (PropertyChangeListener l) {
        indexPane.addPropertyChangeListener(l);
    }
    public void removePropertyChangeListener (PropertyChangeListener l) {
        indexPane.removePropertyChangeListener(l);
    }
}
// end of hlcjindex class
