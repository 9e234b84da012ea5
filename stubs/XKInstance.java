/*
 * Maps each getter and setter to one attribute of the wrapped element, so changes go straight into
 * that element's tree.
 */
import org.w3c.dom.Element;

/**
 * Stand-in for the XML bookshelf library: one instance (file) of a document, an &lt;instance&gt;
 * element whose attributes hold its fields. Absent attributes read as "".
 */
public class XKInstance
{
   final Element element;

   XKInstance(Element elementIn)
   {
      element = elementIn;
   }

   public String getType() { return element.getAttribute("type"); }
   public String getName() { return element.getAttribute("name"); }
   public String getTitle() { return element.getAttribute("title"); }
   public String getUpdateTimestamp() { return element.getAttribute("updated"); }
   public String getExpirationTimestamp() { return element.getAttribute("expires"); }
   public String getAuthor() { return element.getAttribute("author"); }
   public String getKeywords() { return element.getAttribute("keywords"); }
   public String getSubject() { return element.getAttribute("subject"); }
   public String getUpdateComment() { return element.getAttribute("comment"); }

   public void setExpirationTimestamp(String value) { element.setAttribute("expires", value); }
   public void setAuthor(String value) { element.setAttribute("author", value); }
   public void setKeywords(String value) { element.setAttribute("keywords", value); }
   public void setSubject(String value) { element.setAttribute("subject", value); }
   public void setUpdateComment(String value) { element.setAttribute("comment", value); }
}
