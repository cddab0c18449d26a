/*
 * Builds the query string for one agenda activity's detail request and maps the JSON reply to a
 * DetalheAgenda. The query carries the session's cpf and token, the selected event's id and the
 * activity id, so the session needs a profile and a selected event. toObject returns null for a
 * null reply or for text that isn't a JSON object. Otherwise it returns a DetalheAgenda with each
 * field filled only when its key passes Util.isNotNull.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.DetalheAgenda;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DetalheAgendaConverter {

	public String inputContract(Long idAgenda){
		
        StringBuilder resultado = new StringBuilder();
        
        try {
        	Perfil perfil = DadosSessaoSingleton.getInstance().getPerfil();
        	 
        	// The leading "?" lets the caller append the result directly to the endpoint path.
        	resultado.append("?");
            resultado.append(URLEncoder.encode("cpf", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(perfil.getCpf(), "UTF-8"));   
            
            resultado.append("&");
            resultado.append(URLEncoder.encode("token", "UTF-8"));
            resultado.append("=");
            // A null or empty token still writes "&token=" with an empty value.
            if(DadosSessaoSingleton.getInstance().getToken() != null && !DadosSessaoSingleton.getInstance().getToken().isEmpty()){
                resultado.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));
            }
            
            resultado.append("&");
            resultado.append(URLEncoder.encode("eventoId", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()), "UTF-8"));   
         
            resultado.append("&");
            resultado.append(URLEncoder.encode("atividadeId", "UTF-8"));
            resultado.append("=");
            // String.valueOf turns the Long into text, so 42 becomes "atividadeId=42" and a null
            // id is sent as the text "null".
            resultado.append(URLEncoder.encode(String.valueOf(idAgenda), "UTF-8"));   
            	
            
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			resultado = null;
		}
        
        return resultado.toString();
	}
	
	public DetalheAgenda toObject(String data){
		
		DetalheAgenda resultado = null;
		
		 if(data != null) {
			 JSONObject json;
			try {
				json = new JSONObject(data);
				// The object is created right after parsing succeeds, so a JSONException in a
				// later getter still returns it with the fields read so far.
				resultado = new DetalheAgenda();
				
				if (Util.isNotNull(json, "titulo")){
					resultado.setTitulo(json.getString("titulo"));
				}
				
				if (Util.isNotNull(json, "atividadeId")){
					resultado.setAtividadeId(json.getLong("atividadeId"));
				}
				
				if (Util.isNotNull(json, "dataInicio")){
					// Dates are read with the same "yyyy-MM-dd HH:mm:ss" pattern that the post
					// converters send.
					resultado.setDataInicio(Util.getDate(json.getString("dataInicio"), "yyyy-MM-dd HH:mm:ss"));
				}
				
				if (Util.isNotNull(json, "dataFim")){
					resultado.setDataFim(Util.getDate(json.getString("dataFim"), "yyyy-MM-dd HH:mm:ss"));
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
