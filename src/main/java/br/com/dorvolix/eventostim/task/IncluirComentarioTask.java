/*
 * Sends a new Comentario to the server and passes the outcome to a MyCallback. onPreExecute shows
 * the progress dialog on the UI thread, doInBackground converts the comment with
 * DadosComentarioConverter and posts it on a worker thread, and onPostExecute hides the dialog,
 * checks the raw response through Erro and, on success, reads the post id from that same response
 * before calling back.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.DadosComentarioConverter;
import br.com.dorvolix.eventostim.model.Comentario;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class IncluirComentarioTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "IncluirComentarioTask";

    private Activity activity;
    private MyCallback callback;
    /**
     * Fetched once in the constructor, so the show in onPreExecute and the hide in onPostExecute
     * act on the same object.
     */
    ProgressDialogCustom dialogCustom;

    public IncluirComentarioTask(Activity activity, MyCallback callback) {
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
        // params[0] must be a Comentario, or the cast throws ClassCastException on the worker
        // thread.
        Comentario comentario = (Comentario) params[0];

        String dados = new DadosComentarioConverter().inputContract(comentario);

        return new WebClient("https://extranet.portal-eventos.example/api/jsonws/dorvolix-eventos-portlet.postmural/comentar-post/").post(dados);
    }

    @Override
    protected void onPostExecute(String resultado) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();

        try {
            Boolean sucesso = Erro.verificaRetornoApi(resultado, activity, callback);
            // Stays 0 when the check fails, so the callback then gets sucesso false with id 0.
            long idPost = 0;
            if (sucesso) {
                DadosComentarioConverter conv = new DadosComentarioConverter();
                idPost = conv.getIdPost(resultado, activity);
            }
            // A null callback fails instanceof, so a task built without one skips the
            // notification.
            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                callback.onResultCallBack(IncluirComentarioTask.class.getName(), sucesso, idPost);
            }
        } catch (Exception e) {
            // Exceptions from the check, the id parsing or the callback end here and show the
            // generic error message.
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }

}
