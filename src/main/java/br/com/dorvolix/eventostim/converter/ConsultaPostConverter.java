/*
 * Builds the query string that loads one mural and maps the server's JSON reply into a Post,
 * including its list of comments. inputContract takes cpf, token and event id from
 * DadosSessaoSingleton, which must hold a profile and a selected event. toObject sets each Post
 * field only when Util.isNotNull accepts its key. It then reads the posts array into Comentario
 * objects with the same field mapping the comment lookup uses.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.Comentario;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.model.Post;
import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultaPostConverter {

	/**
	 * Monta a query string da consulta de um mural.
	 * @param muralId
	 * @return String
	 */
	public String inputContract(Long muralId){
		// Uses the same encoding and key order as the comment query, without the paging keys. For
		// muralId 3 the result ends with &muralId=3, and it starts with ? so it can be appended to
		// the URL.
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
			sb.append(URLEncoder.encode(String.valueOf(muralId) , "UTF-8"));
			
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
   * @return Post
   */
  public Post toObject(String response) {
	  // Returns null only for a null response or a reply that does not parse as a JSON object.
	  // Once the Post is created, a JSONException in a later step is caught, and the fields set so
	  // far are kept in the returned Post.
	  Post retorno = null;
		
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);				
				retorno = new Post();
				
				if (Util.isNotNull(json, "isPermitidoCurtidas"))
					retorno.setPermiteCurtir(json.getBoolean("isPermitidoCurtidas"));

				if (Util.isNotNull(json, "totalPosts"))
					retorno.setTotalPosts(json.getInt("totalPosts"));
				
				if (Util.isNotNull(json, "dataExibicao"))
					retorno.setDataExibicao(Util.getDate(json.getString("dataExibicao"), "yyyy-MM-dd HH:mm:ss")); 

				if (Util.isNotNull(json, "muralId"))
					retorno.setId(json.getLong("muralId"));
				
				if (Util.isNotNull(json, "totalCurtidas"))
					retorno.setTotalCurtidas(json.getInt("totalCurtidas"));

				if (Util.isNotNull(json, "usuarioId"))
					retorno.setUsuarioId(json.getLong("usuarioId"));

				if (Util.isNotNull(json, "isUsuarioCurtiu"))
					retorno.setUsuarioCurtiu(json.getBoolean("isUsuarioCurtiu"));

				if (Util.isNotNull(json, "nomeUsuario"))
					retorno.setNomeUsuario(json.getString("nomeUsuario"));
				
				if (Util.isNotNull(json, "isPermitidoComentarios"))
					retorno.setPermiteComentar(json.getBoolean("isPermitidoComentarios"));
				
				if (Util.isNotNull(json, "fotoUsuarioURL"))
					retorno.setFotoUsuarioUrl(json.getString("fotoUsuarioURL"));
				
				if (Util.isNotNull(json, "imagemURL"))
					retorno.setImagemUrl(json.getString("imagemURL"));

				if (Util.isNotNull(json, "videoURL"))
					retorno.setVideoUrl(json.getString("videoURL"));

				if (Util.isNotNull(json, "titulo"))
					retorno.setTitulo(json.getString("titulo"));
				
				if (Util.isNotNull(json, "descricao"))
					retorno.setDescricao(json.getString("descricao"));

				// posts is read without an isNotNull check. If it is missing or does not parse,
				// control jumps to the catch and the Post is returned without comments. The
				// comment list is attached only when the array has at least one item, so an empty
				// array leaves setComentario uncalled.
				JSONArray jsonComentario = new JSONArray(json.getString("posts"));
				if (jsonComentario.length() > 0) {
					
					List<Comentario> listComentario = new ArrayList<Comentario>();
					for (int i = 0; i < jsonComentario.length(); i++) {
						// Each item is read as a string and parsed into its own object. usuarioId
						// maps to different setters at each level: setUsuarioId on the Post,
						// setAutorId on the comment.
						JSONObject item = new JSONObject(jsonComentario.getString(i));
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

						listComentario.add(comentario);
					}
					
					retorno.setComentario(listComentario);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return retorno;
	}

}
