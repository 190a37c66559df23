// Stand-in for net.bither.util.NativeUtil, a native libjpeg compressor that no registry serves
// here. Bitmap.compress does the same work: it writes the bitmap as a JPEG file.
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    /**
     * Writes bitmap to fileName as a JPEG of the given quality (0-100). optimize asked libjpeg for
     * optimised Huffman tables; Bitmap.compress has no such switch.
     */
    public static void compressBitmap(Bitmap bitmap, int quality, String fileName, boolean optimize) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
