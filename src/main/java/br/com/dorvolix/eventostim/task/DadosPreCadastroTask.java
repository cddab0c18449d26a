/*
 * Fetches a user's data from the login details given to execute. The DadosLogin becomes request
 * JSON and is posted on the worker thread, and a successful reply is converted into a DadosSessao
 * by a different converter from the one that built the request. There is no separate callback
 * object: the result goes to the activity itself, and only if that activity implements MyCallback.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.DadosLoginConverter;
import br.com.dorvolix.eventostim.converter.DadosPerfilConverter;
import br.com.dorvolix.eventostim.model.DadosLogin;
import br.com.dorvolix.eventostim.model.DadosSessao;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class DadosPreCadastroTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "DadosPreCadastroTask";
    private Activity activity;
    ProgressDialogCustom dialogCustom;


    public DadosPreCadastroTask(Activity appCompatActivity) {
        this.activity = appCompatActivity;
        dialogCustom = ProgressDialogCustom.getInstance();
    }

    @Override
    protected void onPreExecute() {
        dialogCustom.showProgress(activity);
    }

    @Override
    protected String doInBackground(Object... objects) {

        // The first argument must be a DadosLogin; any other type throws ClassCastException here.
        DadosLogin dadosLogin = ((DadosLogin) objects[0]);
        String json = new DadosLoginConverter().inputContract(dadosLogin);
        WebClient webClient = new WebClient("https://portal.example/api/jsonws/" + "dorvolix-eventos-portlet.usuario/get-dados-usuario/");
        return webClient.post(json);
    }

    @Override
    protected void onPostExecute(String json) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();

        try {

            // null is passed where the other tasks pass their callback, since this task holds
            // none.
            Boolean sucesso = Erro.verificaRetornoApi(json, activity, null);
            DadosSessao dadosSessao = null;
            if (sucesso) {
                DadosPerfilConverter dadosPerfilConverter = new DadosPerfilConverter();
                // dadosSessao stays null when the check fails, so the activity then receives
                // sucesso false and null data.
                dadosSessao = dadosPerfilConverter.toObject(json);
            }

            //Se activity é instancia de MyCallback
            if (activity instanceof MyCallback) {
                // An activity that does not implement MyCallback still sees the dialog and the
                // catch's error message, but never receives the result.
                Log.d(TAG, activity.getClass().getName());
                ((MyCallback) activity).onResultCallBack(DadosPreCadastroTask.class.getName(), sucesso, dadosSessao);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }
}
