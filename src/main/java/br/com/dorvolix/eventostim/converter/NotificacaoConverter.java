/*
 * Converts a Notificacao to and from a flat JSON object with the keys title, message, key and
 * eventoId, using the same key names in both directions.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.model.Notificacao;
import br.com.dorvolix.eventostim.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NotificacaoConverter {
	/**
	 * Writes the four keys in a fixed order. A JSONException is only printed, and whatever the
	 * stringer holds is still returned.
	 */
	public String toJSON(Notificacao notificacao) {

		JSONStringer json = new JSONStringer();

		try {
			json.object();

			// Título
			json.key("title").value(notificacao.getTitle());

			// Mensagem
			json.key("message").value(notificacao.getMessage());

			// Key
			json.key("key").value(notificacao.getKey());

			// Id do evento
			json.key("eventoId").value(notificacao.getEventoId());

			json.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
	
	public Notificacao toObject(String notificacaoJson) {
		// Unlike the other converters, this always returns a non-null object. A null or malformed
		// input gives a Notificacao with fields still unset.
		Notificacao notificacao = new Notificacao();
		
		if (notificacaoJson != null) {
			try {
				
				JSONObject j = new JSONObject(notificacaoJson);
				
				if(Util.isNotNull(j, "title"))
					notificacao.setTitle(j.getString("title"));
				
				if(Util.isNotNull(j, "message"))
					notificacao.setMessage(j.getString("message"));
				
				if(Util.isNotNull(j, "key"))
					notificacao.setKey(j.getString("key"));
				
				// eventoId is read as a long, so a value that is not numeric raises a
				// JSONException and stops before this field is set.
				if(Util.isNotNull(j, "eventoId"))
					notificacao.setEventoId(j.getLong("eventoId"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}		
		return notificacao;
	}
}
