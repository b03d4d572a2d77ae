/*
 * Reads one number from near the end of tmp/obtevel.ava, relative to the working directory, once at
 * construction, and exposes it through getPercentage; a missing file, unreadable text or any other
 * failure leaves it at 0, as does any value above 99.9.
 */
package com.obtevel.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AVADecoder {

    private final double percentage;

    public AVADecoder() {
        double tempPercentage = 0.0;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile("tmp" + File.separator + "obtevel.ava", "r");
            // The seek lands at most 40 bytes before the end, or at the start for shorter files;
            // the first readLine consumes text up to the next line end and is dropped, so the
            // value comes from the line after it.
            file.seek(Math.max(file.length() - 40, 0));
            String line = file.readLine();
            line = file.readLine();
            if (line != null) {
                tempPercentage = Double.parseDouble(line.trim());
            }
            if (tempPercentage > 99.9) {
                tempPercentage = 0;
            }
            file.close();
        } catch (Exception ex) {
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
        this.percentage = tempPercentage;
    }

    public double getPercentage() {
        return percentage;
    }
}
