/*
 * Builds the query string for one inbox message's detail request and maps the JSON reply to a
 * DetalheInbox. Only cpf, token and inboxId are sent; unlike the agenda detail, no event id is
 * included. toObject returns null for a null reply or text that isn't a JSON object, and otherwise
 * fills only the fields whose keys pass Util.isNotNull.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.DetalheInbox;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.util.ItensEventoEnum;
import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DetalheInboxConverter {

	public String inputContract(Long idInbox){
		
        StringBuilder resultado = new StringBuilder();
        
        try {
        	Perfil perfil = DadosSessaoSingleton.getInstance().getPerfil();
        	 
        	resultado.append("?");
            resultado.append(URLEncoder.encode("cpf", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(perfil.getCpf(), "UTF-8"));   
            
            resultado.append("&");
            resultado.append(URLEncoder.encode("token", "UTF-8"));
            resultado.append("=");
            // A null or empty token still leaves "&token=" in place with no value.
            if(DadosSessaoSingleton.getInstance().getToken() != null && !DadosSessaoSingleton.getInstance().getToken().isEmpty()){
                resultado.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));
            }
           
            resultado.append("&");
            resultado.append(URLEncoder.encode("inboxId", "UTF-8"));
            resultado.append("=");
            // A null idInbox is written as the text "null"; 7 gives "inboxId=7".
            resultado.append(URLEncoder.encode(String.valueOf(idInbox), "UTF-8"));   
            
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			resultado = null;
		}
        
        return resultado.toString();
	}
	
	public DetalheInbox toObject(String data){
		
		DetalheInbox resultado = null;
		
		 if(data != null) {
			 JSONObject json;
			try {
				json = new JSONObject(data);
				// Created before any field is read, so a JSONException partway through returns the
				// partly filled object.
				resultado = new DetalheInbox();
				
				if (Util.isNotNull(json, "tipoLink")){
					// The server's tipoLink text is turned into an ItensEventoEnum constant by
					// getEnumPeloTpLink; what an unknown value yields depends on that method.
					resultado.setTipoLink(ItensEventoEnum.getEnumPeloTpLink(json.getString("tipoLink")));
				}
				
				if (Util.isNotNull(json, "titulo")){
					resultado.setTitulo(json.getString("titulo"));
				}
				
				if (Util.isNotNull(json, "inboxId")){
					resultado.setInboxId(json.getLong("inboxId"));
				}
				
				if (Util.isNotNull(json, "dataPublicacao")){
					// dataPublicacao is read with the same "yyyy-MM-dd HH:mm:ss" pattern used
					// across these converters.
					resultado.setDataPublicacao(Util.getDate(json.getString("dataPublicacao"), "yyyy-MM-dd HH:mm:ss"));
				}
				
				if (Util.isNotNull(json, "descricao")){
					resultado.setDescricao(json.getString("descricao"));
				}
				
				if (Util.isNotNull(json, "imagemURL")){
					resultado.setImagemUrl(json.getString("imagemURL"));
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			 
	     } 
		 
		 return resultado;
	}
}
