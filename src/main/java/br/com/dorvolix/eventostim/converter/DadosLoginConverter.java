/*
 * Encodes the login form body. cpf is always written; senha is added only when non-empty, so a
 * blank password drops the key entirely instead of sending senha= with no value.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.model.DadosLogin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DadosLoginConverter {

	/**
	 * @param dto
	 * @return String
	 */
	public String inputContract(DadosLogin dto){
		StringBuilder sb = new StringBuilder();
		StringBuilder sbCpf = null;
		
		try {
			// cpf is encoded unconditionally, so dto and its cpf must be set.
			sb.append(URLEncoder.encode("cpf", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(dto.getCpf(), "UTF-8"));

			if (dto.getSenha() != null && !dto.getSenha().isEmpty()){
				sb.append("&");
				sb.append(URLEncoder.encode("senha", "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(dto.getSenha(), "UTF-8"));
			}
			
			sbCpf = sb;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return sbCpf.toString();
	}
	
}
