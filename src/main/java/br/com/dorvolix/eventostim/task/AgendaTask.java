/*
 * Runs one agenda request as an AsyncTask. onPreExecute shows the progress dialog on the UI
 * thread. doInBackground turns the event id into request JSON and sends it with a GET off the UI
 * thread. onPostExecute hides the dialog, checks the reply with Erro and converts it only when
 * that check passes. The callback receives the task's class name as a tag, so one callback can
 * tell apart the results of several tasks.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.AgendaConverter;
import br.com.dorvolix.eventostim.model.ListaAtividade;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

import java.util.List;

/**
 * Fetches the agenda for the given event id in the background and passes the parsed list to the
 * callback on the UI thread.
 */
public class AgendaTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "AgendaTask";
    private Activity activity;
    private MyCallback callback;
    ProgressDialogCustom dialogCustom;


    public AgendaTask(Activity appCompatActivity, MyCallback callback) {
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
        // The first execute argument must be a boxed Long; an Integer or any other type throws
        // ClassCastException here, on the worker thread.
        Long eventoId = ((Long) objects[0]);

        String json = new AgendaConverter().inputContract(eventoId);
        WebClient webClient = new WebClient("https://portal.example/api/jsonws/" + "dorvolix-eventos-portlet.agenda/get-agendas/");
        return webClient.get(json);
    }

    @Override
    protected void onPostExecute(String json) {

        dialogCustom.hideProgress();
        try {
            Boolean sucesso = Erro.verificaRetornoApi(json, activity, callback);
            List<ListaAtividade> lista = null;
            // lista stays null when the check fails, so the callback gets sucesso false with a
            // null list. If toObject throws, the catch shows the error message and the callback is
            // never called.
            if (sucesso) {
                AgendaConverter agendaConverter = new AgendaConverter();
                lista = agendaConverter.toObject(json);
            }
            if (callback instanceof MyCallback) {
                callback.onResultCallBack(AgendaTask.class.getName(), sucesso, lista);
            }
        } catch (Exception e) {
            e.printStackTrace();

            Erro.showMensagemErro(activity);
        }
    }
}
