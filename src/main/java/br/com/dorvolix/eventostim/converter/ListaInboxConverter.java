/*
 * Builds the query string for a paged inbox request and turns the server's JSON reply into an
 * Inboxes object holding a list of Inbox items. The two methods share no state; each reads what it
 * needs from its argument or from the DadosSessaoSingleton session. Both print caught exceptions
 * and either return null or return an object that is only partly filled.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.Inbox;
import br.com.dorvolix.eventostim.model.Inboxes;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaInboxConverter {

	/**
	 * Example: eventoId=7, primeiroItem=0, ultimoItem=9 gives
	 * "?cpf=<cpf>&token=<token>&eventoId=7&inicio=0&fim=9", with each key and value URL-encoded as
	 * UTF-8. A null eventoId goes through String.valueOf and becomes the text "null".
	 */
	public String inputContract(Long eventoId, int primeiroItem, int ultimoItem) {
		StringBuilder json = null;

		try {

			// If the session has no profile, getCpf throws a NullPointerException. The generic
			// catch handles it, so the caller gets null, not an exception.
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
			json.append("&");
			json.append(URLEncoder.encode("inicio", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(primeiroItem), "UTF-8"));
			json.append("&");
			json.append(URLEncoder.encode("fim", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(ultimoItem), "UTF-8"));

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			json = null;

		} catch (Exception e) {

			e.printStackTrace();
			json = null;

		}

		// A null result means the string could not be built, so callers must check for it before
		// sending.
		return json == null ? null : json.toString();

	}

	public Inboxes toObject(String inboxJSON) {
		Inboxes inboxes = null;

		// A null reply skips parsing and returns null.
		if (inboxJSON != null) {
			try {
				JSONObject j = new JSONObject(inboxJSON);
				// The Inboxes object and its list are attached before the array is read. A
				// JSONException further on therefore returns this object with the items added so
				// far, possibly none, rather than null.
				inboxes = new Inboxes();
				List<Inbox> listaInbox = new ArrayList<Inbox>();
				inboxes.setListaInbox(listaInbox);

				if (Util.isNotNull(j, "total"))
					inboxes.setTotal(j.getInt("total"));

				// The "inboxes" key is required: if it is missing, a JSONException stops parsing.
				// The array is read as text and parsed again.
				JSONArray JA = new JSONArray(j.getString("inboxes"));

				if (JA.length() > 0) {
					for (int i = 0; i < JA.length(); i++) {
						Inbox inbox = new Inbox();
						// Each array element is parsed again as its own JSONObject. Keys that are
						// missing or null leave the matching Inbox field unset.
						JSONObject jInbox = new JSONObject(JA.getString(i));

						if (Util.isNotNull(jInbox, "inboxId"))
							inbox.setId(jInbox.getLong("inboxId"));

						if (Util.isNotNull(jInbox, "titulo"))
							inbox.setTitulo(jInbox.getString("titulo"));

						if (Util.isNotNull(jInbox, "resumoDescricao"))
							inbox.setDescricao(jInbox.getString("resumoDescricao"));

						if (Util.isNotNull(jInbox, "eventoId"))
							inbox.setEventoId(jInbox.getLong("eventoId"));

						if (Util.isNotNull(jInbox, "dataPublicacao")) {
							// The date text must follow the "yyyy-MM-dd HH:mm:ss" pattern given
							// here.
							inbox.setDataPublicacao(Util.getDate(jInbox.getString("dataPublicacao"), "yyyy-MM-dd HH:mm:ss"));
						}

						// Items keep the order of the JSON array.
						listaInbox.add(inbox);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return inboxes;
	}
}
