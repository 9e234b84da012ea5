/*
 * Follows everyday steps through the reader window and checks the outcome of each: the index
 * dialog, printing after a cancelled print, a link to a missing page, a search given at start-up,
 * and note icons after a note is deleted. The shared frame f is opened once on A.BOO. Tests that
 * need a large book build it with longBook and start their own frames, which they close at the
 * end.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Faults seen when the jobs were tried as a new user would, each through hlcBFrame. */
class NewUserFaultsTest {

    @TempDir
    static File dir;
    static File user, book;
    static hlcBFrame f;

    @BeforeAll
    static void start() throws Exception {
        user = new File(dir, "user");
        book = Gui.book(dir, "A.BOO");
        f = Gui.start(book.getPath(), "-d", Gui.RUN, "-c", user.getPath());
        Gui.shows(f, "Start topic text.");
    }

    /**
     * Shows a topic by its number on the event thread, then waits for the given text in it.
     */
    static void show(hlcBFrame frame, int topic, String text) {
        Gui.onEdt(() -> { frame.displayTopic(topic); return null; });
        Gui.shows(frame, text);
    }

    /** A book whose last topic ends in 1000 text lines after the given records. */
    static File longBook(String name, String line, String... head) throws Exception {
        String[] records = Arrays.copyOf(head, head.length + 1000);
        for (int i = head.length; i < records.length; i++)
            records[i] = "*  " + line + " " + i + ".";
        return Books.write(dir, name, "title=" + name, records);
    }

    @Test
    void indexWindowLeavesTheShownTopicCurrent() {
        show(f, 1, "Start topic text.");
        Gui.click(f.byIndexItem);
        Gui.close(Gui.dialog("Index"));
        Gui.click(f.goToNextTopicItem);
        Gui.shows(f, "Setup words here");
    }

    @Test
    void printAfterACancelledDialogPaginatesTheTopicPrinted() throws Exception {
        hlcBFrame p = Gui.start(longBook("P.BOO", "Long topic line", "*SH1.0", "*ST Short", "*CHDLEVEL :H1", "*  Short topic.",
            "*SH2.0", "*ST Long", "*CHDLEVEL :H1").getPath(), "-d", Gui.RUN, "-c", user.getPath());
        Gui.shows(p, "Short topic.");
        Gui.click(p.printItem);
        // The first print is cancelled at the Print dialog, and the wait until its Print button is
        // hidden makes sure that dialog is gone before topic 2 is shown.
        Gui.click(Gui.button("Print", "Current"));
        JButton print = Gui.button("Print", "Print");
        Gui.click(Gui.find(SwingUtilities.getWindowAncestor(print), JButton.class, "Cancel"));
        Gui.waitFor(() -> !print.isShowing());

        show(p, 2, "Long topic line 1006.");
        // pagesPrinted keeps counting across tests, so the count is read just before printing and
        // at least 4 more pages are required for the 1000-line topic.
        int printed = TestPrinter.pagesPrinted;
        Gui.click(p.printItem);
        Gui.click(Gui.button("Print", "Current"));
        Gui.click(Gui.button("Print", "Print"));
        Gui.waitFor(() -> TestPrinter.pagesPrinted >= printed + 4);
        Gui.close(p);
    }

    @Test
    void missingSlashLinkTargetIsReported() {
        show(f, 1, "Start topic text.");
        Gui.link(f, new File(dir, "no-such-page.html").getPath());
        assertTrue(Gui.message("Softcopy Reader").startsWith("Cannot open URL"));
        Gui.shows(f, "Start topic text.");
    }

    @Test
    void startWithSearchHighlightsTopicOneEveryTime() throws Exception {
        File lamps = longBook("L.BOO", "A lamp on line", "*SH1.0", "*ST Lamps", "*CHDLEVEL :H1");
        // Cached HTML of topic 1 under the user folder, named with 1_ and the book path with each
        // slash turned into an underscore.
        File cache = new File(user, "cache/1_" + lamps.getPath().replace('/', '_') + ".html");
        for (int i = 0; i < 3; i++) {
            // Deleting the cache each round makes topic 1 be written again, which the helper
            // thread watches for.
            cache.delete();
            // once topic 1 is being written, the event thread is kept busy, as at a cold start,
            // until the redisplay with its hits has begun
            new Thread(() -> {
                // Waits up to 10 s for the cache file, then queues a task that holds the event
                // thread until the file has been seen non-empty and then empty again, or 2 s have
                // passed.
                long end = System.currentTimeMillis() + 10000;
                while (!cache.exists() && System.currentTimeMillis() < end)
                    Gui.pause(1);
                SwingUtilities.invokeLater(() -> {
                    boolean written = false;
                    for (long busy = System.currentTimeMillis() + 2000; !(written && cache.length() == 0)
                            && System.currentTimeMillis() < busy; Gui.pause(2))
                        written |= cache.length() > 0;
                });
            }).start();
            // -s with an option string followed by the term lamp starts the reader with a search
            // already under way.
            hlcBFrame s = Gui.start(lamps.getPath(), "-d", Gui.RUN, "-c", user.getPath(), "-s", "001011100", "lamp");
            Dialog d = Gui.dialog("Search Book");
            // All three rounds must show JRSH0 in topic 1, so a highlight lost only some of the
            // time is still caught.
            Gui.shows(s, "JRSH0");
            Gui.close(d);
            Gui.close(s);
        }
    }

    /** Opens the note icon of the topic shown and returns the note's text. */
    static String openNoteIcon() {
        // The first NOTE followed by digits in the shown HTML is the icon's link target, and
        // following it opens the Notes dialog for that note.
        Matcher m = Pattern.compile("NOTE\\d+").matcher(Gui.shows(f, "NOTE"));
        assertTrue(m.find());
        Gui.link(f, m.group());
        Dialog d = Gui.dialog("Notes");
        String text = Gui.until(() -> Gui.find(d, JTextArea.class, null).getText());
        Gui.close(d);
        return text;
    }

    @Test
    void noteIconsOpenTheirOwnNotesAfterADelete() {
        String[] texts = {"Start topic text.", "Setup words here", "Menu item"};
        // Notes are added to topics 1 to 3 in turn, and each topic then shows an icon numbered
        // from NOTE0 up.
        for (int t = 1; t <= 3; t++) {
            show(f, t, texts[t - 1]);
            Gui.click(f.newNoteItem);
            EditViewNotesTest.write("Note " + t);
            Gui.shows(f, "NOTE" + (t - 1));
        }
        show(f, 1, "Start topic text.");
        Gui.click(f.displayNotesItem);
        Dialog list = Gui.dialog("Notes");
        JList notes = Gui.find(list, JList.class, null);
        Gui.waitFor(() -> notes.getModel().getSize() == 3);
        // Deleting the first row leaves two notes, and the icons on topics 2 and 3 must still open
        // Note 2 and Note 3.
        Gui.onEdt(() -> { notes.setSelectedIndex(0); return null; });
        Gui.click(EditViewNotesTest.icon(list, "delete.gif"));
        Gui.waitFor(() -> notes.getModel().getSize() == 2);
        Gui.close(list);

        show(f, 2, "Setup words here");
        assertEquals("Note 2", openNoteIcon());
        show(f, 3, "Menu item");
        assertEquals("Note 3", openNoteIcon());
    }
}
