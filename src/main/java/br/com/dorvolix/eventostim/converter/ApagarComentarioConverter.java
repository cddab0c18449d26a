/*
 * Builds the URL-encoded parameter string for deleting a comment, from the session's CPF, token
 * and selected event plus the Comentario's ids.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.Comentario;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApagarComentarioConverter {

    /**
     * Unlike AgendaConverter, the result has no leading ? and starts directly with cpf=.
     */
    public String inputContract(Comentario comentario) {
        StringBuilder builder = null;

        try {
            builder = new StringBuilder();
            builder.append(URLEncoder.encode("cpf", "UTF-8")).append("=").
                    append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getPerfil().getCpf(), "UTF-8")).
                    append("&").append(URLEncoder.encode("token", "UTF-8")).append("=");

            // A null or empty token still writes the key, as token= with no value, so the
            // parameter order stays the same.
            if (DadosSessaoSingleton.getInstance().getToken() != null &&
                    !DadosSessaoSingleton.getInstance().getToken().isEmpty()) {
                builder.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));
            }

            // muralId takes the comment's post id and postId takes the comment's own id. For
            // example, comment 7 on post 3 ends the string with muralId=3&postId=7.
            builder.append("&").append(URLEncoder.encode("eventoId", "UTF-8")).append("=").
                    append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()), "UTF-8")).
                    append("&").append(URLEncoder.encode("muralId", "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(comentario.getIdPost()), "UTF-8")).
                    append("&").append(URLEncoder.encode("postId", "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(comentario.getId()), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            builder = null;
        }

        return builder.toString();
    }
}
