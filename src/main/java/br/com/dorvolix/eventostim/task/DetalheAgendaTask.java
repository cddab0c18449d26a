/*
 * Loads the details of one activity by its id. onPreExecute shows the progress dialog, and
 * doInBackground turns the id into request JSON and sends it with a GET. onPostExecute hides the
 * dialog, checks the reply with Erro and, when the check passes, converts it into a DetalheAgenda.
 * The result reaches the callback tagged with this class's name.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.DetalheAgendaConverter;
import br.com.dorvolix.eventostim.model.DetalheAgenda;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class DetalheAgendaTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "DetalheAgendaTask";
    private Activity activity;
    private MyCallback callback;
    ProgressDialogCustom dialogCustom;


    public DetalheAgendaTask(Activity appCompatActivity, MyCallback callback) {
        this.activity = appCompatActivity;
        this.callback = callback;
        dialogCustom = ProgressDialogCustom.getInstance();
    }

    @Override
    protected void onPreExecute() {
        dialogCustom.showProgress(activity);
    }

    @Override
    protected String doInBackground(Object... objects) {
        // A boxed Long is required as the first argument; a failed cast here is not caught by this
        // method.
        Long idatividade = (Long) objects[0];

        String json = new DetalheAgendaConverter().inputContract(idatividade);
        WebClient webClient = new WebClient("https://portal.example/api/jsonws/" + "dorvolix-eventos-portlet.agenda/get-detalhe-agenda/");
        return webClient.get(json);
    }

    @Override
    protected void onPostExecute(String json) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();
        try {
            Boolean sucesso = Erro.verificaRetornoApi(json, activity, callback);


            DetalheAgenda detalheAgenda = null;
            if (sucesso) {
                DetalheAgendaConverter detalheAgendaConverter = new DetalheAgendaConverter();
                // Stays null when sucesso is false. If toObject throws, the catch shows the error
                // message and no callback is made.
                detalheAgenda = detalheAgendaConverter.toObject(json);
            }

            //Se callback é instancia de MyCallback
            if (callback instanceof MyCallback) {
                // Reached only for a non-null callback, since instanceof yields false for null and
                // the notification is then skipped without any message.
                Log.d(TAG, callback.getClass().getName());
                callback.onResultCallBack(DetalheAgendaTask.class.getName(), sucesso, detalheAgenda);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }
}
