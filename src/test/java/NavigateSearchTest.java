/*
 * Drives one reader window, opened once on a generated book in a temporary folder, through the
 * contents tree, the topic lists, the history buttons, Go To Topic ID, book search and the links
 * inside a topic, and judges each step by the text that then shows. All tests share the frame f,
 * and firstTopic puts topic 1 back before every test so each starts from the same page. Dialogs
 * are found by their title, and a row in their list or tree is selected and then opened by a
 * double click; pick wraps this for the list dialogs.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Navigate and Search menus and the links inside a topic. */
class NavigateSearchTest {

    @TempDir
    static File dir;
    /**
     * The one reader window that every test drives; no test in this class closes it.
     */
    static hlcBFrame f;

    @BeforeAll
    static void start() throws Exception {
        // The book path comes first, then -d with Gui.RUN and -c with a user folder under dir, so
        // cached topics and user data stay inside the temporary folder.
        f = Gui.start(Gui.book(dir, "A.BOO").getPath(), "-d", Gui.RUN, "-c", new File(dir, "user").getPath());
        // Blocks until topic 1 is shown, so no test starts while the book is still loading.
        Gui.shows(f, "Start topic text.");
    }

    @BeforeEach
    void firstTopic() {
        // Gui.onEdt runs the call on the event thread and takes a lambda that returns a value,
        // hence the return null.
        Gui.onEdt(() -> { f.displayTopic(1); return null; });
        Gui.shows(f, "Start topic text.");
    }

    /** Picks the row of the list in the dialog with the given title that starts with row, by a double click. */
    static void pick(String title, String row) {
        Dialog d = Gui.dialog(title);
        JList list = Gui.find(d, JList.class, null);
        // Selecting inside waitFor repeats the scan until the list has been filled; if several
        // rows match, the last one stays selected, and the wait ends once any row is selected.
        Gui.waitFor(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (String.valueOf(list.getModel().getElementAt(i)).trim().startsWith(row))
                    list.setSelectedIndex(i);
            return list.getSelectedIndex() >= 0;
        });
        // The double click on the selected row opens its topic, and only then is the dialog
        // closed.
        Gui.doubleClick(list);
        Gui.close(d);
    }

    @Test
    void contentsTreeAndTopicLists() {
        Gui.click(f.collapseAllItem);
        // The row counts pin the shape of the test book's tree: 5 visible rows when collapsed and
        // 7 after expand all, the extra rows being nodes that sat under a collapsed parent.
        Gui.waitFor(() -> f.tocont.getRowCount() == 5);     // 2.0 is under 1.0
        Gui.click(f.expandAllItem);
        Gui.waitFor(() -> f.tocont.getRowCount() == 7);
        // In the fully expanded tree, row 2 holds topic 2.0, which the setup text shown after the
        // double click confirms.
        Gui.onEdt(() -> { f.tocont.setSelectionRow(2); return null; });
        Gui.doubleClick(f.tocont);
        Gui.shows(f, "Setup words here");

        Gui.click(f.topicsButton);
        // The Topics button opens a separate contents dialog with its own JTree, and its rows are
        // matched by the label prefix 3.0.
        Dialog toc = Gui.dialog("Table of Contents");
        JTree tree = Gui.find(toc, JTree.class, null);
        Gui.onEdt(() -> {
            for (int r = 0; r < tree.getRowCount(); r++)
                if (tree.getPathForRow(r).getLastPathComponent().toString().startsWith("3.0"))
                    tree.setSelectionRow(r);
            return null;
        });
        Gui.doubleClick(tree);
        Gui.shows(f, "Menu item");
        Gui.close(toc);

        Gui.click(f.byTopicsSeenItem);
        hlctopicHistory seen = (hlctopicHistory) Gui.dialog("Topics Seen");
        JList rows = Gui.find(seen, JList.class, null);
        // The row count is read before addTopic is called, so an unchanged size afterwards proves
        // that the call added nothing.
        int seenRows = Gui.until(() -> rows.getModel().getSize());
        Gui.onEdt(() -> { seen.addTopic("9.9 None", -1); return null; });   // no row selected: nothing to add
        assertEquals(seenRows, rows.getModel().getSize());
        pick("Topics Seen", "1.0 Start");
        Gui.shows(f, "Start topic text.");

        Gui.click(f.backButton);                    // history: ..., 2.0, 3.0
        Gui.shows(f, "Setup words here");
        // Forward returns to 3.0, the later entry in the history.
        Gui.click(f.forwardButton);
        Gui.shows(f, "Menu item");

        // Next topic from 3.0 reaches the page that holds the figure caption, and the Previous
        // button returns to 3.0.
        Gui.click(f.goToNextTopicItem);
        Gui.shows(f, "Figure 1. Setup");
        Gui.click(f.previousTopicButton);
        Gui.shows(f, "Menu item");
    }

    @Test
    void revisionFigureTableAndIndexLists() {
        Gui.click(f.byRevisionsItem);
        pick("Revisions", "2.0 Setup");
        Gui.shows(f, "Setup words here");
        // firstTopic is called directly between the list dialogs, so each pick has to move away
        // from the start page and the setup text proves the jump.
        firstTopic();
        Gui.click(f.byFiguresItem);
        pick("Figures", "Figure 1.");
        Gui.shows(f, "Setup words here");
        firstTopic();
        Gui.click(f.byTablesItem);
        pick("Tables", "Table 1.");
        Gui.shows(f, "Setup words here");
        firstTopic();
        Gui.click(f.byIndexItem);
        Dialog index = Gui.dialog("Index");
        hlcHelperPane pane = Gui.find(index, hlcHelperPane.class, null);
        // The index page carries TOCI:2.0 as a link target, and firing an ACTIVATED HyperlinkEvent
        // on the pane follows it without a mouse.
        assertTrue(pane.getText().contains("TOCI:2.0"));
        Gui.onEdt(() -> { pane.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(pane,
            javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, "TOCI:2.0")); return null; });
        Gui.shows(f, "Setup words here");
        Gui.close(index);
    }

    @Test
    void goToTopicId() {
        // 3.0 is entered first and then 9.9; the unknown id only brings up a message and the
        // window keeps 3.0 shown, which the last check proves.
        for (String id : new String[] {"3.0", "9.9"}) {
            Gui.click(f.goToTopicIDItem);
            Dialog d = Gui.dialog("Go To Topic ID");
            Gui.onEdt(() -> { Gui.find(d, JTextField.class, null).setText(id); return null; });
            Gui.click(Gui.find(d, JButton.class, "OK"));
        }
        assertEquals("Topic 9.9 not found.", Gui.message("Softcopy Reader"));
        Gui.shows(f, "Menu item");
    }

    @Test
    void searchShowsResultsAndHighlightsHits() {
        Gui.click(f.searchButton);
        Dialog d = Gui.dialog("Search Book");
        JList results = Gui.find(d, JList.class, null);
        // The toggle buttons are collected on the event thread in component order, which is the
        // order the comment below lists.
        JToggleButton[] modes = Gui.onEdt(() -> { java.util.List<JToggleButton> l = new java.util.ArrayList<>();
            collect(d, l); return l.toArray(new JToggleButton[0]); });
        // modes: exact, exact ignoring case, fuzzy, sequence, importance, titles, text, words
        Gui.onEdt(() -> { Gui.find(d, JTextField.class, null).setText("setup"); return null; });
        Gui.click(modes[0]);                        // exact: only "setup", in topic 2
        Gui.click(Gui.find(d, JButton.class, "Search"));
        // The result list is polled because it fills after the click, and it must end with exactly
        // the one row 2.0 Setup.
        Gui.waitFor(() -> results.getModel().getSize() == 1 && "2.0 Setup".equals(results.getModel().getElementAt(0)));
        Gui.click(modes[2]);                        // fuzzy: topic 2 and the figure and table lists
        Gui.click(Gui.find(d, JButton.class, "Search"));
        Gui.waitFor(() -> results.getModel().getSize() == 3);
        assertTrue(Gui.find(d, javax.swing.JLabel.class, "3 Results.") != null);

        Gui.onEdt(() -> { results.setSelectedIndex(0); return null; });
        Gui.doubleClick(results);
        // Opening the first hit must keep the words around it in the returned topic text, so
        // marking the hit drops no text.
        String html = Gui.shows(f, "JRSH2");
        assertTrue(html.contains("words here"), html);
        // F3 moves to the next hit in the topic, which enables Previous match; F2 goes back to the
        // first hit, and there Previous match is disabled again.
        Gui.click(f.goToNextMatchItem);             // F3
        Gui.waitFor(() -> f.goToPrevMatchItem.isEnabled());
        Gui.click(f.goToPrevMatchItem);             // F2
        Gui.waitFor(() -> !f.goToPrevMatchItem.isEnabled());

        // The match buttons step through the result list itself, as the selected index moving from
        // 0 to 1 and back shows.
        Gui.click(f.nextMatchButton);               // next topic match
        Gui.waitFor(() -> results.getSelectedIndex() == 1);
        Gui.click(f.prevMatchButton);
        Gui.waitFor(() -> results.getSelectedIndex() == 0);

        Gui.click(Gui.find(d, JButton.class, "Close"));
        // Close only hides the dialog and keeps its results, so the results button stays enabled
        // and Display Search Results shows the same dialog d again with the query in its title.
        Gui.waitFor(() -> !d.isShowing() && f.searchResultsButton.isEnabled());
        Gui.click(f.dispSearchResultsItem);
        Gui.waitFor(() -> d.isShowing() && ((Dialog) d).getTitle().startsWith("Search Results - setup"));

        // Search Book reopens the same dialog d, and the Help, mode and Reset clicks below work on
        // it.
        Gui.click(f.searchBookItem);
        Gui.click(Gui.find(d, JButton.class, "Help"));
        Gui.close(Gui.dialog("Help On Searching a Book"));
        Gui.click(modes[0]);
        Gui.click(Gui.find(d, JButton.class, "Reset"));
        // the options reported on close are the defaults that Reset shows
        Gui.waitFor(() -> "001011100".equals(((hlcsearchBook) d).getSearchOptions()));
        // Reset also empties the result list and disables the next match button, while the query
        // history keeps setup as its first entry.
        Gui.waitFor(() -> results.getModel().getSize() == 0 && !f.nextMatchButton.isEnabled());
        javax.swing.JComboBox history = Gui.find(d, javax.swing.JComboBox.class, null);
        assertEquals("setup", history.getItemAt(0));
        Gui.close(d);
    }

    /**
     * Walks the component tree depth first, adding each JToggleButton and descending into every
     * other container; the children of a toggle button are not searched.
     */
    private static void collect(java.awt.Container c, java.util.List<JToggleButton> l) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JToggleButton)
                l.add((JToggleButton) k);
            else if (k instanceof java.awt.Container)
                collect((java.awt.Container) k, l);
        }
    }

    @Test
    void linksInsideTopics() throws Exception {
        // Topic 3 carries the links; each Gui.link follows a target as a click on it would, and
        // the text shown next proves where it led.
        Gui.onEdt(() -> { f.displayTopic(3); return null; });
        String html = Gui.shows(f, "MITEM:1.0");
        assertTrue(html.contains("http://example.test/page"), html);
        Gui.link(f, "MITEM:1.0");
        Gui.shows(f, "Start topic text.");
        Gui.link(f, "TOCI:3.0");
        Gui.shows(f, "Menu item");
        Gui.link(f, "REF:SETUP");
        Gui.shows(f, "Setup words here");
        // An ERR= target shows its text in a Softcopy Reader message instead of moving to a topic.
        Gui.link(f, "ERR=Not here.");
        assertEquals("Not here.", Gui.message("Softcopy Reader"));

        File ran = new File(dir, "ran");
        // The script writes its first argument to ran; the first PROG link is declined with No and
        // only the second is approved, and the content hello plus a newline proves that the
        // argument was passed.
        File prog = Books.text(dir, "prog", "#!/bin/sh\necho \"$1\" > " + ran + "\n");
        prog.setExecutable(true);
        Gui.link(f, "PROG:" + prog + " hello");
        Gui.click(Gui.button("Start Program", "No"));
        Gui.link(f, "PROG:" + prog + " hello");     // runs only once the user agrees
        Gui.click(Gui.button("Start Program", "Yes"));
        Gui.waitFor(() -> ran.length() > 0);
        assertEquals("hello\n", new String(java.nio.file.Files.readAllBytes(ran.toPath())));

        File page = Books.text(dir, "page.html", "<html><body>Relative page</body></html>");
        // A plain file path as the target is opened as a page in the reader.
        Gui.link(f, page.getPath());
        Gui.shows(f, "Relative page");

        // a reference into a book that the calling shelf does not hold: the other shelves are searched
        Books.text(dir, "shelf.bks", "BKSHELF=S\nBKIBOOKS=1\nSHSC-B\nST  Other\nBKNAME=B\nBKDATETIME=12/01/26 10:00:00\n");
        // B.BOO's second topic carries the record *SRPART, the PART that the BREF link asks for
        // through the shelf entry SC-B.
        Books.write(dir, "B.BOO", "title=Other", "*SH1", "*ST One", "*  One text.", "*SH2", "*ST Two", "*SRPART", "*  Part text.");
        // The frames are listed before the link so that Gui.newFrame can pick out the window the
        // link opens.
        java.util.List<java.awt.Frame> before = Gui.frames();
        Gui.link(f, "BREF=SC-B/PART");
        // The reader asks before opening the other book, and Yes lets it go ahead.
        Gui.click(Gui.button("Softcopy Reader", "Yes"));
        hlcBFrame other = Gui.newFrame(before);
        Gui.shows(other, "Part text.");
        Gui.close(other);

        // REF:PICP1 leads to a picture the reader cannot convert, and the error message ends with
        // that reason.
        Gui.link(f, "REF:PICP1");
        assertTrue(Gui.message("Error").endsWith("Graphics conversion not supported."));
    }
}
