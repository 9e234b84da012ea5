/*
 * Extracts one named picture from a book file and converts it to image files through native
 * routines. convertPicture scans a table of 16-byte entries starting at pInfoOffset, each holding
 * an 8-byte name mapped through ConvertToAscii, a type byte, a 3-byte size and a 4-byte location.
 * On a name match it copies the picture bytes into a file named from basePic with an extension
 * chosen by the type, then hands that file to TranslateGraphics. TranslateGraphics picks a native
 * call chain by extension, producing the .gif file and, for two of the types, a .wmf intermediate;
 * 0 means success and -1 covers no match, an unsupported type and I/O errors.
 */
import java.awt.image.DataBufferUShort;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

public class hlccallGraphics {
	
	/**
	 * Native entry points; their library must be loaded before either is called, or the call
	 * throws UnsatisfiedLinkError.
	 */
	public native int cdpds_convert(String fromFileName,long picSize,String toFileName,int prevMode);
	public native int gTranslate(String fromFileName, String toFileName,int fromType, int toType);


	/**
	 * Format codes passed to gTranslate as the source and target types.
	 */
	public static final int MET_TYPE = 1;
	public static final int GDF_TYPE = 2;
	public static final int GIF_TYPE = 3;
	public static final int WMF_TYPE = 4;   
	private int picType;
	    
     // EBCDIC to ASCII translation table for picture names
     byte[] ConvertToAscii = {46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46,
     						  46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46,
     						  46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 32, 46, 46, 46, 46, 46, 46, 46, 46, 46, 58, 46, 60,
     						  40, 43, 124, 38, 46, 46, 46, 46, 46, 46, 46, 46, 46, 33, 36, -2, 41, 59, -65, 45, 47, 46, 46, 46, 46, 46,
     						  46, 46, 46, 124, 44, 37, 95, 62, 63, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 58, 35, 64, 46, 61, 46, 46, 97,
     						  98, 99, 100, 101, 102, 103, 104, 105, 46, 46, 46, 46, 46, 46, 46, 106, 107, 108, 109, 110, 111, 112, 113,
     						  114, 46, 46, 46, 46, 46, 46, 46, 126, 115, 116, 117, 118, 119, 120, 121, 122, 46, 46, 46, 46, 46, 46, 46,
     						  46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 123, 65, 66, 67, 68, 69, 70, 71, 72, 73, 46, 46,
     						  46, 46, 46, 46, 125, 74, 75, 76, 77, 78, 79, 80, 81, 82, 46, 46, 46, 46, 46, 46, 46, 46, 83, 84, 85, 86, 87,
     						  88, 89, 90, 46, 46, 46, 46, 46, 46, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 124, 46, 46, 46, 46, 46}; 
     						  
     String gifPic ;
     String wmfPic ;
	 String bName;
	 String pName;
	 String basePic;
	 String origPic;
	 int    picNum;
	 long   pInfoOffset;
	    
	 /**
	  * bN is the book file path, pN the picture name to compare against each trimmed table name,
	  * fixPName the base path for output files, pNum the number of table entries to search, and
	  * offset the file position of the first entry.
	  */
	 public hlccallGraphics(String bN, String pN, String fixPName, int pNum, long offset) {
	 	bName = new String(bN);
	 	pName = new String(pN);
	 	basePic = new String(fixPName);
	 	gifPic = new String(fixPName+".gif");
	 	wmfPic = new String(fixPName+".wmf");
	 	picNum = pNum;
		pInfoOffset = offset;
	}
	    
	/**
	 * pInfoOffset is advanced in place while searching, so a second call on the same object starts
	 * from where the previous search stopped.
	 */
	public long convertPicture() {
		
		long   conversionResult = -1;
		
		try (RandomAccessFile myBook = new RandomAccessFile(bName,"r")) {

              boolean match = false;
              boolean supportedType = true;
              int picIndex = 0;

              // The loop stops on a match, after picNum entries, or when a matched entry has an
              // unsupported type.
              while ((!match) && (picIndex < picNum) && supportedType) {
				  // move the file pointer to the picture info entry
				  // and grab the data
                  myBook.seek(pInfoOffset);
                  // Holds the 8 unsigned name bytes; each value from 0 to 255 indexes
                  // ConvertToAscii to give one character.
                  DataBufferUShort buffer = new DataBufferUShort(8);
                  String picN = new String();
                  for (int i = 0; i < 8; i++) {
                        buffer.setElem(i,(myBook.readUnsignedByte()));
                        picN += (char)ConvertToAscii[buffer.getElem(i)];
                  }

                  // trim removes padding at both ends before the exact, case-sensitive comparison
                  // with pName.
                  picN = picN.trim();
                  if (picN.equals(pName)) {
					     //---------------  this is the picture
                         match = true;
						 // The byte after the name selects the extension of the extracted file;
						 // any other value leaves origPic unset and the result stays -1.
						 int picType = myBook.read();
						 switch(picType) {
	 						case 212: // met
	 						origPic = new String(basePic+".met");
	 						supportedType = true;
	 						break;
	 						case 199: // gdf
	 						origPic = new String(basePic+".gdf");
	 						supportedType = true;
	 						break;
	 						case 201: // mmr
		 					origPic = new String(basePic+".mmr");
	 						supportedType = true;
	 						break;
	 						default:
	 						supportedType = false;
	 					}

                        int sz1 = myBook.read();
						int sz2 = myBook.read();
						int sz3 = myBook.read();
					    // Big-endian 3-byte size: bytes 1, 2, 3 give 65536 + 512 + 3 = 66051. The
					    // maximum is 16777215, so the int cast below cannot overflow.
					    long size = (65536 * sz1) + (256 * sz2) + sz3;

                        int picloc1 = myBook.read();
                        int picloc2 = myBook.read();
                        int picloc3 = myBook.read();
                        int picloc4 = myBook.read();
                        // Big-endian 4-byte position of the picture data in the book; bytes 0, 1,
                        // 0, 0 give 65536.
                        long picloc = (16777216 * picloc1) + (65536 * picloc2) +
                               (256 * picloc3) + picloc4;

                        if (supportedType) {
                        try {
                            // read and write the binary data from the book
                            // to a tmp file
                            File origPicFile = new File(origPic);
                            // An existing extracted file is taken as already converted: nothing is
                            // rewritten or reconverted, and the result is 0.
                            if (!origPicFile.exists()) {
                               try (RandomAccessFile myPic = new RandomAccessFile(origPic,"rw")) {
                                  myBook.seek(picloc);
                                  byte[] bytes = new byte[(int)size];
                                  // readFully throws EOFException if the book ends before size
                                  // bytes are read, which the catch below handles.
                                  myBook.readFully(bytes);
                                  myPic.write(bytes);
                               }

                               //---------------------------------------------------
                               // convert the tmp file into a gif file and a wmf file
                               //---------------------------------------------------
                               conversionResult = TranslateGraphics(origPic,gifPic,wmfPic,size);
                            } else {
						        conversionResult = 0;
					        }
                        } catch (IOException doh) {
                            // a partial file would count as extracted the next time
                            new File(origPic).delete();
                            JOptionPane.showMessageDialog( null, "Error creating picture file.", "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
                        }
                        }
                  } else {
                        picIndex ++;
                        // Each table entry is 16 bytes: 8 for the name, 1 for the type, 3 for the
                        // size and 4 for the location.
                        pInfoOffset += 16;
		 }
              }
        } catch (IOException doh) { 
             // Reached when the book cannot be opened or a seek or read in the table fails; the
             // result stays -1.
             JOptionPane.showMessageDialog( null, "Error creating picture file.", "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
        }
        return conversionResult;
   }
   
   /**
    * fTo receives the final GIF and fItmd the intermediate WMF. MET and GDF sources are translated
    * to WMF first, and from there to GIF only when that step returns 0; MMR goes straight to GIF
    * with its byte size; any other extension returns -1.
    */
   public long TranslateGraphics(String fFrom, String fTo, String fItmd, long psize) {
    	if (fFrom.endsWith(".met")) {
    		long result = gTranslate(fFrom,fItmd,MET_TYPE,WMF_TYPE);
    		if (result == 0) {
    			result = gTranslate(fItmd,fTo,WMF_TYPE,GIF_TYPE);
    		}
        	return result;
    	}
    	if (fFrom.endsWith(".gdf")) {
    		long result = gTranslate(fFrom,fItmd,GDF_TYPE,WMF_TYPE);
    		if (result == 0) {
    			result = gTranslate(fItmd,fTo,WMF_TYPE,GIF_TYPE);
    		}
        	return result;    		
    	}
    	if (fFrom.endsWith(".mmr")) {
	    	return cdpds_convert(fFrom,psize,fTo,0);
    	}
    	return -1;
  	}
	     
}
