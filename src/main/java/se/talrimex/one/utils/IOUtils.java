package se.talrimex.one.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtils {

    /**
     * This method creates a temp file and writes/fills it with a string
     *
     * @param context
     * @param prefix Prefix of the file name
     * @param string  String to write to file
     * @param extension Extension of the file
     * @return A file containing string-input
     */
    public static File saveTemporary(Context context, String prefix, String extension, String string) {

        File tempFile = null;

        try {
            tempFile = File.createTempFile(prefix, extension, context.getExternalCacheDir());
        } catch (IOException ioe) {
            //File could not be created
            return null;
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tempFile);
            fileOutputStream.write(string.getBytes(), 0, string.getBytes().length);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            //Writing failed
            tempFile.delete();
            tempFile = null;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                    fileOutputStream = null;
                }
            } catch (IOException e) {
                //Failed to close
            }
        }

        return tempFile;
    }
}
