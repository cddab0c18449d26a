/*
 * Links an uploaded image to the gallery with a POST and reports only whether it worked.
 * doInBackground builds the request from an id and an image type with
 * SalvarImagemGaleriaConverter; onPostExecute hides the progress dialog, checks the response
 * through Erro and calls back with that boolean.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.SalvarImagemGaleriaConverter;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

/**
 * Links an image to the event's gallery and reports only success or failure. The data argument to the
 * callback is always null.
 */
public class SalvarImagemGaleriaTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "SalvarImagemGaleriaTask";

    private Activity activity;
    private MyCallback callback;
    /**
     * Shown in onPreExecute and hidden in onPostExecute through this one reference.
     */
    ProgressDialogCustom dialogCustom;

    public SalvarImagemGaleriaTask(Activity activity, MyCallback callback) {
        this.activity = activity;
        this.callback = callback;
        dialogCustom = ProgressDialogCustom.getInstance();
    }

    @Override
    protected void onPreExecute() {
        dialogCustom.showProgress(activity);
    }

    @Override
    protected String doInBackground(Object... params) {
        // The Long cast is unboxed into a primitive: execute(42L, tipo) works, an Integer throws
        // ClassCastException and a null throws NullPointerException.
        long id = (Long) params[0];
        // The second argument must be a String.
        String tipoImagem = (String) params[1];

        String dados = new SalvarImagemGaleriaConverter().inputContract(id, tipoImagem);

        return new WebClient("https://extranet.portal-eventos.example/api/jsonws/dorvolix-eventos-portlet.galeria/vincular-imagem-galeria/").post(dados);
    }

    @Override
    protected void onPostExecute(String resultado) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();

        try {
            // The response body is only checked, never parsed, since nothing from it reaches the
            // callback.
            Boolean sucesso = Erro.verificaRetornoApi(resultado, activity, callback);
            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                callback.onResultCallBack(SalvarImagemGaleriaTask.class.getName(), sucesso, null);
            }
        } catch (Exception e) {
            // Exceptions from the check or the callback lead to the generic error message.
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }

}
