/*
 * Builds a Swing tree from a flat sequence of text items, each tagged with a depth, as in an
 * outline, and adds row-based navigation, selection and font helpers. setRoot must run before
 * addNewItem because it creates the ancestor stack that addNewItem pushes and pops to find each
 * item's parent. Each added item's TreePath is stored under its text, so setSelectionMatch can
 * later select it by text. setRoot replaces the root node, so setBTreeModel must be called
 * afterwards for the new tree to be shown.
 */
import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class hlcBTree extends JTree {

	private DefaultMutableTreeNode rootNode;
	/**
	 * Depth of currNode below the root; the last element of nodeVector is the parent for an item
	 * at this depth.
	 */
	private int currLevel = 0;
	/**
	 * Ancestor stack with the root at index 0; its size stays one more than currLevel.
	 */
	private Vector nodeVector;
	private DefaultMutableTreeNode currNode;
	/**
	 * Item text to TreePath; a duplicate text overwrites the earlier entry, so the last item added
	 * with that text wins.
	 */
	private Hashtable nodeHash = new Hashtable();
		
	public hlcBTree() {
		rootNode = new DefaultMutableTreeNode();
		setBTreeModel();
	}
	
	/**
	 * Only the lookup map and depth are reset; the nodes and ancestor stack stay until setRoot.
	 */
	public void clear() {
		nodeHash.clear();
		currLevel =0;
	}

	public void setRoot( String rootName ) {
		
		rootNode = new DefaultMutableTreeNode( rootName );
		currLevel = 0;
		nodeVector = new Vector();
		currNode = rootNode;
		nodeVector.addElement(rootNode);
	}

	public void addNewItem( String Data, int Level ) {
					
		// A deeper Level goes down just one step whatever the gap, e.g. currLevel 0 and Level 3
		// makes the new node a child of the previous item and sets currLevel to 1.
		if (Level > currLevel)	{			
			// The previous item becomes the parent, so it is pushed before the new node replaces
			// currNode.
			nodeVector.addElement( currNode );			
			currNode = new DefaultMutableTreeNode( Data );
			((DefaultMutableTreeNode)nodeVector.lastElement()).add(currNode);			
			currLevel++;				
		}	else if (Level == currLevel)	{			
			currNode = new DefaultMutableTreeNode( Data );
			((DefaultMutableTreeNode)nodeVector.lastElement()).add(currNode);			
		}	else if (Level < currLevel) 		{
			// Pops one ancestor per level, e.g. currLevel 2 and Level 0 pops twice, leaving the
			// root as parent; Level must not be below 0.
			while (Level < currLevel) {
				nodeVector.removeElementAt( nodeVector.size()-1 );
				currLevel-- ;
			}
			currNode = new DefaultMutableTreeNode( Data );
			((DefaultMutableTreeNode)nodeVector.lastElement()).add(currNode);
		}
		
		// The path reflects the node's ancestors now, so it holds while nodes are not moved.
		TreeNode[] nodes = currNode.getPath();
		TreePath path = new TreePath( nodes );
		nodeHash.put(Data,path);		
		
	}


	public void setBTreeModel()  {
		setModel(new DefaultTreeModel(rootNode));	
	}


	public int getSelRow() {
		return getLeadSelectionRow();
	}


	public int getRows() {
			return getRowCount();
	}

	public void InitSelection( int topic )  	{
		setSelectionRow( topic );
	}	

	
	public void selectAll() {
		
		// Starts at row 1, skipping row 0.
		setSelectionInterval( 1 , getRowCount() );
			
	}
	
	
	public void deselectAll() {
		
		clearSelection();
	}


	public void expandAll() {
		
		int i = 0;
		
		// The row count is re-read on each pass, so rows revealed by expanding are expanded too
		// and the whole tree ends open.
		do {
			expandRow( i );
			i++;
		} while (i < getRowCount());
		
	}
	
	public void collapseAll() {
		
		// Works bottom-up and stops before row 0, so the top row stays expanded.
		for( int i = (getRowCount()-1); 0 < i ; i-- ) {
			
			collapseRow( i );
		}
	}


      public void initSelection() {
		
		setSelectionRow( 1 );
		
	}
	
	public void setSelectionMatch ( String Data  ) {
		
		// Ancestors are expanded first because a row index exists only for a visible path.
		TreePath path = (TreePath) nodeHash.get( Data );
		makeVisible( path );
		int row = getRowForPath( path );
		setSelectionRow( row );
 		scrollPathToVisible( path );

	
	}


	public boolean selectNext() {
		
		if (!isSelectionEmpty()) {
			
			// Expanding the selected row makes its children the next rows, so repeated calls walk
			// the tree depth-first, wrapping to row 1 after the last row.
			int[] i = getSelectionRows();
			int j = i[0];
			expandRow( j );
			j++;
			if ( j < getRowCount() ) {			

				setSelectionRow( j );
				scrollRowToVisible( j );
			}
			else {
				setSelectionRow( 1 );
				scrollRowToVisible( 1 );
			}
			return true;
		}
		else
			return false;
	}


		public boolean selectPrevious() {
				
		if (!isSelectionEmpty()) {
			
			int j = getLeadSelectionRow();
			j-- ;
			if (!isExpanded( j )) {

				expandRow( j );
				while( isExpanded( j ) ) {
				
					j = getLeadSelectionRow();
					j-- ;
					expandRow( j );
				}
			}

			// Row 0 is never selected by stepping back.
			if ( j >= 1 ) {			

				setSelectionRow( j );
				scrollRowToVisible( j );				
			}

			return true;
		}
		else
			return false;
		
	}

	

		

  	
	public void resetFontSize( float size ) {

		  // deriveFont with a float changes only the point size, keeping family and style.
		  setFont( (getFont()).deriveFont( size ) );
	
	}


	public void resetFontFamily(String newFontFamily) {
			
		// Keeps the current style and whole-number size, replacing only the family.
		setFont( new Font( newFontFamily, getFont().getStyle(),
		getFont().getSize() ) );
	}
}
