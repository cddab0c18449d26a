/*
 * Loads a page of Mural items and hands the parsed Mural to a MyCallback. The three paging values
 * go through MuralConverter into a GET request sent on a worker thread, and onPostExecute
 * validates the response with Erro before converting it. The showProgreesDialog flag, set in the
 * constructor, guards both the show and the hide, so a call made without the dialog leaves it
 * untouched at both ends.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.MuralConverter;
import br.com.dorvolix.eventostim.model.Mural;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

/**
 * Fetches Mural data, paged by inicioItem and fimItem. The progress dialog appears only when
 * showProgreesDialog is true.
 */
public class MuralTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "MuralTask";

    private Activity activity;
    private MyCallback callback;
    ProgressDialogCustom dialogCustom;
    /**
     * Fixed at construction; both lifecycle steps read it, so it cannot differ between show and
     * hide.
     */
    private boolean showProgreesDialog;

    public MuralTask(Activity activity, MyCallback callback, boolean showProgreesDialog) {
        this.activity = activity;
        this.callback = callback;
        dialogCustom = ProgressDialogCustom.getInstance();
        this.showProgreesDialog = showProgreesDialog;
    }

    @Override
    protected void onPreExecute() {
        // With false, the request runs without the dialog.
        if (showProgreesDialog)
            dialogCustom.showProgress(activity);
    }

    @Override
    protected String doInBackground(Object... params) {
        // All three params must be Integers. Passing a Long throws ClassCastException.
        Integer inicioItem = (Integer) params[0];
        Integer fimItem = (Integer) params[1];
        Integer fimPost = (Integer) params[2];

        // The converter turns the three values into the query sent with the GET.
        String dados = new MuralConverter().inputContract(inicioItem, fimItem, fimPost);

        return new WebClient("https://extranet.portal-eventos.example/api/jsonws/dorvolix-eventos-portlet.mural/get-itens-mural/").get(dados);
    }

    @Override
    protected void onPostExecute(String resultado) {

        Log.d(TAG, "onPostExecute - Inicio");
        // Matches the guard in onPreExecute, so the dialog is only hidden when this task showed
        // it.
        if (showProgreesDialog)
            dialogCustom.hideProgress();

        try {
            Boolean sucesso = Erro.verificaRetornoApi(resultado, activity, callback);
            // Remains null when the check fails, so the callback receives sucesso false with no
            // Mural.
            Mural mural = null;
            if (sucesso) {
                MuralConverter conv = new MuralConverter();
                mural = conv.toObject(resultado);
            }
            // A null callback fails instanceof and is skipped.
            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                callback.onResultCallBack(MuralTask.class.getName(), sucesso, mural);
            }
        } catch (Exception e) {
            // Conversion or callback exceptions end here and show the generic error message.
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }

}
