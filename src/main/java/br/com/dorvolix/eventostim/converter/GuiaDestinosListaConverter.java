/*
 * Builds the query for the selected event's destination guides and turns the reply's "guias" array
 * into a list of GuiaDestino. The query carries only the session's cpf, token and event id.
 * toObject returns null for a null or unparsable reply, and an empty list when "guias" has no
 * elements.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.GuiaDestino;
import br.com.dorvolix.eventostim.model.Perfil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuiaDestinosListaConverter {

    public String inputContract(){

        StringBuilder resultado = new StringBuilder();

        try{

            Perfil perfil = DadosSessaoSingleton.getInstance().getPerfil();

            resultado.append("?");
            resultado.append(URLEncoder.encode("cpf", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(perfil.getCpf(), "UTF-8"));

            resultado.append("&");
            resultado.append(URLEncoder.encode("token", "UTF-8"));
            resultado.append("=");
            // A null token makes URLEncoder.encode throw NullPointerException, which the catch
            // clauses turn into a null result.
            resultado.append(URLEncoder.encode(DadosSessaoSingleton.getInstance().getToken(), "UTF-8"));

            resultado.append("&");
            resultado.append(URLEncoder.encode("eventoId", "UTF-8"));
            resultado.append("=");
            resultado.append(URLEncoder.encode(String.valueOf(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId()), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            resultado = null;
        } catch (Exception e) {
            e.printStackTrace();;
            resultado = null;
        }

        // The null check is needed because both catch clauses clear resultado.
        return resultado == null ? null : resultado.toString();
    }

    public List<GuiaDestino> toObject(String data){

        List<GuiaDestino> resultado = null;

        if(data != null) {
            JSONObject json;
            try {
                json = new JSONObject(data);

                // The list exists before "guias" is read, so a JSONException later returns it with
                // the entries added before the failure.
                resultado = new ArrayList<GuiaDestino>();

                JSONArray arrayLista = new JSONArray(json.getString("guias"));//Recebe o array exatamente como foi enviado pelo servidor
                if(arrayLista.length() > 0){ //Verifica se o array de GuiaDestino tem algum conteudo
                    for(int i=0; i < arrayLista.length(); i++){//Faz um for para percorrer todos os elementos
                        GuiaDestino item = new GuiaDestino();
                        JSONObject objeto = new JSONObject(arrayLista.getString(i));

                        // These three keys are read without Util.isNotNull, so a missing guiaId,
                        // titulo or nomeImagem throws JSONException and stops the loop at that
                        // element.
                        item.setId(objeto.getLong("guiaId"));
                        item.setTitulo(objeto.getString("titulo"));
                        item.setNomeImagem(objeto.getString("nomeImagem"));

                        resultado.add(item);
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return resultado;
    }

}
