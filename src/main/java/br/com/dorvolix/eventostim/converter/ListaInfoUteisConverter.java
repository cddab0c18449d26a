/*
 * Builds the query string for an event's useful-information request and parses the reply into a
 * ListaInfoUteis object. The reply holds an optional image URL and a map of InfoUteis entries
 * keyed by their "ordem" number. Both methods read the session only through DadosSessaoSingleton
 * and keep no state of their own.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.InfoUteis;
import br.com.dorvolix.eventostim.model.ListaInfoUteis;
import br.com.dorvolix.eventostim.model.Perfil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaInfoUteisConverter {

	/**
	 * Example: eventoId=7 gives "?cpf=<cpf>&token=<token>&eventoId=7". Any failure, including a
	 * missing profile, ends in a catch and returns null.
	 */
	public String inputContract(Long eventoId) {
		StringBuilder json = null;

		try {

			Perfil perfil = DadosSessaoSingleton.getInstance().getPerfil();

			/** Montando a query string que será enviada */
			json = new StringBuilder();
			json.append("?");

			json.append(URLEncoder.encode("cpf", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(perfil.getCpf(), "UTF-8"));
			json.append("&");
			json.append(URLEncoder.encode("token", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));
			json.append("&");
			json.append(URLEncoder.encode("eventoId", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(eventoId), "UTF-8"));

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			json = null;

		} catch (Exception e) {

			e.printStackTrace();
			json = null;

		}

		return json == null ? null : json.toString();

	}

	public ListaInfoUteis toObject(String infoUteisJSON) {
		ListaInfoUteis listaInfoUteis = null;
		if (infoUteisJSON != null) {
			try {

				JSONObject j = new JSONObject(infoUteisJSON);

				// The map is keyed by "ordem". A later entry with the same ordem replaces the
				// earlier one, and a HashMap does not keep the ordem values in order.
				Map<Long, InfoUteis> listaInfo = new HashMap<Long, InfoUteis>();

				listaInfoUteis = new ListaInfoUteis();

				listaInfoUteis.setListaInfo(listaInfo);

				// Only the key's presence is checked here, not whether its value is null, unlike
				// the Util.isNotNull checks used elsewhere.
				if (j.has("imagemURL"))
					listaInfoUteis.setImagemUrl(j.getString("imagemURL"));

				// The "informacoes" key is required. If it is missing, the JSONException leaves a
				// ListaInfoUteis with no entries.
				JSONArray JA = new JSONArray(j.getString("informacoes"));

				if (JA.length() > 0) {

					for (int i = 0; i < JA.length(); i++) {
						InfoUteis itemInfoUteis = new InfoUteis();
						JSONObject jInfoUteis = new JSONObject(JA.getString(i));

						// The "chave", "descricao" and "ordem" keys are all required. If one is
						// missing, the loop stops and the entries added before it are kept.
						itemInfoUteis.setChave(jInfoUteis.getString("chave"));

						itemInfoUteis.setDescricao(jInfoUteis.getString("descricao"));

						listaInfo.put(jInfoUteis.getLong("ordem"), itemInfoUteis);

					}

				}

			} catch (JSONException e) {

				e.printStackTrace();

			}

		}

		return listaInfoUteis;

	}
}
