import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes small books in the stand-in format for the tests. */
class Books {

    static final String RUN_DIR = System.getProperty("runDir");

    /** A book: 16-byte header, information lines, an empty line, then one record per line. */
    static File write(File dir, String name, String info, String... records) throws IOException {
        StringBuilder text = new StringBuilder(info).append("\n\n");
        for (String r : records)
            text.append(r).append('\n');
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 16});
            out.write(body);
        }
        return f;
    }

    /** A plain text file. */
    static File text(File dir, String name, String content) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }
}
