import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.RepaintManager;
import javax.swing.Scrollable;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Read-only HTML pane that is its own Printable and Pageable, so a print job can page through the
 * rendered view.
 */
class hlcpEditorPane extends JEditorPane implements Scrollable, Printable, Pageable, Serializable {
	
 
    public hlcpEditorPane() {
	setEditable(false);
	setContentType("text/html");
	HTMLEditorKit kit = new HTMLEditorKit();
	// Create a document, set it on the jeditorpane, then add the html
	HTMLDocument doc = (HTMLDocument)kit.createDefaultDocument();
	  
	// Set the document to the jeditorpane
	setEditorKit(kit);
	// setDocument must follow setEditorKit, because installing a kit replaces the pane's document
	// with one of its own.
	setDocument(doc);
    }
 
    //Jump to the anchor named target
    public void scrollTo(String target) {
        scrollToReference(target);
    }
 
    public void scrollRectToVisible(Rectangle r) 
    {
        //Clamp negative y so scrolling never goes above the top of the pane
        if(r.y< 0)r.y= 0;
        super.scrollRectToVisible(r);
    }

    
    // font metric values
    int lineheight;
    int lineascent;
    int linesPerPage;
 
    
 // root view used for pagination; reset after the last page is printed
    View nbv;
 

    /** Helper class to calculate page breaks in a T-model scrollable.
     */
    class Pager {
	/**
	 * Holds each page's end point as a y coordinate in pane units, in ascending order.
	 */
	Vector pageBreaks;    // we'll keep end-page-points here
	Rectangle pagerRect; // helper for recursion
	View rootView;               // our root view
 
	public Pager(View root, int w, int h) {
	    rootView = root; 
	    pageBreaks = new Vector();
	    pagerRect = new Rectangle(0,0,w,h);
	}
 
	// This is the crux of the implementation: check if the root view,
	// or any of its children fully fits within the current page-bounds.
	//
	// If a child view is larger than a page even when all its children 
	// are measured individually, its division is left to the view but IT MIGHT 
	// RESULT IN A PAGE-BREAK INSIDE A COMPONENT. 
	//
	// (this is the part to correct for improved error-handling).
	private boolean recurseView(View v, Rectangle pr, Rectangle pgr) {
	    Rectangle ppr = new Rectangle(pr);
	    int i, j = 0;
	    boolean found = false;
	    for(i=0; i<v.getViewCount(); i++) {
		Rectangle cr = (Rectangle)v.getChildAllocation(i,ppr);
		// A child counts as on the page only if it starts at or below the page top and ends
		// strictly above the bottom edge.
		if ((cr.y >= pgr.y) && (cr.y + cr.height) < 
						(pgr.y+pgr.height)) {
		    // component is within Page-bounds 
		    // if it has zero dimensions skip it since there is no information there
		    if(cr.width==0 || cr.height==0)continue;
		    found = true;
		    continue;
		}
		else if((cr.y >= pgr.y)&&( cr.y < pgr.y + pgr.height) ) {
		    // normal case, view must be somehow divided by page-break
		    j = v.getView(i).getViewCount();
		    if(j > 0) found |= recurseView(v.getView(i), cr, pgr);
		    else { // recursion ends here, resize page to hot view
			// Shortens the shared page rectangle to end at this leaf's top, so later siblings are
			// tested against the shorter page; with pgr.y 0 and the leaf at y 700 the height
			// becomes 701.
			pgr.height = cr.y - pgr.y + 1;
		    }
		} else {
		    // case where cr extends beyond the page, on the next page
		    // we seek components on the next page.
		    found |= recurseView(v.getView(i), cr, pgr);
		}
	    } // loop moves on to next view
	    // True once any non-empty child lies wholly inside the page, which lets paginate record a
	    // break.
	    return found; // if we have found a component even if we did not modify
		// the page height, we can use the page break
	}
 
	public void paginate() {
	    Rectangle onePageRect = new Rectangle(pagerRect);
	    // Stops at the first page holding no wholly contained non-empty view; that last page gets
	    // no break, hence pageCount is breaks plus one.
	    while (recurseView(rootView, pagerRect, onePageRect) == true) {
		// if recurseView returned true, onePageRect now contains
		// a full page, and can be added to pageBreaks vector
		int oneBreak = onePageRect.y + onePageRect.height;
		pageBreaks.addElement(new Integer(oneBreak));
		// Each new page starts at the previous break with the full height restored.
		onePageRect.setBounds(pagerRect);
		onePageRect.y = oneBreak;
	    }
	}
 
	public int getPageStart(int page) {
	    // Page n starts one past break n-1; a break at 701 starts page 1 at 702.
	    if (page == 0) return 0;
	    else if (page < pageBreaks.size()) {
		return ((Integer)pageBreaks.elementAt(page-1)).intValue()+1;
	    } else return -1;
	}
 
	/**
	 * Page 0's height is its own break; later pages take the difference of two consecutive breaks.
	 */
	public int getPageHeight(int page) {
	    if (page < pageBreaks.size()) {
		if (page == 0) {
		    return ((Integer)pageBreaks.elementAt(page)).intValue();
		} else {
		    return ((Integer)pageBreaks.elementAt(page)).intValue()
	           -((Integer)pageBreaks.elementAt(page-1)).intValue();
		}
	    } else return -1;
	}
 
	public int pageCount() { return pageBreaks.size()+1; }
	public boolean exists(int page) { 
	    // True only for pages that end at a recorded break.
	    if(page < pageBreaks.size()) return true;
	    else return false;
	}
    }

    // page format.
    PageFormat tbPageFormat= new PageFormat();

    public Printable getPrintable(int pi) {
    	// The same pane prints every page; print picks the page by index.
    	return this;
    }
    /** Returns the PageFormat for given page index.
     */
    public PageFormat getPageFormat(int pi) {
    	return tbPageFormat;
    }
    /** Return the number of pages. */
    public int getNumberOfPages() {
	// Uses the same geometry as print and paginates only while nbv is null, so the Pager in pg is
	// reused until print clears nbv after the last page or hlcBFrame clears it for a new print job.
	int wpage, hpage, hfpage;
	double paneWidth, paneHeight, pageWidth, pageHeight, printscale;
    	// get pane and paper width/height
    	Dimension d = getSize();
	paneWidth = d.width; paneHeight = d.height;
	pageHeight = tbPageFormat.getImageableHeight();
	pageWidth = tbPageFormat.getImageableWidth();
	// calculate printable-area to pane-width scale
	printscale = pageWidth / paneWidth;
	// Page size in pane units: a 468-point-wide imageable area on a 600-pixel pane gives scale
	// 0.78, so wpage is 600 and a 648-point height gives hfpage 830.
	wpage = (int) (pageWidth / printscale);
	hfpage = (int) (pageHeight / printscale);
	// Keeps 6% of the page for the footer: 830 less 49 gives 781.
	hpage = hfpage - (int)(0.06*hfpage);
    	try {    		
    		if(nbv==null) {
				View root = getUI().getRootView(this);
				nbv = root;
				// lay the views out first: a page loaded just before printing may not have been painted yet
				nbv.setSize((float)paneWidth, (float)paneHeight);
				// paginate and calculate page breaks
				pg = new Pager(nbv, wpage, hpage);
				pg.paginate();
			}
    	}
    	catch (Exception err) {
            err.printStackTrace();
            System.err.println("\nCaught Exception: \nerr.getMessage()=="+err.getMessage()+"\nerr="+err);
         }
		return pg.pageCount();
    }
    
    hlcPrintStatus printProgress;
    
    // switch double-buffering back on once printing is done
    public void turnOnDoubleBuffering() {
	RepaintManager.currentManager(this).setDoubleBufferingEnabled(true);
    }

    public void openPrintStatus(hlcPrintStatus ps) {
    	printProgress=ps;
    }
    
    // store Pager instance here, so we do the work only once
    Pager pg;
 
    public int print(Graphics g1d, PageFormat pf, int pi) 
    	throws PrinterException {
		Graphics2D g = (Graphics2D)g1d;
		// openPrintStatus must have been called before printing starts.
		printProgress.updateStatus(pi+1);
		double paneWidth, paneHeight, pageWidth, pageHeight, printscale;
		int wpage, hpage, hfpage;
		// disable double-buffering while printing
		RepaintManager rpm = RepaintManager.currentManager(this);
		rpm.setDoubleBufferingEnabled(false);
		// get pane and paper width/height
		Dimension d = getSize();
		paneWidth = d.width;
		paneHeight = d.height;
		pageHeight = pf.getImageableHeight();
		pageWidth = pf.getImageableWidth();
		// calculate printable-area to pane-width scale
		printscale = pageWidth / paneWidth;
		// translate graphics to the current imageable-area
		g.translate((int)pf.getImageableX(), (int)pf.getImageableY());
		// apply the scale
		wpage = (int) (pageWidth / printscale);
		hfpage = (int) (pageHeight / printscale);
		// Same 6% reservation as getNumberOfPages, so both produce the same page breaks.
		hpage = hfpage - (int)(0.06*hfpage);
		g.scale(printscale, printscale);
		// we do pagination upon the first request;
		// pagebreaks are relative to this scale, defined by the printable area
		// of the first PageFormat passed at the first printing job
		if(nbv==null) {
	    		View root = getUI().getRootView(this);
	    		nbv = root;
	    		nbv.setSize((float)paneWidth, (float)paneHeight);
	   		// paginate and calculate page breaks
	    		pg = new Pager(nbv, wpage, hpage);
	    		pg.paginate();
		}
		// set a clip equal to page
		Rectangle pcr = new Rectangle(0,0, wpage, hfpage);
		// The clip covers the whole page, footer band included.
		g.setClip(pcr);
		// translate negative to the current page-start
		g.translate(0, -pg.getPageStart(pi));
		// ok paint the page
		paint(g);

		//Add footers
		g.setColor(Color.white);
		g.drawRect(0,pg.getPageStart(pi)+pg.getPageHeight(pi)+1,wpage,hfpage-pg.getPageHeight(pi));
		// Paints white from just below this page's content to the bottom of the clip, hiding
		// content that belongs to the next page and clearing room for the footer.
		g.fillRect(0,pg.getPageStart(pi)+pg.getPageHeight(pi)+1,wpage,hfpage-pg.getPageHeight(pi));
		Font pageFont = new Font("SansSerif",Font.PLAIN,10);
		
		g.setFont(pageFont);
		// The footer baseline sits the font's max descent plus one pixel above the page bottom, so
		// descenders stay inside the clip.
		int oPageFont = g.getFontMetrics().getMaxDescent();
		int hPageFont = g.getFontMetrics().getMaxAscent()+oPageFont;
		
		g.setColor(Color.black);
		String footerPage = new String("Page "+(pi+1));
		int fpwid = g.getFontMetrics().stringWidth(footerPage);
		int flwid = g.getFontMetrics().stringWidth(footerLeft);
		int frwid = g.getFontMetrics().stringWidth(footerRight);
		// The page number is centred; the left footer is flush left and the right footer ends one
		// pixel inside the right edge.
		g.drawString( footerPage ,(int) ((wpage/2.0)-(fpwid/2.0)), pg.getPageStart(pi)+hfpage-oPageFont-1); 
		g.drawString( footerLeft ,0, pg.getPageStart(pi)+hfpage-oPageFont-1); 
		g.drawString( footerRight , wpage-frwid-1, pg.getPageStart(pi)+hfpage-oPageFont-1); 
		
		// set the flag with paged-status
		if (pg.exists(pi)) {
	    	return Printable.PAGE_EXISTS;
		} else {
	    	// Clearing nbv makes the next job paginate again; the progress window closes when a
	    	// page past the last break is requested.
	    	nbv = null;
			printProgress.dispose();
			return Printable.NO_SUCH_PAGE;
		}
    }

    String footerLeft="";
    String footerRight="";

    public void setFooters(String fLeft, String fRight) {
    	footerLeft= fLeft;footerRight = fRight;
    } 
 
}
