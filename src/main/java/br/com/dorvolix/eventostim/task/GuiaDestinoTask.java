/*
 * Fetches the list of destination guides from the portal in the background and hands it to a
 * callback. onPreExecute shows the progress dialog, and doInBackground sends a GET whose contract
 * needs no arguments. onPostExecute hides the dialog, checks the response with
 * Erro.verificaRetornoApi and converts it into a list only when that check passes. The callback
 * then receives this class name, the status, and the list or null.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.GuiaDestinosListaConverter;
import br.com.dorvolix.eventostim.model.GuiaDestino;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

import java.util.List;

public class GuiaDestinoTask extends AsyncTask<Object, Object, String> {

	private static final String TAG = "GuiaDestinoTask";
	private Activity activity;
	ProgressDialogCustom dialogCustom;
	private MyCallback callback;

	public GuiaDestinoTask(Activity activity, MyCallback callback) {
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
		String urlCompleta = "https://portal.example/api/jsonws/dorvolix-eventos-portlet.guiadestino/get-guia-destinos/";
		// The contract takes no arguments, so any params passed to execute are ignored.
		String strsJSON = new GuiaDestinosListaConverter()
				.inputContract();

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
			// Stays null when the check fails, so the callback receives null rather than an empty
			// list.
			List<GuiaDestino> listaGuiaDestinos = null;
			if (bStatus) {
				listaGuiaDestinos = new GuiaDestinosListaConverter()
						.toObject(resultado);
			}

			// instanceof is false for null, so the callback is skipped when none was supplied.
			if( this.callback instanceof  MyCallback){
                Log.d(TAG, callback.getClass().getName());
				this.callback.onResultCallBack(GuiaDestinoTask.class.getName(),bStatus, listaGuiaDestinos);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Erro.showMensagemErro(activity);
		}
	}

}
