/*
 * Opens a non-modal list of the titles of the book's revised topics and reports a double-clicked
 * one to listeners. The book's revision vector holds topic numbers, and row i of the list shows
 * the title for element i, so the selected row maps straight back to its number. That number is
 * sent as an Integer, the new value of a REVISION_PROPERTY event fired through the list, where
 * addPropertyChangeListener registers listeners. Escape while the list has focus closes the
 * dialog.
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

public class hlcjrevisions {
    private Vector revVec;
    private hlcHelperList revList;
    private String selectedTopic = "";
    public static final String REVISION_PROPERTY = "REVISION_PROPERTY" ;
    JDialog d;
    public hlcjrevisions(JFrame f, hlcjbook book) {
        d = new JDialog(f);
        d.setTitle("Revisions");
        d.setSize(400,450);
        d.setLocationRelativeTo(f);
        revVec = book.getRevs();
        Vector revNames = new Vector();
        for (int i=0; i<revVec.size(); i++)
        {
        	// Each element's string form is parsed as a decimal int, so "42" gives topic 42; a
        	// non-numeric element throws NumberFormatException and stops construction.
        	revNames.addElement(book.getTopicTitleText((new Integer(revVec.elementAt(i).toString()).intValue())));
        }
		revList = new hlcHelperList();
		revList.setListData(revNames);
		JScrollPane sp=new JScrollPane(revList);
		d.getContentPane().add(sp);
		Rectangle r = f.getBounds();
		int w = f.getSize().width;
		int h = f.getSize().height;
	
	    int xFrame = (int)r.getX();
        int yFrame = (int)r.getY();
        // This replaces the centring from setLocationRelativeTo: the dialog goes 10 pixels in from
        // the frame's left with its bottom 10 above the frame's bottom. For a frame at y 50 that
        // is 700 high, y is 50 + (700 - 450 - 10) = 290.
        d.setLocation(xFrame + 10, yFrame + (h - d.getHeight() - 10) );
        
        d.setVisible(true);    
		revList.addKeyListener(new KeyAdapter() {   // the list holds the focus
        public void keyPressed(KeyEvent evt) {
        	if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)     	 {
				d.setVisible(false);
				d.dispose();
				}
			}
		});
		
		revList.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent evt){
				// The index check skips double-clicks that leave no row selected.
				if (evt.getClickCount() == 2 && revList.getSelectedIndex() >= 0)
				{
    				d.setCursor(
    				    new Cursor(Cursor.WAIT_CURSOR));
    				// The number is parsed again from revVec rather than taken from the shown
    				// title, so listeners get the topic number.
    				Integer selIdx = new Integer((revVec.elementAt(revList.getSelectedIndex())).toString());
      				revList.firePropertyChangeEvent(REVISION_PROPERTY, "", selIdx);
      				
    				d.setCursor(
    				    new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		
    }
		public void addPropertyChangeListener(PropertyChangeListener l) {
        revList.addPropertyChangeListener(l);
    }
    
    
    public void removePropertyChangeListener(PropertyChangeListener l) {
		revList.removePropertyChangeListener(l); 
    }
}
