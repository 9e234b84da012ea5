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

public class hlctopicHistory extends JDialog {
  private Vector historyList;  // titles of the visited topics
  private hlcHelperList historyBox;
  private JScrollPane sp;      // scroll pane around historyBox

  private Vector history = new Vector();

  public static final String SELECTED_PROPERTY="SELECTED_PROPERTY";


  /** Constructor. 
    * Shows the visited topics, most recent first.
    * @param f The owner frame
    * @param book The book providing the topic titles
    * @param hist The visited topic indices, oldest first
    */
  public hlctopicHistory(JFrame f, hlcjbook book, Vector hist) {
	super(f);
    setTitle("Topics Seen");
    setSize(400,450);

    // Reversed so that index 0 is the most recent topic; list rows and history entries share the
    // same indices.
    for(int j=hist.size()-1 ; j >= 0 ; j--) 
        	history.addElement(hist.elementAt(j));

    historyList= new Vector();

    for(int j=0;j<history.size();j++) { 
        	historyList.addElement(book.getTopicTitleText(((Integer)history.elementAt(j)).intValue()));
    }

    historyBox = new hlcHelperList();
    historyBox.setListData(historyList);

    sp = new JScrollPane(historyBox); // setup scroll across a data box
    getContentPane().add(sp); 

    Rectangle r = f.getBounds();
    int w = f.getSize().width;
    int h = f.getSize().height;

    int xFrame = (int)r.getX();
    int yFrame= (int)r.getY();

    // place the dialog 10 pixels inside the frame's bottom-left corner
    setLocation(xFrame+10, yFrame+h-getHeight()-10);

    setVisible(true);
  
  // Escape hides and disposes the dialog. The key goes to the list, which holds the focus.
  historyBox.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
              if (evt.getKeyCode()==KeyEvent.VK_ESCAPE) {
                setVisible(false);
                dispose();
              }
            }
	});


  historyBox.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
          if (evt.getClickCount()==2) {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // a double click on a list entry fires the
            // selected topic to the listeners.
            int selectedTopic = historyBox.getSelectedIndex();
            // The index is -1 when nothing is selected, and then no event is fired; otherwise the
            // event's new value is the topic index taken from history.
            if(selectedTopic >= 0)
               historyBox.firePropertyChangeEvent(SELECTED_PROPERTY,"",history.elementAt(selectedTopic));

            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          };
        }
      });

    }

    /**
     * Listeners are registered on the list, because the selection events are fired from
     * historyBox.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
      historyBox.addPropertyChangeListener(l);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
      historyBox.removePropertyChangeListener(l);
    }


    /**
     * Puts the title at the top and copies the history entry at selectedTopic to the top; every
     * row then moves down one, so the old selection is reselected at selectedTopic+1. With no row
     * selected (-1) there is no entry to copy, and both lists stay as they are.
     */
    public void addTopic(Object topic, int selectedTopic) {
        if(selectedTopic<0) return;
        historyList.insertElementAt(topic,0);
        history.insertElementAt(history.elementAt(selectedTopic),0);
        historyBox.setListData(historyList);
        if(selectedTopic>-1) historyBox.setSelectedIndex(selectedTopic+1);
    }
}
