/*
 * Compresses a video file on a worker thread with SiliCompressor and reports the path of the
 * compressed copy. The source path comes as the first execute argument. The output goes into the
 * app's external files directory, which is created first if it does not exist. The callback's
 * success flag is a null test on the returned path, so a compression failure is reported as false
 * rather than through the error dialog.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.util.Erro;

import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;

public class ComprimirVideoTask extends AsyncTask<String, String, String> {

    private static final String TAG = "ComprimirVideoTask";
    private Activity activity;
    private MyCallback callback;
    private ProgressDialog dialog;
    private Uri fileUri;
    ProgressDialogCustom dialogCustom;

    public ComprimirVideoTask(Activity appCompatActivity, MyCallback callback, Uri fileUri) {
        this.activity = appCompatActivity;
        this.callback = callback;
        this.fileUri = fileUri;
        dialogCustom = ProgressDialogCustom.getInstance();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogCustom.showProgress(activity);
    }

    @Override
    protected String doInBackground(String... paths) {
        // Keeps its null value unless compressVideo returns normally, and onPostExecute reads null
        // as failure.
        String filePath = null;
        String videoOrigem = paths[0];

        Log.d(TAG, "videoOrigem - " + videoOrigem);
        try {

            File externalFilesDir = new File(activity.getExternalFilesDir(null) + "/");
            if (!externalFilesDir.exists())
                externalFilesDir.mkdirs();

            String diretorioDestino = externalFilesDir.getAbsolutePath();

            filePath = SiliCompressor.with(activity).compressVideo(videoOrigem, diretorioDestino);

        } catch (Throwable e) {
            // Catching Throwable also traps Errors thrown by the compressor, not only exceptions,
            // and in every such case filePath stays null.
            Log.e(TAG, "vk run exception.", e);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        Log.d(TAG, "caminhoVideoComprimido - " + filePath);
        return filePath;
    }


    @Override
    protected void onPostExecute(String caminhoVideoComprimido) {
        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();
        try {
            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                Log.d(TAG, "caminhoVideoComprimido - " + caminhoVideoComprimido);

                // For example, a failed compression gives (false, null), while a returned path
                // gives (true, path).
                callback.onResultCallBack(ComprimirVideoTask.class.getName(), caminhoVideoComprimido != null, caminhoVideoComprimido);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }


    }
}
