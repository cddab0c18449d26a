/*
 * Posts a request to deactivate one wall item by its id in the background and hands the outcome to
 * the callback. The outcome is tagged with this task's class name so a shared callback can route
 * it. The dialog is shown before the request and hidden in onPostExecute before anything else.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.ApagarPostConverter;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class ApagarPostTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "ApagarPostTask";
    private Activity activity;
    private MyCallback callback;
    ProgressDialogCustom dialogCustom;


    public ApagarPostTask(Activity appCompatActivity, MyCallback callback) {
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
        // Expects a boxed Long id as the first argument. The cast to long unboxes it, so an
        // Integer or null fails here on the worker thread.
        long idMural = (long) objects[0];
        String json = new ApagarPostConverter().inputContract(idMural);
        WebClient webClient = new WebClient("https://portal.example/api/jsonws/" + "dorvolix-eventos-portlet.mural/inativar-item-mural/");
        return webClient.post(json);
    }

    @Override
    protected void onPostExecute(String json) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();
        try {

            Boolean sucesso = Erro.verificaRetornoApi(json, activity, callback);

            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                callback.onResultCallBack(ApagarPostTask.class.getName(), sucesso, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the check or the callback throws; the callback is not notified in that
            // case.
            Erro.showMensagemErro(activity);
        }
    }
}
