/*
 * Static file helpers. One builds a timestamped .jpg path under the public Pictures folder, in a
 * subfolder named after the app. Another reads a whole file, passes its bytes through
 * BitmapUtils.resizeImage and returns them as Base64 text. The remaining two copy an asset path,
 * file or folder, into a target directory by recursion.
 */
package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.belnotia.interactive.testwebrtc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    public static File getOutputMediaFile(Context pActivityContext) {

        String lAppName = pActivityContext.getResources().getString(R.string.app_name);

        File mediaDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), lAppName);
        if (!mediaDir.exists()) {

            // If the folder cannot be created, null is returned, so callers must check before
            // writing.
            if (!mediaDir.mkdirs()) {
                Log.d(lAppName, "failed to create directory");
                return null;
            }
        }

        // The name has one-second resolution, so two calls within the same second return the same
        // path.
        String lTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());

        return new File(mediaDir.getPath() + File.separator
                + "IMG_" + lTimeStamp + ".jpg");
    }

    public static String fileToBase64(File file) {
        // The buffer is sized from the file length and filled by a single read. If opening or
        // reading fails, the error is only printed and the buffer, possibly still zero-filled, is
        // resized and encoded anyway.
        byte[] b = new byte[(int) file.length()];

        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(b);
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        b = BitmapUtils.resizeImage(b);

        // With Base64.DEFAULT the output contains line breaks.
        String encoded = Base64.encodeToString(b, Base64.DEFAULT);

        return encoded;

    }

    public static void copyFileOrDir(AssetManager pManager, String pPath, String pTargetDir) {

        try {
            String[] assets = pManager.list(pPath);
            // An empty listing means the path is treated as a single file and copied directly.
            if (assets.length == 0) {
                copyFile(pManager, pPath, pTargetDir);
            } else {
                // The folder is recreated under the target with the same relative path. mkdir
                // makes one level only; this works because each parent was made by an earlier
                // recursion level, given that pTargetDir itself exists.
                String fullPath = pTargetDir + "/" + pPath;
                File dir = new File(fullPath);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                for (int i = 0; i < assets.length; ++i) {
                    copyFileOrDir(pManager, pPath + "/" + assets[i], pTargetDir);
                }
            }

        } catch (IOException ex) {

            Log.e("FileUtils", "I/O Exception", ex);
        }
    }

    public static void copyFile(AssetManager pManager, String pPath, String pTargetDir) {

        // The output file mirrors the asset path under pTargetDir, so its parent folder must
        // already exist.
        String newFileName = pTargetDir + "/" + pPath;
        try (InputStream in = pManager.open(pPath);
             OutputStream out = new FileOutputStream(newFileName)) {

            byte[] buffer = new byte[1024];
            int read;

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Exception ex) {
            Log.e("FileUtils", ex.getMessage());
        }
    }

}
