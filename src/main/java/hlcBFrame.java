/*
 * Runs a desktop reader for .boo book files. main checks that the run folder holds the native
 * libraries, builds the frame, then runs parseArgs on the event thread to open a book. The
 * constructors settle the user data folder and its cache folder and read bookmgr.ini and br.ini,
 * then call createInterface, which builds the menus, toolbar, contents tree and topic pane and
 * routes their events to actionPerformed and propertyChange. A topic is shown by having hlcJBook
 * write it as HTML into a cache file named after the topic number and the book path, unless that
 * file already exists, and loading the file into topicbody; displayTopic, displayTopicScroll and
 * doPrint all work this way. Dialogs report back through named property events, and cleanUpCache
 * empties the cache whenever a display option changes, a book opens or the window closes, at which
 * point saveCustom writes the settings back to br.ini.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.TreePath;

/**

* Controlling frame for basic book reader

*/

public class hlcBFrame extends JFrame implements PropertyChangeListener, ActionListener, FocusListener {

    /**
     * A separate small frame that holds the loading progress bar. Both constructors show it,
     * createInterface advances the bar in stages, and the constructor disposes the frame once the
     * main window is built.
     */
    JFrame progressWin = new JFrame("Loading IBM Softcopy Reader ...");

    /**
     * The cache folder suffix, starting with the platform separator. fsep is static, so it is
     * already set when this instance field is initialized. The constructors append this suffix to
     * userDataDirectory to create the folder that holds the per-topic HTML files.
     */
    final String cacheDir = new String(fsep + "cache");

    /**
     * The path of the open book exactly as given. It keys the cache file names, the recently
     * opened list and the bookmark entries. It stays empty until parseArgs or openBook sets it.
     */
    private String          BookName = new String("");

    /**
     * The table-of-contents items returned by hlcJBook.getToc after a successful open. openBook
     * casts each one to hlcjitem and adds its title and level to the tree.
     */
    Vector                TOC = new Vector();

    /**
     * The topic history, created anew by each successful openBook. displayTopic adds to it when
     * record is set, and the Back and Forward buttons and the Backspace key read from it.
     */
    hlcjhistory             history;

    /**
     * The accessor for the open book, created by openBook. It is null until a book opens, so the
     * handlers that call it assume a book is open, while the option toggles check for null first.
     */
    hlcjbook                hlcJBook;

    /**
     * The topics-seen dialog. This frame listens to its property events.
     */
    hlctopicHistory         jHistory;

    /**
     * The most recent notes dialog; it is replaced each time a notes window is opened.
     */
    hlcjnotes               jNote;

    /**
     * The search dialog, kept between searches so it can be shown again. cleanUpCache closes it
     * and sets it to null, and so does opening a book through the Open dialog.
     */
    hlcsearchBook           searchWindow;

    int                     currTopic = 1;

    /**
     * The pane that renders the cached topic HTML. It also carries the "page" and EXIT_PROPERTY
     * events, and it takes the listeners added to this frame.
     */
    hlcpEditorPane          topicbody;

    JEditorPane             topicbody1;

    /**
     * A split pane with the tree on the left and the topic on the right. Its divider is saved as
     * DIVLOC and is moved to 0 while the separate TOC dialog is open.
     */
    JSplitPane              sp;

    JMenuBar                mb;

    /**
     * The table-of-contents tree. It stays disabled until a book opens. Double-clicking a node
     * opens that topic, and the current selection decides what the Selected and Range print
     * choices include.
     */
    hlcBTree                tocont;

    JMenu                   fileMenu;

    /**
     * The File menu items, created by setFileMenu inside createInterface. The listener wiring
     * later in createInterface dereferences them, so they must be built before it.
     */
    JMenuItem               openItem,bookDescItem,saveHTMLItem,printItem,exitItem;

    JMenu                   editMenu;

    JMenuItem               copyItem,placeBookMarkItem,removeBookMarkItem,selectAllItem,deselectAllItem,preferenceItem;

    JMenu                   viewMenu;

    JMenuItem               expandAllItem,collapseAllItem;

    JMenu                   imagesMenu;

    JCheckBoxMenuItem       viewPicInTextItem,scalePicItem;

    JMenu                   DLMenu;

    JCheckBoxMenuItem       DLCompactItem;

    JMenu                   buildMenu;

    JCheckBoxMenuItem       oldBuildBookItem;

    JMenu                   navigateMenu;

    /**
     * The navigation items. They start disabled, openBook enables them, and displayTopic updates
     * the previous and next items after every display.
     */
    JMenuItem               byTopicsItem,byTopicsSeenItem,byRevisionsItem,byFiguresItem,byTablesItem,byIndexItem,goToTopicIDItem,

                            goToBookMarkItem,goToPreviousTopicItem,goToNextTopicItem;

    JMenu                   searchMenu;

    /**
     * The search items. The topic-match items move between topics through searchWindow, while the
     * match items move between hits inside the current topic using the hit values held by
     * hlcJBook.
     */
    JMenuItem               searchBookItem,dispSearchResultsItem,goToPrevMatchItem,goToNextMatchItem,

                            goToPrevTopicMatchItem,goToNextTopicMatchItem;

    JMenu                   notesMenu;

    JMenuItem               newNoteItem,displayNotesItem;

    JMenu                   helpMenu;

    JMenuItem               getStartItem,usersGuideItem,aboutItem;

    JToolBar                toolbar;

    /**
     * The toolbar buttons, built by setToolBar and mostly disabled until a book opens.
     * createInterface must call setToolBar before it adds listeners to them.
     */
    JButton                 topicsButton,revisionsButton,topicsSeenButton,backButton,forwardButton,

                            previousTopicButton,nextTopicButton,searchButton,searchResultsButton,

                            prevMatchButton,nextMatchButton,newNoteButton,notesListButton,printButton,

                            helpButton;

    /**
     * The picture window helper. The constructors pass it the user data folder, and a REF:PIC link
     * only fetches a picture when this window is not already open.
     */
    hlcjXPicture            jxp = new hlcjXPicture();

    /**
     * The bookshelf the book was opened from, set by the -b option. BOOK links use it to find
     * other books and pass it on to the frame they open.
     */
    String                  callingBookshelf = new String();

    /**
     * The folder of the open book. It is put first in the search path when a BOOK or BREF link is
     * followed.
     */
    String                  thisBookPath = new String();

    /**
     * The book search folders from hlcconfig. The vector is cloned before each link search, so
     * inserting thisBookPath at the front does not change it.
     */
    Vector                  pDir;

    /**
     * The folder last used in the Open dialog. readBRIni gives it a default when br.ini has no
     * such line, and saveCustom writes it back.
     */
    String                  openDialogDir;

    /**
     * The tip window for the link under the mouse pointer. It is created when the pointer enters
     * the link and disposed when the pointer leaves.
     */
    hlctipWindow            tw;

    /**
     * The last mouse position inside topicbody. It is used only to place the tip window next to
     * the pointer.
     */
    Point                   mousePos = new Point();

    /**
     * Set together with targetRef when a REF link leads to another topic. The next "page" event
     * then scrolls to the reference, after the new page has loaded.
     */
    boolean                 target = false;

    /**
     * The topic to show again after printing, or -1 when no print is pending. A "page" event that
     * finds a positive value opens the print dialog.
     */
    int                     print = -1;

    String                  targetRef = new String();

    /**
     * True for frames built from an argument array. Closing such a frame disposes it without
     * ending the process, so frames opened for links and for the user's guide can close on their
     * own.
     */
    boolean                 API = false;

    /**
     * When false, openBook does not show topic 1, because a -t, -r or -h option will show a
     * different topic right afterwards.
     */
    boolean                 initTopic = true;

    /**
     * The platform path separator. Cache file names replace it with '_', and file URLs replace it
     * with '/'.
     */
    static final String     fsep = new String(System.getProperty("file.separator"));

    static final char       fsepChar = fsep.charAt(0);

    String                  usersGuide;

    /**
     * The install folder that holds the native libraries, icons and default ini files. main makes
     * sure it ends with a separator, and the array constructor adds one to a -d value.
     */
    static String           runDir = new String();

    /**
     * The browser executable read from bookmgr.ini. It is static, so frames opened for links reuse
     * it, and the array constructor skips reading bookmgr.ini again once it is set.
     */
    static String           webBrowser = new String("");

    String                  brININame = new String("br.ini");   //preference file name

    /**
     * The display options below are loaded from the PO= line of br.ini. Changing one of them from
     * the View menu clears the cached HTML so that topics are built again.
     */
    boolean                 DLCompactText = true;

    boolean                 oldBuildBook = false;

    boolean                 picturesInText = true;

    boolean                 scalePictures = true;

    /**
     * Keeps the user's scaling choice while a book of the book14 kind has the scale item removed.
     * This lets the choice be restored for later books and saved to br.ini.
     */
    boolean                 scalePicturesOrg = true;

    /**
     * Set once a book of that kind has been opened, so that scalePicturesOrg is captured only the
     * first time the scale item is removed.
     */
    boolean                 book14 = false;

    /**
     * The search option flags, saved as the SO= line. The search dialog updates them through
     * SEARCH_OPTIONS_PROPERTY, and new search windows start from them.
     */
    String                  sOptions = new String("001101110");



    // directory holding the user's data (cache directory, br.ini)

    protected static String userDataDirectory = "";

    // rof = recently opened files = previously opened books for the File menu

    Vector                  rofMenuItems = new Vector();

    /**
     * The paths of recently opened books, oldest first. openBook appends a new path and drops
     * paths from the front beyond MAX_ROF, and saveCustom writes the list after ROF=.
     */
    Vector                  roFiles = new Vector();

    // bookmark information

    int                     bookmarkedTopic = -1;

    /**
     * Bookmark entries in the form "bookPath,topicNumber", newest first and capped at
     * MAX_BOOKMARK. For example, placing a bookmark on topic 12 of /b/x.boo stores "/b/x.boo,12".
     */
    Vector                  bookmarkInfo = new Vector();

    // maximum number of recently opened files and bookmarks kept

    final int               MAX_ROF = 6;

    final int               MAX_BOOKMARK = 4;

    static String iUserDataDirectory = new String("");   // full path of the user's data directory (application data + IBM\\SCR)

    static String iEnvAppData = new String("");           // user-defined application data path

    static boolean iUserDef = false;                      // whether the path is user-defined

    // font variables

    String[]                fontSizes = {"6", "7", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};

    /**
     * The topic font size list. Its listener stores the choice and rebuilds the current topic at
     * that size.
     */
    JComboBox               fontSizeChoices = new JComboBox(fontSizes);

    /**
     * The constructors copy the br.ini values into the new* fields before createInterface reads
     * them to set up the tree and the combo boxes.
     */
    String                  newSelection = "6";

    String                  fontSize = "14";

    JComboBox               fontSizeChoicesTOC = new JComboBox(fontSizes);

    String                  newSelectionTOC = "6";

    String                  fontSizeTOC = "14";

    /**
     * The font family names installed on the system, queried once for each frame.
     */
    String[]                fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    JComboBox               fontFamilyChoices = new JComboBox(fontFamilies);

    String                  newFontFamily = "Dialog";

    String                  fontFamily = "Dialog";

    // Size and position

    int                     width = 850;

    int                     height = 600;

    int                     xPos = 0;

    int                     yPos = 0;

    /**
     * The tree width in pixels. It is restored when a book opens and when the Open dialog
     * completes, and saveCustom reads it back from sp.
     */
    int                     dividerLocation = 250;

    /**
     * The search dialog size, kept as strings. EXIT_SIZE_PROPERTY_BOOK updates it, and br.ini
     * stores it.
     */
    String                  searchWIDTH = "328";

    String                  searchHEIGHT = "338";

    static boolean          toWarn = true;

    // Progress Bar

    private JProgressBar    progressBar;

    /**
     * The font applied to every menu and menu item built in this class.
     */
    private Font            menuFont = new Font("Dialog", Font.PLAIN, 12);

    /**
     * A reference to this frame that anonymous listeners use as the parent of their dialogs.
     */
    JFrame                  frame = this;

    /**
     * Toggled by Ctrl+Shift+D or set by the -debug option, and passed on to hlcJBook.
     */
    private boolean         debug = false;

    private Cursor          waitCursor = new Cursor(Cursor.WAIT_CURSOR);

    private Cursor          defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    /**
     * Static, so that the Help menu opens only one user's guide frame across all frames. The close
     * handling of that frame clears it.
     */
    static boolean          usersGuideOpened = false;

    /**
     * Set when os.name starts with LINUX. The Save Topic as HTML action uses it to shape the
     * suggested file name.
     */
    static boolean          LINUX = false;

    static boolean          lowResolution = false;

    /**
     * The system root folder with a trailing separator. On Windows it is found by running cmd; on
     * Linux it keeps the value "NULL".
     */
    static String           winRoot = "NULL";

    /**
     * The property name fired on topicbody when the user's guide frame closes.
     */
    public static final String EXIT_PROPERTY = "EXIT_PROPERTY";

    /** Creates a new instance of hlcBFrame */

    public hlcBFrame(String bTitle) {

        // Builds the main frame when the program is started from main. It settles the user data
        // folder and the cache folder, shows a progress window, reads bookmgr.ini and br.ini, and
        // builds the interface. No book is opened here; main calls parseArgs afterwards. The ini
        // values must be read before createInterface, because the menus, check items and combo
        // boxes take their initial state from them.
        System.out.println("\n\nhlcBFrame: os.name =" + System.getProperty("os.name").toUpperCase()+"$$");

        System.out.println("hlcBFrame: os.version =" + System.getProperty("os.version")+"$$");

      //If user is not using Linux, set the UserDataDirectory for windows by using the windows environment variable %APPDATA%,

      //unless UserDataDirectory was already set by the -c option.

        if (!(System.getProperty("os.name").toUpperCase().startsWith("LINUX"))) {

            // Skipped when the -c option in main has already set userDataDirectory.
            if ( userDataDirectory.equals("")){

                // getUserEnv fills iUserDataDirectory, which getUserDataDirectory then returns
                // without working it out again.
                getUserEnv("");     //find the application data path and its IBM\\SCR directory

                userDataDirectory = getUserDataDirectory("");

                System.out.println("hlcBFrame: User Data Directory = " + userDataDirectory);

            }

            // On Windows versions other than 98, the root is read from %SYSTEMROOT% by running
            // cmd. On Windows 98 the user home folder is used instead.
            if (!(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS 98"))) {

                try {

                    Process process = Runtime.getRuntime().exec("cmd /c echo %SYSTEMROOT%");

                    BufferedReader stream = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    // Only the first line of output is read. For example, C:\WINDOWS becomes
                    // winRoot C:\WINDOWS\.
                    String s = stream.readLine();

                    winRoot = s + "\\";

                    System.out.println("systemRoot = " + winRoot );

                } catch (IOException e) {

                    System.out.println("Error finding the system root in windows");

                }

            } else{

                //Windows 98

                winRoot = System.getProperty("user.home");

                if(!winRoot.endsWith(java.io.File.separator)){

                    winRoot=winRoot + java.io.File.separator;

                }

                System.out.println("\nwinRoot=" + winRoot);

            }

            //turn-off the "Drive not ready" messaging (This only affects Windows

            //platform and is ignored on Linux/UX)

            hlcDriveNotReady driveNotReady = new hlcDriveNotReady();

            driveNotReady.turnOffDriveNotReadyMessage();



        } else {

            // on Linux, unless a user data directory was given, use the user's home directory: ~/.IBM/SCR/

            LINUX = true;

            if (userDataDirectory.equals("")) {

                //to let default value be ~/.IBM/SCR/

                userDataDirectory = System.getProperty("user.home") + fsep + ".IBM" + fsep +"SCR" + fsep;

            }

        }

        iUserDataDirectory = userDataDirectory;   // keep this directory (also one given by -c) when getUserDataDirectory is asked

        // Create local topic cache if necessary

        java.io.File cacheLoc = new File(userDataDirectory + cacheDir);

        if (!cacheLoc.exists()) {   // if the default cache dir is not created, try to create it

            // mkdirs also creates any missing parent folders. A failure only prints a message;
            // later cache writes in displayTopic then fail and are reported by its error dialog.
            if (!cacheLoc.mkdirs()) {

                System.out.println("Could not create " + cacheLoc.getAbsolutePath());

            }

            System.out.println("Creating directory " + cacheLoc.getAbsolutePath());

        } else // if dir exists

        {

           System.out.println("Cache exists as " + cacheLoc.getAbsolutePath());

        }

        //create loading window

        progressBar = new JProgressBar(0, 1000);

        // The bar runs from 0 to 1000. createInterface moves it to 100, 200, 500 and 800, and the
        // constructor sets it to 1000 before disposing the window.
        progressBar.setValue(0);

        progressBar.setStringPainted(true);

        //add progressbar JComponent to progressWin (a frame) through a Jpanel (contentPane)

        progressWin.setSize(400,90);

        progressWin.setLocation(300,300);   //set location of the frame

        progressWin.setVisible(true);   //make frame visible

        JPanel contentPane = new JPanel();

        contentPane.setLayout(new BorderLayout());

        contentPane.add(progressBar, BorderLayout.CENTER);

        contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

        progressWin.setContentPane(contentPane);

        // Painting the window directly makes the bar appear at once, rather than waiting for a
        // normal repaint.
        progressWin.paintAll(progressWin.getGraphics());    //make components visible

        // The user's guide is a book file in the run folder. parseArgs opens it when no book name
        // is given, and opening it sets usersGuideOpened.
        usersGuide = runDir + "HLCRUG21.boo";

        jxp.setUserDataDirectory(userDataDirectory);    // pass the userDataDirectory to hlcjXPicture

        System.out.println("\nreading in customizations from br.ini and bookmgr.ini ...");

        readBKMGIni();      //read bookmgr.ini to get the value of browser

        // readBRIni may first copy the default br.ini from runDir into the user data folder, so
        // userDataDirectory must be settled before this call.
        readBRIni();

        //set fontSizes to the user defined font size from .ini file

        newSelection = fontSize;

        newSelectionTOC = fontSizeTOC;

        newFontFamily = fontFamily;

        createInterface();

        progressBar.setValue(1000);

        progressWin.paintAll(progressWin.getGraphics());

        progressWin.dispose();

        // openBook later replaces this title with the book path and the book's short title.
        super.setTitle(bTitle);

        this.paintAll(this.getGraphics());

    }

    /**
     * Builds a frame from an argument array; links to other books and the user's guide use it. It
     * reads -d and -debug first, loads the native libraries, settles the user data folder, builds
     * the interface and then lets parseArgs open the book. API is set, so closing this frame
     * disposes it without ending the process that other frames share.
     */
    public hlcBFrame(String[] entryArgs) {

        for (int k = 0; k < entryArgs.length; k++) {

            if (entryArgs[k].equals("-d")) {

                k++;

                if (k < entryArgs.length && k > 0) {

                    runDir = new String(entryArgs[k] + fsep);

                }

            } else if (entryArgs[k].equalsIgnoreCase("-debug")) {

                debug = true;

            }

        }

        if (System.getProperty("os.name").toUpperCase().startsWith("LINUX")) {

            // The runtime ignores a repeated load of the same library file, so each frame opened
            // for a link can repeat these calls.
            Runtime.getRuntime().load(runDir + "libhlcwam.so");

            Runtime.getRuntime().load(runDir + "libhlctable.so");

            LINUX = true;

            if (userDataDirectory.equals("")) {

                System.out.println( " userData:" + userDataDirectory + "*");

                //to let default value be ~/.IBM/SCR/

                userDataDirectory = System.getProperty("user.home") + fsep + ".IBM" + fsep +"SCR" + fsep;

            }

            iUserDataDirectory = userDataDirectory;   // keep this directory when getUserDataDirectory is asked

        } else {

            // iUserDataDirectory is static, so a frame opened from another frame reuses the folder
            // the first frame settled, including one given by -c.
            userDataDirectory = iUserDataDirectory;

            if (iUserDataDirectory.equals("")){

                getUserEnv("");

                userDataDirectory = getUserDataDirectory("");

                System.out.println("hlcBFrame: userDataDirectory" + userDataDirectory);

            }

            //find the path to the system root of the OS instead of assuming C:\

            if (!(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS 98"))) {

                try {

                    Process process = Runtime.getRuntime().exec("cmd /c echo %SYSTEMROOT%");

                    BufferedReader stream = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    String s = stream.readLine();

                    System.out.println("\n systemRoot is--:" + s + "*");

                    winRoot = s + "\\";

                } catch (IOException e) {

                    System.out.println("Error finding the system root in windows");

                }

            } else{

                //Windows 98

                winRoot = System.getProperty("user.home");

                if(!winRoot.endsWith(java.io.File.separator)){

                    winRoot=winRoot + java.io.File.separator;

                }

            }

            // load the native libraries

            Runtime.getRuntime().load(runDir + "hlcwam.dll");

            Runtime.getRuntime().load(runDir + "hlcmet.dll");

            Runtime.getRuntime().load(runDir + "hlcimage.dll");

            Runtime.getRuntime().load(runDir + "hlctable.dll");

        }

        usersGuide = runDir + "HLCRUG21.boo";

         // Create local topic cache if necessary

        File cacheLoc = new File(userDataDirectory + cacheDir);

        if (!cacheLoc.exists()) {   // if the default cache dir is not created, try to create it

            if (!cacheLoc.mkdirs()) {

                System.out.println("Could not create " + cacheLoc.getAbsolutePath());

            }

            System.out.println("Creating directory " + cacheLoc.getAbsolutePath());

        } else // if dir exists

        {

           System.out.println("Cache exists as " + cacheLoc.getAbsolutePath());

        }

        //read in the bookmgr.ini

        if (webBrowser.equals("")){

            readBKMGIni();      //read bookmgr.ini to get the value of browser

        }

        //create loading window

        progressBar = new JProgressBar(0, 1000);

        progressBar.setValue(0);

        progressBar.setStringPainted(true);

        //add progressbar JComponent to progressWin (a frame) through a Jpanel (contentPane)

        progressWin.setSize(400,90);

        progressWin.setVisible(true);   //make frame visible

        progressWin.setLocation(300,300);   //set location of the frame

        JPanel contentPane = new JPanel();

        contentPane.setLayout(new BorderLayout());

        contentPane.add(progressBar, BorderLayout.CENTER);

        contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

        progressWin.setContentPane(contentPane);

        jxp.setUserDataDirectory(userDataDirectory);

        readBRIni();

        newSelection = fontSize;

        newSelectionTOC = fontSizeTOC;

        newFontFamily = fontFamily;

        // Makes closing this window, or choosing Close, dispose only this frame.
        API = true;

        createInterface();

        // Runs after createInterface, because opening the book fills the tree and enables the
        // menus that createInterface builds.
        parseArgs(entryArgs);

        progressBar.setValue(1000);

        progressWin.paintAll(progressWin.getGraphics());

        progressWin.dispose();

        this.paintAll(this.getGraphics());

    }

    /**
     * parseArgs calls this before openBook, so that a topic chosen by -t, -r or -h is not preceded
     * by topic 1.
     */
    public void setInitTopic(boolean init) {

        initTopic = init;

    }

    /**
     * The bookshelf path that is passed on when a BOOK link opens another frame.
     */
    public void setCallingBookshelf(String bs) {

        callingBookshelf = new String(bs);

    }

    public void setBookName(String bn) {

        BookName = new String(bn);

    }

    public String getBookName() {

        return BookName;

    }

    /**
     * Sets the static browser path, which every frame in the process shares.
     */
    public void setBrowserName(String webBrName){

        webBrowser = new String(webBrName);

        System.out.println("\n setBrowserName=" + webBrowser + " ");

    }

    public static String getBrowserName(){

        return webBrowser;

    }

    public void setBookPath(String bp) {

        thisBookPath = new String(bp);

    }



    /**
     * Builds the whole window in this order: a debug toggle key, the configured book folders, the
     * tree icons, the tree, the toolbar, the menus, the topic pane and its listeners, the wiring
     * of every menu item and button to actionPerformed, and finally the window bounds and
     * visibility. setToolBar and the set*Menu calls must run before the wiring, because the wiring
     * dereferences the items they create. Progress values are pushed to the loading window between
     * stages.
     */
    private void createInterface() {

        // Ctrl+Shift+D flips debug while the window has focus, and passes the new value to the
        // book when one is open.
        getRootPane().registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                if (debug) 

                {

                    debug = false;

                }

                else 

                {

                    debug = true;

                }

                if ( hlcJBook != null )

                {

                    hlcJBook.setDebug(debug);

                }

            }

        },

        KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK),

        JComponent.WHEN_IN_FOCUSED_WINDOW);

        progressBar.setValue(100);

        progressWin.paintAll(progressWin.getGraphics());

        // hlcconfig supplies the book search folders that are used when following links to other
        // books.
        hlcconfig configurations = new hlcconfig(runDir,userDataDirectory,"",this);       //(runDir, usersDataDirectory, brrcName, hlcBF)

        // Copied into a new Vector owned by this frame.
        pDir = new Vector(configurations.getBookPath(true));

        // The tree icons are set in UIManager before hlcBTree is created, so the tree picks them
        // up when its UI is installed.
        UIManager.put("Tree.collapsedIcon", new ImageIcon(runDir + "bmdnx.gif"));

        UIManager.put("Tree.expandedIcon", new ImageIcon(runDir + "mldnx.gif"));

        UIManager.put("Tree.openIcon", new ImageIcon(runDir + "cdnx.gif"));

        UIManager.put("Tree.closedIcon", new ImageIcon(runDir + "cdnx.gif"));

        UIManager.put("Tree.leafIcon", new ImageIcon(runDir + "noDot.gif"));



        progressBar.setValue(200);

        progressWin.paintAll(progressWin.getGraphics());

        tocont = new hlcBTree();

        toolbar = new JToolBar();

        // setToolBar creates the buttons and adds the font combo boxes; the listener wiring below
        // refers to all of them.
        setToolBar();

        // The TOC size string read from br.ini, for example "14", is converted to the float 14.0.
        tocont.resetFontSize(new Float(newSelectionTOC));

        tocont.resetFontFamily(newFontFamily);

        JScrollPane sptree = new JScrollPane(tocont);

        mb = new JMenuBar();

        mb.add(setFileMenu());

        mb.add(setEditMenu());

        progressBar.setValue(500);

        progressWin.paintAll(progressWin.getGraphics());



        mb.add(setViewMenu());

        mb.add(setNavigateMenu());

        mb.add(setSearchMenu());

        mb.add(setNotesMenu());

        mb.add(setHelpMenu());

        topicbody = new hlcpEditorPane();

        JScrollPane sptbody = new JScrollPane();

        sptbody.setAutoscrolls(false);

        sptbody.setViewportView(topicbody);

        JPanel p = new JPanel(true);

        p.setLayout(new GridLayout(1,1,2,2));

        sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,sptree,sptbody);

        sp.setOneTouchExpandable(true);

        // The initial tree width from br.ini, 250 pixels by default.
        sp.setDividerLocation(dividerLocation);

        p.add(sp);

        // Records the pointer position only so that the hyperlink ENTERED event can place the tip
        // window.
        topicbody.addMouseMotionListener(new MouseInputAdapter() {

            public void mouseMoved(MouseEvent evt) {

                mousePos = evt.getPoint();

            }

        });

        // JEditorPane fires the "page" property when a page finishes loading, and displayTopic and
        // doPrint also fire it directly. This listener finishes pending print or reference-scroll
        // work once the pane holds the right page.
        topicbody.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {

                if(evt.getPropertyName().equals("page")) {

                  System.out.println("hlcBFrame : In page-property event hashcode=" + evt.hashCode());

                  // print holds the topic to return to. doPrint sets it before loading the page to
                  // be printed, so this branch runs when that page is ready.
                  if(print > 0) {

                    PrinterJob job = PrinterJob.getPrinterJob();

                    job.setPrintable(topicbody);

                    job.setPageable(topicbody);

                    topicbody.nbv = null;   // paginate the topic printed now, not one the last print dialog counted

                    // printDialog returns false when the user cancels. Nothing is printed then,
                    // but the topic is still restored below.
                    if(job.printDialog()) {

                        try{

                            hlcPrintStatus ps = new hlcPrintStatus(null);

                            topicbody.openPrintStatus(ps);

                            job.print();

                        }

                        catch(Exception e) {

                          JOptionPane.showMessageDialog(frame,"Printer Exception","IBM Softcopy Reader",JOptionPane.WARNING_MESSAGE);

                        }

                    }

                    //for printing

                    topicbody.turnOnDoubleBuffering();

                    // Reloads the topic that was current when printing started. It is forced so
                    // the cache file is written again, and it is not recorded in history.
                    // Resetting print to -1 makes later page events skip printing.
                    displayTopic(print,true,false);

                    print = -1;

                  }

                  else if(target) {

                    // Cleared first, so the scroll happens only for the page load that follows the
                    // REF link.
                    target = false;

                    topicbody.scrollTo(targetRef);

                  }

                }

             }

        });

        topicbody.addHyperlinkListener(new HyperlinkListener() {

            public void hyperlinkUpdate(HyperlinkEvent evt) {

                // The event type is compared by its string form: ENTERED, EXITED or ACTIVATED.
                String eType = new String(evt.getEventType().toString());

                if (eType.equals("ENTERED")) {

                    Rectangle tbr = topicbody.getVisibleRect();

                    // screen position of the tip window, next to the mouse pointer

                    int twx = (int)(getX() + getWidth() - tbr.getWidth() - tbr.getX() + mousePos.getX());

                    int twy = (int)(getY() + getHeight() - tbr.getHeight() - tbr.getY() + mousePos.getY());

                    // Tips appear only for web links, links starting with "/", and PROG links. A
                    // PROG link shows "Program: " plus the text after its five-character prefix,
                    // so "PROG:calc" shows "Program: calc".
                    if((evt.getDescription().toUpperCase().startsWith("HTTP")) || (evt.getDescription().startsWith("/")))

                        tw = new hlctipWindow(evt.getDescription(),twx,twy);

                    else if(evt.getDescription().startsWith("PROG"))

                        tw = new hlctipWindow("Program: " + evt.getDescription().substring(5),twx,twy);

                    topicbody.setCursor(new Cursor(Cursor.HAND_CURSOR));

                }

                else if (eType.equals("EXITED")) {

                    // tw is null until the first tip has been shown.
                    if(tw != null)

                        tw.dispose();

                    topicbody.setCursor(defaultCursor);

                }

                // Each link description starts with a prefix that names its action: NOTE, TOCI:,
                // /, HTTP, PROG, MITEM:, REF:, BOOK, BREF or ERR. Each prefix is tested in turn
                // below.
                if(eType.equals("ACTIVATED")) {

                    if (evt.getDescription().startsWith("NOTE")) {

                        Rectangle r = getBounds();

                        // The note number follows the four-letter prefix, so "NOTE3" opens note 3.
                        // If the rest is not a number, the Integer constructor throws
                        // NumberFormatException.
                        Integer noteNum = new Integer(evt.getDescription().substring(4));

                        jNote = new hlcjnotes(r,hlcJBook,BookName,noteNum.intValue(),runDir);

                    }

                    if (evt.getDescription().startsWith("TOCI:")) {

                        // A positive result is the topic number and is shown. -1 is reported as an
                        // unreadable book, and 0 does nothing.
                        int m = hlcJBook.getTopicMatchID(evt.getDescription().substring(5));

                        if (m > 0) {

                            displayTopic(m);

                        } else if (m == -1) {

                            JOptionPane.showMessageDialog(frame,"Unable to open book:\n"+ BookName,"Error",JOptionPane.ERROR_MESSAGE);

                        }

                    }

                    if (evt.getDescription().startsWith("/")) {

                        try {

                            // Resolved against the URL of the page now shown in the pane.
                            URL newURL = new URL(topicbody.getPage(),evt.getDescription());

                            try {

                                newURL.openStream().close();   // setPage reads an HTML page in the background and throws nothing for a missing file

                                topicbody.setPage(newURL);

                            } catch (IOException e) {

                                JOptionPane.showMessageDialog(frame, "Cannot open URL "+evt.getDescription(), "IBM Softcopy Reader", JOptionPane.WARNING_MESSAGE);

                                // On failure, the current topic is shown again without forcing it
                                // and without recording it.
                                displayTopic(hlcJBook.getCurrTopic(),false,false);

                            }

                        } catch (MalformedURLException e) {

                            JOptionPane.showMessageDialog(frame, "Cannot open URL "+evt.getDescription(), "IBM Softcopy Reader", JOptionPane.WARNING_MESSAGE);

                            displayTopic(hlcJBook.getCurrTopic(),false,false);

                        }

                    }

                    if(evt.getDescription().toUpperCase().startsWith("HTTP")){

                        try{

                            // Write a small redirect page that opens the link, then start the web browser on it

                            FileWriter redirect = new FileWriter(hlcBFrame.userDataDirectory + "cache" + hlcBFrame.fsep + "redirect.html");

                            // The link is escaped before it is placed inside the script's
                            // double-quoted strings, so quotes, backslashes, line breaks and angle
                            // brackets in it are written as escape sequences.
                            String linkURL = jsEscape(evt.getDescription());

                            // The generated page opens the link in a new window and steps back in
                            // the browser history, or navigates straight to the link when there is
                            // no history.
                            redirect.write("<HTML><SCRIPT LANGUAGE=\"JavaScript\">if(top.history.length > 0){ window.open(\"");

                            redirect.write(linkURL + "\");");

                            redirect.write(" top.history.back();}else{self.location.href=\"" + linkURL + "\";}</SCRIPT></HTML>");

                            redirect.close();

                            Runtime runtime = Runtime.getRuntime();

                            webBrowser = getBrowserName();

                            runtime.exec(new String[] {webBrowser, hlcBFrame.userDataDirectory + "cache" + hlcBFrame.fsep + "redirect.html"});

                        }

                        catch(IOException e) {

                            System.out.println(e);

                            JOptionPane.showMessageDialog(frame, "WebBrowser is undefined or not supported, Cannot open URL - " + evt.getDescription(), "IBM Softcopy Reader", JOptionPane.WARNING_MESSAGE);

                            displayTopic(hlcJBook.getCurrTopic(),false,false);

                        }

                    }

                    if (evt.getDescription().startsWith("PROG")) {

                        // The text after the five-character prefix is split on single spaces into
                        // the program and its arguments, so "PROG:app -x f" runs app with the
                        // arguments -x and f.
                        try {

                            // a link of the book names the program: it runs only once the user agrees

                            if (JOptionPane.showConfirmDialog(frame, "Start program "+evt.getDescription().substring(5)+" ?", "Start Program", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)

                                Runtime.getRuntime().exec(evt.getDescription().substring(5).split(" "));

                        } catch (IOException e) {

                            JOptionPane.showMessageDialog(frame, "Cannot start program "+evt.getDescription().substring(5), "IBM Softcopy Reader", JOptionPane.WARNING_MESSAGE);

                        }

                    }

                    if (evt.getDescription().startsWith("MITEM:")) {

                        // MITEM: links carry a topic ID after their six-character prefix and are
                        // handled like TOCI: links.
                        int m = hlcJBook.getTopicMatchID(evt.getDescription().substring(6));

                        if (m > 0) {

                            displayTopic(m);

                        } else if (m == -1) {

                            JOptionPane.showMessageDialog(frame,"Unable to open book:\n"+ BookName,"Error",JOptionPane.ERROR_MESSAGE);

                        }

                    }

                    if (evt.getDescription().startsWith("REF:")) {

                        // After "REF:" comes either "PIC" followed by a picture name, or a
                        // reference ID inside some topic.
                        String nextSubstr = new String(evt.getDescription().substring(4));

                        if (nextSubstr.startsWith("PIC")) {

                            String pName = new String(nextSubstr.substring(3));

                            // A picture window that is already open is left alone. Otherwise the
                            // picture is fetched at the frame's size and shown in a window owned
                            // by the topic pane's top-level frame.
                            if (!jxp.isOpen()) {

                               lowResolution = true;

                              hlcJBook.getPicture(BookName,pName,getSize());

                              hlcJBook.showPic((JFrame)topicbody.getRootPane().getParent(),pName);

                            }

                        }

                        else {

                            // target and targetRef are set before displayTopic, so the "page"
                            // event it leads to scrolls to the reference. When the topic is
                            // already current, displayTopic fires that event itself.
                            target = true;

                            targetRef = nextSubstr;

                            int m = hlcJBook.getTopicMatchRef(nextSubstr);

                            if (m > 0) {

                                displayTopic(m);

                            } else if (m == -1) {

                                JOptionPane.showMessageDialog(frame,"Unable to open book:\n"+ BookName,"Error",JOptionPane.ERROR_MESSAGE);

                            }

                        }

                    }

                    if (evt.getDescription().startsWith("BOOK") || evt.getDescription().startsWith("BREF")) {

                        try {

                          // Opening the shelf may throw XKOopsException, which is handled below by
                          // its noLocalDTD flag.
                          hlcjshelf js = new hlcjshelf(callingBookshelf,true,runDir, userDataDirectory);

                            String fileToRun;

                            String bDocNum = new String();

                            String refPoint = new String();

                            boolean ignoreLink = false;

                            if (evt.getDescription().startsWith("BREF")) {

                                // the book is separated from the reference point by the last "/"

                                int lsep = evt.getDescription().lastIndexOf('/');

                                // For "BREF:ABC123/sec4", bDocNum becomes "ABC123" and refPoint
                                // becomes "sec4". substring(5) skips the prefix and the character
                                // after it.
                                refPoint = new String(evt.getDescription().substring(lsep+1));

                                bDocNum = new String(evt.getDescription().substring(5,lsep));

                            }

                            else

                                bDocNum = new String(evt.getDescription().substring(5));

                            // Cloned, so that putting the book's own folder first does not change
                            // pDir for later links.
                            Vector sDir = (Vector)(pDir.clone());

                            sDir.insertElementAt(thisBookPath, 0);

                            // An empty result means that no book with that document number was
                            // found in these folders.
                            fileToRun = new String(js.findFileForBook(sDir,bDocNum,"DOC NUMBER"));

                            if (fileToRun.length() == 0) {

                                if (JOptionPane.showConfirmDialog(frame, "Book with Document No = "+bDocNum+" not found in current shelf:\n("+callingBookshelf+").\n Do you want to search other shelves?","IBM Softcopy Reader",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

                                    // The finder searches with the document number as a prefix
                                    // pattern. If it found several candidates and the user chose
                                    // none, the link is dropped without a further message.
                                    hlcBookFinder tempBookFinder = new hlcBookFinder(sDir, bDocNum + "*", "*", "*", frame);

                                    fileToRun = tempBookFinder.getSelectedFile();

                                    if (fileToRun.length() == 0 && tempBookFinder.getSelectionNo() > 1) {

                                        ignoreLink = true;

                                    }

                                }

                                else {

                                    ignoreLink = true;

                                }

                            }

                            if (fileToRun.length() != 0) {

                                try {

                                    // The new frame opens the book itself through its argument
                                    // constructor. -r makes it show the reference point, and -b
                                    // passes the shelf on.
                                    if (refPoint.length() == 0) {

                                        String [] xargs = {fileToRun, "-b", callingBookshelf};

                                        new hlcBFrame(xargs);

                                    } else {

                                        String [] xargs = {fileToRun, "-r", refPoint, "-b", callingBookshelf};

                                        new hlcBFrame(xargs);

                                    }

                                } catch (Exception e) {

                                    JOptionPane.showMessageDialog(frame,"Publication "+ fileToRun + " could not be opened.","IBM Softcopy Reader",JOptionPane.ERROR_MESSAGE);

                                }

                            } else if (!ignoreLink) {

                                JOptionPane.showMessageDialog(frame,"Could not open book. Book must be in an active shelf.","IBM Softcopy Reader",JOptionPane.WARNING_MESSAGE);

                            }

                        }

                        catch(XKOopsException e) {

                           if (e.noLocalDTD)

                           {

                                JOptionPane.showMessageDialog(frame, "No local DTD was found", "XKS Read Error", JOptionPane.ERROR_MESSAGE);

                           }

                           else {

                             JOptionPane.showMessageDialog(frame, "If the shelf is not corrupted, and upgrading your software to the latest SCR does not resolve the problem,then report the problem to the owner of the shelf", "XKS Error", JOptionPane.ERROR_MESSAGE);

                           }

                        }

                        catch(IOException ex) {

                            JOptionPane.showMessageDialog(null, ex.toString(), "XKS Error", JOptionPane.ERROR_MESSAGE);

                        }

                        catch (Exception ex2)

                        {

                            JOptionPane.showMessageDialog(null, ex2.toString(), "XKS Error", JOptionPane.ERROR_MESSAGE);

                        }

                    }

                    if (evt.getDescription().startsWith("ERR")) {

                        // ERR links show the text after their four-character prefix as a warning.
                        JOptionPane.showMessageDialog(frame,evt.getDescription().substring(4),"IBM Softcopy Reader",JOptionPane.WARNING_MESSAGE);

                    }

                }

            }

        });

        // After a new topic size is set on hlcJBook, the current topic is forced, so its cache
        // file is written again at that size.
        fontSizeChoices.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                JComboBox cb = (JComboBox)e.getSource();

                newSelection = (String)cb.getSelectedItem();

                fontSize = newSelection;

                hlcJBook.resetFontSize(newSelection);

                displayTopic(hlcJBook.getCurrTopic(),true,false);

            }

        });

        // Only the tree uses the TOC size; the topic pane is left unchanged.
        fontSizeChoicesTOC.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                JComboBox cb = (JComboBox)e.getSource();

                newSelectionTOC = (String)cb.getSelectedItem();

                fontSizeTOC = newSelectionTOC;

                tocont.resetFontSize(new Float(newSelectionTOC));

            }

        });

        // A font family change applies to both the tree and the topic, and the topic is rebuilt as
        // it is for a size change.
        fontFamilyChoices.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                JComboBox cb = (JComboBox)e.getSource();

                newFontFamily = (String)cb.getSelectedItem();

                fontFamily = newFontFamily;

                hlcJBook.resetFontFamily(newFontFamily);

                tocont.resetFontFamily(newFontFamily);

                displayTopic(hlcJBook.getCurrTopic(), true, false);

            }

        });

        // Set up option listeners

        exitItem.addActionListener(this);

        placeBookMarkItem.addActionListener(this);

        removeBookMarkItem.addActionListener(this);

        goToBookMarkItem.addActionListener(this);

        newNoteItem.addActionListener(this);

        expandAllItem.addActionListener(this);

        collapseAllItem.addActionListener(this);

        nextTopicButton.addActionListener(this);

        previousTopicButton.addActionListener(this);

        goToPreviousTopicItem.addActionListener(this);

        goToNextTopicItem.addActionListener(this);

        aboutItem.addActionListener(this);

        printButton.addActionListener(this);

        printItem.addActionListener(this);

        bookDescItem.addActionListener(this);

        searchBookItem.addActionListener(this);

        searchButton.addActionListener(this);

        dispSearchResultsItem.addActionListener(this);

        searchResultsButton.addActionListener(this);

        prevMatchButton.addActionListener(this);

        nextMatchButton.addActionListener(this);

        goToPrevTopicMatchItem.addActionListener(this);

        goToNextTopicMatchItem.addActionListener(this);

        goToPrevMatchItem.addActionListener(this);

        goToNextMatchItem.addActionListener(this);

        byTopicsSeenItem.addActionListener(this);

        backButton.addActionListener(this);

        forwardButton.addActionListener(this);

        topicsSeenButton.addActionListener(this);

        selectAllItem.addActionListener(this);

        getStartItem.addActionListener(this);

        usersGuideItem.addActionListener(this);

        helpButton.addActionListener(this);

        deselectAllItem.addActionListener(this);

        byFiguresItem.addActionListener(this);

        byTablesItem.addActionListener(this);

        byIndexItem.addActionListener(this);

        byRevisionsItem.addActionListener(this);

        revisionsButton.addActionListener(this);

        goToTopicIDItem.addActionListener(this);

        notesListButton.addActionListener(this);

        displayNotesItem.addActionListener(this);

        newNoteButton.addActionListener(this);

        copyItem.addActionListener(this);

        preferenceItem.addActionListener(this);

        topicsButton.addActionListener(this);

        byTopicsItem.addActionListener(this);

        openItem.addActionListener(this);

        viewPicInTextItem.addActionListener(this);

        scalePicItem.addActionListener(this);

        DLCompactItem.addActionListener(this);

        oldBuildBookItem.addActionListener(this);

        saveHTMLItem.addActionListener(this);

        // Asks the tree to draw angled lines between parent and child nodes.
        tocont.putClientProperty("JTree.lineStyle", "Angled");

        // wait until we get a book to enable the tree

        Container c = getContentPane();

        tocont.setEnabled(false);

        tocont.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {

                // Only a double click with a selection opens a topic. The node label's first word
                // is the topic ID; see displayMatchingTopic.
                if (evt.getClickCount() == 2 & !tocont.isSelectionEmpty() ) {

                    setCursor(waitCursor);

                    String SelItem = tocont.getLeadSelectionPath().getLastPathComponent().toString();

                    displayMatchingTopic(SelItem);

                    setCursor(defaultCursor);

                }

            }

        });

        addWindowListener(new WindowAdapter() {

            // Does the same cleanup as the Close item: it empties the cache, saves the settings
            // and, in a user's guide frame, fires EXIT_PROPERTY and frees the guide flag. Only a
            // frame started from main ends the process.
            public void windowClosing(WindowEvent e) {

                // Before exiting the program, clean up the cache directory.

                cleanUpCache("*");

                saveCustom();

                if(BookName.equals(usersGuide)) {

                    topicbody.firePropertyChange("EXIT_PROPERTY", false, true);

                    usersGuideOpened = false;

                }

                dispose();

                if (!API)

                    System.exit(0);

            }

        });

        // Backspace goes back in history. A key listener on the frame only receives keys while the
        // frame itself has the focus.
        addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {

                if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {

                    displayTopic(history.goBack(),false,false);

                }

            }

        });



        progressBar.setValue(800);

        progressWin.paintAll(progressWin.getGraphics());

        setJMenuBar(mb);

        c.add(toolbar,"North");

        c.add(p,"Center");

        // The position and size come from br.ini; the defaults are 850 by 600 at the top-left
        // corner.
        setBounds(xPos,yPos,width,height);

        setIconImage(Toolkit.getDefaultToolkit().getImage(runDir + "abook.gif"));

        setVisible(true);

        this.toFront();

    }

    /**
     * Handles every menu item and toolbar button that createInterface registers, by comparing the
     * event source, and shows a wait cursor while it runs. Options that change how topics are
     * built clear the cached HTML before redisplaying, because an existing cache file would
     * otherwise be loaded unchanged.
     */
    public void actionPerformed(ActionEvent e) {

        setCursor(waitCursor);

        Object o = e.getSource();

        // The picture options are read from the check items each time a topic is built, so
        // clearing the cache and forcing a redisplay is enough to apply them.
        if (o.equals(viewPicInTextItem) || o.equals(scalePicItem)) {

            cleanUpCache("html");

            if ( o.equals(scalePicItem) ) {

              // Remembers the user's scaling choice so that it survives books that remove the
              // scale item.
              scalePicturesOrg = scalePicItem.getState();

            }

            if ( hlcJBook != null ) {

                displayTopic(hlcJBook.getCurrTopic(), true, false);

            }

        }

        else if (o.equals(DLCompactItem)) {

            cleanUpCache("html");

            if ( hlcJBook != null ) {

                // The compact setting is copied from the check item only while a book is open.
                DLCompactText = DLCompactItem.isSelected();

                hlcJBook.resetDLCompactText(DLCompactText);

                displayTopic(hlcJBook.getCurrTopic(), true, false);

            }

        }

        else if (o.equals(oldBuildBookItem)) {

            cleanUpCache("html");

            if ( hlcJBook != null ) {

                oldBuildBook = oldBuildBookItem.getState();

                hlcJBook.resetOldBuildBook(oldBuildBook);

                displayTopic(hlcJBook.getCurrTopic(), true, false);

            }

        }

        else if (o.equals(openItem)) {

            hlcbooFilter bookFilter = new hlcbooFilter(".boo","BookManager Books");

            // Starts in a fixed folder, then moves to openDialogDir when one has been saved.
            JFileChooser chooser = new JFileChooser("D:\\books\\books");

            chooser.setDialogTitle("Open Book");

            chooser.addChoosableFileFilter(bookFilter);

            chooser.setFileFilter(bookFilter);

            chooser.setMultiSelectionEnabled(false);

            if (openDialogDir != null && !openDialogDir.equals("")) {

                chooser.setCurrentDirectory(new File(openDialogDir));

            }

            int option = chooser.showOpenDialog(this);

            if(option == JFileChooser.APPROVE_OPTION) {

                // An open search window belongs to the previous book, so it is closed.
                if (searchWindow != null) {

                    searchWindow.closeWindow();

                    searchWindow = null;

                }

                BookName = (chooser.getSelectedFile()!=null ? chooser.getSelectedFile().getPath() : "nothing");

                // The folder is remembered and written to br.ini when the program exits.
                openDialogDir = chooser.getCurrentDirectory().toString();

                openBook(BookName);

                // Restores the saved tree width, which the TOC item may have set to 0.
                sp.setDividerLocation(dividerLocation);

            }

        }

        else if (o.equals(byTopicsItem) || o.equals(topicsButton)) {

            // Collapses the tree pane while the separate TOC dialog is up. EXIT_TOC_PROPERTY later
            // restores the last divider position.
            sp.setDividerLocation(0);

            hlcjTOC jtok = new hlcjTOC(this,tocont.getModel());

            jtok.addPropertyChangeListener(this);

        }

        else if (o.equals(preferenceItem)) {

            new hlcjloc(runDir,userDataDirectory,this);

        }

        else if (o.equals(copyItem)) {

            topicbody.copy();

        }

        else if (o.equals(newNoteButton) || o.equals(newNoteItem)) {

            Rectangle r = getBounds();

            jNote = new hlcjnotes(r,hlcJBook,BookName,-1,runDir);

            jNote.addPropertyChangeListener(this);

        }

        else if (o.equals(displayNotesItem) || o.equals(notesListButton)) {

            Rectangle r = getBounds();

            jNote = new hlcjnotes(r,hlcJBook,BookName,runDir);

            jNote.addPropertyChangeListener(this);

        }

        else if (o.equals(goToTopicIDItem)) {

            hlcjtopicid jtid = new hlcjtopicid(this);

            // An empty ID means the dialog was cancelled or left blank.
            if (!jtid.getTopicID().equals("")) {

                String tID = jtid.getTopicID();

                int m = hlcJBook.getTopicMatchID(tID);

                if (m > 0) {

                    displayTopic(m);

                } else {

                    JOptionPane.showMessageDialog(frame,"Topic "+tID+" not found.","IBM Softcopy Reader",JOptionPane.INFORMATION_MESSAGE);

                }

            }

        }

        else if (o.equals(revisionsButton) || o.equals(byRevisionsItem)) {

                hlcjrevisions jr;

                jr = new hlcjrevisions(this,hlcJBook);

                jr.addPropertyChangeListener(this);

        }

        else if (o.equals(byTablesItem)) {

            hlcJBook.hasThisTopic(hlcJBook.getControlKey("TABLES"));

            hlcjtables jt = new hlcjtables(this,hlcJBook);

            jt.addPropertyChangeListener(this);

        }

        else if (o.equals(byIndexItem)) {

            hlcjindex jx =  new hlcjindex(this,hlcJBook,runDir);

            jx.addPropertyChangeListener(this);

        }

        else if (o.equals(byFiguresItem)) {

            hlcJBook.hasThisTopic(hlcJBook.getControlKey("FIGURES"));

            hlcjfigures fg =  new hlcjfigures(this,hlcJBook);

            fg.addPropertyChangeListener(this);

        }

        else if (o.equals(deselectAllItem)) {

            tocont.deselectAll();

        } else if (o.equals(helpButton) || o.equals(getStartItem)) {

                new hlcgetStart("ReaderHelp.html", runDir, this);

        }

        else if (o.equals(usersGuideItem)) {

            // start up a user's guide hlcbFrame unless it is

            // already open.

            if (!usersGuideOpened) {

                // The static flag keeps at most one user's guide frame open at a time. Closing
                // that frame clears the flag.
                usersGuideOpened = true;

                String[] args = {usersGuide};

                new hlcBFrame(args);

            }

        }

        else if (o.equals(selectAllItem)) {

            tocont.selectAll();

        }

        else if (o.equals(topicsSeenButton) || o.equals(byTopicsSeenItem)) {

            jHistory = new hlctopicHistory(this,hlcJBook,history);

            jHistory.addPropertyChangeListener(this);

        }

        else if (o.equals(backButton)) {

            // history.goBack supplies the topic number. record is false, so moving back does not
            // add to the history.
            displayTopic(history.goBack(),false,false);

        }

        else if (o.equals(forwardButton)) {

            displayTopic(history.goForward(),false,false);

        }

        else if (o.equals(goToNextTopicMatchItem) || o.equals(nextMatchButton)) {

            if (searchWindow != null) {

                // After the move, each of the four topic-match controls is enabled according to
                // whether another match exists in its direction.
                searchWindow.gotoNextMatch();

                goToPrevTopicMatchItem.setEnabled(searchWindow.prevMatchExists());

                prevMatchButton.setEnabled(searchWindow.prevMatchExists());

                goToNextTopicMatchItem.setEnabled(searchWindow.nextMatchExists());

                nextMatchButton.setEnabled(searchWindow.nextMatchExists());

            }

        }

        else if (o.equals(goToNextMatchItem)) {

            if (searchWindow != null) {

                // Hits inside the current topic are anchors named JRSH plus the hit index, so
                // JRSH2 is the third hit. Next stays enabled below the last hit index, and
                // previous stays enabled above 0.
                int hitval = hlcJBook.getNextHitValue();

                if(hitval >= 0) {

                    String srchHitRef = new String("JRSH" + hitval);

                    topicbody.scrollTo(srchHitRef);

                    goToNextMatchItem.setEnabled(hitval < hlcJBook.getLastHitIndex());

                    goToPrevMatchItem.setEnabled(hitval > 0);

                }

            }

        }

        else if (o.equals(goToPrevTopicMatchItem) || o.equals(prevMatchButton)) {

            if (searchWindow != null) {

                searchWindow.gotoPrevMatch();

                goToPrevTopicMatchItem.setEnabled(searchWindow.prevMatchExists());

                prevMatchButton.setEnabled(searchWindow.prevMatchExists());

                goToNextTopicMatchItem.setEnabled(searchWindow.nextMatchExists());

                nextMatchButton.setEnabled(searchWindow.nextMatchExists());

            }

        }

        else if (o.equals(goToPrevMatchItem)) {

            if (searchWindow != null) {

                int hitval = hlcJBook.getPrevHitValue();

                if(hitval >= 0) {

                    String srchHitRef = new String("JRSH" + hitval);

                    topicbody.scrollTo(srchHitRef);

                    goToNextMatchItem.setEnabled(hitval < hlcJBook.getLastHitIndex());

                    goToPrevMatchItem.setEnabled(hitval > 0);

                }

            }

        }

        else if (o.equals(searchResultsButton) || o.equals(dispSearchResultsItem)) {

            if (searchWindow != null)

                searchWindow.showSearchResults();

            // Disabled while the results are shown. EXIT_SEARCH_PROPERTY enables them again when
            // the search had hits.
            dispSearchResultsItem.setEnabled(false);

            searchResultsButton.setEnabled(false);

        }

        else if (o.equals(searchButton) || o.equals(searchBookItem)) {

            if (searchWindow != null) {

                searchWindow.showSearch();

            }

            else

                searchWindow = new hlcsearchBook(this,BookName,runDir,userDataDirectory,sOptions,searchWIDTH,searchHEIGHT);

            searchWindow.addPropertyChangeListener(this);

            dispSearchResultsItem.setEnabled(false);

            searchResultsButton.setEnabled(false);

        }

        else if (o.equals(bookDescItem)) {

            new hlcaboutBook(this,BookName,runDir,userDataDirectory);

        }

        else if (o.equals(printButton) || o.equals(printItem)) {

            doPrint();

        }

        else if (o.equals(aboutItem)) {

            new hlcaboutBox(this);

        }

        else if (o.equals(goToNextTopicItem) || o.equals(nextTopicButton)) {

            // displayTopic enables next and previous only when the neighbouring topic exists.
            displayTopic(hlcJBook.getCurrTopic() + 1);

        }

        else if (o.equals(goToPreviousTopicItem) || o.equals(previousTopicButton)) {

            displayTopic(hlcJBook.getCurrTopic() - 1);

        }

        else if (o.equals(collapseAllItem)) {

            tocont.collapseAll();

        }

        else if (o.equals(expandAllItem)) {

            tocont.expandAll();

        }

        else if (o.equals(goToBookMarkItem)) {

            // getBookMark returns -1 when no bookmark is set.
            int markTopic = hlcJBook.getBookMark();

            if (markTopic > -1)

                displayTopic(markTopic);

        }

        else if (o.equals(removeBookMarkItem)) {

            // The cache is cleared and the current topic is rebuilt, so its HTML is produced again
            // after the bookmark change.
            hlcJBook.removeBookMark();

            cleanUpCache("html");

            displayTopic(hlcJBook.getCurrTopic(),true,false);

            removeBookMarkItem.setEnabled(false);

            goToBookMarkItem.setEnabled(false);

            // Removes the saved "book,topic" entry for bookmarkedTopic when the list contains it.
            String removeBookmarkInfo = new String(BookName + "," + bookmarkedTopic);

            if (bookmarkInfo.indexOf(removeBookmarkInfo)>=0) {

                bookmarkInfo.removeElementAt(bookmarkInfo.indexOf(removeBookmarkInfo));

            }

        }

        else if (o.equals(placeBookMarkItem)) {

            // A book keeps only one bookmark, so its earlier entry is removed before the new one
            // is added.
            if (bookmarkedTopic > 0) {

                String removeBookmarkInfo = new String(BookName + "," + bookmarkedTopic);

                if (bookmarkInfo.indexOf(removeBookmarkInfo)>=0) {

                    bookmarkInfo.removeElementAt(bookmarkInfo.indexOf(removeBookmarkInfo));

                }

            }

            cleanUpCache("html");

            hlcJBook.setBookMark();

            displayTopic(hlcJBook.getCurrTopic(),true,false);

            removeBookMarkItem.setEnabled(true);

            goToBookMarkItem.setEnabled(true);

            bookmarkedTopic = hlcJBook.getCurrTopic();

            String newBookmarkInfo = new String(BookName + "," + bookmarkedTopic);

            if (!bookmarkInfo.contains(newBookmarkInfo)) {

                // The newest bookmark goes first, and entries fall off the end to keep at most
                // MAX_BOOKMARK (4). A fifth bookmark therefore drops the oldest one.
                bookmarkInfo.insertElementAt(newBookmarkInfo,0);

                 if (bookmarkInfo.size() > MAX_BOOKMARK) {

                     while (bookmarkInfo.size()>MAX_BOOKMARK) {

                         bookmarkInfo.removeElementAt(bookmarkInfo.size() - 1);

                     }

                 }

            }

        }

        else if (o.equals(exitItem)) {

            cleanUpCache("*");

            saveCustom();

            if(BookName.equals(usersGuide)) {

                topicbody.firePropertyChange("EXIT_PROPERTY", false, true);

                usersGuideOpened = false;

            }

            dispose();

            if (!API)

                System.exit(0);

        }

        else if (o.equals(saveHTMLItem)) {

            // open FileDialog and write out current HTML to file

            // use the name of the book file as the file name

            hlcbooFilter htmlFilter = new hlcbooFilter(".htm","HTML Files");

            JFileChooser chooser = new JFileChooser();

            chooser.setDialogTitle("Save Topic HTML");

            chooser.addChoosableFileFilter(htmlFilter);

            chooser.setFileFilter(htmlFilter);

            chooser.setMultiSelectionEnabled(false);

            if (openDialogDir != null) {

                chooser.setCurrentDirectory(new File(openDialogDir));

            }

            // The suggested name is built from the book path. Separators become '_'; on Linux the
            // leading '_' from the root is cut, and on Windows the drive colon is removed. For
            // example, topic 7 of C:\books\x.boo gives 7_C_books_x.boo.htm.
            String topicURL = new String(BookName.replace(fsepChar,'_'));

            String topicURLFileName = "";

            if(LINUX) {

                topicURLFileName = topicURL.substring(1);

            }

            else if (topicURL.indexOf(":") >= 0) {

                topicURLFileName = new String(topicURL.substring(0,topicURL.indexOf(":"))+topicURL.substring(topicURL.indexOf(":")+1));

            }

            else {

                topicURLFileName = topicURL;

            }

            topicURLFileName = hlcJBook.getCurrTopic() + "_" + topicURLFileName + ".htm";

            chooser.setSelectedFile(new File(topicURLFileName));

            int option = chooser.showSaveDialog(this);

            if(option == JFileChooser.APPROVE_OPTION) {

                String topicFile = (chooser.getSelectedFile()!=null ? chooser.getSelectedFile().getPath() : "nothing");

                // Adds ".htm" unless the name already ends with .htm or .html in any letter case.
                if (!topicFile.toUpperCase().endsWith(".HTM") && !topicFile.toUpperCase().endsWith(".HTML")) {

                    topicFile += ".htm";

                }

                File topicToSave = new File(topicFile);

                if(!topicToSave.exists()) {

                    try{

                        FileOutputStream otopic = new FileOutputStream(topicToSave);

                        PrintStream untopic = new PrintStream(otopic);

                        untopic.print(hlcJBook.getTopicBody(hlcJBook.getCurrTopic(),viewPicInTextItem.getState(),scalePicItem.getState()));

                        untopic.close();

                        otopic.close();

                    }

                    catch (IOException x) {

                        JOptionPane.showMessageDialog(frame,

                           "Error saving HTML - " + "make sure you have write permission","IBM Softcopy Reader",JOptionPane.WARNING_MESSAGE);

                    }

                }

                else {

                    // The file is overwritten only on Yes (option 0); No and Cancel leave it
                    // alone.
                    int choice = JOptionPane.showConfirmDialog(null, "File exists. OK to overwrite?", "Save Topic", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

                    if(choice == 0) {

                        try {

                            FileOutputStream otopic = new FileOutputStream(topicToSave);

                            PrintStream untopic = new PrintStream(otopic);

                            untopic.print(hlcJBook.getTopicBody(hlcJBook.getCurrTopic(),viewPicInTextItem.getState(),scalePicItem.getState()));

                            untopic.close();

                            otopic.close();

                        }

                        catch (IOException x) {

                            JOptionPane.showMessageDialog(frame,"Error saving HTML - " + "make sure you have write permission","IBM Softcopy Reader",JOptionPane.WARNING_MESSAGE);

                        }

                    }

                }

            }

        }

        setCursor(defaultCursor);

        System.gc();

    }

    /**
     * Shows the topic that contains a reference ID and records it in history. Unlike the link
     * handlers, it also reports a result of 0, where no topic holds the reference.
     */
    public void displayTopicRef(String ref) {

        int m = hlcJBook.getTopicMatchRef(ref);

        if(m > 0)

            displayTopic(m,false,true);

        else if (m == 0)

            JOptionPane.showMessageDialog(frame,"Unable to locate topic for reference "+ref,"Error",JOptionPane.ERROR_MESSAGE);

        else if (m == -1)

            JOptionPane.showMessageDialog(frame,"Unable to open book:\n"+ BookName,"Error",JOptionPane.ERROR_MESSAGE);

    }

    /**
     * The default display: it reuses the cache when possible and records the topic in history.
     */
    public void displayTopic(int tNo) {

        displayTopic(tNo,false,true);

    }

    /**
     * Shows topic tNo through its cache file. If the topic is already current and force is off,
     * nothing loads; only a "page" event is fired, which lets pending print or reference scrolling
     * run. Without force, a missing cache file is written from getTopicBody and loaded, while an
     * existing file is loaded after setTopic. With force, the file is written again, so changed
     * options, notes or highlights take effect. Afterwards the tree selection and the next and
     * previous controls follow the topic that is now current.
     */
    public void displayTopic(int tNo, boolean force, boolean record) {

        if (hlcJBook.getCurrTopic() == tNo && !force) {

            topicbody.firePropertyChange("page", false, true);

        } else {

            try {

                // A topic number outside the book loads nothing and leaves the pane unchanged.
                if (hlcJBook.topicExists(tNo)) {

                    String topicURL = new String(BookName.replace(fsepChar,'_'));

                    String topicURLFileName = new String(topicURL);

                    if(topicURL.indexOf(":") >= 0) {

                        // The drive colon is dropped, so book C:\b\x.boo and topic 4 give
                        // cache\4_C_b_x.boo.html.
                        topicURLFileName = topicURL.substring(0,topicURL.indexOf(":"))+topicURL.substring(topicURL.indexOf(":")+1);

                    }

                    // cached topic file name: <topic number>_<book path>.html

                    topicURL = userDataDirectory + "cache" + fsep + tNo + "_" + topicURLFileName + ".html";

                    File topicHTMLFile = new File(topicURL);

                    // A missing file is written once. Later visits find it and take the branch
                    // that calls setTopic and loads it as it is.
                    if (!topicHTMLFile.exists() && !force) {

                        FileOutputStream otopic = new FileOutputStream(topicHTMLFile);

                        PrintStream untopic = new PrintStream(otopic);

                        untopic.print(hlcJBook.getTopicBody(tNo,viewPicInTextItem.getState(),scalePicItem.getState()));

                        untopic.close();

                        otopic.close();

                        String topicURL2 = new String("file:///" + topicURL.replace(fsepChar,'/'));

                        topicbody.setPage(new URL(topicURL2));

                    } else if (force) {

                        // mark the pane as showing unf.htm (a page load would run in the background), so that setPage below loads the rewritten file

                        topicbody.getDocument().putProperty(javax.swing.text.Document.StreamDescriptionProperty, new URL("file:///" + runDir.replace('\\','/') + "unf.htm"));

                        if(topicHTMLFile.exists())

                            topicHTMLFile.delete();

                        FileOutputStream otopic = new FileOutputStream(topicHTMLFile);

                        PrintStream untopic = new PrintStream(otopic);

                        untopic.print(hlcJBook.getTopicBody(tNo,viewPicInTextItem.getState(),scalePicItem.getState()));

                        untopic.close();

                        otopic.close();

                        // The #JRSH0 anchor points at the first search-hit anchor of the rebuilt
                        // topic.
                        String topicURL2 = new String("file:///" + topicURL.replace(fsepChar,'/') + "#JRSH0");

                        topicbody.setPage(new URL(topicURL2));

                    }

                    else {

                        hlcJBook.setTopic(tNo,viewPicInTextItem.getState(),scalePicItem.getState());

                        topicbody.setPage(new URL("file:///"+topicURL));

                    }

                    // Selects the tree node whose title matches the topic that hlcJBook now treats
                    // as current.
                    tocont.setSelectionMatch(hlcJBook.getTopicTitleText());

                    topicbody.grabFocus();

                }

            } catch (Exception e) {

                e.printStackTrace();

                JOptionPane.showMessageDialog(this,"Error Encountered opening topic","Error",JOptionPane.ERROR_MESSAGE);

            }

            // Only positive topic numbers are added to the history.
            if (record && tNo>0) {

                history.addUnique(tNo);

            }

        }

        boolean nextExists;

        boolean prevExists;

        // Runs on every call, including the path that loads nothing, so the buttons match the
        // current topic; on the last topic, for example, next is disabled.
        nextExists = hlcJBook.topicExists(hlcJBook.getCurrTopic() + 1);

        prevExists = hlcJBook.topicExists(hlcJBook.getCurrTopic() - 1);

        goToNextTopicItem.setEnabled(nextExists);

        nextTopicButton.setEnabled(nextExists);

        goToPreviousTopicItem.setEnabled(prevExists);

        previousTopicButton.setEnabled(prevExists);

        System.gc();

    }

    /**
     * Follows the same flow as displayTopic, but every load appends "#"+scroll so the pane opens
     * at that anchor. When the topic is already current, it scrolls directly instead of firing
     * "page". The figure and table lists use it, because their references name an anchor inside a
     * topic.
     */
    public void displayTopicScroll(int tNo, boolean force, boolean record, String scroll) {

        if (hlcJBook.getCurrTopic() == tNo && !force) {

            topicbody.scrollTo(scroll);

        } else {

            try {

                if (hlcJBook.topicExists(tNo)) {

                    String topicURL = new String(BookName.replace(fsepChar,'_'));

                    String topicURLFileName = new String(topicURL);

                    if(topicURL.indexOf(":") >= 0) {

                            topicURLFileName = topicURL.substring(0,topicURL.indexOf(":"))+topicURL.substring(topicURL.indexOf(":")+1);

                    }

                    // cached topic file name: <topic number>_<book path>.html

                    topicURL = userDataDirectory + "cache" + fsep + tNo + "_" + topicURLFileName + ".html";

                    File topicHTMLFile = new File(topicURL);

                    if (!topicHTMLFile.exists() && !force) {

                        FileOutputStream otopic = new FileOutputStream(topicHTMLFile);

                        PrintStream untopic = new PrintStream(otopic);

                        untopic.print(hlcJBook.getTopicBody(tNo,viewPicInTextItem.getState(),scalePicItem.getState()));

                        untopic.close();

                        otopic.close();

                        String topicURL2 = new String("file:///" + topicURL.replace(fsepChar,'/'));

                        // For example, scroll "F3" on topic 5 loads the cache file URL ending in
                        // 5_x.boo.html#F3.
                        topicbody.setPage(new URL(topicURL2+"#"+scroll));

                    } else if (force) {

                        // mark the pane as showing unf.htm (a page load would run in the background), so that setPage below loads the rewritten file

                        topicbody.getDocument().putProperty(javax.swing.text.Document.StreamDescriptionProperty, new URL("file:///" + runDir.replace('\\','/') + "unf.htm"));

                        if(topicHTMLFile.exists())

                            topicHTMLFile.delete();

                        FileOutputStream otopic = new FileOutputStream(topicHTMLFile);

                        PrintStream untopic = new PrintStream(otopic);

                        untopic.print(hlcJBook.getTopicBody(tNo,viewPicInTextItem.getState(),scalePicItem.getState()));

                        untopic.close();

                        otopic.close();

                        String topicURL2 = new String("file:///" + topicURL.replace(fsepChar,'/'));

                        topicbody.setPage(new URL(topicURL2+"#"+scroll));

                    } else {

                        hlcJBook.setTopic(tNo,viewPicInTextItem.getState(),scalePicItem.getState());

                        topicbody.setPage(new URL("file:///"+topicURL+"#"+scroll));

                    }

                    tocont.setSelectionMatch(hlcJBook.getTopicTitleText());

                    topicbody.grabFocus();

                }

            } catch (Exception e) {

                e.printStackTrace();

                JOptionPane.showMessageDialog(this,"Error Encountered opening topic","Error",JOptionPane.ERROR_MESSAGE);

            }

            if (record && tNo>0) {

                history.addUnique(tNo);

            }

        }

        boolean nextExists;

        boolean prevExists;

        nextExists = hlcJBook.topicExists(hlcJBook.getCurrTopic() + 1);

        prevExists = hlcJBook.topicExists(hlcJBook.getCurrTopic() - 1);

        goToNextTopicItem.setEnabled(nextExists);

        nextTopicButton.setEnabled(nextExists);

        goToPreviousTopicItem.setEnabled(prevExists);

        previousTopicButton.setEnabled(prevExists);

        System.gc();

    }



    /**
     * Opens a topic from a tree node label and records it in history.
     */
    private int displayMatchingTopic(String topicName) {

        return displayMatchingTopic(topicName,false,true);

    }

    /**
     * The topic ID is the label up to its first space, so "1.2 Getting started" looks up "1.2"; a
     * label without a space is used whole. The lookup result is returned: a positive value was
     * shown, -1 is reported here as an unreadable book, and 0 shows nothing.
     */
    private int displayMatchingTopic(String topicName,boolean force, boolean record) {

        int m;

        if(topicName.indexOf(" ") < 0) {

            // no space in topicname

            m = hlcJBook.getTopicMatchID(topicName);

        } else {

            m = hlcJBook.getTopicMatchID(topicName.substring(0,topicName.indexOf(" ")));

        }

        if (m > 0) {

            displayTopic(m,force,record);

        } else if (m == -1) {

            JOptionPane.showMessageDialog(frame,"Unable to open book:\n"+ BookName,"Error",JOptionPane.ERROR_MESSAGE);

        }

       return m;

    }

    /**
     * Receives the named events from the notes, TOC, search, index, revision, figure, table and
     * topics-seen dialogs, and turns each into a topic display or a change of menu state. Each
     * name is tested on its own.
     */
    public void propertyChange(PropertyChangeEvent evt) {

        // A notes dialog asks for a new note; -1 opens an empty one, as the New Note item does.
        if(evt.getPropertyName().equals("NEW_PROPERTY")) {

            Rectangle r = getBounds();

            jNote = new hlcjnotes(r,hlcJBook,BookName,-1,runDir);

            jNote.addPropertyChangeListener(this);

        }

        // A saved note changes the topic, so the topic is rebuilt, and the notes list controls
        // follow whether the book has notes now.
        if(evt.getPropertyName().equals("SAVE_PROPERTY")) {

            displayTopic(hlcJBook.getCurrTopic(),true,false);

            displayNotesItem.setEnabled(hlcJBook.hasNotes());

            notesListButton.setEnabled(hlcJBook.hasNotes());

        }

        if(evt.getPropertyName().equals("TOC_PROPERTY")) {

            String SelItem = (String)evt.getNewValue();

            displayMatchingTopic(SelItem);

        }

        // getLastDividerLocation gives the position the divider had before the TOC item set it to
        // 0.
        if(evt.getPropertyName().equals("EXIT_TOC_PROPERTY")) {

            sp.setDividerLocation(sp.getLastDividerLocation());

        }

        // The new value is the hit count. The results can be shown again only when there was at
        // least one hit.
        if (evt.getPropertyName().equals("EXIT_SEARCH_PROPERTY")) {

            int hitCount = ((Integer)evt.getNewValue()).intValue();

            boolean hasHits = (hitCount > 0);

            dispSearchResultsItem.setEnabled(hasHits);

            searchResultsButton.setEnabled(hasHits);

        }

        if (evt.getPropertyName().equals("EXIT_SIZE_PROPERTY_BOOK")) {

            searchWIDTH = new Integer(((Dimension)evt.getNewValue()).width).toString();

            searchHEIGHT = new Integer(((Dimension)evt.getNewValue()).height).toString();

        }

        if (evt.getPropertyName().equals("SEARCH_OPTIONS_PROPERTY")) {

            sOptions = (String)evt.getNewValue();

        }

        // When the run has hits, highlighting is turned on for the search token and the current
        // topic is forced so the hit anchors are built. Next match in topic is enabled only when
        // the last hit index is above 0, which means more than one hit.
        if (evt.getPropertyName().equals("SEARCH_RUN_PROPERTY")) {

            int hitCount = ((Integer)evt.getNewValue()).intValue();

            boolean hasHits = (hitCount > 0);

            nextMatchButton.setEnabled(hasHits);

            goToNextTopicMatchItem.setEnabled(hasHits);

            if(hasHits) {

                hlcJBook.setSearchHighlight(true, searchWindow.getSearchToken());

                displayTopic(hlcJBook.getCurrTopic(),true, false);

                goToNextMatchItem.setEnabled(hlcJBook.getLastHitIndex() > 0);

            }

        }

        if (evt.getPropertyName().equals("INDEX_PROPERTY")) {

            if(((String)evt.getNewValue()).startsWith("TOCI:")) {

                int topicID = hlcJBook.getTopicMatchID(((String)evt.getNewValue()).substring(5));

                if (topicID > 0) {

                    displayTopic(topicID);

                }

                else if (topicID == -1) {

                    JOptionPane.showMessageDialog(frame,"Unable to open book:\n"+ BookName,"Error",JOptionPane.ERROR_MESSAGE);

                }

            }

        }

        if (evt.getPropertyName().equals("SEARCH_HIT_PROPERTY")) {

            String SelItem = (String)evt.getNewValue();

            // A null value means no hit was selected.
            if(!(SelItem == null)) {

                hlcJBook.setSearchHighlight(true, searchWindow.getSearchToken());

                // Forced, because highlighting changes the topic's HTML, and recorded, because the
                // user moved to another topic.
                displayMatchingTopic(SelItem,true,true);

                prevMatchButton.setEnabled(searchWindow.prevMatchExists());

                nextMatchButton.setEnabled(searchWindow.nextMatchExists());

                goToPrevTopicMatchItem.setEnabled(searchWindow.prevMatchExists());

                goToNextTopicMatchItem.setEnabled(searchWindow.nextMatchExists());

                goToNextMatchItem.setEnabled(hlcJBook.getLastHitIndex() > 0);

            }

        }

        if (evt.getPropertyName().equals("RESET_SEARCH_PROPERTY")) {

            prevMatchButton.setEnabled(false);

            nextMatchButton.setEnabled(false);

            goToPrevTopicMatchItem.setEnabled(false);

            goToNextTopicMatchItem.setEnabled(false);

            goToNextMatchItem.setEnabled(false);

            goToPrevMatchItem.setEnabled(false);

        }

        if (evt.getPropertyName().equals("SELECTED_PROPERTY")) {

            int tnumber = ((Integer)evt.getNewValue()).intValue();

            displayTopic(tnumber,false,false);

        }

        if (evt.getPropertyName().equals("REFRESH_PROPERTY")) {

             // the delete moved the numbers of the later notes, which other cached topics link to,
             // so every topic is written again; cleanUpCache closes no search window here

             hlcsearchBook openSearchWindow = searchWindow;

             searchWindow = null;

             cleanUpCache("html");

             searchWindow = openSearchWindow;

             // The new value names the topic to show again. It is forced so its cache file is
             // written after the clear.
             int m = hlcJBook.getTopicMatchID((String)evt.getNewValue());

             if(m > 0)

                 displayTopic(m,true,false);

             else if (m == -1)

                 JOptionPane.showMessageDialog(frame,"Unable to open book:\n"+ BookName,"Error",JOptionPane.ERROR_MESSAGE);

        }

        if (evt.getPropertyName().equals("NOTE_PROPERTY")) {

             int m = hlcJBook.getTopicMatchID((String)evt.getNewValue());

             if(m > 0)

                 displayTopic(m);

             else if (m == -1)

                 JOptionPane.showMessageDialog(frame,"Unable to open book:\n"+ BookName,"Error",JOptionPane.ERROR_MESSAGE);

        }

        // After a deletion the topic is rebuilt, and both notes-list controls are disabled.
        if (evt.getPropertyName().equals("DELETE_PROPERTY")) {

             int m = hlcJBook.getTopicMatchID((String)evt.getNewValue());

             if(m > 0)

                 displayTopic(m,true,false);

             else if (m == -1)

                 JOptionPane.showMessageDialog(frame,"Unable to open book:\n"+ BookName,"Error",JOptionPane.ERROR_MESSAGE);

              displayNotesItem.setEnabled(false);

              notesListButton.setEnabled(false);

        }

        if(evt.getPropertyName().equals("REVISION_PROPERTY")) {

            // The value's string form is parsed, so "12" shows topic 12. Values of 0 or below are
            // ignored.
            int tnumber = new Integer(evt.getNewValue().toString()).intValue();

            if(tnumber > 0)

                displayTopic(tnumber);

        }

        if(evt.getPropertyName().equals("FIGURE_PROPERTY")) {

            String figRef = (evt.getNewValue().toString());

            // The first four characters of the value are skipped. The rest is both the reference
            // to look up and the anchor to scroll to.
            int refTopic = hlcJBook.getTopicMatchRef(figRef.substring(4));

            if(refTopic > 0)

                displayTopicScroll(refTopic,false,true,figRef.substring(4));

            else if (refTopic == -1)

                JOptionPane.showMessageDialog(frame,"Unable to open book:\n"+ BookName,"Error",JOptionPane.ERROR_MESSAGE);

        }

        if(evt.getPropertyName().equals("TABLE_PROPERTY")) {

            String tabRef = (evt.getNewValue().toString());

            int refTopic = hlcJBook.getTopicMatchRef(tabRef.substring(4));

            if(refTopic > 0)

                displayTopicScroll(refTopic,false,true,tabRef.substring(4));

            else if (refTopic == -1)

                JOptionPane.showMessageDialog(frame,"Unable to open book:\n"+ BookName,"Error",JOptionPane.ERROR_MESSAGE);

        }

    }

    /**
     * Asks which topics to print and prepares the pane. "Current" fires "page" at once, so the
     * listener opens the print dialog. "Selected" and "Range" write the chosen topics into one
     * temporary HTML file in the cache and load it, and the print dialog runs from the "page"
     * event of that load. Every printing choice first sets print to the current topic, which the
     * listener shows again after printing. "Range" is offered only when two or more tree nodes are
     * selected.
     */
    private void doPrint() {

        if(tocont.getSelectionCount() < 2) {

            Object[] options = { "Current", "Selected",  "Cancel"};

            int selectedValue = JOptionPane.showOptionDialog(null, "Print which topics?","Print",JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);

            if(selectedValue == 0) {

                // print current

                print = hlcJBook.getCurrTopic();

                // The footer is the book's file name after the last separator, for example x.boo.
                topicbody.setFooters(BookName.substring(BookName.lastIndexOf(fsepChar)+1), " ");

                topicbody.firePropertyChange("page", false, true);

            }

            else if (selectedValue == 1) {

                print = hlcJBook.getCurrTopic();

                topicbody.setFooters(BookName.substring(BookName.lastIndexOf(fsepChar)+1), " ");

                if(tocont.getSelectionCount() > 0) {

                TreePath[] highlightedTopics = tocont.getSelectionPaths();

                    String SelItem = new String();

                    // The current time is put into the temporary file name so that successive
                    // prints write different files.
                    SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddhhmmss");

                    Date currentTime = new Date();

                    String addUniqueness = formatter.format(currentTime);

                    try {

                        String tempfileName = new String(userDataDirectory + "cache" + fsep + "temp" + addUniqueness + ".html");

                        FileOutputStream ptopic = new FileOutputStream(tempfileName);

                        PrintStream uptopic = new PrintStream(ptopic);

                        for(int m=0; m<highlightedTopics.length;m++) {

                            SelItem = highlightedTopics[m].getLastPathComponent().toString();

                            // Uses the same first-word lookup as displayMatchingTopic; topics that
                            // are not found are skipped.
                            int q = hlcJBook.getTopicMatchID(SelItem.substring(0,SelItem.indexOf(" ")));

                            if(q > 0) {

                                if (m == 0) {

                                    // The topic bodies are joined inside one body that uses the
                                    // user's font size and family, separated by horizontal rules.
                                    // The four-argument getTopicBody is used for these combined
                                    // pages.
                                    uptopic.print("<HTML><BODY style=\"font-size:" + fontSize +";font-family:"+ fontFamily + "\">" +

                                    hlcJBook.getTopicBody(q,viewPicInTextItem.getState(),scalePicItem.getState(),false));

                                }

                                else if (m == highlightedTopics.length-1) {

                                    uptopic.print("\n<HR>\n" + hlcJBook.getTopicBody(q,viewPicInTextItem.getState(),scalePicItem.getState(),false)+"</BODY></HTML>");

                                }

                                else

                                    uptopic.print("\n<HR>\n" + hlcJBook.getTopicBody(q,viewPicInTextItem.getState(),scalePicItem.getState(),false));

                            }

                        }

                        uptopic.close();

                        ptopic.close();

                        topicbody.setPage(new URL("file:///" + tempfileName));

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            }

            // otherwise cancelled: do nothing

        }

        else {

            // > 1 selections in tree

            Object[] options = { "Current", "Selected", "Range", "Cancel"};

            int selectedValue = JOptionPane.showOptionDialog(null, "Print which topics?","Print",JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);

            if(selectedValue == 0) {

                // print current

                print = hlcJBook.getCurrTopic();

                topicbody.setFooters(BookName.substring(BookName.lastIndexOf(fsepChar)+1), " ");

                topicbody.firePropertyChange("page", false, true);

            }

            else if (selectedValue == 1) {

                // print selected option

                print = hlcJBook.getCurrTopic();

                topicbody.setFooters(BookName.substring(BookName.lastIndexOf(fsepChar)+1), " ");

                if(tocont.getSelectionCount() > 0) {

                    TreePath[] highlightedTopics = tocont.getSelectionPaths();

                    Vector topicIDVector = new Vector();

                    for (int i = 0; i < highlightedTopics.length; i++) {

                        String topicString = highlightedTopics[i].getLastPathComponent().toString();

                        topicIDVector.addElement(new Integer(hlcJBook.getTopicMatchID(topicString.substring(0,topicString.indexOf(" ")))));

                    }

                    // sort topicIDVector

                    topicIDVector = sortTopics(topicIDVector);

                    // print selected

                    SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddhhmmss");

                    Date currentTime = new Date();

                    String addUniqueness = formatter.format(currentTime);

                    try {

                        String tempfileName = new String(userDataDirectory + "cache" + fsep + "temp" + addUniqueness + ".html");

                        FileOutputStream ptopic = new FileOutputStream(tempfileName);

                        PrintStream uptopic = new PrintStream(ptopic);

                        for(int m=0; m<topicIDVector.size();m++) {

                            int q = ((Integer)topicIDVector.elementAt(m)).intValue();

                            if(q > 0){

                                if (m == 0) {

                                    uptopic.print("<HTML><BODY style=\"font-size:" + fontSize + ";font-family:"+ fontFamily + "\">" +

                                    hlcJBook.getTopicBody(q,viewPicInTextItem.getState(),scalePicItem.getState(),false));

                                }

                                else if (m == highlightedTopics.length-1) {

                                    uptopic.print("\n<HR>\n" + hlcJBook.getTopicBody(q,viewPicInTextItem.getState(),scalePicItem.getState(),false)+"</BODY></HTML>");

                                }

                                else

                                    uptopic.print("\n<HR>\n" + hlcJBook.getTopicBody(q,viewPicInTextItem.getState(),scalePicItem.getState(),false));

                            }

                        }

                        uptopic.close();

                        ptopic.close();

                        topicbody.setPage(new URL("file:///" + tempfileName));

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            }

            // user wants to print a range of topics.

            else if (selectedValue == 2) {

                print = hlcJBook.getCurrTopic();

                topicbody.setFooters(BookName.substring(BookName.lastIndexOf(fsepChar)+1), " ");

                if(tocont.getSelectionCount() > 0) {

                TreePath[] highlightedTopics = tocont.getSelectionPaths();

                    Vector topicIDVector = new Vector();

                    for (int i = 0; i < highlightedTopics.length; i++) {

                        String topicString = highlightedTopics[i].getLastPathComponent().toString();

                        topicIDVector.addElement(new Integer(hlcJBook.getTopicMatchID(topicString.substring(0,topicString.indexOf(" ")))));

                    }

                    // sort topicIDVector

                    topicIDVector = sortTopics(topicIDVector);

                    // print every topic from each selected topic up to the next selected one

                    SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddhhmmss");

                    Date currentTime = new Date();

                    String addUniqueness = formatter.format(currentTime);

                    try {

                        String tempfileName = new String(userDataDirectory + "cache" + fsep + "temp" + addUniqueness + ".html");

                        userDataDirectory = getUserDataDirectory("");

                        FileOutputStream ptopic = new FileOutputStream(tempfileName);

                        PrintStream uptopic = new PrintStream(ptopic);

                        // For each selected topic q, every topic from q up to the next selected
                        // topic, not including it, is printed. Selections 3 and 7 therefore print
                        // 3, 4, 5 and 6, then 7.
                        for(int m=0; m<topicIDVector.size();m++) {

                            int q = ((Integer)topicIDVector.elementAt(m)).intValue();

                            int qq;

                            // The last selection has no successor, so qq equals q and only that
                            // topic itself is printed.
                            if ((m+1)<topicIDVector.size())

                                qq = ((Integer)topicIDVector.elementAt(m+1)).intValue();

                            else

                                qq = q;

                            if(q > 0){

                                if (m == 0) {

                                    uptopic.print("<HTML><BODY style=\"font-size:" + fontSize +";font-family:"+ fontFamily + "\">" +

                                    hlcJBook.getTopicBody(q,viewPicInTextItem.getState(),scalePicItem.getState(),false));

                                    q++;

                                    while(q < qq) {

                                        uptopic.print("\n<HR>\n"+hlcJBook.getTopicBody(q,viewPicInTextItem.getState(),scalePicItem.getState(),false));

                                        q++;

                                    }

                                }

                                else if (m == highlightedTopics.length-1) {

                                    uptopic.print("\n<HR>\n" + hlcJBook.getTopicBody(q,viewPicInTextItem.getState(),scalePicItem.getState(),false)+"</BODY></HTML>");

                                }

                                else {

                                    uptopic.print("\n<HR>\n" + hlcJBook.getTopicBody(q,viewPicInTextItem.getState(),scalePicItem.getState(),false));

                                    q++;

                                    while(q < qq) {

                                        uptopic.print("\n<HR>\n"+hlcJBook.getTopicBody(q,viewPicInTextItem.getState(),scalePicItem.getState(),false));

                                        q++;

                                    }

                                }

                            }

                        }

                        uptopic.close();

                        ptopic.close();

                        topicbody.setPage(new URL("file:///" + tempfileName));

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            }

            // otherwise cancelled: do nothing

        }

    }

    /**
     * Opens a new search window with the given flags and runs the search at once, as the -s option
     * asks. The results controls stay disabled until the search window reports back.
     */
    private void searchFor(String settings, String arguments,String topichit) {

        searchWindow = new hlcsearchBook(this,BookName,runDir,userDataDirectory,settings,searchWIDTH,searchHEIGHT);

        searchWindow.addPropertyChangeListener(this);

        searchWindow.execSearch(settings,arguments,topichit);

        dispSearchResultsItem.setEnabled(false);

        searchResultsButton.setEnabled(false);

    }

    /**
     * Deletes cached files. "*" removes everything in the cache folder; any other value removes
     * only names ending in "html", which covers topic files, print pages and redirect.html. When
     * the folder exists, an open search window is closed and dropped first.
     */
    private void cleanUpCache(String what) {

        // Reads the static folder again; getUserDataDirectory works it out only while it is still
        // empty.
        userDataDirectory = getUserDataDirectory("");

        File cacheDir = new File(userDataDirectory + "cache");

        if(cacheDir.exists()) {

            if(searchWindow != null) {

                searchWindow.closeWindow();

                searchWindow = null;

            }

            if(what.equals("*")) {

                java.io.File cacheFiles[] = cacheDir.listFiles();

                for(int i=0;i<cacheFiles.length; i++) {

                    cacheFiles[i].delete();

                }

            }

            else {

                java.io.File cacheFiles[] = cacheDir.listFiles();

                for(int i=0;i<cacheFiles.length; i++) {

                    if(cacheFiles[i].toString().endsWith("html"))

                        cacheFiles[i].delete();

                }

            }

        }

    }

    /**
     * Creates the toolbar buttons with icons from runDir and their tooltips, and disables every
     * button except Help until a book opens. It then adds the font combo boxes, preselected to the
     * values read from br.ini.
     */
    private void setToolBar() {

        toolbar.setFloatable(false);

        topicsButton = new JButton();

        topicsButton.setIcon(new ImageIcon(runDir + "listotop.gif"));

        topicsButton.setToolTipText("All Topics");

        revisionsButton = new JButton();

        revisionsButton.setIcon(new ImageIcon(runDir + "revision.gif"));

        revisionsButton.setToolTipText("Revisions");

        topicsSeenButton = new JButton();

        topicsSeenButton.setIcon(new ImageIcon(runDir + "topsseen.gif"));

        topicsSeenButton.setToolTipText("Topics Seen");

        backButton = new JButton();

        backButton.setIcon(new ImageIcon(runDir + "left3white.gif"));

        backButton.setToolTipText("Back");

        forwardButton = new JButton();

        forwardButton.setIcon(new ImageIcon(runDir + "right3white.gif"));

        forwardButton.setToolTipText("Forward");

        previousTopicButton = new JButton();

        previousTopicButton.setIcon(new ImageIcon(runDir + "prevtop.gif"));

        previousTopicButton.setToolTipText("Previous Topic");

        nextTopicButton = new JButton();

        nextTopicButton.setIcon(new ImageIcon(runDir + "nexttop.gif"));

        nextTopicButton.setToolTipText("Next Topic");

        searchButton = new JButton();

        searchButton.setIcon(new ImageIcon(runDir + "smallsearch.gif"));

        searchButton.setToolTipText("Search");

        searchResultsButton = new JButton();

        searchResultsButton.setIcon(new ImageIcon(runDir + "srchres.gif"));

        searchResultsButton.setToolTipText("Search Results");

        prevMatchButton = new JButton();

        prevMatchButton.setIcon(new ImageIcon(runDir + "prevsrch.gif"));

        prevMatchButton.setToolTipText("Previous Search Match");

        nextMatchButton = new JButton();

        nextMatchButton.setIcon(new ImageIcon(runDir + "nextsrch.gif"));

        nextMatchButton.setToolTipText("Next Search Match");

        newNoteButton = new JButton();

        newNoteButton.setIcon(new ImageIcon(runDir + "creatnot.gif"));

        newNoteButton.setToolTipText("New Note");

        notesListButton = new JButton();

        notesListButton.setIcon(new ImageIcon(runDir + "notelist.gif"));

        notesListButton.setToolTipText("Notes List");

        printButton = new JButton();

        printButton.setIcon(new ImageIcon(runDir + "prnttext.gif"));

        printButton.setToolTipText("Print");

        helpButton = new JButton();

        helpButton.setIcon(new ImageIcon(runDir + "help.gif"));

        helpButton.setToolTipText("Help");

        topicsButton.setEnabled(false);

        revisionsButton.setEnabled(false);

        topicsSeenButton.setEnabled(false);

        backButton.setEnabled(false);

        forwardButton.setEnabled(false);

        previousTopicButton.setEnabled(false);

        nextTopicButton.setEnabled(false);

        searchButton.setEnabled(false);

        searchResultsButton.setEnabled(false);

        prevMatchButton.setEnabled(false);

        nextMatchButton.setEnabled(false);

        newNoteButton.setEnabled(false);

        notesListButton.setEnabled(false);

        printButton.setEnabled(false);

        fontSizeChoices.setEditable(false);

        fontSizeChoices.setSelectedItem(fontSize);

        fontSizeChoices.setAlignmentX(Component.LEFT_ALIGNMENT);

        fontSizeChoices.setPreferredSize(new Dimension(45, 22));

        fontSizeChoicesTOC.setEditable(false);

        fontSizeChoicesTOC.setSelectedItem(fontSizeTOC);

        fontSizeChoicesTOC.setAlignmentX(Component.LEFT_ALIGNMENT);

        fontSizeChoicesTOC.setPreferredSize(new Dimension(45, 22));

        fontFamilyChoices.setEditable(false);

        fontFamilyChoices.setSelectedItem(fontFamily);

        fontFamilyChoices.setAlignmentX(Component.LEFT_ALIGNMENT);

        fontFamilyChoices.setPreferredSize(new Dimension(150, 22));

        toolbar.add(topicsButton);

        toolbar.add(revisionsButton);

        toolbar.add(topicsSeenButton);

        toolbar.addSeparator();

        toolbar.add(backButton);

        toolbar.add(forwardButton);

        toolbar.addSeparator();

        toolbar.add(previousTopicButton);

        toolbar.add(nextTopicButton);

        toolbar.addSeparator();

        toolbar.add(searchButton);

        toolbar.add(searchResultsButton);

        toolbar.add(prevMatchButton);

        toolbar.add(nextMatchButton);

        toolbar.addSeparator();

        toolbar.add(newNoteButton);

        toolbar.add(notesListButton);

        toolbar.addSeparator();

        toolbar.add(printButton);

        toolbar.addSeparator();

        toolbar.add(helpButton);

        // font choices, right-aligned in the toolbar

        JPanel pPpP = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        JLabel fontFamilyLabel = new JLabel("          Font  ");

        pPpP.add(fontFamilyLabel);

        pPpP.add(fontFamilyChoices);

        JLabel fontSizeLabelTOC = new JLabel("  TOC Size  ");

        pPpP.add(fontSizeLabelTOC);

        pPpP.add(fontSizeChoicesTOC);

        JLabel fontSizeLabel = new JLabel("  Topic Size  ");

        pPpP.add(fontSizeLabel);

        pPpP.add(fontSizeChoices);

        toolbar.add(pPpP);

    }

    /**
     * Opens a book. It clears the whole cache, creates a new hlcJBook with the saved display
     * settings, and reads the file's version bytes to decide whether picture scaling applies. On
     * success it fills the tree, restores this book's bookmark or shows topic 1, enables the
     * controls that need a book, and adds the book to the recent list. It returns the code from
     * jbOpen, where 0 means opened, or -1 when the file header cannot be read.
     */
    public int openBook(String Name) {

        cleanUpCache("*");

        // Cleared so that the previous book's bookmark is not carried over.
        bookmarkedTopic = -1;

        setBookName(Name);

        if (Name.equals(usersGuide)){

            usersGuideOpened = true;

        } else {

            usersGuideOpened = false;

        }

        System.out.println("Name is " + Name + "\nrunDir -->" +runDir);

        // The frame's current size is passed to the new book.
        hlcJBook = new hlcjbook(Name,getSize(),runDir, userDataDirectory);

        hlcJBook.resetFontSize(fontSize);

        hlcJBook.resetFontFamily(fontFamily);

        hlcJBook.resetDLCompactText(DLCompactText);

        hlcJBook.resetOldBuildBook(oldBuildBook);

        hlcJBook.setDebug(debug);

        System.out.println("1 book name is " + Name + " Version is " + hlcJBook.jbGetjVersion());

        tocont.clear();

        int openCode = hlcJBook.jbOpen();

        System.out.println("2 book name is " + Name + " Version is " + hlcJBook.jbGetjVersion());

        // The first two bytes times 4096 give the offset of the version block; a value of 3 gives
        // 12288. Eight bytes and then one byte are skipped there before the two bytes compared
        // below.
        try (RandomAccessFile myBook = new RandomAccessFile(Name,"r")) {

            int locVersionInfo = myBook.readUnsignedShort();

            locVersionInfo = locVersionInfo * 4096;

            myBook.getFilePointer();

            myBook.seek(locVersionInfo);

            myBook.readLong();

            myBook.readUnsignedByte();

            int archType = myBook.readUnsignedByte();

            int archSub = myBook.readUnsignedByte();

            // When the two bytes are 1 and 0, the scale item is unchecked and removed, and its
            // previous state is saved once in scalePicturesOrg. For any other book the item is
            // added back with that saved state.
            if ((archType == 1) && (archSub == 0)) {

                if (!book14) {

                    scalePicturesOrg = scalePicItem.getState();

                    book14 = true;

                }

               scalePicItem.setSelected(false);

               imagesMenu.remove(scalePicItem);

            } else {

                imagesMenu.add(scalePicItem);

                scalePicItem.setSelected(scalePicturesOrg);

            }

        } catch (IOException doh) {

            JOptionPane.showMessageDialog(null, "Error reading book information.", "IBM Softcopy Reader", JOptionPane.ERROR_MESSAGE);

            doh.printStackTrace();

            return -1;

        }

        if (openCode == 0) {

            hlcJBook.jbExport();

            TOC = hlcJBook.getToc();

            // The older-build setting comes from the book's version string, and this replaces
            // whatever was chosen before.
            oldBuildBook = isOldBuildBook();

            oldBuildBookItem.setSelected(oldBuildBook);

            hlcJBook.resetOldBuildBook(oldBuildBook);

            String STitle = hlcJBook.jbGetjStitle();

            super.setTitle(Name +": "+STitle +" - IBM Softcopy Reader");

            tocont.setRoot(STitle);

            for (int k=0;k<TOC.size();k++) {

                tocont.addNewItem(((hlcjitem)TOC.elementAt(k)).getTitleText(),((hlcjitem)TOC.elementAt(k)).getLevel());

            }

            tocont.setBTreeModel();

            history = new hlcjhistory();

            // Row 1 is the first topic under the root title.
            tocont.setSelectionRow(1);

            // reset the bookmark info

            if (bookmarkInfo.size()>0) {

                String tempBI = new String();

                for(int i=0;i<bookmarkInfo.size(); i++) {

                    tempBI = bookmarkInfo.elementAt(i).toString();

                    // Entries are matched on a case-insensitive prefix of the book path, and the
                    // last match wins; "C:\B\X.BOO,12" sets bookmarkedTopic to 12.
                    if (tempBI.toUpperCase().startsWith(BookName.toUpperCase())) {

                        bookmarkedTopic = new Integer(tempBI.substring(tempBI.indexOf(',')+1)).intValue();

                    }

                }

            }

            if (bookmarkedTopic>-1) {

                // check to see if the bookmark is on bookmarkInfo

                String checkBookmark = new String(BookName + "," + bookmarkedTopic);

                // When the exact "book,topic" entry exists, the bookmark is set in the book and
                // its topic is shown, forced.
                if (bookmarkInfo.contains(checkBookmark)) {

                    hlcJBook.setBookMark(bookmarkedTopic);

                    displayTopic(bookmarkedTopic,true,false);

                    removeBookMarkItem.setEnabled(true);

                    goToBookMarkItem.setEnabled(true);

                }

            } else if (initTopic){

                hlcJBook.resetFontSize(fontSize);

                hlcJBook.resetFontFamily(fontFamily);

                // Skipped when initTopic is false, because parseArgs will show the requested topic
                // instead.
                displayTopic(1);

            }

            bookDescItem.setEnabled(true);

            placeBookMarkItem.setEnabled(true);

            expandAllItem.setEnabled(true);

            collapseAllItem.setEnabled(true);

            byTopicsSeenItem.setEnabled(true);

            topicsSeenButton.setEnabled(true);

            backButton.setEnabled(true);

            forwardButton.setEnabled(true);

            searchBookItem.setEnabled(true);

            searchButton.setEnabled(true);

            nextTopicButton.setEnabled(true);

            goToNextTopicItem.setEnabled(true);

            selectAllItem.setEnabled(true);

            deselectAllItem.setEnabled(true);

            topicsButton.setEnabled(true);

            byTopicsItem.setEnabled(true);

            saveHTMLItem.setEnabled(true);

            byFiguresItem.setEnabled(hlcJBook.hasThisTopic(hlcJBook.getControlKey("FIGURES")));

            byTablesItem.setEnabled(hlcJBook.hasThisTopic(hlcJBook.getControlKey("TABLES")));

            byIndexItem.setEnabled(hlcJBook.hasThisTopic(hlcJBook.getControlKey("INDEX")));

            byRevisionsItem.setEnabled(hlcJBook.hasRevisions());

            revisionsButton.setEnabled(hlcJBook.hasRevisions());

            goToTopicIDItem.setEnabled(true);

            dispSearchResultsItem.setEnabled(false);

            searchResultsButton.setEnabled(false);

            prevMatchButton.setEnabled(false);

            nextMatchButton.setEnabled(false);

            goToPrevTopicMatchItem.setEnabled(false);

            goToNextTopicMatchItem.setEnabled(false);

            goToPrevMatchItem.setEnabled(false);

            goToNextMatchItem.setEnabled(false);

            notesListButton.setEnabled(hlcJBook.hasNotes());

            newNoteItem.setEnabled(true);

            newNoteButton.setEnabled(true);

            displayNotesItem.setEnabled(hlcJBook.hasNotes());

            copyItem.setEnabled(true);

            tocont.setEnabled(true);

            printButton.setEnabled(true);

            printItem.setEnabled(true);

            // A book already in the list keeps its place. A new book is appended, and the oldest
            // is dropped beyond MAX_ROF (6).
            if (!roFiles.contains(BookName)) {

                roFiles.addElement(BookName);

                if (roFiles.size() > MAX_ROF) {

                    while(roFiles.size() > MAX_ROF) {

                        roFiles.removeElementAt(0);

                    }

                }

            }

        } else {

            JOptionPane.showMessageDialog(frame,"Publication "+ Name + " could not be opened.","IBM Softcopy Reader",JOptionPane.ERROR_MESSAGE);

        }

        return openCode;

    }

    /**
     * Compares the version strings character by character, so "1.3.0" and "1.2.9" count as older
     * than "1.3.1", while "1.3.10" does not.
     */
    private boolean isOldBuildBook() {

        return hlcJBook.jbGetjVersion().compareTo("1.3.1") < 0;

    }

    /**
     * Builds the File menu; the items that need a book start disabled. Recently opened books from
     * br.ini follow Close, and each one opens the book named by its label, because a menu item's
     * action command defaults to its text.
     */
    private JMenu setFileMenu() {

        fileMenu = new JMenu("File");

        fileMenu.setMnemonic(KeyEvent.VK_F);

        fileMenu.setFont(menuFont);

        openItem = new JMenuItem("Open...", KeyEvent.VK_O);

        openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));

        openItem.setFont(menuFont);

        bookDescItem = new JMenuItem("Book Description",KeyEvent.VK_D);

        bookDescItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));

        bookDescItem.setFont(menuFont);

        saveHTMLItem = new JMenuItem("Save Topic as HTML");

        saveHTMLItem.setFont(menuFont);

        saveHTMLItem.setEnabled(false);

        printItem = new JMenuItem("Print...", KeyEvent.VK_P);

        printItem.setEnabled(false);

        printItem.setFont(menuFont);

        exitItem = new JMenuItem("Close", KeyEvent.VK_C);

        exitItem.setFont(menuFont);

        bookDescItem.setEnabled(false);

        fileMenu.add(openItem);

        fileMenu.addSeparator();

        fileMenu.add(bookDescItem);

        fileMenu.add(saveHTMLItem);

        fileMenu.addSeparator();

        fileMenu.add(printItem);

        fileMenu.addSeparator();

        fileMenu.add(exitItem);

        // The list is only filled by readBRIni, so books opened in this session appear in the menu
        // the next time the program starts.
        if (rofMenuItems.size() > 0){

            fileMenu.addSeparator();

            for (int i=0;i< rofMenuItems.size();i++){

                ((JMenuItem)rofMenuItems.elementAt(i)).setFont(menuFont);

                ((JMenuItem)rofMenuItems.elementAt(i)).addActionListener(new ActionListener(){

                    public void actionPerformed(ActionEvent e) {

                        openBook(e.getActionCommand());

                        sp.setDividerLocation(dividerLocation);

                    }

                });

                fileMenu.add((JMenuItem)rofMenuItems.elementAt(i));

            }

        }

        return fileMenu;

    }

    /**
     * Builds the Edit menu; everything except the folder preferences starts disabled until
     * openBook enables it.
     */
    private JMenu setEditMenu() {

        editMenu = new JMenu("Edit");

        editMenu.setMnemonic(KeyEvent.VK_E);

        editMenu.setFont(menuFont);

        copyItem = new JMenuItem("Copy", KeyEvent.VK_C);

        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));

        copyItem.setFont(menuFont);

        placeBookMarkItem = new JMenuItem("Place Bookmark",KeyEvent.VK_B);

        placeBookMarkItem.setFont(menuFont);

        removeBookMarkItem = new JMenuItem("Remove Bookmark",KeyEvent.VK_R);

        removeBookMarkItem.setFont(menuFont);

        selectAllItem = new JMenuItem("Select All",KeyEvent.VK_S);

        selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, ActionEvent.CTRL_MASK));

        selectAllItem.setFont(menuFont);

        deselectAllItem = new JMenuItem("Deselect All",KeyEvent.VK_D);

        deselectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SLASH, ActionEvent.CTRL_MASK));

        deselectAllItem.setFont(menuFont);

        preferenceItem = new JMenuItem("User Defined Directories...", KeyEvent.VK_F);

        preferenceItem.setFont(menuFont);

        copyItem.setEnabled(false);

        placeBookMarkItem.setEnabled(false);

        removeBookMarkItem.setEnabled(false);

        selectAllItem.setEnabled(false);

        deselectAllItem.setEnabled(false);

        editMenu.add(copyItem);

        editMenu.addSeparator();

        editMenu.add(placeBookMarkItem);

        editMenu.add(removeBookMarkItem);

        editMenu.addSeparator();

        editMenu.add(selectAllItem);

        editMenu.add(deselectAllItem);

        editMenu.addSeparator();

        editMenu.add(preferenceItem);

        return editMenu;

    }

    /**
     * Builds the View menu. The check items start from the br.ini values, and the Pictures submenu
     * holds the scale item that openBook removes or adds back.
     */
    private JMenu setViewMenu() {

        viewMenu = new JMenu("View");

        viewMenu.setMnemonic(KeyEvent.VK_V);

        viewMenu.setFont(menuFont);

        expandAllItem = new JMenuItem("Expand all",KeyEvent.VK_X);

        expandAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, ActionEvent.CTRL_MASK));

        expandAllItem.setFont(menuFont);

        collapseAllItem = new JMenuItem("Collapse All",KeyEvent.VK_C);

        collapseAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, ActionEvent.CTRL_MASK));

        collapseAllItem.setFont(menuFont);

        imagesMenu = new JMenu("Pictures");

        imagesMenu.setFont(menuFont);

        viewPicInTextItem = new JCheckBoxMenuItem("Show Pictures in Text",picturesInText);

        viewPicInTextItem.setFont(menuFont);

        scalePicItem = new JCheckBoxMenuItem("Scale Images",scalePictures);

        scalePicItem.setFont(menuFont);

        imagesMenu.add(viewPicInTextItem);

        imagesMenu.add(scalePicItem);

        DLMenu = new JMenu("Definition Lists");

        DLMenu.setFont(menuFont);

        DLCompactItem = new JCheckBoxMenuItem("Compact if possible",DLCompactText);

        DLCompactItem.setFont(menuFont);

        DLMenu.add(DLCompactItem);

        buildMenu = new JMenu("Build");

        buildMenu.setFont(menuFont);

        oldBuildBookItem = new JCheckBoxMenuItem("Older version",oldBuildBook);

        oldBuildBookItem.setFont(menuFont);

        buildMenu.add(oldBuildBookItem);

        expandAllItem.setEnabled(false);

        collapseAllItem.setEnabled(false);

        viewMenu.add(expandAllItem);

        viewMenu.add(collapseAllItem);

        viewMenu.addSeparator();

        viewMenu.add(imagesMenu);

        viewMenu.add(DLMenu);

        viewMenu.add(buildMenu);

        return viewMenu;

    }

    /**
     * Builds the Navigate menu with every item disabled; openBook and displayTopic enable them.
     */
    private JMenu setNavigateMenu() {

        JMenu navigateMenu = new JMenu("Navigate");

        navigateMenu.setMnemonic(KeyEvent.VK_A);

        navigateMenu.setFont(menuFont);

        byTopicsItem = new JMenuItem("By Topics",KeyEvent.VK_T);

        byTopicsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));

        byTopicsItem.setFont(menuFont);

        byTopicsSeenItem = new JMenuItem("By Topics Seen",KeyEvent.VK_S);

        byTopicsSeenItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));

        byTopicsSeenItem.setFont(menuFont);

        byRevisionsItem = new JMenuItem("By Revisions",KeyEvent.VK_R);

        byRevisionsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));

        byRevisionsItem.setFont(menuFont);

        byFiguresItem = new JMenuItem("By Figures",KeyEvent.VK_F);

        byFiguresItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));

        byFiguresItem.setFont(menuFont);

        byTablesItem = new JMenuItem("By Tables",KeyEvent.VK_B);

        byTablesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));

        byTablesItem.setFont(menuFont);

        byIndexItem = new JMenuItem("By Index",KeyEvent.VK_X);

        byIndexItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));

        byIndexItem.setFont(menuFont);

        goToTopicIDItem = new JMenuItem("Go To Topic ID...",KeyEvent.VK_G);

        goToTopicIDItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));

        goToTopicIDItem.setFont(menuFont);

        goToBookMarkItem = new JMenuItem("Go To Bookmark",KeyEvent.VK_M);

        goToBookMarkItem.setFont(menuFont);

        goToPreviousTopicItem = new JMenuItem("Go To Previous Topic",KeyEvent.VK_V);

        goToPreviousTopicItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.CTRL_MASK));

        goToPreviousTopicItem.setFont(menuFont);

        goToNextTopicItem = new JMenuItem("Go To Next Topic",KeyEvent.VK_X);

        goToNextTopicItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.CTRL_MASK));

        goToNextTopicItem.setFont(menuFont);

        byTopicsItem.setEnabled(false);

        byTopicsSeenItem.setEnabled(false);

        byRevisionsItem.setEnabled(false);

        byFiguresItem.setEnabled(false);

        byTablesItem.setEnabled(false);

        byIndexItem.setEnabled(false);

        goToTopicIDItem.setEnabled(false);

        goToBookMarkItem.setEnabled(false);

        goToPreviousTopicItem.setEnabled(false);

        goToNextTopicItem.setEnabled(false);

        navigateMenu.add(byTopicsItem);

        navigateMenu.add(byTopicsSeenItem);

        navigateMenu.add(byRevisionsItem);

        navigateMenu.add(byFiguresItem);

        navigateMenu.add(byTablesItem);

        navigateMenu.add(byIndexItem);

        navigateMenu.addSeparator();

        navigateMenu.add(goToTopicIDItem);

        navigateMenu.add(goToBookMarkItem);

        navigateMenu.add(goToPreviousTopicItem);

        navigateMenu.add(goToNextTopicItem);

        return navigateMenu;

    }

    /**
     * Builds the Search menu with every item disabled; opening a book and running searches enable
     * them.
     */
    private JMenu setSearchMenu() {

        JMenu searchMenu = new JMenu("Search");

        searchMenu.setMnemonic(KeyEvent.VK_C);

        searchMenu.setFont(menuFont);

        searchBookItem = new JMenuItem("Search Book...",KeyEvent.VK_S);

        searchBookItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));

        searchBookItem.setFont(menuFont);

        dispSearchResultsItem = new JMenuItem("Display Search Results",KeyEvent.VK_R);

        dispSearchResultsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));

        dispSearchResultsItem.setFont(menuFont);

        goToPrevMatchItem = new JMenuItem("Go To Previous Match",KeyEvent.VK_P);

        // F2 and F3 step between hits in the current topic; the topic-match items have no
        // accelerator.
        goToPrevMatchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));

        goToPrevMatchItem.setFont(menuFont);

        goToNextMatchItem = new JMenuItem("Go To Next Match",KeyEvent.VK_N);

        goToNextMatchItem.setFont(menuFont);

        goToNextMatchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

        goToPrevTopicMatchItem = new JMenuItem("Go To Previous Topic Match",KeyEvent.VK_T);

        goToPrevTopicMatchItem.setFont(menuFont);

        goToNextTopicMatchItem = new JMenuItem("Go To Next Topic Match",KeyEvent.VK_X);

        goToNextTopicMatchItem.setFont(menuFont);

        searchBookItem.setEnabled(false);

        dispSearchResultsItem.setEnabled(false);

        goToPrevMatchItem.setEnabled(false);

        goToNextMatchItem.setEnabled(false);

        goToPrevTopicMatchItem.setEnabled(false);

        goToNextTopicMatchItem.setEnabled(false);

        searchMenu.add(searchBookItem);

        searchMenu.add(dispSearchResultsItem);

        searchMenu.addSeparator();

        searchMenu.add(goToPrevMatchItem);

        searchMenu.add(goToNextMatchItem);

        searchMenu.add(goToPrevTopicMatchItem);

        searchMenu.add(goToNextTopicMatchItem);

        return searchMenu;

    }

    /**
     * Builds the Notes menu; both items start disabled, and openBook enables them according to the
     * book.
     */
    private JMenu setNotesMenu() {

        JMenu notesMenu = new JMenu("Notes");

        notesMenu.setMnemonic(KeyEvent.VK_O);

        notesMenu.setFont(menuFont);

        newNoteItem = new JMenuItem("New...",KeyEvent.VK_N);

        newNoteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));

        newNoteItem.setFont(menuFont);

        displayNotesItem = new JMenuItem("Display Notes List",KeyEvent.VK_L);

        displayNotesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));

        displayNotesItem.setFont(menuFont);

        newNoteItem.setEnabled(false);

        displayNotesItem.setEnabled(false);

        notesMenu.add(newNoteItem);

        notesMenu.add(displayNotesItem);

        return notesMenu;

    }

    /**
     * Builds the Help menu, whose items are always enabled.
     */
    private JMenu setHelpMenu() {

        JMenu helpMenu = new JMenu("Help");

        helpMenu.setMnemonic(KeyEvent.VK_H);

        helpMenu.setFont(menuFont);

        getStartItem = new JMenuItem("Getting Started", KeyEvent.VK_G);

        getStartItem.setFont(menuFont);

        usersGuideItem = new JMenuItem("User's Guide", KeyEvent.VK_U);

        usersGuideItem.setFont(menuFont);

        aboutItem = new JMenuItem("About Softcopy Reader", KeyEvent.VK_A);

        aboutItem.setFont(menuFont);

        helpMenu.add(getStartItem);

        helpMenu.add(usersGuideItem);

        helpMenu.addSeparator();

        helpMenu.add(aboutItem);

        return helpMenu;

    }

    /**
     * Reads the command-line options, opens the named book (or the user's guide when no book is
     * named), and then applies -t, -r and -s in that order. Options that take values skip over
     * them, and any other non-blank argument becomes the book name, with the last one winning. It
     * returns openBook's code, so 0 means the book opened.
     */
    public int parseArgs(String[] args) {

        boolean searchOption = false;

        boolean locTopicOption = false;

        boolean locRefOption = false;

        String searchSet = new String();

        String searchArg = new String();

        String hitTopic = new String();

        String openTopic = new String();

        String openRef = new String();

        int openReturn = -1;

        for (int k=0;k<args.length;k++) {

            if (args[k].equals("-h")) {  // when used with -s -h <topic> -s <search>

                k++;

                if (k < args.length && k > 0) {

                    setInitTopic(false);

                    // -h names the topic that holds the hit to show, and it also stops topic 1
                    // from being shown.
                    hitTopic = new String(args[k]);

                }

            }

            else if (args[k].equals("-s")) {

                k++;

                // -s needs two following arguments, the flag string and the search text; with
                // fewer, the option is ignored.
                if (k < args.length-1 && k > 0) {

                    searchOption = true;

                    searchSet = new String(args[k++]);

                    searchArg = new String(args[k]);

                }

            }

            else if (args[k].equals("-t")) {

                k++;

                if (k < args.length && k > 0) {

                    setInitTopic(false);

                    locTopicOption = true;

                    openTopic = new String(args[k]);

                }

            }

            else if (args[k].equals("-r")) {

                k++;

                if (k < args.length && k > 0) {

                    setInitTopic(false);

                    locRefOption = true;

                    openRef = new String(args[k]);

                }

            }

            else if (args[k].equals("-b")) {

                k++;

                if (k < args.length && k > 0) {

                    setCallingBookshelf(args[k]);

                }

            }

            else if (args[k].equals("-d") || args[k].equals("-c")) {

                // The values of -d and -c were already used by main or the constructor, so they
                // are skipped here.
                k++;

            }

            else if (args[k].equals("-debug")) {

                // taken care of earlier

            }

            else {                          // any other argument is the book name

                // Surrounding blanks are trimmed, and blank arguments are ignored.
                if (args[k]!= null) {
                                       
                    // remove blanks from each side of 'file name'
                    if ( args[k].trim().length() > 0 )
                    {
                        System.out.println( "Setting book name to @@" + args[k].trim() + "@@" );
                        setBookName( args[k].trim() );
                    }
                }
            }

        }

        openReturn = 0;

        if (!BookName.equals("")) {

            File bf = new File(getBookName());

            if (bf.exists()){
                
                // The book's own folder is searched first when its BOOK links are followed.
                setBookPath(bf.getAbsoluteFile().getParent());
            }

            openReturn = openBook(getBookName());

        } else {

            setBookName(usersGuide);

            File bf = new File(getBookName());

            if (bf.exists()){
                
                setBookPath(bf.getAbsoluteFile().getParent());
            }

            openReturn = openBook(getBookName());

        }

        // The topic options take effect only when the book opened.
        if (openReturn == 0) {

            if (locTopicOption) {

                displayMatchingTopic(openTopic);

            }

            if (locRefOption) {

                displayTopicRef(openRef);

            }

            if (searchOption) {

                if (hitTopic.length() != 0) {

                    // When a hit topic is given and flags six and seven (topic text and titles in
                    // the usage text) are both off, flag six is turned on; "001010000" becomes
                    // "001011000".
                    char[] searchSetTemp = searchSet.toCharArray();

                    if (searchSetTemp[5] == '0' && searchSetTemp[6] == '0' ) {

                        searchSetTemp[5] = '1';

                        searchSet = new String(searchSetTemp);

                    }

                }

                searchFor(searchSet,searchArg,hitTopic);

            }

        }

        return openReturn;

    }

    /**
     * Copies a file's bytes through file channels; readBRIni uses it to seed br.ini from the
     * install folder.
     */
    public void copyFile(File in, File out) throws Exception {

        FileChannel sourceChannel = new FileInputStream(in).getChannel();

        FileChannel destinationChannel = new FileOutputStream(out).getChannel();

        sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);

        sourceChannel.close();

        destinationChannel.close();

    }

    /**
     * Finds the web browser in bookmgr.ini, read from runDir or else from the folder above it. The
     * first uncommented line that contains "Web Browser Path=" decides: its folder plus a known
     * executable name becomes webBrowser, and reading stops there.
     */
    private void readBKMGIni() {

        String defBKMGIniFile = runDir + "bookmgr.ini";

        File bookmgrIniFile = new File(defBKMGIniFile);

        if ( !bookmgrIniFile.exists() ){

            // runDir ends with a separator, so cutting at the last separator and then at the one
            // before it gives the parent folder; C:\SCR\sys\ gives C:\SCR\bookmgr.ini.
            defBKMGIniFile = runDir.substring(0, runDir.lastIndexOf( fsep ));

            defBKMGIniFile = defBKMGIniFile.substring(0, defBKMGIniFile.lastIndexOf( fsep )+1 ) + "bookmgr.ini";

            bookmgrIniFile = new File( defBKMGIniFile );

        }

        System.out.println("\nBFrame: Reading default bookmgr.ini from : " + defBKMGIniFile);

        try (RandomAccessFile bkINI = new RandomAccessFile( bookmgrIniFile,"r" )) {

            String line = bkINI.readLine();

            while (line != null) {

                if (line.indexOf("Web Browser Path=")>=0 && !line.startsWith("#")) {       // skip commented-out lines

                    // 17 is the length of "Web Browser Path=", so the value starts right after it.
                    String browserLoc = line.substring(line.indexOf("Web Browser Path=")+17, line.length());

                    // The folder name decides which executable name is appended. A folder that
                    // matches neither leaves webBrowser unchanged.
                    if (browserLoc.indexOf("Firefox")>=0){

                        setBrowserName(browserLoc + fsep + "firefox.exe");

                        return;

                    }

                    else if (browserLoc.indexOf("Explorer")>=0){

                        setBrowserName(browserLoc + fsep + "iexplore.exe");

                        return;

                    }

                    else{

                        System.out.println("web browser is not specified or is not supported");

                        return;

                    }

                }

                line = bkINI.readLine();

            }

        }

        catch (Exception e){

            e.printStackTrace();

            System.out.println(e);

        }

    }

    /**
     * Loads the preferences from br.ini in the user data folder, first copying the install copy
     * there when the user has none. Each line is matched by its key. ROF= and BOOKMARKS= give a
     * count of following lines to read as book paths or bookmark entries. Some keys are matched in
     * any letter case, while others, such as WIDTH= and searchWIDTH=, must match exactly.
     */
    private void readBRIni() {

        String defaultBrIniFileName = runDir + brININame;

        String userBrIniFileName = userDataDirectory + brININame;

        File brINIFile = new File( userBrIniFileName );

        System.out.println("\nBFrame Reading default bo.inifile = " + defaultBrIniFileName);

        if (!brINIFile.exists()){

            try{

                File defaultBrIniFile = new File(defaultBrIniFileName);

                if ( defaultBrIniFile.exists() ) {

                    copyFile(defaultBrIniFile, brINIFile);

                }

            }

            catch(Exception e){

                System.out.println("Error copying default br.ini file to user data directory.");

                e.printStackTrace();

            }

        }

        String brINIPath = userBrIniFileName;

        if (brINIFile.exists()) {

            try (RandomAccessFile brINI = new RandomAccessFile(brINIPath,"r")) {

                String line = brINI.readLine();

                int lctr = 0;

                while (line != null) {

                    System.out.println("line " + ++lctr + ">>" + line + "<<");

                    if ( line.toUpperCase().startsWith("PO=") ) {

                        String POTemp = line.substring(3);

                        // PO= holds one digit per option. With exactly three digits, "101" means
                        // pictures in text on, scaling off and compact lists on. With any other
                        // length, scaling comes from the last digit, pictures from whether
                        // everything before it is "1", and compact lists stay on; "10" turns
                        // pictures on and scaling off.
                        if (POTemp.length() != 3) {

                            picturesInText = (POTemp.substring(0,POTemp.length()-1)).equals("1");

                            scalePictures = (POTemp.substring(POTemp.length()-1,POTemp.length())).equals("1");

                            DLCompactText = true;

                        } else {

                            picturesInText = (POTemp.substring(0,1)).equals("1");

                            scalePictures = (POTemp.substring(1,2)).equals("1");

                            DLCompactText = (POTemp.substring(2,3)).equals("1");

                        }

                        scalePicturesOrg = scalePictures;

                    }

                    if ( line.toUpperCase().startsWith("SO=") ) {

                        sOptions = line.substring(3);

                    }

                    if ( line.toUpperCase().startsWith("ROF=") ) {

                        // A count such as ROF=2 means the next two lines are book paths, and each
                        // one also becomes a File menu item.
                        int rofNum = new Integer(line.substring(4)).intValue();

                        String tempFileName = new String();

                        if (rofNum >0) {

                            for(int i=0;i<rofNum; i++) {

                                tempFileName = brINI.readLine();

                                rofMenuItems.addElement(new JMenuItem(tempFileName));

                                roFiles.addElement(tempFileName);

                            }

                        }

                    }

                    if ( line.toUpperCase().startsWith("TOPICFONTSIZE=")) {

                        fontSize = line.substring(14);

                    }

                    if ( line.toUpperCase().startsWith("TOCFONTSIZE=")) {

                        fontSizeTOC = line.substring(12);

                    }

                    if ( line.toUpperCase().startsWith("FAMILYFONT=")) {

                        fontFamily = line.substring(11);

                    }

                    if ( line.startsWith("WIDTH=") ) {

                        width = new Integer(line.substring(6)).intValue();

                    }

                    if ( line.startsWith("HEIGHT=") ) {

                        height = new Integer(line.substring(7)).intValue();

                    }

                    if ( line.startsWith("XPOS=") ) {

                        xPos = new Integer(line.substring(5)).intValue();

                    }

                    if ( line.startsWith("YPOS=") ) {

                        yPos = new Integer(line.substring(5)).intValue();

                    }

                    if ( line.startsWith("DIVLOC=") ) {

                        dividerLocation = new Integer(line.substring(7)).intValue();

                    }

                    if ( line.startsWith("searchWIDTH=") ) {

                        searchWIDTH = (line.substring(12));

                    }

                    if ( line.startsWith("searchHEIGHT=") ) {

                        searchHEIGHT = (line.substring(13));

                    }

                    if ( line.toUpperCase().startsWith("BOOKMARKS=")) {

                        // A count such as BOOKMARKS=2 means the next two lines are "book,topic"
                        // entries.
                        int bookmarkNum = new Integer(line.substring(10)).intValue();

                        if (bookmarkNum >0) {

                            for(int i=0;i<bookmarkNum; i++) {

                            bookmarkInfo.addElement(brINI.readLine());

                            }

                        }

                    }

                    if ( line.startsWith("openDialogDir=") ) {

                        openDialogDir = (line.substring(14));

                    }

                    line = brINI.readLine();

                }

                // Without an openDialogDir= line, the Open dialog starts in a fixed books folder.
                if (openDialogDir == null){ openDialogDir = "C:\\books\\";}

            } catch (IOException e){

                e.printStackTrace();

            }

        }

    }

    /**
     * Writes all the preferences back to br.ini, replacing the file, in the format readBRIni
     * expects. PO= is written as three digits (pictures, the saved scaling choice, compact lists).
     * The window geometry is taken from the frame as it is now. The recently opened files and the
     * bookmarks are each preceded by their count.
     */
    private void saveCustom() {

        String brINIPath = userDataDirectory + brININame;

        java.io.File brINIFile = new java.io.File(brINIPath);

        try {

            FileWriter configWriter = new FileWriter(brINIFile);

            configWriter.write("SO=" + sOptions);

            configWriter.write("\n");

            configWriter.write("PO=");

            if(viewPicInTextItem.getState())

                configWriter.write("1");

            else

                configWriter.write("0");

            // Writes scalePicturesOrg rather than the check item, so that removing the item for a
            // book does not lose the user's choice.
            if(scalePicturesOrg)

                configWriter.write("1");

            else

                configWriter.write("0");

            if(DLCompactItem.isSelected())

                configWriter.write("1");

            else

                configWriter.write("0");

            configWriter.write("\n");

            configWriter.write("TOPICFONTSIZE=" + fontSize + "\n");

            // TOC and FONT Family

            configWriter.write("TOCFONTSIZE=" + fontSizeTOC + "\n");

            configWriter.write("FAMILYFONT=" + fontFamily + "\n");

            // The geometry is read from the live frame and split pane, so the next start restores
            // the window as it was left.
            width = this.getSize().width;

            height = this.getSize().height;

            xPos = this.getX();

            yPos = this.getY();

            dividerLocation = sp.getDividerLocation();

            String widthString = new String(new Integer(width).toString());

            String heightString = new String(new Integer(height).toString());

            String xPosString = new String(new Integer(xPos).toString());

            String yPosString = new String(new Integer(yPos).toString());

            String dividerLocationString = new String(new Integer(dividerLocation).toString());

            configWriter.write("WIDTH=" + widthString + "\n");

            configWriter.write("HEIGHT=" + heightString + "\n");

            configWriter.write("XPOS=" + xPosString + "\n");

            configWriter.write("YPOS=" + yPosString + "\n");

            configWriter.write("DIVLOC=" + dividerLocationString + "\n");

            configWriter.write("searchWIDTH=" + searchWIDTH + "\n");

            configWriter.write("searchHEIGHT=" + searchHEIGHT + "\n");

            // write out the recently opened files

            configWriter.write("ROF="+roFiles.size());

            configWriter.write("\n");

            for(int i=0; i<roFiles.size(); i++) {

                configWriter.write(roFiles.elementAt(i).toString());

                configWriter.write("\n");

            }

            // write out the bookmarks

            configWriter.write("BOOKMARKS="+bookmarkInfo.size());

            configWriter.write("\n");

            for(int i=0; i<bookmarkInfo.size(); i++) {

                configWriter.write(bookmarkInfo.elementAt(i).toString());

                configWriter.write("\n");

            }

            // The last line is written without a trailing newline.
            configWriter.write("openDialogDir="+openDialogDir);

            if ( openDialogDir == null ){ openDialogDir = "."; }

            configWriter.close();

        } catch (IOException e) {

            System.out.println("Error writing to br.ini");

        }

    }

    // binary insertion sort of the topic numbers

    private Vector sortTopics(Vector unsortedVector) {

        // Builds a new sorted Vector by inserting each element in turn; 7, 3, 5 give [7], then [3,
        // 7], then [3, 5, 7].
        int size = unsortedVector.size();

        Vector sortedVector = new Vector(size);

        for(int i=0; i<size; i++) {

            insertInOrder(sortedVector,unsortedVector.elementAt(i),0,sortedVector.size());

        }

        return sortedVector;

    }

    /**
     * Inserts an Integer into the sorted range [startPos, endPos) by halving the range until at
     * most one element is left to compare. An element equal to a middle element is not inserted,
     * so a duplicate topic number appears once in the result.
     */
    private void insertInOrder(Vector sortedVector, Object element, int startPos, int endPos) {

        int diff = endPos-startPos;

        if(diff == 0) {

            // insert element at startPos

            sortedVector.insertElementAt(element,startPos);

        }

        else if (diff == 1) {

            // need to figure if it should go before or after

            // startPos; first of the two options is endPos

            if(((Integer)sortedVector.elementAt(startPos)).compareTo((Integer)element) >0) {

                sortedVector.insertElementAt(element,startPos);

            }

            else {

                sortedVector.insertElementAt(element,endPos);

            }

        }

        else {

            // keep subdividing

            int middle = (startPos + endPos)/2;

            // Inserting 5 into [3, 7]: the middle is index 1, holding 7, which is larger, so the
            // range narrows to [0, 1). There 3 is smaller, so 5 goes in at index 1.
            int compare = ((Integer)sortedVector.elementAt(middle)).compareTo((Integer)element);

            if (compare < 0) {

                // go to the top half of sortedVector

                insertInOrder(sortedVector, element, middle, endPos);

            }

            else if (compare > 0) {

                // go to the bottom half of sortedVector

                insertInOrder(sortedVector, element, startPos, middle);

            }

        }

    }

    // escapes text for use inside a double-quoted JavaScript string in generated HTML

    private static String jsEscape(String text) {

        // Copies each character, turning a backslash, both quote marks, angle brackets, newline
        // and carriage return into escape sequences; a"b becomes a\"b, and < becomes \x3C.
        StringBuilder escaped = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {

            char ch = text.charAt(i);

            switch (ch) {

                case '\\': escaped.append("\\\\"); break;

                case '"': escaped.append("\\\""); break;

                case '\'': escaped.append("\\'"); break;

                case '<': escaped.append("\\x3C"); break;

                case '>': escaped.append("\\x3E"); break;

                case '\n': escaped.append("\\n"); break;

                case '\r': escaped.append("\\r"); break;

                default: escaped.append(ch);

            }

        }

        return escaped.toString();

    }

    /**
     * A public wrapper that lets other classes fire a property event on this frame.
     */
    public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {

        firePropertyChange(name, oldValue, newValue);

    }

    /**
     * Listeners added to this frame are attached to topicbody instead, so they receive the pane's
     * events such as EXIT_PROPERTY and "page". topicbody exists only after createInterface has
     * run.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {

        topicbody.addPropertyChangeListener(l);

    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {

        topicbody.removePropertyChangeListener(l);

    }

    /**
     * A thread that writes one string to one file.
     */
    class WriteTopicToCacheThread extends Thread

    {

        private String fileName;

        private String buf;

        public WriteTopicToCacheThread(String fileName, String buf)

        {

            this.fileName = fileName;

            this.buf = buf;

        }

        /**
         * Lowers its own priority before writing, and prints any failure instead of passing it on.
         */
        public void run()

        {

            setPriority(Thread.MIN_PRIORITY);

            try {

               BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));

               writer.write(buf);

               writer.close();

            } catch (Exception e) {

               e.printStackTrace();

           }

        }

    }

     /**
      * Repaints the whole frame when it gains the focus.
      */
     public void focusGained(FocusEvent e) {

         this.paintAll(this.getGraphics());

     }

     public void focusLost(FocusEvent e) {}

    /**
     * Works out the Windows user data folder and stores it in iUserDataDirectory. A non-empty
     * userDef replaces %APPDATA% and is kept for all later calls. Otherwise %APPDATA% is used, or
     * a folder under %USERPROFILE% when APPDATA is unset, and the program's subfolders are
     * appended. The folder is created when it is missing.
     */
    static void getUserEnv(String userDef){

        String envUserP = System.getenv("USERPROFILE");  //user's profile directory

        String envAppData = System.getenv("APPDATA");    //user's application data directory
        System.out.println("\nhlcBframe(getUserENv): userDef =" + userDef);

        System.out.println("hlcBframe(getUserENv): envAppData =" + envAppData);

        //a user-defined application data path replaces %APPDATA%

        if (userDef != ""){

            envAppData = userDef;

            iUserDef = true;

            iEnvAppData = userDef;

        }

        //once a user-defined path was given, keep using it

        if (iUserDef){

            envAppData = iEnvAppData;

            System.out.println("\nBFrame: envAppData =" + envAppData);

        }

        // Without APPDATA, the folder is built under the profile: the XP layout "Application
        // Data", or "AppData\Roaming" on other versions, each followed by the program's
        // subfolders.
        if (envAppData == null || envAppData.equals("")) {

            if ( System.getProperty("os.name").toUpperCase().startsWith("WINDOWS XP") )
            {
                    envAppData = envUserP + fsep + "Application Data" + fsep +"IBM" + fsep + "SCR" + fsep;
            }

            else
            {
                    envAppData = envUserP + fsep + "AppData" + fsep + "Roaming" + fsep +"IBM" + fsep + "SCR" + fsep;

            }

            System.out.println("\nBFrame: APPDATA variable is NULL, set default to " + envAppData);

        }

        else{

            envAppData = envAppData + fsep + "IBM" + fsep +"SCR" + fsep;

        }

        System.out.println("\nhlcBFrame: User Application Data Directory = " + envAppData);

        System.out.println("hlcBFrame: userProfile =" + envUserP);

        //Create the AppData directory if not exist (the cache dir is created later)

        File AppDataDir = new File(envAppData);

        if (!AppDataDir.exists()) {

            if (!AppDataDir.mkdirs()) {

                System.out.println("\nCould not create " + AppDataDir.getAbsolutePath());

            } else{

            System.out.println("Creating AppData directory " + AppDataDir.getAbsolutePath());

            }

          }

        else // if dir exists

        {

           System.out.println("hlfBFrame: AppData directory exists as " + AppDataDir.getAbsolutePath());

        }

        // Later getUserDataDirectory calls return this value without working it out again.
        iUserDataDirectory = envAppData;

    }

    /**
     * Returns the static user data folder, calling getUserEnv only while that folder is still
     * empty.
     */
    static String getUserDataDirectory(String userDef){

        //if iUserDataDirectory is empty, go to getUserEnv to set the value

        if (iUserDataDirectory.equals("")){

            getUserEnv(userDef);

        }

        System.out.println("\nhlcBFrame(getUserDataDirectory): iUserDataDirectory =" + iUserDataDirectory);

        return iUserDataDirectory;

    }


    /**
     * Starts the reader. With no arguments, Windows prints the usage and exits, while Linux takes
     * the working folder as runDir. Otherwise -d sets runDir and -c sets the user data folder.
     * main then checks that runDir holds the native libraries and the character table, loads the
     * libraries, builds the frame, and calls parseArgs on the event thread, waiting for it to
     * finish.
     */
    public static void main(String[]args) {

        System.out.println("\nhlcBFrame main starts ..");

        if ( args.length == 0 )
{
            if ( System.getProperty("os.name").toUpperCase().startsWith("LINUX") )
            {
                LINUX = true;

                // On Linux the reader may be started from its install folder with no arguments.
                runDir = System.getProperty("user.dir");

                System.out.println("\nrunDir in Linux=" + runDir);

            }
else
{
      System.out.println("Usage:  hlcb <filename> -d <sourcepath> <options>");
      System.out.println("\nWhere:");
      System.out.println("  All flags must be surrounded by at least one blank character");
      System.out.println("  <filename>\t\t\tOptional book name");
      System.out.println("  <sourcepath>\t\t\tRequired field, path hlcb is being executed from");
      System.out.println("\nWhere <options> include:");
      System.out.println("  -t <topic>\t\t\tOpen book to a topic");
      System.out.println("  -r <reference>\t\tOpen book to a reference");
      System.out.println("  -s <s_options> <arguments>\tOpen book to a search");
      System.out.println("  -h <topic> -s ...\t\tOpen book to a topic and search");
      System.out.println(" -z  <ini_root_path>   Directory that contains .ini files.");
      System.out.println("\nWhere <s_options> are 0 (off) or 1 (on) for the following:");
      System.out.println("  1: Exact matches only");
      System.out.println("  2: Exact matches ignoring case");
      System.out.println("  3: Fuzzy search");
      System.out.println("  4: List results in sequence");
      System.out.println("  5: List results in order of importance");
      System.out.println("  6: Search in topic text");
      System.out.println("  7: Search in titles");
      System.out.println("  8: Search indexed words");
      System.out.println("  9: show advanced search options");
      System.out.println("\nExamples:");
      System.out.println("  hlcb \"c:\\books\\book.boo\" -d \"c:\\Program Files\\IBM\\SCR\\sys\" -t \"1.1\"");
      System.out.println("  hlcb \"c:\\books\\book.boo\" -d \"c:\\Program Files\\IBM\\SCR\\sys\" -s \"001011000\" \"Table 13-1\"");
      System.exit(0);
      }
      }


        try {

            for (int k=0;k<args.length;k++) {

                if (args[k].equals("-d")) {

                    k++;

                    if (k < args.length && k > 0) {

                        runDir = new String(args[k]);

                    }

                } else if ( args[k].equals("-c") ){

                    k++;

                    if (k < args.length && k > 0) {

                        // -c gives the user data folder; the constructor then keeps it instead of
                        // working one out.
                        userDataDirectory = new String(args[k])+fsep;

                        System.out.println("\nBFrame -c Option -userDataDirectory=" + userDataDirectory);

                    }

                }

            }

            // A trailing quote is replaced by a separator; otherwise a missing trailing separator
            // is added, so -d C:\SCR\sys becomes C:\SCR\sys\.
            if (runDir.endsWith("\"")) {

                runDir = runDir.replace('"',fsepChar);

            }

            else if (!runDir.endsWith(fsep)){

                runDir=runDir+fsep;

            }

            File testRunDir;
            if (System.getProperty("os.name").toUpperCase().startsWith("LINUX") ){

                testRunDir = new File(runDir + "libhlcwam.so");
            
            }
            else{

                testRunDir = new File(runDir + "hlcwam.dll");
            
            }

            // The checked file is the platform's main native library. Without it, the program
            // prints the likely cause and exits.
            if (!testRunDir.exists()){

                System.out.println("\nERROR: Unable to open runtime library "+  testRunDir);

                System.out.println("\nPossible cause: Incorrect system path.");

                System.out.println("  Correct:\tjava -jar hlcb -d \"c:\\Program Files\\IBM\\SCR\\sys\"");

                System.out.println("  correct:\tjava -jar hlcb -d \"c:\\Program Files\\IBM\\SCR\\sys\\\"");
                
                System.exit(0);
            
            }

            
            //on Windows, hlcdrive.dll is needed to turn off the "Drive not ready" messaging

            if (!System.getProperty("os.name").toUpperCase().startsWith("LINUX") ){

                // On Windows the drive library is checked as well. On Linux testRunDir still names
                // the library checked above, so the second check repeats that one.
                testRunDir = new File(runDir + "hlcdrive.dll");
            
            }

            if (!testRunDir.exists()){
            
                System.out.println("\nERROR: Unable to open library "+  testRunDir);
                
                System.out.println("\nPossible cause: Incorrect system path.");
                
                System.out.println("  Correct:\tjava -jar hlcs -d \"c:\\Program Files\\IBM\\SCR\\sys\"");
                
                System.out.println("  Incorrect:\tjava -jar hlcs -d \"c:\\Program Files\\IBM\\SCR\\sys\\\"");
                
                System.exit(0);
            
            } 

            //the unicode page is needed to convert characters to EBCDIC bytes

            File unicodePage = new File(runDir+"EJRW850.TAB");

            if (!unicodePage.exists())
            {
               System.out.println("\nERROR: Unable to open UNICODE Page, please make sure it is in the package.");
               JOptionPane.showMessageDialog(null,  "ERROR: Unable to open UNICODE Page!", "Alert!", JOptionPane.ERROR_MESSAGE) ;
               System.exit(1);

            }

            // load the native libraries

            if ( System.getProperty("os.name").toUpperCase().startsWith("LINUX") )
            {
                Runtime.getRuntime().load( runDir + "libhlcwam.so" );
                Runtime.getRuntime().load( runDir + "libhlctable.so" );
            }
            else
            {
                Runtime.getRuntime().load(runDir + "hlcwam.dll");
                Runtime.getRuntime().load(runDir + "hlcmet.dll");
                Runtime.getRuntime().load(runDir + "hlcimage.dll");
                Runtime.getRuntime().load(runDir + "hlcdrive.dll");
                Runtime.getRuntime().load(runDir + "hlctable.dll");
}

            // The frame is built on the main thread; only parseArgs moves to the event thread.
            final hlcBFrame f = new hlcBFrame("IBM Softcopy Reader");

            // on the event thread, so that no page load still under way installs its document
            // between the steps of a topic display

            SwingUtilities.invokeAndWait(new Runnable() {

                public void run() {

                    f.parseArgs(args);

                }

            });

            f.setVisible(true);

            System.gc();

        }  catch(Exception e) {

            System.out.println(e + "-- exception from hlcBFrame.java");

            e.printStackTrace();

        }

    }

}
