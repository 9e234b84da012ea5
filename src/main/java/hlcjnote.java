/*
 * Loads, edits and saves the private notes attached to one document, kept in a ".ntf" text file.
 * The constructor searches the configured notes folders, then the document's own folder, for that
 * file and parses it at once: header lines up to a line holding the token "Security", then per
 * note a line of title, dotted numeric fields and line count, followed by that many body lines.
 * Notes live in three parallel vectors sharing one index: titles (topic IDs), list entries
 * ("title" plus four spaces plus the first body line) and bodies. addNote and setNoteBodyTitle
 * change only memory until saveNoteFile rewrites the whole file. Before that rewrite, the previous
 * file is renamed to a ".ntx" backup.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class hlcjnote {

    /**
     * Every method that adds or removes a note changes all three vectors at the same index, so one
     * index addresses title, list entry and body together.
     */
    private Vector     notesTitles   = new Vector();
    private Vector     notesListVec  = new Vector();
    private Vector     notesBodies   = new Vector();

    /**
     * Set by parseNoteFile to the file found, to a path in the first search directory when none
     * was found, or to "" when there is nowhere to save.
     */
    private String inputFileName;
    private boolean notesFileExists;
    private hlcconfig configurations;
    /**
     * parseNoteFile appends the document's own folder to this vector.
     */
    private Vector         notesDirs;//paths where to look for notes

    final static String fsep = new String(System.getProperty("file.separator"));
    private String userDataDirectory = "";//user data directory passed to the configuration

    /*---------------------------------------------------------------------------
     ------ constructor --------------------------------------------------------
     ---------------------------------------------------------------------------*/

    public hlcjnote(String runDir, String fileName, String userDataDirectoryIn) {      /* constructor of the private notes class        */
        /*---------- initialize variables ----------*/

        userDataDirectory = new String(userDataDirectoryIn);

        configurations = new hlcconfig(runDir, userDataDirectory, "", null);
        // Unlike the path dialog, the notes paths are checked for validity here.
        notesDirs  = new Vector(configurations.getNotesPath(true));// true = check paths for validity

        /*---------- parse note file ----------*/

        parseNoteFile(notesDirs,fileName);
    }//constructor

    //---------------------------------------------------------------------------
    //------ public methods -----------------------------------------------------
    //---------------------------------------------------------------------------

    public String getNoteBody(int index){return notesBodies.elementAt(index).toString();}

    /**
     * Replaces the body and rebuilds the list entry from the title and the text before the first
     * newline, e.g. title "T1" and text "Hello\nWorld" give "T1    Hello".
     */
    public void setNoteBodyTitle(String bText, int index){
        notesBodies.setElementAt(bText,index);
        int lineBreak = bText.indexOf("\n");
        if(lineBreak >= 0)
            notesListVec.setElementAt(notesTitles.elementAt(index)+"    " + bText.substring(0,lineBreak),index);
        else notesListVec.setElementAt(notesTitles.elementAt(index)+"    "+bText,index);
    }

    public String getNoteTitle(int index){return notesTitles.elementAt(index).toString();}

    public String getNoteEntry(int index){return notesListVec.elementAt(index).toString();}

    public int numNotes(){return notesListVec.size();}

    public Vector getNoteEntries(){return notesListVec;}

    //---------------------------------------------------------------------------
    //------ private methods ----------------------------------------------------
    //---------------------------------------------------------------------------
    private boolean searchFor(RandomAccessFile notesFile, String searchStr){

        // Starts non-null so the loop runs at least once.
        String lineFromNotesFile = " ";
        boolean end = false;
        try {
            // Reads whole lines and splits them on whitespace until a token equals searchStr
            // exactly. The file pointer is then left just after that line, so the caller goes on
            // reading from there. The result is false at end of file or after a read error.
            while (lineFromNotesFile != null && !end){
                lineFromNotesFile = notesFile.readLine();
                if (lineFromNotesFile == null) break;
                StringTokenizer tokenizer = new StringTokenizer(lineFromNotesFile);
                while (tokenizer.hasMoreTokens() && !end){
                    String word = tokenizer.nextToken();
                    if (word.equals(searchStr)) end = true;
                }
            }
        }catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Could not read notes file.",
                    "IBM Softcopy Reader", JOptionPane.INFORMATION_MESSAGE);
        }
        return end;
    }

    /**
     * readLine gives null at end of file, which callers test to stop reading.
     */
    private String readOneLine(RandomAccessFile noteFile){
        String oneLine = new String();
        try {
            oneLine = noteFile.readLine();
        }catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Could not read notes file.",
                    "IBM Softcopy Reader", JOptionPane.INFORMATION_MESSAGE);
        }
        return oneLine;
    }

    //find notes belonging to this topic
    public int[] hasNotes(String topicID){
        // A linear scan that collects the index of every note whose title equals topicID; with no
        // match the empty array is returned.
        int[] nNotes = new int[0];
        Vector notesForTopic = new Vector();
        for(int i=0;i<notesTitles.size();i++)
            if(notesTitles.elementAt(i).equals(topicID))
                notesForTopic.addElement(new Integer(i));
        if(notesForTopic.size() > 0){
            nNotes = new int[notesForTopic.size()];
            for(int i=0;i<nNotes.length;i++)
                nNotes[i] = ((Integer)notesForTopic.elementAt(i)).intValue();
        }
        return nNotes;
    }

    /**
     * Pads to two digits for the date and time fields, e.g. 7 gives "07" and 12 gives "12".
     */
    public static String fixWidth2(int value){
        if(value == 0) return "00";
        else if(value < 10) return "0"+value;
        else return Integer.toString(value, 10);
    }

    /**
     * Pads to six digits, e.g. 42 gives "000042"; values from 1000000 up are printed in full.
     */
    public static String fixWidth6(int value){
        if(value == 0) return "000000";
        else if(value < 10) return "00000"+value;
        else if(value < 100) return "0000"+value;
        else if(value < 1000) return "000"+value;
        else if(value < 10000) return "00"+value;
        else if(value < 100000) return "0"+value;
        else return Integer.toString(value, 10);
    }

    /**
     * Builds "Date: " plus year and two-digit month and day run together, then "; Time: HH:MM:SS;"
     * in 24-hour form. Calendar months count from 0, hence the +1.
     */
    public static String convertedDate(){
        Calendar today = Calendar.getInstance();
        String dateBuf = new String( "Date: " + today.get(Calendar.YEAR) + "" +
                fixWidth2(today.get(Calendar.MONTH) + 1) + "" +
                fixWidth2(today.get(Calendar.DAY_OF_MONTH)));
        dateBuf += "; Time: " + fixWidth2(today.get(Calendar.HOUR_OF_DAY)) + ":" +
                fixWidth2(today.get(Calendar.MINUTE)) + ":" +
                fixWidth2(today.get(Calendar.SECOND)) + ";";
        return dateBuf;
    }

    /**
     * Returns false without writing when parseNoteFile left no target path.
     */
    public boolean saveNoteFile(hlcjbook jb){

        if(inputFileName.equals("")) return false;

        String noteFileName = new String(inputFileName);
        // Backup name keeps the path and base name but ends in ".ntx", e.g. "dir/book.ntf" becomes
        // "dir/book.ntx".
        String oldFileName = new String(inputFileName.substring(0,inputFileName.lastIndexOf('.'))+".ntx");

        try {
            File nFile = new File(noteFileName);
            File oFile = new File(oldFileName);

            //rename old note file
            if(nFile.exists()) {
                oFile.delete();   // a rename onto an existing file fails on some systems
                nFile.renameTo(oFile);
            }

            // Creates or truncates the notes file and writes every note in memory from scratch.
            FileOutputStream ostream = new FileOutputStream(nFile);
            PrintStream out = new PrintStream(ostream);
            //write the header
            out.println("Internal Version 4.2;");
            out.println("NOTES: Document " + jb.jbGetjStitle() + "; Docnum " + jb.jbGetjDocnum());
            out.println("       User PCWUSER; " + convertedDate() + " Node: READWIN");
            // This "Security" line is the header marker that searchFor looks for when the file is
            // read back.
            out.println("Security" +"  Copyright IBM Corp. 1994");
            //write the notes
            for(int i=0;i<notesTitles.size();i++) writeNote(out,i,jb);
            // PrintStream keeps write errors (a full disk) to itself until asked
            if(out.checkError()) throw new IOException("notes file not written");
            // Any IOException, including the one raised when checkError reports a failed write,
            // shows a message and makes the method return false.
            ostream.close();
        } catch (IOException e) {  JOptionPane.showMessageDialog(null,
                "Could not save notes file.",
                "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
            return false;}
        return true;
    }

    /**
     * The index must be below the note count or false is returned. Removing the last note deletes
     * the file instead of writing one with no notes. Otherwise the remaining notes are saved, and
     * the delete or save result is returned.
     */
    public boolean deleteNote(hlcjbook jbk, int index){
        if(notesTitles.size() > index){
            notesTitles.removeElementAt(index);
            notesListVec.removeElementAt(index);
            notesBodies.removeElementAt(index);
            if(notesTitles.isEmpty()){ //remove file
                boolean succ = false;
                File nFile = new File(inputFileName);
                try{succ = nFile.delete();}
                catch(SecurityException e){succ = false;}
                return succ;
            }
            else return saveNoteFile(jbk);
        }
        else return false;
    }


    //*---- count the lines of a text
    public static int nLines(String text){
        // Returns the count of '\n' plus one, e.g. "a\nb" gives 2 and "" gives 1; a trailing
        // newline counts as one more, empty line.
        int i = text.indexOf("\n");
        int j = 1;
        int k = 0;
        while(i > -1){
            k = i;
            i = text.indexOf("\n",k+1);
            j++;
        }
        return j;
    }

    /**
     * Inserts '\r' before each '\n', e.g. "a\nb" becomes "a\r\nb". After an insert the '\n' sits
     * at i+1, so the search resumes at i+2 to skip it.
     */
    private String CRtoCRLF(String input){
        boolean cont = true;
        boolean endtest = false;
        StringBuffer tempStr = new StringBuffer(input);
        int i = tempStr.toString().indexOf("\n");
        while(cont & (i >= 0)){
            tempStr.insert(i,"\r");
            i = tempStr.toString().indexOf("\n",i+2);
            endtest = i < tempStr.length();
            cont &= endtest;
        }
        return tempStr.toString();
    }

    private void writeNote(PrintStream out, int i, hlcjbook jbk){
        // The count here is stored on the note's first line so getNote reads exactly that many
        // body lines back.
        int numLines = nLines(notesBodies.elementAt(i).toString());
        String thisTitle = notesTitles.elementAt(i).toString();
        int topicNum = jbk.getTopicMatchID(thisTitle);
        // Writes e.g. title "T1", topic 12 and two body lines as "T1 000000.000000.000000.000012.
        // 2", the layout getNote parses.
        out.println(thisTitle + " " + fixWidth6(0) + "." + fixWidth6(0) + "." +
                fixWidth6(0) + "." + fixWidth6(topicNum) + ". " + numLines);
        out.println(CRtoCRLF(notesBodies.elementAt(i).toString()));
    }

    //*---- returns true if notes file exists for topic
    public boolean hasNotesFile(){return notesFileExists;}

    //*---- parse note file and put notes in buffers ------------------------------
    public boolean parseNoteFile(Vector searchDirs, String fileName){

        File findFile;
        findFile = new File(fileName);
        // Splits the document path into its file name and parent folder; the parent is null for a
        // bare file name.
        String nFileName = findFile.getName();
        String nFilePath = findFile.getParent();

        //add path of the book to the vector of note directories
        if(nFilePath != null) searchDirs.addElement(nFilePath);

        // Swaps the document's extension for ".ntf", e.g. "book.xyz" becomes "book.ntf".
        String noteFileName = new String(nFileName.substring(0,nFileName.lastIndexOf('.'))+".ntf");

        int i = 0;
        notesFileExists = false;
        // Directories are tried in order and the first folder holding the file wins.
        while(i < searchDirs.size() && !notesFileExists){
            inputFileName = searchDirs.elementAt(i).toString()+fsep+noteFileName;
            findFile = new File(inputFileName);
            if(findFile.exists()){
                notesFileExists = true;
                noteFileName = inputFileName;
            }
            i++;
        }//while dirs

        //stop processing if there are no notes for this topic
        if(notesFileExists){
            try {//open file for reading
                boolean errFlag = false;
                boolean end = false;
                // Opens the file read-only, skips the header through the "Security" line, then
                // reads notes until getNote reports the end or an error.
                RandomAccessFile notesFile = new RandomAccessFile(noteFileName,"r");
                //pass through the header of the file
                if(searchFor(notesFile,"Security")){
                    while(!errFlag & !end) end = getNote(notesFile);
                }
                notesFile.close();
            }catch (IOException e) {
                JOptionPane.showMessageDialog(null,
                        "Could not read notes file.",
                        "IBM Softcopy Reader", JOptionPane.INFORMATION_MESSAGE);
            }
        } else if(searchDirs.size() > 1)//use first notes dir for possible save as
            inputFileName = searchDirs.elementAt(0).toString()+fsep+noteFileName;
        else inputFileName = "";

        // With no file found, inputFileName is the first search directory plus the ".ntf" name
        // when the list holds more than one directory, or "" otherwise.
        return notesFileExists;
    }//parseNoteFile

    /**
     * Returns true to stop the read loop, at end of file or on a malformed entry, and false after
     * storing one note. The first token is cut at '&' or ',' to give the title. The dotted second
     * token has three skipped fields, then a numeric fourth and an optional numeric fifth; the
     * third token is the line count. For "T1 000000.000000.000000.000012. 2" the title is "T1" and
     * two body lines follow.
     */
    private boolean getNote(RandomAccessFile noteFile){

        String topicEntry = new String();
        boolean succ;
        int nLines;
        String lineBuffer = new String();
        String topicTitle = new String();

        succ = false;

        lineBuffer = readOneLine(noteFile);
        if (lineBuffer != null){
            try{
                StringTokenizer lineTokens = new StringTokenizer(lineBuffer," ");
                StringTokenizer titleTokens = new StringTokenizer(lineTokens.nextToken(),"&,");
                topicTitle = titleTokens.nextToken();
                titleTokens =
                        new StringTokenizer(lineTokens.nextToken(),".");
                titleTokens.countTokens();
                titleTokens.nextToken();
                titleTokens.nextToken();
                titleTokens.nextToken();
                try{
                    //fourth and optional fifth field must be numeric
                    new Integer(titleTokens.nextToken()).intValue();
                    if(titleTokens.hasMoreTokens())
                        new Integer(titleTokens.nextToken()).intValue();
                    // A count of 0 or 1 still reads the first body line and no more.
                    nLines = new Integer (lineTokens.nextToken() ).intValue();
                    StringBuffer topicText = new StringBuffer(readOneLine(noteFile));
                    // The list entry uses only the first body line, matching what addNote and
                    // setNoteBodyTitle build.
                    topicEntry = topicTitle + "    " + topicText;
                    for (int j=2; j<=nLines; j++){
                        topicText.append("\n" + readOneLine(noteFile)); //what about verbatim?
                    }
                    notesListVec.addElement(topicEntry);
                    notesTitles.addElement(topicTitle);
                    // Bodies read here are StringBuffers while edited ones are Strings, so readers
                    // go through toString.
                    notesBodies.addElement(topicText);
                    succ = true;
                }catch(NumberFormatException nfe){succ = false;}
            }catch(NoSuchElementException e){
                succ = false;
                JOptionPane.showMessageDialog(null,
                        "Error parsing notes file.",
                        "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
            }//catch
        }//if lineBuf
        else{succ = false;}
        return !succ;
    }

    /**
     * Appends to all three vectors in step, keeping their shared index; the file changes only when
     * saveNoteFile is called.
     */
    public void addNote(String noteTitle, String noteText){
        //set list vector
        int lineBreak = noteText.indexOf("\n");
        if(lineBreak >= 0) notesListVec.addElement(noteTitle + "    " + noteText.substring(0,lineBreak));
        else notesListVec.addElement(noteTitle + "    " + noteText);
        //set other vectors
        notesTitles.addElement(noteTitle);
        notesBodies.addElement(noteText);
    }

} //end of class hlcjnote
