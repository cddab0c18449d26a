/*
 * Saves the user's Perfil to the server and tells a MyCallback whether it worked. doInBackground
 * converts the profile with DadosPerfilConverter and posts it on a worker thread; onPostExecute
 * hides the progress dialog shown in onPreExecute, checks the response with Erro and passes that
 * result on with null data.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.DadosPerfilConverter;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class UpdateUsuarioTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "UpdateUsuarioTask";

    private Activity activity;
    private MyCallback callback;
    ProgressDialogCustom dialogCustom;

    public UpdateUsuarioTask(Activity activity, MyCallback callback) {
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
        // The first argument must be a Perfil, or the cast throws ClassCastException.
        Perfil usuario = (Perfil) params[0];

        String dados = new DadosPerfilConverter().inputContract(usuario);

        return new WebClient("https://extranet.portal-eventos.example/api/jsonws/dorvolix-eventos-portlet.usuario/update-usuario/").post(dados);
    }

    @Override
    protected void onPostExecute(String resultado) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();

        try {
            // The response is only checked; none of its content is read.
            Boolean sucesso = Erro.verificaRetornoApi(resultado, activity, callback);
            if (callback instanceof MyCallback) {
                Log.d(TAG, callback.getClass().getName());
                // The data argument is null, so callers only learn success or failure.
                callback.onResultCallBack(UpdateUsuarioTask.class.getName(), sucesso, null);
            }
        } catch (Exception e) {
            // Exceptions from the check or the callback end in the generic error message.
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }

}
