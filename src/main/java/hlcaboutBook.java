/*
 * Shows a modal dialog describing one book, or offering a choice among several, from metadata read
 * through hlcjbook. Each constructor opens the book with jbOpen, and only a return of 0 builds the
 * window: a title row in grid rows 0 and 1, then createInterface fills rows 2 to 13 with caption
 * and value labels through the add helper, all on one GridBagLayout sharing a single constraints
 * object. The book is closed before setVisible, which blocks until the modal dialog is dismissed,
 * so every listener is attached before that call. The list constructor reads each listed book up
 * front into parallel vectors that the combo box selection indexes.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This class is used to display all information about a book that can
 * be retrieved from the 'hlcjbook' object.
 */

public class hlcaboutBook {
	/**
	 * Owned by the parent frame; every add call places its component in this dialog's content
	 * pane.
	 */
	JDialog				d ;
	JLabel				bookTitle ;
	JComboBox			multiBookTitle ;
	JLabel				bookTitleField ;
	/**
	 * The value labels from securityField down to fileNameField are created by createInterface
	 * and, in the list constructor, have their text replaced by the combo box listener.
	 */
	JLabel				securityField ;
	JLabel				copyrightField ;
	JLabel				docNumberField ;
	JLabel				authorsField ;
	JLabel				datePublishedField ;
	JLabel				dateBuiltField ;
	JLabel				buildVersionField ;
	JLabel				fileNameField ;
	JLabel				security ;
	JLabel				copyright ;
	JLabel				docNumber ;
	JLabel				authors ;
	JLabel				datePublished ;
	JLabel				buildVersion ;
	JLabel				fileName ;
  	/**
  	 * Bold caption font; lt below is the plain font used for values.
  	 */
  	Font				tlt = new Font ("Dialog", Font.BOLD, 11) ;	
  	Font				lt = new Font ("Dialog", Font.PLAIN, 11) ;	
  	String				BookName ;
  	String				runDir ;
  	private String		userDataDirectory = "" ;
  	/**
  	 * Parallel lists: entry i of each info vector belongs to the book named at entry i of
  	 * bookFileNamesVector, and the combo box shows bookTitleFieldVector, so one selection index
  	 * reads the same position in all of them.
  	 */
  	Vector				bookFileNamesVector = new Vector();
  	Vector				bookTitleFieldVector = new Vector();
  	Vector				bookCopyrightVector = new Vector();
  	Vector				bookSecurityVector = new Vector();
  	Vector				bookDocnumVector = new Vector();
  	Vector				bookBuildVerVector = new Vector();
  	Vector				bookDatePubVector = new Vector();
  	Vector				bookDateBuildVector = new Vector();
  	Vector				bookAuthorsVector = new Vector();
  	/**
  	 * Reused for every add call; GridBagLayout copies the constraints when a component is added,
  	 * so later changes to gbc do not move components already placed.
  	 */
  	GridBagConstraints	gbc ;
  
	/**
	 * Single-book form: bn is the book file name handed to hlcjbook, and the File Name row shows
	 * the same string.
	 */
	public hlcaboutBook( JFrame f, String bn, String rDir, String userDataDirectoryIn) {
		d = new JDialog( f );
		
		BookName = new String( bn );
		runDir = new String( rDir );
		userDataDirectory = new String( userDataDirectoryIn );
		
		d.setTitle( "Book Description" );
		// Being modal, the dialog makes the final setVisible call block until the dialog is
		// closed.
		d.setModal( true );
		d.setSize( 333, 340);
		
		d.getContentPane().setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		// Weights of 1.0 spread spare space over the cells instead of bunching all components in
		// the middle of the dialog.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		
        hlcjbook book = new hlcjbook( BookName, runDir, userDataDirectory);
	    int bookOpenCode = book.jbOpen();
	    
	    // Any code other than 0 counts as failure: only the message is shown and this dialog is
	    // not made visible.
	    if (bookOpenCode == 0) {
            bookTitle = new JLabel( "BookTitle" ) ;
			bookTitle.setFont( tlt ) ;
			bookTitle.setForeground( Color.black ) ;
			bookTitleField = new JLabel( book.jbGetjTitle() );
			bookTitleField.setForeground( Color.black ) ;
			bookTitleField.setFont( lt ) ;
			add (bookTitle, gbc, 0, 0, 2, 1, "NONE", "WEST", 0, 0, 5, 0);
			add (bookTitleField, gbc, 0, 1, 2, 1, "NONE", "WEST", 0, 0, 10, 0);			

			createInterface(book);
				  
            // The labels already hold the book's strings, so the book can be closed before the
            // dialog appears.
            book.jbClose();

			// A click on the dialog's own surface, or Escape, hides and disposes it.
			d.addMouseListener( new MouseAdapter() {
	            	public void mouseClicked(MouseEvent evt) {
                		d.setVisible( false );
                		d.dispose();
	            	}
    	         } 
			);	
			d.addKeyListener(new KeyAdapter() {
            	public void keyPressed(KeyEvent evt) {
	               if ( evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                		d.setVisible( false );
                		d.dispose();
	               }
            	}
            }		);
			d.setLocationRelativeTo( f );
	   		// Centered on the parent frame; because the dialog is modal, this call returns only
	   		// after it is dismissed.
	   		d.setVisible( true );
	    }
	    else {
            JOptionPane.showMessageDialog(f, " Could not open book " + BookName, "IBM Softcopy Reader",
                JOptionPane.INFORMATION_MESSAGE);
	    }
	}
	
	
	/**
	 * List form: bn holds book file names. The first name decides the initial label contents, and
	 * every name is read into the info vectors before any component exists.
	 */
	public hlcaboutBook( JFrame f, Vector bn, String rDir, String userDataDirectoryIn) {
		d = new JDialog( f );
		
		bookFileNamesVector = new Vector( bn );
		// Requires bn to hold at least one element, since elementAt(0) throws on an empty vector.
		BookName = new String( bn.elementAt(0).toString() );
		runDir = new String( rDir );
		userDataDirectory = userDataDirectoryIn ;
		
		d.setTitle( "Book Description" );
		d.setModal( true );
		d.setSize( 333, 340);
		
		d.getContentPane().setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		
		// Must run before the combo box is built, because the combo box takes bookTitleFieldVector
		// as its items; books that fail to open are dropped from the lists here.
		populateInfoVectors( bn );
		
        hlcjbook book = new hlcjbook( BookName, runDir, userDataDirectory );
	    int bookOpenCode = book.jbOpen();
	    
	    if (bookOpenCode == 0) {
            bookTitle = new JLabel( "Choose a Book to View Description" ) ;
			bookTitle.setFont( tlt ) ;
			bookTitle.setForeground( Color.black ) ;
			// Built directly from the title vector, so item indexes line up with the parallel info
			// vectors.
			multiBookTitle = new JComboBox( bookTitleFieldVector );
			multiBookTitle.setForeground( Color.black ) ;
			multiBookTitle.setFont( lt ) ;
			add (bookTitle, gbc, 0, 0, 2, 1, "NONE", "WEST", 0, 0, 5, 0);
			add (multiBookTitle, gbc, 0, 1, 2, 1, "HORIZONTAL", "CENTER", 0, 0, 5, 0);

			createInterface(book);
				  
            book.jbClose();

			// A selection copies entry index of each vector into the value labels; picking the
			// third title, for example, sets each label from element 2. getSelectedIndex returns
			// -1 when nothing is selected, and the guard skips that case.
			multiBookTitle.addActionListener(
            	new ActionListener() {                  
	               	public void actionPerformed(ActionEvent ev) {
						int index = multiBookTitle.getSelectedIndex();
						if (index >= 0 ) {
							copyrightField.setText(bookCopyrightVector.elementAt(index).toString());
							securityField.setText(bookSecurityVector.elementAt(index).toString());
							docNumberField.setText(bookDocnumVector.elementAt(index).toString());
							authorsField.setText(bookAuthorsVector.elementAt(index).toString());
							datePublishedField.setText(bookDatePubVector.elementAt(index).toString());
							dateBuiltField.setText(bookDateBuildVector.elementAt(index).toString());
							buildVersionField.setText(bookBuildVerVector.elementAt(index).toString());
							fileNameField.setText(bookFileNamesVector.elementAt(index).toString());
						}
					}
              	}
            );
			// Only Escape closes this form; unlike the single-book form, it has no click-to-close
			// listener.
			d.addKeyListener(new KeyAdapter() {
            	public void keyPressed(KeyEvent evt) {
	               if ( evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                		d.setVisible( false );
                		d.dispose();
	               }
            	}
            }		);
			d.setLocationRelativeTo( f );
	   		d.setVisible( true );
	    }
	    else {
            JOptionPane.showMessageDialog(f, " Could not open book " + BookName, "IBM Softcopy Reader",
                JOptionPane.INFORMATION_MESSAGE);
	    }
	}


	/**
	 * Walks bookFileNamesVector, the copy made by the constructor. Each book is opened, its eight
	 * metadata strings are appended in a fixed order to the info vectors, and it is closed. On
	 * failure the name is removed and i is stepped back so the next name is read at the same
	 * index: with names a, b, c and b failing, i drops from 1 to 0, the loop raises it to 1, and c
	 * is read there.
	 */
	private void populateInfoVectors( Vector bn ) {
		for (int i=0; i < bookFileNamesVector.size(); i++) {
			hlcjbook book = new hlcjbook( bookFileNamesVector.elementAt(i).toString(), runDir, userDataDirectory );
		    int bookOpenCode = book.jbOpen();
		    if (bookOpenCode == 0) {
				bookTitleFieldVector.addElement( book.jbGetjTitle() );
				bookCopyrightVector.addElement( book.jbGetjCopyright() );
				bookSecurityVector.addElement( book.jbGetjSecurity() );
				bookDocnumVector.addElement( book.jbGetjDocnum() );
				bookBuildVerVector.addElement( book.jbGetjVersion() );
				bookDatePubVector.addElement( book.jbGetjDate() );
				bookDateBuildVector.addElement( book.jbGetjBuildDate() );
				bookAuthorsVector.addElement( book.jbGetjAuthor() );
	            book.jbClose();
			} else {
	            JOptionPane.showMessageDialog(d, " Could not open book " + bookFileNamesVector.elementAt(i), "IBM Softcopy Reader",
    	            JOptionPane.INFORMATION_MESSAGE);
	            // the file-name list drops the book too, so that it stays parallel to the info lists
	            bookFileNamesVector.removeElementAt(i--);
	            }
			}
		}


	/**
	 * Creates a caption and a value label for each field of the open book and lays them out in
	 * rows 2 to 13; gbc must already be set up and book opened. The File Name value comes from
	 * BookName rather than from the book.
	 */
	private void createInterface( hlcjbook book ) {
	            copyright = new JLabel( "Copyright Statement" ) ;
				copyright.setFont( tlt ) ;
				copyright.setForeground( Color.black ) ;
				copyrightField = new JLabel( book.jbGetjCopyright() );
				copyrightField.setForeground( Color.black ) ;
				copyrightField.setFont( lt ) ;
				security = new JLabel( "Security Classification" ) ;
				security.setFont( tlt ) ;
				security.setForeground( Color.black ) ;
				securityField = new JLabel( book.jbGetjSecurity() );
				securityField.setForeground( Color.black ) ;
				securityField.setFont( lt ) ;

				docNumber = new JLabel( "Document Number" ) ;
				docNumber.setFont( tlt ) ;
				docNumber.setForeground( Color.black ) ;
				docNumberField = new JLabel( book.jbGetjDocnum() );
				docNumberField.setForeground( Color.black ) ;
				docNumberField.setFont( lt ) ;
				authors = new JLabel( "Authors" ) ;
				authors.setFont( tlt ) ;
				authors.setForeground( Color.black ) ;
				authorsField = new JLabel( book.jbGetjAuthor() );
				authorsField.setForeground( Color.black ) ;
				authorsField.setFont( lt ) ;
				datePublished = new JLabel( "Date Published" ) ;
				datePublished.setFont( tlt ) ;
				datePublished.setForeground( Color.black ) ;
				datePublishedField = new JLabel( book.jbGetjDate() );
				datePublishedField.setForeground( Color.black ) ;
				datePublishedField.setFont( lt ) ;
				// Held in a local only, since nothing else reads this caption.
				JLabel dateBuilt = new JLabel( "Date Built" ) ;
				dateBuilt.setForeground( Color.black ) ;
				dateBuilt.setFont( tlt ) ;
				dateBuiltField = new JLabel( book.jbGetjBuildDate() );
				dateBuiltField.setForeground( Color.black ) ;
				dateBuiltField.setFont( lt ) ;
				buildVersion = new JLabel( "Build Version" ) ;
				buildVersion.setForeground( Color.black ) ;
				buildVersion.setFont( tlt ) ;
				buildVersionField = new JLabel( book.jbGetjVersion() );
				buildVersionField.setForeground( Color.black ) ;
				buildVersionField.setFont( lt ) ;
				
				fileName = new JLabel( "File Name" ) ;
				fileName.setForeground( Color.black ) ;
				fileName.setFont( tlt ) ;
				fileNameField = new JLabel( BookName );
				fileNameField.setForeground( Color.black ) ;
				fileNameField.setFont( lt ) ;
				
				add (copyright, gbc, 0, 2, 2, 1, "NONE", "WEST", 5, 0, 5, 0);
				add (copyrightField, gbc, 0, 3, 2, 1, "NONE", "WEST", 0, 0, 10, 0);
				
				add (security, gbc, 0, 4, 2, 1, "NONE", "WEST", 5, 0, 5, 0);
				add (securityField, gbc, 0, 5, 2, 1, "NONE", "WEST", 0, 0, 10, 0);
				
				// Document Number and Build Version share rows 6 and 7 in columns 0 and 1, as the
				// two dates do in rows 8 and 9; every other pair spans both columns.
				add (docNumber, gbc, 0, 6, 1, 1, "NONE", "WEST", 5, 0, 5, 0);
				add (docNumberField, gbc, 0, 7, 1, 1, "NONE", "WEST", 0, 0, 10, 0);
				
				add (buildVersion, gbc, 1, 6, 1, 1, "NONE", "WEST", 5, 0, 5, 0);
				add (buildVersionField, gbc, 1, 7, 1, 1, "NONE", "WEST", 0, 0, 10, 0);
				
				add (datePublished, gbc, 0, 8, 1, 1, "NONE", "WEST", 5, 0, 5, 0);
				add (datePublishedField, gbc, 0, 9, 1, 1, "NONE", "WEST", 0, 0, 10, 0);
				
				add (dateBuilt, gbc, 1, 8, 1, 1, "NONE", "WEST", 5, 0, 5, 0);
				add (dateBuiltField, gbc, 1, 9, 1, 1, "NONE", "WEST", 0, 0, 10, 0);
				
				add (authors, gbc, 0, 10, 2, 1, "NONE", "WEST", 5, 0, 5, 0);
				add (authorsField, gbc, 0, 11, 2, 1, "NONE", "WEST", 0, 0, 10, 0);
				
				add (fileName, gbc, 0, 12, 2, 1, "NONE", "WEST", 5, 0, 5, 0);
				add (fileNameField, gbc, 0, 13, 2, 1, "NONE", "WEST", 0, 0, 10, 0);
	}


	/**
	 * Sets position, span and insets on gbc, then adds c to the content pane. Insets come in the
	 * order top, bottom, left, right, so the value rows' trailing 0, 0, 10, 0 indent them 10
	 * pixels from the left, and the captions' 5, 0, 5, 0 give 5 above and 5 on the left. A fill or
	 * anchor string other than the ones tested leaves gbc's previous value in place.
	 */
	public void add (Component c, GridBagConstraints gbc, int x, int y, int w, int h, String fillString, String anchorString, int t, int b, int l, int r) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbc.insets.top = t;
		gbc.insets.bottom = b;
		gbc.insets.left = l;
		gbc.insets.right = r;
		if (fillString.equals("BOTH"))
			gbc.fill = GridBagConstraints.BOTH;	
		else if (fillString.equals("NONE"))
			gbc.fill = GridBagConstraints.NONE;	
		else if (fillString.equals("HORIZONTAL"))
			gbc.fill = GridBagConstraints.HORIZONTAL;	

		if (anchorString.equals("EAST"))
			gbc.anchor = GridBagConstraints.EAST;	
		else if (anchorString.equals("WEST"))
			gbc.anchor = GridBagConstraints.WEST;	
		else if (anchorString.equals("CENTER"))
			gbc.anchor = GridBagConstraints.CENTER;	
		
		d.getContentPane().add(c, gbc);
   	}
   	
   	
}
