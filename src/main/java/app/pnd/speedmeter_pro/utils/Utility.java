/*
 * Works out the app folder and upload file paths once, when the class loads, from the external
 * storage root. MakeFolder must run before copyAssets, because FileOutputStream cannot create a
 * missing parent folder.
 */
package app.pnd.speedmeter_pro.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folder on external storage and the sample file that the upload measurement sends.
 */
public class Utility {
    private static final String UPLOAD_ASSET = "speedtest_upload.dat";
    public static final String FOLDER_PATH = Environment.getExternalStorageDirectory() + "/SpeedMeterPro";
    public static final String File_PATH = FOLDER_PATH + "/" + UPLOAD_ASSET;

    public static void MakeFolder() {
        // mkdirs creates any missing parents and just returns false when the folder already
        // exists, so repeat calls do no harm.
        new File(FOLDER_PATH).mkdirs();
    }

    public static void copyAssets(Context context) {
        // Overwrites any earlier copy. A failure is only logged, so the upload measurement later
        // fails on the missing or partial file.
        try (InputStream in = context.getAssets().open(UPLOAD_ASSET);
             OutputStream out = new FileOutputStream(File_PATH)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("Utility", "Could not copy " + UPLOAD_ASSET, e);
        }
    }
}
