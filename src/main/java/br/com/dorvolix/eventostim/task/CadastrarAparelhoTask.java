/*
 * Registers the device with the service. The InfoAparelho given to execute becomes request JSON
 * and is posted on the worker thread, and the checked outcome goes to the callback. Unlike the
 * sibling tasks, this one shows no progress dialog.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.converter.CadastroAparelhoConverter;
import br.com.dorvolix.eventostim.model.InfoAparelho;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class CadastrarAparelhoTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "CadastrarAparelhoTask";
    private Activity activity;
    private MyCallback callback;

    public CadastrarAparelhoTask(Activity appCompatActivity, MyCallback callback) {
        this.activity = appCompatActivity;
        this.callback = callback;
    }

    /**
     * Does nothing, so no dialog appears and onPostExecute has no hide step to match.
     */
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Object... objects) {

        // The first argument must be an InfoAparelho, or the cast throws ClassCastException.
        InfoAparelho infoAparelho = ((InfoAparelho) objects[0]);
        String json = new CadastroAparelhoConverter().inputContract(infoAparelho);
        WebClient webClient = new WebClient("https://portal.example/api/jsonws/" + "dorvolix-eventos-portlet.aparelhousuario/adicionar-aparelho-usuario/");
        return webClient.post(json);
    }

    @Override
    protected void onPostExecute(String json) {

        Log.d(TAG, "onPostExecute - Inicio");
        try {

            Boolean sucesso = Erro.verificaRetornoApi(json, activity, callback);

            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                // Only the success flag is reported; the data argument is always null.
                callback.onResultCallBack(CadastrarAparelhoTask.class.getName(), sucesso, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }
}
