/*
 * Wraps one book that is read through native methods. Each topic lookup opens a session and the
 * book through jbOpen, hands the reading to the shared hlcjtopic, and then closes both with
 * jbClose. Topic bodies are built as HTML in an hlcHTMLEncoder, with bookmark and note icons added
 * from state held here. jbExport must run after a successful jbOpen to load the control IDs,
 * revisions, notes and table of contents that other methods read. Search settings, the static
 * session, book and search tokens, and the per-topic hit counters live in fields, and a highlight
 * request applies to the next topic load only.
 */
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

class hlcjbook {

    /**
     * These search settings go unchanged to Wrap_Scm_Search. setSearchOptions always rebuilds
     * FOCUS, but changes QUERY_OPT and RESULT_TYPE only when a matching flag is set.
     */
    private char QUERY_OPT = 0x03;
    //0x01	EXACT
    //0x02	EXACT IGNORE CASE
    //0x03	FUZZY
    private char FOCUS = (char) 0xff;
    //0x02	MATCH WORD
    //0x04	MATCH TITLE
    //0x08	MATCH TEXT
    private short RESULT_TYPE = 0;   //0 	LIST BY RANK
    //2 	LIST BY TOPIC NUMBER

    private short firstarg = 500;

    private short sCodePage = 850;        //850 = OEM Multilingual Latin 1; Western European (DOS)

    /**
     * File pattern built from runDir in both constructors and passed to Wrap_Scm_Sopen on each
     * jbOpen.
     */
    private String mask;
    private String bookname;

    private static short fourtharg = 0;

    /**
     * These are static, so every hlcjbook instance shares the same session, book and search
     * tokens; each native call receives them by value.
     */
    private static int stoken = 0;
    private static int booktoken = 0;
    private static int searchtoken = 0;
    private hlcHTMLEncoder bodyText = new hlcHTMLEncoder();
    /**
     * Rc holds the last return code from jbOpen or from a topic load, where 0 means success.
     */
    private int Rc, Kc=0;

    private long Rcl;

    private short i = 0, j = 0;

    private boolean first;
    private Dimension parentFrameSize;

    private Vector TInfo = new Vector();
    private String TocInfo = new String();
    private String BookMarkText = "";
    /**
     * BookMarkNo is -1 when no bookmark is set; currTopic stays -1 until setTopic or getTopicBody
     * opens the book successfully.
     */
    private int BookMarkNo = -1;
    private int currTopic = -1;
    /**
     * numHits is the hit count of the last Search over the whole book. numHitsForCurrTopic and
     * hitCounter track hits inside the loaded topic, with hitCounter ranging from -1 to
     * numHitsForCurrTopic - 1.
     */
    private int numHits = 0;
    private int numHitsForCurrTopic = 0;
    private int hitCounter = 0;
    private hlcjnote bNotes;
    private boolean notesExist;
    /**
     * Set by setSearchHighlight and cleared after each successful topic load, so highlighting
     * lasts for a single load.
     */
    private boolean highlightSearchHits = false;
    private boolean cCopyRight = false;
    /**
     * figVector stays null and figNameVector empty until hasThisTopic loads the figures topic;
     * tabVector and tabNameVector stay null until the tables topic is loaded.
     */
    public Vector figVector;
    public Vector figNameVector = new Vector();
    private Vector tabVector;
    private Vector tabNameVector;

    //Put in dummy values that get overwritten when SCM books are opened.
    static String jLanguage = "Language string";
    static String jVersion = "Version string";
    static String jTitle = "Title string";
    static String jStitle = "Stitle string?";
    static String jCopyright = "Copyright string";
    static String jSecurity = "Security string";
    static String jDate = "Date string";
    static String jAuthor = "Authour string";
    static String jDocnum = "Docnum string";
    static String jBuildDate = "Build date string";

    int reflow;

    /**
     * Empty until jbExport fills it. getControlKey and hasThisTopic need the requested key,
     * FIGURES and TABLES to be present, because Hashtable.get returns null otherwise.
     */
    private Hashtable controlIDs = new Hashtable();
    private hlcjtopic hlcJTopic = new hlcjtopic();

    private final String fsep = new String(System.getProperty("file.separator"));
    private String runDir;
    private String copyRight;


    /**
     * jbExport replaces this with whatever the REVISIONS control entry holds.
     */
    Vector Revs = new Vector();
    String fontSize = new String("14");
    String fontFamily = new String("Dialog");

    boolean DLCompactText = true;
    boolean oldBuildBook = false;

	private boolean debug = false;

	protected String userDataDirectory = "";

    public native short Wrap_Scm_Sopen (short firstarg,
                                        short codepage,
                                        String mask,
                                        short fourtharg,
                                        int stoken);

    private native short Wrap_Scm_Bopen(int stoken,
                                        String bookname,
                                        int booktoken);

    public native long Wrap_Scm_Binfo (int booktoken);

    public native short Wrap_Scm_Close (int booktoken);

    private native int Wrap_Scm_Sclose (int stoken);

    private native short Wrap_Scm_Xoutcpy (int booktoken);

    public native short Wrap_Scm_Qrytopic (int booktoken);

    public native long Wrap_Scm_Qryline (int booktoken);

    public native int Wrap_Scm_Search(int stoken, int booktoken, String ss,
                                      char QUERY_OPT, char FOCUS,
                                      short RESULT_TYPE, int searchtoken);

    public native int Wrap_Scm_Nxtht(int booktoken, int searchtoken, short top);

    public native int Wrap_Scm_Nxthl(int booktoken, int searchtoken, short top);

    public native short Wrap_Scm_Reflink (int stoken, int booktoken, String refname);

    /**
     * Pushes the default font size, DLCompactText and oldBuildBook to the encoder and the topic
     * reader; nothing is opened until a call reaches jbOpen.
     */
    public hlcjbook(String bname, Dimension pFrameSize, String rDir, String userDataDirectoryIn) {
        runDir = new String(rDir);
        mask = new String(runDir + "EJRW*.TAB");
        bookname = new String(bname);
        first = true;
        parentFrameSize = pFrameSize;
        userDataDirectory = userDataDirectoryIn;
        bodyText.resetFontSize(fontSize);
        if (hlcJTopic != null) {
            hlcJTopic.resetDLCompactText(DLCompactText);
            hlcJTopic.resetOldBuildBook(oldBuildBook);
        }
    }

    public void resetFontSize(String x) {
        fontSize = x;
        bodyText.resetFontSize(x);
        hlcJTopic.resetFontSize(x);
    }

    public void resetFontFamily(String x) {
        fontFamily = x;
        bodyText.resetFontFamily(x);
        hlcJTopic.resetFontFamily(x);
    }

    public void resetDLCompactText(boolean newDLCompactText) {
        DLCompactText = newDLCompactText;
        if (hlcJTopic != null) {
            hlcJTopic.resetDLCompactText(DLCompactText);
        }
    }

    public void resetOldBuildBook(boolean newOldBuildBook) {
        oldBuildBook = newOldBuildBook;
        if (hlcJTopic != null) {
            hlcJTopic.resetOldBuildBook(oldBuildBook);
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        hlcJTopic.setDebug(debug);
    }

    /**
     * Unlike the four-argument constructor, this one leaves parentFrameSize null and pushes no
     * font or layout settings to the encoder or the topic reader.
     */
    public hlcjbook(String bname, String rDir, String userDataDirectoryIn) {
        runDir = new String(rDir);
        mask = new String(runDir + "EJRW*.TAB");
        bookname = new String(bname);
        userDataDirectory = userDataDirectoryIn;
        first = true;
    }


    /**
     * Later flags override earlier ones. With exact and fuzzy both true, QUERY_OPT ends as 0x03;
     * with listbyrank and listbytopic both true, RESULT_TYPE ends as 2.
     */
    public void setSearchOptions(boolean exact, boolean exactnocase, boolean fuzzy,
                                 boolean searchtitle, boolean searchtext, boolean searchwords,
                                 boolean listbyrank, boolean listbytopic) {

        if (exact) QUERY_OPT = (char) 0x01;
        if (exactnocase) QUERY_OPT = (char) 0x02;
        if (fuzzy) QUERY_OPT = (char) 0x03;
        //0x01 EXACT
        //0x02 EXACT IGNORE CASE
        //0x03 FUZZY
        FOCUS = 0x00;
        // FOCUS is rebuilt from zero as a sum of bits. Title, words and text together give 0x04 +
        // 0x02 + 0x08 = 0x0E, while no focus flag leaves 0x00 rather than the initial 0xff.
        if (searchtitle) FOCUS = ((char) (FOCUS + 0x04));
        if (searchwords) FOCUS = ((char) (FOCUS + 0x02));
        if (searchtext) FOCUS = ((char) (FOCUS + 0x08));
        //0x02 MATCH WORD
        //0x04 MATCH TITLE
        //0x08 MATCH TEXT
        if (listbyrank) RESULT_TYPE = 0;
        if (listbytopic) RESULT_TYPE = 2;
        //0     LIST BY RANK
        //2     LIST BY TOPIC NUMBER
    }

    /**
     * The metadata getters read static fields shared by every instance, so they return the
     * placeholder strings until something replaces them.
     */
    public String jbGetjLanguage() {
        return jLanguage;
    }

    public String jbGetjVersion() {
        return jVersion;
    }

    public String jbGetjTitle() {
        return jTitle;
    }

    public String jbGetjStitle() {
        return jStitle;
    }

    public String jbGetjCopyright() {
        return jCopyright;
    }

    public String jbGetjSecurity() {
        return jSecurity;
    }

    public String jbGetjDate() {
        return jDate;
    }

    public String jbGetjAuthor() {
        return jAuthor;
    }

    public String jbGetjDocnum() {
        return jDocnum;
    }

    public String jbGetjBuildDate() {
        return jBuildDate;
    }

    /**
     * Uses currTopic, so before any topic loads it stores -1, which reads the same as having no
     * bookmark.
     */
    public void setBookMark() {
        BookMarkNo = currTopic;
    }

    public void setBookMark(int topicNo) {
        BookMarkNo = topicNo;
    }

    public int getBookMark() {
        return BookMarkNo;
    }


    public String test() {
        return "test string";
    }

    public void removeBookMark() {
        BookMarkText = "";
        BookMarkNo = -1;
    }

    /**
     * Numbers of zero or below return false without opening the book; otherwise the book is opened
     * just for the check and closed again.
     */
    public boolean topicExists(int tnum) {
        boolean exist = false;
        if (tnum > 0) {
            int rc = jbOpen();

            if (rc == 0) {
                exist = hlcJTopic.topicExists(booktoken, (short) tnum);
                jbClose();
            }
        }
        return exist;
    }

    /**
     * Loads the topic without pictures only to read its title; returns an empty string when the
     * book cannot be opened.
     */
    public String getTopicTitle(int tnum) {
        if (jbOpen() == 0) {
            hlcJTopic.reset();
            hlcJTopic.setValues(bookname, parentFrameSize, userDataDirectory);
            Rc = hlcJTopic.getTopic(booktoken, (short) tnum, false, false);
            jbClose();
            return hlcJTopic.getTitle();
        } else return "";
    }

    public String getTopicTitleText(int tnum) {
        if (jbOpen() == 0) {
            hlcJTopic.reset();
            hlcJTopic.setValues(bookname, parentFrameSize, userDataDirectory);
            Rc = hlcJTopic.getTopic(booktoken, (short) tnum, false, false);
            jbClose();
            return (hlcJTopic.getTitle() + " " + hlcJTopic.getText());
        } else return "";
    }

    /**
     * Reads whatever topic the last load left in hlcJTopic, without opening the book.
     */
    public String getTopicTitleText() {
            return (hlcJTopic.getTitle() + " " + hlcJTopic.getText());
    }


    public int getCurrTopic() {
        return currTopic;
    }

    public String getCurrTopicID() {
        return hlcJTopic.getTitle();
    }

    /**
     * Resolves the reference with Wrap_Scm_Reflink, then reads back the topic number through
     * Wrap_Scm_Qrytopic; -1 means the book could not be opened.
     */
    public int getTopicMatchRef(String refName) {
        if (jbOpen() == 0) {
            Wrap_Scm_Reflink(stoken, booktoken, refName);
            short Mtopic = Wrap_Scm_Qrytopic(booktoken);
            jbClose();
            return Mtopic;
        } else return -1;
    }

    /**
     * Follows the same pattern as getTopicMatchRef, but sets the topic by its ID through
     * hlcJTopic.
     */
    public int getTopicMatchID(String topicID) {
        if (jbOpen() == 0) {
            hlcJTopic.Wrap_Scm_Settpcid(booktoken, topicID);
            short Mtopic = Wrap_Scm_Qrytopic(booktoken);
            jbClose();
            return Mtopic;
        } else return -1;
    }

    public boolean hasNotes() {
        return notesExist;
    }

    public void setNotesFile(String fileName) {
        bNotes = new hlcjnote(runDir, fileName, userDataDirectory);
    }

    public hlcjnote getNotes() {
        return bNotes;
    }

    /**
     * Marks notes as present before writing, whatever saveNoteFile returns; bNotes must already
     * exist from jbExport or setNotesFile.
     */
    public boolean saveNotes() {
        notesExist = true;
        return bNotes.saveNoteFile(this);
    }

    /**
     * When the ID matches the FIGURES or TABLES control entry, also copies that topic's figure or
     * table lists for getFigures and getTables.
     */
    public boolean hasThisTopic(String thisTopic) {
        boolean hasIt = false;
        if (jbOpen() == 0) {
            hlcJTopic.reset();
            hlcJTopic.setValues(bookname, parentFrameSize, userDataDirectory);
            hasIt = hlcJTopic.hasTopicID(booktoken, thisTopic);
            if (hasIt) {
                if (thisTopic.equals(controlIDs.get("FIGURES").toString())) {
                    figVector = hlcJTopic.getFigures();
                    figNameVector = hlcJTopic.getFigureNames();
                }
                if (thisTopic.equals(controlIDs.get("TABLES").toString())) {
                    tabVector = hlcJTopic.getTables();
                    tabNameVector = hlcJTopic.getTableNames();
                }
            }
            jbClose();
            return hasIt;
        } else return false;
    }

    public Vector getFigures() {
        return figVector;
    }

    public Vector getFigureNames() {
        return figNameVector;
    }

    public Vector getTables() {
        return tabVector;
    }

    public Vector getTableNames() {
        return tabNameVector;
    }

    public void setSearchHighlight(boolean hOn, int srchtoken) {
        searchtoken = srchtoken;
        highlightSearchHits = hOn;
    }

    public String getBookName() {
        return bookname;
    }

    /**
     * Steps forward through the loaded topic's hits. With 3 hits, calls starting from 0 return 1,
     * 2, then -1, leaving hitCounter at 2.
     */
    public int getNextHitValue() {
        if (hitCounter < numHitsForCurrTopic-1) {
            hitCounter++;
            return hitCounter;
        } else return -1;
    }

    /**
     * Steps back as far as -1. From 2 it returns 1, 0, then -1, and further calls return -1
     * without changing hitCounter.
     */
    public int getPrevHitValue() {
        if (hitCounter >= 0) {
            hitCounter--;
            return hitCounter;
        } else return -1;
    }

    /**
     * Loads a topic without building HTML. When highlighting was requested, the load uses the
     * search token and records the hit count; hitCounter, currTopic and the highlight flag change
     * only when the book opened.
     */
    public void setTopic(int tNum, boolean pictureIn, boolean pictureScale) {
		int Rc=0;
		if (jbOpen() == 0) {
            hlcJTopic.reset();
            hlcJTopic.setValues(bookname, parentFrameSize, userDataDirectory);
            if (highlightSearchHits) {
                Rc = hlcJTopic.getTopic(booktoken, (short) tNum, searchtoken, pictureIn, pictureScale);
                numHitsForCurrTopic = hlcJTopic.getNumHits();
            }	else {
                Rc = hlcJTopic.getTopic(booktoken, (short) tNum, pictureIn, pictureScale);
                numHitsForCurrTopic = 0;
            }

			hitCounter = 0;
			jbClose();
			currTopic = tNum;
			highlightSearchHits = false;
		}
    }

    /**
     * Includes the HTML header and the closing end.
     */
    public String getTopicBody(int rtNum, boolean rpictureIn, boolean rpictureScale)
    {
        return getTopicBody(rtNum, rpictureIn, rpictureScale, true);
    }

    /**
     * Builds the topic page in order: optional bookmark icon, italic title, bold heading text, one
     * linked note icon per note, then the body lines. Body lines are added only when the load
     * returned 0, and an empty string comes back when the book cannot be opened. bNotes must be
     * set beforehand.
     */
    public String getTopicBody(int tNum, boolean pictureIn, boolean pictureScale, boolean includeHeader) {
		int Rc=0;
        int tempLengthMax = 0;
        // Without the header the encoder is only cleared, and the end is skipped further down as
        // well.
        if (includeHeader)
            bodyText.startHTML();
        else
            bodyText.clearHTML();
        if (jbOpen() == 0) {
            hlcJTopic.reset();
            hlcJTopic.setValues(bookname, parentFrameSize, userDataDirectory);
            if (highlightSearchHits) {
                Rc = hlcJTopic.getTopic(booktoken, (short) tNum, searchtoken, pictureIn, pictureScale);
                numHitsForCurrTopic = hlcJTopic.getNumHits();
            }
            else {
                Rc = hlcJTopic.getTopic(booktoken, (short) tNum, pictureIn, pictureScale);
                numHitsForCurrTopic = 0;
            }

            hitCounter = 0;

            if (tNum == BookMarkNo)
                bodyText.addImage("file:///" + runDir + "bookmark.gif");

            bodyText.addItalic(hlcJTopic.getTitle() + " ");
            bodyText.addBold(hlcJTopic.getTextHTML());
            // Each note number becomes the link target "NOTE" followed by the number, for example
            // NOTE3.
            int nNotes[] = bNotes.hasNotes(hlcJTopic.getTitle());
            if (nNotes.length > 0) {
                for (int i = 0; i < nNotes.length; i++)
                    bodyText.addLinkImage("file:///" + runDir + "note.gif", "NOTE" + nNotes[i]);
            }
            if (Rc == 0) {
                for (int i = 0; i < hlcJTopic.getBodySize(); i++) {
                    String tempLine = hlcJTopic.getBodyLine(i);
                    int tempLineLength = tempLine.length();
                    // tempLengthMax tracks the longest body line, capped at 80 characters. The
                    // width hint applies from 29 characters, since 29 * 7 = 203 > 200 while 28 * 7
                    // = 196; a 120-character line therefore gives getHTML(80).
                    if (tempLengthMax < tempLineLength)
                        tempLengthMax = tempLineLength;
                    if (tempLengthMax > 80)
                        tempLengthMax = 80;

                    bodyText.addLine(tempLine);
                }
            }
            // For a topic reported as preformatted, the font and preformat elements are closed
            // before the optional end.
            if (hlcJTopic.isPreformat()) {
                bodyText.endFont();
                bodyText.endPreformat();
            }
            if (includeHeader)
                bodyText.endHTML();
            jbClose();
            currTopic = tNum;
            highlightSearchHits = false;

            // Long lines get a width hint for the HTML output
            if ((tempLengthMax * 7) > 200) {
                return bodyText.getHTML(tempLengthMax);
            } else
				return bodyText.getHTML();
        } else return "";
    }

    /**
     * Needs Revs to be non-null; jbExport replaces it with whatever the REVISIONS entry holds.
     */
    public boolean hasRevisions() {
        if (Revs.isEmpty())
            return (false);
        else
            return (true);
    }

    public Vector getRevs() {
        return (Revs);
    }

    public String getControlKey(String key) {
        return controlIDs.get(key).toString();
    }

    /**
     * Loads book-wide data after a successful jbOpen, which it does not call itself, and closes
     * the book at the end. With no stored table of contents it loads topics 1, 2, 3 and so on
     * until a load returns nonzero; if topics 1 to 3 load and topic 4 fails, TInfo gets three
     * entries.
     */
    public void jbExport() {
        hlcJTopic.reset();
        hlcJTopic.setValues(bookname, parentFrameSize, userDataDirectory);
        controlIDs = hlcJTopic.getControlIDs(booktoken);
        Revs = (Vector) controlIDs.get("REVISIONS");
        bNotes = new hlcjnote(runDir, bookname, userDataDirectory);
        if (bNotes.hasNotesFile())
            notesExist = true;
        else
            notesExist = false;
        TInfo = hlcJTopic.getTOCVector(booktoken);
        if (TInfo.size() == 0) {
            int i = 1;
            int j = 0;
            int Rc = 0;
            while (Rc == 0) {
                Rc = hlcJTopic.getTopic(booktoken, (short) i, false, false);
                if (Rc == 0) {
                    hlcjitem toc_element = new hlcjitem(hlcJTopic.getTitle(), hlcJTopic.getText(), hlcJTopic.getLevel());
                    TInfo.addElement(toc_element);
                }
                i++;
            }
        }
        jbClose();
    }

    /**
     * Opens the session with the mask and code page, then the book, and returns 0 on success.
     */
    public int jbOpen() {
        // A failed session open is returned at once; a failed book open closes the session again.
        Rc = Wrap_Scm_Sopen(firstarg, sCodePage, mask, fourtharg, stoken);
        if (Rc != 0)
            return Rc;
        Rc = Wrap_Scm_Bopen(stoken, bookname, booktoken);
        if (Rc != 0)
            Wrap_Scm_Sclose(stoken);
        if (Rc == 0 & first) {
            copyRight = jCopyright;
            Rcl = Wrap_Scm_Binfo(booktoken);
			//Length test because some books do not have a header
            if ((!jCopyright.equals(copyRight)) & (jCopyright.length() != 0))
                hlcJTopic.setCopyRight(true);
            first = false;
        }
        return Rc;
    }

    /**
     * Runs with the current static tokens without opening the book. It stores the hit count in
     * numHits and returns the search token, which setSearchHighlight takes back later.
     */
    public int Search(String ss) {
        numHits = Wrap_Scm_Search(stoken, booktoken, ss, QUERY_OPT,
                FOCUS, RESULT_TYPE, searchtoken);
        return searchtoken;
    }

    public int getNumSearchHits() {
        return numHits;
    }

    /**
     * Returns -1 when the loaded topic has no hits.
     */
    public int getLastHitIndex() {
        return (numHitsForCurrTopic - 1);
    }

    /**
     * Advances to the next hit topic with Wrap_Scm_Nxtht, loads the topic at the current position
     * and returns its title and text joined by a space. Like Search, it does not open the book.
     */
    public String getNextHit(short top) {
        hlcJTopic.reset();
        hlcJTopic.setValues(bookname, parentFrameSize, userDataDirectory);
        Wrap_Scm_Nxtht(booktoken, searchtoken, top);

        hlcJTopic.getCurrPosTopic(booktoken);

        hlcjitem toc_element = new hlcjitem(hlcJTopic.getTitle(),
                hlcJTopic.getText(),
                hlcJTopic.getLevel());

        return (toc_element.getTitleText());
    }

    /**
     * Closes in reverse order of jbOpen: the book first, then the session.
     */
    public void jbClose() {
        Wrap_Scm_Close(booktoken);
        Wrap_Scm_Sclose(stoken);
    }

    public Vector getToc() {
        return TInfo;
    }

    public long getPicture(String bName, String pName, Dimension bookFrameSize) {
        return hlcJTopic.getPicture(bName, pName, bookFrameSize);
    }

    public void showPic(JFrame f, String pName) {
        hlcJTopic.showPic(f, pName);
    }
}
