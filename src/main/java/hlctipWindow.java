/*
 * Pops up a borderless window at the given screen point, showing the text centred in a small font
 * on a light blue background with a black border; it shows itself as soon as it is built.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class hlctipWindow extends JWindow {

    public hlctipWindow(String text,int x, int y) {
        JLabel wText = new JLabel(text);
        super.getContentPane().add(wText,BorderLayout.CENTER);
        wText.setFont(new Font("Sans-serif",Font.PLAIN,9));
        wText.setHorizontalAlignment(SwingConstants.CENTER);
        wText.setVerticalAlignment(SwingConstants.CENTER);
        // The font is set before this line so the preferred size measures the small text, and 10
        // pixels of width and 5 of height pad it.
        super.setBounds(x,y,(int)wText.getPreferredSize().getWidth()+10,(int)wText.getPreferredSize().getHeight()+5);
        ((JPanel)super.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.black,1));
        super.getContentPane().setBackground(new Color(200,200,255));
        super.setVisible(true);
    }

}
