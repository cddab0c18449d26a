/*
 * Builds the form-encoded body for editing an existing mural post. It sends the session's cpf,
 * token and selected event id, then the post's id, title and description, and flags asking to drop
 * its image or video. Compared with DadosPostConverter's body, it adds muralId and leaves out the
 * display date and the comment, like and notification switches. The session must hold a profile
 * and a selected event when it is called.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.Post;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditarPostConverter {

    /**
     * Entrada dos dados enviados ao servidor
     *
     * Esse metodo junta os dados da sessão e do post editado
     * numa string formatada para que sejam enviados para a API através do parametro
     */
    public String inputContract(Post post) {

        // No "?" prefix is added, since the result is a body rather than a query string.
        StringBuilder resultado = new StringBuilder();

        try {
            resultado.append(URLEncoder.encode("cpf", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getPerfil().getCpf(), "UTF-8"));
            resultado.append("&");
            resultado.append(URLEncoder.encode("token", "UTF-8"));
            resultado.append("=");

            // A null or empty token still writes the "token=" pair with an empty value.
            if(DadosSessaoSingleton.getInstance().getToken() != null && !DadosSessaoSingleton.getInstance().getToken().isEmpty()){
                resultado.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));
            }

            resultado.append("&");
            resultado.append(URLEncoder.encode("eventoId", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()), "UTF-8"));

            resultado.append("&");
            resultado.append(URLEncoder.encode("muralId", "UTF-8"));
            resultado.append("=");
            // muralId identifies the post being changed; an id of 15 yields "muralId=15".
            resultado.append(URLEncoder.encode(String.valueOf(post.getId()), "UTF-8"));

            resultado.append("&");
            resultado.append(URLEncoder.encode("titulo", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(post.getTitulo(), "UTF-8"));

            resultado.append("&");
            resultado.append(URLEncoder.encode("descricao", "UTF-8"));
            resultado.append("=");
            // A null or empty description is sent as "descricao=" with no value.
            if(post.getDescricao() != null && !post.getDescricao().isEmpty()){
                resultado.append(URLEncoder.encode(post.getDescricao(), "UTF-8"));
            }

            resultado.append("&");
            resultado.append(URLEncoder.encode("excluirImagem", "UTF-8"));
            resultado.append("=");
            // excluirImagem and excluirVideo are sent as "true" or "false" from the Post's flags.
            resultado.append(URLEncoder.encode(String.valueOf(post.isExcluirImagem()), "UTF-8"));

            resultado.append("&");
            resultado.append(URLEncoder.encode("excluirVideo", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(String.valueOf(post.isExcluirVideo()), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            resultado = null;
        }

        return resultado.toString();
    }

}
