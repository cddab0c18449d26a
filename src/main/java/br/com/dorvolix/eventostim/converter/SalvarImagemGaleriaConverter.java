/*
 * Builds the form-encoded parameters for saving a gallery image. It joins credentials and the
 * selected event from DadosSessaoSingleton with the image id and type, and it has no leading "?".
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SalvarImagemGaleriaConverter {

	/**
	 * Example: id=15, tipoImagem="foto perfil" ends with "&id=15&tipoImagem=foto+perfil", because
	 * URLEncoder turns a space into "+". Only UnsupportedEncodingException is caught, so a missing
	 * profile or selected event throws to the caller.
	 */
	public String inputContract(long id, String tipoImagem) {
		StringBuilder json = new StringBuilder();

		try {
			json.append(URLEncoder.encode("cpf", "UTF-8"));
			json.append("=");

			json.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getPerfil().getCpf(), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("token", "UTF-8"));
			json.append("=");
			// A null or empty token still writes the "token=" key, with an empty value.
			if (DadosSessaoSingleton.getInstance().getToken() != null 
					&& !DadosSessaoSingleton.getInstance().getToken().isEmpty())
				json.append(URLEncoder.encode(DadosSessaoSingleton.getInstance()
						.getToken(), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("eventoId", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("id", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(id), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("tipoImagem", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(tipoImagem, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			json = null;
			e.printStackTrace();
		}

		return json.toString();
	}

}
