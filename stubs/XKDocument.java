/*
 * Wraps one document element; getFirstInstance snapshots its instance descendants and
 * getNextInstance walks them, giving null past the end.
 */
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the XML bookshelf library: a &lt;document id="..."&gt; element holding its
 * &lt;instance&gt; elements.
 */
public class XKDocument
{
   final Element element;
   private NodeList instances;
   private int next;

   XKDocument(Element elementIn)
   {
      element = elementIn;
   }

   public String getID()
   {
      return element.getAttribute("id");
   }

   public XKInstance getFirstInstance()
   {
      instances = element.getElementsByTagName("instance");
      next = 0;
      return getNextInstance();
   }

   public XKInstance getNextInstance()
   {
      return next < instances.getLength() ? new XKInstance((Element)instances.item(next++)) : null;
   }

   public XKInstance createDocumentInstance(String type, String name, String title, String updateTimestamp)
   {
      Element e = element.getOwnerDocument().createElement("instance");
      e.setAttribute("type", type);
      e.setAttribute("name", name);
      e.setAttribute("title", title);
      e.setAttribute("updated", updateTimestamp);
      return new XKInstance(e);
   }

   public void appendInstance(XKInstance instanceIn)
   {
      element.appendChild(instanceIn.element);
   }
}
