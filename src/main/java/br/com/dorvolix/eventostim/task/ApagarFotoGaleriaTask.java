/*
 * Posts a request to deactivate one gallery image, identified by its numeric id, and reports only
 * success or failure to the callback. The progress dialog brackets the call: it is shown in
 * onPreExecute on the UI thread and hidden first thing in onPostExecute, before the reply is
 * checked.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.ApagarFotoConverter;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class ApagarFotoGaleriaTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "ApagarFotoGaleriaTask";
    private Activity activity;
    private MyCallback callback;
    ProgressDialogCustom dialogCustom;


    public ApagarFotoGaleriaTask(Activity appCompatActivity, MyCallback callback) {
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
        // Casting Object to primitive long unboxes a Long. A boxed Integer throws
        // ClassCastException and null throws NullPointerException, and this method catches
        // neither.
        long idimagem = (long) objects[0];
        String json = new ApagarFotoConverter().inputContract(idimagem);
        WebClient webClient = new WebClient("https://portal.example/api/jsonws/" + "dorvolix-eventos-portlet.galeria/inativar-imagem-galeria/");
        return webClient.post(json);
    }

    @Override
    protected void onPostExecute(String json) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();
        try {

            Boolean sucesso = Erro.verificaRetornoApi(json, activity, callback);

            // instanceof is false for a null callback, so the result is then dropped. Otherwise
            // the data argument is null, since nothing in the reply is converted.
            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                callback.onResultCallBack(ApagarFotoGaleriaTask.class.getName(), sucesso, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }
}
