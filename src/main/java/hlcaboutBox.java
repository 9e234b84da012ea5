/*
 * Builds and shows a modal About dialog: one column of labels with the product, service and driver
 * levels, the running Java version and third-party notices, laid out in a GridLayout of 22 rows.
 * Clicking the blue link label asks hlcBrowserControl.displayURL to open the home page, and Escape
 * hides and disposes the dialog. Because the dialog is modal, the constructor does not return
 * until the dialog is closed.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class hlcaboutBox {
    /**
     * Shared with the listeners, which use it as the parent of the error message and as the window
     * to dispose.
     */
    protected JDialog theDialog;
    
    public hlcaboutBox( JFrame f ) {
        // The third argument makes the dialog modal.
        theDialog = new JDialog( f, "About Softcopy Reader", true );
	      // The cast relies on a JDialog's default content pane being a JPanel.
	      JPanel p = (JPanel)theDialog.getContentPane();
	      // 21 components are added, so one of the 22 equal-height rows stays empty; with these
	      // counts GridLayout computes a single column.
	      p.setLayout( new GridLayout( 22, 1 ) );
	      // Italic for the notice lines, bold for the version lines.
	      Font tlt = new Font ("Dialog", Font.ITALIC, 10) ;	
  	      Font lt = new Font ("Dialog", Font.BOLD, 10) ;	
	      
	      JLabel l1 = new JLabel("IBM Softcopy Reader 4.0");
	      l1.setFont(lt);
		  l1.setForeground(Color.black);
	      p.add(l1);
	      
		  JLabel serviceLevel = new JLabel("Service Level S021412");
		  serviceLevel.setFont(lt);
		  serviceLevel.setForeground(Color.black);
		  p.add(serviceLevel);
		      
		  JLabel driverLevel = new JLabel("Driver Level SCRV3_021412");
		  driverLevel.setFont(lt);
		  driverLevel.setForeground(Color.black);
		  p.add(driverLevel);
		  
	      JLabel l2 = new JLabel("Click the URL to go to our home page for latest release:");
	      l2.setFont(tlt);
		  l2.setForeground(Color.black);
	      p.add(l2);
	      
	      JLabel l3 = new JLabel("http://www.softcopyreader.example/software/office/bkmgr/softcopyread.html");
	      l3.setFont(tlt);
		  l3.setForeground(Color.blue);
	      p.add(l3);
	      
	      JLabel l4 = new JLabel("(C) Copyright IBM Corp. 1989, 2012.  All rights reserved.");
	      l4.setFont(tlt);
		  l4.setForeground(Color.black);
	      p.add(l4);

		  // Reports the version of the JVM actually running, read when the dialog is built.
		  JLabel l5 = new JLabel("Using Java version:"+System.getProperty("java.version"));
	      l5.setFont(tlt);
		  l5.setForeground(Color.black);
	      p.add(l5);

	      JLabel l6 = new JLabel("Portions");
	      l6.setFont(tlt);
		  l6.setForeground(Color.black);
	      p.add(l6);

	      JLabel l7 = new JLabel("Copyright 1991-1993");
	      l7.setFont(tlt);
		  l7.setForeground(Color.black);
	      p.add(l7);

	      JLabel l8 = new JLabel("ImageMark Software Labs, Inc.");
	      l8.setFont(tlt);
		  l8.setForeground(Color.black);
	      p.add(l8);

	      JLabel l9 = new JLabel("All rights reserved");
	      l9.setFont(tlt);
		  l9.setForeground(Color.black);
	      p.add(l9);

	      // Empty label used as a spacer row between the two notice blocks.
	      p.add(new JLabel(""));

	      // Each notice line is its own label because a plain JLabel shows one line of text per
	      // grid cell.
	      JLabel l10 = new JLabel("This product or tool uses or includes ");
	      l10.setFont(tlt);
		  l10.setForeground(Color.black);
	      p.add(l10);

	      JLabel l11 = new JLabel("IBM's XML4C XML Parser.  XML4C is     ");
	      l11.setFont(tlt);
		  l11.setForeground(Color.black);
	      p.add(l11);

	      JLabel l12 = new JLabel("based on open source software         ");
	      l12.setFont(tlt);
		  l12.setForeground(Color.black);
	      p.add(l12);

	      JLabel l13 = new JLabel("developed by the Apache Software      ");
	      l13.setFont(tlt);
		  l13.setForeground(Color.black);
	      p.add(l13);

	      JLabel l14 = new JLabel("Foundation (http://www.apache.org/)   ");
	      l14.setFont(tlt);
		  l14.setForeground(Color.black);
	      p.add(l14);

	      JLabel l15 = new JLabel("as the Xerces project.                ");
	      l15.setFont(tlt);
		  l15.setForeground(Color.black);
	      p.add(l15);

	      JLabel l16 = new JLabel("Copyright (c) 1999-2001 The Apache    ");
	      l16.setFont(tlt);
		  l16.setForeground(Color.black);
	      p.add(l16);

	      JLabel l17 = new JLabel("Software Foundation.  All rights      ");
	      l17.setFont(tlt);
		  l17.setForeground(Color.black);
	      p.add(l17);

	      JLabel l18 = new JLabel("reserved.                             ");
	      l18.setFont(tlt);
		  l18.setForeground(Color.black);
	      p.add(l18);

	      // Only the blue label reacts to clicks. Any exception from the browser call is shown as a
	      // message instead of being passed on.
	      l3.addMouseListener(new MouseAdapter() {
                 public void mouseClicked(MouseEvent evt) {
                     try {
                         hlcBrowserControl.displayURL("http://www.softcopyreader.example/software/applications/office/bkmgr/softcopyread.html");
                     } catch(Exception e) {
                         JOptionPane.showMessageDialog( theDialog, "URL is not accessable!", "IBM Softcopy Reader", JOptionPane.INFORMATION_MESSAGE);
                      }
                  }
		        });
		        
      	    // The key listener sits on the dialog itself, so Escape is caught only when key events
      	    // are delivered to the dialog.
      	    theDialog.addKeyListener(new KeyAdapter() {
            	public void keyPressed(KeyEvent evt) {
	               if ( evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                		theDialog.setVisible( false );
                		theDialog.dispose();
	               }
            	}
       	    }
			);
			
	      // pack sizes the dialog to the labels' preferred sizes before it is centered on f and
	      // shown.
	      theDialog.pack();
	      theDialog.setLocationRelativeTo( f );
		  theDialog.setVisible( true );
    }
	
}
