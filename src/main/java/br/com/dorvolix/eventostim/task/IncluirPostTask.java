/*
 * Publishes a new Post and reports the result to a MyCallback. The progress dialog is shown before
 * work starts, doInBackground turns the Post into a request body with DadosPostConverter and posts
 * it off the UI thread, and onPostExecute hides the dialog, runs the response through
 * Erro.verificaRetornoApi and, only when that returns true, parses the new item's id from the same
 * response for the callback.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.DadosPostConverter;
import br.com.dorvolix.eventostim.model.Post;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class IncluirPostTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "IncluirPostTask";

    private Activity activity;
    private MyCallback callback;
    /**
     * Shown in onPreExecute and hidden in onPostExecute; both calls use this one reference.
     */
    ProgressDialogCustom dialogCustom;

    public IncluirPostTask(Activity activity, MyCallback callback) {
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
        // The first execute argument must be a Post; any other type throws ClassCastException.
        Post post = (Post) params[0];

        String dados = new DadosPostConverter().inputContract(post);

        return new WebClient("https://extranet.portal-eventos.example/api/jsonws/dorvolix-eventos-portlet.mural/adicionar-item-mural/").post(dados);
    }

    @Override
    protected void onPostExecute(String resultado) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();

        try {
            Boolean sucesso = Erro.verificaRetornoApi(resultado, activity, callback);
            // Left at 0 on failure, so callers see sucesso false and id 0 together.
            long idPost = 0;
            if (sucesso) {
                DadosPostConverter conv = new DadosPostConverter();
                idPost = conv.getIdPost(resultado, activity);
            }
            // instanceof also filters out a null callback.
            if(callback instanceof MyCallback){
                Log.d(TAG, callback.getClass().getName());
                callback.onResultCallBack(IncluirPostTask.class.getName(), sucesso, idPost);
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", since Log.d
            // throws on a null message.
            Log.d("AQUI", String.valueOf(e.getMessage()));
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }

}
