import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class extracts pictures from the HTML book architecture type.
 */
class hlcjXObj {
   /** Used to convert from the 8 bit character encoding in the metadata to ascii. */
   byte ConvertToAscii[] = {
      46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46,
      46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46,
      46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 32, 46, 46, 46, 46, 46, 46, 46, 46, 46, 58, 46, 60,
      40, 43, 124, 38, 46, 46, 46, 46, 46, 46, 46, 46, 46, 33, 36, -2, 41, 59, -65, 45, 47, 46, 46, 46, 46, 46,
      46, 46, 46, 124, 44, 37, 95, 62, 63, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 58, 35, 64, 46, 61, 46, 46, 97,
      98, 99, 100, 101, 102, 103, 104, 105, 46, 46, 46, 46, 46, 46, 46, 106, 107, 108, 109, 110, 111, 112, 113,
      114, 46, 46, 46, 46, 46, 46, 46, 126, 115, 116, 117, 118, 119, 120, 121, 122, 46, 46, 46, 46, 46, 46, 46,
      46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 123, 65, 66, 67, 68, 69, 70, 71, 72, 73, 46, 46,
      46, 46, 46, 46, 125, 74, 75, 76, 77, 78, 79, 80, 81, 82, 46, 46, 46, 46, 46, 46, 46, 46, 83, 84, 85, 86, 87,
      88, 89, 90, 46, 46, 46, 46, 46, 46, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 124, 46, 46, 46, 46, 46};
   /** Book File. */
   RandomAccessFile myBook;
   /** Offset in the book file where the picture header begins. */
   long picInfoOffset;
   boolean supportedType = true;
   /** Hold picture info. */
   String picInfo = new String();
   /** Picture width */
   int picWidth = 0;
   /** Picture height */
   int picHeight = 0;
   /** Image number */
   int picNum = 0;
   /** Object name*/
   String pName;
   /** Book name*/
   String bName;
   /** Base picture name */
   String basePicName;
   /** Full picture path and name */
   String finalObject = new String();
   /** Return code */
   int returnResult = 0;
   /** Picture dimensions */
   Rectangle picDim = null;
   /** Parent frame size */
   Dimension parentFrameSize;
   /** Set when the picture header has no usable dimensions */
   boolean missingDimensions = false;
   /** Offset to desired picture bytes */
   long picOffset = 0;
   /** Offset to beginning of picture header information */
   long pInfoOffset;
   /** Match flag */
   boolean match = false;
   /** Temp byte storage */
   byte [] eightBytes = new byte[8];
   /** Mask bits */
   int signMask = 0xff;
   
      /**
       * Constructor
       * @param bN book name to open
       * @param pN name of picture to extract
       * @param fullPicName path and base name of the extracted picture
       * @param numPicInBook number of pictures in book
       * @param pFrameSize size of parent frame
       */
      public hlcjXObj(String bN, String pN, String fullPicName, int numPicInBook, Dimension pFrameSize) {
         pName = new String(pN);
         bName = new String(bN);
         basePicName = new String(fullPicName);
         picNum = numPicInBook;
         parentFrameSize = pFrameSize;
      }
      
      /**
       * This method will do all of the work necessary to open the book file,
       * extract the needed bytes forming the picture and create the new file.
       * @return 0 if successful
       * -2 if the picture cannot be located in the book.
       * -3 if the header has no image mime type or on an I/O error.
       */
      public int extractPicture() {
    	  
    	  try  {
    		myBook = new RandomAccessFile(bName, "r");
    	    missingDimensions = false;
    	    match = false;
    	    // Calculate offset to the start of 16 byte segments containing header and
    	    // pic information.
    	    pInfoOffset = 280 + picNum*16 + picNum*16;
    	    // Use a binary search to find the desired picture entry. Read the
            // first eight bytes into a string and compare to pic name.
    	    int start = 0;
    	    int end = picNum-1;
    	    int middle = 0;
    	    while (end >= start) {
    	       middle = (start + end)/2;
               myBook.seek(pInfoOffset + middle*16L);
               String picN = new String();
               myBook.readFully(eightBytes);
               for(int i=0;i<8;i++) picN = picN + (char) ConvertToAscii[eightBytes[i]&signMask];
               picN = picN.trim();
               int compare = pName.compareTo(picN);
               if (compare == 0) {
                  picOffset = middle;
                  match = true;
                  break;
               } else if (compare < 0) {
                  end = middle-1;
               } else { 
        	      start = middle + 1;
               }
    	    }
    	    if (!match) return -2;
    		// The next eight bytes hold the header size and location.
    		myBook.readFully(eightBytes);
    		long size = (eightBytes[0]&signMask)*0x01000000 + 
    		            (eightBytes[1]&signMask)*0x00010000 +
    		            (eightBytes[2]&signMask)*0x00000100 +
    		            (eightBytes[3]&signMask);
    		long picInfoloc = (eightBytes[4]&signMask)*0x01000000 + 
    		                  (eightBytes[5]&signMask)*0x00010000 +
    		                  (eightBytes[6]&signMask)*0x00000100 +
    		                  (eightBytes[7]&signMask);
            myBook.seek(picInfoloc);
            byte [] picHeader = new byte[(int)size];
            myBook.readFully(picHeader);
            // Header is stored as two byte characters, high byte first.
            for (int i=0;2*i<size;i++) {
               char tempB = (char) picHeader[2*i];
               tempB = (char) (tempB<<8 | (picHeader[2*i+1]&signMask));
               picInfo = picInfo + tempB;
            }
            if (!picInfo.startsWith("type=\"image/")) {
               returnResult = -3;
            } else if (picInfo.startsWith("type=\"image/")) {
               String typeInfo = picInfo.substring(12);
               int startOfTypeInfo = 0;
               int endOfTypeInfo = typeInfo.indexOf('"',startOfTypeInfo+1);
                finalObject = basePicName + "." + typeInfo.substring(startOfTypeInfo,endOfTypeInfo);
               if (!isBesideBasePicture(finalObject)) {
                  myBook.close();
                  return -3;
               }
               // Parse out dimension information if it exists. Just get picture height/width, no border.
               int startSizeInfoIndex = typeInfo.indexOf("\"");
               if (typeInfo.indexOf("\"") > 0) {
                  String sizeInfo = typeInfo.substring(startSizeInfoIndex,typeInfo.length());
                  Integer w = new Integer(0);
                  Integer h = new Integer(0);
                  // Compute width for possible percentage
                  if (sizeInfo.startsWith("\"width=\"")) {
                     String tempWidth = sizeInfo.substring(8);
                     String width = tempWidth.substring(0,tempWidth.indexOf("\""));
                     width = width.trim();
                     if (!(width.endsWith("%"))) w = new Integer(width);
                     else {
                    	Integer persWidth = new Integer(width.substring(0,width.indexOf("%")));
                        w = new Integer((persWidth.intValue()*(int) parentFrameSize.getWidth())/100);
                     }
                     String checkHeightInfo = tempWidth.substring(width.length(),tempWidth.length());
                     if (checkHeightInfo.startsWith("\"height=\"")) {
                    	String tempHeight = checkHeightInfo.substring(9);
                    	if (tempHeight.indexOf("\"") > 0) {
                           String height = tempHeight.substring(0,tempHeight.indexOf("\""));
                           height = height.trim();
                           if (!(height.endsWith("%"))) h = new Integer(height);
                           else {
                              Integer persHeight = new Integer(height.substring(0,height.indexOf("%")));
                              h = new Integer((persHeight.intValue()*(int) parentFrameSize.getHeight())/100);
                           }
                    	}
                     }
                  }
                  if ((w.intValue()>0) &&(h.intValue()>0)) {
                     picDim = new Rectangle(w.intValue(),h.intValue());
                  }
                  else {
                     missingDimensions = true;
                  }
               } else {
                  picDim = null;
               }
            }
            // Now get picture location and size from metadata.
            pInfoOffset = 280 + picNum*16 + picOffset*16 + 8;
            myBook.seek(pInfoOffset);
            myBook.readFully(eightBytes);
    		long bodySize = (eightBytes[0]&signMask)*0x01000000 + 
    		                (eightBytes[1]&signMask)*0x00010000 +
    		                (eightBytes[2]&signMask)*0x00000100 +
    		                (eightBytes[3]&signMask);
    		long picloc = (eightBytes[4]&signMask)*0x01000000 + 
                          (eightBytes[5]&signMask)*0x00010000 +
                          (eightBytes[6]&signMask)*0x00000100 +
                          (eightBytes[7]&signMask);
    		try (RandomAccessFile myPic = new RandomAccessFile(finalObject, "rw")) {
               myPic.setLength(0);   // no bytes of an older, longer file stay behind
               myBook.seek(picloc);
               byte [] picBody = new byte[(int)bodySize];
               myBook.readFully(picBody);
               myPic.write(picBody);
            }
            myBook.close();
    		  } catch (IOException doh) {
    		      doh.printStackTrace();
    		      return -3;
    		  } finally {
    		      try {
    		         if (myBook != null) myBook.close();   // also on the early returns and after a failed read
    		      } catch (IOException doh) {}
    		  }
            return returnResult;
          
      }
      
      /** Checks that the picture file lands in the same folder as the base picture name. */
      private boolean isBesideBasePicture(String target) throws IOException {
         File baseDir = new File(basePicName).getCanonicalFile().getParentFile();
         File targetDir = new File(target).getCanonicalFile().getParentFile();
         return baseDir != null && baseDir.equals(targetDir);
      }

      /** Return extracted picture location */
      public String getObjName() {
         return finalObject;
      }
      
      /** Return picture width/height */
      public Rectangle getWebObjectHW() {
         return picDim;
      }
 
}
