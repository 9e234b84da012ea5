/*
 * Holds one bookshelf in memory and moves it between two on-disk formats: a line-based BKS text
 * file and an XKS file read and written through XKShelf. Shelf-level properties sit in plain
 * fields, while the books are kept as eleven parallel Vectors in which index i of every vector
 * describes the same document instance. The read methods pick a format by the file-name suffix and
 * fill those fields and vectors. The edit methods (addBookFromFile, addPublications, cutBooks,
 * pasteBooks) change the vectors and then write the whole shelf back. A separate group of six
 * Vectors collects the results of a native search, one value per addElementToVector call.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JOptionPane;

public class hlcjshelf
{
   /**
    * Set true by readXKSBookshelf when reading throws, and set false once a header has been read
    * in either format.
    */
   public boolean invalidShelf = false;
   public String shelfFileName;
   public String shelfName;
   public String shelfAuthor;
   public String shelfDescription;
   /**
    * Text form of the shelf date: BKS keeps the text after "BKSDATETIME=", while XKS converts its
    * timestamp with getSCRFormattedTimestamp.
    */
   public String shelfDate;
   /**
    * Text from the BKIBOOKS line of a BKS shelf; readXKSBookshelf sets it to "?".
    */
   public String indexNumberOfBooks;
   protected String theShelfIndexName;
   protected String theShelfIndexDictionaryName;
   /**
    * Null when no index date has been parsed or parsing failed; the getters turn null into "".
    */
   protected Date theShelfIndexUpdateTimestamp;
   /**
    * Pattern for BKS-style text, e.g. "04/15/03 10:20:30"; parse(String, ParsePosition) returns
    * null on bad input instead of throwing.
    */
   protected SimpleDateFormat bksTimestampFormatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
   /**
    * Pattern for XKS-style text, e.g. "2003-04-15T10:20:30".
    */
   protected SimpleDateFormat xksTimestampFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
   private String emptyString = "";

   /**
    * Entry i of each of these eleven vectors belongs to the same document instance. Every method
    * that adds or removes must touch all of them at the same index, because saveXKShelf,
    * saveBookshelf, findFileForBook and getUniqueDocumentInstanceKeys read them side by side by
    * index.
    */
   private Vector theDocumentInstanceExpirationTimestamps = new Vector();
   private Vector theDocumentInstanceUpdateComments = new Vector();
   private Vector theDocumentInstanceUpdateTimestamps = new Vector();
   private Vector theDocumentInstanceKeywords = new Vector();
   private Vector theDocumentInstanceAuthors = new Vector();
   private Vector theDocumentInstanceSubjects = new Vector();
   private Vector theDocumentIDs = new Vector();
   private Vector theDocumentInstanceTitles = new Vector();
   private Vector theDocumentInstanceNames = new Vector();
   private Vector theDocumentInstanceFileNames = new Vector();
   private Vector theDocumentInstanceMimeTypes = new Vector();

   // need a place to capture the results from the shelfSearch
   // when they get returned from the native method
   // they go right into these vectors
   Vector returnedchTitleFromCPP = new Vector();
   Vector returnedBookNameFromCPP = new Vector();
   Vector returnedBookDateFromCPP = new Vector();
   Vector returnedDocNumberFromCPP = new Vector();
   Vector returnedBksIndexFromCPP = new Vector();
   Vector returnedFullNameFromCPP = new Vector();

   /**
    * Static, so shared by every instance. It holds the single value that addElementToVector copies
    * next, so it has to be set before each call.
    */
   static String returnedNativeString = "need to be set from cpp";

   /**
    * The value vector 5 receives, converted to decimal text.
    */
   static int returnedNativeInt = 100;

   int verifyShelfResult = 0;
   int verifyIndexResult = 0;

   /**
    * While a flag is true, readBKSBookshelf still accepts the matching header key; it clears the
    * flag after the first match, so later duplicates are ignored. bksindex works the other way: a
    * BKSINDEX line sets it, and it gates BKSLEXIS.
    */
   private boolean bksshelf;
   private boolean bkstitle;
   private boolean bksdatetime;
   private boolean bksindex;
   private boolean bkidatetime;
   /**
    * True while a BKS reader is still in the header part of the file; each reader sets it false
    * when the header ends.
    */
   private boolean isBKSInfo;

   /**
    * Indices into one row Vector as passed to cutBooks and pasteBooks; DOCUMENT_COLUMN_COUNT gives
    * the row length of 12.
    */
   public static final int DOCUMENT_INSTANCE_ICON_COLUMN = 0;
   public static final int DOCUMENT_INSTANCE_NAME_COLUMN = 1;
   public static final int DOCUMENT_INSTANCE_UPDATE_TIMESTAMP_COLUMN = 2;
   public static final int DOCUMENT_INSTANCE_TITLE_COLUMN = 3;
   public static final int DOCUMENT_ID_COLUMN = 4;
   public static final int DOCUMENT_INSTANCE_FILENAME_COLUMN = 5;
   public static final int DOCUMENT_INSTANCE_UPDATE_COMMENTS_COLUMN = 6;
   public static final int DOCUMENT_INSTANCE_KEYWORDS_COLUMN = 7;
   public static final int DOCUMENT_INSTANCE_AUTHOR_COLUMN = DOCUMENT_INSTANCE_KEYWORDS_COLUMN;
   public static final int DOCUMENT_INSTANCE_EXPIRATION_TIMESTAMP_COLUMN = 8;
   public static final int DOCUMENT_INSTANCE_SUBJECT_COLUMN = 9;
   public static final int DOCUMENT_INSTANCE_INDEXED_FLAG_COLUMN = 10;
   public static final int DOCUMENT_INSTANCE_MIME_TYPES_COLUMN = 11;
   public static final int DOCUMENT_COLUMN_COUNT = 12;

   public int shelfSearch(String shelfNameIn, int sortTypeIn, String pathsIn, int searchFlagIn, String searchArgsIn)
   {
      // The six result vectors are cleared first, so results from an earlier search do not mix
      // with this one; the native return value is passed back unchanged.
      resetVectors();
      return JNI_ephdbsap_shelfSearch(shelfNameIn, sortTypeIn, pathsIn, searchFlagIn, searchArgsIn);
   }

   // Implemented in native code
   protected native int JNI_ephdbsap_shelfSearch(String shelfNameIn, int sortTypeIn, String pathsIn, int searchFlagIn, String searchArgsIn);

   public String getShelfIndexName()
   {
      return theShelfIndexName;
   }

   public String getShelfIndexDictionaryName()
   {
      return theShelfIndexDictionaryName;
   }

   /**
    * Formats the index timestamp in BKS style, or returns "" when it is null.
    */
   public String getShelfIndexUpdateTimestamp()
   {
      String result = "";

      if (theShelfIndexUpdateTimestamp != null)
      {
         result = bksTimestampFormatter.format(theShelfIndexUpdateTimestamp);
      }
      else
      {
         result = "";
      }
      return result;
   }

   protected void setShelfIndexName(String nameIn)
   {
      theShelfIndexName = nameIn;
   }

   protected void setShelfIndexDictionaryName(String nameIn)
   {
      // A null name is stored as "", so the length check in saveXKShelf and the BKS writer see an
      // empty name rather than null.
      if (nameIn != null)
         theShelfIndexDictionaryName = nameIn;
      else
         theShelfIndexDictionaryName = "";
   }

   protected void setShelfIndexUpdateTimestamp(String timestampIn)
   {
      // Unparseable text leaves the timestamp null; any text after a valid date prefix is ignored.
      theShelfIndexUpdateTimestamp = bksTimestampFormatter.parse(timestampIn, new ParsePosition(0));
   }

   public String getShelfName()
   {
      return shelfName;
   }

   public void resetVectors()
   {
      returnedchTitleFromCPP.clear();
      returnedBookNameFromCPP.clear();
      returnedBookDateFromCPP.clear();
      returnedDocNumberFromCPP.clear();
      returnedBksIndexFromCPP.clear();
      returnedFullNameFromCPP.clear();
   }

   /**
    * Numbers 1 to 6 select the result vectors in declaration order, and each call appends one
    * value. For example, with returnedNativeInt set to 42, a call with 5 appends "42". Any other
    * number only prints a message.
    */
   public void addElementToVector(int vectorNumberIn)
   {
      switch (vectorNumberIn)
      {
         case 1:
            returnedchTitleFromCPP.addElement(returnedNativeString);
            break;

         case 2:
            returnedBookNameFromCPP.addElement(returnedNativeString);
            break;

         case 3:
            returnedBookDateFromCPP.addElement(returnedNativeString);
            break;

         case 4:
            returnedDocNumberFromCPP.addElement(returnedNativeString);
            break;

         case 5:
            returnedBksIndexFromCPP.addElement(Integer.toString(returnedNativeInt));
            break;

         case 6:
            returnedFullNameFromCPP.addElement(returnedNativeString);
            break;

         default:
            System.out.println("hlcjshelf:  unknown vector number " + vectorNumberIn);
            break;

      }
   }

   public String getShelfFileName()
   {
      return shelfFileName;
   }

   public String getShelfFilePath()
   {
      // A relative shelf name is resolved against the current working directory.
      File sFile = new File(shelfFileName);
      return sFile.getAbsolutePath();
   }

   public String getShelfDescription()
   {
      return shelfDescription;
   }

   public String getShelfDate()
   {
      return shelfDate;
   }

   public String getIndexFileName()
   {
      return theShelfIndexName;
   }

   /**
    * Same text as getShelfIndexUpdateTimestamp; saveBookshelf writes it on the BKIDATETIME line,
    * so a missing date is written as empty.
    */
   public String getIndexDate()
   {
      String result = "";
      if (theShelfIndexUpdateTimestamp != null)
        result = bksTimestampFormatter.format(theShelfIndexUpdateTimestamp);
      return result;
   }

   public String getIndexNumberOfBooks()
   {
      return indexNumberOfBooks;
   }

   public void setRundir(String rdir)
   {
      runDir = rdir;
   }

   public void setUserDataDirectory(String directoryIn)
   {
      this.userDataDirectory = directoryIn;
   }

   public void resetBookInfo()
   {
      // Clears the existing Vector objects in place, so vectors handed out earlier by the getters
      // see the change.
      theDocumentIDs.clear();
      theDocumentInstanceAuthors.clear();
      theDocumentInstanceExpirationTimestamps.clear();
      theDocumentInstanceFileNames.clear();
      theDocumentInstanceKeywords.clear();
      theDocumentInstanceNames.clear();
      theDocumentInstanceSubjects.clear();
      theDocumentInstanceTitles.clear();
      theDocumentInstanceUpdateComments.clear();
      theDocumentInstanceUpdateTimestamps.clear();
      theDocumentInstanceMimeTypes.clear();
   }

   public void readBookInfo(String shelfNameIn)
      throws XKOopsException, IOException, java.lang.Exception
   {
      // The suffix test ignores case, so "a.xks" and "A.XKS" both go to the XKS reader; any other
      // name, including one with no extension, is parsed as BKS.
      if (shelfNameIn.toUpperCase().endsWith(".XKS"))
      {
         readXKSBookInfo(shelfNameIn);
      }
      else
      {
         readBKSBookInfo(shelfNameIn);
      }
   }

   public void readBookshelf(String shelfNameIn, boolean readBooksIn)
      throws XKOopsException, IOException, java.lang.Exception
   {
      if (shelfNameIn.toUpperCase().endsWith(".XKS"))
      {
         readXKSBookshelf(shelfNameIn, readBooksIn);
      }
      else
      {
         readBKSBookshelf(shelfNameIn, readBooksIn);
      }
   }

   /**
    * Reads only the book records of a BKS file into freshly cleared vectors. If the file does not
    * exist, only shelfFileName changes and the vectors keep their contents.
    */
   public void readBKSBookInfo(String sName) throws IOException
   {
      String line;
      this.shelfFileName = sName;
      File myShelfFile = new File(this.shelfFileName);
      if (myShelfFile.exists())
      {
         BufferedReader myShelf = new BufferedReader(new FileReader(this.shelfFileName));

         line = myShelf.readLine();
         isBKSInfo = true;

         this.theDocumentIDs.clear();
         this.theDocumentInstanceAuthors.clear();
         this.theDocumentInstanceExpirationTimestamps.clear();
         this.theDocumentInstanceFileNames.clear();
         this.theDocumentInstanceKeywords.clear();
         this.theDocumentInstanceNames.clear();
         this.theDocumentInstanceSubjects.clear();
         this.theDocumentInstanceTitles.clear();
         this.theDocumentInstanceUpdateComments.clear();
         this.theDocumentInstanceUpdateTimestamps.clear();
         this.theDocumentInstanceMimeTypes.clear();

         while (line != null)
         {
            line = line.trim();
            // While isBKSInfo is still true, only a line starting with SH gets through, so header
            // keys never reach the vectors. That first SH line sets isBKSInfo false, and every
            // later line is examined.
            if (!isBKSInfo || line.startsWith("SH"))
            {
               if (line.startsWith("BKNAME="))
               {
                  // The name is uppercased but the file name keeps its case: "BKNAME=abc" gives
                  // "ABC" and "abc.boo". The five fields BKS does not store get empty
                  // placeholders, so those vectors grow once per book as well.
                  this.theDocumentInstanceNames.addElement(line.substring(7).toUpperCase());
                  theDocumentInstanceFileNames.addElement(line.substring(7) + ".boo");
                  theDocumentInstanceAuthors.addElement("");
                  theDocumentInstanceExpirationTimestamps.addElement("");
                  theDocumentInstanceKeywords.addElement("");
                  theDocumentInstanceSubjects.addElement("");
                  theDocumentInstanceUpdateComments.addElement("");

               }
               else if (line.startsWith("ST ") || line.equals("ST"))
               {
                  // For example, "ST  My Title" gives "My Title", and a bare "ST" gives an empty
                  // title.
                  this.theDocumentInstanceTitles.addElement(line.substring(2).trim());
               }
               else if (line.startsWith("BKDATETIME="))
               {
                  // substring(11) drops the eleven characters of "BKDATETIME=".
                  this.theDocumentInstanceUpdateTimestamps.addElement(line.substring(11));
               }
               else if (line.startsWith("SH"))
               {
                  // Everything after "SH" is the document ID, and every book read here is typed
                  // APPLICATION/X-BOO.
                  this.theDocumentIDs.addElement(line.substring(2));
                  theDocumentInstanceMimeTypes.addElement("APPLICATION/X-BOO");
                  isBKSInfo = false;
               }
               else if (line.startsWith("DOSNAME="))
               {
               }
            }
            line = myShelf.readLine();
         }
         myShelf.close();
      }
   }

   /**
    * Clears all eleven vectors, then loads every instance of every document on the XKS shelf. A
    * missing file leaves the vectors unchanged.
    */
   public void readXKSBookInfo(String sName)
      throws XKOopsException, IOException, java.lang.Exception
   {
      this.shelfFileName = sName;
      File myShelfFile = new File(this.shelfFileName);
      if (myShelfFile.exists())
      {
         isBKSInfo = true;

         this.theDocumentIDs.clear();
         this.theDocumentInstanceMimeTypes.clear();
         this.theDocumentInstanceAuthors.clear();
         this.theDocumentInstanceExpirationTimestamps.clear();
         this.theDocumentInstanceFileNames.clear();
         this.theDocumentInstanceKeywords.clear();
         this.theDocumentInstanceNames.clear();
         this.theDocumentInstanceSubjects.clear();
         this.theDocumentInstanceTitles.clear();
         this.theDocumentInstanceUpdateComments.clear();
         this.theDocumentInstanceUpdateTimestamps.clear();

         XKShelf shelf = new XKShelf(myShelfFile.getCanonicalPath());
         shelf.openRead();
         readXKSDocuments(shelf);
      }
   }

   /**
    * Walks the shelf's first/next document cursor until it returns null, adding the instances of
    * each document in turn.
    */
   public void readXKSDocuments(XKShelf xkshelfIn)
      throws java.lang.Exception
   {
      XKDocument currentDocument = xkshelfIn.getFirstDocument();
      while (currentDocument != null)
      {
         readXKSInstances(currentDocument);
         currentDocument = xkshelfIn.getNextDocument();
      }
   }

   /**
    * Adds one entry per instance, repeating the document ID for each one. A document with a BOO
    * and a PDF instance therefore yields two rows with the same ID.
    */
   public void readXKSInstances(XKDocument xkdocumentIn)
      throws java.lang.Exception
   {
      XKInstance currentInstance = xkdocumentIn.getFirstInstance();
      String fileName = new String("");
      String mimeType = new String("");
      String currentDocumentID = xkdocumentIn.getID();

      while (currentInstance != null)
      {
         this.theDocumentIDs.addElement(currentDocumentID);

         fileName = currentInstance.getName();
         // The type is uppercased before it is compared and stored. Instance "ABC" of type
         // "application/pdf" becomes file name "ABC.pdf"; BOO types get ".boo", and any other type
         // gets an empty file name.
         mimeType = currentInstance.getType().toUpperCase();
         this.theDocumentInstanceMimeTypes.addElement(mimeType);

         if (mimeType.equals("APPLICATION/PDF"))
         {
            fileName += ".pdf";
         }
         else if (mimeType.equals("APPLICATION/X-BOO") || mimeType.equals("APPLICATION/BOO"))
         {
            fileName += ".boo";
         }
         else
         {
            fileName = "";
         }

         this.theDocumentInstanceAuthors.addElement(currentInstance.getAuthor());
         this.theDocumentInstanceExpirationTimestamps.addElement(currentInstance.getExpirationTimestamp());
         theDocumentInstanceFileNames.addElement(fileName);
         this.theDocumentInstanceKeywords.addElement(currentInstance.getKeywords());
         this.theDocumentInstanceNames.addElement(currentInstance.getName());
         this.theDocumentInstanceSubjects.addElement(currentInstance.getSubject());
         this.theDocumentInstanceTitles.addElement(currentInstance.getTitle());
         this.theDocumentInstanceUpdateComments.addElement(currentInstance.getUpdateComment());
         // Stored in the same BKS-style text as BKS shelves use; saveXKShelf converts it back with
         // getXKSFormattedTimestamp.
         this.theDocumentInstanceUpdateTimestamps.addElement( getSCRFormattedTimestamp(currentInstance.getUpdateTimestamp()) );

         currentInstance = xkdocumentIn.getNextInstance();
      }
   }

   /**
    * Rearranges fixed character positions, so "2003-04-15T10:20:30" becomes "04/15/03 10:20:30 ",
    * with a two-digit year and a trailing space. Input shorter than 19 characters throws
    * StringIndexOutOfBoundsException.
    */
   public String getSCRFormattedTimestamp(String timestampIn)
   {
      return timestampIn.substring(5,7) + "/" + timestampIn.substring(8,10) + "/" + timestampIn.substring(2,4) +
             " " + timestampIn.substring(11,13) + ":" + timestampIn.substring(14,16) + ":"+ timestampIn.substring(17,19) + " ";
   }

   /**
    * Reverse of getSCRFormattedTimestamp. Two-digit years 00 to 59 map to 2000s and 60 to 99 to
    * 1900s, so "04/15/03 10:20:30" gives "2003-04-15T10:20:30" and "12/31/75 08:00:00" gives
    * "1975-12-31T08:00:00". Empty input returns "", and non-empty input shorter than 17 characters
    * throws.
    */
   public String getXKSFormattedTimestamp(String timestampIn)
   {
      String result = "";
      if (!timestampIn.equals(""))
      {
         int yy = Integer.parseInt(timestampIn.substring(6,8));
         int year = ((yy <= 59) ? 2000 : 1900) + yy;
         result = year + "-" + timestampIn.substring(0,2) + "-" + timestampIn.substring(3,5) + "T"
                + timestampIn.substring(9,11) + ":" + timestampIn.substring(12,14) + ":" + timestampIn.substring(15,17);
      }
      return result;
   }

   /**
    * Reads the shelf header every time and the documents only when readBooks is true. The vectors
    * are not cleared here, so documents are appended to whatever is already held.
    */
   public void readXKSBookshelf(String sName, boolean readBooks)
      throws XKOopsException, IOException, java.lang.Exception
   {
      this.shelfFileName = sName;
      File myShelfFile = new File(this.shelfFileName);
      if (myShelfFile.exists())
      {
         this.bkidatetime = true;
         this.bksdatetime = true;
         this.bksindex = true;
         this.bksshelf = true;
         this.bkstitle = true;
         try
         {
            XKShelf shelf = new XKShelf(myShelfFile.getCanonicalPath());
            shelf.openRead();
            this.indexNumberOfBooks = "?";

            this.shelfDate = getSCRFormattedTimestamp(shelf.getUpdateTimestamp());
            this.shelfDescription = shelf.getTitle();
            this.shelfName = shelf.getName();

            this.theShelfIndexName = shelf.getIndexName();
            this.theShelfIndexDictionaryName = shelf.getIndexDictionaryName();
            // Null when the index timestamp does not match the XKS pattern.
            this.theShelfIndexUpdateTimestamp = xksTimestampFormatter.parse(shelf.getIndexUpdateTimestamp(), new ParsePosition(0));

            invalidShelf = false;
            if (readBooks)
            {
               readXKSDocuments(shelf);
            }
            isBKSInfo = true;
         }
         catch (XKOopsException e)
        {
         // Each handler marks the shelf invalid and rethrows the same exception; fields assigned
         // before the failure keep their new values.
         invalidShelf=true;
         throw e;
       }
         catch (IOException e)
         {
         invalidShelf=true;
         throw e;
       }
         catch (java.lang.Exception e)
         {
         invalidShelf=true;
         throw e;
       }
      }
   }

   /**
    * Reads the file in two passes over one reader: the header loop runs until BKIBOOKS, then the
    * book loop runs only when readBooks is true. The vectors are not cleared, so books are
    * appended to whatever is held.
    */
   public void readBKSBookshelf(String sName, boolean readBooks)
      throws IOException
   {
      String line;
      this.shelfFileName = sName;
      File myShelfFile = new File(this.shelfFileName);
      if (myShelfFile.exists())
      {
         BufferedReader myShelf = new BufferedReader(new FileReader(this.shelfFileName));
         this.isBKSInfo = true;
         this.invalidShelf = false;
         this.bksshelf = true;
         this.bkstitle = true;
         this.bksdatetime = true;
         // Starts false, so a BKSLEXIS line before any BKSINDEX line is ignored.
         this.bksindex = false;
         this.bkidatetime = true;
         // Header fields are reset to "" first, so keys missing from the file leave empty text
         // rather than values from an earlier read.
         this.shelfName = this.emptyString;
         this.shelfDescription = this.emptyString;
         this.shelfDate = this.emptyString;
         this.indexNumberOfBooks = this.emptyString;
         this.theShelfIndexDictionaryName = this.emptyString;
         this.theShelfIndexName = this.emptyString;
         line = myShelf.readLine();
         // If the file has no BKIBOOKS line, this loop reads to end of file and the book loop
         // never runs.
         while (line != null && this.isBKSInfo)
         {
            line = line.trim();
            if (this.bksshelf && line.startsWith("BKSHELF"))
            {
               // Each substring offset skips the key and its '=', e.g. "BKSHELF=MYSHELF" gives
               // "MYSHELF".
               this.shelfName = line.substring(8);
               this.bksshelf = false;
            }
            else if (this.bkstitle && line.startsWith("BKSTITLE"))
            {
               this.shelfDescription = line.substring(9);
               this.bkstitle = false;
            }
            else if (this.bksdatetime && line.startsWith("BKSDATETIME"))
            {
               this.shelfDate = line.substring(12);
               this.bksdatetime = false;
            }
            else if (line.startsWith("BKSINDEX"))
            {
               // Not once-only: each BKSINDEX line replaces the index name and re-enables
               // BKSLEXIS.
               this.theShelfIndexName = line.substring(9);
               this.bksindex = true;
            }
            else if (bksindex && line.startsWith("BKSLEXIS"))
            {
               this.theShelfIndexDictionaryName = line.substring(9);
               if (this.theShelfIndexDictionaryName == null)
               {
                  this.theShelfIndexDictionaryName = "";
               }
            }
            else if (this.bkidatetime && line.startsWith("BKIDATETIME"))
            {
               // Null when the text after "BKIDATETIME=" does not parse in BKS format.
               this.theShelfIndexUpdateTimestamp = bksTimestampFormatter.parse(line.substring(12), new ParsePosition(0));
               this.bkidatetime = false;
            }
            else if (line.startsWith("BKIBOOKS"))
            {
               // BKIBOOKS ends the header; the next line read becomes the first line of the book
               // loop.
               this.indexNumberOfBooks = line.substring(9);
               this.isBKSInfo = false;
               this.invalidShelf = false;
            }
            line = myShelf.readLine();
         }
         // Each line fills only some vectors. A BOO record of SH, ST, BKNAME and BKDATETIME lines
         // fills all eleven once, which is the record layout saveBookshelf writes.
         while (line != null && readBooks)
         {
            line = line.trim();
            if (line.startsWith("BKNAME="))
            {
               this.theDocumentInstanceNames.addElement(line.substring(7).toUpperCase());
               theDocumentInstanceFileNames.addElement(line.substring(7) + ".boo");
               theDocumentInstanceAuthors.addElement("");
               theDocumentInstanceExpirationTimestamps.addElement("");
               theDocumentInstanceKeywords.addElement("");
               theDocumentInstanceSubjects.addElement("");
               theDocumentInstanceUpdateComments.addElement("");
            }
            else if (line.startsWith("ST ") || line.equals("ST"))
            {
               // trim() removes the two-space separator that saveBookshelf writes after ST.
               this.theDocumentInstanceTitles.addElement(line.substring(2).trim());
            }
            else if (line.startsWith("BKDATETIME="))
            {
               this.theDocumentInstanceUpdateTimestamps.addElement(line.substring(11));
            }
            else if (line.startsWith("SH"))
            {
               this.theDocumentIDs.addElement(line.substring(2));
               theDocumentInstanceMimeTypes.addElement("APPLICATION/X-BOO");
            }
            else if (line.startsWith("DOSNAME="))
            {
            }
            else if (line.startsWith("PDFSH"))
            {
               // A PDF record fills the ID and type from PDFSH, the title from PDFST, the
               // timestamp from PDFDATETIME and the file name from PDFDOSNAME; PDFNAME lines are
               // ignored.
               this.theDocumentIDs.addElement(line.substring(5));
               theDocumentInstanceMimeTypes.addElement("APPLICATION/PDF");
            }
            else if (line.startsWith("PDFST"))
            {
               this.theDocumentInstanceTitles.addElement(line.substring(5));
            }
            else if (line.startsWith("PDFNAME="))
            {
            }
            else if (line.startsWith("PDFDATETIME="))
            {
               this.theDocumentInstanceUpdateTimestamps.addElement(line.substring(12));
            }
            else if (line.startsWith("PDFDOSNAME="))
            {
               theDocumentInstanceFileNames.addElement(line.substring(11));
            }
            else if (line.startsWith("IONSH"))
            {
               // ION lines fill the ID, title, name and timestamp from IONSH, IONST, IONNAME and
               // IONDATETIME respectively.
               this.theDocumentIDs.addElement(line.substring(5));
            }
            else if (line.startsWith("IONST"))
            {
               this.theDocumentInstanceTitles.addElement(line.substring(5));
            }
            else if (line.startsWith("IONNAME="))
            {
               this.theDocumentInstanceNames.addElement(line.substring(8).toUpperCase());
            }
            else if (line.startsWith("IONDATETIME="))
            {
               this.theDocumentInstanceUpdateTimestamps.addElement(line.substring(12));
            }
            else if (line.startsWith("IONDOSNAME="))
            {
            }
            line = myShelf.readLine();
         }
         myShelf.close();
      }
   }

   public hlcjshelf(String sName, boolean readBooks, String rDir, String userDataDirectoryIn)
      throws XKOopsException, IOException, java.lang.Exception
   {
      // The directories are set before the shelf is read; any exception from reading propagates
      // out of the constructor.
      runDir = new String(rDir);
      userDataDirectory = new String(userDataDirectoryIn);
      readBookshelf(sName, readBooks);
   }

   public hlcjshelf(String rDir, String userDataDirectoryIn)
   {
      // Builds an empty shelf without reading a file, so shelfFileName stays null until a read or
      // save sets it.
      runDir = rDir;
      userDataDirectory = new String(userDataDirectoryIn);
   }

   public void addBookFromFile(String fileName)
      throws IOException
   {
      // Opens the book to read its document number, title and build date; status 0 counts as
      // success. One entry is appended to all eleven vectors, then the shelf is written.
      hlcjbook jb = new hlcjbook(fileName, runDir, userDataDirectory);
      int status = jb.jbOpen();
      if (status == 0)
      {
         jb.jbClose();
         theDocumentIDs.addElement(jb.jbGetjDocnum());
         theDocumentInstanceAuthors.addElement("");
         theDocumentInstanceExpirationTimestamps.addElement("");
         // Keeps the part after the last separator, e.g. "/lib/abc.boo" gives "abc.boo"; with no
         // separator lastIndexOf returns -1 and the whole name is kept.
         theDocumentInstanceFileNames.addElement( fileName.substring(fileName.lastIndexOf(fsepChar) + 1 , fileName.length() ) );
         theDocumentInstanceKeywords.addElement("");

         String fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);

         if (fileExtension.equalsIgnoreCase("BOO"))
         {
            theDocumentInstanceMimeTypes.addElement("APPLICATION/X-BOO");
         }
         else
         if (fileExtension.equalsIgnoreCase("PDF"))
         {
            theDocumentInstanceMimeTypes.addElement("APPLICATION/PDF");
         }
         else
         {
            theDocumentInstanceMimeTypes.addElement("");
         }

         // Drops the last four characters as the extension: "/lib/abc.boo" gives "abc", stored as
         // "ABC".
         String bookName = fileName.substring(fileName.lastIndexOf(fsepChar) + 1 , fileName.length() - 4);
         theDocumentInstanceNames.addElement(bookName.toUpperCase());
         theDocumentInstanceSubjects.addElement("");
         theDocumentInstanceTitles.addElement( jb.jbGetjTitle() );
         theDocumentInstanceUpdateComments.addElement("");
         theDocumentInstanceUpdateTimestamps.addElement(jb.jbGetjBuildDate());
         // Writes through saveBookshelf to the current shelfFileName, which appends ".bks" when
         // that name lacks it.
         saveBookshelf(shelfFileName);
      }
      else
      {
         JOptionPane.showMessageDialog(null, "Book " + fileName + " could not be found.", "Acme Softcopy Reader", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * The eleven inputs are parallel lists of equal length in the same book order; each is appended
    * whole, with lastModifiedTimestampsIn going to the update timestamps, and then the shelf is
    * saved.
    */
   public void addPublications(Vector documentIDsIn, Vector authorsIn, Vector expirationTimestampsIn, Vector fileNamesIn,
      Vector mimeTypesIn, Vector keywordsIn, Vector lastModifiedTimestampsIn, Vector namesIn, Vector subjectsIn, Vector titlesIn, Vector updateCommentsIn)
         throws XKOopsException, IOException
   {

      this.theDocumentIDs.addAll(documentIDsIn);
      this.theDocumentInstanceAuthors.addAll(authorsIn);
      this.theDocumentInstanceExpirationTimestamps.addAll(expirationTimestampsIn);
      this.theDocumentInstanceFileNames.addAll(fileNamesIn);
      this.theDocumentInstanceKeywords.addAll(keywordsIn);
      this.theDocumentInstanceMimeTypes.addAll(mimeTypesIn);
      this.theDocumentInstanceUpdateTimestamps.addAll(lastModifiedTimestampsIn);
      this.theDocumentInstanceNames.addAll(namesIn);
      this.theDocumentInstanceSubjects.addAll(subjectsIn);
      this.theDocumentInstanceTitles.addAll(titlesIn);
      this.theDocumentInstanceUpdateComments.addAll(updateCommentsIn);

      saveShelf(shelfFileName);
   }

   // Each book to cut is looked up by file name, then name, title and document ID
   public void cutBooks(Vector booksToCut)
      throws XKOopsException, IOException
   {
      for (int i = 0; i < booksToCut.size(); i++)
      {
         // The index found is removed from all eleven vectors. Each row is looked up again by
         // value, so indices shifted by earlier removals do not matter.
         int cutIndex = this.theDocumentInstanceFileNames.indexOf(((Vector)booksToCut.elementAt(i)).elementAt(DOCUMENT_INSTANCE_FILENAME_COLUMN));

         if (cutIndex < 0)
            cutIndex = this.theDocumentInstanceNames.indexOf(((Vector)booksToCut.elementAt(i)).elementAt(DOCUMENT_INSTANCE_NAME_COLUMN));
         if (cutIndex < 0)
            cutIndex = this.theDocumentInstanceTitles.indexOf(((Vector)booksToCut.elementAt(i)).elementAt(DOCUMENT_INSTANCE_TITLE_COLUMN));
         if (cutIndex < 0)
            cutIndex = theDocumentIDs.indexOf(((Vector)booksToCut.elementAt(i)).elementAt(DOCUMENT_ID_COLUMN));

         this.theDocumentIDs.removeElementAt(cutIndex);
         this.theDocumentInstanceAuthors.removeElementAt(cutIndex);
         this.theDocumentInstanceExpirationTimestamps.removeElementAt(cutIndex);
         this.theDocumentInstanceFileNames.removeElementAt(cutIndex);
         this.theDocumentInstanceKeywords.removeElementAt(cutIndex);
         this.theDocumentInstanceNames.removeElementAt(cutIndex);
         this.theDocumentInstanceSubjects.removeElementAt(cutIndex);
         this.theDocumentInstanceTitles.removeElementAt(cutIndex);
         this.theDocumentInstanceUpdateComments.removeElementAt(cutIndex);
         this.theDocumentInstanceUpdateTimestamps.removeElementAt(cutIndex);
         this.theDocumentInstanceMimeTypes.removeElementAt(cutIndex);
      }

      saveShelf(this.shelfFileName);
   }

   /**
    * Each element is a row Vector indexed by the column constants. The name cell is cast to String
    * and uppercased, the row is appended across all eleven vectors, and the shelf is saved once at
    * the end.
    */
   public void pasteBooks(Vector booksToPaste)
      throws XKOopsException, IOException
   {
      for (int i = 0; i < booksToPaste.size(); i++)
      {
         theDocumentIDs.addElement(((Vector)booksToPaste.elementAt(i)).elementAt(DOCUMENT_ID_COLUMN));
         theDocumentInstanceAuthors.addElement(((Vector)booksToPaste.elementAt(i)).elementAt(DOCUMENT_INSTANCE_AUTHOR_COLUMN));
         theDocumentInstanceExpirationTimestamps.addElement(((Vector)booksToPaste.elementAt(i)).elementAt(DOCUMENT_INSTANCE_EXPIRATION_TIMESTAMP_COLUMN));
         theDocumentInstanceFileNames.addElement(((Vector)booksToPaste.elementAt(i)).elementAt(DOCUMENT_INSTANCE_FILENAME_COLUMN));
         theDocumentInstanceKeywords.addElement(((Vector)booksToPaste.elementAt(i)).elementAt(DOCUMENT_INSTANCE_KEYWORDS_COLUMN));
         String instanceName = (String)((Vector)booksToPaste.elementAt(i)).elementAt(DOCUMENT_INSTANCE_NAME_COLUMN);
         theDocumentInstanceNames.addElement(instanceName.toUpperCase());
         theDocumentInstanceSubjects.addElement(((Vector)booksToPaste.elementAt(i)).elementAt(DOCUMENT_INSTANCE_SUBJECT_COLUMN));
         theDocumentInstanceTitles.addElement(((Vector)booksToPaste.elementAt(i)).elementAt(DOCUMENT_INSTANCE_TITLE_COLUMN));
         theDocumentInstanceUpdateComments.addElement(((Vector)booksToPaste.elementAt(i)).elementAt(DOCUMENT_INSTANCE_UPDATE_COMMENTS_COLUMN));
         theDocumentInstanceUpdateTimestamps.addElement(((Vector)booksToPaste.elementAt(i)).elementAt(DOCUMENT_INSTANCE_UPDATE_TIMESTAMP_COLUMN));
         theDocumentInstanceMimeTypes.addElement(((Vector)booksToPaste.elementAt(i)).elementAt(DOCUMENT_INSTANCE_MIME_TYPES_COLUMN));
      }

      saveShelf(shelfFileName);
   }

   public String findFileForBook(Vector locations, String whichBook, String whichField) throws IOException
      
   {  
      
      /*
       * Finds the .boo file in one of the locations for the first book whose
       * name, title or document number starts with whichBook.
       * whichField selects the field: "NAME", "TITLE" or "DOC NUMBER".
       */


      String fileForBook = new String();
      String nameForBook = new String();
      String tfn = new String();

      boolean found = false;

      // Matching is a case-insensitive prefix test that stops at the first hit; an empty whichBook
      // matches the first entry.
      if (whichField.toUpperCase().equals("NAME")) 
      {
         int i = 0;  
         while (i < theDocumentInstanceNames.size())  
         {  
            if (theDocumentInstanceNames.elementAt(i).toString().toUpperCase().startsWith(whichBook.toUpperCase()))  
            {  
               nameForBook = theDocumentInstanceNames.elementAt(i).toString(); 
               break; 
            }
            else
               i++;
         }
      }
      
      if (whichField.toUpperCase().equals("TITLE"))
      {
         int i = 0;  
         while (i < theDocumentInstanceTitles.size()) 
         {
            if (theDocumentInstanceTitles.elementAt(i).toString().toUpperCase().startsWith(whichBook.toUpperCase())) 
            {
               // A title or document-number hit returns the name at the same index, which relies
               // on the vectors staying aligned.
               nameForBook = theDocumentInstanceNames.elementAt(i).toString();  
               break;   
            }
            else 
               i++;
         }
      }


      if (whichField.toUpperCase().equals("DOC NUMBER"))   
      {  
         int i = 0;
         while (i < theDocumentIDs.size()) 
         {  
            if (theDocumentIDs.elementAt(i).toString().toUpperCase().startsWith(whichBook.toUpperCase())) 
            {  
               nameForBook = theDocumentInstanceNames.elementAt(i).toString(); 
               break;   
            }   
            else    
               i++;  
         }  
      } 
      

      if (!fileForBook.equals(""))   
         return fileForBook;   
      else     

      if (!nameForBook.equals(""))   
      {  

         int i = 0;
         // For each location in order, tries the uppercase name with ".BOO" and then the lowercase
         // name with ".boo"; for location "/lib" and name "ABC" that is "/lib/ABC.BOO", then
         // "/lib/abc.boo". The first existing file wins.
         while ((i < locations.size()) && (!found))  
         {
            tfn = new String(locations.elementAt(i) + hlcjshelf.fsep + nameForBook + ".BOO");
            File upperCaseFile = new File(tfn);

            if (upperCaseFile.exists()) 
               found = true;  
            else 
            {    
               tfn = new String(locations.elementAt(i) + hlcjshelf.fsep + nameForBook.toLowerCase() + ".boo");  
               File lowerCaseFile = new File(tfn);  
 
               if (lowerCaseFile.exists())  
                  found = true;  
            }  
           
            i++;

         }
         
         if (found)  
            return tfn;
      }  

      // Returned when whichField is not one of the three values, nothing matched, or no location
      // holds the file.
      return "";  
   }

   public Vector getNames()
   {
      // These getters return the live vectors, so changes made through them alter this shelf and
      // what the next save writes.
      return theDocumentInstanceNames;
   }

   public Vector getFileNames()
   {
      return theDocumentInstanceFileNames;
   }

   public Vector getDates()
   {
      return theDocumentInstanceUpdateTimestamps;
   }

   public Vector getDescriptions()
   {
      return theDocumentInstanceTitles;
   }

   public Vector getDocNumbers()
   {
      return theDocumentIDs;
   }

   public Vector getDocumentInstanceMimeTypes()
   {
      return theDocumentInstanceMimeTypes;
   }

   public void setShelfProperties(String selectedFile, String selectedName, String selectedDescription, String selectedDate, int NumRows, String selectedIndexFileName, String selectedIndexDate, String selectedIndexNumberOfBooks, String selectedIndexDictionary)
   {
      this.shelfName = selectedName;
      this.shelfDescription = selectedDescription;
      shelfDate = selectedDate;
      // The index date is parsed with the BKS pattern; unparseable text leaves it null.
      theShelfIndexUpdateTimestamp = bksTimestampFormatter.parse(selectedIndexDate, new ParsePosition(0));
      theShelfIndexName = selectedIndexFileName;
      this.indexNumberOfBooks = selectedIndexNumberOfBooks;
      this.theShelfIndexDictionaryName = selectedIndexDictionary;
   }

   public Vector getDocumentInstanceFileNames()
   {
      return theDocumentInstanceFileNames;
   }

   public Vector getDocumentInstanceNames()
   {
      return theDocumentInstanceNames;
   }

   public Vector getDocumentInstanceTitles()
   {
      return theDocumentInstanceTitles;
   }

   public Vector getDocumentIDs()
   {
      return theDocumentIDs;
   }

   public Vector getDocumentInstanceSubjects()
   {
      return theDocumentInstanceSubjects;
   }

   public Vector getDocumentInstanceAuthors()
   {
      return theDocumentInstanceAuthors;
   }

   public Vector getDocumentInstanceKeywords()
   {
      return theDocumentInstanceKeywords;
   }

   public Vector getDocumentInstanceUpdateTimestamps()
   {
      return theDocumentInstanceUpdateTimestamps;
   }

   public Vector getDocumentInstanceUpdateComments()
   {
      return theDocumentInstanceUpdateComments;
   }

   public Vector getDocumentInstanceExpirationTimestamps()
   {
      return theDocumentInstanceExpirationTimestamps;
   }

   /**
    * Builds one key per entry by joining the ID and the type, e.g. "ABC" + "APPLICATION/PDF" gives
    * "ABCAPPLICATION/PDF". Repeats collapse in the set, while one ID with two types gives two
    * keys.
    */
   public HashSet getUniqueDocumentInstanceKeys()
   {
      int size = theDocumentIDs.size();
      HashSet result = new HashSet(size);

      for (int i = 0; i < size; i++)
      {
         result.add( ((String)theDocumentIDs.elementAt(i)) + ((String)theDocumentInstanceMimeTypes.elementAt(i)) );
      }

      return result;
   }

   public void setName(String nameIn)
   {
      shelfName = nameIn;
   }

   public void setAuthor(String authorIn)
   {
      shelfAuthor = authorIn;
   }

   public void setTitle(String titleIn)
   {
      // The title is kept in shelfDescription, which both writers store as the shelf title
      // (BKSTITLE or XKShelf.create).
      shelfDescription = titleIn;
   }

   public void setDate(String dateIn)
   {
      shelfDate = dateIn;
   }

   public void setDocumentInstanceFileNames(Vector documentInstanceFileNamesIn)
   {
      // These setters replace the vector itself. The new vector must match the others in length
      // and order, and vectors handed out earlier no longer belong to the shelf.
      theDocumentInstanceFileNames = documentInstanceFileNamesIn;
   }

   public void setDocumentInstanceNames(Vector documentInstanceNamesIn)
   {
      theDocumentInstanceNames = documentInstanceNamesIn;
   }

   public void setDocumentInstanceTitles(Vector documentInstanceTitlesIn)
   {
      theDocumentInstanceTitles = documentInstanceTitlesIn;
   }

   public void setDocumentIDs(Vector documentIDsIn)
   {
      theDocumentIDs = documentIDsIn;
   }

   public void setDocumentInstanceMimeTypes(Vector mimeTypesIn)
   {
      theDocumentInstanceMimeTypes = mimeTypesIn;
   }

   public void setDocumentInstanceSubjects(Vector documentInstanceSubjectsIn)
   {
      theDocumentInstanceSubjects = documentInstanceSubjectsIn;
   }

   public void setDocumentInstanceAuthors(Vector documentInstanceAuthorsIn)
   {
      theDocumentInstanceAuthors = documentInstanceAuthorsIn;
   }

   public void setDocumentInstanceKeywords(Vector documentInstanceKeywordsIn)
   {
      theDocumentInstanceKeywords = documentInstanceKeywordsIn;
   }

   public void setDocumentInstanceUpdateTimestamps(Vector documentInstanceUpdateTimestampsIn)
   {
      theDocumentInstanceUpdateTimestamps = documentInstanceUpdateTimestampsIn;
   }

   public void setDocumentInstanceUpdateComments(Vector documentInstanceUpdateCommentsIn)
   {
      theDocumentInstanceUpdateComments = documentInstanceUpdateCommentsIn;
   }

   public void setDocumentInstanceExpirationTimestamps(Vector documentInstanceExpirationTimestampsIn)
   {
      theDocumentInstanceExpirationTimestamps = documentInstanceExpirationTimestampsIn;
   }

   /**
    * Writes the shelf header, the optional index and then the documents, each holding its
    * instances, and commits. An existing target is replaced only after the new file has been
    * committed.
    */
   private void saveXKShelf(String saveFileIn)
      throws XKOopsException, IOException
   {
      boolean newFile = true;
      File shelfFile = new File(saveFileIn);

      // When the target already exists, the shelf is first written to a temporary file beside it
      // (a rename works only within one file system) and then renamed over the original.
      // createTempFile is only used to get a unique path; the file is deleted at once so XKShelf
      // can create it fresh. shelfFileName points at the temporary path until the rename finishes.
      if (shelfFile.exists())
      {
         shelfFile = File.createTempFile("xks", null, shelfFile.getAbsoluteFile().getParentFile());
         shelfFileName = shelfFile.getCanonicalPath();
         shelfFile.delete();
         newFile = false;
      }
      else
      {
         shelfFileName = saveFileIn;
         newFile = true;
      }

      // Restores the BKS header flags to their starting state after a save.
      bkidatetime = true;
      bksdatetime = true;
      bksindex = true;
      bksshelf = true;
      bkstitle = true;

      XKShelf shelf = new XKShelf(shelfFileName);

      if (shelfName == null)
      {
         // A null shelf name is replaced with "BLANK" before the shelf is created.
         shelfName = "BLANK";
      }

      shelf.create(shelfName, shelfDescription);

      // The update timestamp is always the current time in XKS format, not shelfDate.
      shelf.setUpdateTimestamp(xksTimestampFormatter.format(new Date()));
      shelf.setAuthor(shelfAuthor);

      // The index is written only when its name, dictionary name and timestamp are all present and
      // non-empty.
      if (theShelfIndexName != null && theShelfIndexDictionaryName != null && theShelfIndexUpdateTimestamp != null &&
          theShelfIndexName.length() > 0 && theShelfIndexDictionaryName.length() > 0 && theShelfIndexUpdateTimestamp.toString().length() > 0)
      {
         shelf.createIndex(theShelfIndexName, theShelfIndexDictionaryName, xksTimestampFormatter.format(theShelfIndexUpdateTimestamp));
      }

      if (theDocumentInstanceFileNames != null)
      {
         // Maps each document ID to its XKDocument so that rows sharing an ID become instances of
         // one document.
         HashMap uniqueDocuments = new HashMap();
         String currentDocumentID = "";
         XKDocument d;
         boolean documentAlreadyExisted = false;

         for (int c = 0; c < theDocumentInstanceFileNames.size(); c++)
         {
            currentDocumentID = (String)theDocumentIDs.elementAt(c);

            if (uniqueDocuments.containsKey(currentDocumentID))
            {
               d = (XKDocument)uniqueDocuments.get(currentDocumentID);
               documentAlreadyExisted = true;
            }
            else
            {
               d = shelf.createDocument(currentDocumentID);
               uniqueDocuments.put(currentDocumentID, d);
               documentAlreadyExisted = false;
            }

            String fileName = (String)theDocumentInstanceFileNames.elementAt(c);
            fileName = fileName.toUpperCase();
            String fileType = "";

            // The type is lowercased and the name uppercased, and the BKS-style timestamp is
            // turned back into XKS form; an empty expiration becomes "".
            XKInstance i = d.createDocumentInstance( ((String)theDocumentInstanceMimeTypes.elementAt(c)).toLowerCase() , ((String)theDocumentInstanceNames.elementAt(c)).toUpperCase(), (String)theDocumentInstanceTitles.elementAt(c), getXKSFormattedTimestamp((String)theDocumentInstanceUpdateTimestamps.elementAt(c)));
            i.setExpirationTimestamp( getXKSFormattedTimestamp( (String)theDocumentInstanceExpirationTimestamps.elementAt(c) ));
            i.setKeywords( (String)theDocumentInstanceKeywords.elementAt(c));
            i.setAuthor( (String)theDocumentInstanceAuthors.elementAt(c));
            i.setSubject( (String)theDocumentInstanceSubjects.elementAt(c));
            i.setUpdateComment( (String) theDocumentInstanceUpdateComments.elementAt(c));
            d.appendInstance(i);

            // A document is appended to the shelf only when first created; later instances join it
            // through the map.
            if (!documentAlreadyExisted)
            {
               shelf.appendDocument(d);
            }
         }
      }

      this.isBKSInfo = true;
      // Commits before any rename, so the temporary file is complete when it replaces the
      // original.
      shelf.commitChanges();

      if (!newFile)
      {
         // Deletes the original, renames the temporary file onto its name and points shelfFileName
         // back at the target.
         File oldShelfFile = new File(saveFileIn);
         oldShelfFile.delete();

         shelfFile.renameTo(new File(saveFileIn));
         shelfFileName = saveFileIn;
      }
   }

   public void saveShelf(String saveFileIn)
      throws XKOopsException, IOException
   {
      // A case-insensitive ".XKS" suffix selects the XKS writer; every other name is written as
      // BKS.
      if (saveFileIn.toUpperCase().endsWith(".XKS"))
      {
         saveXKShelf(saveFileIn);
      }
      else
      {
         saveBookshelf(saveFileIn);
      }
   }

   /**
    * Writes seven header lines in the key order readBKSBookshelf expects, then a six-line record
    * per book beginning with SH, which readBKSBookInfo relies on to find the first book.
    */
   private void saveBookshelf(String saveFile)
      throws IOException
   {
      File newBKS;
      PrintStream pos;
      boolean okFlag = true;
      int status = 0xffffffff;
      if (!saveFile.toUpperCase().endsWith(".BKS"))
      {
         // "myshelf" becomes "myshelf.bks", while "A.BKS" is kept as given.
         saveFile = saveFile + ".bks";
      }

      new File(saveFile);
      if (okFlag)
      {
         newBKS = new File(saveFile);
         // FileOutputStream truncates an existing file, so the whole shelf is rewritten in place.
         pos = new PrintStream(new FileOutputStream(newBKS));
         pos.println("BKSHELF=" + shelfName);
         pos.println("BKSTITLE=" + shelfDescription);
         pos.println("BKSDATETIME=" + shelfDate);
         pos.println("BKSINDEX=" + theShelfIndexName);
         pos.println("BKIDATETIME=" + getIndexDate());
         pos.println("BKSLEXIS=" + theShelfIndexDictionaryName);
         pos.println("BKIBOOKS=" + indexNumberOfBooks);

         // The record count follows the file-name vector; the name is written uppercased, and the
         // title follows "ST" after two spaces.
         for (int i = 0; i < theDocumentInstanceFileNames.size(); i++)
         {
            String fileName = new String(theDocumentInstanceFileNames.elementAt(i).toString());
            pos.println("SH" + theDocumentIDs.elementAt(i).toString());
            pos.println("ST  " + theDocumentInstanceTitles.elementAt(i).toString());
            pos.println("BKNAME=" + theDocumentInstanceNames.elementAt(i).toString().toUpperCase());
            pos.println("BKDATETIME=" + theDocumentInstanceUpdateTimestamps.elementAt(i).toString());
            pos.println("DOSNAME=" + fileName);
            pos.println("BKFLAG=I");
         }
         pos.close();
      }
   }

   /**
    * Both constructors replace this default with the value they are given.
    */
   String runDir = "what ever";
   private String userDataDirectory = "";
   /**
    * The platform's file separator; addBookFromFile uses its first character to split paths, and
    * findFileForBook uses the full separator to build them.
    */
   static final String fsep = new String(System.getProperty("file.separator"));
   static final char fsepChar = fsep.charAt(0);
}
