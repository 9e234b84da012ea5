/*
 * Shows a modal dialog in which the user edits the list of folders searched for publications,
 * shelves and indexes, starting from the paths read from the configuration. The left list holds a
 * working copy of those paths: Add appends the folder picked in the right-hand tree, Remove drops
 * the selected entry, and Save joins the list and writes it back through the configuration.
 * Because the dialog is modal and shown last in the constructor, the constructor returns only
 * after the dialog closes. Callers then read isUpdated, getAddDirs and getRemoveDirs to learn what
 * changed in that session.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class hlcjloc {

    /**
     * Folder tree the user picks new paths from; the Add handler reads its current selection
     * through getPathToAdd.
     */
    private hlcDTree systemTree;
    private JList bookPathsList;
    /**
     * Working copy shown in the list; Add and Remove edit only this vector, and the configuration
     * sees it only when Save is pressed.
     */
    private Vector bookPathsVector;

    private hlcconfig configurations;

    /**
     * Set true by a successful Add or Remove and reset to false by Cancel or Escape; Save leaves
     * it as it is.
     */
    private boolean updated;
    public boolean isUpdated(){return updated;}

    /**
     * Paths added and removed in this session, in click order; only the Add and Remove handlers
     * append to them.
     */
    private Vector addVector;
    private Vector removeVector;

    /*------------- constructor ----------------------------------------------*/

    public hlcjloc(           /* create GUI to update shelf/book locations     */
            String runDir,  /* reader runtime directory                      */
            String userDataDirectoryIn,
            JFrame mainFrame              /* main frame                                    */
            ) {

        /*---------- define local variables ----------*/

        addVector = new Vector();
        removeVector = new Vector();

        Font labelfont = new Font("Dialog",Font.PLAIN,10);
        Font buttonfont = new Font("Dialog",Font.BOLD,10);

        /*---------- get book paths ----------*/

        configurations = new hlcconfig(runDir,userDataDirectoryIn,"",mainFrame);
        updated = false;

        // Wrapping the returned collection in a new Vector lets list edits change this copy
        // instead of the configuration's own collection.
        bookPathsVector = new Vector(configurations.getBookPath(false)); // false = do not check path validity

        /*---------- create components etc. ----------*/

        final JDialog dialog = new JDialog (mainFrame);
        // With a null layout every component keeps the absolute size and position set on it below.
        dialog.getContentPane ().setLayout ( null);

        dialog.setSize (504,389);
        // Modal, so the setVisible(true) call at the end of the constructor blocks until a handler
        // disposes the dialog.
        dialog.setModal (true);

        dialog.setTitle ("User Defined Directories for Publications, Shelves, and Shelf Indexes");

        JLabel bookPathLabel = new JLabel ("Paths for Publications, Shelves and Indexes:");
        bookPathLabel.setForeground (Color.black);
        bookPathLabel.setSize (210,13);
        bookPathLabel.setLocation (16,32);
        bookPathLabel.setFont(labelfont);

        JLabel allPathsLabel = new JLabel ("Available Folders and Drives:");
        allPathsLabel.setForeground (Color.black);
        allPathsLabel.setSize (160,13);
        allPathsLabel.setLocation (224,32);
        allPathsLabel.setFont(labelfont);

        systemTree = new hlcDTree(dialog);
        JScrollPane systemTreeSP = new JScrollPane (systemTree);
        systemTreeSP.setSize(257,257);
        systemTreeSP.setLocation(224,48);
        systemTree.putClientProperty("JTree.lineStyle", "Angled");

        bookPathsList = new JList ();
        bookPathsList.setFont(labelfont);
        JScrollPane bookPathsListSP = new JScrollPane (bookPathsList);
        bookPathsListSP.setSize(200,257);
        bookPathsListSP.setLocation(16,48);
        // The list is given the vector itself, so each handler that changes the vector calls
        // setListData again to refresh the display.
        bookPathsList.setListData (bookPathsVector);

        JButton addBookPathButton = new JButton ("Add");
        addBookPathButton.setSize(75, 25);
        addBookPathButton.setLocation(30,320);
        addBookPathButton.setFont(buttonfont);


        JButton removeBookPathButton = new JButton ("Remove");
        removeBookPathButton.setSize(75, 25);
        removeBookPathButton.setLocation(118,320);
        removeBookPathButton.setFont(buttonfont);

        JButton saveButton = new JButton ("Save");
        saveButton.setSize(75, 25);
        saveButton.setLocation(272,320);
        saveButton.setFont(buttonfont);

        JButton cancelButton = new JButton ("Cancel");
        cancelButton.setSize(75, 25);
        cancelButton.setLocation(360,320);
        cancelButton.setFont(buttonfont);

        dialog.getContentPane ().add (bookPathLabel);
        dialog.getContentPane ().add (allPathsLabel);

        dialog.getContentPane ().add (systemTreeSP);
        dialog.getContentPane ().add (bookPathsListSP);

        dialog.getContentPane ().add (addBookPathButton);
        dialog.getContentPane ().add (removeBookPathButton);
        dialog.getContentPane ().add (saveButton);
        dialog.getContentPane ().add (cancelButton);

        /*---------- Listeners etc. -----------*/

        //pressing Escape will cancel the Dialog
        dialog.addKeyListener (new KeyAdapter () {
            public void keyPressed (KeyEvent evt) {
                // Escape acts like Cancel; the loop below registers this same listener on the
                // tree, list and buttons, so the key works whichever has focus.
                if(evt.getKeyCode() == KeyEvent.VK_ESCAPE){
                    updated = false;
                    dialog.setVisible (false);
                    dialog.dispose ();
                }//esc
            }//keyPressed
        });
        // the key goes to the list, tree or button that has the focus
        for (Component c : new Component[] {systemTree, bookPathsList, addBookPathButton, removeBookPathButton, saveButton, cancelButton})
            c.addKeyListener (dialog.getKeyListeners ()[0]);

        cancelButton.addActionListener (new ActionListener() { //cancel button
            public void actionPerformed (ActionEvent ev) {
                updated = false;
                dialog.setVisible (false);
                dialog.dispose ();
            }
        });

        addBookPathButton.addActionListener (new ActionListener() {//add button
            public void actionPerformed (ActionEvent ev) {
                // Without a tree selection nothing is added and the only trace is a console
                // message.
                if(systemTree.getSelectionCount() > 0){
                    String newPath = new String(systemTree.getPathToAdd());
                    // A path already in the list only triggers the error message; the repeated
                    // contains test on the next condition keeps it from being added again.
                    if(bookPathsVector.contains(newPath)){ //don't allow duplicates
                        JOptionPane.showMessageDialog(dialog, "Path already defined " + newPath,
                                "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
                    }
                    if(newPath.length() > 0 && !bookPathsVector.contains(newPath)){ //don't allow duplicates
                        // A bare drive such as "D:" is rejected, so only a folder on a drive can
                        // become a path.
                        if(newPath.endsWith(":")){
                            JOptionPane.showMessageDialog(dialog, "You need to specify a directory on drive " + newPath,
                                    "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
                        }
                        else{
                            bookPathsVector.addElement(newPath);
                            bookPathsList.setListData (bookPathsVector);
                            addVector.addElement(newPath);
                            updated = true;
                        }
                    }
                }//dir selected
                else System.out.println("no dir selected !");
            }
        });

        removeBookPathButton.addActionListener (new ActionListener() {//remove button
            public void actionPerformed (ActionEvent ev) {
                // Size above one keeps at least one path in the list; getSelectedIndex returns -1
                // when nothing is selected.
                if(bookPathsVector.size() > 1 && bookPathsList.getSelectedIndex() >= 0){//don't remove last directory
                    // The element is recorded before removeElementAt, because removal shifts later
                    // entries down to the selected index.
                    removeVector.addElement(bookPathsVector.elementAt(bookPathsList.getSelectedIndex()));
                    bookPathsVector.removeElementAt(bookPathsList.getSelectedIndex());
                    bookPathsList.setListData (bookPathsVector);
                    updated = true;
                }
            }
        });

        saveButton.addActionListener (new ActionListener() { //save button
            public void actionPerformed (ActionEvent ev) {
                /*---------- write Java Reader configuration file ----------*/
                String bookPathString = new String();
                // Joins the paths with ';' after each, e.g. "a" and "b" give "a;b;", and the
                // substring below trims the last ';' to "a;b"; the trim needs at least one entry.
                for(int i=0;i<bookPathsVector.size();i++)
                    bookPathString += (bookPathsVector.elementAt(i) + ";");
                bookPathString = bookPathString.substring(0,bookPathString.length()-1);
                // On failure an error is shown, but the dialog still closes below.
                if(!configurations.changeBookPath(bookPathString))
                    JOptionPane.showMessageDialog(dialog, "Path for books could not be changed",
                            "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
                dialog.setVisible (false);
                dialog.dispose ();
            }
        });

        /*---------- show the newly created dialog ----------*/
        dialog.setLocationRelativeTo(null);
        // Centres the dialog on screen, then blocks here until the dialog is disposed.
        dialog.setVisible (true);
    }//constructor

    /*------------- public methods -------------------------------------------*/

    public Vector getAddDirs(){
        // Paths added during the session, in the order they were added.
        return addVector;
    }

    /**
     * Paths removed during the session, in the order they were removed.
     */
    public Vector getRemoveDirs(){
        return removeVector;
    }

} //end of public class hlcjloc
