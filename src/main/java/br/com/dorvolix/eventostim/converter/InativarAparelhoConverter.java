/*
 * Builds the query string for deactivating a device, taking both values from the InativarAparelho
 * passed in rather than from the session.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.model.InativarAparelho;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InativarAparelhoConverter {
	public String inputContract(InativarAparelho inativarAparelho){
		 StringBuilder resultado = new StringBuilder();
         try {
            resultado.append("?");
	        resultado.append(URLEncoder.encode("cpf", "UTF-8"));
	        resultado.append("=");
	        resultado.append(URLEncoder.encode(inativarAparelho.getCpf(),"UTF-8"));
	        
	        resultado.append("&");
	        resultado.append(URLEncoder.encode("chave", "UTF-8"));
	        resultado.append("=");
	        // The model's regId is sent under the key "chave", giving a query of the form
	        // "?cpf=...&chave=...".
	        resultado.append(URLEncoder.encode(inativarAparelho.getRegId(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			resultado = null;
		}
	   
        return resultado.toString();
	}
}
