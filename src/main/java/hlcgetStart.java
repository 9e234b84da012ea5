/*
 * Builds and shows a help window as soon as an object is constructed. The first two constructors
 * load the named help file from the run directory and pick the title from the file name, while the
 * third takes a complete page address and a title from the caller. Both build paths load the page,
 * then wire a hyperlink listener that swaps the hover cursor and loads activated links. They also
 * wire a key listener that closes the dialog on Escape.
 */
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Dialog that displays an HTML help file: a non-modal 750x600 dialog that follows links inside
 * the same pane.
 */
public class hlcgetStart {

	/**
	 * Shared by both listeners, so every activated link replaces the page shown in this one pane.
	 */
	JEditorPane helpbody = new JEditorPane();
	JDialog d;
	String runDir;
	String helpFile;
	/**
	 * Typed as Window so that either a JFrame or a JDialog owner can be repainted after Escape.
	 */
	Window parent;

	/**
	 * helpFile must not be null, because createGetStart tests its prefix before loading it.
	 */
	public hlcgetStart(String helpFile, String rDir, JFrame parent) {
		runDir = new String(rDir);
		this.parent = parent;
		this.helpFile = helpFile;
		d = new JDialog(parent);
		createGetStart();
	}

	public hlcgetStart(String helpFile, String rDir, JDialog parent) {
		runDir = new String(rDir);
		this.parent = parent;
		this.helpFile = helpFile;
		d = new JDialog(parent);
		createGetStart();
	}
	/**
	 * Leaves runDir and helpFile unset; that is fine only because the two-argument createGetStart
	 * never reads them.
	 */
	public hlcgetStart(String helpFilePath, JDialog parent, String titleIn) {
		this.parent = parent;
		d = new JDialog(parent);
		createGetStart(helpFilePath, titleIn);
	}

	/**
	 * The argument goes straight to setPage, so it must be a full URL string rather than a bare
	 * file path.
	 */
	private void createGetStart(String helpFileUriIn, String titleIn) {
		d.setTitle(titleIn);
		d.setSize(750, 600);
		d.setModal(false);
		JScrollPane hsp = new JScrollPane(helpbody);
		d.getContentPane().add(hsp);
		helpbody.setEditable(false);
		helpbody.setContentType("text/html");
		// If loading fails, the error is shown but the dialog still opens with an empty pane.
		try {
			helpbody.setPage(helpFileUriIn);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Help file " + helpFileUriIn + " could not be opened.",
					"IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
		}
		helpbody.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				// The event type is matched by its string form; any other type is ignored.
				String eType = new String(evt.getEventType().toString());
				if (eType.equals("ENTERED")) {
					helpbody.setCursor(new Cursor(Cursor.HAND_CURSOR));
				} else {
					if (eType.equals("EXITED")) {
						helpbody.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					} else {
						if (eType.equals("ACTIVATED")) {
							try {
								// Relative links are resolved against the page now shown, so a
								// link "Notes.htm" on a page in folder help/ opens help/Notes.htm;
								// an unresolvable link gives the warning below.
								URL newURL = new URL(helpbody.getPage(), evt.getDescription());
								try {
									helpbody.setPage(newURL);
								} catch (IOException e) {
									JOptionPane.showMessageDialog(null, "Cannot open Help file " + evt.getDescription(),
											"IBM Softcopy Reader", JOptionPane.WARNING_MESSAGE);
								}
							} catch (java.net.MalformedURLException e) {
								JOptionPane.showMessageDialog(null, "Cannot open Help file " + evt.getDescription(),
										"IBM Softcopy Reader", JOptionPane.WARNING_MESSAGE);
							}
						}
					}
				}

			}
		});
		// Escape hides and disposes the dialog, then repaints the owner so no leftover image
		// remains. The key goes to the help pane, which holds the focus.
		helpbody.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
					d.setVisible(false);
					d.dispose();
					parent.repaint();
				}
			}
		});
		// Puts the caret at the start of the document.
		helpbody.setCaretPosition(0);
		// The dialog is non-modal, so this returns at once and the constructor finishes while the
		// help stays open.
		d.setVisible(true);
	}

	/** builds and shows the dialog for the help file in the run directory
	 */
	private void createGetStart() {
		// Set the dialog title according to the helpFile.
		if (helpFile.startsWith("BookshelfHelp")) {
			d.setTitle("Help On Bookshelf Organizer");
		} else if (helpFile.startsWith("SearchBookshelfHelp")) {
			d.setTitle("Help On Searching Bookshelves");
		} else if (helpFile.startsWith("SearchHelp")) {
			d.setTitle("Help On Searching a Book");
		} else if (helpFile.startsWith("NotesHelp")) {
			d.setTitle("Help On Notes");
		} else if (helpFile.startsWith("CreateBookshelfHelp")) {
			d.setTitle("Help On Creating Bookshelves");
		} else if (helpFile.startsWith("ReaderHelp")) {
			d.setTitle("Help On Softcopy Reader");
		} else {
			// Any file name that matches none of the prefixes above gets this title.
			d.setTitle("Download Softcopy Reader...");
		}
		d.setSize(750, 600);
		d.setModal(false);
		JScrollPane hsp = new JScrollPane(helpbody);
		d.getContentPane().add(hsp);
		helpbody.setEditable(false);
		helpbody.setContentType("text/html");
		try {
			// helpFile is appended to runDir with no separator added, so runDir must already end
			// with one.
			helpbody.setPage("file:///" + runDir + helpFile);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Help file " + helpFile + " could not be opened.",
					"IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
		}
		// Same link handling as in the other builder.
		helpbody.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				String eType = new String(evt.getEventType().toString());
				if (eType.equals("ENTERED")) {
					helpbody.setCursor(new Cursor(Cursor.HAND_CURSOR));
				} else {
					if (eType.equals("EXITED")) {
						helpbody.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					} else {
						if (eType.equals("ACTIVATED")) {
							try {
								URL newURL = new URL(helpbody.getPage(), evt.getDescription());
								try {
									helpbody.setPage(newURL);
								} catch (IOException e) {
									JOptionPane.showMessageDialog(null, "Cannot open Help file " + evt.getDescription(),
											"IBM Softcopy Reader", JOptionPane.WARNING_MESSAGE);
								}
							} catch (java.net.MalformedURLException e) {
								JOptionPane.showMessageDialog(null, "Cannot open Help file " + evt.getDescription(),
										"IBM Softcopy Reader", JOptionPane.WARNING_MESSAGE);
							}
						}
					}
				}

			}
		});
		// Same Escape handling as in the other builder, closing the dialog and repainting the
		// owner.
		helpbody.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
					d.setVisible(false);
					d.dispose();
					parent.repaint();
				}
			}
		});
		helpbody.setCaretPosition(0);
		d.setVisible(true);
	}
}
