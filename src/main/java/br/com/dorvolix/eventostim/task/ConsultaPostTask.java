/*
 * Runs as an AsyncTask. The progress dialog is shown, then the mural id is converted to request
 * JSON and sent with a GET off the UI thread. The dialog is then hidden and the reply is checked
 * with Erro before any conversion. The callback is invoked with this class's name as its tag.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.ConsultaPostConverter;
import br.com.dorvolix.eventostim.model.Post;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

/**
 * Fetches one wall item by its mural id and passes the parsed Post to the callback.
 */
public class ConsultaPostTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "ConsultaPostTask";
    private Activity activity;
    private MyCallback callback;

    ProgressDialogCustom dialogCustom;


    public ConsultaPostTask(Activity appCompatActivity, MyCallback callback) {
        this.activity = appCompatActivity;
        this.callback = callback;
        dialogCustom = ProgressDialogCustom.getInstance();
    }

    @Override
    protected void onPreExecute() {
        dialogCustom.showProgress(activity);
    }

    @Override
    protected String doInBackground(Object... objects) {
        // The id must be passed boxed as Long; an Integer argument throws ClassCastException on
        // the worker thread.
        Long muralId = (Long) objects[0];

        String json = new ConsultaPostConverter().inputContract(muralId);
        WebClient webClient = new WebClient("https://portal.example/api/jsonws/" + "dorvolix-eventos-portlet.mural/get-mural/");
        return webClient.get(json);
    }

    @Override
    protected void onPostExecute(String json) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();
        try {
            Boolean sucesso = Erro.verificaRetornoApi(json, activity, callback);


            // post is filled only when the check passes, so a failed request reaches the callback
            // as sucesso false with a null Post.
            Post post = null;
            if (sucesso) {
                ConsultaPostConverter consultaPostConverter = new ConsultaPostConverter();
                post = consultaPostConverter.toObject(json);
            }

            //Se callback é instancia de MyCallback
            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                callback.onResultCallBack(ConsultaPostTask.class.getName(), sucesso, post);
            }
        } catch (Exception e) {
            // If toObject throws, the callback never hears of this request; only the error message
            // is shown.
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }
}
