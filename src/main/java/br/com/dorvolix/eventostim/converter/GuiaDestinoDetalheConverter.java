/*
 * Builds the paged query for one destination guide's details and maps the reply to a
 * GuiaDestinoListaDetalhe with a total and a list of GuiaDestinoItemDetalhe. The query has the
 * session's cpf, token and selected event id, followed by guiaId and the inicio and fim page
 * bounds. inputContract returns null instead of throwing on any failure while building. toObject
 * returns null for a null reply or text that won't parse.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.GuiaDestinoItemDetalhe;
import br.com.dorvolix.eventostim.model.GuiaDestinoListaDetalhe;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuiaDestinoDetalheConverter {
	
	public String inputContract(Long idGuia, int inicio, int fim){
		
        StringBuilder resultado = new StringBuilder();
 
		try{
	        	
	        Perfil perfil = DadosSessaoSingleton.getInstance().getPerfil();
	      
   	   	    resultado.append("?");
            resultado.append(URLEncoder.encode("cpf", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(perfil.getCpf(), "UTF-8"));   
            
            resultado.append("&");
            resultado.append(URLEncoder.encode("token", "UTF-8"));
            resultado.append("=");
            // The token is not checked for null: URLEncoder.encode throws NullPointerException on
            // null, and the catch below turns that into a null result.
            resultado.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));
            
            resultado.append("&");
            resultado.append(URLEncoder.encode("eventoId", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()), "UTF-8"));
            
            resultado.append("&");
            resultado.append(URLEncoder.encode("guiaId", "UTF-8"));
            resultado.append("=");
            // A null idGuia is sent as "guiaId=null"; 3 gives "guiaId=3".
            resultado.append(URLEncoder.encode(String.valueOf(idGuia), "UTF-8"));
            
            //Modo Paginação informando inicio e final: 
            resultado.append("&");
            resultado.append(URLEncoder.encode("inicio", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(String.valueOf(inicio), "UTF-8"));	
            
            resultado.append("&");
            resultado.append(URLEncoder.encode("fim", "UTF-8"));
            resultado.append("=");
            // With inicio 10 and fim 19 the query ends in "&inicio=10&fim=19".
            resultado.append(URLEncoder.encode(String.valueOf(fim), "UTF-8"));	
		        
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			resultado = null;
		} catch (Exception e) {
			e.printStackTrace();;
			resultado = null;
		}
        
        // Null is returned whenever either catch ran, so callers must check for it.
        return resultado == null ? null : resultado.toString();
	}
	
	 public GuiaDestinoListaDetalhe toObject(String data){
		 
		 GuiaDestinoListaDetalhe resultado = null;
		 
		 if(data != null) {
			 JSONObject json;
			try {
				json = new JSONObject(data);
				 
				resultado = new GuiaDestinoListaDetalhe();
				
				if (Util.isNotNull(json, "total")){
					resultado.setTotal(json.getInt("total"));
				}
				
				// A missing "detalhes" key throws JSONException; the object keeps its total but
				// gets no list.
				JSONArray arrayDetalhes = new JSONArray(json.getString("detalhes"));//Recebe o array exatamente como foi enviado pelo servidor
		         if(arrayDetalhes.length() > 0){ //Verifica se o array de GuiaDestinoDetalhe tem algum conteudo
		        	 // The list is built and attached only when the array has elements, so an
		        	 // empty array leaves setLista uncalled, unlike GaleriaConverter, which always
		        	 // sets its list.
		        	 List<GuiaDestinoItemDetalhe> items = new ArrayList<GuiaDestinoItemDetalhe>();
		             for(int i=0; i < arrayDetalhes.length(); i++){//Faz um for para percorrer todos os elementos
		            	 // Each element is read as text and parsed again as a separate JSONObject.
		            	 JSONObject objeto = new JSONObject(arrayDetalhes.getString(i));
		            	 GuiaDestinoItemDetalhe item = new GuiaDestinoItemDetalhe();
		            	 
		            	 if (Util.isNotNull(objeto, "detalheId")){
		     				item.setId(objeto.getLong("detalheId"));
		     			 }
		            	 
		            	 if (Util.isNotNull(objeto, "titulo")){
		     				item.setTitulo(objeto.getString("titulo"));
		     			 }
		     			 
		     			if (Util.isNotNull(objeto, "descricao")){
		     				item.setDescricao(objeto.getString("descricao"));
		     			}
		     			 
		     			if (Util.isNotNull(objeto, "endereco")){
		     				item.setEndereco(objeto.getString("endereco"));
		     			}
				        
		     			items.add(item);
		            }
		            
		            // The list is attached only after the whole loop, so a JSONException on any
		            // element returns the result without a list, though the total may already be
		            // set.
		            resultado.setLista(items);
		         }
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
         } 
		 
		 return resultado;
	 }

}
