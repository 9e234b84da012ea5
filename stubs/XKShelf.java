/*
 * Holds the shelf as a DOM tree: openRead parses fileName or create builds a new shelf element,
 * and one must run first because both set xml and shelf. Edits stay in memory until commitChanges
 * writes the tree back to fileName. Documents made by createDocument stay detached until
 * appendDocument, and when there is no index, index() returns a new detached element whose
 * attributes read as empty.
 */
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the XML bookshelf library (.xks files), on the JDK's XML classes. Layout:
 * <pre>
 * &lt;shelf name="" title="" updated="yyyy-MM-ddTHH:mm:ss" author=""&gt;
 *   &lt;index name="" dictionary="" updated=""/&gt;
 *   &lt;document id=""&gt;
 *     &lt;instance type="application/x-boo" name="" title="" updated="" expires=""
 *               author="" keywords="" subject="" comment=""/&gt;
 *   &lt;/document&gt;
 * &lt;/shelf&gt;
 * </pre>
 */
public class XKShelf
{
   private final String fileName;
   private Document xml;
   private Element shelf;
   private NodeList documents;
   private int next;

   public XKShelf(String fileNameIn)
   {
      fileName = fileNameIn;
   }

   public void openRead() throws XKOopsException
   {
      try
      {
         xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
         shelf = xml.getDocumentElement();
      }
      catch (Exception e)
      {
         throw new XKOopsException("Cannot read shelf " + fileName, e);
      }
   }

   public void create(String name, String title) throws XKOopsException
   {
      try
      {
         xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      }
      catch (Exception e)
      {
         throw new XKOopsException("Cannot create shelf " + fileName, e);
      }
      shelf = xml.createElement("shelf");
      xml.appendChild(shelf);
      shelf.setAttribute("name", name);
      shelf.setAttribute("title", title == null ? "" : title);
   }

   public void commitChanges() throws XKOopsException
   {
      try
      {
         Transformer t = TransformerFactory.newInstance().newTransformer();
         t.setOutputProperty(OutputKeys.INDENT, "yes");
         t.transform(new DOMSource(xml), new StreamResult(new File(fileName)));
      }
      catch (Exception e)
      {
         throw new XKOopsException("Cannot write shelf " + fileName, e);
      }
   }

   public String getName() { return shelf.getAttribute("name"); }
   public String getTitle() { return shelf.getAttribute("title"); }
   public String getUpdateTimestamp() { return shelf.getAttribute("updated"); }
   public String getIndexName() { return index().getAttribute("name"); }
   public String getIndexDictionaryName() { return index().getAttribute("dictionary"); }
   public String getIndexUpdateTimestamp() { return index().getAttribute("updated"); }

   public void setUpdateTimestamp(String value) { shelf.setAttribute("updated", value); }
   public void setAuthor(String value) { shelf.setAttribute("author", value == null ? "" : value); }

   private Element index()
   {
      NodeList l = shelf.getElementsByTagName("index");
      return l.getLength() > 0 ? (Element)l.item(0) : xml.createElement("index");
   }

   public void createIndex(String name, String dictionary, String updateTimestamp)
   {
      Element e = xml.createElement("index");
      e.setAttribute("name", name);
      e.setAttribute("dictionary", dictionary);
      e.setAttribute("updated", updateTimestamp);
      shelf.appendChild(e);
   }

   public XKDocument getFirstDocument()
   {
      documents = shelf.getElementsByTagName("document");
      next = 0;
      return getNextDocument();
   }

   public XKDocument getNextDocument()
   {
      return next < documents.getLength() ? new XKDocument((Element)documents.item(next++)) : null;
   }

   public XKDocument createDocument(String id)
   {
      Element e = xml.createElement("document");
      e.setAttribute("id", id);
      return new XKDocument(e);
   }

   public void appendDocument(XKDocument documentIn)
   {
      shelf.appendChild(documentIn.element);
   }
}
