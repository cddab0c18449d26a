/*
 * Encodes the form body for sending a comment on a mural and reads the post id from the server's
 * reply. inputContract combines the session's cpf, token and selected event with the Comentario's
 * mural id and text. When the comment already has an id, it also adds that id and the image and
 * video removal flags. getIdPost reports parse failures through Erro, using the given Activity.
 */
package br.com.dorvolix.eventostim.converter;

import android.app.Activity;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.Comentario;
import br.com.dorvolix.eventostim.util.Erro;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DadosComentarioConverter {

	/**
	 * Monta o corpo da requisicao de envio de um comentario.
	 * @param comentario
	 * @return String
	 */
	public String inputContract(Comentario comentario){
		// There is no leading ?. The token and mensagem keys are always written, with an empty
		// value when the session token or the text is null or empty.
		StringBuilder sb = new StringBuilder();
		StringBuilder sbCpf = null;
		
		try {
			sb.append(URLEncoder.encode("cpf", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getPerfil().getCpf(), "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("token", "UTF-8"));
			sb.append("=");
			if (DadosSessaoSingleton.getInstance().getToken() != null && !DadosSessaoSingleton.getInstance().getToken().isEmpty())
				sb.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("eventoId", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()), "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("muralId", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(String.valueOf(comentario.getIdPost()), "UTF-8"));

			// postId, excluirImagem and excluirVideo are sent only when getId() is above zero.
			// With id 0 the keys are cpf, token, eventoId, muralId and mensagem. With id 5,
			// postId=5 follows muralId, and the two flags follow mensagem as true or false.
			if (comentario.getId() > 0){
				sb.append("&");
				sb.append(URLEncoder.encode("postId", "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(String.valueOf(comentario.getId()), "UTF-8"));
			}
			
			sb.append("&");
			sb.append(URLEncoder.encode("mensagem", "UTF-8"));
			sb.append("=");
			if (comentario.getDescricao() != null && !comentario.getDescricao().isEmpty())
				sb.append(URLEncoder.encode(comentario.getDescricao(), "UTF-8"));
			
			if (comentario.getId() > 0){
				sb.append("&");
				sb.append(URLEncoder.encode("excluirImagem", "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(String.valueOf(comentario.isExcluirImagem()), "UTF-8"));
				
				sb.append("&");
				sb.append(URLEncoder.encode("excluirVideo", "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(String.valueOf(comentario.isExcluirVideo()), "UTF-8"));
			}
			
			sbCpf = sb;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return sbCpf.toString();
	}
	
	/**
	 * @param response
	 * @param context
	 * @return id do post, ou 0 se nao informado
	 */
	public long getIdPost(String response, Activity context){
		// Stays 0 when the reply has no postId key or fails to parse.
		long id = 0;
		
		try {
			JSONObject json = new JSONObject(response);
			
			if (json.has("postId"))
				id = json.getLong("postId");
			
		} catch (JSONException e) {
			e.printStackTrace();
			Erro.showMensagemErro(context);
		} catch (Exception e) {
			e.printStackTrace();
			Erro.showMensagemErro(context);
		}
		
		return id;
	}
}
