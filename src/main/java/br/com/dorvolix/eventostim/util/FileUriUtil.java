/*
 * Turns a File into a Uri. From Android N on it goes through FileProvider, whose authority must
 * match a provider declared in the manifest; on older versions it is a plain file Uri.
 */
package br.com.dorvolix.eventostim.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUriUtil {

    public static Uri obterUriParaArquivo(File file, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, "br.com.dorvolix.eventostim.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
