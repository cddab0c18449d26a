/*
 * Encodes the profile update form body and parses the server's reply into a DadosSessao carrying a
 * Perfil and a token. toObject attaches the Perfil before reading any field, so the session holds
 * the same instance that is then filled in.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.DadosSessao;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DadosPerfilConverter {

	/**
	 * @param dto
	 * @return String
	 */
	public String inputContract(Perfil dto){
		// cpf and email are always encoded. senhaNova, senhaAtual and token always appear as keys,
		// with an empty value when null or empty. Leaving out a new password therefore yields
		// senhaNova= with the key order unchanged.
		StringBuilder sb = new StringBuilder();
		StringBuilder sbCpf = null;
		
		try {
			sb.append(URLEncoder.encode("cpf", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(dto.getCpf(), "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("email", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(dto.getEmail(), "UTF-8"));

			sb.append("&");
			sb.append(URLEncoder.encode("senhaNova", "UTF-8"));
			sb.append("=");
			if (dto.getSenhaNova() != null && !dto.getSenhaNova().isEmpty())
				sb.append(URLEncoder.encode(dto.getSenhaNova(), "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("senhaAtual", "UTF-8"));
			sb.append("=");
			if (dto.getSenhaAtual() != null && !dto.getSenhaAtual().isEmpty())
				sb.append(URLEncoder.encode(dto.getSenhaAtual(), "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("token", "UTF-8"));
			sb.append("=");
			if (DadosSessaoSingleton.getInstance().getToken() != null && !DadosSessaoSingleton.getInstance().getToken().isEmpty())
				sb.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));
			
			sbCpf = sb;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return sbCpf.toString();
	}
	
	/**
	 * @param response
	 * @return DadosSessao
	 */
	public DadosSessao toObject(String response) {
		// Returns null for a null or unparsable response. If a field read throws after parsing,
		// the partly filled DadosSessao is returned. The token goes on the session itself; the
		// other five fields go on the Perfil.
		DadosSessao retorno = null;

		if (response != null) {

			try {
				JSONObject json = new JSONObject(response);
				retorno = new DadosSessao();
				Perfil perfil = new Perfil();
				retorno.setPerfil(perfil);
				
				if (Util.isNotNull(json, "email"))
					perfil.setEmail(json.getString("email"));
				
				if (Util.isNotNull(json, "nome"))
					perfil.setNome(json.getString("nome"));
				
				if (Util.isNotNull(json, "usuarioId"))
					perfil.setId(json.getLong("usuarioId"));

				if (Util.isNotNull(json, "cpf"))
					perfil.setCpf(json.getString("cpf"));
				
				if (Util.isNotNull(json, "urlFoto"))
					perfil.setUrlFoto(json.getString("urlFoto"));

				if (Util.isNotNull(json, "token"))
					retorno.setToken(json.getString("token"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return retorno;
	}
	
}
