/*
 * Builds the URL-encoded parameter string for deleting a mural post, from the session's CPF, token
 * and selected event plus the post id.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApagarPostConverter {

    public String inputContract(long idPost) {

        StringBuilder builder = null;

        try {
            builder = new StringBuilder();
            builder.append(URLEncoder.encode("cpf", "UTF-8")).append("=").
                    append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getPerfil().getCpf(), "UTF-8")).append("&").append(URLEncoder.encode("token", "UTF-8")).append("=");
            // A null or empty token leaves the token key with an empty value, so the key is always
            // present.
            if(DadosSessaoSingleton.getInstance().getToken() != null && !DadosSessaoSingleton.getInstance().getToken().isEmpty())
                builder.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));

            // The post id goes out under the name muralId. For example, event 5 and post 9 end the
            // string with eventoId=5&muralId=9.
            builder.append("&").append(URLEncoder.encode("eventoId", "UTF-8")).append("=").
                    append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()), "UTF-8")).
                    append("&").append(URLEncoder.encode("muralId", "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(idPost), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            builder = null;
        }

        return builder.toString();

    }
}
