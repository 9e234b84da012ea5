/*
 * Opens a non-modal list of the book's table names and hands the table for a double-clicked row to
 * listeners as the new value of a TABLE_PROPERTY event fired through the list. Names and table
 * objects come from two separate book calls and are matched only by position, so row i must
 * correspond to element i of the table vector. Escape while the list has focus closes the dialog.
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

// Table List

public class hlcjtables {
    private hlcHelperList tabList;
    private JScrollPane sp;
    /**
     * Replaced in the constructor by the vector the book returns.
     */
    private Vector tabVector = new Vector();
    public static final String TABLE_PROPERTY = "TABLE_PROPERTY";
    JDialog d;

    
    public hlcjtables(JFrame parent, hlcjbook book) {
        
        d = new JDialog(parent);
        d.setTitle("Tables");
        d.setSize(400,350);
        
        tabVector = book.getTables();
	    Vector tabNames = book.getTableNames();
        
		tabList = new hlcHelperList();
		sp=new JScrollPane(tabList);
		
    	tabList.setListData(tabNames);
    	
        
		d.getContentPane().add(sp);
		Rectangle r = parent.getBounds();
		int w = parent.getSize().width;
		int h = parent.getSize().height;
		
		int xFrame = (int)r.getX();
        int yFrame = (int)r.getY();
        // Placed 10 pixels in from the parent's left edge with its bottom 10 above the parent's
        // bottom: for a parent at y 0 that is 600 high, y is 600 - 350 - 10 = 240.
        d.setLocation(xFrame + 10, yFrame + (h - d.getHeight() - 10) );
        
        d.setVisible(true);
        
		tabList.addKeyListener(new KeyAdapter() {   // the list holds the focus
			public void keyPressed(KeyEvent evt) {
            	if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)     	 {
					d.setVisible(false);
					d.dispose();
				}
			}
		});
		    		
        tabList.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent evt){
				if (evt.getClickCount() == 2 && tabList.getSelectedIndex() >= 0) {  // Dbl-Click on a row
    				d.setCursor(
    				    new Cursor(Cursor.WAIT_CURSOR));
      				// The event carries the table element itself, not its name, picked by the
      				// selected row index.
      				tabList.firePropertyChangeEvent(TABLE_PROPERTY, "", tabVector.elementAt(tabList.getSelectedIndex()));
    				d.setCursor(
    				    new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
	}
			
    public void addPropertyChangeListener(PropertyChangeListener l) {
        tabList.addPropertyChangeListener(l);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener l) {
		tabList.removePropertyChangeListener(l); 
    }
}
