/*
 * Requests one page of inboxes for an event and hands the parsed Inboxes to a MyCallback.
 * doInBackground builds the query with ListaInboxConverter and sends it as a GET on a worker
 * thread; onPostExecute validates the response through Erro and converts it with the same
 * converter only when valid. The showProgreesDialog flag, fixed at construction, decides both
 * whether the dialog is shown and whether it is hidden, so the two steps always match.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.ListaInboxConverter;
import br.com.dorvolix.eventostim.model.Inboxes;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

/**
 * Fetches inboxes for an event, paged by inicio and fim. The progress dialog appears only when
 * showProgreesDialog is true.
 */
public class ListaInboxTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "ListaInboxTask";

    private Activity activity;
    private MyCallback callback;
    ProgressDialogCustom dialogCustom;
    /**
     * Read in both onPreExecute and onPostExecute; one value controls showing and hiding.
     */
    private boolean showProgreesDialog;

    public ListaInboxTask(Activity activity, MyCallback callback, boolean showProgreesDialog) {
        this.activity = activity;
        this.callback = callback;
        dialogCustom = ProgressDialogCustom.getInstance();
        this.showProgreesDialog = showProgreesDialog;
    }

    @Override
    protected void onPreExecute() {
        // With false, a load can run without blocking the screen behind the dialog.
        if (showProgreesDialog)
            dialogCustom.showProgress(activity);
    }

    @Override
    protected String doInBackground(Object... params) {
        // Expects params as (Long eventoId, Integer inicio, Integer fim). An Integer event id fails
        // the Long cast.
        Long eventoId = (Long) params[0];
        Integer inicio = (Integer) params[1];
        Integer fim = (Integer) params[2];

        String dados = new ListaInboxConverter().inputContract(eventoId, inicio, fim);

        return new WebClient("https://extranet.portal-eventos.example/api/jsonws/dorvolix-eventos-portlet.inbox/get-inboxes/").get(dados);
    }

    @Override
    protected void onPostExecute(String resultado) {

        Log.d(TAG, "onPostExecute - Inicio");
        // Guarded by the same flag, so a task that never showed the dialog never hides it.
        if (showProgreesDialog)
            dialogCustom.hideProgress();

        try {
            Boolean sucesso = Erro.verificaRetornoApi(resultado, activity, callback);
            // Stays null when the check fails, so the callback receives sucesso false and no list.
            Inboxes lista = null;
            if (sucesso) {
                ListaInboxConverter conv = new ListaInboxConverter();
                lista = conv.toObject(resultado);
            }
            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                callback.onResultCallBack(ListaInboxTask.class.getName(), sucesso, lista);
            }
        } catch (Exception e) {
            // Parsing or callback exceptions are caught here and replaced by the generic error
            // message.
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }

}
