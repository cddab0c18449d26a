/*
 * Fetches the detail of one inbox item from the portal web service off the main thread and hands
 * the parsed result to a callback. onPreExecute shows the progress dialog, doInBackground sends a
 * GET built from the id in params[0], and onPostExecute hides the dialog, checks the response with
 * Erro.verificaRetornoApi and converts it only when that check passes.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.DetalheInboxConverter;
import br.com.dorvolix.eventostim.model.DetalheInbox;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class DetalheInboxTask extends AsyncTask<Object, Object, String> {

	private static final String TAG = "DetalheInboxTask";
	private Activity activity;
	ProgressDialogCustom dialogCustom;
	private MyCallback callback;

	public DetalheInboxTask(Activity activity, MyCallback callback) {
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
		String urlCompleta = "https://portal.example/api/jsonws/dorvolix-eventos-portlet.inbox/get-detalhe-inbox/";
		// params[0] must be a boxed Long, because the cast to long unboxes it; an Integer or a
		// null argument throws here on the worker thread.
		String strsJSON = new DetalheInboxConverter()
				.inputContract((long) params[0]);

		WebClient webClient = new WebClient(urlCompleta);

		return webClient.get(strsJSON);

	}

	@Override
	protected void onPostExecute(String resultado) {
		Log.d(TAG, "onPostExecute - Inicio");
		dialogCustom.hideProgress();
		try {
			// verifica se nao houve erro
			Boolean bStatus = Erro.verificaRetornoApi(resultado, activity,
					callback);
			// Stays null when the check fails, so the callback then receives a false status and a
			// null detail.
			DetalheInbox detalheInbox = null;
			if (bStatus) {
				detalheInbox = new DetalheInboxConverter()
						.toObject(resultado);
			}

			// instanceof is false for null, so the callback runs only when one was supplied, and
			// it gets this class name as the source tag.
			if( this.callback instanceof  MyCallback){
				Log.d(TAG, callback.getClass().getName());
				this.callback.onResultCallBack(DetalheInboxTask.class.getName(),bStatus, detalheInbox);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Erro.showMensagemErro(activity);
		}
	}
}
