/*
 * Loads the two native libraries once and writes small books, then checks what hlcjbook gives once
 * a book is opened and exported. It covers book information, the contents vector, topic HTML with
 * fonts, links, anchors and tables, search in each mode and with operators plus highlighting,
 * lookups by reference and by id, the figure, table, index and revision lists, and pictures
 * written to the cache. open needs jbOpen to return 0 before jbExport runs. search reopens the
 * book, runs one query and closes it again.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stand-in engine as hlcjbook and hlcjtopic use it. */
class EngineTest {

    /**
     * Separates table cells in text records; the table test checks that it never reaches the HTML.
     */
    static final String SEP = "\u0091";

    /**
     * Five topics: 1.0, 2.0, FIGURES, TABLES and INDEX, each started by *SH with its id and titled
     * by *ST. In "*CSELECT 2 5 SETUP" the numbers pick "Setup" out of "  Setup is described
     * next.", 5 characters from position 2. "*CFONT 2 4 2" picks "Bold" the same way.
     */
    static final String[] BOOK = {
        "*CREVISIONS",
        "*CRC | 2 3",
        "*SH1.0",
        "*ST Introduction",
        "*CHDLEVEL :H1",
        "*SRINTRO",
        "*CZ FLOW P",
        "*  Welcome to the test book.",
        "*CFONT 2 4 2",
        "*  Bold text here",
        "*CSELECT 2 5 SETUP",
        "*  Setup is described next.",
        "*SH2.0",
        "*ST Setup",
        "*CHDLEVEL :H2",
        "*SRSETUP",
        "*  Setup the reader, then setup the books and the setups.",
        "*CZ OFF TABLE",
        "*  " + SEP.repeat(9),
        "*  " + SEP + "Alp" + SEP + "Bet" + SEP,
        "*  " + SEP.repeat(9),
        "*SRROW2",
        "*  " + SEP + "Gam" + SEP + "Del" + SEP,
        "*SRETBL",
        "*SHFIGURES",
        "*ST Figures",
        "*CHDLEVEL :FIGLIST",
        "*CSELECT 2 6 FIG1",
        "*  Figure 1. A picture",
        "*SHTABLES",
        "*ST Tables",
        "*CHDLEVEL :TLIST",
        "*CSELECT 2 5 TAB1",
        "*  Table 1. Numbers",
        "*SHINDEX",
        "*ST Index",
        "*CHDLEVEL :H1",
        "*CIDELM ;",
        "*CGPSEP A;",
        "*CITERM Alpha;0;1.0",
    };

    @TempDir
    static File dir;
    static String user;
    static File book;

    @BeforeAll
    static void load() throws Exception {
        // System.load takes a full path; RUN_DIR ends with a slash, so the library name is simply
        // appended.
        System.load(Books.RUN_DIR + "libhlcwam.so");
        System.load(Books.RUN_DIR + "libhlctable.so");
        user = dir.getPath() + "/";
        // Pictures taken from a book are written under cache/ in the user folder.
        new File(dir, "cache").mkdir();
        book = Books.write(dir, "TEST.BOO", "title=Test Book\nstitle=Test\ndocnum=SC00-0001-00\nauthor=Tester", BOOK);
    }

    static hlcjbook open(File f) {
        // The book is opened with an 800 by 600 size.
        hlcjbook jb = new hlcjbook(f.getPath(), new Dimension(800, 600), Books.RUN_DIR, user);
        // jbOpen returns 0 for a book it opens; for a missing file it returns 1.
        assertEquals(0, jb.jbOpen());
        jb.jbExport();
        return jb;
    }

    @Test
    void openGivesBookInformationAndContents() {
        hlcjbook jb = open(book);
        assertEquals("Test Book", jb.jbGetjTitle());
        assertEquals("SC00-0001-00", jb.jbGetjDocnum());
        assertEquals("2.0", jb.jbGetjVersion());
        assertEquals("", jb.jbGetjCopyright());
        Vector toc = jb.getToc();
        // One entry per topic; entry 1 is "2.0 Setup" at level 2, from its :H2 record.
        assertEquals(5, toc.size());
        assertEquals("2.0 Setup", ((hlcjitem) toc.elementAt(1)).getTitleText());
        assertEquals(2, ((hlcjitem) toc.elementAt(1)).getLevel());
        // Topics are numbered from 1, so with five topics there is no topic 6.
        assertFalse(jb.topicExists(6));
        assertEquals(1, new hlcjbook(new File(dir, "none.boo").getPath(), Books.RUN_DIR, user).jbOpen());
    }

    @Test
    void topicBodyHasTextFontsAndLinks() {
        // The second argument is false here; the picture test passes true to get images shown in
        // the text.
        String html = open(book).getTopicBody(1, false, false);
        assertTrue(html.contains("Welcome to the test book."), html);
        assertTrue(html.contains("<B>Bold</B> text here"), html);
        // The selected "Setup" becomes a REF link to the SETUP anchor, and *SRINTRO becomes a
        // named anchor.
        assertTrue(html.contains("<A HREF=\"REF:SETUP\">Setup</A> is described"), html);
        assertTrue(html.contains("<A NAME=\"INTRO\"></A>"), html);
    }

    @Test
    void tableIsRenderedByTheTableLibrary() {
        String html = open(book).getTopicBody(2, false, false);
        assertTrue(html.contains("<TABLE BORDER>"), html);
        // The *SRROW2 anchor lands on the first cell of the row that follows it.
        assertTrue(html.contains("Alp") && html.contains("Bet") && html.contains("<A NAME=\"ROW2\">Gam"), html);
        assertFalse(html.contains(SEP), html);
    }

    @Test
    void ruledTableBecomesATableInTheReadersFontSize() throws Exception {
        String rule = "*  " + ("\u008F" + "\u0092".repeat(3)).repeat(3) + "\u008F";
        String[] rows = new String[3];
        for (int n = 1; n <= 3; n++)
            rows[n - 1] = "*  " + SEP + "A" + n + " " + SEP + "B" + n + " " + SEP + "C" + n + " " + SEP;
        File ruled = Books.write(dir, "RULED.BOO", "title=Ruled", "*SH1", "*ST Table", "*CHDLEVEL :H1", "*CZ OFF TABLE",
            rule, rows[0], rule, rows[1], rule, rows[2], rule, "*SRETBL");
        hlcjbook jb = open(ruled);
        // With size 14 set, every cell comes out wrapped in FONT SIZE=4.
        jb.resetFontSize("14");                      // as openBook does, from the Topic Size box
        String html = jb.getTopicBody(1, false, false);
        assertTrue(html.contains("<TABLE") && !html.contains("\u009C"), html);
        for (int n = 1; n <= 3; n++)
            for (String column : new String[] {"A", "B", "C"})
                assertTrue(html.contains("<FONT SIZE=4>" + column + n + " </FONT>"), html);
    }

    @Test
    void cellTextOnTwoLinesStaysInOneCell() throws Exception {
        // Two text records between the same pair of rules form one row; each cell keeps both lines
        // joined by <BR>.
        String rule = "*  " + ("\u008F" + "\u0092".repeat(3)).repeat(2) + "\u008F";
        File cells = Books.write(dir, "CELLS.BOO", "title=Cells", "*SH1", "*ST Table", "*CHDLEVEL :H1", "*CZ OFF TABLE",
            rule, "*  " + SEP + "A1 " + SEP + "B1 " + SEP, "*  " + SEP + "a1 " + SEP + "b1 " + SEP, rule, "*SRETBL");
        String html = open(cells).getTopicBody(1, false, false);
        assertTrue(html.contains("<TABLE") && html.contains("A1 <BR>a1 ") && html.contains("B1 <BR>b1 "), html);
        // A table object given no lines produces no TABLE tag.
        assertFalse(new hlcHTMLTable().getHTML(false).contains("<TABLE"));   // a table with no lines
    }

    @Test
    void preformattedBlockTakesTheWidthOfItsLongestLine() {
        // Two preformatted blocks, each started with width 200 and holding one four-letter line.
        // getHTML(40) writes width=280 on both, and the 200 does not appear.
        hlcHTMLEncoder e = new hlcHTMLEncoder();
        e.startHTML();
        for (int i = 0; i < 2; i++) {
            e.startPreformat(200);
            e.addLine("text");
            e.endPreformat();
        }
        String html = e.getHTML(40);
        // With limit -1, split yields one piece more than the matches; two matches give 3 pieces.
        assertEquals(2, html.split("<PRE width=280 >", -1).length - 1, html);
        assertFalse(html.contains("width=200"), html);
    }

    /**
     * The token Search returned for the last query; it is used to highlight an earlier search
     * after a later one has run.
     */
    static int lastToken;

    /** Runs a search the way the search window does and returns its result list. */
    static Vector<String> search(hlcjbook jb, String query, boolean exact, boolean nocase, boolean fuzzy, boolean byTopic) {
        Vector<String> hits = new Vector<>();
        assertEquals(0, jb.jbOpen());
        // The last two flags are always opposite: byTopic false sets the first and byTopic true
        // the second.
        jb.setSearchOptions(exact, nocase, fuzzy, true, true, false, !byTopic, byTopic);
        lastToken = jb.Search(query);
        for (int i = 0; i < jb.getNumSearchHits(); i++)
            hits.add(jb.getNextHit((short) 0));
        jb.jbClose();
        return hits;
    }

    @Test
    void searchInEachModeCountsAndHighlightsHits() {
        hlcjbook jb = open(book);
        // exact keeps case: "Setup" twice in topic 2 (title and text), once in topic 1
        assertEquals(List.of("2.0 Setup", "1.0 Introduction"), search(jb, "Setup", true, false, false, false));
        // Exact search does not match the partial word "setu".
        assertEquals(0, search(jb, "setu", true, false, false, true).size());
        // exact ignoring case also counts "setup"; fuzzy also "setups"
        assertEquals(List.of("1.0 Introduction", "2.0 Setup"), search(jb, "setup", false, true, false, true));
        assertEquals(List.of("1.0 Introduction", "2.0 Setup"), search(jb, "setu", false, false, true, true));
        int fuzzy = lastToken;
        search(jb, "nothing", true, false, false, true);   // a later search keeps the earlier results
        // Highlighting uses the saved fuzzy token even though "nothing" ran later.
        jb.setSearchHighlight(true, fuzzy);
        String html = jb.getTopicBody(2, false, false);
        // title, "Setup", "setup", "setups"
        assertEquals(3, jb.getLastHitIndex(), html);
        assertTrue(html.contains("<A NAME=\"JRSH1\"><FONT COLOR=\"#FF0000\"><EM><B><I><U>Setup</U></I></B></EM></FONT></A> the reader"), html);
        assertTrue(html.contains("<U>setups</U>"), html);
    }

    @Test
    void searchOperators() {
        hlcjbook jb = open(book);
        // '&' needs both words, '!' drops topics with the word, '|' takes either. A quoted phrase
        // must keep its word order, so 'reader the' finds nothing.
        assertEquals(List.of("2.0 Setup"), search(jb, "setup & reader", false, true, false, true));
        assertEquals(List.of("1.0 Introduction"), search(jb, "setup !reader", false, true, false, true));
        assertEquals(List.of("1.0 Introduction", "2.0 Setup"), search(jb, "welcome | reader", false, true, false, true));
        assertEquals(List.of("2.0 Setup"), search(jb, "'the reader', nothing", false, true, false, true));
        assertEquals(List.of("1.0 Introduction"), search(jb, "(b?ld = text)", false, true, false, true));
        assertEquals(0, search(jb, "'reader the'", false, true, false, true).size());
    }

    @Test
    void referencesAndTopicIds() {
        hlcjbook jb = open(book);
        // The reference lookup ignores case: "setup" finds the SETUP anchor in topic 2, and no
        // match gives 0.
        assertEquals(2, jb.getTopicMatchRef("setup"));
        assertEquals(0, jb.getTopicMatchRef("NOPE"));
        // The id lookup goes by the *SH id, so INDEX is topic 5; an unknown id gives 0.
        assertEquals(5, jb.getTopicMatchID("INDEX"));
        assertEquals(0, jb.getTopicMatchID("9.9"));
    }

    @Test
    void figureTableIndexAndRevisionLists() throws Exception {
        hlcjbook jb = open(book);
        assertTrue(jb.hasThisTopic(jb.getControlKey("FIGURES")));
        assertEquals(List.of("REF:FIG1"), jb.getFigures());
        assertEquals("  Figure 1. A picture", jb.getFigureNames().elementAt(0));
        assertTrue(jb.hasThisTopic(jb.getControlKey("TABLES")));
        assertEquals(List.of("REF:TAB1"), jb.getTables());
        assertTrue(jb.hasThisTopic(jb.getControlKey("INDEX")));
        String index = jb.getTopicBody(jb.getTopicMatchID("INDEX"), false, false);
        // With ';' as the delimiter, "Alpha;0;1.0" becomes Alpha with a TOCI link to topic 1.0,
        // under the bold group heading A from *CGPSEP.
        assertTrue(index.contains("<B>A</B>") && index.contains("Alpha  <A HREF=\"TOCI:1.0\">1.0</A>"), index);
        // "*CRC | 2 3" gives the revisions "2" and "3".
        assertEquals(List.of("2", "3"), jb.getRevs());

        // a control record right after the revisions, and the copyright text
        hlcjbook other = open(Books.write(dir, "CONTROL.BOO", "title=Control", "*CREVISIONS", "*CRC | 1",
            "*CINDEX WORDS", "*CCOPYRIGHT Copyright Tester 2026", "*SH1", "*ST One", "*CHDLEVEL :H1", "*  Text."));
        assertEquals(List.of("1"), other.getRevs());
        assertEquals("WORDS", other.getControlKey("INDEX"));
        assertEquals("Copyright Tester 2026", other.getControlKey("CCOPYRIGHT"));
    }

    @Test
    void pictureInTextIsExtractedToTheCache() throws Exception {
        byte[] gif = Files.readAllBytes(new File(Books.RUN_DIR, "note.gif").toPath());
        byte[] head = "type=\"image/gif\"width=\"20\"height=\"10\"".getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // headAt is 328 because the writes before it add up to that: 12 bytes and one int reach
        // 16, padding reaches 296, four ints reach 312, eight name bytes reach 320, and two ints
        // reach 328. The header and the GIF follow in that order, then the text.
        int headAt = 328, gifAt = headAt + head.length, textAt = gifAt + gif.length;
        out.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0});
        out.writeInt(textAt);
        out.write(new byte[296 - 16]);
        out.writeInt(0);                          // picture 0: body size and place
        out.writeInt(0);
        out.writeInt(gif.length);
        out.writeInt(gifAt);
        out.write("P1      ".getBytes("Cp037"));  // picture 0: name, header size and place
        out.writeInt(head.length);
        out.writeInt(headAt);
        out.write(head);
        out.write(gif);
        out.write("title=Pictures\n\n*SH1\n*ST Pictures\n*CHDLEVEL :H1\n*CSELECT 2 7 PICP1\n*  Picture here\n".getBytes(StandardCharsets.UTF_8));
        File pics = new File(dir, "PICS.BOO");
        try (FileOutputStream f = new FileOutputStream(pics)) {
            f.write(b.toByteArray());
        }
        String html = open(pics).getTopicBody(1, true, false);
        File cached = new File(dir, "cache/P1_" + pics.getPath().replace('/', '_') + ".gif");
        assertTrue(html.contains("<IMG SRC=\"file:///" + cached.getPath() + "\""), html);
        assertTrue(html.contains("<A HREF=\"REF:PICP1\">"), html);
        // The cached file has exactly the size of the source GIF.
        assertEquals(gif.length, cached.length());

        // the size of a cached PNG picture
        File png = new File(dir, "cache/P2.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        hlcjXPicture picture = new hlcjXPicture();
        picture.DesPic = png.getPath();
        // For this PNG the size returned is the image's own 30 by 20, not either rectangle passed
        // in.
        assertEquals(new java.awt.Rectangle(30, 20), picture.getPicSize(new java.awt.Rectangle(10, 10), new java.awt.Rectangle(800, 600), false));
    }
}
