/*
 * Builds a paged events request from two Integer bounds, sends it with a GET on the worker thread,
 * and converts a successful reply into a single Eventos object for the callback. The dialog flag
 * is read both before and after the request, so onPostExecute calls hide only when onPreExecute
 * called show.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.ConsultarEventosConverter;
import br.com.dorvolix.eventostim.model.Eventos;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

/**
 * Loads a page of events, from inicio to fim. The progress dialog is shown only when the constructor
 * flag asks for it.
 */
public class ConsultaEventosTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "ConsultaEventosTask";
    private Activity activity;
    private MyCallback callback;

    ProgressDialogCustom dialogCustom;
    /**
     * Fixed at construction, so onPreExecute and onPostExecute both see the same value and each
     * show is matched by exactly one hide.
     */
    private boolean showProgreesDialog;


    public ConsultaEventosTask(Activity appCompatActivity, MyCallback callback, boolean showProgreesDialog) {
        this.activity = appCompatActivity;
        this.callback = callback;
        dialogCustom = ProgressDialogCustom.getInstance();
        this.showProgreesDialog = showProgreesDialog;
    }

    @Override
    protected void onPreExecute() {
        if (showProgreesDialog) {
            dialogCustom.showProgress(activity);
        }
    }

    @Override
    protected String doInBackground(Object... objects) {
        // Both bounds must be Integer, unlike the Long ids the other tasks take. Passing a Long
        // throws ClassCastException.
        Integer inicio = (Integer) objects[0];
        Integer fim = (Integer) objects[1];

        String json = new ConsultarEventosConverter().inputContract(inicio, fim);
        WebClient webClient = new WebClient("https://portal.example/api/jsonws/" + "dorvolix-eventos-portlet.evento/get-eventos/");
        return webClient.get(json);
    }

    @Override
    protected void onPostExecute(String json) {

        Log.d(TAG, "onPostExecute - Inicio");
        if (showProgreesDialog) {
            dialogCustom.hideProgress();
        }
        try {
            Boolean sucesso = Erro.verificaRetornoApi(json, activity, callback);

            // Unlike the tasks that return lists, this converter yields one Eventos object, which
            // stays null when the check fails.
            Eventos lista = null;
            if (sucesso) {
                ConsultarEventosConverter consultarEventosConverter = new ConsultarEventosConverter();
                lista = consultarEventosConverter.toObject(json);
            }

            //Se callback é instancia de MyCallback
            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                callback.onResultCallBack(ConsultaEventosTask.class.getName(), sucesso, lista);
            }
        } catch (Exception e) {
            // Parsing or callback errors end here: the stack trace is printed, the error message
            // is shown, and the callback is not called.
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }
}
