/*
 * Reads a whole text file or stream into one string, line by line, with the line terminators
 * dropped, so "a\nb" becomes "ab". This is harmless for JSON. Both methods close their reader, and
 * return null if an IOException occurs.
 */
package com.prilaren.referraltraffic.core.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextFileReader {
    public static String readFile(String file) {
        File f = new File(file);
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
            // FileReader decodes with the platform default charset.
            br = new BufferedReader(new FileReader(f));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException.
        return null;
    }

    public static String readStream(InputStream stream) {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
            // Closing br also closes the caller's stream, so a later close by the caller is a
            // second close.
            br = new BufferedReader(new InputStreamReader(stream));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
