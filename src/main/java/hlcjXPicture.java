/*
 * Finds a named picture in a book file, copies it into a cache directory and shows it in a dialog.
 * getPicture reads the book's header to learn its architecture type and subtype, then hands the
 * work either to hlccallGraphics or to hlcjXObj and records the output path in DesPic and the size
 * in picSize. setUserDataDirectory must be called before getPicture, because the cache path starts
 * with that directory. extractSize reads width and height from the cached GIF, JPEG or PNG header.
 * getPicSize and scalePicSize fit those dimensions between a minimum and a maximum rectangle, and
 * showPic displays the result, tracking the window in picIsOpen.
 */
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class extracts pictures from a book file and displays them.
 */
class hlcjXPicture {
   /** Window to hold picture. */
   JDialog pf;
   /** Book File to extract picture. */
   RandomAccessFile myBook;
   /** Name of picture to display. */
   String DesPic = new String();
   /** Picture width */
   int picWidth = 0;
   /** Picture height */
   int picHeight = 0;
   /** File Separator. */
   static final String fsep = new String(System.getProperty("file.separator"));
   /**
    * Used to replace separators in the book path when the cache file name is built.
    */
   static final char fsepChar = fsep.charAt(0);
   /** Flag. */
   private boolean picIsOpen = false;
   /**
    * Set by getPicture; it can stay null when the HTML header gives no dimensions.
    */
   Rectangle picSize = null;
   String userDataDirectory;
   String errorMessage;
   /**
    * Sets the directory that holds the picture cache.
    */
   
   public void setUserDataDirectory(String directoryIn) {
     // The value is joined directly to "cache", so it should end with a file separator.
     userDataDirectory = new String(directoryIn);
   }

   /**
    * Extracts the named picture from the book into the cache directory,
    * using the graphics converter where the book architecture needs it.
    * @return 0 if successful, 11 if the picture is already cached,
    * a negative value on error.
    */
   public long getPicture(String bName, String pName, Dimension bookFrameSize) {
      // Example: on Windows, bName "C:\books\a.boo" becomes "C:_books_a.boo", then "C_books_a.boo"
      // once the first colon is removed, giving userDataDirectory + "cache\" + pName +
      // "_C_books_a.boo".
      String fixPName = new String(bName.replace(fsepChar,'_'));
      if (fixPName.indexOf(":") >= 0) fixPName = fixPName.substring(0,fixPName.indexOf(":")) + fixPName.substring(fixPName.indexOf(":")+1);
      fixPName = userDataDirectory + "cache" + fsep + pName + "_" + fixPName;
      // A cached, non-empty file is reused unless a low-resolution copy was requested;
      // checkPictureExists has already set DesPic.
      if (checkPictureExists(fixPName) && !hlcBFrame.lowResolution) return 11;
      int result;
      try  {
         myBook = new RandomAccessFile(bName, "r");
         int versionOffset = myBook.readUnsignedShort();
         // The first big-endian short counts 4096-byte blocks, so 2 gives offset 8192.
         versionOffset = versionOffset*4096;
         // This is offset 2, where the flags and picture count are read after the version block.
         long savedOffset = myBook.getFilePointer();
         myBook.seek(versionOffset);
         myBook.readLong();
         int ignored = myBook.readUnsignedByte();
         // Type and subtype sit 9 and 10 bytes into the version block, after 8 skipped bytes and
         // one ignored byte.
         int archType = myBook.readUnsignedByte();
         int archSub = myBook.readUnsignedByte();
         myBook.seek(savedOffset);
         int flags = myBook.readUnsignedShort();
         // The flags are read only to move the pointer, so the count comes from offset 4 as a
         // big-endian int.
         int picNum = myBook.readInt();
         myBook.close();
          // Type 0, subtype 3 and low-resolution requests all use the converter path; only type 1
          // subtype 0 goes to hlcjXObj.
          if ((archType == 0) || (archSub == 3) || hlcBFrame.lowResolution) {
              // The "_low" suffix keeps low-resolution output apart from the normal cache file,
              // and the flag is cleared so that only this one request is affected.
              if (hlcBFrame.lowResolution) fixPName = fixPName + "_low";
        	  hlcBFrame.lowResolution = false;
              if (!System.getProperty("os.name").toUpperCase().startsWith("LINUX")) {
                 // The metadata offset comes from getPicInfoOffset.
                 hlccallGraphics cg = new hlccallGraphics(bName, pName, fixPName, picNum, getPicInfoOffset(archType,archSub,picNum));
                 long rc = cg.convertPicture();
                 if (rc == 0) {
                    // The converter's output is taken to be a GIF, and its size is then read from
                    // that file.
                    DesPic = fixPName + ".gif";
                    extractSize();
                    picSize = new Rectangle(picWidth,picHeight);
                 }
                 return rc; 
              } else {
                 errorMessage = "Graphics conversion not supported.";
                 return -1;
              }
          } else if (archType == 1 && archSub == 0) { //HTML
             hlcjXObj wobj =new hlcjXObj(bName, pName, fixPName, picNum, bookFrameSize);
             hlcBFrame.lowResolution = false;
             result = wobj.extractPicture();
             if (result == 0) {
                // Values other than 0, -1, -2 and -3 fall through to the final return unchanged.
                picSize = wobj.getWebObjectHW();
                DesPic = wobj.getObjName(); 
                return result;
             } else if (result == -1) {
                errorMessage = "Unsupported picture type.";
                return result;
             } else {
                if (result == -2) 
                {
                  errorMessage = "Unable to locate picture.";
                  return result;
                }
                else if (result == -3)
                {
                  errorMessage = "Bad mime type formatin picture.";
                  return result;
                }
             }
          } else {
             errorMessage = "Unknown Book Architecture.";
             return -1;
          }
      } catch (IOException doh) {
          errorMessage = "Error converting picture.";
          return -1;
      } finally {
          try {
             if (myBook != null) myBook.close();   // also when a read of the header failed
          } catch (IOException doh) {}
      }
      return result;
   }
   
   /**
    * Is there a open picture window?
    */
   public boolean isOpen() {
      return picIsOpen;
   }
   
   /**
    * Get Size of Picture
    */
   public Rectangle getPicSize(Rectangle minSize, Rectangle maxSize, boolean doScale) {
      
      // Dimensions are read lazily whenever either of them is still zero.
      if (picHeight*picWidth == 0) extractSize();
      Rectangle picSize = new Rectangle(picWidth, picHeight);
      /**
       * See if picture is between minimum size and the parent frame size. If not,
       * adjust size to be consistent with guidelines
       */
      if (doScale) {
         // With all rectangles at the origin, contains compares only sizes. Example: a 400x300
         // picture, min 100x100 and max 200x200 gives a factor of min(0.5, 0.667) = 0.5 and a
         // result of 200x150.
         if (!picSize.contains(minSize) || !maxSize.contains(picSize)) {
            // If the picture is small than will have to magnify
            if (picSize.contains(minSize)) {
               double reducFac = Math.min(maxSize.getWidth()/picSize.getWidth(),
                                          maxSize.getHeight()/picSize.getHeight());
               picSize.setRect(0,0,picWidth*reducFac,picHeight*reducFac);
            } else {
               // Example: a 50x80 picture with min 100x100 gives max(2, 1.25) = 2 and a result of
               // 100x160, so the larger factor can take the other side past the minimum.
               double magFac = Math.max(minSize.getWidth()/picSize.getWidth(),
                                        minSize.getHeight()/picSize.getHeight());
               picSize.setRect(0,0,picWidth*magFac,picHeight*magFac);
            }
         }
      }
      return picSize;
   }
   
   /**
    * Scale Size of Picture
    */
   public Rectangle scalePicSize(Rectangle minSize, Rectangle maxSize, Rectangle oldPicSize) {
      
      // The new size is copied into picWidth and picHeight, so later getPicSize calls start from
      // the scaled size.
      Rectangle newPicSize = new Rectangle(oldPicSize);
      picWidth = (int) newPicSize.getWidth();
      picHeight = (int) newPicSize.getHeight();
      if (!newPicSize.contains(minSize) || !maxSize.contains(newPicSize)) {
         // If the picture is small than will have to magnify
         if (newPicSize.contains(minSize)) {
            double reducFac = Math.min(maxSize.getWidth()/newPicSize.getWidth(),
                                       maxSize.getHeight()/newPicSize.getHeight());
            newPicSize.setRect(0,0,picWidth*reducFac,picHeight*reducFac);
         } else {
            double magFac = Math.max(minSize.getWidth()/newPicSize.getWidth(),
                                     minSize.getHeight()/newPicSize.getHeight());
            newPicSize.setRect(0,0,picWidth*magFac,picHeight*magFac);
         }
      }
      return newPicSize;
   }


   /**
    * Gets the name off the extracted picture file
    */
   public String getPictureLocName() {
      return DesPic;
   }
   
   /**
    * Checks existence of extracted picture file
    */
   private boolean checkPictureExists(String fixPName) {
      File gif_pic = new File(fixPName + ".gif");
      // DesPic names the GIF even when no file is found; getPicture replaces it after extraction.
      DesPic = fixPName + ".gif";
      // Files are tried in the order GIF, JPEG, PNG, and a zero-length file counts as missing.
      if ((gif_pic.exists()) && (gif_pic.length()>0)) return true;
      File jpg_pic = new File(fixPName + ".jpg");
      if ((jpg_pic.exists()) && (jpg_pic.length()>0)) {
         DesPic = fixPName + ".jpg";
         return true;
      }
      File png_pic = new File(fixPName + ".png");
      if ((png_pic.exists()) && (png_pic.length()>0)) {
         DesPic = fixPName + ".png";
         return true;
      }
      return false;
   }
   
   /**
    * Extracts the width and height of JPG, GIF or PNG based images.
    */
   private void extractSize() {
      if (DesPic.endsWith(".gif")) {
            try (RandomAccessFile myGif = new RandomAccessFile(DesPic, "r")) {
               myGif.seek(10);
               // Byte 10 holds the packed screen-descriptor fields. Bit 0x80 marks a global color
               // table of 2^(n+1) three-byte entries, where n is the low three bits; for n = 7 the
               // table ends at 256*3 + 13 = 781.
               int mapByte = myGif.readUnsignedByte();
               // without a global color table the first block follows the 13-byte header
               int mapOffset = 13;
               if ((mapByte&0x80) != 0) mapOffset = ((int) Math.pow(2,(mapByte&0x07)+1))*3+13;
               myGif.seek(mapOffset);
               int code = myGif.readUnsignedByte();
               // 0x21 starts an extension. Adding 4 plus the block size skips its introducer,
               // label, size byte, data and one terminator byte; only one extension is skipped.
               if (code == 0x21) {
                  myGif.seek(mapOffset+2);
                  int extBlkSize = myGif.readUnsignedByte();
                  mapOffset = mapOffset+4+extBlkSize;
                  myGif.seek(mapOffset);
                  code = myGif.readUnsignedByte();
               }
               // 0x2c starts an image descriptor, whose little-endian width and height follow the
               // separator and two position words. If no descriptor is found, the size stays
               // unchanged.
               if (code == 0x2c) {
                  myGif.seek(mapOffset+5);
                  picWidth = myGif.readUnsignedByte()+256*myGif.readUnsignedByte();
                  picHeight = myGif.readUnsignedByte()+256*myGif.readUnsignedByte();
               }
            } catch (IOException doh) {
                JOptionPane.showMessageDialog(null,"Error reading picture information.","IBM Softcopy Reader",JOptionPane.ERROR_MESSAGE);
            }
      } else if (DesPic.endsWith(".jpg")) {
            try (RandomAccessFile myJpeg = new RandomAccessFile(DesPic, "r")) {
               boolean startOfQuant = false;
               boolean startOfFrame0 = false;
               int code;
               // The scan looks for the FFDB quantization marker and then for the FFC0 baseline
               // frame marker. If either is missing, the end of the file raises an IOException and
               // the error dialog appears.
               while (!startOfQuant) {
                  code = myJpeg.readUnsignedByte();
                  if (code == 0xFF) {
                     code = myJpeg.readUnsignedByte();
                     if (code == 0xDB) startOfQuant = true;
                  }
               }
               while (!startOfFrame0) {
                  code = myJpeg.readUnsignedByte();
                  if (code == 0xFF) {
                     code = myJpeg.readUnsignedByte();
                     if (code == 0xC0) startOfFrame0 = true;
                  }
               }
               // The first two bytes are the segment length and the third is the precision; the
               // fourth is the high byte of the big-endian height.
               code = myJpeg.readUnsignedByte();
               code = myJpeg.readUnsignedByte();
               code = myJpeg.readUnsignedByte();
               code = myJpeg.readUnsignedByte();
               picHeight = code*256+myJpeg.readUnsignedByte();
               code = myJpeg.readUnsignedByte();
               picWidth = code*256+myJpeg.readUnsignedByte();
            } catch (IOException doh) {
                JOptionPane.showMessageDialog(null,"Error reading picture information.","IBM Softcopy Reader",JOptionPane.ERROR_MESSAGE);
            }
      } else if (DesPic.endsWith(".png")) {
            try (RandomAccessFile myPng = new RandomAccessFile(DesPic, "r")) {
               // width and height follow the 8-byte signature and the IHDR length and type
               myPng.seek(16);
               picWidth = myPng.readInt();
               picHeight = myPng.readInt();
            } catch (IOException doh) {
                JOptionPane.showMessageDialog(null,"Error reading picture information.","IBM Softcopy Reader",JOptionPane.ERROR_MESSAGE);
            }
      }
   }
   
   /**
    * Displays picture in a new window.
    */
   public void showPic(JFrame f, Rectangle pictureSize) {
       pf = new JDialog(f, DesPic);
       pf.setTitle("IBM Softcopy Reader Image");
       ImageIcon dPic = new ImageIcon(DesPic);
       JPanel p = (JPanel) pf.getContentPane();
         int newW = (int) pictureSize.getWidth();
         int newH = (int) pictureSize.getHeight();
         // The icon is scaled smoothly to the requested size, and the dialog adds 10 and 30 pixels
         // around it.
         ImageIcon sPic = new ImageIcon(dPic.getImage().getScaledInstance(newW, newH, Image.SCALE_SMOOTH));
         JLabel imageContainer = new JLabel(sPic);
         imageContainer.setLocation(5,15);
         imageContainer.setSize(newW, newH);
         JScrollPane jsp = new JScrollPane(imageContainer);
         pf.getContentPane().add(jsp);
         pf.setSize(newW+10, newH+30);
         // Listen for user wanting to close window with ESC key
      pf.addKeyListener(new KeyAdapter() {
          // Escape and the close button both hide and dispose the dialog and clear picIsOpen.
          public void keyPressed(KeyEvent evt) {
             if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                pf.setVisible(false);
                picIsOpen = false;
                pf.dispose();
             }
          }
       });
      
      /**
       * Listen for user wanting to close window using close button.
       */
      pf.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e){
              pf.setVisible(false);
              picIsOpen = false;
              pf.dispose();                                
         }
      });
       pf.setLocationRelativeTo(f);
       pf.setVisible(true);

       // The dialog is built without the modal flag, so setVisible returns at once and this marks
       // the window as open.
       picIsOpen = true;
   }

  /** Get offset to picture metadata */
  private int getPicInfoOffset(int archType, int archSub, int pNum) {
     // For type 1 subtype 3 the metadata comes after the picture count's 16-byte entries; for
     // every other type it starts at 280.
     if (archType == 1 && archSub == 3) return 280 + pNum*16;
     else return 280;
  }
  
   
}
