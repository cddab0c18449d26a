/*
 * Loads a range of comments for one wall item and returns them, together with a list position, to
 * a MyCallbackAdapter. The position given to the constructor is never sent to the service. It is
 * stored and passed back unchanged so the adapter can tell which row the comments belong to. The
 * progress dialog is shown in onPreExecute and hidden in onPostExecute before the reply is checked
 * with Erro.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallbackAdapter;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.ConsultaComentariosConverter;
import br.com.dorvolix.eventostim.model.Comentario;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

import java.util.List;

public class ConsultaComentariosTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "ConsultaComentariosTask";
    private Activity activity;
    private MyCallbackAdapter callback;
    ProgressDialogCustom dialogCustom;
    /**
     * Row position supplied by the caller; it only travels back through onResultCallBack.
     */
    private int posicao;

    public ConsultaComentariosTask(Activity appCompatActivity, MyCallbackAdapter callback, int posicao) {
        this.activity = appCompatActivity;
        this.callback = callback;
        this.posicao = posicao;
        dialogCustom = ProgressDialogCustom.getInstance();
    }

    @Override
    protected void onPreExecute() {
        dialogCustom.showProgress(activity);
    }

    @Override
    protected String doInBackground(Object... objects) {
        // The argument order and types are fixed: [0] Long wall id, [1] Integer first item,
        // [2] Integer last item. A swapped or differently boxed value throws
        // ClassCastException.
        Long idMural = (Long) objects[0];
        Integer inicio = (Integer) objects[1];
        Integer fim = (Integer) objects[2];

        String json = new ConsultaComentariosConverter().inputContract(idMural, inicio, fim);
        WebClient webClient = new WebClient("https://portal.example/api/jsonws/" + "dorvolix-eventos-portlet.postmural/get-comentarios-mural/");
        return webClient.get(json);
    }

    @Override
    protected void onPostExecute(String json) {

        Log.d(TAG, "onPostExecute - Inicio");

        dialogCustom.hideProgress();
        try {

            Boolean sucesso = Erro.verificaRetornoApi(json, activity, callback);
            List<Comentario> lista = null;
            // When the check fails, lista stays null, so the adapter receives sucesso false and a
            // null list for that position.
            if (sucesso) {
                ConsultaComentariosConverter converter = new ConsultaComentariosConverter();
                lista = converter.toObject(json);
            }

            //Se callback é instancia de MyCallbackAdapter
            if (callback instanceof MyCallbackAdapter) {
                Log.d(TAG, callback.getClass().getName());
                // The extra posicao argument is what separates this call from the three-argument
                // MyCallback form the other tasks use.
                callback.onResultCallBack(ConsultaComentariosTask.class.getName(), sucesso, lista, posicao);
            }
        } catch (Exception e) {
            // A converter failure lands here: the error message is shown and the adapter is not
            // notified for that row.
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }
}
