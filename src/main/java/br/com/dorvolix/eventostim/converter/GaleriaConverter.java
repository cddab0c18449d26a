/*
 * Builds the paged query for the event's image gallery and maps the reply to a Galeria holding a
 * total and a list of ItemImagem. The query carries the session's cpf, token and selected event
 * id, plus the inicio and fim bounds of the page. inputContract returns null rather than throwing
 * when any exception comes up while it builds. toObject returns null for a null reply or
 * unparsable text; otherwise it returns a Galeria whose image list is attached even when the list
 * is empty.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.Galeria;
import br.com.dorvolix.eventostim.model.ItemImagem;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaleriaConverter {
	
	public String inputContract(int inicio, int fim){
		
        StringBuilder resultado = new StringBuilder();
 
		try{
	        	
	        // If the session has no profile, the NullPointerException from perfil.getCpf() is
	        // caught below, and the method returns null.
	        Perfil perfil = DadosSessaoSingleton.getInstance().getPerfil();
	      
   	   	    resultado.append("?");
            resultado.append(URLEncoder.encode("cpf", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(perfil.getCpf(), "UTF-8"));   
            
            resultado.append("&");
            resultado.append(URLEncoder.encode("token", "UTF-8"));
            resultado.append("=");
            // Unlike the detail converters, there is no null or empty check on the token here, so
            // a null token makes this method return null.
            resultado.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));
            
            resultado.append("&");
            resultado.append(URLEncoder.encode("eventoId", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()), "UTF-8"));
            
            //Modo Paginação informando inicio e final: 
            resultado.append("&");
            resultado.append(URLEncoder.encode("inicio", "UTF-8"));
            resultado.append("=");
            // Page bounds are passed through as given: inicio 0 and fim 20 append
            // "&inicio=0&fim=20".
            resultado.append(URLEncoder.encode(String.valueOf(inicio), "UTF-8"));	
            
            resultado.append("&");
            resultado.append(URLEncoder.encode("fim", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(String.valueOf(fim), "UTF-8"));	
		        
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			resultado = null;
		} catch (Exception e) {
			e.printStackTrace();;
			resultado = null;
		}
        
        // Either catch sets resultado to null, so the null check returns null instead of calling
        // toString on it.
        return resultado == null ? null : resultado.toString();
	}
	
	 public Galeria toObject(String data){
		 
		 Galeria resultado = null;
		 
		 if(data != null) {
			 JSONObject json;
			try {
				json = new JSONObject(data);
				 
				resultado = new Galeria();
				List<ItemImagem> items = new ArrayList<ItemImagem>();
				// The list is attached before the loop, so an empty "imagens" array still yields a
				// Galeria with an empty list rather than none.
				resultado.setImagens(items);
				 
				if (Util.isNotNull(json, "total")){
					resultado.setTotal(json.getInt("total"));
				}
				            
				// A missing "imagens" key throws JSONException, leaving the Galeria with only its
				// total and an empty list.
				JSONArray arrayImagens = new JSONArray(json.getString("imagens"));//Recebe o array exatamente como foi enviado pelo servidor
		         if(arrayImagens.length() > 0){ //Verifica se o array de ItemImagens tem algum conteudo
		             for(int i=0; i < arrayImagens.length(); i++){//Faz um for para percorrer todos os elementos
		            	 // Each element is read as text and parsed again as its own JSONObject.
		            	 JSONObject objeto = new JSONObject(arrayImagens.getString(i));
		            	 ItemImagem item = new ItemImagem();
		            	 
		            	 if (Util.isNotNull(objeto, "galeriaId")){
		     				item.setId(objeto.getLong("galeriaId"));
		     			 }
		     			 
		     			if (Util.isNotNull(objeto, "imagemURL")){
		     				item.setUrl(objeto.getString("imagemURL"));
		     			}
		     			 
		     			if (Util.isNotNull(objeto, "dataCriacao")){
		     				item.setDataCriacao(Util.getDate(objeto.getString("dataCriacao"),"yyyy-MM-dd HH:mm:ss"));
		     			}
				        
		     			// Each item is added even when none of its keys were present, so the list
		     			// has one entry per array element.
		     			items.add(item);
		            }
		         }
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
         } 
		 
		 return resultado;
	 }

}
