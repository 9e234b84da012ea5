/*
 * Writes shelf files into a fresh temporary folder and reads them through hlcjshelf, both in the
 * BKS text form and in the XKS form that saveShelf writes. It checks titles, MIME types, file
 * names and the lookup of a book file by its document number. hlcBookFinder is tested across two
 * folders with no match, one match and two matches, the last answered through its selection
 * dialog, and hlcbooFilter for the Open dialog is checked on its own.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bookshelves, the links between books that rest on them, and the .boo filter of File > Open. */
class ShelfTest {

    /**
     * Not static, so each test gets its own empty folder.
     */
    @TempDir
    File dir;

    /**
     * One shelf, MYSHELF, with one book: the SH line holds the number SC34-0001-00 that
     * findFileForBook is queried with, ST the title that is read back, and DOSNAME the file
     * BOOKONE.BOO.
     */
    private static final String BKS = "BKSHELF=MYSHELF\nBKSTITLE=My shelf\nBKSDATETIME=12/01/26 10:00:00\n"
        + "BKSINDEX=\nBKIDATETIME=\nBKSLEXIS=\nBKIBOOKS=0\n"
        + "SHSC34-0001-00\nST  First book\nBKNAME=BOOKONE\nBKDATETIME=12/01/26 10:00:00\nDOSNAME=BOOKONE.BOO\nBKFLAG=I\n";

    /**
     * The folder list in the raw Vector form that findFileForBook and hlcBookFinder take.
     */
    private Vector dirs() {
        Vector v = new Vector();
        v.add(dir.getPath());
        return v;
    }

    @Test
    void bookLinkFindsTheBookThroughBksAndXksShelves() throws Exception {
        File book = Books.write(dir, "BOOKONE.BOO", "title=First book");
        File bks = Books.text(dir, "my.bks", BKS);
        hlcjshelf js = new hlcjshelf(bks.getPath(), true, Books.RUN_DIR, dir.getPath() + "/");
        // A lookup by document number returns the full path of the book file in dir.
        assertEquals(book.getPath(), js.findFileForBook(dirs(), "SC34-0001-00", "DOC NUMBER"));
        assertEquals("First book", js.getDocumentInstanceTitles().elementAt(0));

        // the same shelf saved as .xks and read back through XKShelf
        File xks = new File(dir, "my.xks");
        // Saving under a name that ends in .xks must give a file that the same constructor reads
        // back with the same name, title and lookup.
        js.saveShelf(xks.getPath());
        hlcjshelf xs = new hlcjshelf(xks.getPath(), true, Books.RUN_DIR, dir.getPath() + "/");
        assertEquals("MYSHELF", xs.getShelfName());
        assertEquals("First book", xs.getDocumentInstanceTitles().elementAt(0));
        assertEquals(book.getPath(), xs.findFileForBook(dirs(), "SC34-0001-00", "DOC NUMBER"));
        // An unknown number gives an empty string, not null.
        assertEquals("", xs.findFileForBook(dirs(), "SC99", "DOC NUMBER"));
    }

    @Test
    void shelfSavedAgainKeepsItsBooks() throws Exception {
        File bks = Books.text(dir, "my.bks", BKS);
        hlcjshelf js = new hlcjshelf(Books.RUN_DIR, dir.getPath() + "/");
        js.readBookInfo(bks.getPath());
        // After the two-argument constructor, readBookInfo fills the shelf from the BKS file, and
        // the book gets the type APPLICATION/X-BOO.
        assertEquals("APPLICATION/X-BOO", js.getDocumentInstanceMimeTypes().elementAt(0));
        js.saveShelf(bks.getPath());                // BKS: the title keeps its text
        assertEquals("First book", new hlcjshelf(bks.getPath(), true, Books.RUN_DIR, dir.getPath() + "/")
            .getDocumentInstanceTitles().elementAt(0));

        // an XKS shelf saved over itself in a folder on another file system than the temporary files
        org.junit.jupiter.api.Assumptions.assumeTrue(new File("/dev/shm").canWrite());
        File shm = java.nio.file.Files.createTempDirectory(java.nio.file.Paths.get("/dev/shm"), "shelf").toFile();
        try {
            File xks = new File(shm, "my.xks");
            // The second save replaces a file that already exists there.
            for (int i = 0; i < 2; i++)
                js.saveShelf(xks.getPath());
            hlcjshelf xs = new hlcjshelf(xks.getPath(), true, Books.RUN_DIR, dir.getPath() + "/");
            // The name comes back as BOOKONE.boo, with a lower-case extension, although the shelf
            // gives BOOKONE.BOO.
            assertEquals(java.util.List.of("BOOKONE.boo"), xs.getDocumentInstanceFileNames());
        } finally {
            // The folder lies outside the @TempDir, so it is emptied and removed here.
            for (File f : shm.listFiles())
                f.delete();
            shm.delete();
        }
    }

    @Test
    void unreadableXksShelfIsReported() throws Exception {
        // Text that is not well-formed XML; the exception must not blame a missing local DTD.
        File bad = Books.text(dir, "bad.xks", "<shelf");
        XKOopsException e = org.junit.jupiter.api.Assertions.assertThrows(XKOopsException.class,
            () -> new hlcjshelf(bad.getPath(), true, Books.RUN_DIR, dir.getPath() + "/"));
        assertFalse(e.noLocalDTD);
    }

    @Test
    void bookFinderSearchesTheOtherShelves() throws Exception {
        File other = new File(dir, "other");
        other.mkdir();
        // An unreadable shelf in dir must not stop the search of the other folder.
        Books.text(dir, "bad.xks", "<shelf");                // skipped
        Books.text(other, "other.bks", BKS.replace("SC34-0001-00", "SC34-0002-00"));
        File book = Books.write(other, "bookone.boo", "title=First book");
        Vector dirs = dirs();
        dirs.add(other.getPath());

        // Lower-case sc34-0002* still finds SC34-0002-00, and a single match is returned without
        // any dialog.
        hlcBookFinder found = new hlcBookFinder(dirs, "sc34-0002*", "*", "*", null);
        assertEquals(1, found.getSelectionNo());
        assertEquals(book.getPath(), found.getSelectedFile());

        hlcBookFinder none = new hlcBookFinder(dirs, "SC34-0003*", "*", "*", null);
        assertEquals(0, none.getSelectionNo());
        assertEquals("", none.getSelectedFile());

        // several matches are offered in a list: OK takes the selected one, Cancel none
        Books.text(other, "more.bks", BKS.replace("SC34-0001-00", "SC34-0002-01").replace("BOOKONE", "BOOKTWO"));
        File two = Books.write(other, "BOOKTWO.BOO", "title=Second book");
        for (String button : new String[] {"OK", "Cancel"}) {
            // With two matches the constructor waits on its selection dialog, so it runs on
            // another thread while this one clicks the button, and get waits for it to finish.
            java.util.concurrent.CompletableFuture<hlcBookFinder> several =
                java.util.concurrent.CompletableFuture.supplyAsync(() -> new hlcBookFinder(dirs, "SC34-0002*", "*", "*", null));
            Gui.click(Gui.button("Select a Book", button));
            assertEquals(2, several.get().getSelectionNo());
            String chosen = several.get().getSelectedFile();
            // After OK either book is accepted, since this test selects no row, and Cancel must
            // give an empty name.
            assertTrue(button.equals("OK") ? chosen.equals(book.getPath()) || chosen.equals(two.getPath()) : chosen.isEmpty(), chosen);
        }
    }

    @Test
    void openFilterShowsFoldersAndBooksOnly() {
        // Folders and names ending in .boo in any case pass, other names are refused, and the
        // description comes from the constructor.
        hlcbooFilter filter = new hlcbooFilter(".boo", "BookManager Books");
        assertTrue(filter.accept(new File("A.BOO")));
        assertTrue(filter.accept(dir));
        assertFalse(filter.accept(new File("a.htm")));
        assertEquals("BookManager Books", filter.getDescription());
    }
}
