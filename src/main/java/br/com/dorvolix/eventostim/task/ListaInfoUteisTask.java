/*
 * Retrieves the ListaInfoUteis of an event and delivers it to a MyCallback. onPreExecute shows the
 * progress dialog, doInBackground builds the query from the event id with ListaInfoUteisConverter
 * and performs a GET on a worker thread, and onPostExecute hides the dialog, validates the
 * response with Erro and only then converts it.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.ListaInfoUteisConverter;
import br.com.dorvolix.eventostim.model.ListaInfoUteis;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

/**
 * Loads the ListaInfoUteis for one event and hands it to the callback.
 */
public class ListaInfoUteisTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "ListaInfoUteisTask";

    private Activity activity;
    private MyCallback callback;
    ProgressDialogCustom dialogCustom;

    public ListaInfoUteisTask(Activity activity, MyCallback callback) {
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
        // The id must arrive boxed as Long: execute(5L) works, while execute(5) autoboxes to
        // Integer and throws ClassCastException.
        Long eventoId = (Long) params[0];

        String dados = new ListaInfoUteisConverter().inputContract(eventoId);

        // The response text goes unchanged to onPostExecute as resultado.
        return new WebClient("https://extranet.portal-eventos.example/api/jsonws/dorvolix-eventos-portlet.informacaoutil/get-informacoes-uteis/").get(dados);
    }

    @Override
    protected void onPostExecute(String resultado) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();

        try {
            Boolean sucesso = Erro.verificaRetornoApi(resultado, activity, callback);
            // Stays null unless verificaRetornoApi returns true.
            ListaInfoUteis lista = null;
            if (sucesso) {
                ListaInfoUteisConverter conv = new ListaInfoUteisConverter();
                lista = conv.toObject(resultado);
            }
            // instanceof is false for null, so no call is made without a callback.
            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                callback.onResultCallBack(ListaInfoUteisTask.class.getName(), sucesso, lista);
            }
        } catch (Exception e) {
            // Exceptions from conversion or from the callback end in the generic error message.
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }

}
