/*
 * Reads the error file that the calculation engine writes for one situation,
 * tmp/STU-<serial>.err relative to the working directory: plain text, one error message per line.
 * Blank lines are skipped and each kept line is trimmed; a missing or unreadable file gives no
 * lines.
 */
package com.obtevel.file;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ERRDecoder {

    private final String[] lines;

    public ERRDecoder(Project project, Situation situation) {
        List<String> tempLines = new ArrayList<String>();
        File errFile = new File("tmp" + File.separator + "STU-" + situation.getSerial() + ".err");
        if (errFile.isFile()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(errFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0) {
                        tempLines.add(line);
                    }
                }
            } catch (IOException ex) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        this.lines = tempLines.toArray(new String[tempLines.size()]);
    }

    public String[] getLines() {
        return lines;
    }
}
