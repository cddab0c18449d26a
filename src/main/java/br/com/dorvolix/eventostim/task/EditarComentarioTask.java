/*
 * Sends an edited comment to the portal web service in the background and reports the outcome to a
 * callback. The Comentario in params[0] is converted to a JSON contract and POSTed. onPostExecute
 * hides the progress dialog, checks the response with Erro.verificaRetornoApi and passes this
 * class name and the status to the callback, with no payload.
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

public class EditarComentarioTask extends AsyncTask<Object, Object, String> {

	private static final String TAG = "EditarComentarioTask";
	private Activity activity;
	ProgressDialogCustom dialogCustom;
	private MyCallback callback;

	public EditarComentarioTask(Activity activity, MyCallback callback) {
		this.activity = activity;
		this.callback = callback;
		this.dialogCustom = ProgressDialogCustom.getInstance();
	}

	@Override
	protected void onPreExecute() {
		this.dialogCustom.showProgress(activity);
	}

	@Override
	protected String doInBackground(Object... params) {
		String urlCompleta = "https://portal.example/api/jsonws/dorvolix-eventos-portlet.postmural/update-post/";
		// params[0] must be a Comentario; any other type throws ClassCastException on the worker
		// thread.
		Comentario comentario = (Comentario) params[0];
		String strsJSON = new DadosComentarioConverter().inputContract(comentario);


		WebClient webClient = new WebClient(urlCompleta);

		return webClient.post(strsJSON);

	}

	@Override
	protected void onPostExecute(String resultado) {
		Log.d(TAG, "onPostExecute - Inicio");
		dialogCustom.hideProgress();
		try {
			// verifica se nao houve erro
			Boolean bStatus = Erro.verificaRetornoApi(resultado, activity,
					callback);

			// instanceof is false for null, so the callback is skipped when none was supplied.
			if( this.callback instanceof  MyCallback){
                Log.d(TAG, callback.getClass().getName());
				this.callback.onResultCallBack(EditarComentarioTask.class.getName(),bStatus, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Erro.showMensagemErro(activity);
		}
	}

}
