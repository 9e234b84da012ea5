/*
 * Converts a block of monospaced text, drawn with special separator characters, into an HTML
 * table, and keeps a plain-text copy to fall back on. Callers feed it line by line through
 * insertText, which folds corner characters into the vertical and horizontal ones, records
 * vertical separator columns in the shared sepPositions string and splits bordered lines into
 * cells stored in tableVec. getHTML sorts those columns, merges rows between horizontal rules into
 * cells with row and column spans, and emits a TABLE. If any line lacked separators or was longer
 * than the first, it returns the plain lines instead. Optional labels become named anchors ahead
 * of either output.
 */
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Interprets and formats blocks of text within HTML <PRE></PRE> tags.
 */
public class hlcHTMLTable {

    /**
     * Each vertical separator column seen in any parsed line, stored once as a char whose code is
     * the index plus one; it stays unsorted until getHTML sorts it.
     */
    private String sepPositions;
    /**
     * One Vector per bordered line; each element is a two-item Vector holding the cell text and a
     * two-char string with the cell's start and end positions.
     */
    private Vector tableVec;
    /**
     * Plain-text copy of every inserted line with separators turned into ASCII, returned when the
     * table conversion fails.
     */
    private StringBuffer tableLines;
    private Vector tableLabel = new java.util.Vector();
    private boolean labeled = false;

    /**
     * Control characters that mark frame lines in the input: vertical, horizontal, and two corner
     * kinds that insertText folds into the vertical and horizontal ones.
     */
    private final char vsepchar = '\u0091'; //(char) 145;
    private final char hsepchar = '\u0092'; //(char) 146;
    private final char csepchar = '\u008f'; //(char) 143;
    private final char tsepchar = '\u0090'; //(char) 144
    private char[] vsepchars = { vsepchar };
    private char[] hsepchars = { hsepchar };
    private final String vseps = new String(vsepchars);
    private final String hseps = new String(hsepchars);

    private String fontSize = new String("2");
    private final String tableAlign = new String(" ALIGN=\"LEFT\"");
    private final String tableWidth = new String("");
    private final String tableBorder = new String(" BORDER");
    private final String startFontTag = new String("<FONT SIZE=");
    private final String endFontTag = new String("</FONT>");
    private final String startPreTag = new String("<PRE>");
    private final String endPreTag = new String("</PRE>");

    /**
     * Stays true only while every examined line holds at least two vertical separators.
     */
    boolean hasAnySeps = true;
    /**
     * Set once a line is longer than ntLength; after that no further line is parsed into tableVec.
     */
    boolean lineTooLong = false;
    int ntLength = 0;


    /**
     * One HTML table cell; its spans come from the parsing step, and rowspan grows as text
     * continues down into following rows.
     */
    private class tableCell {

        private int colspan;
        private int rowspan;
        private String text;
        private final String cellAlign = new String(" ALIGN=\"CENTER\"");

        public tableCell(String itext, int rs, int cs) {
            colspan = cs;
            rowspan = rs;
	    // Separator characters are shown as plain ASCII frame characters.
            text =  new String(itext.replace(vsepchar,'|').
				replace(hsepchar,'-').
				replace(csepchar,'+').
				replace(tsepchar,'+'));
	}

	public void test() {
		System.out.println("I love you, XYZ");
	}

        public void incRowspan() {
            rowspan++;
        }

        public int getRowspan() {
            return rowspan;
        }

        public int getColspan() {
            return colspan;
        }

        /**
         * Joins a continued line with a <BR> unless the text already ends with one, converting
         * separators as the constructor does.
         */
        public void addText(String tx) {
            if (!text.trim().endsWith("<BR>")) {
                text = text + "<BR>" + tx.replace(vsepchar,'|').
							replace(hsepchar,'-').
							replace(csepchar,'+').
							replace(tsepchar,'+');
            } else {
                text = text + tx.replace(vsepchar,'|').
							replace(hsepchar,'-').
							replace(csepchar,'+').
							replace(tsepchar,'+');
            }
            text.trim();
        }

        /**
         * Emits Rowspan and Colspan attributes only when they exceed one; fontSize is read from
         * the outer table at call time, so resetFontSize also affects cells already built.
         */
        public String getHTML() {

            if (colspan > 1) {
                if (rowspan > 1) {
                return "<TD" + cellAlign + " Rowspan=" + rowspan +
                " Colspan=" + colspan + ">" +
		startFontTag + fontSize + ">" + text + endFontTag + "</TD>"; }
                else {
                return "<TD" + cellAlign + " Colspan=" + colspan + ">" +
		startFontTag + fontSize + ">" + text + endFontTag + "</TD>"; }
           } else {
                if (rowspan > 1) {
                return "<TD" + cellAlign + " Rowspan=" + rowspan + ">" +
                startFontTag + fontSize + ">" + text + endFontTag + "</TD>"; }
                else {
                return  "<TD" + cellAlign + ">" + startFontTag + fontSize + 
			">" + text + endFontTag + "</TD>"; }
            }
        }
    }

    /** empty constructor */
    public hlcHTMLTable() {
	this.tableVec = new Vector(100, 100);
	this.sepPositions = new String();
        this.tableLines = new StringBuffer(2048);
    }

    /** constructor with labels/anchors specified */
    public hlcHTMLTable(Vector label) {
	// Copies the labels; each becomes a named anchor placed before the output.
	tableLabel = new Vector(label);
        labeled = true;
	this.tableVec = new Vector(100, 100);
	this.sepPositions = new String();
        this.tableLines = new StringBuffer(2048);
    }
    public void resetFontSize(String x) {
	fontSize = x;
    }

    /**
     * Records each vertical separator's column once and returns true only for two or more
     * separators, the minimum that bounds a cell. Example: "|ab|cd|" adds chars with codes 1, 4
     * and 7.
     */
    private boolean addSepPositions(String l) {

        int sepPos;
        int nseps = 0;

        sepPos = l.indexOf(vsepchar);
        while (sepPos < l.length() && sepPos >= 0) {
            nseps++;
            if (sepPositions.indexOf(sepPos + 1) < 0) {
                sepPositions = sepPositions + (char) (sepPos + 1);
            }
            sepPos = l.indexOf(vsepchar, sepPos + 1);
        }
	return (nseps > 1);
    }

    /**
     * True when the text holds nothing but horizontal separators; an empty string also counts,
     * since it yields no tokens.
     */
    private boolean isCellSep(String s) {
        StringTokenizer cellTok = new StringTokenizer(s, hseps);
        if (cellTok.countTokens() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes each cell's positions from the vertical separators of t, but its text from the next
     * separator-delimited token of h; cells left without a token get empty text. Example:
     * "|ab|cd|" gives cells at positions (1,4) and (4,7), matching the codes stored by
     * addSepPositions.
     */
    private void parseLine(String t, String h) {
	Vector rowVec = new Vector();

        char[] sc = { '.', '.' };

        int sp = t.indexOf(vsepchar);
        // indexOf returns -1 when there is no separator, so the pre-increment makes sp zero and
        // the line is skipped.
        if (++sp <= 0) {
            return;
        }
        StringTokenizer cellTok = new StringTokenizer(h, vseps);
        while (sp > 0 && sp < t.length() - 1) {
            StringBuffer ss = new StringBuffer(new String(sc));
            ss.setCharAt(0, (char) sp++);
            sp = t.indexOf(vsepchar, sp);
            if (sp > 0) {
                sp++;
                ss.setCharAt(1, (char) sp);
            } else {
                // With no closing separator the cell runs to one past the line's end.
                ss.setCharAt(1, (char) (t.length() + 1));
            }
            Vector oc = new Vector();
            if (cellTok.hasMoreTokens()) {
                oc.addElement(cellTok.nextToken());
                oc.addElement(ss.toString());
            } else {
                oc.addElement("");
                oc.addElement(ss.toString());
            }
            rowVec.addElement(oc);
        }
        tableVec.addElement(rowVec);
   }

   private String stripToBorders(String h) {
	// If the line has a border, then anything left of the
	// first separator and right of the last separator will
	// be considered non-border and will be ignored.
	// If the line has no borders return the full line.
        int bps = h.indexOf(vsepchar);
        int bpe = h.lastIndexOf(vsepchar);

	if (bps >= 0 && bpe >= 0) {
        	return h.substring(bps, bpe + 1);
	} else {
		return h;
	}
	
   }

   public boolean isBordered() {
	return hasAnySeps;
   }
    /** Input a line of text (with formatting information removed)
    *   and its native equivalent (with formatting information
    *   maintained) */
    public void insertText(String t, String h) {

        boolean hasSeps;

        // Corners become vertical separators, so they count as column boundaries; anything outside
        // the outermost separators is then dropped.
        String nt = 
              new String(stripToBorders(t.replace(csepchar,vsepchar).
							replace(tsepchar,hsepchar)));

        String nh = 
              new String(stripToBorders(h.replace(csepchar,vsepchar).
							replace(tsepchar,hsepchar)));

        // Once one line is too long, later lines are only kept in the plain copy.
        if (!lineTooLong) {

	    // The first non-empty line sets the reference length.
	    // After that, no line may be longer than that one.
		int newNTlength = nt.length();
		// Example: a first line of 20 characters sets ntLength to 20; a later line of 18 is
		// accepted, one of 22 sets lineTooLong.
		if (ntLength == 0 && newNTlength > 0) {
	    		ntLength = newNTlength;
		} else if ((newNTlength > ntLength)) {
			lineTooLong = true;
		}

         	hasSeps = addSepPositions(nt);
		// A single line without two separators, including an empty line, rules out the table for
		// the whole block.
		hasAnySeps = hasAnySeps && hasSeps;
        	if (hasSeps) {
	 		parseLine(nt, nh);
		}

	}

        // Every line is kept in ASCII form, whether or not it was parsed.
        tableLines.append(h.replace(vsepchar,'|').
					replace(hsepchar,'-').
					replace(csepchar,'+').
					replace(tsepchar,'+')).append("\n");
    }


    /** Clear any text lines that have been inserted. */
    public void clearBuffer() {
        // Only the plain copy is reset; parsed rows, separator positions and flags stay.
        tableLines = new StringBuffer(2048);
        return;
    }


    /** Interpret and format the text lines as an HTML <TABLE>
    *   <FONT> <PRE> descriptor */
    public String getHTML(boolean preFmt) {

        // Starts true, so a table is produced only when the block below runs (not for a table
        // into which no line was inserted).
        boolean failConvert = true;
        Vector tableCellVec = new Vector(100, 100);

	if (hasAnySeps && !lineTooLong && sepPositions.length() > 0) {
	

        failConvert = false;

        // n sorted separator positions bound n-1 narrowest columns; tc holds the open cell per
        // column, and cstart marks columns closed by a rule that no text has reopened yet.
        tableCell[] tc = new tableCell[sepPositions.length() - 1];
        boolean[] cstart = new boolean[sepPositions.length() - 1];
        boolean[] cincrow = new boolean[sepPositions.length() - 1];
        for (int m = 0; m < cstart.length; m++) {
            cstart[m] = false;
            cincrow[m] = false;
        }

        char[] spca = sepPositions.toCharArray();
        // Positions arrive in discovery order across lines, so sorting makes indexOf return the
        // left-to-right column index. Example: codes 1, 9, then 5 sort to 1, 5, 9, so a cell from
        // 1 to 9 gets cst 0, cnd 2 and colspan 2.
        java.util.Arrays.sort(spca);
        sepPositions = new String(spca);

        for (int i = 0; i < tableVec.size() && !failConvert; i++) {

            Vector rowVec = new Vector((Vector) tableVec.elementAt(i));
            Vector rowCellVec = new Vector();

            boolean hasNullCell = false;
            boolean hasHSeps = false;

            // This first pass only classifies the row, so a failure is found before any cell of
            // the row is built.
            for (int j = 0; j < rowVec.size(); j++) {
                String ctxt = 
		new String(((Vector) rowVec.elementAt(j)).elementAt(0).toString());
                String ss = 
		new String(((Vector) rowVec.elementAt(j)).elementAt(1).toString());
                int cst =
                               sepPositions.indexOf(ss.charAt(0));
                int cnd = sepPositions.indexOf(ss.charAt(1));
		
                if (isCellSep(ctxt)) {
                    // A rule over a column already closed by an earlier rule, with no text between
                    // them, marks an empty cell for the row.
                    if (cstart[cst]) {
                        hasNullCell = true;
                    }
                    hasHSeps = true;
                } else {
                    // Text must start in a column closed by a rule on the previous row, or go on
                    // in a cell above it, so a table without a top rule falls back to plain lines.
                    if (!cstart[cst] && tc[cst] == null) {
                        failConvert = true;
                    }
                }
            }

            if (!failConvert) {
                for (int j = 0; j < rowVec.size(); j++) {
                    String ctxt = 
		    new String(((Vector) rowVec.elementAt(j)).elementAt(0).toString());
                    String ss = 
		    new String(((Vector) rowVec.elementAt(j)).elementAt(1).toString());
                int cst =
                               sepPositions.indexOf(ss.charAt(0));
                    int cnd = sepPositions.indexOf(ss.charAt(1));
                    // A rule directly below another rule yields a blank cell spanning the rule's
                    // columns; every column under the rule is then marked closed.
                    if (isCellSep(ctxt)) {
                        if (cstart[cst]) {
                            tc[cst] = new tableCell(" ", 1, cnd - cst);
                            rowCellVec.addElement(tc[cst]);
                        }
                        for (int k = cst; k < cnd; k++) {
                            cstart[k] = true;
                            cincrow[k] = false;
                        }
                    } else {
                        // Text right below a rule opens a new cell spanning cnd - cst columns and
                        // reopens only its first column.
                        if (cstart[cst]) {
                            tc[cst] = new tableCell(ctxt, 1, cnd - cst);
                            rowCellVec.addElement(tc[cst]);
                            cstart[cst] = false;
                            cincrow[cst] = false;
                            if (hasNullCell) {
                                tc[cst].incRowspan();
                            }
                        } else {
                            // Otherwise the text continues the cell above as a new <BR> line, and
                            // that cell grows by one row when this row also holds a rule or an
                            // empty-cell marker.
                            if (tc[cst] == null) {
                                tc[cst] = new tableCell(ctxt, 1, cnd - cst);
                                rowCellVec.addElement(tc[cst]);
                            } else {
                                tc[cst].addText(ctxt);
                            }
                            cincrow[cst] = true;
                            if (hasHSeps || hasNullCell) {
                                tc[cst].incRowspan();
                            }
                        }
                    }

                }
                // A row made only of text always becomes a TR row; a row with a rule is dropped
                // unless it held an empty-cell marker, and a row that added no new cell is never
                // emitted.
                if (!hasHSeps || hasNullCell) {
                    if (!rowCellVec.isEmpty()) {
                        tableCellVec.addElement(rowCellVec);
                    }
                }
	
            }
        }

	}
        if (!failConvert && !lineTooLong) {

	    // Use a string buffer to save the resulting html output.
            StringBuffer HTMLString = 
			new StringBuffer("<TABLE" + tableBorder + tableWidth + ">");
            for (int i = 0; i < tableCellVec.size(); i++) {
                Vector rowCellVec = (Vector) tableCellVec.elementAt(i);
                HTMLString.append("<TR>");
                for (int j = 0; j < rowCellVec.size(); j++) {
                    HTMLString.append(((tableCell) rowCellVec.elementAt(j)).
					getHTML()).append("\n");
		}
                HTMLString.append("</TR>").append("\n");
            }

	    // Insert label code at beginning
	    String anchors = new String();
	    if (labeled) {
		for (int k = 0; k < tableLabel.size(); k++) {
	    		anchors = anchors +
                		"<A NAME=\"" + tableLabel.elementAt(k).toString() +
										"\"><BR></A>";
		}
	    }
	    // With preFmt the result is meant to sit inside an open PRE and FONT, so both are closed
	    // before the table and reopened after it with the current font size.
	    if (preFmt) {
            	HTMLString.insert(0, endFontTag + endPreTag + anchors).
		    	append("</TABLE>"+ startPreTag + startFontTag + fontSize + ">");
	    } else {
            	HTMLString.insert(0, anchors).append("</TABLE>");
	    }

            return HTMLString.toString();
         } else {

	    	String anchors = new String();
	    	if (labeled) {
	    	    for (int k = 0; k < tableLabel.size(); k++) {
			anchors = anchors +
        		    "<A NAME=\"" + tableLabel.elementAt(k).toString() +
									"\"><BR></A>";
	    	    }
	    	}
	    	// With preFmt the caller's PRE is left in place; otherwise the lines get their own
	    	// PRE, closing the caller's FONT before it and reopening it after. These inserts
	    	// change tableLines itself, so a second call adds the prefix again.
	    	if (preFmt) {
           		tableLines.insert(0,anchors); 
	    	} else {
           		tableLines.insert(0,anchors + endFontTag + 
			startPreTag + startFontTag + fontSize + ">");
           		tableLines.append(endFontTag + endPreTag + startFontTag 
								+ fontSize + ">");
	    	}

            return tableLines.toString();
        }

    }

}
