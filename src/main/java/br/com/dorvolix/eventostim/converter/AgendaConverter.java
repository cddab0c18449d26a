/*
 * Builds the query string for an agenda request and turns the JSON reply into activities grouped
 * by start day. inputContract reads the CPF and token from DadosSessaoSingleton. toObject walks
 * the agendas array in order and starts a new ListaAtividade each time an item's start day differs
 * from the day of the item before it.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.ItemAtividade;
import br.com.dorvolix.eventostim.model.ListaAtividade;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaConverter {

    /**
     * Returns a string that starts with ?, such as ?cpf=...&token=...&eventoId=42, with every name
     * and value URL-encoded as UTF-8. Any exception, for instance a null profile, gives null.
     */
    public String inputContract(Long eventoId){
        StringBuilder stringBuilder = null;
        try{

            Perfil perfil = DadosSessaoSingleton.getInstance().getPerfil();

            stringBuilder = new StringBuilder();
            stringBuilder.append("?").append(URLEncoder.encode("cpf", "UTF-8")).append("=")
                    .append(URLEncoder.encode(perfil.getCpf(), "UTF-8")).append("&").append(URLEncoder.encode("token", "UTF-8"))
                    .append("=").append(URLEncoder.encode( DadosSessaoSingleton.getInstance().getToken(), "UTF-8"))
                    .append("&").append(URLEncoder.encode("eventoId", "UTF-8")).append("=")
                    .append(URLEncoder.encode(String.valueOf(eventoId), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            stringBuilder = null;
        } catch (Exception e) {
            e.printStackTrace();
            stringBuilder = null;
        }

        return stringBuilder == null ? null : stringBuilder.toString();
    }

    public List<ListaAtividade> toObject(String response){

        List<ListaAtividade> agendaList = null;

        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                agendaList = new ArrayList<>();

                // The agendas value is read as a string and parsed again, so it may hold either
                // the array itself or the array's JSON text.
                JSONArray agendasJSONArray = new JSONArray(jsonObject.getString("agendas"));

                // dataAtual holds the previous item's start date and begins as null.
                // itemAtividadeList is the list of the day group currently being filled.
                Date dataAtual = null;
                List<ItemAtividade> itemAtividadeList = null;
                if (agendasJSONArray.length() > 0) {
                    for (int indexAgenda = 0; indexAgenda < agendasJSONArray.length(); indexAgenda++) {
                        JSONObject objetoAgenda = new JSONObject(agendasJSONArray.getString(indexAgenda));
                        Date dataInicioAtividade = Util.getDate(objetoAgenda.getString("dataInicio"), "yyyy-MM-dd HH:mm:ss");

                        // Only consecutive items are grouped. Items on days A, A, B, A give three
                        // groups holding 2, 1 and 1 items, because the final A differs from the B
                        // just before it.
                        if (!Util.getDateString(dataInicioAtividade, "yyyyMMdd").equals(Util.getDateString(dataAtual, "yyyyMMdd"))) {
                            ListaAtividade listaAtividade = new ListaAtividade();
                            agendaList.add(listaAtividade);
                            itemAtividadeList = new ArrayList<>();
                            listaAtividade.setData(dataInicioAtividade);
                            listaAtividade.setAtividades(itemAtividadeList);
                        }

                        ItemAtividade itemAtividade = new ItemAtividade();
                        itemAtividade.setDataInicio(dataInicioAtividade);

                        // Optional fields are set only when Util.isNotNull accepts them.
                        // dataInicio is read without a check, so an item without it throws and
                        // ends parsing.
                        if (Util.isNotNull(objetoAgenda, "dataFim"))
                            itemAtividade.setDataFim(Util.getDate(objetoAgenda.getString("dataFim"), "yyyy-MM-dd HH:mm:ss"));

                        if (Util.isNotNull(objetoAgenda, "titulo"))
                            itemAtividade.setDescricao(objetoAgenda.getString("titulo"));


                        if(Util.isNotNull(objetoAgenda, "atividadeId"))
                            itemAtividade.setId(objetoAgenda.getLong("atividadeId"));

                        // Items are appended to the list of the most recent group, which is also
                        // referenced from that group's ListaAtividade.
                        itemAtividadeList.add(itemAtividade);

                        dataAtual = dataInicioAtividade;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Null for a null or unparsable response. Otherwise it holds the groups built before any
        // JSONException, which may be none.
        return agendaList;
    }
}
