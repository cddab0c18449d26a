/*
 * Sends a request to deactivate one comment in the background, with the progress dialog shown from
 * onPreExecute until onPostExecute. The converter turns the Comentario passed to execute into
 * request JSON, which is then posted. The reply is checked with Erro, and only the outcome reaches
 * the callback, with null as the data.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.ApagarComentarioConverter;
import br.com.dorvolix.eventostim.model.Comentario;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class ApagarComentarioTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "ApagarComentarioTask";
    private Activity activity;
    private MyCallback callback;
    ProgressDialogCustom dialogCustom;


    public ApagarComentarioTask(Activity appCompatActivity, MyCallback callback) {
        this.activity = appCompatActivity;
        this.callback = callback;
        dialogCustom = ProgressDialogCustom.getInstance();
    }

    @Override
    protected void onPreExecute() {
        dialogCustom.showProgress(activity);
    }

    @Override
    protected String doInBackground(Object... params) {

        // execute must receive a Comentario first; any other type throws ClassCastException on the
        // worker thread.
        Comentario comentario = ((Comentario) params[0]);

        String json = new ApagarComentarioConverter().inputContract(comentario);
        WebClient webClient = new WebClient("https://portal.example/api/jsonws/" + "dorvolix-eventos-portlet.postmural/inativar-post/");
        return webClient.post(json);
    }


    @Override
    protected void onPostExecute(String json) {

        dialogCustom.hideProgress();
        try {
            // No reply body is parsed here. If the check throws, the catch shows the error message
            // and the callback is not notified.
            Boolean sucesso = Erro.verificaRetornoApi(json, activity, callback);

            if (callback instanceof MyCallback) {
                callback.onResultCallBack(ApagarComentarioTask.class.getName(), sucesso, null);
            }
        } catch (Exception e) {
            e.printStackTrace();

            Erro.showMensagemErro(activity);
        }
    }
}
