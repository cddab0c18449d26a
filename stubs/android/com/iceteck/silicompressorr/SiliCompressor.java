/*
 * Plain stand-in for the outside video compression library, written for this build from what the
 * app calls. The library is not served by the package registries, and real video compression
 * (decoding and encoding the frames) would be far larger than its one caller, ComprimirVideoTask.
 * So compressVideo does the file work the caller relies on for real: it copies the video into the
 * destination directory as a new file and returns that file's path, leaving the source untouched
 * (the caller's upload may delete the returned file). The copy is not made smaller.
 */
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SiliCompressor {

    private SiliCompressor() {}

    /**
     * A plain file copy needs nothing from the context.
     */
    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /**
     * Copies videoFilePath into destinationDir under a new name (VIDEO_ + time + .mp4) and returns
     * the copy's absolute path. Fails with IOException when the source cannot be read or the copy
     * cannot be written.
     */
    public String compressVideo(String videoFilePath, String destinationDir) throws IOException {
        File destino = new File(destinationDir, "VIDEO_" + System.currentTimeMillis() + ".mp4");

        InputStream entrada = new FileInputStream(videoFilePath);
        try {
            OutputStream saida = new FileOutputStream(destino);
            try {
                byte[] buffer = new byte[8192];
                int lidos;
                while ((lidos = entrada.read(buffer)) != -1) {
                    saida.write(buffer, 0, lidos);
                }
            } finally {
                saida.close();
            }
        } finally {
            entrada.close();
        }

        return destino.getAbsolutePath();
    }
}
