/*
 * Sends a device-deactivation request with a GET in the background, with no progress dialog and no
 * callback. onPostExecute only logs that it ran and leaves the response unread.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.converter.InativarAparelhoConverter;
import br.com.dorvolix.eventostim.model.InativarAparelho;
import br.com.dorvolix.eventostim.service.WebClient;

public class InativarAparelhoTask extends AsyncTask<Object, Object, String> {

	private static final String TAG = "InativarAparelhoTask";
	private Activity activity;

	public InativarAparelhoTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Object... params) {
		String urlCompleta = "https://portal.example/api/jsonws/dorvolix-eventos-portlet.aparelhousuario/inativar-aparelho-usuario/";
        // params[0] must be an InativarAparelho; it is converted into the JSON contract sent with
        // the request.
        InativarAparelho inativarAparelho = (InativarAparelho) params[0];
		String strsJSON = new InativarAparelhoConverter()
				.inputContract(inativarAparelho);

		WebClient webClient = new WebClient(urlCompleta);

		return webClient.get(strsJSON);

	}

	@Override
	protected void onPostExecute(String resultado) {
		Log.d(TAG, "onPostExecute - Inicio");
	}

}
