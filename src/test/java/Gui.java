import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

/** Starts the reader as its main does and works its windows the way a user would. */
class Gui {

    static final String RUN = Books.RUN_DIR.substring(0, Books.RUN_DIR.length() - 1);

    /** A book with the parts the reader's jobs use. */
    static File book(File dir, String name) throws Exception {
        return Books.write(dir, name,
            "title=Gui Book\nstitle=Gui\ndocnum=SC-A\nversion=2.1\nauthor=Tester\ncopyright=Copyright 2026\nbuilddate=12/01/26 10:00:00",
            "*CREVISIONS", "*CRC | 2",
            "*SH1.0", "*ST Start", "*CHDLEVEL :H1", "*  Start topic text.",
            "*SH2.0", "*ST Setup", "*CHDLEVEL :H2", "*SRSETUP", "*  Setup words here, setup again.",
            "*SH3.0", "*ST Links", "*CHDLEVEL :H1", "*CMITEM 1.0 Menu item",
            "*CZ FLOW DL", "*CZ FLOW DT 2 8", "*  Term    Description text", "*CZ OFF EDL",
            "*CSELECT 2 7 PICP1", "*  Picture here",
            "*CSELECT 2 4 LNK <OTHER> <INTERNET> <> <http://example.test/page> <> <>", "*  Web page",
            "*SHFIGURES", "*ST Figures", "*CHDLEVEL :FIGLIST", "*CSELECT 2 6 SETUP", "*  Figure 1. Setup",
            "*SHTABLES", "*ST Tables", "*CHDLEVEL :TLIST", "*CSELECT 2 5 SETUP", "*  Table 1. Setup",
            "*SHINDEX", "*ST Index", "*CHDLEVEL :H1", "*CIDELM ;", "*CITERM Setup;0;2.0");
    }

    /** Runs hlcBFrame.main and returns the window it opened. */
    static hlcBFrame start(String... args) {
        java.util.List<Frame> before = frames();
        hlcBFrame.main(args);
        return newFrame(before);
    }

    static java.util.List<Frame> frames() {
        return java.util.Arrays.asList(Frame.getFrames());
    }

    /** The reader window opened since the given frames. */
    static hlcBFrame newFrame(java.util.List<Frame> before) {
        return until(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof hlcBFrame && f.isShowing() && !before.contains(f))
                    return (hlcBFrame) f;
            return null;
        });
    }

    static <T> T until(Supplier<T> s) {
        for (int i = 0; i < 300; i++) {
            T t;
            try {
                t = onEdt(s);
            } catch (RuntimeException e) {     // a page still loading
                t = null;
            }
            if (t != null && !Boolean.FALSE.equals(t))
                return t;
            pause(50);
        }
        fail("timed out");
        return null;
    }

    static void waitFor(BooleanSupplier b) {
        until(() -> b.getAsBoolean());
    }

    static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static <T> T onEdt(Supplier<T> s) {
        Object[] r = new Object[1];
        try {
            SwingUtilities.invokeAndWait(() -> r[0] = s.get());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return (T) r[0];
    }

    /** Clicks later on the event thread, so that a modal dialog it opens does not block the test. */
    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Activates a link of the topic shown, as a click on it does. */
    static void link(hlcBFrame f, String description) {
        SwingUtilities.invokeLater(() -> f.topicbody.fireHyperlinkUpdate(
            new HyperlinkEvent(f.topicbody, HyperlinkEvent.EventType.ACTIVATED, null, description)));
    }

    /** The HTML shown in the topic pane, once it holds the given text. */
    static String shows(hlcBFrame f, String text) {
        return until(() -> {
            String html = f.topicbody.getText();
            javax.swing.text.Document d = f.topicbody.getDocument();
            String plain;
            try {
                plain = d.getText(0, d.getLength()).replaceAll("\\s+", " ");
            } catch (javax.swing.text.BadLocationException e) {
                throw new RuntimeException(e);
            }
            return html.contains(text) || plain.contains(text) ? html : null;
        });
    }

    /** The showing dialog whose title holds the given text. */
    static Dialog dialog(String title) {
        return until(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().contains(title))
                    return (Dialog) w;
            return null;
        });
    }

    /** The button with the given text in a showing dialog whose title holds the given text. */
    static javax.swing.JButton button(String title, String text) {
        return until(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().contains(title)) {
                    javax.swing.JButton b = find((Dialog) w, javax.swing.JButton.class, text);
                    if (b != null)
                        return b;
                }
            return null;
        });
    }

    /** The first component of the given type inside c whose text (if any) holds the given text. */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(textOf(k))))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** Double-clicks c as the mouse does, on the event thread. */
    static void doubleClick(Component c) {
        onEdt(() -> {
            java.awt.event.MouseEvent e = new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_CLICKED,
                0, 0, 5, 5, 2, false, java.awt.event.MouseEvent.BUTTON1);
            for (java.awt.event.MouseListener m : c.getMouseListeners())
                m.mouseClicked(e);
            return null;
        });
    }

    /** The message of the option pane shown with the given title, which is then closed. */
    static String message(String title) {
        Dialog d = dialog(title);
        javax.swing.JOptionPane pane = find(d, javax.swing.JOptionPane.class, null);
        onEdt(() -> { d.dispose(); return null; });
        return String.valueOf(pane.getMessage());
    }

    /** Closes a dialog. */
    static void close(Window w) {
        onEdt(() -> { w.dispose(); return null; });
    }

    private static String textOf(Component k) {
        if (k instanceof AbstractButton)
            return ((AbstractButton) k).getText();
        if (k instanceof javax.swing.JLabel)
            return ((javax.swing.JLabel) k).getText();
        return null;
    }
}
