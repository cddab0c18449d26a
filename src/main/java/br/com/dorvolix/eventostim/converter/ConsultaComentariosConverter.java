/*
 * Builds the query string for a paged comment lookup on one mural and turns the server's JSON
 * reply into a list of Comentario objects. inputContract reads the profile, token and selected
 * event from DadosSessaoSingleton, so a session with a profile and a selected event must exist
 * before it is called. toObject walks the reply's posts array item by item and copies each field
 * only when Util.isNotNull accepts its key.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.Comentario;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultaComentariosConverter {

	/**
	 * Monta a query string da consulta de comentarios de um mural.
	 * @param muralId
	 * @param inicio
	 * @param fim
	 * @return String
	 */
	public String inputContract(Long muralId, int inicio, int fim){
		// Each name and value is URL-encoded as UTF-8 and joined in a fixed order. For muralId 7,
		// inicio 0 and fim 10 the string ends with &muralId=7&inicio=0&fim=10. The leading ? lets
		// the result be appended straight to a URL.
		StringBuilder sb = new StringBuilder();
		StringBuilder sbCpf = null;
		
		try {
			Perfil dto = DadosSessaoSingleton.getInstance().getPerfil() ;
			
			sb.append("?");
			
			sb.append(URLEncoder.encode("cpf", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(dto.getCpf(), "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("token", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken() , "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("eventoId", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()) , "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("muralId", "UTF-8"));
			sb.append("=");
			// A null muralId goes through String.valueOf(Object) and is sent as the text null.
			sb.append(URLEncoder.encode(String.valueOf(muralId) , "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("inicio", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(String.valueOf(inicio) , "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("fim", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(String.valueOf(fim) , "UTF-8"));
			
			sbCpf = sb;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sbCpf.toString();
	}
	
  /**
   * @param response
   * @return List<Comentario>, ou null se nao houver comentarios
   */
  public List<Comentario> toObject(String response) {
		// Returns null in three cases: a null response, an empty posts array, or a failure to
		// parse the reply or its posts value. If an item fails inside the loop, the comments added
		// so far are returned.
		List<Comentario> retorno = null;

		if (response != null) {

			try {
				JSONObject json = new JSONObject(response);
				// The posts value is read as a string and parsed again as an array. Each item is
				// re-parsed the same way at the start of the loop.
				JSONArray jsonPosts = new JSONArray(json.getString("posts"));

				if (jsonPosts.length() <= 0)
					return retorno;
				
				retorno = new ArrayList<Comentario>();

				for (int i = 0; i < jsonPosts.length(); i++) {
					JSONObject item = new JSONObject(jsonPosts.getString(i));
					Comentario comentario = new Comentario();
					
					if (Util.isNotNull(item, "dataCriacao"))
						comentario.setDataCriacao(Util.getDate(item.getString("dataCriacao"), "yyyy-MM-dd HH:mm:ss"));
					
					if (Util.isNotNull(item, "usuarioId"))
						comentario.setAutorId(item.getLong("usuarioId"));

					if (Util.isNotNull(item, "videoURL"))
						comentario.setVideoUrl(item.getString("videoURL"));
					
					if (Util.isNotNull(item, "descricao"))
						comentario.setDescricao(item.getString("descricao"));

					if (Util.isNotNull(item, "nomeUsuario"))
						comentario.setAutor(item.getString("nomeUsuario"));
					
					if (Util.isNotNull(item, "imagemURL"))
						comentario.setImagemUrl(item.getString("imagemURL"));
					
					if (Util.isNotNull(item, "postId"))
						comentario.setId(item.getLong("postId"));
					
					if (Util.isNotNull(item, "fotoUsuarioURL"))
						comentario.setFotoUsuarioUrl(item.getString("fotoUsuarioURL"));

					retorno.add(comentario);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			return retorno;
		}

		return retorno;
	}
	
}
