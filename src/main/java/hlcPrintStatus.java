/**
 * Small fixed-size dialog showing printing progress: the constructor places one italic label at
 * absolute coordinates under a null layout, positions the dialog relative to the given frame and
 * shows it at once. updateStatus then replaces the label text with the current page number and
 * repaints the label.
 */
class hlcPrintStatus extends javax.swing.JDialog {

	 javax.swing.JLabel statusMessage;

    	public hlcPrintStatus(javax.swing.JFrame f) {
        	setTitle("Printing");
		setSize(263, 75);
                setResizable(false);
    
                getContentPane().setLayout(null);
    
		java.awt.Font lt = new java.awt.Font ("Dialog", java.awt.Font.ITALIC, 10);

       		statusMessage = new javax.swing.JLabel("Printing");
		statusMessage.setFont(lt);
    		statusMessage.setForeground(java.awt.Color.black);
                statusMessage.setSize(240, 13);
                statusMessage.setLocation(13, 24);
                getContentPane().add(statusMessage);


                setLocationRelativeTo(f);
                setVisible(true);
	}

	public void updateStatus(int pageNum) {
                statusMessage.setText("Printing page " + pageNum);
                statusMessage.repaint();
	}
}
