/*
 * Shows a folder picker tree for a dialog: the top level lists filesystem roots, skipping names
 * starting with A or B, and each folder's subfolders are read from disk the first time its node is
 * expanded. The expansion listener sets a wait cursor on the dialog while expandNode inserts child
 * nodes through the model. The selection listener keeps the selected node's text in pathToAdd,
 * which getPathToAdd returns. A private renderer picks drive or folder icons and shows just the
 * last name of each folder.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class hlcDTree extends JTree {
    
	/**
	 * Full path text of the last selected node; null until a selection, and not cleared when the
	 * selection empties.
	 */
	private String pathToAdd;
	/**
	 * Used by the renderer to spot drive roots and cut folder names.
	 */
	static final String fsep = System.getProperty("file.separator");
	
    public hlcDTree(final JDialog dialog) {

	// Root holds the text "Computer"; its children hold File objects for drives.
	DefaultMutableTreeNode rootNode = getDrives();

	getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	putClientProperty("JTree.lineStyle", "Angled");
	setFont(new Font("Dialog", Font.PLAIN, 11));

	addTreeExpansionListener(new TreeExpansionListener() {
	    public void treeExpanded( TreeExpansionEvent evt ) {
		dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		expandNode(evt.getPath());
		dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    }
	    public void treeCollapsed( TreeExpansionEvent evt ) {}
        });

	addTreeSelectionListener(new TreeSelectionListener() {
	    public void valueChanged( TreeSelectionEvent tsEvent ) {
		if (!isSelectionEmpty()) {
		    TreePath   selectedTreePath   = getSelectionPath();
		    DefaultMutableTreeNode dmtSelected = (DefaultMutableTreeNode)selectedTreePath.getLastPathComponent();

		    pathToAdd = dmtSelected.getUserObject().toString();
		}
	    }});

	DefaultTreeModel model = new DefaultTreeModel(rootNode);
	// Leaf status then comes from allowsChildren, true by default, so every folder shows an expand
	// handle before its contents are read.
	model.setAsksAllowsChildren(true);
	setModel(model);
	setCellRenderer(new directoryTreeCellRenderer());
	setRootVisible(false);
	expandRow( 0 );
	setShowsRootHandles(true);
    }

    private void expandNode( TreePath tp ) {
	if (tp != null) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
	    // Disk is read only while the node has no children, so expanding again adds no duplicates;
	    // an empty folder is listed again on each expansion.
	    if( node.getChildCount() == 0 ) {
		File file = (File)node.getUserObject();
		if (file.exists()) {
		    // listFiles returns null when the folder cannot be read.
		    File files[] = file.listFiles();
		    if ( files != null ) {
			int length = files.length;
			DefaultTreeModel model = (DefaultTreeModel)getModel();
			for( int i=0; i < length; i++ ) {
			    // Only folders are added; insertNodeInto fires model events so the new rows appear
			    // at once.
			    if ( files[i].isDirectory() )
				model.insertNodeInto(new DefaultMutableTreeNode( files[i] ), node, node.getChildCount() );
			}
		    }
		}
	    }
	}
    }


    private DefaultMutableTreeNode getDrives() {
	File rootList[]  = File.listRoots();
	DefaultMutableTreeNode systemNode = new DefaultMutableTreeNode("Computer");

	if (rootList != null) {
	    for( int i=0; i < rootList.length; i++ ) {
			String drive = rootList[i].toString().toUpperCase(); 
		
			// E.g. "A:\" and "B:\" are skipped, and a root is added only if it exists.
			if(!(drive.startsWith("A")) && !(drive.startsWith("B")))
				if (rootList[i].exists())
		  			systemNode.add(new DefaultMutableTreeNode( rootList[i]) ); 
	    }
	}
	return systemNode;
    }

    public String getPathToAdd() {
	return pathToAdd;
    }

    /**
     * Returns itself for every cell, so each property is set again on every call.
     */
    private class directoryTreeCellRenderer extends JLabel implements TreeCellRenderer {
	public Component getTreeCellRendererComponent( JTree   tree,  Object  value,  boolean isSelected, boolean expanded,   boolean leaf, int row, boolean hasFocus ) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
	    setOpaque( true );

	    // Set the colours.
	    if ( isSelected ) {
		setBackground( Color.blue );
		setForeground( Color.white );

		if ( hasFocus )
		    setBorder( BorderFactory.createLineBorder( Color.yellow) );
		else
		    setBorder( BorderFactory.createLineBorder( Color.blue ) );
	    }
	    else {
		setBackground( Color.white );
		setForeground( Color.black);
		setBorder( BorderFactory.createLineBorder( Color.white ) );
	    }

	    if( (leaf == false) && (node.isRoot() == false) ) {

		String directory = node.getUserObject().toString();
		// A name ending in a colon and separator, e.g. "C:\" on Windows, is drawn as a drive with
		// its full text.
		if (directory.endsWith(":"+fsep)) {
		    setIcon(new ImageIcon("HardDrive.gif"));
		    setText(directory);
		}
		else {
		    if ( expanded )
			setIcon(new ImageIcon("TreeOpen.gif"));
		    else
			setIcon(new ImageIcon("TreeClosed.gif"));
		    // E.g. "C:\Users\docs" shows as "docs"; with no separator lastIndexOf gives -1 and the
		    // full text is kept.
		    int length = directory.length();
		    int index = directory.lastIndexOf(fsep);
		    String formattedDirectory = directory.substring(index+1, length);
		    setText(formattedDirectory);
		}
	    }
	    return this;
	}
    }	
}
