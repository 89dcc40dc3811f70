/*
 * Reads a text asset into one string and copies a file from one path to another, turning any I/O
 * failure into a plain result ("" or false) instead of an exception.
 */
package cn.daltetor.comm;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileTools {

    /**
     * The asset's text, or "" when it is absent or cannot be read.
     */
    public static String getAssetTextFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, so each line gets '\n' back; the final trim then
                // drops the last one, along with any whitespace at either end of the text.
                sb.append(line).append('\n');
            }
            br.close();
        } catch (IOException e) {
            return "";
        }
        return sb.toString().trim();
    }

    /**
     * Copies a file; false when the source cannot be read or the target written.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            InputStream in = new FileInputStream(oldPath);
            OutputStream out = new FileOutputStream(newPath);
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of file and may fill less than the 4096-byte buffer, so only
            // the first n bytes of each read are written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
