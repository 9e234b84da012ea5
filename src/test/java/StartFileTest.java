/*
 * Starts reader windows with different command-line options and drives the File menu: opening a
 * book, showing its description, saving a topic as HTML, and printing selected topics or the range
 * they span. start puts the book, -d and -c ahead of the options each test adds, and choose works
 * the file chooser of a dialog found by title. Each test closes the windows it opens.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starting the reader with its options, and the File menu. */
class StartFileTest {

    @TempDir
    static File dir;
    static File user, book;

    @BeforeAll
    static void books() throws Exception {
        user = new File(dir, "user");
        book = Gui.book(dir, "A.BOO");
    }

    static hlcBFrame start(String... options) {
        // The five fixed slots hold the book, -d, Gui.RUN, -c and the user folder, so the extra
        // options start at index 5; with no options the array has length 5.
        String[] args = new String[options.length + 5];
        args[0] = book.getPath();
        System.arraycopy(new String[] {"-d", Gui.RUN, "-c", user.getPath()}, 0, args, 1, 4);
        System.arraycopy(options, 0, args, 5, options.length);
        return Gui.start(args);
    }

    @Test
    void startWithoutBookOpensTheUsersGuide() {
        hlcBFrame f = Gui.start("-d", Gui.RUN, "-c", user.getPath());
        // With no book named, the reader opens HLCRUG21.boo from the run folder.
        assertEquals(Books.RUN_DIR + "HLCRUG21.boo", f.getBookName());
        Gui.shows(f, "This guide tells how to read online books");
        Gui.close(f);
    }

    @Test
    void startAtTopicReferenceOrSearch() {
        // -t opens a topic by number, -r by reference name, and -s starts a search, while -h names
        // the result row to select.
        hlcBFrame t = start("-t", "3.0");
        Gui.shows(t, "Menu item");
        hlcBFrame r = start("-r", "setup");
        Gui.shows(r, "Setup words here");
        hlcBFrame s = start("-h", "2.0 Setup", "-s", "001101110", "setup");
        Dialog d = Gui.dialog("Search Book");
        JList results = Gui.find(d, JList.class, null);
        assertEquals("2.0 Setup", Gui.until(() -> results.getSelectedValue()));
        assertTrue(Gui.find(d, JLabel.class, "3 Results.") != null);
        // The opened hit must carry JRSH0 together with the words around it.
        Gui.shows(s, "JRSH0");
        Gui.shows(s, "words here");
        for (java.awt.Window w : new java.awt.Window[] {t, r, s, d})
            Gui.close(w);
    }

    @Test
    void descriptionOfSeveralBooksFollowsTheChosenBook() throws Exception {
        System.load(Books.RUN_DIR + "libhlcwam.so");    // as main does
        java.util.Vector<String> names = new java.util.Vector<>();
        for (String b : new String[] {"C", "D"})
            names.add(Books.write(dir, b + ".BOO", "title=Book " + b + "\ncopyright=Copyright " + b + "\nsecurity=Security " + b,
                "*SH1", "*ST One", "*CHDLEVEL :H1", "*  Text.").getPath());
        // The dialog is built on the event thread with invokeLater, which leaves this thread free
        // to find it by title.
        javax.swing.SwingUtilities.invokeLater(() -> new hlcaboutBook(null, names, Books.RUN_DIR, user.getPath() + "/"));
        Dialog d = Gui.dialog("Book Description");
        javax.swing.JComboBox books = Gui.find(d, javax.swing.JComboBox.class, null);
        Gui.onEdt(() -> { books.setSelectedIndex(1); return null; });
        for (String label : new String[] {"Copyright D", "Security D", names.get(1)})
            assertTrue(Gui.find(d, JLabel.class, label) != null, label);
        Gui.close(d);
    }

    /** Approves the file chooser of the dialog with the given title on the given file. */
    static void choose(String title, File file) {
        Dialog d = Gui.dialog(title);
        JFileChooser chooser = Gui.find(d, JFileChooser.class, null);
        // approveSelection acts as pressing the chooser's approve button.
        Gui.onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
    }

    @Test
    void openDescribeSaveAndPrint() throws Exception {
        hlcBFrame f = start();
        Gui.shows(f, "Start topic text.");
        File other = Books.write(dir, "B.BOO", "title=Other Book\ndocnum=SC-B", "*SH1", "*ST Other", "*CHDLEVEL :H1", "*  Other text.");
        Gui.click(f.openItem);
        Dialog open = Gui.dialog("Open Book");
        JFileChooser chooser = Gui.find(open, JFileChooser.class, null);
        // The Open dialog's filter must take the .BOO file and refuse x.txt.
        assertTrue(chooser.getFileFilter().accept(other) && !chooser.getFileFilter().accept(new File(dir, "x.txt")));
        choose("Open Book", other);
        Gui.shows(f, "Other text.");
        assertEquals(other.getPath(), f.getBookName());

        Gui.click(f.bookDescItem);
        Dialog desc = Gui.dialog("Book Description");
        assertTrue(Gui.find(desc, JLabel.class, "Other Book") != null);
        assertTrue(Gui.find(desc, JLabel.class, "SC-B") != null);
        Gui.close(desc);

        File saved = new File(dir, "topic.htm");
        Gui.click(f.saveHTMLItem);
        choose("Save Topic HTML", saved);
        // The save is polled until the file holds data.
        Gui.waitFor(() -> saved.length() > 0);
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("Other text."));

        // print the selected topics, then the range they span, on the test printer
        Gui.onEdt(() -> { f.openBook(book.getPath()); f.tocont.expandAll(); return null; });
        for (String which : new String[] {"Selected", "Range"}) {
            // The two rows are selected again before each print.
            Gui.onEdt(() -> { f.tocont.setSelectionRows(new int[] {1, 3}); return null; });
            int printed = TestPrinter.pagesPrinted;
            Gui.click(f.printItem);
            Gui.click(Gui.button("Print", which));
            Gui.click(Gui.button("Print", "Print"));
            Gui.waitFor(() -> TestPrinter.pagesPrinted > printed);
            Gui.shows(f, "Start topic text.");   // the topic shows again after printing
            // The printed page is read back from the temp file in the cache that sorts last by
            // name.
            File[] temp = new File(user, "cache").listFiles((x, n) -> n.startsWith("temp"));
            java.util.Arrays.sort(temp);
            String page = new String(Files.readAllBytes(temp[temp.length - 1].toPath()));
            // topics 1.0 and 3.0 are selected; the range also takes 2.0
            assertTrue(page.contains("Start topic text.") && page.contains("Menu item")
                && page.contains("Setup words") == which.equals("Range"), page);
        }
        Gui.close(f);
    }
}
