package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.model.InfoUpload;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpLoadConverter {
	/**
	 * cpf and id come from infoUpload, not from the session. The string ends with
	 * "arquivo=" and no value, so the caller must append the encoded file right after it.
	 */
	public String inputContract(InfoUpload infoUpload) {
		StringBuilder json = new StringBuilder();

		try {
			json.append(URLEncoder.encode("cpf", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(infoUpload.getCpf(), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("id", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(infoUpload.getId()), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("tipoImportacao", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(infoUpload.getTipoImportacao(), "UTF-8"));
			json.append("&");	
			
			json.append(URLEncoder.encode("arquivo", "UTF-8"));
			json.append("=");

		} catch (UnsupportedEncodingException e) {
			json = null;
			e.printStackTrace();
		}

		return json.toString();
	}
}
