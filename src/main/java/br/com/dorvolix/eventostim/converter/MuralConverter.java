/*
 * Builds the paged query string for an event's mural and parses the reply into a Mural object. The
 * Mural holds a list of Post items, and each Post may carry its likes and a list of Comentario.
 * Data moves from the top-level "itensMurais" array into one Post per item, then from each item's
 * "posts" array into that Post's comments. The event id and credentials come from
 * DadosSessaoSingleton, so a profile, a token and a selected event must be set before
 * inputContract is called.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.Comentario;
import br.com.dorvolix.eventostim.model.Curtida;
import br.com.dorvolix.eventostim.model.Mural;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.model.Post;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuralConverter {
	/**
	 * Example: inicioItem=0, fimItem=9, fimPost=2 gives "?cpf=..&token=..&eventoId=<selected
	 * id>&inicioItem=0&fimItem=9&inicioPost=<INICIO_PAGINACAO>&fimPost=2". The post range always
	 * starts at Constantes.INICIO_PAGINACAO, and only its end can be chosen.
	 */
	public String inputContract(int inicioItem, int fimItem, int fimPost) {

		StringBuilder json = null;

		try {

			Perfil perfil = DadosSessaoSingleton.getInstance().getPerfil();

			/** Montando a query string que será enviada */
			json = new StringBuilder();
			json.append("?");

			json.append(URLEncoder.encode("cpf", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(perfil.getCpf(), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("token", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("eventoId", "UTF-8"));
			json.append("=");
			// The event comes from the session's selected event, not from a parameter. With no
			// selected event this throws a NullPointerException, which the generic catch turns
			// into a null result.
			json.append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()),
					"UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("inicioItem", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(inicioItem), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("fimItem", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(fimItem), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("inicioPost", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(Constantes.INICIO_PAGINACAO), "UTF-8"));
			json.append("&");

			json.append(URLEncoder.encode("fimPost", "UTF-8"));
			json.append("=");
			json.append(URLEncoder.encode(String.valueOf(fimPost), "UTF-8"));

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			json = null;

		} catch (Exception e) {

			e.printStackTrace();
			json = null;

		}

		// A null result means the string could not be built, for any of the reasons caught above.
		return json == null ? null : json.toString();

	}

	public Mural toObject(String jsonMural) {
		Mural mural = null;

		// A single Gson instance is reused for the likes list of every item.
		Gson gson = new Gson();

		if (jsonMural != null) {
			try {

				JSONObject j = new JSONObject(jsonMural);
				// The Mural object and its list are created before any array is read. A
				// JSONException then returns the posts completed so far instead of null.
				mural = new Mural();
				List<Post> posts = new ArrayList<Post>();
				mural.setPosts(posts);

				if (Util.isNotNull(j, "total"))
					mural.setTotal(j.getInt("total"));

				// itens do mural
				JSONArray JA = new JSONArray(j.getString("itensMurais"));
				if (JA.length() > 0) {
					for (int i = 0; i < JA.length(); i++) {
						JSONObject itensMural = new JSONObject(JA.getString(i));

						Post post = new Post();

						if (Util.isNotNull(itensMural, "isPermitidoCurtidas"))
							post.setPermiteCurtir(itensMural.getBoolean("isPermitidoCurtidas"));

						if (Util.isNotNull(itensMural, "totalPosts"))
							post.setTotalPosts(itensMural.getInt("totalPosts"));

						if (Util.isNotNull(itensMural, "dataExibicao"))
							post.setDataExibicao(Util.getDate(itensMural.getString("dataExibicao"),
									"yyyy-MM-dd HH:mm:ss"));

						if (Util.isNotNull(itensMural, "muralId"))
							post.setId(itensMural.getLong("muralId"));

						if (Util.isNotNull(itensMural, "totalCurtidas"))
							post.setTotalCurtidas(itensMural.getInt("totalCurtidas"));

						// The TypeToken anonymous subclass gives Gson the full List<Curtida> type.
						// A plain List.class would lose the element type, because Java erases
						// generic types at runtime.
						if (Util.isNotNull(itensMural, "curtidas"))
							post.setCurtidas(gson.fromJson(itensMural.getString("curtidas"),
									new TypeToken<List<Curtida>>() {
									}.getType()));

						if (Util.isNotNull(itensMural, "usuarioId"))
							post.setUsuarioId(itensMural.getLong("usuarioId"));

						if (Util.isNotNull(itensMural, "isUsuarioCurtiu"))
							post.setUsuarioCurtiu(itensMural.getBoolean("isUsuarioCurtiu"));

						if (Util.isNotNull(itensMural, "nomeUsuario"))
							post.setNomeUsuario(itensMural.getString("nomeUsuario"));

						if (Util.isNotNull(itensMural, "isPermitidoComentarios"))
							post.setPermiteComentar(itensMural.getBoolean("isPermitidoComentarios"));

						if (Util.isNotNull(itensMural, "fotoUsuarioURL"))
							post.setFotoUsuarioUrl(itensMural.getString("fotoUsuarioURL"));

						if (Util.isNotNull(itensMural, "imagemURL"))
							post.setImagemUrl(itensMural.getString("imagemURL"));

						if (Util.isNotNull(itensMural, "videoURL"))
							post.setVideoUrl(itensMural.getString("videoURL"));

						if (Util.isNotNull(itensMural, "videoThumbnail"))
							post.setThumbnailVideo(itensMural.getString("videoThumbnail"));

						if (Util.isNotNull(itensMural, "videoOK"))
							post.setFlagVideo(itensMural.getBoolean("videoOK"));

						if (Util.isNotNull(itensMural, "titulo"))
							post.setTitulo(itensMural.getString("titulo"));

						if (Util.isNotNull(itensMural, "descricao"))
							post.setDescricao(itensMural.getString("descricao"));

						// pegando as postagens
						JSONArray JAPost = new JSONArray(itensMural.getString("posts"));
						// setComentario is called only when there is at least one comment, so an
						// empty "posts" array leaves the Post's comment field untouched.
						if (JAPost.length() > 0) {
							List<Comentario> comentarios = new ArrayList<Comentario>();
							for (int iPost = 0; iPost < JAPost.length(); iPost++) {
								JSONObject jPost = new JSONObject(JAPost.getString(iPost));
								Comentario comentario = new Comentario();

								if (Util.isNotNull(jPost, "dataCriacao"))
									comentario.setDataCriacao(Util.getDate(jPost.getString("dataCriacao"),
											"yyyy-MM-dd HH:mm:ss"));

								// The JSON keys map to fields with different names: usuarioId
								// becomes autorId, nomeUsuario becomes autor and postId becomes
								// id.
								if (Util.isNotNull(jPost, "usuarioId"))
									comentario.setAutorId(jPost.getLong("usuarioId"));

								if (Util.isNotNull(jPost, "videoURL"))
									comentario.setVideoUrl(jPost.getString("videoURL"));

								if (Util.isNotNull(jPost, "videoThumbnail"))
									comentario.setThumbnailVideo(jPost.getString("videoThumbnail"));

								if (Util.isNotNull(jPost, "videoOK"))
									comentario.setFlagVideo(jPost.getBoolean("videoOK"));

								if (Util.isNotNull(jPost, "descricao"))
									comentario.setDescricao(jPost.getString("descricao"));

								if (Util.isNotNull(jPost, "nomeUsuario"))
									comentario.setAutor(jPost.getString("nomeUsuario"));

								if (Util.isNotNull(jPost, "imagemURL"))
									comentario.setImagemUrl(jPost.getString("imagemURL"));

								if (Util.isNotNull(jPost, "postId"))
									comentario.setId(jPost.getLong("postId"));

								if (Util.isNotNull(jPost, "fotoUsuarioURL"))
									comentario.setFotoUsuarioUrl(jPost.getString("fotoUsuarioURL"));

								comentarios.add(comentario);
							}
							post.setComentario(comentarios);

						}

						// A post is added only after all of its comments have been parsed, so a
						// post is never added halfway built.
						posts.add(post);
					}

				}

			} catch (JSONException e) {

				e.printStackTrace();

			}

		}

		return mural;
	}
}
