/*
 * Uploads a local file described by InfoUpload and returns the URL the server reports for it.
 * doInBackground checks that the path is a file, uploads it through WebClient and by default
 * deletes the local copy afterwards. onPostExecute hides the dialog, checks the response with Erro
 * and, on success, reads the "url" field from the JSON for the callback.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.model.InfoUpload;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadArquivoTask extends AsyncTask<Object, Integer, String> {

    private static final String TAG = "UploadArquivoTask";

    private Activity activity;
    private ProgressDialogCustom dialogCustom;
    private MyCallback callback;

    public UploadArquivoTask(Activity activity, MyCallback callback) {
        this.activity = activity;
        dialogCustom = ProgressDialogCustom.getInstance();
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        dialogCustom.showProgress(activity);
    }

    @Override
    protected String doInBackground(Object... args) {

        // Returned as is when the file is missing or the upload throws, so onPostExecute then
        // receives null.
        String url = null;

        InfoUpload info = (InfoUpload) args[0];
        //Verificar se deve apaga o arquivo apos o upload
        boolean apagaArquivo = isApagaArquivo(args);

        // The upload is skipped when the path does not name a regular file.
        File sourceFile = new File(info.getCaminhoArquivo());
        if (!sourceFile.isFile()) {
            Log.e(TAG, "Source File not exist :" + info.getCaminhoArquivo());
        } else {
            try {
                Log.e(TAG, info.getCaminhoArquivo() + " - tamanho: " + sourceFile.length());
                WebClient client = new WebClient("https://extranet.portal-eventos.example/api/jsonws/dorvolix-eventos-portlet.arquivo/upload/");
                // Any exception is logged and swallowed, leaving url null.
                url = client.upLoadArquivosPost(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the upload succeeded, as long as deletion was requested and the
            // file still exists.
            if (apagaArquivo && sourceFile.isFile())
                sourceFile.delete();
        }
        return url;
    }

    /**
     * Deletion is the default: execute(info) deletes the file, execute(info, false) keeps it; a
     * second argument that is not a Boolean throws ClassCastException.
     */
    private boolean isApagaArquivo(Object[] args) {
        boolean apagaArquivo = true;
        if (args.length > 1)
            apagaArquivo = (Boolean) args[1];
        Log.d(TAG, "Apaga o arquivo: " + apagaArquivo);
        return apagaArquivo;
    }

    @Override
    protected void onPostExecute(String result) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();

        // No try surrounds this method, so exceptions raised from here on are not caught by the
        // task.
        boolean sucesso = Erro.verificaRetornoApi(result, activity, callback);

        String url = null;
        if (sucesso)
            url = getUrl(result);

        // The null check is redundant with instanceof, which is already false for null.
        if (callback != null && callback instanceof MyCallback) {
            Log.d(TAG, callback.getClass().getName());
            callback.onResultCallBack(UploadArquivoTask.class.getName(), sucesso, url);
        }

        super.onPostExecute(result);
    }

    /**
     * Missing "url" keys yield null; malformed JSON also yields null and shows the generic error
     * message.
     */
    private String getUrl(String result) {
        String url = null;
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("url")) {
                url = obj.getString("url");
            }
        } catch (JSONException e) {
            Log.e("Erro", e.getMessage());
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
        return url;
    }

}
