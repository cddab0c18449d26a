/*
 * Builds the URL-encoded parameter string that registers a device. It combines the session's CPF
 * and token with the new and old keys, the device type and an optional device name from
 * InfoAparelho.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.InfoAparelho;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CadastroAparelhoConverter {

    public String inputContract(InfoAparelho infoAparelho){

        StringBuilder builder = null;

        try {
            builder = new StringBuilder();
            builder.append(URLEncoder.encode("cpf", "UTF-8")).append("=").
                    append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getPerfil().getCpf(), "UTF-8")).append("&").append(URLEncoder.encode("token", "UTF-8"))
                    .append("=");
            // A null or empty token still writes token= with an empty value.
            if(DadosSessaoSingleton.getInstance().getToken() != null && !DadosSessaoSingleton.getInstance().getToken().isEmpty())
                builder.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));

            // chave, chaveAntiga and tipoAparelho are encoded without a null check, so each must
            // be non-null. Otherwise URLEncoder.encode throws a NullPointerException, which the
            // catch below does not handle.
            builder.append("&").append(URLEncoder.encode("chave", "UTF-8")).append("=").append(URLEncoder.encode(infoAparelho.getChave(), "UTF-8")).
                    append("&").append(URLEncoder.encode("chaveAntiga", "UTF-8")).append("=").append(URLEncoder.encode(infoAparelho.getChaveAntiga(), "UTF-8")).
                    append("&").append(URLEncoder.encode("tipoAparelho", "UTF-8")).append("=").append(URLEncoder.encode(infoAparelho.getTipoAparelho(), "UTF-8")).
                    append("&").append(URLEncoder.encode("nomeAparelho", "UTF-8")).append("=");
            // nomeAparelho is optional. A null name leaves nomeAparelho= with an empty value as
            // the last parameter.
            if(infoAparelho.getNomeAparelho() != null)
                builder.append(URLEncoder.encode(infoAparelho.getNomeAparelho(), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            builder = null;
        }

        return builder.toString();

    }
}
