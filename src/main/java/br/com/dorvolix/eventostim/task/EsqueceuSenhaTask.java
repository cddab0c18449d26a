/*
 * Runs a password-reset request in the background and hands the outcome to a callback.
 * onPreExecute shows the progress dialog, doInBackground posts the converted request, and
 * onPostExecute hides the dialog and checks the response with Erro. Only when that check passes
 * does it extract an email from the response through EsqueceuSenhaConverter. The callback then
 * gets this class name, the status, and the email or null.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.converter.EsqueceuSenhaConverter;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

/**
 * Requests a password reset by POST for the CPF given as a String in params[0].
 */
public class EsqueceuSenhaTask extends AsyncTask<Object, Object, String> {

	private static final String TAG = "EsqueceuSenhaTask";
	private Activity activity;
	ProgressDialogCustom dialogCustom;
	private MyCallback callback;

	public EsqueceuSenhaTask(Activity activity, MyCallback callback) {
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
		// A non-String argument throws ClassCastException here on the worker thread; a null passes
		// the cast and goes on to the converter.
		String strCpf = (String) params[0];

		String urlCompleta = "https://portal.example/api/jsonws/dorvolix-eventos-portlet.usuario/esqueci-minha-senha/";
		String strsJSON = new EsqueceuSenhaConverter().inputContract(strCpf);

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
			// Left null when the check fails, so callers must not expect an email with a false
			// status.
			String email = null;
			if (bStatus) {
				email = new EsqueceuSenhaConverter().getEmail(resultado);
			}

			// instanceof is false for null, so the callback is skipped when none was supplied.
			if( this.callback instanceof  MyCallback){
                Log.d(TAG, callback.getClass().getName());
				this.callback.onResultCallBack(EsqueceuSenhaTask.class.getName(),bStatus, email);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Erro.showMensagemErro(activity);
		}
	}

}
