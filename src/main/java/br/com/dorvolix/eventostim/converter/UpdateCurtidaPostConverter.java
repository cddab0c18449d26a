/*
 * Builds the form-encoded parameters that send a like rating for a mural post. It uses the
 * session's cpf, token and selected event together with the given post id and rate.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateCurtidaPostConverter {
	/**
	 * Example: idPost=42, rate=1 ends with "&muralId=42&rate=1". The post id is sent under the
	 * "muralId" key, and rate is passed on without any range check.
	 */
	public String inputContract(long idPost, int rate) {
		StringBuilder json = new StringBuilder();

		try {
			json.append(URLEncoder.encode("cpf", "UTF-8"));
			json.append("=");

			json.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getPerfil().getCpf(), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("token", "UTF-8"));
			json.append("=");
			// A null or empty token leaves "token=" with an empty value, so the key is still
			// present.
			if (DadosSessaoSingleton.getInstance().getToken() != null 
					&& !DadosSessaoSingleton.getInstance().getToken().isEmpty())
				json.append(URLEncoder.encode(DadosSessaoSingleton.getInstance()
						.getToken(), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("eventoId", "UTF-8"));
			json.append("=");
			// The event id comes from the session's selected event. If none is set, the
			// NullPointerException is not caught here and reaches the caller.
			json.append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("muralId", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(idPost), "UTF-8"));
			
			//dar curtida ao post
			json.append("&");

			json.append(URLEncoder.encode("rate", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(rate), "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			json = null;
			e.printStackTrace();
		}

		return json.toString();
	}
}
