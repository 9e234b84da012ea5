/*
 * Drives one reader window through the Edit, View, Notes and Help menus and through closing a
 * window, then checks the effects in the topic pane, the clipboard, the contents tree and the
 * files under the user folder. The window is started once for the class on a generated book and is
 * shared by every test. firstTopic returns it to topic 1 before each test, but files written by
 * one test (bookmgr.ini, A.ntf, br.ini, the cache) stay for later ones. Each check goes through
 * Gui, which runs code on the event thread and polls until a condition holds.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Edit, View, Notes and Help menus, and closing a window. */
class EditViewNotesTest {

    @TempDir
    static File dir;
    /**
     * user is the folder given after -c; the tests read bookmgr.ini, br.ini, A.ntf and the cache/
     * files from it.
     */
    static File user, book;
    static hlcBFrame f;

    @BeforeAll
    static void start() throws Exception {
        user = new File(dir, "user");
        book = Gui.book(dir, "A.BOO");
        // Gui.RUN is the run folder without its trailing slash.
        f = Gui.start(book.getPath(), "-d", Gui.RUN, "-c", user.getPath());
    }

    /**
     * Shows topic 1 and waits for its text, so each test starts from the same topic whatever the
     * previous test left shown.
     */
    @BeforeEach
    void firstTopic() {
        Gui.onEdt(() -> { f.displayTopic(1); return null; });
        Gui.shows(f, "Start topic text.");
    }

    /**
     * Reads the cached HTML of a topic. The file name is the topic number, '_', then the book path
     * with every '/' turned into '_'; for topic 3 of /t/A.BOO that gives cache/3__t_A.BOO.html.
     */
    static String cached(int topic) throws Exception {
        return new String(Files.readAllBytes(new File(user, "cache/" + topic + "_" + book.getPath().replace('/', '_') + ".html").toPath()));
    }

    @Test
    void copyAndTreeSelection() throws Exception {
        Gui.onEdt(() -> { f.topicbody.selectAll(); return null; });
        Gui.click(f.copyItem);
        // The clipboard can throw while busy or before the copy lands, so an exception only means
        // not yet.
        Gui.waitFor(() -> {
            try {
                return String.valueOf(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).contains("Start topic text.");
            } catch (Exception e) {
                return false;
            }
        });
        Gui.click(f.selectAllItem);
        // After Select All the selection count is one less than the row count.
        Gui.waitFor(() -> f.tocont.getSelectionCount() == f.tocont.getRowCount() - 1);
        Gui.click(f.deselectAllItem);
        Gui.waitFor(() -> f.tocont.getSelectionCount() == 0);
    }

    @Test
    void userDefinedDirectoriesAreSavedAsBookSearchPath() throws Exception {
        Gui.click(f.preferenceItem);
        Dialog d = Gui.dialog("User Defined Directories");
        JTree tree = Gui.find(d, hlcDTree.class, null);
        String target = dir.getCanonicalPath();
        // Each pass expands the collapsed rows on the way to dir, and the next pass sees the new
        // rows. Adding '/' before the prefix test stops a row such as /tm from matching /tmp/x:
        // "/tmp/x/" starts with "/tmp/" but not with "/tm/".
        Gui.waitFor(() -> {                          // open the folders down to dir and select it
            for (int r = 0; r < tree.getRowCount(); r++) {
                String p = ((DefaultMutableTreeNode) tree.getPathForRow(r).getLastPathComponent()).getUserObject().toString();
                if (p.equals(target)) {
                    tree.setSelectionRow(r);
                    return true;
                }
                if ((target + "/").startsWith(p.endsWith("/") ? p : p + "/") && tree.isCollapsed(r))
                    tree.expandRow(r);
            }
            return false;
        });
        Gui.click(Gui.find(d, JButton.class, "Add"));
        // The list holds the user folder already, so two entries means dir was added.
        Gui.waitFor(() -> Gui.find(d, JList.class, null).getModel().getSize() == 2);
        Gui.click(Gui.find(d, JButton.class, "Save"));
        Gui.waitFor(() -> !d.isShowing());
        // The saved value joins the entries with ';', with the user folder first.
        assertTrue(Files.readAllLines(new File(user, "bookmgr.ini").toPath()).contains(
            "Book Search Path=" + user.getCanonicalPath() + ";" + target));
    }

    @Test
    void missingConfigFileIsCreatedAndKeepsEveryOption() throws Exception {
        File run = new File(dir, "bare/run");                // no bookmgr.ini here or one folder up
        run.mkdirs();
        File data = new File(dir, "data");
        // The constructor runs on another thread because it waits on the Softcopy Reader question
        // and the directories dialog, which this thread then answers.
        java.util.concurrent.CompletableFuture<hlcconfig> made = java.util.concurrent.CompletableFuture.supplyAsync(
            () -> new hlcconfig(run.getPath() + "/", data.getPath() + "/", "", null));
        Gui.click(Gui.button("Softcopy Reader", "Yes"));
        Gui.close(Gui.dialog("User Defined Directories"));
        // Blocks until the constructor returns, after both dialogs are gone.
        hlcconfig config = made.get();
        assertEquals(run.getPath() + "/", config.runDir);
        File ini = new File(data, "bookmgr.ini");
        assertTrue(Files.readAllLines(ini.toPath()).contains("Book Search Path=" + data.getPath() + "/"));

        // an option the file lacks is added; other lines keep their text
        Files.write(ini.toPath(), List.of("[Reader settings]", "Book Search Path=/b\u00fccher"), java.nio.charset.Charset.defaultCharset());
        assertTrue(config.changeNotesPath("/notes"));
        assertEquals(List.of("[Reader settings]", "Book Search Path=/b\u00fccher", "Notes Search Path=/notes"),
            Files.readAllLines(ini.toPath(), java.nio.charset.Charset.defaultCharset()));
        // seekVar reads the option's value from the rewritten file.
        assertEquals("/b\u00fccher", config.seekVar("Book Search Path"));
    }

    @Test
    void viewTogglesAndFontsRerenderTheTopic() throws Exception {
        Gui.onEdt(() -> { f.displayTopic(3); return null; });
        Gui.shows(f, "Term");
        // By default the term follows an empty DT inside the DD.
        assertTrue(cached(3).contains("<DT> </DT><DD> Term"), cached(3));
        Gui.click(f.DLCompactItem);                  // definition lists not compact: the term goes in DT
        // (?s) lets '.' cross line ends, so the regex finds Term inside DT anywhere in the file.
        Gui.waitFor(() -> { try { return !cached(3).contains("<DT> </DT><DD> Term") && cached(3).matches("(?s).*<DT>[^<]*Term[^<]*</DT>.*"); } catch (Exception e) { return false; } });
        Gui.click(f.DLCompactItem);

        Gui.shows(f, "Unable to display");           // pictures in text: this book holds none
        Gui.click(f.viewPicInTextItem);
        // With pictures in text on, the message is gone and the REF:PICP1 link is shown instead.
        Gui.waitFor(() -> !f.topicbody.getText().contains("Unable to display") && f.topicbody.getText().contains("REF:PICP1"));
        Gui.click(f.viewPicInTextItem);
        Gui.shows(f, "Unable to display");

        Gui.click(f.oldBuildBookItem);
        Gui.waitFor(() -> { try { return cached(3).contains("MZ old book"); } catch (Exception e) { return false; } });
        Gui.click(f.oldBuildBookItem);

        // Setting the boxes on the event thread makes the topic render again. The cache then
        // records the topic font size and family, and the tree takes the contents size.
        Gui.onEdt(() -> { f.fontSizeChoices.setSelectedItem("20"); f.fontSizeChoicesTOC.setSelectedItem("18");
            f.fontFamilyChoices.setSelectedItem("Monospaced"); return null; });
        Gui.waitFor(() -> { try { return cached(3).contains("font-size:20;font-family:Monospaced"); } catch (Exception e) { return false; } });
        assertEquals(18, f.tocont.getFont().getSize());
    }

    /** The button of the dialog that shows the given icon file. */
    static JButton icon(Dialog d, String file) {
        // Looks only at the direct children of the content pane, and retries until a matching
        // button is there.
        return Gui.until(() -> {
            for (java.awt.Component c : ((javax.swing.JDialog) d).getContentPane().getComponents())
                if (c instanceof JButton && ((JButton) c).getIcon() != null
                    && ((javax.swing.ImageIcon) ((JButton) c).getIcon()).getDescription().endsWith(file))
                    return (JButton) c;
            return null;
        });
    }

    /**
     * The notes sit in A.ntf, named after the book A.BOO.
     */
    static String notesFile() throws Exception {
        return new String(Files.readAllBytes(new File(user, "A.ntf").toPath()));
    }

    /**
     * The Save click is queued, so the caller waits on its effects rather than on this method.
     */
    static void write(String text) {
        Dialog editor = Gui.dialog("Notes");
        Gui.onEdt(() -> { Gui.find(editor, JTextArea.class, null).setText(text); return null; });
        Gui.click(Gui.find(editor, JButton.class, "Save"));
    }

    @Test
    void notesAreWrittenShownListedAndOpened() throws Exception {
        Gui.click(f.newNoteItem);
        write("My note");
        // The first note of the book is shown in the topic as NOTE0; the second below becomes
        // NOTE1.
        Gui.shows(f, "NOTE0");
        assertTrue(notesFile().contains("My note"));

        Gui.onEdt(() -> { f.displayTopic(2); return null; });
        Gui.shows(f, "Setup words");
        Gui.click(f.notesListButton);
        Gui.click(icon(Gui.dialog("Notes"), "creatnot.gif"));    // a new note for the topic shown
        write("Second note");
        Gui.shows(f, "NOTE1");

        Gui.click(f.displayNotesItem);
        Dialog list = Gui.dialog("Notes");
        JList notes = Gui.find(list, JList.class, null);
        // Both notes are listed, in the order they were made.
        Gui.waitFor(() -> notes.getModel().getSize() == 2);
        Gui.onEdt(() -> { notes.setSelectedIndex(0); return null; });
        Gui.doubleClick(notes);                                  // goes to the note's topic
        Gui.shows(f, "Start topic text.");
        Gui.click(icon(list, "vwicn112.gif"));                    // next note
        Gui.waitFor(() -> notes.getSelectedIndex() == 1);
        JTextArea body = Gui.find(list, JTextArea.class, null);
        Gui.waitFor(() -> body.getText().equals("Second note"));
        Gui.onEdt(() -> { body.setText("Second note, changed"); return null; });
        Gui.click(icon(list, "savenote.gif"));
        // Saving writes the changed text to the notes file without closing the list.
        Gui.waitFor(() -> { try { return notesFile().contains("Second note, changed"); } catch (Exception e) { return false; } });
        Gui.click(icon(list, "vwicn111.gif"));                    // previous note
        Gui.waitFor(() -> notes.getSelectedIndex() == 0);
        // Deletes the note selected by the previous-note step, the first one, which is also
        // removed from the file.
        Gui.click(icon(list, "delete.gif"));
        Gui.waitFor(() -> notes.getModel().getSize() == 1);
        Gui.waitFor(() -> { try { return !notesFile().contains("My note"); } catch (Exception e) { return false; } });
        Gui.click(icon(list, "help.gif"));
        Gui.close(Gui.dialog("Help On Notes"));
        Gui.close(list);

        Gui.onEdt(() -> { f.displayTopic(2); return null; });
        // With the first note deleted, the remaining note answers to NOTE0 in topic 2.
        Gui.link(f, "NOTE0");
        Dialog opened = Gui.dialog("Notes");
        // until retries, since the text area may be filled after the dialog shows.
        assertEquals("Second note, changed", Gui.until(() -> Gui.find(opened, JTextArea.class, null).getText()));
        Gui.close(opened);
    }

    @Test
    void helpWindowsAndBrowser() throws Exception {
        Gui.click(f.getStartItem);
        Dialog start = Gui.dialog("Help On Softcopy Reader");
        assertTrue(Gui.until(() -> Gui.find(start, JEditorPane.class, null).getText().contains("Getting Started")));
        Gui.close(start);

        File args = new File(dir, "args");
        // The script writes each argument it gets on its own line to args, so the file shows what
        // URL the browser was started with.
        File browser = Books.text(dir, "browser", "#!/bin/sh\nprintf '%s\\n' \"$@\" > " + args + "\n");
        browser.setExecutable(true);
        f.setBrowserName(browser.getPath());
        hlcBrowserControl.main(new String[] {"http://example.test/"});
        // The script runs in its own process, so wait until the file has content.
        Gui.waitFor(() -> args.length() > 0);
        assertEquals(List.of("http://example.test/"), Files.readAllLines(args.toPath()));
    }

    @Test
    void bookmarkAndRecentBooksAreKeptWhenTheWindowCloses() throws Exception {
        List<java.awt.Frame> before = Gui.frames();
        Gui.click(f.usersGuideItem);
        hlcBFrame guide = Gui.newFrame(before);
        Gui.shows(guide, "This guide tells");
        Gui.onEdt(() -> { guide.displayTopic(2); return null; });
        Gui.shows(guide, "Choose File, then Open");
        Gui.click(guide.placeBookMarkItem);
        Gui.shows(guide, "bookmark.gif");
        Gui.click(guide.goToNextTopicItem);
        Gui.shows(guide, "Previous Topic and Next Topic");
        Gui.click(guide.goToBookMarkItem);
        Gui.shows(guide, "Choose File, then Open");
        Gui.click(guide.exitItem);
        Gui.waitFor(() -> !guide.isShowing());
        List<String> ini = Files.readAllLines(new File(user, "br.ini").toPath());
        // br.ini keeps the bookmark as the book path, a comma, then the topic number, here topic
        // 2.
        assertTrue(ini.contains(Books.RUN_DIR + "HLCRUG21.boo,2"), ini.toString());

        before = Gui.frames();
        Gui.click(f.usersGuideItem);                 // opens at the bookmark
        hlcBFrame again = Gui.newFrame(before);
        Gui.shows(again, "Choose File, then Open");
        Gui.shows(again, "bookmark.gif");
        Gui.click(again.removeBookMarkItem);
        Gui.waitFor(() -> !again.topicbody.getText().contains("bookmark.gif"));
        // The recent book entry in the File menu is labelled with the full book path.
        JMenuItem recent = Gui.find(again.fileMenu.getPopupMenu(), JMenuItem.class, Books.RUN_DIR + "HLCRUG21.boo");
        // Moving to topic 3 first shows that the recent entry opens the book at its start and not
        // at the current topic.
        Gui.onEdt(() -> { again.displayTopic(3); return null; });
        Gui.click(recent);
        Gui.shows(again, "This guide tells");
        Gui.close(again);
    }
}
