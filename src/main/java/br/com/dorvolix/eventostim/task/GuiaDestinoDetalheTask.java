/*
 * Fetches the detail of one destination guide from the portal in the background and delivers it to
 * a callback. A constructor flag controls whether the progress dialog is shown and later hidden.
 * doInBackground builds a GET from three parameters, and onPostExecute checks the response with
 * Erro and parses a GuiaDestinoListaDetalhe only when that check passes. The callback receives
 * this class name, the status, and the parsed detail or null.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.GuiaDestinoDetalheConverter;
import br.com.dorvolix.eventostim.model.GuiaDestinoListaDetalhe;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class GuiaDestinoDetalheTask extends AsyncTask<Object, Object, String> {

	private static final String TAG = "GuiaDestinoDetalheTask";
	private Activity activity;
	ProgressDialogCustom dialogCustom;
	private MyCallback callback;
	/**
	 * Read in both onPreExecute and onPostExecute, so the dialog is hidden only when this task
	 * showed it.
	 */
	private boolean showProgreesDialog;

	public GuiaDestinoDetalheTask(Activity activity, MyCallback callback,
			boolean showProgreesDialog) {
		this.activity = activity;
		this.callback = callback;
		this.dialogCustom = ProgressDialogCustom.getInstance();
		this.showProgreesDialog = showProgreesDialog;
	}

	@Override
	protected void onPreExecute() {
		if (this.showProgreesDialog) {
			this.dialogCustom.showProgress(activity);
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		String urlCompleta = "https://portal.example/api/jsonws/dorvolix-eventos-portlet.guiadestino/get-detalhe-guia-destino/";
		String strsJSON = new GuiaDestinoDetalheConverter()
				.inputContract((Long) params[0], (Integer) params[1], (Integer) params[2]);

		WebClient webClient = new WebClient(urlCompleta);

		return webClient.get(strsJSON);

	}

	@Override
	protected void onPostExecute(String resultado) {
		Log.d(TAG, "onPostExecute - Inicio");
		if (this.showProgreesDialog) {
			dialogCustom.hideProgress();
		}

		try {
			// verifica se nao houve erro
			Boolean bStatus = Erro.verificaRetornoApi(resultado, activity,
					callback);
			// Stays null when the check fails, so the callback gets a false status and no detail.
			GuiaDestinoListaDetalhe guiaDestinoDetalhe = null;
			if (bStatus) {
				guiaDestinoDetalhe = new GuiaDestinoDetalheConverter()
						.toObject(resultado);
			}

			// instanceof is false for null, so the callback is skipped when none was supplied.
			if( this.callback instanceof  MyCallback){
                Log.d(TAG, callback.getClass().getName());
				this.callback.onResultCallBack(GuiaDestinoDetalheTask.class.getName(),bStatus, guiaDestinoDetalhe);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Erro.showMensagemErro(activity);
		}
	}

}
