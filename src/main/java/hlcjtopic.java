/*
 * Turns the records of a book, fetched one at a time through native calls, into HTML lines, and
 * also yields the book's control IDs, contents entries, figure and table lists and pictures. Each
 * read loop calls Wrap_Scm_Xout_Getln until it returns nonzero and examines the record in the
 * static BookLine by the keyword at column 1. parseLine sends control words to the two CZtoHTML
 * methods and text through stripBullets and formatLine, which gathers tag and position pairs in
 * sokStack and merges them into the text. The inner TagStack tracks open block tags and writes
 * their closing tags into Body. Flags carry state from record to record, so records must be parsed
 * in book order, with reset between topics.
 */
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * One instance is reused across topics and books: setValues rebinds the book name, frame size and
 * data directory, reset clears the per-topic parsing state, and getTopic fills Body, which callers
 * then read through getBodySize and getBodyLine.
 */
class hlcjtopic 
{
    //  This class provides the methods required to decode an Information :O1
	//  book.  All the methods exposed here require an Information :O1 handle.

    private final int TOCIndent=15;	
    private String  Title=new String();
    private String  tNumber=new String();
    private String  Parent=new String();
    private String  ForwardLevel=new String();
    private String  BackLevel=new String();
    private String  Level=new String();
	private String  Text=new String();
	private String TextHTML=new String();
	/**
	 * Output of the topic, one HTML fragment per element, in display order; TagStack.closeTags
	 * also appends closing tags straight into it, so its order follows the order in which records
	 * are parsed.
	 */
	private Vector Body=new Vector(100,100);
	/**
	 * fontvar and selectvar accumulate the CFONT and CSELECT operands that apply to the next text
	 * line; fontset and selectset say whether anything has been gathered, and both pairs are
	 * cleared once that line is formatted.
	 */
	private String fontvar=new String();
	private String selectvar=new String();
	private boolean pictureIn=false;
	private boolean pictureScale=true;
	/**
	 * True while the current record has search-hit tag pairs waiting in sokStack; parseLine then
	 * sends the text through formatLine so the pairs get merged.
	 */
	private boolean searchset=false;
	private boolean fontset=false;
	private boolean selectset=false;
	/**
	 * Set from a CIDELM record; formatIItem and formatSItem split their records on these
	 * characters, so it must be read before the index entries.
	 */
	private String indexDelimiter=new String();
	/**
	 * figVec/figNameVec and tabVec/tabNameVec are parallel: for each CSELECT text line under a
	 * :FIGLIST or :TLIST heading, the last link target and the record text are added together, so
	 * index k in one matches index k in the other.
	 */
	private Vector figVec=new Vector();
	private Vector figNameVec=new Vector();
	private Vector tabVec=new Vector();
	private Vector tabNameVec=new Vector();
    /**
     * 23 blanks; formatTOCItem takes a prefix of this string as padding, so its computed padding
     * must not exceed 23.
     */
    String spaces=new String("                       ");
    /**
     * Raw records gathered in debug mode; the writer threads swap each buffer for a new one before
     * saving it.
     */
    StringBuffer unfBuf=new StringBuffer();
    StringBuffer unoBuf=new StringBuffer();
	String jCopyStr=new String();
    char copyR=(char)169, copyR2=(char)169;
	private String bName;
	
	private String ccontents=new String();
	/**
	 * Set by CHDLEVEL for the :TLIST and :FIGLIST headings and cleared by every other CHDLEVEL, so
	 * only the links under those headings are collected.
	 */
	private boolean tableRec=false;
	private boolean figureRec=false;
	private boolean tables=false;
	private boolean figures=false;
    private boolean fFigure=false, fScreen=false;
    public static String  jMask=new String();
    private static String BookLine=new String();
    private static String TableLine=new String();

	/**
	 * Parsed as an integer for getTableHTML and as a float to scale inline pictures by
	 * fontSize/14, so it must hold a number.
	 */
	public String fontSize=new String("2");
	public String fontFamily=new String("Dialog");
	/**
	 * Chooses ExtractDTDD's compact mode, in which the whole line becomes the definition and the
	 * term stays empty.
	 */
	public boolean DLCompactText=true;
	
	/**
	 * When set, decideAboutPRE opens a PRE block at the start of every topic.
	 */
	public boolean oldBuildBook=false;
	
	/**
	 * Holds pairs pushed as a tag string followed by an Integer position; mergeStack reads it two
	 * elements at a time, so every push must come as such a pair, and formatLine empties it after
	 * each line.
	 */
	private Stack sokStack=new Stack();
	/**
	 * Gains one entry for each open UL, SL, OL or NOTEL list and loses one on the matching end;
	 * only its size is used, and stripBullets runs only while it is non-empty.
	 */
	private Vector listState=new Vector();
	private boolean listItem=false;
	private boolean inTable=false;
	/**
	 * target is set by SR and SRFTN records and targetName queues their upper-cased names; both
	 * are consumed when the next text line or table start is written, which turns the names into
	 * anchors.
	 */
	private boolean target=false;
	private Vector targetName=new Vector();
	private String footNoteRef=new String();
	/**
	 * True while a PRE block opened by this class is open; it chooses between <BR> markers and
	 * bare comments, blocks formatting of plain text lines, and makes later OFF words leave
	 * offSignal alone.
	 */
	private boolean preFormat=false;
	/**
	 * Set by an OFF control word other than the list and definition-list ends; the next text
	 * record then opens a PRE block through CZtoHTML(), and a following non-list FLOW word first
	 * adds a break.
	 */
	private boolean offSignal=false;
    /**
     * Counts definition lists opened by DL, by a DT outside any list, or by PARML; EDL closes a
     * list only while it is above zero.
     */
    private int DLTagLevel=0;
    private boolean DTStart=false;
    private boolean DDStart=false;
    private TagStack tags=new TagStack();
    /**
     * revisionChar is column 2 of the current text record and crcTag says that column is not
     * blank; revList keeps the distinct CRC characters found by getControlIDs, crcNum counts them,
     * and revList has room for 50.
     */
    private char revisionChar=0x00;
    /**
     * Cleared when a list opener emits an item with no number, so the following text line gets no
     * revision break; parseLine sets it back once it has been skipped.
     */
    private boolean br4Revision=true;
    private short crcNum=0;
    private boolean crcTag=false;
    private char revList[]=new char[50];
    private boolean revFound=false;
    /**
     * Counts open PARML lists; the count also numbers the HTML comments of their DL and DT tags.
     */
    private int sPARML=0;
    /**
     * Set by PT so that the next BREAK closes the DT and opens a DD rather than adding a line
     * break.
     */
    private boolean fPT=false;
    /**
     * OLStart and ULStart mark that the next list item is the first of a new list, so stripBullets
     * emits the list's opening tag together with that item.
     */
    private boolean OLStart=false;
    private boolean OLEnds=true;
    private boolean ULStart=false;
    /**
     * Suppresses the break that the next FLOW P would add, right after a PRE block or a list has
     * been closed, so no blank line appears twice.
     */
    private boolean paragraphOff=false;
    private int lineType;
    /**
     * parseLine returns TEXT_LINE for text and empty records and CONTROL_LINE for all others;
     * getCurrPosTopic uses this to find the end of the header.
     */
    protected final static int TEXT_LINE=0,CONTROL_LINE=1;
    /**
     * mod1 and mod2 are the first two numbers after FLOW DT, LI or P, each -1 when missing or
     * unreadable; modstat ends as the rank of the latest P indent among the indents seen in the
     * topic.
     */
    private int mod1, mod2;
    private int modstat;
    private int previousValue=0;
    /**
     * Counts the search hits tagged in the topic; each hit anchor is named JRSH plus the count
     * before it is raised, so the first is JRSH0.
     */
    private int hitnum;
    int i=0;
    /**
     * Each distinct P indent seen in the topic, stored as one char and kept sorted; CTOPICN
     * restarts it with the single char from initIndent.
     */
    private String indents=new String();

    /**
     * Added for a BREAK control word outside PRE; the comment text marks where it came from in the
     * generated HTML.
     */
    private final String breakTag=new String("<BR><!-- MZ Break -->");
    private final String orderedList=new String("U");
    private final String unorderedList=new String("O");
    private final char[] initIndent={(char)3};
    /**
     * Lower and upper bounds passed to jxp.scalePicSize when pictures are scaled.
     */
    private final Rectangle minSize=new Rectangle(10,10);
    private final Rectangle maxSize=new Rectangle(600,400);
    private hlcjXPicture jxp=new hlcjXPicture();
    /**
     * Maps a picture name to a Vector that holds either its Rectangle and Boolean true, or an
     * empty string, Boolean false and the error message; formatLine and showPic read both forms.
     */
    private HashMap pictureDimensions=new HashMap(50,.75f);
    private Dimension parentFrameSize;
    private String userDataDirectory;
    private boolean debug=false;

    /**
     * Set by a CCOPYRIGHT record or by setCopyRight; turns on the symbol substitution in
     * CZtoHTML().
     */
    private boolean cCopyRight=false;
    
    /**
     * Each read loop continues while Wrap_Scm_Xout_Getln returns 0, and Wrap_Scm_Loctopic,
     * Wrap_Scm_Settpcid and Wrap_Scm_Htmsk are treated as successful on 0.
     */
    public native short Wrap_Scm_Xout_Getln(int booktoken,int i_sr,short i_drive);
    public native short Wrap_Scm_Loctopic(int booktoken,short tnum);
    public native int Wrap_Scm_Settpcid(int booktoken,String tID);
    public native short Wrap_Scm_Htmsk(int booktoken,int searchtoken);
    private native int getTableHTML(boolean preformat, int fontSizeValue);
    private native boolean insertTableText(String s, String formatted);
    private native void setIsInFigure(boolean fig);
    private native void setIsInLblbox(boolean lblbox);
    private native void insertAnchor(String s, int row);
    
    /**
     * The shared flag values stored as the second element of pictureDimensions entries.
     */
    private Boolean tBool=new Boolean(true);
    private Boolean fBool=new Boolean(false);

    /**
     * Appended to Body when SRETBL ends a table, right after getTableHTML; nothing in this class
     * assigns it other than its initializer.
     */
    public String tableHTML="";
    /**
     * True from CZ OFF TABLE until the table's first text line; it decides whether pending anchors
     * go into Body or through insertAnchor.
     */
    private boolean firstTableLine=true;

    public hlcjtopic(){
        
    }

    /**
     * userDataDirectory is used as a plain prefix for the debug dump files and the broken-picture
     * image, and the picture helper gets the same directory.
     */
    public hlcjtopic(String bn, Dimension pFrameSize, String userDataDirectoryIn) {
        bName=new String(bn);
        parentFrameSize=pFrameSize;
        userDataDirectory=new String(userDataDirectoryIn);
        jxp.setUserDataDirectory(userDataDirectoryIn);
    }

    /**
     * Same bindings as the constructor, so one instance can serve another book; it leaves the
     * parsing state alone, which only reset clears.
     */
    public void setValues(String bn, Dimension pFrameSize, String userDataDirectoryIn) {
        bName=new String(bn);
        parentFrameSize=pFrameSize;
        userDataDirectory=new String(userDataDirectoryIn);
        jxp.setUserDataDirectory(userDataDirectoryIn);
    }

	/**
	 * Clears the per-topic state before another topic is parsed. It leaves revList, crcNum,
	 * cCopyRight, the figure and table lists, pictureDimensions, OLStart, DTStart, DDStart, fPT,
	 * mod1, mod2 and firstTableLine as they are, so revision characters read once by getControlIDs
	 * keep applying. It clears ccontents, so getTOCVector after a reset needs getControlIDs to run
	 * again.
	 */
	public void reset(){
		Title=new String();
		tNumber=new String();
		Parent=new String();
		ForwardLevel=new String();
		BackLevel=new String();
		Level=new String();
		Text=new String();
		TextHTML=new String();
		Body.clear();
		fontvar=new String();
		selectvar=new String();
		pictureIn=false;
		pictureScale=true;
		searchset=false;
		fontset=false;
		selectset=false;
		indexDelimiter=new String();
		ccontents=new String();
		tableRec=false;
		figureRec=false;
		tables=false;
		figures=false;
		jMask=new String();
		sokStack.clear();
		tags.clear();
		listState.clear();
		listItem=false;
		inTable=false;
		target=false;
		targetName.clear();
		footNoteRef=new String();
		preFormat=false;
		offSignal=false;
		DLTagLevel=0;
		sPARML=0;
		fScreen=false;
		OLEnds=true;
		ULStart=false;
		paragraphOff=false;
		modstat=0;
		indents=new String();
	}
	public void resetFontSize(String x){
		fontSize=x;
	}
	public void resetFontFamily(String x){
		fontFamily=x;
	}
	public void resetDLCompactText(boolean newDLCompactText){
		DLCompactText=newDLCompactText;
	}
	public void resetOldBuildBook(boolean newOldBuildBook){
		oldBuildBook=newOldBuildBook;
	}
	public void setDebug(boolean debug){
	    this.debug=debug;
	}
	
    public void getCurrPosTopic(int booktoken) {
        getCurrPosTopic(booktoken, true);
    }
    
    /**
     * Parses records from the current read position until the read call returns nonzero; with
     * stopOnText it also stops right after the first text or empty record, which is parsed into
     * Body like the control records before it. Example: SH, CTOPICN and then a text record take
     * three reads, and the loop ends after the text record.
     */
    public void getCurrPosTopic(int booktoken, boolean stopOnText) {
        int Tc=0;
        boolean isHeader=true;

        while((Tc==0) && (isHeader || !stopOnText) ){
            Tc=Wrap_Scm_Xout_Getln(booktoken,0,(short)0);
            if(Tc==0) {
                isHeader=parseLine()==CONTROL_LINE;
            }
        }
    }

    /**
     * On success the whole topic is parsed into the fields and Body, since stopOnText is false; on
     * failure nothing is read or changed.
     */
    public boolean hasTopicID(int booktoken, String tID) {
        int Rc=Wrap_Scm_Settpcid(booktoken,tID);
        
        //  Return code of 0 means that we have a valid tID
        if(Rc==0) {
            getCurrPosTopic(booktoken, false);
            return true;
        }
        return false;
    }

	/**
	 * Reads records until the read call returns nonzero and returns IDs keyed CONTENTS, FIGURES,
	 * TABLES, INDEX and CCOPYRIGHT plus a REVISIONS vector. It also keeps the contents ID in
	 * ccontents for getTOCVector and fills revList, which parseLine uses for revision breaks.
	 */
	public Hashtable getControlIDs(int booktoken){
		int Tc=0;
		Hashtable controlIDs=new Hashtable();
		Vector Revs=new Vector();
		String revString=new String();
		
		boolean fContents=false, fFigures=false, fTables=false, fIndex=false, lineRead=false;

		while(Tc==0){
			// the record that ended a revisions block is already read and is examined here
			if(!lineRead)
				Tc=Wrap_Scm_Xout_Getln(booktoken,0,(short)0);
			lineRead=false;
			
            if(debug)
                unoBuf.append(BookLine);


			// Each offset skips the leading column, the keyword and one separator: 1 + 9 letters
			// of CCONTENTS + 1 gives 11, and CFIGURES, CTABLES, CINDEX and CCOPYRIGHT give 10, 9,
			// 8 and 12 the same way.
			if(BookLine.startsWith("CCONTENTS",1)){
				ccontents=ReturnLineAfter(11).trim();
				fContents=true;
                controlIDs.put("CONTENTS",ccontents);
			}
			else if(BookLine.startsWith("CFIGURES",1)){
				fFigures=true;
                controlIDs.put("FIGURES",ReturnLineAfter(10).trim());
            }
			else if(BookLine.startsWith("CTABLES",1)){
				fTables=true;
                controlIDs.put("TABLES",ReturnLineAfter(9).trim());
            }
			else if(BookLine.startsWith("CINDEX",1)){
                fIndex=true;
                controlIDs.put("INDEX",ReturnLineAfter(8).trim());
            }
			else if(BookLine.startsWith("CREVISIONS",1)){
				// Reads the CRC records that follow; the first record that is not CRC stays in
				// BookLine and lineRead makes the outer loop examine it without another read. If a
				// read fails instead, Tc is nonzero and the outer loop ends.
				Tc=Wrap_Scm_Xout_Getln(booktoken,0,(short)0);
                while(Tc==0 && BookLine.startsWith("CRC",1)){
                    revisionChar=BookLine.charAt(5);
                    // Scans entries 0 to crcNum and appends the character only when it is new;
                    // records with 'a', 'b' and 'a' leave revList starting "ab" and crcNum at 2.
                    for(int j=0; j<=crcNum; j++){
                        if(revisionChar==revList[j])
                            revFound=true;
                    }
                    if(!revFound){
                        revList[crcNum]=revisionChar;
                        crcNum++;
                    }
                    revFound=false;
					// Every blank-separated token after column 7 goes into Revs in record order,
					// duplicates kept.
					revString=ReturnLineAfter(7);
					StringTokenizer stok=new StringTokenizer(revString);

		            while(stok.hasMoreTokens())
			            Revs.addElement(stok.nextToken());

					Tc=Wrap_Scm_Xout_Getln(booktoken,0,(short)0);
				}
				lineRead=true;
			}
			else if(BookLine.startsWith("CCOPYRIGHT",1)){
				cCopyRight=true;
				Text=ReturnLineAfter(12).trim();
				controlIDs.put("CCOPYRIGHT", Text);
			}
        }
        // In debug mode the control records collected in unoBuf are saved by a low-priority thread
        // so the caller is not held up.
        if(debug){
            WriteUnfoldControlRecords writeControlRecords=new WriteUnfoldControlRecords();
            writeControlRecords.start();
        }
        // Entries missing from the book get their keyword as value, so callers always find the
        // four list IDs.
        controlIDs.put("REVISIONS",Revs);

		// Since the CONTENTS, FIGURES, TABLES and INDEX are system generated,
		// these control records are not present but are expected to be available.
		// These are set here with their expected values
		if (!fContents)
			controlIDs.put("CONTENTS","CONTENTS");
		if (!fTables)
			controlIDs.put("TABLES","TABLES");
		if (!fFigures)
			controlIDs.put("FIGURES","FIGURES");
		if (!fIndex)
			controlIDs.put("INDEX","INDEX");

		return controlIDs;
	}

	/**
	 * The getters return the live vectors; the next :FIGLIST or :TLIST heading replaces them with
	 * new ones rather than clearing them, so a list already handed out keeps its contents.
	 */
	public Vector getFigures(){
		return figVec;
	}
	public Vector getFigureNames(){
		return figNameVec;
	}
	public Vector getTables(){
		return tabVec;
	}
	public Vector getTableNames(){
		return tabNameVec;
	}

	public boolean topicExists(int booktoken,short tnum){
		// to test for existence of a particular topic
		int Rc=Wrap_Scm_Loctopic(booktoken,tnum);
		return (Rc==0);
	}

	/**
	 * Like the other getTopic, but for each record it asks Wrap_Scm_Htmsk for a hit mask before
	 * parsing and turns the mask into highlight tag pairs in sokStack. It does not call reset; Rc
	 * is the Wrap_Scm_Loctopic code, and on a nonzero code Body gains at most the PRE line from
	 * decideAboutPRE.
	 */
	public int getTopic(int booktoken,short tnum, int searchtoken, boolean picIn, boolean picScale){
		// to return a complete topic
		hitnum=0;
		pictureIn=picIn;
		pictureScale=picScale;
		
		int Rc;

		decideAboutPRE();

        Rc=Wrap_Scm_Loctopic(booktoken,tnum);
		if(Rc==0){
			int Tc=Wrap_Scm_Xout_Getln(booktoken,0,(short)0);
			while(Tc==0){
				searchset=false;
				// Cleared for every record, so highlight pairs from a control record never reach
				// the next text line.
				sokStack.removeAllElements();
				short Tsh=Wrap_Scm_Htmsk(booktoken,searchtoken);

				if(Tsh==0) {
                    char state='0';
					searchset=true;
					// Each change of mask character opens a highlight when leaving '0' and closes
					// it otherwise. Mask "00011000" pushes the opening tags at position 1 (i=3)
					// and the closing tags at position 3 (i=5), so text indices 1 and 2 are
					// marked.
					for(int i=0;i<jMask.length();i++){
						if(jMask.charAt(i)!=state){
                            if(state==('0')) {
								sokStack.push("<A NAME=\"JRSH"+hitnum+++"\"><FONT COLOR=\"#FF0000\"><EM><B><I><U>");
                            } else {
								sokStack.push("</U></I></B></EM></FONT></A>");
                            }
							// Subtracting 2 maps a mask index, which counts record columns, to an
							// index in the text that parseLine cuts from column 2 on.
							sokStack.push(new Integer(i-2));
							state=jMask.charAt(i);
						}
					}
				}
				parseLine();
				Tc=Wrap_Scm_Xout_Getln(booktoken,0,(short)0);
			}
		}
		return Rc;
	}
	
	public int getNumHits(){
		return hitnum;
	}
	
	/**
	 * With oldBuildBook the whole topic is preformatted and the PRE tag is recorded in TagStack so
	 * closeTags can end it; otherwise any PRE state left from an earlier topic is cleared.
	 */
	private void decideAboutPRE(){
		if (oldBuildBook){
			Body.addElement("<PRE><!-- MZ old book -->");
			tags.push("PRE");
			preFormat=true;
		}
		else{
			preFormat=false;
		}
	}
	
	/**
	 * Positions on topic tnum and parses every record until the read call returns nonzero; the
	 * result is the Wrap_Scm_Loctopic code.
	 */
	public int getTopic(int booktoken, short tnum, boolean picIn, boolean picScale){
		// to return a complete topic
		pictureIn=picIn;
		pictureScale=picScale;

		int Rc;

		decideAboutPRE();

        Rc=Wrap_Scm_Loctopic(booktoken,tnum);
		if(Rc==0){
			int Tc=Wrap_Scm_Xout_Getln(booktoken,0,(short)0);
			while(Tc==0){
				parseLine();
				Tc=Wrap_Scm_Xout_Getln(booktoken,0,(short)0);

                // The record just fetched, which the next pass parses, is copied to unfBuf and
                // into Body as an HTML comment.
                if(debug) {
                    unfBuf.append(BookLine);
                    Body.addElement("<!--"+BookLine+"-->");
                }
			}
            if(debug) {
               WriteUnfoldTopic writeUnfold=new WriteUnfoldTopic();
               writeUnfold.start();
            }
		}
		return Rc;
	}

	public int getBodySize(){
		return Body.size();
	}
	public String getBodyLine(int LineNo){
		// Returns "" for any LineNo at or beyond the end of Body.
		if (Body.size()>LineNo) 
			return (String) Body.elementAt(LineNo);
		return "";
	}

	/**
	 * Returns BookLine from Pos on, or "" when BookLine has no character at Pos; for "xCPARENT
	 * abc", Pos 9 gives "abc".
	 */
	public String ReturnLineAfter(int Pos){
		if(BookLine.length()>Pos)
			return BookLine.substring(Pos);
		return "";
	}
	
	public boolean isPreformat(){
		return preFormat;
	}
	
	public void setCopyRight(boolean cCopyR){
		cCopyRight=cCopyR;
	}
		
	private void CZtoHTML() { 

        if(offSignal) {
			// A blank-line marker just before the new PRE block would add an empty line above it,
			// so it is dropped.
			if(!Body.isEmpty()&&((Body.lastElement().toString().equalsIgnoreCase("<BR><!-- MZ N -->"))||      Body.lastElement().toString().equalsIgnoreCase("<!-- MZ N -->"))){
				Body.removeElementAt(Body.size()-1);
			}
            // Brings modstat back to 0.
            while(modstat>0) {
				modstat--;
			}
			// In a screen block a PRE is already open, so nothing is added and offSignal stays
			// set.
			if(!fScreen){
				Body.addElement("<PRE><!-- removed font  -->");
				tags.push("PRE");
				preFormat=true;
				offSignal=false;
				paragraphOff=true;
			}
		}
		if((BookLine.indexOf("Copyright")>0)&&(cCopyRight)){
			i=BookLine.indexOf("Copyright");
			if((BookLine.charAt(i-2)!=' ')&(BookLine.charAt(i-1)==' ')){
				String tmpx = BookLine.substring(0, i-3);					// get x part
				String tmpy = BookLine.substring(i-1, BookLine.length());	// get y part
				
				StringBuffer cCopyline = new StringBuffer(tmpx);	// put x part in a buffer
				cCopyline.append(copyR2);	// append the copyright symbol
				BookLine= cCopyline.toString();
				BookLine=BookLine.concat(tmpy);
			}
		}
	}

	/**
	 * Handles the upper-cased, trimmed words after "CZ": FLOW words open lists and paragraphs, OFF
	 * words close them or start preformatted output, and BREAK adds a break or switches a PT term
	 * to its description.
	 */
	private void CZtoHTML(String CZLine) {
		String CZLineBuf=new String(CZLine);
		
		if(CZLineBuf.startsWith("FLOW")) {
			CZLineBuf=new String(CZLineBuf.substring(4).trim());
			// After an OFF word, a FLOW word that is not a paragraph or list word gets a break
			// first; inside PRE a comment is added instead, since a break there would show as an
			// extra line.
			if( (offSignal) && (!CZLineBuf.startsWith("P")) && (!CZLineBuf.startsWith("UL")) && (!CZLineBuf.startsWith("SL")) && (!CZLineBuf.startsWith("OL")) && (!CZLineBuf.startsWith("DL")) && (!CZLineBuf.startsWith("LI")) && (!CZLineBuf.startsWith("DT")) && (!CZLineBuf.startsWith("DD")) && (!CZLineBuf.startsWith("PARML")) && (!CZLineBuf.startsWith("PT")) && (!CZLineBuf.startsWith("PD"))) {
				if (!tags.isInPRETag())
					Body.addElement("<BR><!-- MZ BR1 -->");
				else
					Body.addElement("<!-- P1 -->");
			}
			offSignal=false;
			// FLOW ends preformatted text opened by an OFF word, but not inside a screen block,
			// which only ESCREEN ends.
			if(preFormat && !fScreen){
				preFormat=false;
				
				// remove redundant empty line if there
				if(!Body.isEmpty() && Body.lastElement().toString().equals(""))
					Body.removeElementAt(Body.size()-1);

				// close the PRE tag
				tags.endTag("PRE");				
				paragraphOff=true;
			}   
			// The tests run in order and match by prefix, so PARML and PT must stay ahead of the
			// final P test, which also takes PD and any other word starting with P.
			if( (CZLineBuf.startsWith("UL")) || (CZLineBuf.startsWith("SL")) ) {
				listState.addElement(unorderedList);
				ULStart=true;
			}    		   		
			else if ( (CZLineBuf.startsWith("OL")) || (CZLineBuf.startsWith("NOTEL")) ) {
				listState.addElement(orderedList);
				OLStart=true;
			}    		   
			else if(CZLineBuf.startsWith("DL")) {
				// DL opens the list and its first term at once, and both are recorded in TagStack
				// so later ends can close them.
				Body.addElement("<DL>");
                DLTagLevel++;
				tags.push("DL");
				Body.addElement("<DT><!-- MZ1 -->");
                tags.push("DT");
			}    		   
			else if(CZLineBuf.startsWith("DT")) {
                // A DT outside any definition list opens one first, so the DD written later has a
                // list to sit in.
                if(DLTagLevel==0) {
                    DLTagLevel++;
                    Body.addElement("<DL>");
                    tags.push("DL");
                }
                if(DDStart)
                    DDStart=false;
                DTStart=true;

                // "DT 3 12" gives mod1 3 and mod2 12, the term's column range; "DT" alone gives -1
                // for both, and a non-number such as "DT X" also gives -1 for both through the
                // catch.
                StringTokenizer CZTok=new StringTokenizer(CZLineBuf.substring(2));
                try {
                    if(CZTok.hasMoreTokens())
                        mod1=(new Integer(CZTok.nextToken())).intValue();
                    else 
                        mod1=-1;
                    if(CZTok.hasMoreTokens())
                        mod2=(new Integer(CZTok.nextToken())).intValue();
                    else
                        mod2=-1;
                }
                catch(Exception e){
                    mod1=-1;
                    mod2=-1;    		       	
                }
            }
			else if(CZLineBuf.startsWith("PARML")) {
				sPARML++;
				Body.addElement("<DL><!--start PARML "+sPARML+"-->");
				tags.push("DL");
                DLTagLevel++;
            }
			else if(CZLineBuf.startsWith("PT")) {
				// prepare4Tag closes an open DT with everything above it, or a DD nearer than the
				// nearest DL, before the new term opens.
				tags.prepare4Tag("DT");
				Body.addElement("<DT><!--PARML "+sPARML+"-->");
                fPT=true;			
                tags.push("DT");
            }
			else if(CZLineBuf.startsWith("GD")) {
                if (!tags.isInPRETag())
				    Body.addElement("<BR><!-- MZ BR2 -->");
                else
    				Body.addElement("<!-- P2 -->");
            }
			else if(CZLineBuf.startsWith("DD")) {
				DDStart=true;
				Body.addElement("<DD>");
				tags.push("DD");
            }
			else if(CZLineBuf.startsWith("LI")) {

                // The numbers are the item's text column and the end of its marker; stripBullets
                // uses them on the next text line, which listItem marks.
                StringTokenizer CZTok=new StringTokenizer(CZLineBuf.substring(2));
                try {
                    if(CZTok.hasMoreTokens())
                        mod1=(new Integer(CZTok.nextToken())).intValue();
                    else 
                        mod1=-1;
                    if(CZTok.hasMoreTokens())
                        mod2=(new Integer(CZTok.nextToken())).intValue();
                    else
                        mod2=-1;
                }
				catch(Exception e){
					mod1=-1;
					mod2=-1;    		       	
                }
				listItem=true;
			}
			else if(CZLineBuf.startsWith("P")){

			    // The first token is the P word itself and is skipped.
			    StringTokenizer CZTok=new StringTokenizer(CZLineBuf);
                int indidx=0;
                try {
                    CZTok.nextToken();
                    if(CZTok.hasMoreTokens())
                        mod1=(new Integer(CZTok.nextToken())).intValue();
                    else 
                        mod1=-1;
                    if(CZTok.hasMoreTokens())
                        mod2=(new Integer(CZTok.nextToken())).intValue();
                    else
                        mod2=-1;
                }
				catch(Exception e){
					mod1=-1;
					mod2=-1;    		       	
                }
                // mod1 is added to the sorted indents if new and modstat becomes its rank. With
                // indents holding 3, "P 5" makes it 3 and 5 and modstat 1; a later "P 3" gives
                // modstat 0.
                if(mod1>0) {
                    indidx=indents.indexOf((char)mod1);
                    if(indidx<0) {
                        indents=indents+(char)mod1;
                        char[] indca=indents.toCharArray();
                        java.util.Arrays.sort(indca);
                        indents=new String(indca);
                        indidx=indents.indexOf((char)mod1);
                    }
                    while(modstat<indidx) {
                        modstat++;
                    }
                    while(modstat>indidx) {
                        modstat--;
                    }
                }
                // Each paragraph starts with a break unless a PRE or list has just been closed, in
                // which case the flag is spent instead.
                if(!paragraphOff) {
					if (!tags.isInPRETag())
						Body.addElement("<BR><!-- MZ 3 -->");
					else
						Body.addElement("<!-- P3 -->");
				}
				else
					paragraphOff=false;
			}

		}
		else if(CZLineBuf.startsWith("OFF"))		{
			CZLineBuf=new String(CZLineBuf.substring(3).trim());
			// Ending a list while preformatted closes the PRE first, so the list tag is not left
			// inside it.
			if((CZLineBuf.startsWith("EUL"))||(CZLineBuf.startsWith("ESL")))		{
    			if (preFormat){
    				tags.endTag("PRE");	
    				Body.addElement("</UL><!-- eul esl -->");
    				preFormat=false;
    			}
    			else
    				Body.addElement("</UL>");
                if (listState.size()>0)
                    listState.removeElementAt(listState.size()-1); 
    			paragraphOff=true; 
			} 
			else if((CZLineBuf.startsWith("EOL"))||(CZLineBuf.startsWith("ENOTEL")))		{
				if (preFormat){					
					tags.endTag("PRE");	
					Body.addElement("</OL><!-- eol enotel -->");
					preFormat=false;
				}
				else
					Body.addElement("</OL>");
                if (listState.size()>0)
                    listState.removeElementAt(listState.size()-1);
				paragraphOff=true;
			}
			else if(CZLineBuf.startsWith("EDL"))		{
                // With no definition list open, only a marker comment is added and DDStart is set.
                if(DLTagLevel>0) {
                    if(preFormat) {
                        tags.endTag("PRE");
                        preFormat=false;
					    Body.addElement("</DL><!-- T1 -->");
                    }
                    else {
                        tags.endTag("DL");
                    }
					paragraphOff=true; 
					DLTagLevel--;
					if(DLTagLevel==0) {
					    DDStart=false;
					    DTStart=false;
					}
					DDStart=false;
                }
				else {
					Body.addElement("<!-- T3 -->");
					DDStart=true;
				}
				DTStart=false;
			}
			else if(CZLineBuf.startsWith("EPARML"))		{
				// Closes the PARML list and anything opened inside it; a pending OFF is dropped so
				// no PRE opens after the list.
				if(sPARML>0) {
					tags.endTag("DL");
					paragraphOff=true; 
					sPARML--;
					offSignal=false;
				}
			}    			
			else {
				// Any other OFF word waits for the next text record to open PRE; FIG and TOC open
				// it at once.
				if(!preFormat) {
					offSignal=true;
					if (CZLineBuf.startsWith("FIG")||CZLineBuf.startsWith("TOC"))
						CZtoHTML();
				}
			}
		}
		else if(CZLineBuf.startsWith("BREAK")) {
            // After a PT term, BREAK ends the term and starts its description; otherwise a break
            // is added unless the text is preformatted.
            if(fPT) {
                tags.endTag("DT");
				Body.addElement("<DD>");
				tags.push("DD");
                fPT=false;
            }
            else if(!preFormat) {
				Body.addElement(breakTag);
            }
        }
	}

	/**
	 * Runs for a text line inside a list item. When mod1 and mod2 are both positive, it adds the
	 * list opener (for a first item) and an <LI> to Body before the line, numbering the item from
	 * its leading marker, and blanks that marker in the returned line. listItem is cleared either
	 * way.
	 */
	private String stripBullets(String s){
		int q=0;
        String temp1;
		i=0;
		int value=0;

		StringTokenizer stringTokenTmp=new StringTokenizer(s);

		if(listItem) {
			if((mod1>0) && (mod2>0)) {
				if(OLStart) {
					// The first char of the trimmed line picks the list type; i, v and x in either
					// case are tried as roman numerals before the letter ranges, so "i." counts as
					// 1, not as the ninth letter.
					char OLType = s.trim().charAt(0);
				
					if ((OLType == 'i') || (OLType == 'v') || (OLType == 'x') || 
					 (OLType == 'I') || (OLType == 'V') || (OLType == 'X')) {
						// if the first token starts with a letter from any of the above
						// then we know we're dealing with roman numerals
						// we really need to do another if statement to check that the token
						// is a real roman numeral up to xv, and not just words starting with letters
						// from above
						temp1=stringTokenTmp.nextToken();
                                                // One trailing '.' or ')' is removed, then i to xv
                                                // in either case map to 1 to 15 with TYPE "i"; a
                                                // token that starts with these letters but is not in
                                                // the list keeps value 0 and its first char as type.
                                                if (temp1.endsWith(".")) {
							temp1 = temp1.replace('.', ' ').trim();
						}
						else if (temp1.endsWith(")")){
							temp1 = temp1.replace(')', ' ').trim();
						}
                                                   if ((temp1.equals("i")) || (temp1.equals("I"))) {
						     value = 1;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("ii")) || (temp1.equals("II"))) {
						     value = 2;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("iii")) || (temp1.equals("III"))) {
						     value = 3;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("iv")) || (temp1.equals("IV"))) {
						     value = 4;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("v")) || (temp1.equals("V"))) {
						     value = 5;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("vi")) || (temp1.equals("VI"))) {
						     value = 6;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("vii")) || (temp1.equals("VII"))) {
						     value = 7;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("viii")) || (temp1.equals("VIII"))) {
						     value = 8;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("ix")) || (temp1.equals("IX"))) {
						     value = 9;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("x")) || (temp1.equals("X"))) {
						     value = 10;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("xi")) || (temp1.equals("XI"))) {
						     value = 11;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("xii")) || (temp1.equals("XII"))) {
						     value = 12;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("xiii")) || (temp1.equals("XIII"))) {
						     value = 13;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("xiv")) || (temp1.equals("XIV"))) {
						     value = 14;
                                                     OLType='i';
                                                   }
                                                   else if ((temp1.equals("xv")) || (temp1.equals("XV"))) {
						     value = 15;
                                                     OLType='i';
                                                   }
 					Body.addElement("<OL TYPE=\""+OLType+"\"><LI VALUE=\""+value+"\">");
					previousValue=value;				
					}
					else if((OLType >= 'a') && (OLType <= 'h')) {
						// The value is the letter's place in the alphabet: "c)" gives TYPE "a" and
						// VALUE 3.
						value=OLType-97+1;
						OLType='a';
						Body.addElement("<OL TYPE=\""+OLType+"\"><LI VALUE=\""+value+"\">");
						previousValue=value;
					}
					else if((OLType >= 'A') && (OLType <= 'H')) {
						value=OLType-65+1;
						OLType='A';
						Body.addElement("<OL TYPE=\""+OLType+"\"><LI VALUE=\""+value+"\">");
						previousValue=value;
					}
					else if((OLType >= '0') && (OLType <= '9')) {
						// The token up to its first '.', ')' or blank is the number: "12." gives
						// VALUE "12", and previousValue becomes 12.
						String letter=stringTokenTmp.nextToken();
						int periodIndex=letter.indexOf('.');
						int parenIndex=letter.indexOf(')');
					int blankIndex=letter.indexOf(' ');
					int lowPos=lowPositiveInt(lowPositiveInt(periodIndex,parenIndex),blankIndex);
					letter=letter.substring(0,lowPos);
					OLType='1';
					Body.addElement("<OL TYPE=\""+OLType+"\"><LI VALUE=\""+letter+"\">");
					Integer letterInt=new Integer(letter);
					previousValue=letterInt.intValue();
					}
					else {
						// Any other marker opens a plain numbered list and holds back the revision
						// break for the next line.
						Body.addElement("<OL TYPE=\"1\" DBG=5><LI>");
						br4Revision=false;
					}
					
					OLStart=false;
                }
                else if(ULStart) {
				    Body.addElement("<UL><LI>");
				    br4Revision=false;
				    ULStart=false;
                }
				else {
                    // A later item in an open list. When the line starts with a blank and mod1 is
                    // not 0, the marker is read from column mod1 (1-based); otherwise from the
                    // trimmed line.
                    int dingbatEnd=1;
                    String sDingbat;
                    String s2;
                    // Checking for cases where the list item starts with a space
                    if(mod1!=0 && s.charAt(0)==' ')
                        s2=s.substring(mod1-1);
                    else
                        s2=s.trim();
                    boolean valueSet=true;
                    // When mod1 equals mod2 there is no marker width, so only a bare <LI> is added
                    // and nothing is blanked.
                    if(mod1!=mod2) {
                        int closeParenPos=s2.indexOf(')');
                        int periodPos=s2.indexOf('.');
                        int jBlank=s2.indexOf(' ');
                        // The marker ends at the first ')', '.' or blank: "vii) Step" gives "vii"
                        // and VALUE 7, and an unlisted roman-looking marker such as "iiii" gives
                        // 1.
                        dingbatEnd=lowPositiveInt(lowPositiveInt(closeParenPos,periodPos),jBlank);
                        sDingbat=s2.substring(0,dingbatEnd);
                        if((sDingbat.startsWith("i"))||(sDingbat.startsWith("v"))||(sDingbat.startsWith("x"))||
                           (sDingbat.startsWith("I"))||(sDingbat.startsWith("V"))||(sDingbat.startsWith("X"))){
                            if((sDingbat.equals("i"))||(sDingbat.equals("I"))) {
                                value=1;
                            }
                            else if((sDingbat.equals("ii"))||(sDingbat.equals("II"))) {
                                value=2;
                            }
                            else if((sDingbat.equals("iii"))||(sDingbat.equals("III"))) {
                                value=3;
                            }
                            else if((sDingbat.equals("iv"))||(sDingbat.equals("IV"))) {
                                value=4;
                            }
                            else if((sDingbat.equals("v"))||(sDingbat.equals("V"))) {
                                value=5;
                            }
                            else if((sDingbat.equals("vi"))||(sDingbat.equals("VI"))) {
                                value=6;
                            }
                            else if((sDingbat.equals("vii"))||(sDingbat.equals("VII"))) {
                                value=7;
                            }
                            else if((sDingbat.equals("viii"))||(sDingbat.equals("VIII"))) {
                                value=8;
                            }
                            else if((sDingbat.equals("ix"))||(sDingbat.equals("IX"))) {
                                value=9;
                            }
                            else if((sDingbat.equals("x"))||(sDingbat.equals("X"))) {
                                value=10;
                            }
                            else if((sDingbat.equals("xi"))||(sDingbat.equals("XI"))) {
                                value=11;
                            }
                            else if((sDingbat.equals("xii"))||(sDingbat.equals("XII"))) {
                                value=12;
                            }
                            else if((sDingbat.equals("xiii"))||(sDingbat.equals("XIII"))) {
                                value=13;
                            }
                            else if((sDingbat.equals("xiv"))||(sDingbat.equals("XIV"))) {
                                value=14;
                            }
                            else if((sDingbat.equals("xv"))||(sDingbat.equals("XV"))) {
                                value=15;
                            }
                            else
                                value=1;
                        }
                        else if(((sDingbat.charAt(0) >= 'a') && (sDingbat.charAt(0) <= 'h'))) {
                            // Letters a to h and A to H count from 1, so "h." gives 8; digits are
                            // parsed as the number.
                            value=sDingbat.charAt(0)-97+1;
                        }
						else if((sDingbat.charAt(0) >= 'A') && (sDingbat.charAt(0) <= 'H')) {
							value=sDingbat.charAt(0)-65+1;
						}
						else if((sDingbat.charAt(0) >= '0') && (sDingbat.charAt(0) <= '9')) {
							Integer letterInt=new Integer(sDingbat);
							value=letterInt.intValue();
						}else
	                        valueSet=false;
					}
					if(valueSet)
					    Body.addElement("<LI VALUE=\""+value+"\">");
					else {
						// '- ' dashes or block characters
						Body.addElement("<LI>");
						br4Revision=false;
					}
                }
			    // Blanks the marker from column mod1 to the first blank after it. For " 3. Item"
			    // with mod1 2, q stops at index 3 and indices 1 and 2 become blanks, giving "
			    // Item".
			    q=mod1-1;

				if(mod1!=mod2) {
				    while((q<s.length())&&(s.charAt(q)!=' ')) {
				        q++;
				    }
                    StringBuffer s_Buf=new StringBuffer(s);
                    i=mod1<=0 ? q : mod1-1;
                    while(i<q) {
                        s_Buf=s_Buf.replace(i,i+1," ");
                        i++;
					}
                    s=s_Buf.toString();
                }
            }

			listItem=false;
        }
		return s;
	}

	/**
	 * Copies formattedLine, except that each position holding one of the listed codes in line gets
	 * (char)0x9C; the result has the length of line, so formattedLine must be at least as long. If
	 * line[1] is (char)0x93, the result is formattedLine with index 1 replaced.
	 */
	protected String setStringTerminators(String line, String formattedLine){
		int length=line.length();
		char[] lineArray=line.toCharArray();
		char[] formattedArray=formattedLine.toCharArray();
		char[] newArray=new char[length];
		for (int i=0;i<length;i++){
			switch (lineArray[i]){
				case (char)0x90:
				case (char)0x92:
				case (char)0x93:
				case (char)0x94:
				case (char)0x95:
				case (char)0x96:
				case (char)0x97:
				case (char)0x98:
				case (char)0x99:
				case (char)0x9A:
					newArray[i]=(char)0x9C;
					break;
				default:
					newArray[i]=formattedArray[i];
					break;
			}
		}
		return new String(newArray);
	}

	/**
	 * Handles one record. A blank column 1 marks text, which goes through CZtoHTML(), the table
	 * mapping, bullet stripping, formatting, anchors and revision breaks into Body or the native
	 * table; other records are matched by keyword, with SRETBL and SRFTN tested before SR because
	 * the tests match by prefix.
	 */
	protected int parseLine() {
		lineType=CONTROL_LINE;
		if (BookLine.startsWith(" ",1)){
			CZtoHTML();
			String fmtLine=ReturnLineAfter(2);
            // The text keeps column 2, the revision column, as its first char; this needs a record
            // longer than two chars.
            revisionChar=fmtLine.charAt(0);
            if(fmtLine.startsWith(" "))
                crcTag=false;
            else{
                crcTag=true;
            }
			// In a table, positions marked in TableLine get (char)0x9C in the text before it is
			// handed to insertTableText.
			if (inTable){
				if (TableLine.length()>2) {
					fmtLine=setStringTerminators(TableLine.substring(2),fmtLine);
				}
				else {
					fmtLine=setStringTerminators("",fmtLine);
				}
			}
			lineType=TEXT_LINE;
                if(listItem && !listState.isEmpty())
                    fmtLine=stripBullets(fmtLine);
			// Lines with hit, font or link pairs always go through formatLine; for a term line the
			// record is split first and each half is formatted with its own operands.
			if(searchset|fontset|selectset) {
				if(DTStart) {
					// mod1 is raised to at least 1 and mod2 is capped at the last column, then
					// moved one past the next whitespace: if columns 6 and 7 hold "ab" and column
					// 8 a blank, mod2 6 ends as 9.
					mod1=mod1<1 ? 1 : mod1;
					mod2=mod2>BookLine.length()-1 ? BookLine.length()-1 : mod2;
					while(!(mod2>=BookLine.length())) {
						if(Character.isWhitespace(BookLine.charAt(mod2++))) {
							break;
						}
					}
					try{
						// formatLine clears fontset and selectset, so the flags are restored from
						// extractDTDD before the description half; the DD tag is buffered and
						// enters TagStack only once this line is in Body.
						ExtractDTDD extractDTDD=new ExtractDTDD(BookLine,fontvar,fontset,selectvar,selectset,mod1,mod2,DLCompactText);
						tags.prepare4Tag("DT");
                        fontvar=extractDTDD.getDTFontStr();
                        selectvar=extractDTDD.getDTSelectStr();
						fmtLine="<DT>"+formatLine(extractDTDD.getDTStr())+"</DT>";
						fontset=extractDTDD.getFontFlag();
                        fontvar=extractDTDD.getDDFontStr();
						selectset=extractDTDD.getSelectFlag();
						selectvar=extractDTDD.getDDSelectStr();
						fmtLine+="<DD>"+formatLine(extractDTDD.getDDStr());
				        tags.push("DD",false);
                        DTStart=false;
                        DDStart=true;
					}
					catch (StringIndexOutOfBoundsException e){
						// The diagnostics go into Body, and the line is then added with whatever
						// fmtLine held when the exception was thrown.
						Body.addElement("<!-- String Index Out of bounds Exception -->");
						Body.addElement("<!--mod1="+mod1);
						Body.addElement("<!--mod2="+mod2);
						Body.addElement("<!--BookLine length="+BookLine.length());
						Body.addElement("<!--BookLine="+BookLine);
						e.printStackTrace();}
				}
				else {
					fmtLine=formatLine(fmtLine);
				}
				// Operands apply to one text line only.
				fontset=false;
				fontvar="";
				selectset=false;
				selectvar="";
			}
			else if(DTStart){
				DTStart=false;
				mod1=mod1<1 ? 1 : mod1;
				mod2=mod2>BookLine.length()-1 ? BookLine.length()-1 : mod2;
				while(!(mod2>=BookLine.length())) {
					if(Character.isWhitespace(BookLine.charAt(mod2++))) {
						break;
					}
				}
				ExtractDTDD extractDTDD=new ExtractDTDD(BookLine,fontvar,fontset,selectvar,selectset,mod1,mod2,DLCompactText);
				tags.prepare4Tag("DT");
                fontvar=extractDTDD.getDTFontStr();
                selectvar=extractDTDD.getDTSelectStr();
				fmtLine="<DT>"+formatLine(extractDTDD.getDTStr())+"</DT>";
				fontset=extractDTDD.getFontFlag();
                fontvar=extractDTDD.getDDFontStr();
				selectset=extractDTDD.getSelectFlag();
				selectvar=extractDTDD.getDDSelectStr();
				fmtLine+="<DD>"+formatLine(extractDTDD.getDDStr());
				tags.push("DD",false);
            }
			else if(BookLine.charAt(2)!=' ' && !preFormat)
				fmtLine=formatLine(fmtLine);
			else
				fmtLine=specialChars(fmtLine,0);
            if(!inTable) {
                // Queued anchor names are appended to the last Body line so they land just before
                // this line; inside a definition list but outside a term or description they are
                // wrapped in a DT of their own.
                if(target) {
                    target=false;
                    boolean inDLTag=tags.isInDLTag();
                    if(inDLTag)
                        Body.addElement("<DT><!-- MZ N1 -->");
                    for(int targetIdx=0; targetIdx<targetName.size();targetIdx++){
                        if(Body.size()>0)
                            Body.setElementAt(Body.lastElement().toString()+"<A NAME=\""+targetName.elementAt(targetIdx)+"\"></A>",Body.size()-1);
                        else
                            Body.addElement("<A NAME=\""+targetName.elementAt(targetIdx)+"\"></A>");
                    }
                    if(inDLTag)
                        Body.addElement("</DT><!-- MZ N1 -->");
                    targetName.removeAllElements();
    			}

                // Outside PRE, a line whose revision char is one of the CRC chars gets a leading
                // break, unless a list opener just held it back; in that case the hold is lifted
                // for the next line.
                if(!preFormat && br4Revision && crcTag) {
					for(int i=0; i<crcNum;i++){
						if(revisionChar==revList[i]){
							fmtLine=("<BR><!-- MZ BREV -->"+fmtLine);
							break;
						}
					}
                }
				else if(!br4Revision)
					br4Revision=true;

				Body.addElement(fmtLine);
				// Tags buffered while this line was built, such as a DD, enter TagStack only now
				// that the line is in Body.
				tags.pushBufferedTags();
            } else {
				if(target) {
					target=false;
					StringBuffer buf=new StringBuffer();
					// On the table's first line the anchors still go into Body before the table;
					// on later lines they go to insertAnchor with the number of names.
					if (firstTableLine) {
						boolean inDLTag=tags.isInDLTag();
						if(inDLTag)
							Body.addElement("<DT><!-- MZ N2 -->");
                    for(int i=0; i<targetName.size();i++){
                        if(Body.size()>0)
                            Body.setElementAt(Body.lastElement().toString()+"<A NAME=\""+targetName.elementAt(i)+"\"></A>",Body.size()-1);
                        else
                            Body.addElement("<A NAME=\""+targetName.elementAt(i)+"\"></A>");
                    }
						if(inDLTag)
							Body.addElement("</DT><!-- MZ N2 -->");
					} else {
						int i;
						for (i=0; i<targetName.size();i++){
							buf.append("<A NAME=\"").append(targetName.elementAt(i)).append("\">");
						}
						insertAnchor(buf.toString(), i);
					}
					targetName.removeAllElements();
				}
				firstTableLine=false;
				if (TableLine.length()>2) {
					// The text goes to the native table together with TableLine from column 2 on,
					// or "" when TableLine is too short.
					insertTableText(TableLine.substring(2),fmtLine);
				}
				else {
					insertTableText("",fmtLine);
				}
            }
        }
		else if (BookLine.startsWith("SH",1)){
			Title=ReturnLineAfter(3).trim();
		}
		else if (BookLine.startsWith("SRETBL",1)){
			if (inTable){
			    inTable=false;
                // The table ends only if one was started; its HTML is taken from tableHTML after
                // getTableHTML with the current preformat state and font size.
                getTableHTML(preFormat,Integer.valueOf(fontSize).intValue());
				Body.addElement(tableHTML);
			}
		}
		else if (BookLine.startsWith("SRFTN",1)){
			// Offset 3 is the same as for SR, so the stored name begins with the letters after
			// "SR"; the name also goes to footNoteRef.
			footNoteRef = ReturnLineAfter(3).toUpperCase();
			targetName.addElement(ReturnLineAfter(3).toUpperCase());
			target=true;
		}
		else if (BookLine.startsWith("SR",1)){
			targetName.addElement(ReturnLineAfter(3).toUpperCase());
			target=true;
		}
		else if (BookLine.startsWith("CZ",1)){
			// The words after "CZ " are handled first; for OFF TABLE that means offSignal is
			// already set (outside PRE) when the table flags below change.
			CZtoHTML(ReturnLineAfter(4).toUpperCase().trim());
			if (BookLine.startsWith("CZ OFF TABLE",1)){
				// Queued anchors are written into Body now, because the table's lines will go to
				// the native table instead.
				inTable=true;
				firstTableLine=true;
	            if(target) {
	                target=false;
	                boolean inDLTag=tags.isInDLTag();
	                if(inDLTag)
	                    Body.addElement("<DT><!-- MZ N3 -->");
	                for(int targetIdx=0; targetIdx<targetName.size();targetIdx++){
	                    if(Body.size()>0)
	                        Body.setElementAt(Body.lastElement().toString()+"<A NAME=\""+targetName.elementAt(targetIdx)+"\"></A>",Body.size()-1);
	                    else
	                        Body.addElement("<A NAME=\""+targetName.elementAt(targetIdx)+"\"></A>");
	                }
	                if(inDLTag)
	                    Body.addElement("</DT><!-- MZ N3 -->");
	                targetName.removeAllElements();
				}
			}
			else if (BookLine.startsWith("CZ OFF LBLBOX",1)){
				setIsInLblbox(true);
			}
			else if (BookLine.startsWith("CZ OFF FIG",1)){
				setIsInFigure(true);
			}
			else if (BookLine.startsWith("CZ OFF SCREEN",1)){
				// A screen block opens its own PRE, dropping a blank-line marker just before it;
				// fScreen then keeps FLOW and pending OFF words from closing or reopening it until
				// ESCREEN.
				fScreen=true;
				if (!preFormat){
					if (!Body.isEmpty()&&(Body.lastElement().toString().equalsIgnoreCase("<BR><!-- MZ N -->")||
					    Body.lastElement().toString().equalsIgnoreCase("<!-- MZ N -->"))){
						Body.removeElementAt(Body.size()-1);
					}
					Body.addElement("<PRE><!-- removed font -->");
					tags.push("PRE");
					preFormat=true;
				}
			}
			else if (BookLine.startsWith("CZ OFF EFIG",1)){
				setIsInFigure(false);
			}
			else if (BookLine.startsWith("CZ OFF ESCREEN",1)){
				fScreen=false;
				tags.endTag("PRE");
				preFormat=false;
			}
			else if (BookLine.startsWith("CZ OFF ELBLBOX",1)){
				setIsInLblbox(false);
			}
        }
        else if (BookLine.startsWith("CTOPICN",1)){
			// Starts a topic: the indent list restarts with its initial char and modstat goes back
			// to 0.
			tNumber=ReturnLineAfter(9).trim();
            indents=new String(initIndent);
            modstat=0;
		}
        else if (BookLine.startsWith("CPARENT",1)){
			Parent=ReturnLineAfter(9).trim();
		}
        else if (BookLine.startsWith("CFORWARDLEVEL",1)){
			ForwardLevel=ReturnLineAfter(15).trim();
		}
        else if (BookLine.startsWith("CBACKLEVEL",1)){
			BackLevel=ReturnLineAfter(12).trim();
		}
        else if (BookLine.startsWith("CHDLEVEL",1)){
			// The untrimmed rest after column 10 is compared, so a trailing blank stops it
			// matching :FIGLIST or :TLIST; a match gets new list vectors.
			Level=ReturnLineAfter(10);
			figureRec = false;
			tableRec = false;
			if (Level.equals(":FIGLIST")){
				figVec=  new Vector();
				figNameVec = new Vector();
				figures=true;
				figureRec=true;
				}
			if (Level.equals(":TLIST")){
				tabVec = new Vector();
				tabNameVec = new Vector();
				tables=true;
				tableRec=true;
				}
			}
        else if (BookLine.startsWith("ST",1)){
			Text=ReturnLineAfter(3).trim();
			// The leading blank makes index k of the buffer match record column k+2, as for text
			// lines cut at column 2, so CFONT and CSELECT positions apply the same way.
			TextHTML=formatLine(" "+ReturnLineAfter(3));
			fontset=false;
			fontvar="";
			selectset=false;
			selectvar="";
		}
        else if (BookLine.startsWith("CFONT",1)){
			// Several CFONT records before one text line are joined; the first after a formatted
			// line starts afresh.
			if (!fontset)
				fontvar="";
			fontvar=fontvar+ReturnLineAfter(6);
			fontset=true;
		}
        else if (BookLine.startsWith("CSELECT",1)){
			if(!selectset)
                selectvar="";
			selectvar=selectvar+ReturnLineAfter(8);
			selectset=true;
        }
        else if (BookLine.startsWith("CGPSEP",1)){
        	// Index entries are laid out as preformatted text, so PRE opens once and stays open
        	// for the following entries.
        	if (!preFormat){
        		Body.addElement("<PRE>");
        		tags.push("PRE");
        		preFormat=true;
        	}
			Body.addElement(formatSItem(ReturnLineAfter(8)));
		}
        else if (BookLine.startsWith("CIDELM",1)){
			indexDelimiter=ReturnLineAfter(8);
		}
        else if (BookLine.startsWith("CITERM",1)){
        	if (!preFormat){
        		Body.addElement("<PRE>");
        		tags.push("PRE");
        		preFormat=true;
        	}
 			Body.addElement(formatIItem(ReturnLineAfter(8)));
		}
        else if (BookLine.startsWith("CMITEM",1)){
			// The OFF call sets offSignal when not preformatted, and CZtoHTML() then opens the PRE
			// block before the item is added.
			CZtoHTML("OFF");
			CZtoHTML();
			String fline=ReturnLineAfter(8);
			Body.addElement(formatMItem(fline));
		}
        else if (BookLine.startsWith("CTOCE",1)){
            String fline2=ReturnLineAfter(6);
        	if (!preFormat){
        		Body.addElement("<PRE>");
        		tags.push("PRE");
        		preFormat=true;
        	}
			Body.addElement(formatTOCItem(fline2));
		}
        else if (BookLine.equals("")){
			// An empty record counts as text; it sets the pending-OFF state and, outside a table,
			// adds the blank-line marker that CZtoHTML() and CZ OFF SCREEN drop when a PRE block
			// follows.
			CZtoHTML("OFF");
			lineType=TEXT_LINE;
			if(!inTable)
				Body.addElement((preFormat ? "" : "<BR>") + "<!-- MZ N -->");
		}
		return lineType;
	}

	private String getDTTerm(String lineToParseIn){
		String result="";
		try {
			char[] pad=new char[lineToParseIn.length()];
			java.util.Arrays.fill(pad,' ');
			StringBuffer DefinitionTermLine=new StringBuffer(new String((pad)));
			DefinitionTermLine.replace(mod1,mod2,lineToParseIn.substring(mod1+1,mod2));
			result=new String(DefinitionTermLine);
		}
		catch (StringIndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return result;
	}

	private String getDDTerm(String lineToParseIn){
		String result="";
		try{
			char[] pad=new char[lineToParseIn.length()];

			java.util.Arrays.fill(pad,' ');
			StringBuffer DefinitionDescriptionLine=new StringBuffer(new String((pad)));
			DefinitionDescriptionLine.replace(mod2,lineToParseIn.length(),lineToParseIn.substring(mod2));

			result=new String(DefinitionDescriptionLine);

		}
		catch (StringIndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Tokens are a skipped word, the indent and the link ID; the line from the ID on becomes a
	 * link plus padding. For "x 2 ABC Title" the padding is 2*2+15-3 = 16 blanks, giving "  <A
	 * HREF=\"TOCI:ABC\">ABC</A>", 16 blanks and " Title".
	 */
	private String formatTOCItem(String lineToFormat) {
		StringTokenizer stok=new StringTokenizer(lineToFormat);
		int linkPos,compindent;
		stok.nextToken();
		int indent=(new Integer(stok.nextToken())).intValue();
		String linkID=new String(stok.nextToken());
		linkPos=lineToFormat.indexOf(linkID, 0);
		StringBuffer lineBuffer=new StringBuffer(lineToFormat.substring(linkPos));
		compindent=2*indent+TOCIndent-linkID.length();
		if(compindent<0)
			compindent=0;
		lineBuffer.insert(linkID.length(), "</A>"+spaces.substring(0,compindent));
		lineBuffer.insert(0, "  <A HREF=\"TOCI:"+linkID+"\">");
		return lineBuffer.toString();
	}
	/**
	 * Positions on the contents topic whose ID getControlIDs stored in ccontents and builds one
	 * hlcjitem per CTOCE record, in book order; if positioning fails the vector is empty.
	 */
	public Vector getTOCVector(int booktoken){
		String topicID, topicText;
		int indent;
		Vector TOC=new Vector();
        int Tc=0;
        
        int Rc=Wrap_Scm_Settpcid(booktoken,ccontents);
        
        if(Rc==0) {
			while(Tc==0) {
				Tc=Wrap_Scm_Xout_Getln(booktoken,0,(short)0);
                if(Tc==0)
                    if(BookLine.startsWith("CTOCE",1)) {
				    	StringTokenizer stok=new StringTokenizer(ReturnLineAfter(6));
                        stok.nextToken();
                        indent=(new Integer(stok.nextToken())).intValue();
    					topicID=new String(stok.nextToken());
    					topicID=topicID.trim();
                        if(stok.hasMoreTokens()) {
                            // nextToken("") returns the rest of the record, so the title keeps its
                            // inner blanks.
                            topicText=new String(stok.nextToken(""));
                            topicText=topicText.trim();
                        } else {
                            topicText=new String("");
                        }
    				    hlcjitem tocEntry=new hlcjitem(topicID,topicText,indent);
                        TOC.addElement(tocEntry);
                    }
			}
        }
		return TOC;
	}

	/**
	 * Fields are split on indexDelimiter: the term, its level, then link IDs. With '|' as
	 * delimiter, "term|1|A1" gives three blanks, "term" and "  <A HREF=\"TOCI:A1\">A1</A>"; the 45
	 * blanks allow levels up to 15.
	 */
	private String formatIItem(String lineToFormat){
		String spaces=new String("                                             ");
		String ItemLink=new String();
		String IItem=new String();
		int level=0;
		StringTokenizer stok=new StringTokenizer(lineToFormat,indexDelimiter);
		IItem=stok.nextToken();
		// A missing or non-numeric level counts as 0.
		try{level=(new Integer(stok.nextToken())).intValue();}
		catch (Exception e){level=0;}
		StringBuffer lineBuffer=new StringBuffer();
		lineBuffer.append(spaces.substring(0,level*3)+IItem);
        while(stok.hasMoreTokens()) {
			ItemLink=stok.nextToken();
			lineBuffer.append("  <A HREF=\"TOCI:"+ItemLink+"\">"+ItemLink+"</A>");
		}
        return lineBuffer.toString();
	}

	/**
	 * Joins tokens with single blanks until one ends with '>', so "<My" and "Book>" give "<My
	 * Book>"; with no tokens left it returns "".
	 */
	private String findBracketedToken(StringTokenizer st){
		String ft=new String();
		if (st.hasMoreTokens()){
			ft=new String(st.nextToken());
            while((!ft.endsWith(">"))&&(st.hasMoreTokens())) {
				ft+=" "+st.nextToken();
            }
        }
		return ft;
	}


	/**
	 * Only the first field is shown, bold and indented by three blanks.
	 */
	private String formatSItem(String lineToFormat){
		String SItem=new String();
		StringTokenizer stok=new StringTokenizer(lineToFormat,indexDelimiter);
		SItem=stok.nextToken();
		return "   <B>"+SItem+"</B>";
	}

	/**
	 * The first blank-separated word is the link ID: "M1 Menu" becomes "  <A
	 * HREF=\"MITEM:M1\">M1</A> Menu".
	 */
	private String formatMItem(String lineToFormat){
		StringBuffer lineBuffer=new StringBuffer(lineToFormat);
		StringTokenizer stok=new StringTokenizer(lineToFormat);
        String linkID=new String(stok.nextToken());
		lineBuffer.insert(linkID.length(), "</A>");
		lineBuffer.insert(0, "  <A HREF=\"MITEM:"+linkID+"\">");
		return lineBuffer.toString();
	}

	/**
	 * Adds the tag pairs for the gathered font and link operands to sokStack, next to any hit
	 * pairs already there, then escapes the text, merges the tags in at their positions and clears
	 * the stack and flags for the next line.
	 */
	private String formatLine(String lineToFormat){
		StringBuffer lineBuffer=new StringBuffer(lineToFormat);
		String linkID=new String();
		String finalString=new String();
        // The font ID sets share no char, so each ID adds at most one pair of tags, and an ID
        // found in none adds nothing.
        String underline=new String("5L_U"),
               bold=new String("2XEIPQK"),
               italic=new String("1CHVWG"),
               bolditalic=new String("J3"),
               italicunderline=new String("M"),
			   monospace=new String("B478YDO069AZT"),
               warning=new String("F"),
               reverse=new String("R");
		
		// The extra blank gives a closing tag at the end of the text a char to sit in front of.
		lineBuffer.append(" ");
		if (fontset){
			StringTokenizer stok=new StringTokenizer(fontvar);
            while(stok.hasMoreTokens()) {
				// Operands come in threes: 1-based start, length and font ID. "1 3 B" gives start
				// 0 and end 3, so "abcdef" becomes "<B>abc</B>def" if the ID is a bold one.
				int startPos=(new Integer(stok.nextToken())).intValue()-1;
				int endPos=(new Integer(stok.nextToken())).intValue()+startPos;
                char fontID=stok.nextToken().charAt(0);
				if(underline.indexOf(fontID)!=-1){
				    sokStack.push("<u>");
				    sokStack.push(new Integer(startPos));
				    int lineBuffer_i=startPos;
					sokStack.push("</u>");
					sokStack.push(new Integer(endPos));
					int lineBuffer_j=endPos;
					if (lineBuffer.length()<lineBuffer_j) {
						lineBuffer.append("                   ");
					}
					// A span of exactly 17 blanks is shown as 17 underscores, and the four popped
					// entries are put back with single blanks in place of the <u> and </u> tags,
					// so the pairs stay whole.
					if (lineBuffer.substring(lineBuffer_i,lineBuffer_j).equalsIgnoreCase("                 ")) {
						Stack tmpStack=new Stack();
						tmpStack.push(sokStack.pop());
						tmpStack.push(sokStack.pop());
						tmpStack.push(sokStack.pop());
						tmpStack.push(sokStack.pop());
						tmpStack.pop();
				    	sokStack.push(" ");
						sokStack.push(tmpStack.pop());
						tmpStack.pop();
				    	sokStack.push(" ");
						sokStack.push(tmpStack.pop());
						lineBuffer=lineBuffer.replace(lineBuffer_i,lineBuffer_j,"_________________");
					}
				}
				if (bold.indexOf(fontID)!=-1){
					sokStack.push("<B>");
					sokStack.push(new Integer(startPos));
					sokStack.push("</B>");
					sokStack.push(new Integer(endPos));
				}
                if(italic.indexOf(fontID)!=-1) {
					sokStack.push("<I>");
					sokStack.push(new Integer(startPos));
					sokStack.push("</I>");
					sokStack.push(new Integer(endPos));
				}
                if(bolditalic.indexOf(fontID)!=-1) {
					sokStack.push("<B><I>");
					sokStack.push(new Integer(startPos));
					sokStack.push("</I></B>");
					sokStack.push(new Integer(endPos));
				}
                if(italicunderline.indexOf(fontID)!=-1) {
					sokStack.push("<I><U>");
					sokStack.push(new Integer(startPos));
					sokStack.push("</U></I>");
					sokStack.push(new Integer(endPos));
				}
				if(monospace.indexOf(fontID)!=-1) {
					sokStack.push("<TT COLOR=#8F8F8F><!-- MZ monospace -->");
					sokStack.push(new Integer(startPos));
					sokStack.push("</TT>");
					sokStack.push(new Integer(endPos));
				}
				if(warning.indexOf(fontID)!=-1) {
					sokStack.push("<FONT COLOR=RED>");
					sokStack.push(new Integer(startPos));
					sokStack.push("</FONT>");
					sokStack.push(new Integer(endPos));
				}
				if(reverse.indexOf(fontID)!=-1) {
					sokStack.push("<TT style=\"background-color: #000000;color: #ffffff\"><!-- MZ reverse -->");
					sokStack.push(new Integer(startPos));
					sokStack.push("</TT>");
					sokStack.push(new Integer(endPos));
				}
			}
		}
        if(selectset) {
			// The marker is paired with a dummy so mergeStack still reads tag and position in
			// pairs. Entries after it are link tags, and mergeStack puts their opening tags in
			// front of tags already at the same position.
			sokStack.push("selectset");
			sokStack.push("DummyPos");
			StringTokenizer stok=new StringTokenizer(selectvar);
            while(stok.hasMoreTokens()) {
				int startPos=(new Integer(stok.nextToken())).intValue()-1;
				int endPos=(new Integer(stok.nextToken())).intValue()+startPos;
				// The crosslink detection code is here.				
                linkID=stok.nextToken();
                // LNK takes six bracketed operands: type, subtype, location, second location and
                // two ignored. "<HDR> <X> <a> <T1> ..." gives "BREF=T1/HDRX"; a type matched by no
                // branch leaves the ID as "LNK".
                if (linkID.equals("LNK")) {
                    String linkType=new String(findBracketedToken(stok));
                    String linkType2=new String(findBracketedToken(stok));
                    String linkLoc=new String(findBracketedToken(stok));
                    String linkLoc2=new String(findBracketedToken(stok));
                    findBracketedToken(stok);
                    findBracketedToken(stok);
                    if (linkType.equals("<BOOK>")) {
                        linkID="BOOK="+linkLoc2.substring(1,linkLoc2.length()-1);
					}
					else if (linkType.equals("<OTHER>")) {
						if (linkType2.equals("<INTERNET>")) {
		                    linkID=linkLoc2.substring(1,linkLoc2.length()-1);
						}
						else {
		                    linkID="ERR=<OTHER> type "+linkLoc2.substring(1,linkLoc2.length()-1)+" not yet supported.";
						}
					}
					else if (linkType.equals("<HDR>")||
							 linkType.equals("<FIG>")||
							 linkType.equals("<TBL>")||
							 linkType.equals("<LIS>")||
							 linkType.equals("<SPT>")||
							 linkType.equals("<QUE>")||
							 linkType.equals("<ANS>")||
							 linkType.equals("<STP>")||
							 linkType.equals("<CMP>")) {
		                    linkID="BREF="+linkLoc2.substring(1,linkLoc2.length()-1)+"/"+linkType.substring(1,linkType.length()-1)+linkType2.substring(1,linkType2.length()-1);
					}
					else if (linkType.equals("<IMAGE>")&&linkType2.equals("<INTERNET>")) {
						linkID=linkLoc.substring(1,linkLoc.length()-1);
					}
                }
				else if (linkID.equals("OUT")) {
                    // OUT takes a type, a program and a parameter; only <PROGRAM> gives a link,
                    // "PROG:" plus both without brackets.
                    String linkType=new String(findBracketedToken(stok));
                    String prog=new String(findBracketedToken(stok));
                    String param=new String(findBracketedToken(stok));
                    if (linkType.equals("<PROGRAM>")) {
                        linkID="PROG:"+prog.substring(1,prog.length()-1)+" "+param.substring(1,param.length()-1);
					}
					else {
						linkID="ERR=Crosslink type not yet supported.";
					}
				}
				else {
					linkID="REF:"+linkID;
				}
				if (linkID.startsWith("REF:PIC",0)&&pictureIn){
                    // A fontSize of 2 gives 2/14, so a 300 by 200 picture is tagged WIDTH 42 and
                    // HEIGHT 28.
                    double picSizeFactor=(new Float(fontSize)).doubleValue()/14.0;
                    String pName=linkID.substring(7);
                    long i=jxp.getPicture(bName,pName,parentFrameSize);
                    // On 0 the picture is linked and shown at the end of the link text, and its
                    // size is stored for showPic.
                    if(i==0) {
				        sokStack.push("<A HREF=\""+linkID+"\">");
					    sokStack.push(new Integer(startPos));
    					Vector info=new Vector(3);
    					info.add(jxp.picSize==null ? new Rectangle(0,0,400,400) : new Rectangle(jxp.picSize));
    					info.add(tBool);
   						pictureDimensions.put(pName,info);
                        Rectangle picSize;
                        if(pictureScale)
                            picSize=jxp.scalePicSize(minSize,maxSize,jxp.picSize);
                        else
                            picSize=jxp.picSize;
                        if(jxp.picSize==null)
							sokStack.push("<IMG SRC=\"file:///"+jxp.getPictureLocName()+
								"\" HSPACE=20 BORDER=0></A>");
						else
							sokStack.push("<IMG SRC=\"file:///"+jxp.getPictureLocName()+
								"\" HEIGHT="+((int)(picSize.getHeight()*picSizeFactor))+" WIDTH="+((int)(picSize.getWidth()*picSizeFactor))+
								" HSPACE=20 BORDER=0></A>");
						sokStack.push(new Integer(endPos));
					}
                    else if(i==11) {
                        Vector info=(Vector)pictureDimensions.get(pName);
                        if((Boolean)info.elementAt(1)) {
				            sokStack.push("<A HREF=\""+linkID+"\">");
					        sokStack.push(new Integer(startPos));
                            Rectangle picSize;
                            if(pictureScale)
                                picSize=jxp.scalePicSize(minSize,maxSize,(Rectangle)info.elementAt(0));
                            else
                                picSize=(Rectangle)info.elementAt(0);
							sokStack.push("<IMG SRC=\"file:///"+jxp.getPictureLocName()+
								"\" HEIGHT="+((int)(picSize.getHeight()*picSizeFactor))+" WIDTH="+((int)(picSize.getWidth()*picSizeFactor))+
								" HSPACE=20 BORDER=0></A>");
							sokStack.push(new Integer(endPos));
                        }
                        else {
				            sokStack.push("<IMG SRC=\"file:///"+userDataDirectory+"broken.gif"+
                                ("\" HEIGHT=30 WIDTH=30 HSPACE=10 BORDER=0><FONT COLOR=RED>"+
                                " Unable to display "));
					        sokStack.push(new Integer(startPos));
                            sokStack.push(": "+info.elementAt(2)+"</FONT>");
					        sokStack.push(new Integer(endPos));
                    	}
                    }
					else {
    					// Any other code stores the error, and the link text is shown between the
    					// broken-picture image with its message and the error text.
    					Vector info=new Vector(3);
    					info.add("");
    					info.add(fBool);
    					info.add(jxp.errorMessage);
   						pictureDimensions.put(pName,info);
            	    	sokStack.push("<IMG SRC=\"file:///"+userDataDirectory+"broken.gif"+
                                ("\" HEIGHT=30 WIDTH=30 HSPACE=10 BORDER=0><FONT COLOR=RED>"+
                                " Unable to display "));
					    sokStack.push(new Integer(startPos));
	                    sokStack.push(": "+jxp.errorMessage+"</FONT>");
						sokStack.push(new Integer(endPos));
					}
				}
				else{
					sokStack.push("<A HREF=\""+linkID+"\">");
					sokStack.push(new Integer(startPos));
					sokStack.push("</A>");
					sokStack.push(new Integer(endPos));
				}
			}
	        // Only the last link ID of the line is recorded, next to the record text after its
	        // first column.
	        if(tableRec){
		        tabVec.addElement(linkID);
		        tabNameVec.addElement(BookLine.substring(1));
	        }
			if(figureRec){
		        figVec.addElement(linkID);
		        figNameVec.addElement(BookLine.substring(1));
	        }
        }
		// A literal '<' is parked as '\r' before the tags are merged in, because escaping '<'
		// afterwards would also hit the inserted tags. specialChars(...,2) later turns each '\r'
		// into "&lt;".
		lineBuffer=new StringBuffer(specialChars(lineBuffer.toString(),1));
		// Tags are merged before the final escaping, so their own '<' chars stay as they are.
		finalString=new String(mergeStack(sokStack,lineBuffer));
		
        finalString=specialChars(finalString,2);

        fontset=false;
		selectset=false;
		sokStack.removeAllElements();
		return finalString;
	}

    /**
     * func 0 escapes '&' and raw '<'. func 1 parks '<' as '\r' before tags are merged, and func 2
     * escapes '&' and turns the parked '\r' into "&lt;" after merging. Both 0 and 2 turn '\001'
     * into "&lt;=" and '\002' into "&gt;=". Other values return "ERROR".
     */
    private String specialChars(String fmtLine, int func) {

        if((func==0)||(func==2)){
            StringBuffer fmtLineBufferSpecials=new StringBuffer(fmtLine);
            char[] specialCharArray={'&','\001','\002'};
            String[] specialStringArray={"amp;","lt;=","gt;="};

            for(int i=0;i<specialCharArray.length;i++) {
                // '&' is searched from 0 and the others from 1; each hit becomes '&' followed by
                // its entity, and the search resumes after the inserted '&', so "a&b" gives
                // "a&amp;b" and the new '&' is not matched again.
                int specialCharIndex=i==0 ? 0 : 1;

                while((specialCharIndex=fmtLineBufferSpecials.toString().indexOf(specialCharArray[i],specialCharIndex))>=0) {
                    fmtLineBufferSpecials.replace(specialCharIndex,specialCharIndex+1,"&");
                    specialCharIndex++;
                    fmtLineBufferSpecials.insert(specialCharIndex,specialStringArray[i]);
                }
            }
            int bracketIndex=0;
            char ctorepl='\r';
            if(func==0)
                ctorepl='<';


            StringBuffer fmtLineBuffer=new StringBuffer(fmtLineBufferSpecials.toString());
            // Each pass replaces the first remaining char; "&lt;" contains neither '<' nor '\r',
            // so the loop ends.
            while(bracketIndex>=0) {
                bracketIndex=fmtLineBuffer.toString().indexOf(ctorepl);
                if(bracketIndex>=0) {
                    fmtLineBuffer.replace(bracketIndex,bracketIndex+1,"&lt;");    				              
                }
            }
            return fmtLineBuffer.toString();
        }
        if(func==1) {
            return fmtLine.replace('<','\r');
        }
        if(func==3) {
          fmtLine=fmtLine.replace((char)0x91,'|').replace((char)0x92,'-').replace((char)0x90,'+').replace((char)0x8f,'+');
        	return fmtLine;
               
        }

        return "ERROR";
    }


	/**
	 * Each char gets a slot of tags to put in front of it; tags at the same position join in push
	 * order, except opening link tags after the selectset marker, which go in front. "abc " with
	 * <B> at 0 and </B> at 2 gives "<B>ab</B>c ".
	 */
	private String mergeStack(Stack tagsPos, StringBuffer inBuf){
		String outBuf="";
		boolean selectSet=false;
		int inBufLen=inBuf.length();
		
		if(inBufLen > 0){
	        Vector insertedTags=new Vector(inBufLen);
	        for(int i=0; i<inBufLen; i++) {
				insertedTags.add(i, "");
	        }

	        for(int i=0; i<tagsPos.size();i+=2) {
				String tagStr=tagsPos.elementAt(i).toString();
				if(tagStr.equalsIgnoreCase("selectset"))
					selectSet=true;
				else {
					int tagPos=((Integer)tagsPos.elementAt(i+1)).intValue();
					// Positions past the end are put on the last char, which in formatLine's case
					// is the blank it added.
					tagPos = tagPos >= inBufLen ? inBufLen - 1 : tagPos;
					insertedTags.set(tagPos, 
						selectSet && !tagStr.startsWith("</") ? tagStr+insertedTags.elementAt(tagPos).toString() : 
																insertedTags.elementAt(tagPos).toString()+tagStr);
				}
			}


			for (int i=0;i<inBufLen;i++) {
				outBuf=outBuf+insertedTags.elementAt(i).toString()+inBuf.substring(i,i+1);
			}

			return outBuf;
		}

		// Only an empty buffer reaches this, and formatLine always passes at least its added
		// blank.
		return "<!-- MZ Note -->";
	}

	private String mergeStack(Stack mstack, StringBuffer inBuff, int order){
		String FmtStr=new String();
		StringBuffer sb=new StringBuffer(inBuff.toString());
		Vector stackVec=sortCodes(mstack, order);
		for (int m=0; m<stackVec.size(); m++) {
			FmtStr=stackVec.elementAt(m++).toString();
			int startPos=((Integer)stackVec.elementAt(m)).intValue();
			if (startPos<=sb.length())
				sb.insert(startPos, FmtStr);
		}
		String finStr=new String(sb);
		finStr=new String(fixFormats(sb));
		return finStr;
	}
	
	private boolean fontValidate(String valStr){
		int ix=0,fsPos=0,fePos=0,BsPos=0,BePos=0,AsPos=0,AePos=0,IsPos=0,IePos=0,UsPos=0,UePos=0;

		while (ix<valStr.length()&&fePos>=0){
			fsPos=valStr.indexOf("<FONT",ix);
			fePos=valStr.indexOf("</FONT>",ix);
			BsPos=valStr.indexOf("<B>",BePos);
			BePos=valStr.indexOf("</B>",BePos);
			AsPos=valStr.indexOf("<A ",AePos);
			AePos=valStr.indexOf("</A>",AePos);
			IsPos=valStr.indexOf("<I>",IePos);
			IePos=valStr.indexOf("</I>",IePos);
			UsPos=valStr.indexOf("<U>",UePos);
			UePos=valStr.indexOf("</U>",UePos);
			if (fsPos>0) {
				if (fePos<0||fePos<fsPos) {
					return false;
				}
				if (BsPos*BePos<0) {
					return false;
				}
				if (AsPos*AePos<0) {
					return false;
				}
				if (IsPos*IePos<0) {
					return false;
				}
				if (UsPos*UePos<0) {
					return false;
				}
			}
			ix=fePos+7;
			BePos+=4;
			AePos+=4;
			IePos+=4;
			UePos+=4;
		}
		return true;
	}


    private Vector sortCodes(Vector vToSort, int order) {
        Vector newCodes=new Vector();
        boolean found=false;
        int i=0, j=0, posi, posj, alphai, alphaj;
        String itemi, itemj;

        if (vToSort.size()>0) {
            newCodes.addElement(vToSort.elementAt(i++));
            newCodes.addElement(vToSort.elementAt(i++));

            while(i<vToSort.size()-1) {
                itemi=new String(vToSort.elementAt(i++).toString());
                posi=((Integer)vToSort.elementAt(i++)).intValue();
                found=false;
                j=0;
                if((order<0)&&(!itemi.startsWith("<FONT")&&(!itemi.startsWith("</FONT"))))
                    found=true;
                while((j<=newCodes.size())&&(!found)) {
                    if (j==newCodes.size()) {
                        newCodes.addElement(itemi);
                        newCodes.addElement(new Integer(posi));
                        found=true;
                    } else {
                        posj=((Integer)newCodes.elementAt(j+1)).intValue();
                        if (posi==posj) {
                            itemj=new String(newCodes.elementAt(j).toString());
                            found=true;
                            if(itemi.startsWith("</"))
                                alphai=itemi.charAt(2);
                            else
                                alphai=-itemi.charAt(1);
                            if(itemj.startsWith("</"))
                                alphaj=itemj.charAt(2);
                            else
                                alphaj=-itemj.charAt(1);

                            if(itemi.startsWith("<F"))
                                alphai=alphaj+1;
                            if(itemi.startsWith("</F"))
                                alphai=alphaj-1;

                            boolean compOrder=false;
                            if(order<=0)
                                compOrder=(alphai > alphaj);
                            else                                    
                                compOrder=(alphai < alphaj);

                            if (compOrder) {
                                newCodes.insertElementAt(new Integer(posi),j+2);
                                newCodes.insertElementAt(itemi,j+2);
                            } else {
                                newCodes.insertElementAt(new Integer(posi),j);
                                newCodes.insertElementAt(itemi,j);
                            }
                        } else if (posi>posj) {
                            newCodes.insertElementAt(new Integer(posi),j);
                            newCodes.insertElementAt(itemi,j);
                            found=true;
                        }
                    }
                    j+=2;
                }
            }
            return (newCodes);
        } else {
            return (vToSort);
        }
    } // end method sortCodes
    
	private String fixFormats(StringBuffer inString){
		int occPos=0;  // position of the occurrence within the buffer

		occPos=inString.toString().lastIndexOf("</B><B>", inString.length()-1);

		while (occPos!=-1) {
		    // bite out the unneeded </B><B>
	        inString.delete(occPos, occPos+7) ;
			occPos=inString.toString().lastIndexOf("</B><B>", inString.length()-1);      
		}

		occPos=inString.toString().lastIndexOf("</B> <B>", inString.length()-1);
		while (occPos!=-1) {
			//  remove the </B> and <B> around the space
			inString.delete(occPos+5, occPos+8);
			inString.delete(occPos, occPos+4) ;
			occPos=inString.toString().lastIndexOf("</B> <B>", inString.length()-1);	    
		}
		
		occPos=inString.toString().lastIndexOf("</I><I>", inString.length()-1);
		while (occPos!=-1) {
		    // bite out the unneeded </I><I>
	        inString.delete(occPos, occPos+7) ;
			occPos=inString.toString().lastIndexOf("</I><I>", inString.length()-1);        
		}

		occPos=inString.toString().lastIndexOf("</I> <I>", inString.length()-1);
		while (occPos!=-1) {
			//  remove the </I> and <I> around the space
			inString.delete(occPos+5, occPos+8);
			inString.delete(occPos, occPos+4) ;
			occPos=inString.toString().lastIndexOf("</I> <I>", inString.length()-1);	    
		}

		occPos=inString.toString().lastIndexOf("</U><U>", inString.length()-1);
		while (occPos!=-1) {	
	        inString.delete(occPos, occPos+7);
			occPos=inString.toString().lastIndexOf("</U><U>", inString.length()-1);
        }

		occPos=inString.toString().lastIndexOf("</U> <U>", inString.length()-1);
		while (occPos!=-1) {
			//  remove the </U> and <U> around the space
			inString.delete(occPos+5, occPos+8);
			inString.delete(occPos, occPos+4) ;
			occPos=inString.toString().lastIndexOf("</U> <U>", inString.length()-1);	    
		}

	    return inString.toString() ; }
	    
	public String getTitle() {
		return Title;
	}

    /**
     * Returns the smaller of two found indices, ignoring a negative one: (3,-1) gives 3, (4,2)
     * gives 2, and (-1,-1) gives 1, so the marker is then taken as one char.
     */
    private int lowPositiveInt(int i, int j){
	    if(i<0 && j<0)
	        return 1;
	    if(i<0 && j>0)
	        return j;
	    if(i>0 && j<0)
	        return i;
	    if(i>j)
	        return j;
	    return i;
    }
	
	public String getNumber() {
		return tNumber;
	}

	public String getParent() {
		return Parent;
	}

	public String getForwardLevel() {
		return ForwardLevel;
	}

	public String getBackLevel() {
		return BackLevel;
	}

	public String getLevel() {
		return Level;
	}

	public String getText() {
		return Text;
	}

	public String getTextHTML() {
		return TextHTML;
	}

    /**
     * Stores the size on 0 and the error message on -1 in pictureDimensions, which showPic reads
     * later; other codes leave the map as it was.
     */
    public long getPicture(String bName, String pName, Dimension bookFrameSize) {
        long rc=jxp.getPicture(bName, pName, bookFrameSize);
        if(rc==0){
		    Vector info=new Vector(3);
			info.add(new Rectangle(jxp.picSize));
			info.add(tBool);
			pictureDimensions.put(pName,info);
		}else if(rc==-1){
		    Vector info=new Vector(3);
			info.add("");
			info.add(fBool);
			info.add(jxp.errorMessage);
			pictureDimensions.put(pName,info);
		}
		return rc;
	}

    /**
     * pName must already have an entry, made by getPicture or by formatLine for an inline picture;
     * a failed entry shows its stored message instead.
     */
    public void showPic(JFrame f, String pName) {
        Vector info=(Vector)pictureDimensions.get(pName);
	    if((Boolean)info.elementAt(1))
            jxp.showPic(f,(Rectangle)info.elementAt(0));
        else
            JOptionPane.showMessageDialog(f,"Unable to show picture: "+info.elementAt(2),"Error",JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * A stack of open block tag names (PRE, DL, DT, DD) that the parsing code opens in Body;
	 * closing a tag pops and writes every tag above it first, so the HTML stays nested.
	 */
	class TagStack extends Stack{
		
		/**
		 * Tags written inside the line being built; they join the stack only when pushBufferedTags
		 * runs after that line is in Body.
		 */
		private Vector bufferedTags=new Vector();
		
		public TagStack(){
		}
		
		/**
		 * One-argument push records a tag whose opening text is already in Body or written right
		 * after it.
		 */
		public void push(String tagStr){
			push(tagStr,true);
		}
		
		public void push(String tagStr, boolean writtenTag){
			if (writtenTag) {
				super.push(tagStr);
			} else {
				bufferedTags.addElement(tagStr);
			}
		}
		
		public void pushBufferedTags(){
			int size=bufferedTags.size();
			for (int i=0;i<size;i++){
				push(bufferedTags.elementAt(i).toString(),true);
			}
			bufferedTags.clear();
		}
	
		/**
		 * An open tag of the same name is closed along with everything above it. For a DT not
		 * open, a DD nearer the top than the nearest DL is closed: with DL below DD, search gives
		 * DD 1 and DL 2, so "</DD>" is written.
		 */
		public void prepare4Tag(String nextTag){
			if (search(nextTag)>=1){
				closeTags(nextTag);
			} else {
				if (nextTag.equals("DT")) {
					int DLNestLevel = search("DL");
					int DDNestLevel = search("DD");
					if((DDNestLevel>0) && ((DDNestLevel<DLNestLevel) || (DLNestLevel==-1))){
						closeTags("DD");
                	}
                }
            }
        }
	
		/**
		 * Closes tag and all tags above it, but only if tag is open; otherwise nothing changes.
		 */
		public void endTag(String nextTag) {
			if (search(nextTag)>=1){
				closeTags(nextTag);
			}
		}
		
		/**
		 * Pops and writes "</X><!-- MZ Auto -->" for each tag until it has popped tag; with PRE,
		 * DL and DT stacked, closing DL writes </DT> then </DL> and PRE stays. An empty stack ends
		 * it quietly.
		 */
		public void closeTags(String tag) {
                    String stackedTag;
			try {
			   do {
				   stackedTag = pop().toString();
				   Body.addElement("</"+stackedTag+"><!-- MZ Auto -->");
			   } while(!stackedTag.equals(tag));
				}
			catch (EmptyStackException Esc){}
		}
		
		/**
		 * True when a DL is open with no DT open, and no DD is nearer the top than that DL;
		 * parseLine then wraps anchors in a DT of their own.
		 */
		public boolean isInDLTag(){
			int DLNestLevel=search("DL");
			if (DLNestLevel==-1)	// we are not in a DL
				return false;
			int DTNestLevel=search("DT");
			if (DTNestLevel!=-1)	// we are in a DT (which is in a DL)
				return false;
			int DDNestLevel=search("DD");
			if (DDNestLevel==-1)	// we are in a DL but not in a DT or DD
				return true;
			if(DDNestLevel<DLNestLevel)		// we are in a DD but not a DT, but lower than the DL
				return false;
			return true;			// we are in a DD but not a DT and higher than the DL
		}
	
		public boolean isInDTTag(){
			int DTNestLevel=search("DT");
			if (DTNestLevel==-1)	// we are not in a DT
				return false;
			return true;
		}
	
		public boolean isInDDTag(){
			int DLNestLevel=search("DL");
			if (DLNestLevel==-1)	// we are not in a DL
				return false;
			int DDNestLevel=search("DD");
			if (DDNestLevel==-1)	// we are not in a DD
				return false;
			if(DDNestLevel<DLNestLevel)		// we are lower than the DL
				return true;
			return false;			// we are in a DD but higher than the DL
		}
		
		/**
		 * search gives -1 only when no PRE is on the stack.
		 */
		public boolean isInPRETag(){
			if (search("PRE")!=-1){
				return true;
			}
			return false;
		}
		
		public void showStack(String comment){
			int i=0; 
			int bodySize=Body.size();
			String concatedStack;
			if (bodySize>0) {
				concatedStack=Body.elementAt(bodySize-1).toString(); 
			} else {
				concatedStack="";
			}
			concatedStack=concatedStack+"<!-- "+comment+" ";
			for (i=0;i<elementCount;i++) {
				concatedStack=concatedStack+elementData[i].toString(); 
			}
			concatedStack=concatedStack+" -->";
			if (bodySize>0) {
				Body.setElementAt(concatedStack,bodySize-1);
			} else {
				Body.addElement(concatedStack);
			}
		}
	}	// End TagStack inner class

    /**
     * Splits a term record into the term and its description text and divides the font and link
     * operands between them; DTStart and DTEnd here are the int parameters, the term's column
     * range.
     */
    class ExtractDTDD{

        private String DTStr;
        private String DDStr;
        private String DTFontStr;
        private String DDFontStr;
        private String DTSelectStr;
        private String DDSelectStr;
        private boolean fontFlag;
        private boolean selectFlag;

        public ExtractDTDD(String lineStr, String fontStr, boolean fontStrFlag, String selectStr, boolean selectStrFlag, int DTStart, int DTEnd, boolean compactFlag){
            // Record column k lands in column k-2 of a blank line, the two leading columns being
            // dropped; with DTStart 3 and DTEnd 8, record columns 4 to 7 fill term columns 2 to 5.
            if(!compactFlag){
			    // 	 DTStr
			    char[] pad=new char[lineStr.length()-1];
			    java.util.Arrays.fill(pad,' ');
                StringBuffer temp=new StringBuffer(new String((pad)));
                temp.replace(DTStart-1,DTEnd-1,lineStr.substring(DTStart+1,DTEnd));
                DTStr=new String(temp);

			    // 	 DDStr
                temp =new StringBuffer(new String((pad)));
                // The description keeps the columns before and after the term, also shifted by 2,
                // so the term's columns stay blank and the operand positions still line up.
                if(DTStart>1)
                    temp.replace(0,DTStart-1,lineStr.substring(2,DTStart+1));
                temp.replace(DTEnd-2,lineStr.length()-1,lineStr.substring(DTEnd));
                DDStr=new String(temp);
			}
			else {
				// Compact mode puts the whole text from column 2 into the description.
				DTStr=new String("");
				DDStr=new String(lineStr.substring(2));
			}

            // DTFontStr and DDFontStr
            fontFlag=fontStrFlag;
            // The description always gets the operands; the term gets them only in full mode when
            // its text is not blank, else "".
            if(fontFlag) {
			    if(!compactFlag){
                    DTFontStr=new String(DTStr.trim().length()>0 ? fontStr : "");
				}
				else{
					DTFontStr=new String("");
				}
				DDFontStr=new String(fontStr);
			}
			else {
			    DTFontStr=new String("");
			    DDFontStr=new String("");
			}

            // DTSelectStr and DDSelectStr
            selectFlag=selectStrFlag;
            if(selectFlag) {
			    if(!compactFlag){
                    DTSelectStr=new String(DTStr.trim().length()>0 ? selectStr : "");
				}
				else{
					DTSelectStr=new String("");
				}
				DDSelectStr=new String(selectStr);
			}
			else {
			    DTSelectStr=new String("");
			    DDSelectStr=new String("");
			}
        }

        public String getDDFontStr() {
            return DDFontStr;
        }
        public String getDDSelectStr() {
            return DDSelectStr;
        }
        public String getDDStr() {
            return DDStr;
        }
        public String getDTFontStr() {
            return DTFontStr;
        }
        public String getDTSelectStr() {
            return DTSelectStr;
        }
        public String getDTStr() {
            return DTStr;
        }
        public boolean getFontFlag() {
            return fontFlag;
        }
        public boolean getSelectFlag() {
            return selectFlag;
        }
    }

    /**
     * Started by the getTopic overload without a search token when debug is set, after the topic
     * has been read; it saves the records gathered in unfBuf as unf.txt.
     */
    class WriteUnfoldTopic extends Thread {

        public WriteUnfoldTopic() {
        }
        public void run() {
            setPriority(Thread.MIN_PRIORITY);
            try {
                // userDataDirectory is joined to the file name with no separator, so it must end
                // with one. The write runs at the lowest priority, away from the caller's thread.
                // lines of the next topic go to a new buffer from here on
                StringBuffer lines=unfBuf;
                unfBuf=new StringBuffer();
                BufferedWriter writer=new BufferedWriter(new FileWriter(userDataDirectory+"unf.txt"));
                writer.write(lines.toString());
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }    
    }

    /**
     * Started by getControlIDs when debug is set; it saves the control records gathered in unoBuf
     * as uno.txt, swapping in a new buffer first like WriteUnfoldTopic.
     */
    class WriteUnfoldControlRecords extends Thread {
        public WriteUnfoldControlRecords() {
        }
        public void run() {
            setPriority(Thread.MIN_PRIORITY);
            try {
                StringBuffer lines=unoBuf;
                unoBuf=new StringBuffer();
                BufferedWriter writer=new BufferedWriter(new FileWriter(userDataDirectory+"uno.txt"));
                writer.write(lines.toString());
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }    
    }


}	// End hlcjtopic class
