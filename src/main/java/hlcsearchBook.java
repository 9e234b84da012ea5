/*
 * Builds and runs a non-modal book search dialog: the user types a request and picks match type,
 * result order and scope on toggle buttons. runSearch then opens the book through hlcjbook,
 * fetches the hits and shows them in an hlcHelperList. The toggles are mirrored into a
 * nine-character string of '0' and '1' (spref), and setOptions turns that string back into toggle
 * states, so callers can save options when the dialog closes and restore them through the
 * constructor or execSearch. Listeners registered on the dialog are attached to the result list.
 * Results are announced by firing named property events on that list: a chosen hit, a finished
 * search, a reset, and on closing the options string, hit count and dialog size. Closing only
 * hides the dialog, except through closeWindow, which also disposes it; showSearchResults and
 * showSearch switch between a results-only view and the full search form.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Dialog for searching a book and listing the hits.
 */
public class hlcsearchBook extends JDialog {
    /**
     * History of submitted request strings, newest first; selecting an entry copies it into the
     * request field.
     */
    private JComboBox prevSearchCBox;
    private JTextField searchReqTField;
    /**
     * Result list that shows the hits and also carries the property-change listeners for the whole
     * dialog, since addPropertyChangeListener forwards to it.
     */
    private hlcHelperList searchResList;
    /**
     * numHits is the hit count of the last successful search, used as the navigation bound and
     * reported on close; searchtoken holds whatever book.Search returned for that search.
     */
    private int numHits, searchtoken;
    private JLabel nHits;
    private JButton run, reset, cancel, help, b_and, b_or, b_not, b_quote, b_paren, b_comma, b_equal, b_qmark;
    private JToggleButton exact, exactnocase, fuzzy, sequence, importance, title, text, words, operators;
    private JLabel sReqLabel, sResLabel;
    private JScrollPane searchResScroll;
    /**
     * runDir is prefixed directly onto icon and help file names with no separator added, so it
     * needs its trailing path separator.
     */
    private String bname = "", runDir, userDataDirectory = "";
    /**
     * Hit strings of the current search; the same Vector is emptied and refilled by each runSearch
     * and handed to the result list.
     */
    private Vector hitList;
    /**
     * Property names fired on the result list; listeners tell the events apart by these names.
     */
    public static final String SEARCH_HIT_PROPERTY = "SEARCH_HIT_PROPERTY";
    public static final String EXIT_PROPERTY = "EXIT_SEARCH_PROPERTY";
    public static final String SEARCH_RUN_PROPERTY = "SEARCH_RUN_PROPERTY";
    public static final String SEARCH_OPTIONS_PROPERTY = "SEARCH_OPTIONS_PROPERTY";
    public static final String EXIT_SIZE_PROPERTY = "EXIT_SIZE_PROPERTY_BOOK";
    public static final String RESET_SEARCH_PROPERTY = "RESET_SEARCH_PROPERTY";
    /**
     * Static, so one request text is shared by every instance of the dialog; runSearch stores the
     * request here and reset clears it.
     */
    private static String searchArgument = new String();
    /**
     * Small plain font applied to the labels and command buttons.
     */
    Font lt = new Font("Dialog", Font.PLAIN, 11);
    /**
     * Nine-character option string of '0'/'1', by the code's index use: 0 exact, 1 exact ignoring
     * case, 2 fuzzy, 3 sequence order, 4 importance order, 5 text, 6 titles, 7 indexed words, 8
     * operator buttons shown. defaultSpref holds the string last passed in by the constructor or
     * execSearch.
     */
    private String spref, defaultSpref;
    /**
     * Defaults only; the constructor replaces both from its size arguments.
     */
    int width = 537;
    int height = 415;
    /**
     * Reference to the dialog that the anonymous listeners can use, since inside them this names
     * the listener object.
     */
    JDialog dialog = this;
    /**
     * Last value passed to setButtonsOn, reused by showSearch to restore the operator buttons.
     */
    private boolean state = false;

    /**
     * Builds the form, wires the listeners, applies searchOptions, places the dialog and shows it
     * before returning, as it is non-modal. searchWIDTH and searchHEIGHT must parse as integers,
     * rDir, userDataDirectoryIn and searchOptions must be non-null for the String copies, and
     * searchOptions must be nine characters for setOptions.
     */
    public hlcsearchBook(JFrame f, String BookName, String rDir, String userDataDirectoryIn, String searchOptions,
                         String searchWIDTH, String searchHEIGHT) {
        // The owner frame f is used again at the end to place the dialog, so it must be non-null.
        super(f, "Search Book: " + BookName, false);
        // We want to add a Cancel listener to this window
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // A non-numeric size string throws NumberFormatException here, before any component
        // exists.
        width = new Integer(searchWIDTH).intValue();
        height = new Integer(searchHEIGHT).intValue();

        this.setSize(width, height);
        this.setResizable(true);     // whether user can resize or not
        this.setModal(false);        // modal => must respond to this before anything else!

        // A single column of rows: every component keeps gridx 0, and each one after the first
        // gets gridy RELATIVE so it lands below the previous one.
        GridBagLayout gbl = new GridBagLayout();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        getContentPane().setLayout(gbl);

        runDir = new String(rDir);
        userDataDirectory = new String(userDataDirectoryIn);
        bname = BookName;
        hitList = new Vector();

        // The toggles created below get initial selections, but setOptions at the end of the
        // constructor overrides them from this string.
        spref = new String(searchOptions);
        defaultSpref = new String(searchOptions);

        searchReqTField = new JTextField();
        searchReqTField.setSize(313, 35);
        searchReqTField.setLocation(8, 65);
        searchReqTField.requestFocus();
        // Logical Operators
        b_and = new JButton(" & ");
        // The sizes and locations set on components here are replaced when the FlowLayout panels
        // and the GridBagLayout lay them out; actual placement comes from the panels built further
        // down.
        b_and.setMargin(new Insets(1, 1, 1, 1));
        b_and.setSize(22, 22);
        b_and.setLocation(131, 31);
        b_and.setToolTipText("logical AND");
        b_or = new JButton(" |  ");
        b_or.setMargin(new Insets(1, 1, 1, 1));
        b_or.setSize(22, 22);
        b_or.setLocation(155, 31);
        b_or.setToolTipText("logical OR");
        b_not = new JButton(" !  ");
        b_not.setMargin(new Insets(1, 1, 1, 1));
        b_not.setSize(22, 22);
        b_not.setLocation(179, 31);
        b_not.setToolTipText("logical NOT");
        b_quote = new JButton(" '' ");
        b_quote.setMargin(new Insets(1, 1, 1, 1));
        b_quote.setSize(22, 22);
        b_quote.setLocation(203, 31);
        b_quote.setToolTipText("quoted phrase");
        b_paren = new JButton(" [] ");
        b_paren.setMargin(new Insets(1, 1, 1, 1));
        b_paren.setSize(22, 22);
        b_paren.setLocation(227, 31);
        b_paren.setToolTipText("parenthesized expression");
        b_comma = new JButton(" ,  ");
        b_comma.setMargin(new Insets(1, 1, 1, 1));
        b_comma.setSize(22, 22);
        b_comma.setLocation(251, 31);
        b_comma.setToolTipText("list separator");
        b_equal = new JButton(" = ");
        b_equal.setMargin(new Insets(1, 1, 1, 1));
        b_equal.setSize(22, 22);
        b_equal.setToolTipText("equal sign");
        b_equal.setLocation(275, 31);
        b_qmark = new JButton(" ? ");
        b_qmark.setMargin(new Insets(1, 1, 1, 1));
        b_qmark.setSize(22, 22);
        b_qmark.setLocation(299, 31);
        b_qmark.setToolTipText("wildcard character");
        // Icons are read from files in runDir. The first three toggles form one exclusive group
        // for match type, with fuzzy pre-selected; each handler keeps the border by hand, LOWERED
        // for selected and RAISED for not.
        exact = new JToggleButton("", new ImageIcon(runDir + "searchexact.gif"), false);
        exact.setMargin(new Insets(1, 1, 1, 1));
        exact.setToolTipText("Find exact matches only");
        exact.setSize(25, 25);
        exact.setLocation(8, 4);
        exact.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        exactnocase = new JToggleButton("", new ImageIcon(runDir + "searchnocase.gif"), false);
        exactnocase.setMargin(new Insets(1, 1, 1, 1));
        exactnocase.setToolTipText("Find exact matches ignoring case");
        exactnocase.setSize(25, 25);
        exactnocase.setLocation(39, 4);
        exactnocase.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        fuzzy = new JToggleButton("", new ImageIcon(runDir + "searchfuzzy.gif"), true);
        fuzzy.setMargin(new Insets(1, 1, 1, 1));
        fuzzy.setToolTipText("Use fuzzy search");
        fuzzy.setSize(25, 25);
        fuzzy.setLocation(70, 4);
        fuzzy.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        // Sequence and importance form a second exclusive pair that sets the result order.
        sequence = new JToggleButton("", new ImageIcon(runDir + "vwicn040.gif"), false);
        sequence.setMargin(new Insets(1, 1, 1, 1));
        sequence.setToolTipText("List results in sequence");
        sequence.setSize(25, 25);
        sequence.setLocation(109, 4);
        sequence.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        importance = new JToggleButton("", new ImageIcon(runDir + "vwicn039.gif"), true);
        importance.setMargin(new Insets(1, 1, 1, 1));
        importance.setToolTipText("List results in order of importance");
        importance.setSize(25, 25);
        importance.setLocation(139, 4);
        importance.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        // Title, text and words are independent scope toggles; operators shows or hides the
        // operator buttons.
        title = new JToggleButton("", new ImageIcon(runDir + "actn132.gif"), true);
        title.setMargin(new Insets(1, 1, 1, 1));
        title.setToolTipText("Search in topic titles");
        title.setSize(25, 25);
        title.setLocation(178, 4);
        title.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        text = new JToggleButton("", new ImageIcon(runDir + "actn134.gif"), true);
        text.setMargin(new Insets(1, 1, 1, 1));
        text.setToolTipText("Search in topic text");
        text.setSize(25, 25);
        text.setLocation(209, 4);
        text.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        words = new JToggleButton("", new ImageIcon(runDir + "actn133.gif"), false);
        words.setMargin(new Insets(1, 1, 1, 1));
        words.setToolTipText("Search indexed words");
        words.setSize(25, 25);
        words.setLocation(240, 4);
        words.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        operators = new JToggleButton("", new ImageIcon(runDir + "actn091.gif"), false);
        operators.setMargin(new Insets(1, 1, 1, 1));
        operators.setToolTipText("Advanced search");
        operators.setSize(25, 25);
        operators.setLocation(296, 4);
        operators.setBorder(new SoftBevelBorder(BevelBorder.RAISED));

        nHits = new JLabel("Awaiting Search...");
        nHits.setFont(lt);
        nHits.setForeground(Color.black);

        prevSearchCBox = new JComboBox();
        prevSearchCBox.setSize(313, 21);
        prevSearchCBox.setLocation(8, 112);

        sReqLabel = new JLabel("Search Request:      ");
        sReqLabel.setFont(lt);
        sReqLabel.setForeground(Color.black);
        sReqLabel.setSize(120, 13);
        sReqLabel.setLocation(8, 40);

        sResLabel = new JLabel("Search Results:");
        sResLabel.setFont(lt);
        sResLabel.setForeground(Color.black);
        sResLabel.setSize(120, 13);
        sResLabel.setLocation(8, 176);

        run = new JButton();
        run.setFont(lt);
        run.setText("Search");
        run.setSize(73, 25);
        run.setLocation(8, 140);

        reset = new JButton();
        reset.setFont(lt);
        reset.setText("Reset");
        reset.setSize(73, 25);
        reset.setLocation(88, 140);

        cancel = new JButton();
        cancel.setFont(lt);
        cancel.setText("Close");
        cancel.setSize(73, 25);
        cancel.setLocation(168, 140);

        help = new JButton();
        help.setFont(lt);
        help.setText("Help");
        help.setSize(73, 25);
        help.setLocation(248, 140);

        // The scroll pane wraps the result list and becomes the row that takes most of the
        // dialog's extra height.
        searchResList = new hlcHelperList();
        searchResScroll = new JScrollPane(searchResList);

        // gbl.setConstraints stores a copy of gbc, so changing gbc later for other rows does not
        // alter rows already registered.
        JPanel checkButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        gbl.setConstraints(checkButtonPanel, gbc);
        checkButtonPanel.add(exact);
        checkButtonPanel.add(exactnocase);
        checkButtonPanel.add(fuzzy);
        checkButtonPanel.add(new JLabel(" "));
        checkButtonPanel.add(sequence);
        checkButtonPanel.add(importance);
        checkButtonPanel.add(new JLabel(" "));
        checkButtonPanel.add(title);
        checkButtonPanel.add(text);
        checkButtonPanel.add(words);
        checkButtonPanel.add(new JLabel(" "));
        checkButtonPanel.add(operators);

        JPanel operatorButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        operatorButtonPanel.add(sReqLabel);
        operatorButtonPanel.add(b_and);
        operatorButtonPanel.add(b_or);
        operatorButtonPanel.add(b_not);
        operatorButtonPanel.add(b_quote);
        operatorButtonPanel.add(b_paren);
        operatorButtonPanel.add(b_comma);
        operatorButtonPanel.add(b_equal);
        operatorButtonPanel.add(b_qmark);

        // The first row sits at gridy 0; from here on RELATIVE stacks each row under the last.
        getContentPane().add(checkButtonPanel);
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbl.setConstraints(operatorButtonPanel, gbc);
        getContentPane().add(operatorButtonPanel);

        gbl.setConstraints(searchReqTField, gbc);
        getContentPane().add(searchReqTField);
        searchReqTField.requestFocus();

        gbl.setConstraints(prevSearchCBox, gbc);
        getContentPane().add(prevSearchCBox);

        JPanel functionButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        functionButtonPanel.add(run);
        functionButtonPanel.add(reset);
        functionButtonPanel.add(cancel);
        functionButtonPanel.add(help);
        gbl.setConstraints(functionButtonPanel, gbc);
        getContentPane().add(functionButtonPanel);
        gbl.setConstraints(sResLabel, gbc);
        getContentPane().add(sResLabel);

        // The result list fills both directions and gets weight 20 against 1 for each of the six
        // rows above, so it takes most of any extra height: with 260 extra pixels, 20/26 of them
        // (200) go to the list and 10 go to each other row.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 20.0;
        gbl.setConstraints(searchResScroll, gbc);
        getContentPane().add(searchResScroll);
        // Weight 0 keeps the hit-count label at its preferred height; fill stays BOTH from the
        // line above.
        gbc.weighty = 0.0;
        gbl.setConstraints(nHits, gbc);
        getContentPane().add(nHits);


        // Picking a history entry only copies it into the request field; the search runs when the
        // user triggers it.
        prevSearchCBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                searchReqTField.setText((String) prevSearchCBox.getSelectedItem());
            }
        });

        // runSearch runs on the event thread and returns only after the list is filled, so the
        // wait cursor covers the whole search.
        run.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                runSearch();
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        // Enter in the request field runs the search. When hits exist the list is enabled, so
        // focus moves there with the first hit selected, ready for Enter to open it.
        searchReqTField.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    runSearch();
                    if (searchResList.isEnabled()) {
                        searchResList.requestFocus();
                        searchResList.setSelectedIndex(0);
                    }
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });

        // Enter listeners on the command buttons let Enter trigger them as well as a click.
        run.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    runSearch();
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });

        // Enter on Reset clears the request, results and hit count and sets the toggles back to
        // fuzzy, importance, title and text; this handler does not rewrite spref, while the click
        // handler below does.
        reset.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    searchArgument = new String();
                    searchReqTField.setText("");
                    searchResList.setListData(new Vector());
                    setButtonsOn(false);
                    fuzzy.setSelected(true);
                    fuzzy.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                    importance.setSelected(true);
                    importance.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                    title.setSelected(true);
                    title.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                    text.setSelected(true);
                    text.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                    exact.setSelected(false);
                    exact.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    exactnocase.setSelected(false);
                    exactnocase.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    words.setSelected(false);
                    words.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    sequence.setSelected(false);
                    sequence.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    searchResList.firePropertyChangeEvent(RESET_SEARCH_PROPERTY, "", " ");
                    numHits = 0;
                }
            }
        });

        // Enter on Close runs the same exit sequence as the other close paths: it fires the
        // options string, then the hit count, then the dialog size, and hides the dialog without
        // disposing it.
        cancel.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    Integer hitCounter = new Integer(numHits);
                    searchResList.firePropertyChangeEvent(SEARCH_OPTIONS_PROPERTY, "", spref);
                    searchResList.firePropertyChangeEvent(EXIT_PROPERTY, "", hitCounter);
                    searchResList.firePropertyChangeEvent(EXIT_SIZE_PROPERTY, "", getSize());
                    setVisible(false);
                }
            }
        });

        // Help opens SearchHelp.html through hlcgetStart, passing the run directory and this
        // dialog.
        help.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    new hlcgetStart("SearchHelp.html", runDir, dialog);
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });

        // Exclusive match-type handler: selecting exact clears the other two, and clicking it
        // while it is selected selects it again, so a click never leaves the group empty.
        // Positions 0 to 2 are then rewritten: "001011100" becomes "100011100".
        exact.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (exact.isSelected()) {
                    exact.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                    exactnocase.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    exactnocase.setSelected(false);
                    fuzzy.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    fuzzy.setSelected(false);
                } else exact.setSelected(true);

                // Only the group's own positions change; the other six characters keep their
                // values.
                StringBuffer sprefBuffer = new StringBuffer(spref);

                if (exact.isSelected()) {
                    sprefBuffer.setCharAt(0, '1');
                    sprefBuffer.setCharAt(1, '0');
                    sprefBuffer.setCharAt(2, '0');
                }
                spref = new String(sprefBuffer.toString());
            }
        });

        // Same scheme for exact-ignoring-case, writing '1' at position 1 and '0' at positions 0
        // and 2.
        exactnocase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (exactnocase.isSelected()) {
                    exactnocase.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                    fuzzy.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    fuzzy.setSelected(false);
                    exact.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    exact.setSelected(false);
                } else exactnocase.setSelected(true);

                StringBuffer sprefBuffer = new StringBuffer(spref);

                if (exactnocase.isSelected()) {
                    sprefBuffer.setCharAt(1, '1');
                    sprefBuffer.setCharAt(0, '0');
                    sprefBuffer.setCharAt(2, '0');
                }
                spref = new String(sprefBuffer.toString());
            }
        });

        // Same scheme for fuzzy, writing '1' at position 2 and '0' at positions 0 and 1.
        fuzzy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (fuzzy.isSelected()) {
                    fuzzy.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                    exactnocase.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    exactnocase.setSelected(false);
                    exact.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    exact.setSelected(false);
                } else fuzzy.setSelected(true);

                StringBuffer sprefBuffer = new StringBuffer(spref);

                if (fuzzy.isSelected()) {
                    sprefBuffer.setCharAt(2, '1');
                    sprefBuffer.setCharAt(0, '0');
                    sprefBuffer.setCharAt(1, '0');
                }
                spref = new String(sprefBuffer.toString());
            }
        });

        // Sequence and importance act as a pair: a click selects one and clears the other, then
        // writes positions 3 and 4. From "001011100", a click on sequence gives "001101100".
        sequence.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (sequence.isSelected()) {
                    sequence.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                    importance.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    importance.setSelected(false);
                } else sequence.setSelected(true);

                StringBuffer sprefBuffer = new StringBuffer(spref);

                if (sequence.isSelected()) {
                    sprefBuffer.setCharAt(3, '1');
                    sprefBuffer.setCharAt(4, '0');
                }
                spref = new String(sprefBuffer.toString());
            }
        });

        // Mirror of the sequence handler: position 4 on, position 3 off.
        importance.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (importance.isSelected()) {
                    importance.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                    sequence.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    sequence.setSelected(false);
                } else importance.setSelected(true);

                StringBuffer sprefBuffer = new StringBuffer(spref);

                if (importance.isSelected()) {
                    sprefBuffer.setCharAt(4, '1');
                    sprefBuffer.setCharAt(3, '0');
                }
                spref = new String(sprefBuffer.toString());
            }
        });


        // Independent scope toggle: the border follows the selection and position 6 is set to
        // match.
        title.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (title.isSelected()) title.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                else title.setBorder(new SoftBevelBorder(BevelBorder.RAISED));

                StringBuffer sprefBuffer = new StringBuffer(spref);
                if (title.isSelected()) sprefBuffer.setCharAt(6, '1');
                else sprefBuffer.setCharAt(6, '0');
                spref = new String(sprefBuffer.toString());
            }
        });

        // Text scope uses position 5, one before title, matching the order setOptions reads.
        text.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (text.isSelected()) text.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                else text.setBorder(new SoftBevelBorder(BevelBorder.RAISED));

                StringBuffer sprefBuffer = new StringBuffer(spref);
                if (text.isSelected()) sprefBuffer.setCharAt(5, '1');
                else sprefBuffer.setCharAt(5, '0');
                spref = new String(sprefBuffer.toString());
            }
        });

        // Indexed-words scope at position 7, toggled freely like title and text.
        words.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (words.isSelected()) words.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                else words.setBorder(new SoftBevelBorder(BevelBorder.RAISED));

                StringBuffer sprefBuffer = new StringBuffer(spref);
                if (words.isSelected()) sprefBuffer.setCharAt(7, '1');
                else sprefBuffer.setCharAt(7, '0');
                spref = new String(sprefBuffer.toString());
            }
        });

        // Shows or hides the eight operator buttons and records the choice at position 8.
        operators.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (operators.isSelected()) {
                    operators.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                    setButtonsOn(true);
                } else {
                    operators.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    setButtonsOn(false);
                }

                StringBuffer sprefBuffer = new StringBuffer(spref);
                if (operators.isSelected()) sprefBuffer.setCharAt(8, '1');
                else sprefBuffer.setCharAt(8, '0');
                spref = new String(sprefBuffer.toString());
            }
        });

        // Enter on a hit announces the selected topic, or null when nothing is selected. Focus is
        // pulled back to the list afterwards so the arrow keys and Enter keep working on it.
        searchResList.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    String selectedTopic = (String) searchResList.getSelectedValue();
                    searchResList.firePropertyChangeEvent(SEARCH_HIT_PROPERTY, "", selectedTopic);
                    searchResList.requestFocus();
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });

        // A double-click does the same as Enter but leaves focus wherever the listeners put it.
        searchResList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    String selectedTopic = (String) searchResList.getSelectedValue();
                    searchResList.firePropertyChangeEvent(SEARCH_HIT_PROPERTY, "", selectedTopic);
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });

        // With DO_NOTHING_ON_CLOSE set, this handler alone decides what closing the window does:
        // it fires the exit events and hides the dialog.
        this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    Integer hitCounter = new Integer(numHits);
                    searchResList.firePropertyChangeEvent(SEARCH_OPTIONS_PROPERTY, "", spref);
                    searchResList.firePropertyChangeEvent(EXIT_PROPERTY, "", hitCounter);
                    searchResList.firePropertyChangeEvent(EXIT_SIZE_PROPERTY, "", getSize());
                    setVisible(false);
                }
            }
        );

        help.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                new hlcgetStart("SearchHelp.html", runDir, dialog);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        // A click on Close runs the same exit sequence as Enter on it.
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                Integer hitCounter = new Integer(numHits);
                searchResList.firePropertyChangeEvent(SEARCH_OPTIONS_PROPERTY, "", spref);
                searchResList.firePropertyChangeEvent(EXIT_PROPERTY, "", hitCounter);
                searchResList.firePropertyChangeEvent(EXIT_SIZE_PROPERTY, "", getSize());
                setVisible(false);
            }
        });

        // Full reset: clears the request, results and hit count, restores the default toggles
        // including operators, and rewrites spref to match them.
        reset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                searchArgument = new String();
                searchReqTField.setText("");
                searchResList.setListData(new Vector());
                setButtonsOn(false);
                fuzzy.setSelected(true);
                fuzzy.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                importance.setSelected(true);
                importance.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                title.setSelected(true);
                title.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                text.setSelected(true);
                text.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                exact.setSelected(false);
                exact.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                exactnocase.setSelected(false);
                exactnocase.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                words.setSelected(false);
                words.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                sequence.setSelected(false);
                sequence.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                operators.setSelected(false);
                operators.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                // the options string follows the toggles
                spref = "001011100";
                searchResList.firePropertyChangeEvent(RESET_SEARCH_PROPERTY, "", " ");
                numHits = 0;
            }
        });

        // Each operator button splices its symbol in at the caret through insert and hands focus
        // back to the request field.
        b_and.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                insert(searchReqTField, " & ");
                searchReqTField.requestFocus();
            }
        });
        b_or.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                insert(searchReqTField, " | ");
                searchReqTField.requestFocus();
            }
        });
        b_not.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                insert(searchReqTField, " ! ");
                searchReqTField.requestFocus();
            }
        });
        // Paired symbols are inserted whole, then the caret steps back one so typing goes between
        // them: in an empty field, "''" leaves the caret at 1.
        b_quote.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                insert(searchReqTField, "''");
                searchReqTField.requestFocus();
                searchReqTField.setCaretPosition(searchReqTField.getCaretPosition() - 1);
            }
        });
        b_paren.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                insert(searchReqTField, "()");
                searchReqTField.requestFocus();
                searchReqTField.setCaretPosition(searchReqTField.getCaretPosition() - 1);
            }
        });
        b_comma.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                insert(searchReqTField, ",");
                searchReqTField.requestFocus();
            }
        });
        b_equal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                insert(searchReqTField, "=");
                searchReqTField.requestFocus();
            }
        });
        b_qmark.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                insert(searchReqTField, "?");
                searchReqTField.requestFocus();
            }
        });
        // Escape runs the exit sequence; a key listener on the dialog gets keys only while the
        // dialog itself, not a child component, has focus.
        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    Integer hitCounter = new Integer(numHits);
                    searchResList.firePropertyChangeEvent(SEARCH_OPTIONS_PROPERTY, "", spref);
                    searchResList.firePropertyChangeEvent(EXIT_PROPERTY, "", hitCounter);
                    searchResList.firePropertyChangeEvent(EXIT_SIZE_PROPERTY, "", getSize());
                    setVisible(false);
                }
            }
        });
        // Set Options
        setOptions(spref);

        // Place the dialog near the lower right corner of the owner frame
        Rectangle r = f.getBounds();
        // Places the dialog 30 pixels in from the frame's bottom-right corner. A frame at (100,
        // 50) sized 1024x768 with a 537x415 dialog gives (557, 373); a dialog larger than the
        // frame lands above or left of the frame's origin.
        int w = f.getSize().width, h = f.getSize().height;

        int xFrame = (int) r.getX(), yFrame = (int) r.getY();

        setLocation(xFrame + w - width - 30, yFrame + h - height - 30);
        setVisible(true);
        // Focus is granted only to a showing component, so this request after setVisible is the
        // one that puts the caret in the request field.
        searchReqTField.requestFocus();
    }

    /**
     * Sets the eight option toggles and the operator buttons from a nine-character string. Any
     * character other than '0' selects, and the digit's value picks the border, since
     * BevelBorder.RAISED is 0 and LOWERED is 1. A longer string overruns bSOp and a shorter one
     * overruns sOp, both throwing ArrayIndexOutOfBoundsException. spref itself is left unchanged.
     */
    public void setOptions(String sOptions) {
        char sOp[] = sOptions.toCharArray();
        boolean bSOp[] = {false, false, false, false, false, false, false, false, false};
        for (int j = 0; j < sOp.length; j++) {
            if (sOp[j] == '0') bSOp[j] = false;
            else bSOp[j] = true;
        }

        exact.setSelected(bSOp[0]);
        exact.setBorder(new SoftBevelBorder(Character.digit(sOp[0], 10)));

        exactnocase.setSelected(bSOp[1]);
        exactnocase.setBorder(new SoftBevelBorder(Character.digit(sOp[1], 10)));

        fuzzy.setSelected(bSOp[2]);
        fuzzy.setBorder(new SoftBevelBorder(Character.digit(sOp[2], 10)));

        sequence.setSelected(bSOp[3]);
        sequence.setBorder(new SoftBevelBorder(Character.digit(sOp[3], 10)));

        importance.setSelected(bSOp[4]);
        importance.setBorder(new SoftBevelBorder(Character.digit(sOp[4], 10)));

        text.setSelected(bSOp[5]);
        text.setBorder(new SoftBevelBorder(Character.digit(sOp[5], 10)));

        title.setSelected(bSOp[6]);
        title.setBorder(new SoftBevelBorder(Character.digit(sOp[6], 10)));

        words.setSelected(bSOp[7]);
        words.setBorder(new SoftBevelBorder(Character.digit(sOp[7], 10)));

        // Position 8 drives the operator buttons and the operators toggle through setButtonsOn.
        setButtonsOn(bSOp[8]);
    }

    /**
     * Returns the token from the last successful book.Search, or 0 before any search has
     * succeeded.
     */
    public int getSearchToken() {
        return searchtoken;
    }

    /**
     * Records the request and updates the history box. It then opens a fresh hlcjbook, applies the
     * current toggles, searches, and fills the list before closing the book. A non-zero open code
     * leaves the list empty and shows an error, and numHits and the status label keep their
     * previous values.
     */
    public void runSearch() {
        searchArgument = new String(searchReqTField.getText());
        hlcjbook book = new hlcjbook(bname, runDir, userDataDirectory);
        hitList.removeAllElements();
        {
            boolean thisSearchHasBeenRunBefore = false;
            // A request equal to an existing entry is selected rather than added again, so each
            // text appears once; a new request goes to the top at index 0.
            for (int q = 0; q < prevSearchCBox.getItemCount(); q++) {
                if (searchReqTField.getText().equals(prevSearchCBox.getItemAt(q).toString())) {
                    thisSearchHasBeenRunBefore = true;
                    prevSearchCBox.setSelectedIndex(q);
                }

            }
            if (!thisSearchHasBeenRunBefore) {
                prevSearchCBox.insertItemAt(searchReqTField.getText(), 0);
                prevSearchCBox.setSelectedIndex(0);
            }
        }
        // An open code of 0 is the only one treated as success.
        int openCode = book.jbOpen();
        if (openCode == 0) {
            // The options are passed as separate booleans read from the toggles, in the order
            // exact, no-case, fuzzy, title, text, words, importance, sequence, which differs from
            // the position order in spref.
            book.setSearchOptions(exact.isSelected(), exactnocase.isSelected(), fuzzy.isSelected(), title.isSelected(),
                text.isSelected(), words.isSelected(), importance.isSelected(), sequence.isSelected());
            // The token is kept for getSearchToken; the hits are then pulled one at a time, with
            // exactly numHits calls to getNextHit.
            searchtoken = book.Search(searchReqTField.getText());
            numHits = book.getNumSearchHits();
            nHits.setText(numHits + " Results.");
            if (numHits != 0) {
                for (int i = 0; i < numHits; i++) {
                    hitList.addElement(book.getNextHit((short) 0));
                }
                searchResList.setEnabled(true);
            } else // numHits == 0
            {
                // With no hits a single message line is shown and the list is disabled, so the
                // Enter handler on the request field leaves focus alone.
                hitList.addElement("No Search Hits Found.");
                searchResList.setEnabled(false);
            }
            searchResList.setListData(hitList);
            book.jbClose();
            // The run event carries the hit count and is fired after the book is closed.
            Integer hitCounter = new Integer(numHits);
            searchResList.firePropertyChangeEvent(SEARCH_RUN_PROPERTY, "", hitCounter);
        } else {
            // the list shows the emptied hit list, with no selection left past its end
            searchResList.setListData(hitList);
            JOptionPane.showMessageDialog(this, "Unable to open book:\n" + bname, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Fires the same exit events as the Close button, then disposes the dialog to release its
     * native window resources.
     */
    public void closeWindow() {
        Integer hitCounter = new Integer(numHits);
        searchResList.firePropertyChangeEvent(SEARCH_OPTIONS_PROPERTY, "", spref);
        searchResList.firePropertyChangeEvent(EXIT_PROPERTY, "", hitCounter);
        searchResList.firePropertyChangeEvent(EXIT_SIZE_PROPERTY, "", getSize());
        setVisible(false);
        dispose();
    }


    /**
     * Current options string as last written by the toggle handlers, the reset click, the
     * constructor or execSearch.
     */
    public String getSearchOptions() {
        return spref;
    }

    /**
     * Splices item in at the caret and leaves the caret just after it: "cat dog" with the caret at
     * 3 and item " & " becomes "cat &  dog" with the caret at 6. Selected text is not replaced.
     */
    private void insert(JTextField jtf, String item) {
        int cp = jtf.getCaretPosition();
        String currText = new String(jtf.getText());
        jtf.setText(currText.substring(0, cp) + item + currText.substring(cp, currText.length()));
        jtf.setCaretPosition(cp + item.length());
    }

    /**
     * Records state, keeps the operators toggle and its border in step with it, and shows and
     * enables the eight operator buttons, or hides and disables them. spref position 8 is not
     * touched here.
     */
    public void setButtonsOn(boolean state) {
        this.state = state;
        if (state) {
            operators.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
            operators.setSelected(true);
        } else {
            operators.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
            operators.setSelected(false);
        }

        b_and.setEnabled(state);
        b_and.setVisible(state);
        b_or.setEnabled(state);
        b_or.setVisible(state);
        b_not.setEnabled(state);
        b_not.setVisible(state);
        b_quote.setEnabled(state);
        b_quote.setVisible(state);
        b_paren.setEnabled(state);
        b_paren.setVisible(state);
        b_comma.setEnabled(state);
        b_comma.setVisible(state);
        b_equal.setEnabled(state);
        b_equal.setVisible(state);
        b_qmark.setEnabled(state);
        b_qmark.setVisible(state);
    }

    /**
     * Runs a search on a caller's behalf: stores the given options as both current and default,
     * applies them to the toggles, and runs the request. It then selects and scrolls to topic and
     * announces it as a hit, whether or not the topic was in the list.
     */
    public void execSearch(String searchOpts, String searchArg, String topic) {
        spref = new String(searchOpts);
        defaultSpref = new String(searchOpts);
        searchReqTField.setText(searchArg);
        setOptions(searchOpts);
        runSearch();
        // Select topic
        searchResList.setSelectedValue(topic, true);
        searchResList.firePropertyChangeEvent(SEARCH_HIT_PROPERTY, "", topic);
    }

    /**
     * Switches to a results-only view titled with the request: it hides the request field,
     * history, command buttons, toggles, labels and operator buttons, leaving the result list and
     * the hit-count label.
     */
    public void showSearchResults() {
        setTitle("Search Results - " + searchReqTField.getText());
        // These bounds are replaced by the GridBagLayout on its next layout pass.
        searchResScroll.setSize(313, 357);
        searchResScroll.setLocation(8, 4);
        //combo box
        prevSearchCBox.setVisible(false);
        //search req text field
        searchReqTField.setVisible(false);
        //cmd btns
        run.setVisible(false);
        reset.setVisible(false);
        cancel.setVisible(false);
        help.setVisible(false);

        exact.setVisible(false);
        exactnocase.setVisible(false);
        fuzzy.setVisible(false);
        sequence.setVisible(false);
        importance.setVisible(false);
        title.setVisible(false);
        text.setVisible(false);
        words.setVisible(false);
        operators.setVisible(false);
        sReqLabel.setVisible(false);
        sResLabel.setVisible(false);
        // This also records false as the operator state that showSearch later reads.
        setButtonsOn(false);
        setVisible(true);
    }

    /**
     * Restores the full search form with an empty request field and an empty result list; the
     * hit-count label and numHits keep their values.
     */
    public void showSearch() {
        prevSearchCBox.setVisible(true);
        searchReqTField.setText("");
        searchReqTField.setVisible(true);
        run.setVisible(true);
        reset.setVisible(true);
        cancel.setVisible(true);
        help.setVisible(true);

        exact.setVisible(true);
        exactnocase.setVisible(true);
        fuzzy.setVisible(true);
        sequence.setVisible(true);
        importance.setVisible(true);
        title.setVisible(true);
        text.setVisible(true);
        words.setVisible(true);
        operators.setVisible(true);
        sReqLabel.setVisible(true);
        sResLabel.setVisible(true);
        // state is whatever setButtonsOn last recorded; after showSearchResults that is false, so
        // the operator buttons come back hidden.
        setButtonsOn(state);
        searchResList.setListData(new Vector());
        setVisible(true);
    }

    /**
     * Listeners go onto the result list, which is the component every fire call in this class
     * uses, so they receive all of the dialog's named events.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        searchResList.addPropertyChangeListener(l);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        searchResList.removePropertyChangeListener(l);
    }

    /**
     * A previous hit exists when the selection is past index 0; with no selection (-1) this is
     * false.
     */
    public boolean prevMatchExists() {
        return (searchResList.getSelectedIndex() > 0);
    }

    /**
     * Compares against numHits, not the list size: with 3 hits and no selection (-1) this returns
     * true, although gotoNextMatch then does nothing because it needs a selection.
     */
    public boolean nextMatchExists() {
        return (searchResList.getSelectedIndex() < numHits - 1);
    }

    /**
     * Moves the selection up one and announces the new topic; nothing happens at index 0 or with
     * no selection.
     */
    public void gotoPrevMatch() {
        int matchSelection = searchResList.getSelectedIndex();
        if (matchSelection >= 1 & matchSelection < numHits) {
            searchResList.setSelectedIndex(matchSelection - 1);
            String selectedTopic = (String) searchResList.getSelectedValue();
            searchResList.firePropertyChangeEvent(SEARCH_HIT_PROPERTY, "", selectedTopic);
        }
    }

    /**
     * Moves the selection down one and announces it. It needs a selection and stops at index
     * numHits - 1; with 0 hits the bound is -1, so the placeholder line is never stepped past.
     */
    public void gotoNextMatch() {
        int matchSelection = searchResList.getSelectedIndex();
        if (matchSelection >= 0 & matchSelection < numHits - 1) {
            searchResList.setSelectedIndex(matchSelection + 1);
            String selectedTopic = (String) searchResList.getSelectedValue();
            searchResList.firePropertyChangeEvent(SEARCH_HIT_PROPERTY, "", selectedTopic);
        }
    }

}
