import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files whose name ends with one extension,
 * ignoring case.
 */
public class hlcbooFilter extends FileFilter {

    private String extension;
    private String description;

    public hlcbooFilter(String ext, String desc) {
        extension = ext.toLowerCase();
        description = desc;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
    }

    public String getDescription() {
        return description;
    }
}
