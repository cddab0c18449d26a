/*
 * Loads gallery images from the portal in the background and delivers a parsed Galeria to a
 * callback. A constructor flag decides whether the progress dialog is shown at the start and
 * hidden at the end. doInBackground sends a GET built from two Integer parameters, and
 * onPostExecute checks the response with Erro and converts it only when that check passes.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.GaleriaConverter;
import br.com.dorvolix.eventostim.model.Galeria;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class GaleriaTask extends AsyncTask<Object, Object, String> {

	private static final String TAG = "GaleriaTask";
	private Activity activity;
	ProgressDialogCustom dialogCustom;
	private MyCallback callback;
	/**
	 * Read in both onPreExecute and onPostExecute, so the dialog is hidden only when this task
	 * showed it.
	 */
	private boolean showProgreesDialog;

	public GaleriaTask(Activity activity, MyCallback callback,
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
		String urlCompleta = "https://portal.example/api/jsonws/dorvolix-eventos-portlet.galeria/get-imagens-galeria/";
		// params[0] and params[1] must both be Integers, because a Long or a missing argument
		// throws on the worker thread; GaleriaConverter.inputContract decides what they select.
		String strsJSON = new GaleriaConverter().inputContract((Integer) params[0],
				(Integer) params[1]);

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
			// Stays null when the check fails, so the callback gets a false status with no
			// gallery.
			Galeria galeria = null;
			if (bStatus) {
				galeria = new GaleriaConverter().toObject(resultado);
			}

			// instanceof is false for null, so the callback is skipped when none was supplied.
			if( this.callback instanceof  MyCallback){
                Log.d(TAG, callback.getClass().getName());
				this.callback.onResultCallBack(GaleriaTask.class.getName(),bStatus, galeria);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Erro.showMensagemErro(activity);
		}
	}

}
