package app.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Constants {

    public final static int UNSET = 0x0;

    // Resolves the platform's path separator and line separator; the results are not kept.
    static {
        char directoryDelimit = File.separatorChar;
        StringWriter sw = new StringWriter(4);
        PrintWriter pw = new PrintWriter(sw);
        // println with no argument writes only the line separator, so sw then holds exactly it.
        pw.println();
        String lineSeparator = sw.toString();
    }

}
