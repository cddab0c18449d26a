/*
 * Builds the form-encoded body for creating a mural post and reads the new post's id back from the
 * server's JSON reply. inputContract combines the session's cpf, token and selected event id from
 * DadosSessaoSingleton with the Post's title, description, display date and switches. The session
 * must therefore hold a profile and a selected event before it is called. getIdPost handles the
 * reply side: it yields 0 when the id is absent or the reply can't be read, and shows the error
 * message on the given Activity only when reading fails.
 */
package br.com.dorvolix.eventostim.converter;

import android.app.Activity;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.Post;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DadosPostConverter {

    /**
     * Entrada dos dados enviados ao servidor
     *
     * Esse metodo junta os dados da sessão e do post
     * numa string formatada para que sejam enviados para a API através do parametro
     */
    public String inputContract(Post post) {

        // No leading "?" is added, unlike the query-string converters, so the result is a body of
        // key=value pairs joined by "&".
        StringBuilder resultado = new StringBuilder();

        try {
            resultado.append(URLEncoder.encode("cpf", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getPerfil().getCpf(), "UTF-8"));
            resultado.append("&");
            resultado.append(URLEncoder.encode("token", "UTF-8"));
            resultado.append("=");

            // A null or empty token still leaves the "token=" pair in place, with no value, so
            // every key is always present in the same order.
            if(DadosSessaoSingleton.getInstance().getToken() != null && !DadosSessaoSingleton.getInstance().getToken().isEmpty()){
                resultado.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));
            }

            resultado.append("&");
            resultado.append(URLEncoder.encode("eventoId", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()), "UTF-8"));

            resultado.append("&");
            resultado.append(URLEncoder.encode("titulo", "UTF-8"));
            resultado.append("=");
            // Values are form-encoded in UTF-8, so a title "Olá mundo" is written as
            // "Ol%C3%A1+mundo".
            resultado.append(URLEncoder.encode(post.getTitulo(), "UTF-8"));

            resultado.append("&");
            resultado.append(URLEncoder.encode("descricao", "UTF-8"));
            resultado.append("=");
            if(post.getDescricao() != null && !post.getDescricao().isEmpty()){
                resultado.append(URLEncoder.encode(post.getDescricao(), "UTF-8"));
            }

            resultado.append("&");
            resultado.append(URLEncoder.encode("dataExibicao", "UTF-8"));
            resultado.append("=");
            // The display date goes out in the "yyyy-MM-dd HH:mm:ss" pattern through
            // Util.getDateString, or as an empty value when the post has none.
            if(post.getDataExibicao() != null){
                resultado.append(URLEncoder.encode(Util.getDateString(post.getDataExibicao(), "yyyy-MM-dd HH:mm:ss"), "UTF-8"));
            }

            resultado.append("&");
            resultado.append(URLEncoder.encode("ativarComentarios", "UTF-8"));
            resultado.append("=");
            // Booleans are sent as the words "true" or "false".
            resultado.append(URLEncoder.encode(String.valueOf(post.isPermiteComentar()), "UTF-8"));

            resultado.append("&");
            resultado.append(URLEncoder.encode("ativarCurtidas", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(String.valueOf(post.isPermiteCurtir()), "UTF-8"));

            resultado.append("&");
            resultado.append(URLEncoder.encode("ativarNotificacao", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(String.valueOf(post.isEnviarNotificacoes()), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            resultado = null;
        }

        return resultado.toString();
    }

    /**
     * Conversão dos dados retornados pela API
     *
     * Esse metodo lê o id do mural (muralId) do Json de retorno;
     * em caso de erro mostra a mensagem de erro e retorna 0
     */
    public long getIdPost(String data, Activity activity) {
        // 0 is returned both for a reply without muralId and for one that fails to parse; only the
        // second case shows the error message.
        long resultado = 0;
        try {
            JSONObject json = new JSONObject(data);
            // A missing muralId is not treated as an error, so no message is shown for it.
            if(json.has("muralId")) {
                resultado = json.getLong("muralId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        } catch (Exception e) {
            e.printStackTrace();;
            Erro.showMensagemErro(activity);
        }

        return resultado;
    }
}
