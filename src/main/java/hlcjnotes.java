/*
 * Shows a notes dialog for a book in one of two forms: a single-note editor for the current topic,
 * or a browser that lists every note with buttons to step through them, save, delete, request a
 * new note or open help. All widgets sit on the separate dialog held in d, and every show, hide
 * and close call goes to d. Note text is read from and written to the notes object the book
 * returns, and the book's saveNotes writes them out. Outcomes reach callers as property change
 * events fired through the helper list, which is also where addPropertyChangeListener registers
 * listeners, so a caller must register before the user acts.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class hlcjnotes extends JDialog {
	private String bname;
    /**
     * The window actually shown. The constructors build every widget on it, and Cancel, Save in
     * the single-note form, deleting the last note, the new-note button and the close box all
     * dispose it.
     */
    final JDialog d;
	private JButton newNoteButton;
	private JButton delNoteButton;
	private JButton saveNotesButton;
	private JButton nextButton;
	private JButton prevButton;
	private JButton helpButton;
	private JButton OKButton;
	/**
	 * Source of every property change event this class fires. In the browser form it is the
	 * visible note list; in the single-note form it is never added to the dialog but still carries
	 * the SAVE event to registered listeners.
	 */
	private hlcHelperList notesList;
	private JTextArea noteBody;
	/**
	 * Notes object taken from the book at construction; list rows and the indexes passed to it
	 * refer to its entries in the same order.
	 */
	private hlcjnote bookNotes;
    private hlcjbook jB;
    /**
     * Event names fired through notesList: NOTE for a double-clicked row with its title, NEW when
     * the new-note button is pressed, SAVE after a successful write, REFRESH after a delete that
     * leaves notes and DELETE after the last note is removed.
     */
    public static final String NOTE_PROPERTY = "NOTE_PROPERTY" ;
    public static final String NEW_PROPERTY = "NEW_PROPERTY" ;
    public static final String REFRESH_PROPERTY = "REFRESH_PROPERTY" ;
    public static final String SAVE_PROPERTY = "SAVE_PROPERTY" ;
    public static final String DELETE_PROPERTY = "DELETE_PROPERTY" ;
    private String currentProperty = NOTE_PROPERTY;
    public String currentSelection = "";
    int index;
    String runDir;
    
    /**
     * Single-note editor. A noteIndex of 0 or more edits that existing note; a negative noteIndex makes
     * Save add a new note under the current topic ID.
     */
    public hlcjnotes(Rectangle r, hlcjbook jB, String bookName, int noteIndex, String RUNDIR) {

		runDir = new String(RUNDIR);        
        
        // The label shows the current topic's title, so a new note is labelled with the topic
        // whose ID Save will file it under.
        String topicTitle = jB.getTopicTitleText(jB.getCurrTopic()); 

        bname = bookName;
        bookNotes = jB.getNotes();
        this.jB = jB;
        index = noteIndex;
        
        notesList = new hlcHelperList();
        
        d = new JDialog();
        d.setTitle("Notes");
        // Null layout: every component gets an explicit pixel size and location below, inside the
        // fixed 313 by 232 window, and setResizable(false) keeps that layout from being stretched.
        d.getContentPane().setLayout(null);
        d.setSize(313,232);

        d.setResizable(false);
		
        OKButton = new JButton("Cancel");
        OKButton.setMargin(new Insets(1,1,1,1));
        OKButton.setSize(61,25);
        OKButton.setLocation(176,176);
        	
		saveNotesButton = new JButton("Save");
		
		saveNotesButton.setMargin(new Insets(1,1,1,1));
	    saveNotesButton.setSize(61,25);
		saveNotesButton.setLocation(240,176);
        
        JLabel topicIDLabel = new JLabel(topicTitle);
        topicIDLabel.setForeground(Color.black);
        
        topicIDLabel.setSize(297,16);
        topicIDLabel.setLocation(4,8);
        noteBody = new JTextArea();
        JScrollPane noteBodyScroll = new JScrollPane(noteBody);
        noteBodyScroll.setSize(297,139);
        noteBodyScroll.setLocation(4,32);    
    	
    	d.getContentPane().add(saveNotesButton);
        d.getContentPane().add(OKButton);
        d.getContentPane().add(noteBodyScroll);
        d.getContentPane().add(topicIDLabel);    	
        
        int w = (int)r.getWidth();
		int h = (int)r.getHeight();
		int xFrame = (int)r.getX();
		int yFrame = (int)r.getY();
        // Puts the dialog 10 pixels in from the left of r with its bottom 10 pixels above r's
        // bottom: for r at y 100 and 600 high, y is 100 + (600 - 232 - 10) = 458.
        d.setLocation(xFrame + 10, yFrame + (h - (int)d.getHeight() - 10) );

        d.setVisible(true);

    	noteBody.grabFocus();
    	noteBody.setCaretPosition(0);

    	// A new note (negative index) starts with an empty body; an existing one is loaded by its
    	// index.
    	if (index >= 0)
    		noteBody.setText(bookNotes.getNoteBody(index));
    	
    	d.addWindowListener(new WindowAdapter() {   // d is the window shown
			public void windowClosing(WindowEvent e) {
            	Window w = e.getWindow();
            	w.dispose();
            } // windowClosing      
        });   	
    	
	    OKButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				d.setVisible(false);
				d.dispose();
			}
		});

		saveNotesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
			
		  	    // The text is handed to the notes object before saveNotes is called, so the edit
		  	    // is passed on even when the write then fails.
		  	    if (index >= 0)
		  		    jB.getNotes().setNoteBodyTitle(noteBody.getText(),index);
        		else
        			jB.getNotes().addNote(jB.getCurrTopicID(),noteBody.getText());
        			
                // saveNotes reports success as a boolean; only on true are listeners told with
                // SAVE, otherwise an error box is shown over d.
                if (jB.saveNotes())
                    notesList.firePropertyChangeEvent(SAVE_PROPERTY, "",
                            new String("SAVE")); 
				else
					JOptionPane.showMessageDialog(d,"Could not save note. " +
						"Please specify notes directory in bookmgr.ini.","IBM Softcopy Reader",
						JOptionPane.ERROR_MESSAGE);
				
				// The dialog closes after either outcome of the save.
				d.setVisible(false);
				d.dispose();				
			  				
			}
		});
    }

    public hlcjnotes(Rectangle r, hlcjbook jB, String bookName, String RUNDIR) {

		runDir = new String(RUNDIR);

        bname = bookName;
        bookNotes = jB.getNotes();
        this.jB = jB;

        
        d = new JDialog();
        d.setTitle("Notes");
        d.getContentPane().setLayout(null);
        d.setSize(313,298);

        d.setResizable(false);
		
        // Icon file names are appended straight to runDir, so it must end with a path separator
        // for the images to be found.
        newNoteButton = new JButton(new ImageIcon(runDir + "creatnot.gif"));
        newNoteButton.setMargin(new Insets(1,1,1,1));
        newNoteButton.setSize(25,25);
		newNoteButton.setLocation(4,4);
		newNoteButton.setToolTipText("Create New Note");  
               
        delNoteButton = new JButton(new ImageIcon(runDir + "delete.gif"));
        delNoteButton.setMargin(new Insets(1,1,1,1));
        delNoteButton.setSize(25,25);
		delNoteButton.setLocation(30,4);
		delNoteButton.setToolTipText("Delete Note");  
		
		
		saveNotesButton = new JButton(new ImageIcon(runDir + "savenote.gif"));
		saveNotesButton.setMargin(new Insets(1,1,1,1));
	    saveNotesButton.setSize(25,25);
		saveNotesButton.setLocation(56,4);
		saveNotesButton.setToolTipText("Save Note");  	    
		
		nextButton = new JButton(new ImageIcon(runDir + "vwicn112.gif"));
        nextButton.setMargin(new Insets(1,1,1,1));
        nextButton.setSize(25,25);
        nextButton.setLocation(194,4);
		nextButton.setToolTipText("Next Note");

		prevButton = new JButton(new ImageIcon(runDir + "vwicn111.gif"));
        prevButton.setMargin(new Insets(1,1,1,1));
        prevButton.setSize(25,25);
        prevButton.setLocation(168,4);
		prevButton.setToolTipText("Previous Note");


		helpButton = new JButton(new ImageIcon(runDir + "help.gif"));
        helpButton.setMargin(new Insets(1,1,1,1));
        helpButton.setSize(25,25);
        helpButton.setLocation(275,4);
		helpButton.setToolTipText("Help");

        notesList = new hlcHelperList();
        JScrollPane notesListScroll = new JScrollPane(notesList);
        notesListScroll.setSize(297,89);
        notesListScroll.setLocation(4,52);
        noteBody = new JTextArea();
        JScrollPane noteBodyScroll = new JScrollPane(noteBody);
        noteBodyScroll.setSize(297,101);
        noteBodyScroll.setLocation(4,164);
        JLabel topicIDLabel = new JLabel("Topic ID");
        topicIDLabel.setForeground(Color.black);
        topicIDLabel.setSize(53,16);
        topicIDLabel.setLocation(4,36);
        JLabel firstLineLabel = new JLabel("First Note Line");
        firstLineLabel.setForeground(Color.black);
        firstLineLabel.setSize(95,16);
        firstLineLabel.setLocation(104,36);
        JLabel noteBodyLabel = new JLabel("Note Body");
        noteBodyLabel.setForeground(Color.black);
        noteBodyLabel.setSize(68,16);
        noteBodyLabel.setLocation(4,148);
        d.getContentPane().add(newNoteButton);
        d.getContentPane().add(delNoteButton);
        d.getContentPane().add(saveNotesButton);
        d.getContentPane().add(nextButton);
        d.getContentPane().add(prevButton);
        d.getContentPane().add(helpButton);
        
        d.getContentPane().add(notesListScroll);
        d.getContentPane().add(noteBodyScroll);
        d.getContentPane().add(topicIDLabel);
        d.getContentPane().add(firstLineLabel);
        d.getContentPane().add(noteBodyLabel);
        
        // Rows come from getNoteEntries in note-index order, which matters because the selected
        // row index is passed straight to the notes object throughout.
        notesList.setListData(bookNotes.getNoteEntries());
        
    	// Opens on the first note, loading its body.
    	selectNote(0);
        
        newNoteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
                // No note is created here; the request goes to listeners and the dialog closes.
                notesList.firePropertyChangeEvent(NEW_PROPERTY, "",
                        new String("NEW")); 
				d.dispose();
			}
		});
		
		d.addWindowListener(new WindowAdapter() {   // d is the window shown
		    public void windowClosing(WindowEvent e) {
                Window w = e.getWindow();
                w.dispose();
            } // windowClosing      
        });
		
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
                new hlcgetStart("NotesHelp.html", runDir,d);
			}
		});		
		delNoteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
                int i = notesList.getSelectedIndex();
                // The title is read before deleting because afterwards index i names a different
                // note or none; it is sent with the REFRESH or DELETE event.
                String delTopic = bookNotes.getNoteTitle(i);
                if (bookNotes.deleteNote(jB,i)) {
                		if (bookNotes.numNotes() > 0)
                		{
                			// When the deleted note was the last row, the selection moves back
                			// one: with three notes, deleting index 2 leaves two and i becomes 1.
                			// Otherwise the note that slid into position i is selected.
                			if (i >= bookNotes.numNotes()) i--;
                			// The list is rebuilt from the notes object so its rows match the new
                			// indexes.
                			notesList.setListData(
                			    bookNotes.getNoteEntries());
                			notesList.ensureIndexIsVisible(i);
                			notesList.setSelectedIndex(i);
                			selectNote(i);
                			notesList.firePropertyChangeEvent(
                			    REFRESH_PROPERTY, "", delTopic); 
                		}
                		else
                		{
		                    // No notes remain, so listeners get DELETE and the dialog closes
		                    // instead of showing an empty list.
		                    notesList.firePropertyChangeEvent(DELETE_PROPERTY,
		                            "", delTopic); 
						    d.setVisible(false);
						    d.dispose();
					    }
                } 
                else {
                    // deleteNote returned false; the list and selection are left as they were.
                    JOptionPane.showMessageDialog(d,
                            "Could not delete note.", "IBM Softcopy Reader",
                            JOptionPane.ERROR_MESSAGE);
                }
			}
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
            	int k = bookNotes.numNotes();
            	int i = notesList.getSelectedIndex();
            	i++;
            	// Wraps to the first note past the end: with three notes and row 2 selected, i
            	// becomes 3, fails i<k, and row 0 is shown. With nothing selected getSelectedIndex
            	// gives -1, so i becomes 0.
            	if (i<k) {
                   	notesList.ensureIndexIsVisible(i);
                	notesList.setSelectedIndex(i);
                	selectNote(i);
            	}
            	else {
                   	notesList.ensureIndexIsVisible(0);
                	notesList.setSelectedIndex(0);
                	selectNote(0);
            	}
			}
		});		
		prevButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
                int k = bookNotes.numNotes();
                k--;
                int i = notesList.getSelectedIndex();
                i--;
				// Wraps to the last note before the start: with three notes k is 2, and from row 0
				// i becomes -1, so row 2 is shown. With nothing selected i is -2 and the last row
				// is shown as well.
				if (i>=0) {
                   	notesList.ensureIndexIsVisible(i);
                	notesList.setSelectedIndex(i);
                	selectNote(i);
				}
            	else {
                   	notesList.ensureIndexIsVisible(k);
                	notesList.setSelectedIndex(k);
                	selectNote(k);
            	}
                
			}
		});
		saveNotesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
                // Overwrites the selected note with the body text. Unlike the single-note form,
                // this never adds a note and leaves the dialog open.
                int index = notesList.getSelectedIndex();
                jB.getNotes().setNoteBodyTitle(
                    noteBody.getText(),index);
                if (jB.saveNotes())
                    notesList.firePropertyChangeEvent(SAVE_PROPERTY, "",
                            new String("SAVE")); 
				else
					JOptionPane.showMessageDialog(d,"Could not save note. " +
						"Please specify notes directory in Preferences.","IBM Softcopy Reader",
						JOptionPane.ERROR_MESSAGE);
			  				
			}
		});
		notesList.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent evt){
				// Only a double-click loads a row's body; a single click moves the selection but
				// leaves the text area as it was.
				if (evt.getClickCount() == 2){
				
    				// The wait cursor covers both the body load and the NOTE event dispatch.
    				d.setCursor(
    				    new Cursor(Cursor.WAIT_CURSOR));
    				int selectedTopic = notesList.getSelectedIndex();
                    noteBody.setText(bookNotes.getNoteBody(selectedTopic));
                    notesList.firePropertyChangeEvent(NOTE_PROPERTY, "",
                        bookNotes.getNoteTitle(selectedTopic));
    				d.setCursor(
    				    new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
    	
        int w = (int)r.getWidth();
		int h = (int)r.getHeight();
		int xFrame = (int)r.getX();
		int yFrame = (int)r.getY();
        // Same placement rule as the single-note form, using this dialog's 298-pixel height.
        d.setLocation(xFrame + 10, yFrame + (h - (int)d.getHeight() - 10) );
        d.setVisible(true);
    }

    /**
     * Selects the given row and loads that note's body. Callers that need the row scrolled into
     * view call ensureIndexIsVisible themselves.
     */
    public void selectNote(int index) {
        notesList.setSelectedIndex(index);
        noteBody.setText(bookNotes.getNoteBody(index));
    }
        
    /**
     * Registers on notesList rather than on this object, since every event here is fired through
     * notesList.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        notesList.addPropertyChangeListener(l);
    }
    
    
    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		notesList.removePropertyChangeListener(l); 
    }
    
    // Make Notes Window Visible
    public void showNotesWindow() {
    	d.setVisible(true);
    }
    
    /**
     * Hides without disposing, so showNotesWindow can bring back the same dialog with its current
     * text and selection.
     */
    public void hideNotesWindow() {
    
		d.setVisible(false);
    }
      
}
