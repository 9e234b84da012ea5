/*
 * Provides a print-service lookup whose one service takes service-formatted documents and, instead
 * of printing, draws each page into an in-memory image and adds one to the static pagesPrinted
 * counter per page drawn. Every lookup method hands out the shared SERVICE, which makes a fresh
 * Job on each createPrintJob call. The job ignores listeners and request attributes, so the
 * counter is the only visible effect of printing.
 */
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/** Test stand-in for a printer: it renders each page of a print job into an image and counts them. */
public class TestPrinter extends PrintServiceLookup {

    /**
     * Shared by all jobs and never reset in this class; volatile so a thread other than the
     * printing one reads the latest count.
     */
    static volatile int pagesPrinted;

    /**
     * Flavor and attributes are ignored, so every query, even one for a flavor the service
     * rejects, yields the single test service.
     */
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        return new PrintService[] {SERVICE};
    }

    public PrintService[] getPrintServices() {
        return new PrintService[] {SERVICE};
    }

    /**
     * No multi-document service exists, so this answers an empty array rather than null.
     */
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return SERVICE;
    }

    /**
     * The single shared instance returned by every lookup and by each Job's getPrintService.
     */
    static final PrintService SERVICE = new Service();

    /**
     * Advertises no attribute categories and no UI factory; attribute lookups, defaults and
     * supported values all come back null or false.
     */
    static class Service implements PrintService {

    public String getName() { return "Test printer"; }
    public DocPrintJob createPrintJob() { return new Job(); }
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) { }
    public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) { }
    public PrintServiceAttributeSet getAttributes() { return new HashPrintServiceAttributeSet(); }
    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) { return null; }
    public DocFlavor[] getSupportedDocFlavors() { return new DocFlavor[] {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE}; }
    /**
     * Accepts any SERVICE_FORMATTED flavor, a wider set than the two listed above, so
     * RENDERABLE_IMAGE also passes.
     */
    public boolean isDocFlavorSupported(DocFlavor flavor) { return flavor instanceof DocFlavor.SERVICE_FORMATTED; }
    public Class<?>[] getSupportedAttributeCategories() { return new Class<?>[0]; }
    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) { return false; }
    public Object getDefaultAttributeValue(Class<? extends Attribute> category) { return null; }
    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) { return null; }
    public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) { return false; }
    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) { return null; }
    public ServiceUIFactory getServiceUIFactory() { return null; }
    }

    /**
     * Holds no state of its own: listeners are dropped and getAttributes gives null.
     */
    static class Job implements DocPrintJob {

    public PrintService getPrintService() { return SERVICE; }
    public PrintJobAttributeSet getAttributes() { return null; }
    public void addPrintJobListener(PrintJobListener l) { }
    public void removePrintJobListener(PrintJobListener l) { }
    public void addPrintJobAttributeListener(PrintJobAttributeListener l, PrintJobAttributeSet attributes) { }
    public void removePrintJobAttributeListener(PrintJobAttributeListener l) { }

    public void print(Doc doc, PrintRequestAttributeSet attributes) throws javax.print.PrintException {
        try {
            // Only Pageable print data works; a Printable or any other object fails this cast and
            // surfaces as the PrintException thrown below.
            Pageable p = (Pageable) doc.getPrintData();
            // Renders at most 100 pages and stops early on NO_SUCH_PAGE, so a Printable that draws
            // pages 0 to 2 adds three to the count and stops at index 3 without counting it.
            for (int i = 0; i < 100; i++) {
                // 612 by 792 is a US Letter page, 8.5 by 11 inches at the 1/72-inch unit Java
                // printing uses, so page coordinates map one to one onto pixels.
                BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = page.createGraphics();
                int r = p.getPrintable(i).print(g, p.getPageFormat(i), i);
                // Disposed before the return code is checked, so the graphics context is also
                // released for the final NO_SUCH_PAGE call.
                g.dispose();
                if (r == Printable.NO_SUCH_PAGE)
                    break;
                pagesPrinted++;
            }
        } catch (Exception e) {
            // Any failure, including the cast or an exception thrown while drawing, reaches
            // callers only as a PrintException; pages counted before it stay counted.
            throw new javax.print.PrintException(e);
        }
    }
}
}
