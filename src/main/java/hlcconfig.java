import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/* this class handles all configuration options for the program
   options are stored in a plain text file. The first line is a
   header line; following options are expressed as FIELD=VALUE
   with no spaces around the equals sign and one option per line.
   Options should always be written using this class.
 */
public class hlcconfig {

    /**
     * Used to cut trailing segments off runDir, so it must match the separator that runDir
     * actually uses.
     */
    static final String fsep = new String(System.getProperty("file.separator"));

    // the absolute path for the config file (including the filename)
    final String configFile;

    // the strings used in the config file for each option
    final String NOTES_SEARCH_PATH = new String("Notes Search Path");
    final String BOOK_SEARCH_PATH = new String("Book Search Path");
    protected String userDataDirectory = "";
    protected String runDir = "";
    String sDir = new String();
    boolean createNew = false;
    String winRoot;

    /**
     * Copies the whole of "in" over "out" in a single transferTo call, replacing anything already
     * in "out".
     */
    public void copyFile(File in, File out) throws Exception {
        FileChannel sourceChannel = new FileInputStream(in).getChannel();
        FileChannel destinationChannel = new FileOutputStream(out).getChannel();
        sourceChannel.transferTo(0, sourceChannel.size(),
                destinationChannel);
        sourceChannel.close();
        destinationChannel.close();
    }

    // constructor inits variables, copies the default config file if needed
    // and checks for existence of the config file
    public hlcconfig(String runDir, String userDataDirectoryIn, String sD, JFrame frame) {
        this.runDir = runDir;
        userDataDirectory = userDataDirectoryIn;
        sDir = sD;

        String defaultBookmgrIniFileName = runDir + "bookmgr.ini";
        String userBookmgrIniFileName = userDataDirectory + "bookmgr.ini";
        File cfile = new File(userBookmgrIniFileName);
        if (!cfile.exists()) {
            // With createNew set, createConfigFile only makes the directory and an empty file and
            // then clears the flag, so the default file can be copied over it.
            createNew = true;
            createConfigFile(cfile, userDataDirectory, null);
            try {
                File defaultBookmgrIniFile = new File(defaultBookmgrIniFileName);
                if (defaultBookmgrIniFile.exists()) {
                    copyFile(defaultBookmgrIniFile, cfile);
                } else {
                    System.out.println("\nconfig: Cannot find default bookmgr.ini file in dir :: " + runDir + " try again..");
                    // look for the default file one directory up
                    String runDirSingleUser = runDir.substring(0, runDir.lastIndexOf(fsep));
                    defaultBookmgrIniFileName = runDirSingleUser.substring(0, runDirSingleUser.lastIndexOf(fsep) + 1)
                            + "bookmgr.ini";
                    defaultBookmgrIniFile = new File(defaultBookmgrIniFileName);
                    if (defaultBookmgrIniFile.exists()) {
                        System.out.println("config: Found default bookmgr.ini in dir :: " + defaultBookmgrIniFileName);
                        copyFile(defaultBookmgrIniFile, cfile);
                    } else {
                        System.out.println("config"
                                + " Cannot find default bookmgr.ini file in dir :: "
                                + runDir.substring(0, runDir.lastIndexOf(fsep))
                                + " ..check with administrator");
                    }
                }
            } catch (Exception e) {
                System.out.println("** Error copying default bookmgr.ini file to user data directory.**");
                e.printStackTrace();
            }
        }
        // This is the same path as cfile; every later read and write goes through this string.
        configFile = userDataDirectory + "bookmgr.ini";
        // If the file still doesn't exist, or no default could be copied into it, create it.
        if (cfile.length() == 0) {
            // createNew was already cleared by the first call, so choosing Yes writes the default
            // header and search paths instead of an empty file.
            int selectedValue = JOptionPane.showConfirmDialog(frame,
                    "Configuration file not found. \nWould you like to create the file now?",
                    "IBM Softcopy Reader", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (selectedValue == JOptionPane.YES_OPTION) {
                if (!createConfigFile(cfile, userDataDirectory, frame)) {
                    JOptionPane.showMessageDialog(frame,
                            "Could not create configuration file BOOKMGR.INI.",
                            "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
                    // Exits with status 0 even though no configuration file exists.
                    System.exit(0);
                }
            } else {
                JOptionPane.showMessageDialog(frame,
                        "You first must create a configuration file.",
                        "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
        }
    }

    // private function to actually create the config file
    private boolean createConfigFile(File configFile, String cDir, JFrame frame) {
        boolean success = true;
        try {
            File configDirectory = new File(cDir);
            if (!configDirectory.exists()) {
                configDirectory.mkdirs();
            }
            // createNewFile leaves an existing file untouched. The FileWriter below truncates it
            // anyway.
            configFile.createNewFile();
            if (createNew) {
                createNew = false;
                return success;
            }
            // both search paths are set to the config directory
            FileWriter configWriter = new FileWriter(configFile);
            // The header line starts with neither option name, so seekVar and writeVar never match
            // it.
            configWriter.write("IBM Softcopy Reader\n");
            configWriter.write(BOOK_SEARCH_PATH + "=" + cDir + "\n");
            configWriter.write(NOTES_SEARCH_PATH + "=" + cDir + "\n");
            configWriter.close();
            new hlcjloc(runDir, userDataDirectory, frame);
        } catch (IOException e) {
            System.out.println(e.toString());
            System.out.println("Error creating config file " + configFile.getAbsolutePath());
            JOptionPane.showMessageDialog(null, "Could not create configuration file BOOKMGR.INI.",
                    "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        return success;
    }

    /**
     * Splits a ';' list, trims each entry, skips empty entries and drops entries whose canonical
     * path was already seen, keeping first-seen order. When valid is true, paths that do not exist
     * are left out. For example, "a; ./a ;b" gives at most [canonical a, canonical b].
     */
    private Vector parsePath(String allTogetherPath, boolean valid) {
        StringTokenizer pathTokens = new StringTokenizer(allTogetherPath, ";");
        HashSet uniqueDirectories = new HashSet();
        boolean isUnique = false;
        Vector pathVector = new Vector();
        int m = pathTokens.countTokens();
        // StringTokenizer skips runs of delimiters, so "" and ";;" both count 0 tokens and fall
        // back to the user data directory. " ; " counts two blank tokens and returns an empty
        // Vector with no fallback.
        if (m > 0) {
            for (int k = 0; k < m; k++) {
                String nextPath = new String(pathTokens.nextToken().trim());
                if (nextPath == null || nextPath.equals("")) {
                    continue;
                }
                File testFile = new File(nextPath);
                try {
                    // A canonical path is recorded even when it is not added to the Vector, so a
                    // later duplicate of a missing directory is also dropped.
                    isUnique = uniqueDirectories.add(testFile.getCanonicalPath());
                    if (isUnique) {
                        if (testFile.exists() || (!valid)) {
                            pathVector.addElement(testFile.getCanonicalPath());
                        }
                    }
                } catch (IOException e) {
                    System.out.println("IO Exception while attempting to locate file: " + testFile);
                    // An entry whose canonical path cannot be resolved is skipped; the rest of the
                    // list is still parsed.
                    isUnique = false;
                }
            }
        } else {
            // no path given; fall back to the user data directory
            File testFile = new File(userDataDirectory);
            try {
                String canonicalPath = testFile.getCanonicalPath();
                isUnique = uniqueDirectories.add(canonicalPath);
                if (isUnique) {
                    if (testFile.exists() || (!valid)) {
                        pathVector.addElement(testFile.getCanonicalPath());
                    }
                }
            } catch (IOException e) {
                System.out.println("IO Exception while attempting to get canonical File :" + testFile);
                isUnique = false;
            }
        }
        return pathVector;
    }

    /** writes the book search path to the INI file
     *  @param newPath - the new path to replace the old with
     *  @return true if successful, false otherwise
     */
    public boolean changeBookPath(String newPath) {
        return writeVar(BOOK_SEARCH_PATH, newPath);
    }

    /** get the path that is stored in the book search path
     *  @return The list of directories and files in the search path
     */
    public Vector getBookPath(boolean valid) {
        // Entries are canonical paths; with valid true, only existing ones are returned.
        Vector confVector = parsePath(seekVar(BOOK_SEARCH_PATH), valid);
        if (sDir.length() > 0) {
            boolean found = false;
            int i = 0;
            int index = sDir.lastIndexOf(fsep);
            if (index != -1) {
                String sDirPath = sDir.substring(0, index);
                // go through list looking for sDirPath
                while (!found && i < confVector.size()) {
                    if (sDirPath.equalsIgnoreCase((String) confVector.elementAt(i))) {
                        found = true;
                    }
                    i++;
                }
            }
        }
        return confVector;
    }

    /** get the path the is stored in the note search path
     *  @return the note search path as a Vector
     */
    public Vector getNotesPath(boolean valid) {
        return parsePath(seekVar(NOTES_SEARCH_PATH), valid);
    }

    /** get the note search path as a String
     *  @return the note search path
     */
    public String getNotesPathString() {
        return seekVar(NOTES_SEARCH_PATH);
    }

    /** writes the Notes search path to the INI file
     *  @param newPath - the new path to replace the old with
     *  @return true if successful, false otherwise
     */
    public boolean changeNotesPath(String newPath) {
        return writeVar(NOTES_SEARCH_PATH, newPath);
    }

    /** writes a new value to a preference in the file. Lines starting
     * with the preference name are replaced with the new value
     * @param configVar - the name of the preference to store
     * @param value - the value to store in the preference
     * @return true if successful, false otherwise
     */
    public boolean writeVar(String configVar, String value) {
        // Every line that starts with configVar is replaced, including the line of any option
        // whose name has configVar as a prefix. If no line matches, the option is appended.
        String configLine = new String(".");
        boolean written = false;
        try {
            File iFile = new File(configFile);
            String temporaryFileName = userDataDirectory + "bookmgr.ini.temp";
            File tFile = new File(temporaryFileName);
            FileOutputStream ostream = new FileOutputStream(tFile);
            // Autoflush is on, so each println reaches the temp file immediately.
            PrintStream newConf = new PrintStream(ostream, true);
            // read in the platform's encoding, the one that println writes
            BufferedReader oldConf = new BufferedReader(new FileReader(iFile));
            configLine = oldConf.readLine();
            while (configLine != null) {
                if (configLine.startsWith(configVar)) { // write the new value
                    newConf.println(configVar + "=" + value);
                    written = true;
                } else {
                    newConf.println(configLine);
                }
                configLine = oldConf.readLine();
            }
            if (!written) {
                newConf.println(configVar + "=" + value);
            }
            newConf.close();
            oldConf.close();
            // The original is deleted first so the rename has a free target name. Neither call's
            // result is checked before returning true.
            iFile.delete();
            tFile.renameTo(iFile);
            return true;
        } catch (IOException doh) {
            JOptionPane.showMessageDialog(null, "Error writing to configuration file.",
                    "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /** searches the config file for a particular preference value
     * @param configVar - the preference to search for
     * @return - the value associated with the preference
     */
    public String seekVar(String configVar) {
        // Returns the text after "name=" on the first line that starts with configVar. For
        // example, "Book Search Path=C:\books" gives substring(16 + 1), which is "C:\books". The
        // +1 skips the '=', which relies on there being no spaces around it.
        String configLine = new String();
        try {
            BufferedReader myConf = new BufferedReader(new FileReader(configFile));
            configLine = myConf.readLine();
            while (configLine != null && !configLine.startsWith(configVar)) {
                configLine = myConf.readLine();
            }
            myConf.close();
        } catch (IOException doh) {
            doh.printStackTrace();
            JOptionPane.showMessageDialog(null, "Error reading from configuration file.",
                    "IBM Softcopy Reader", JOptionPane.WARNING_MESSAGE);
        }
        // A missing option, a line holding just the name, and a failed open all yield "". A line
        // "name=" gives "" through the substring.
        if (configLine != null && configLine.length() > configVar.length()) {
            return configLine.substring(configVar.length() + 1);
        }
        return "";
    }
}
