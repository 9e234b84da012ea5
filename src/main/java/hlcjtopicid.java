/*
 * Asks for a topic ID in a small modal dialog. The constructor blocks until the dialog closes, and
 * getTopicID then returns what was accepted. Clicking OK, pressing Enter in the text field or
 * pressing Enter on the focused OK button stores the field's text and closes. Done, Enter on Done,
 * Escape and the close box leave the stored value as the empty string it starts as. A caller can
 * tell cancel from accept only by that empty result, which also comes back when OK is pressed on
 * an empty field.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

// Provides a dialog to search for a topic ID
// Returns the topic ID after it is entered.
public class hlcjtopicid {
    private JTextField tid;
    private JButton OKButton, CancelButton;
    /**
     * Stays empty unless an accept path runs, so it doubles as the cancelled result.
     */
    private String topicEntered = ""; 
    private JDialog d;
    public String getTopicID(){
    	return topicEntered;
    }
    public hlcjtopicid(JFrame parent) {
        // Modal: the setVisible(true) at the end of the constructor does not return until one of
        // the handlers below disposes the dialog.
        d = new JDialog(parent, "Go To Topic ID ", true);
        d.setSize(205,129);
        d.setResizable(false);
        d.getContentPane().setLayout(null);
        JLabel lb = new JLabel("Enter a Topic ID");
        lb.setForeground(Color.black);
        lb.setSize(100,13);
        lb.setLocation(16,16);
        d.getContentPane().add(lb);
		
        tid = new JTextField();
        tid.setSize(161,21);
        tid.setLocation(16,32);
        d.getContentPane().add(tid);
        
		OKButton = new JButton("OK");        
		OKButton.setSize(75,25);
        OKButton.setLocation(16,64);
        d.getContentPane().add(OKButton);
        
		CancelButton = new JButton("Done");        
		CancelButton.setSize(75,25);
        CancelButton.setLocation(104,64);
        d.getContentPane().add(CancelButton);
        
        OKButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				// The text is stored as typed, with no trimming, so " 12 " comes back with its
				// spaces.
				topicEntered = tid.getText();
				d.setVisible(false);
				d.dispose();
			}	
		});
		OKButton.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
            	// Enter on the focused OK button accepts, the same as a click.
            	if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
					topicEntered = tid.getText();
					d.setVisible(false);
					d.dispose();
				}   
			}
		});
		tid.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
            	if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
					topicEntered = tid.getText();
					d.setVisible(false);
					d.dispose();
				}   
			}
		});
		CancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				d.setVisible(false);
				d.dispose();
			}
		});
        CancelButton.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
            	// Enter on the focused Done button cancels, matching its click.
            	if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
					d.setVisible(false);
					d.dispose();
				}    
			}
		});
		d.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent evt) {
        	if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)     	 {
				d.setVisible(false);
				d.dispose();
			}
		}
		});
		// the key goes to the text field or button that has the focus
		for (Component c : new Component[] {tid, OKButton, CancelButton})
			c.addKeyListener(d.getKeyListeners()[0]);
        d.setLocationRelativeTo(parent);
        d.setVisible(true);    
        tid.grabFocus();
    }
}
