/*
 * Opens one reader window on A.BOO, with a user folder and a shelf file path under a temporary
 * folder, and checks in turn the user data folder and its cache, the book name taken from the
 * arguments, the redisplay after a bookmark is removed, a book link resolved through the shelf,
 * and the paths handed to an outside browser.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Faults that broke the reader's jobs on Linux, each through hlcBFrame. */
class ReaderFaultsTest {

    @TempDir
    static File dir;
    static File user, book;
    static hlcBFrame f;

    @BeforeAll
    static void start() throws Exception {
        user = new File(dir, "user");
        book = Gui.book(dir, "A.BOO");
        // -b points at shelf.bks in dir, which bookLinkSearchesTheLinkingBooksFolder writes.
        f = Gui.start(book.getPath(), "-d", Gui.RUN, "-c", user.getPath(), "-b", new File(dir, "shelf.bks").getPath());
        Gui.shows(f, "Start topic text.");
    }

    @Test
    void userDataDirectoryStaysAfterTheBookOpens() {
        // The stored folder ends in a slash, and the cache file name is 1_ followed by the book
        // path with each slash turned into an underscore.
        assertEquals(user.getPath() + "/", hlcBFrame.userDataDirectory);
        assertTrue(new File(user, "cache/1_" + book.getPath().replace('/', '_') + ".html").exists());
    }

    @Test
    void dashCAndItsFolderAreNoBookName() {
        // The book name must be A.BOO's path even though -c and its folder follow it on the
        // command line.
        assertEquals(book.getPath(), f.getBookName());
    }

    @Test
    void forcedRedisplayShowsTheRewrittenTopic() {
        Gui.click(f.placeBookMarkItem);
        Gui.shows(f, "bookmark.gif");
        Gui.click(f.removeBookMarkItem);
        // Removing the bookmark must redraw the topic without the icon while its text stays.
        Gui.waitFor(() -> !f.topicbody.getText().contains("bookmark.gif") && f.topicbody.getText().contains("Start topic"));
    }

    @Test
    void bookLinkSearchesTheLinkingBooksFolder() throws Exception {
        Books.text(dir, "shelf.bks", "BKSHELF=S\nBKIBOOKS=1\nSHSC-B\nST  Other\nBKNAME=B\nBKDATETIME=12/01/26 10:00:00\n");
        File other = Gui.book(dir, "B.BOO");
        java.util.List<java.awt.Frame> before = Gui.frames();
        Gui.link(f, "BOOK=SC-B");
        hlcBFrame second = Gui.newFrame(before);
        assertEquals(other.getPath(), second.getBookName());
        Gui.onEdt(() -> { second.dispose(); return null; });
    }

    @Test
    void browserGetsPlainPaths() throws Exception {
        File args = new File(dir, "args");
        // A script that appends each argument on its own line to args, so the lines read back are
        // exactly the arguments it was given.
        File browser = Books.text(dir, "browser", "#!/bin/sh\nprintf '%s\\n' \"$@\" >> " + args + "\n");
        browser.setExecutable(true);
        f.setBrowserName(browser.getPath());
        Gui.link(f, "http://example.test/page");
        Gui.waitFor(() -> args.length() > 0);
        // A web link reaches the browser as the redirect page in the user cache folder, not as the
        // address itself.
        assertEquals(List.of(user.getPath() + "/cache/redirect.html"), Files.readAllLines(args.toPath()));
        args.delete();

        Gui.click(f.aboutItem);
        java.awt.Dialog about = Gui.dialog("About");
        javax.swing.JLabel l = Gui.until(() -> Gui.find(about, javax.swing.JLabel.class,
            "http://www.softcopyreader.example/software/office/bkmgr/softcopyread.html"));
        // Calls the label's mouse listeners directly with a click event, as a user click would.
        Gui.onEdt(() -> {
            for (java.awt.event.MouseListener m : l.getMouseListeners())
                m.mouseClicked(new java.awt.event.MouseEvent(l, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            return null;
        });
        Gui.waitFor(() -> args.length() > 0);
        // The browser must receive exactly the address given here, which differs from the text the
        // label shows.
        assertEquals(List.of("http://www.softcopyreader.example/software/applications/office/bkmgr/softcopyread.html"),
            Files.readAllLines(args.toPath()));
        Gui.onEdt(() -> { about.dispose(); return null; });
    }
}
