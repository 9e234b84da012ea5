import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Looks for a book on every bookshelf (.bks, .xks) in the given folders. A book matches when its
 * document number, name and title fit the three patterns ('*' stands for any characters, case
 * is ignored) and its .boo file is found in one of the folders. One match is taken as it is;
 * several are offered in a modal list. All of this happens in the constructor.
 */
public class hlcBookFinder {

    private Vector files = new Vector();
    private Vector rows = new Vector();
    private String selectedFile = "";

    public hlcBookFinder(Vector dirs, String docPattern, String namePattern, String titlePattern, JFrame owner) {
        Pattern doc = toPattern(docPattern), name = toPattern(namePattern), title = toPattern(titlePattern);
        for (int d = 0; d < dirs.size(); d++) {
            File[] shelves = new File(dirs.elementAt(d).toString()).listFiles();
            for (int s = 0; shelves != null && s < shelves.length; s++) {
                String shelfName = shelves[s].getName().toUpperCase();
                if (!shelfName.endsWith(".BKS") && !shelfName.endsWith(".XKS"))
                    continue;
                try {
                    collect(new hlcjshelf(shelves[s].getPath(), true, "", ""), dirs, doc, name, title);
                } catch (Exception e) {
                    // a shelf that cannot be read is skipped
                }
            }
        }
        if (files.size() == 1)
            selectedFile = files.elementAt(0).toString();
        else if (files.size() > 1)
            choose(owner);
    }

    /** Adds the shelf's .boo books that match the patterns and whose file is found. */
    private void collect(hlcjshelf js, Vector dirs, Pattern doc, Pattern name, Pattern title) throws Exception {
        for (int i = 0; i < js.getDocNumbers().size(); i++) {
            String docNum = js.getDocNumbers().elementAt(i).toString();
            String bookName = js.getNames().elementAt(i).toString();
            String bookTitle = js.getDescriptions().elementAt(i).toString().trim();
            if (!js.getFileNames().elementAt(i).toString().toLowerCase().endsWith(".boo")
                || !doc.matcher(docNum).matches() || !name.matcher(bookName).matches()
                || !title.matcher(bookTitle).matches())
                continue;
            String file = js.findFileForBook(dirs, bookName, "NAME");
            if (file.length() > 0 && !files.contains(file)) {
                files.addElement(file);
                rows.addElement(docNum + "   " + bookTitle + "   " + file);
            }
        }
    }

    private static Pattern toPattern(String p) {
        StringBuffer regex = new StringBuffer();
        String[] parts = p.split("\\*", -1);
        for (int i = 0; i < parts.length; i++)
            regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

    private void choose(JFrame owner) {
        final JDialog dialog = new JDialog(owner, "Select a Book", true);
        final JList list = new JList(rows);
        list.setSelectedIndex(0);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (list.getSelectedIndex() >= 0)
                    selectedFile = files.elementAt(list.getSelectedIndex()).toString();
                dialog.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(500, 250);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    public String getSelectedFile() {
        return selectedFile;
    }

    public int getSelectionNo() {
        return files.size();
    }
}
