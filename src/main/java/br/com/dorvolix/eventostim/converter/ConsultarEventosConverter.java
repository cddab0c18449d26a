/*
 * Builds the paged query string for the event list and turns the server's reply into an Eventos
 * holding one flat list split into three groups. toObject walks eventosDeHoje, eventosProximos and
 * eventosPassados in that order, tagging each entry EM_ANDAMENTO, PROXIMOS or ENCERRADOS. It
 * relies on setDadosEvento to copy the per-event fields. The query needs a profile and token in
 * DadosSessaoSingleton but no selected event.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.model.Evento;
import br.com.dorvolix.eventostim.model.Eventos;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.util.GrupoEventoEnum;
import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultarEventosConverter {

	/**
	 * Monta a query string da consulta de eventos.
	 * @param inicio
	 * @param fim
	 * @return String
	 */
	public String inputContract(int inicio, int fim){
		// Encodes cpf, token, inicio and fim in that order after a leading ?. For inicio 0 and fim
		// 20 the string ends with &inicio=0&fim=20.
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
			sb.append(URLEncoder.encode("inicio", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(String.valueOf(inicio) , "UTF-8"));
			
			sb.append("&");
			sb.append(URLEncoder.encode("fim", "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(String.valueOf(fim) , "UTF-8"));
			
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
   * @return Eventos
   */
  public Eventos toObject(String response) {
	  Eventos retorno = null;

		if (response != null) {

			try {
				JSONObject json = new JSONObject(response);
				retorno = new Eventos();
				// The list is attached before any group is read. If a later array fails to parse,
				// the returned Eventos keeps the entries added so far, plus totalInativos if it
				// was already set.
				List<Evento> listaEventos = new ArrayList<Evento>();
				retorno.setEventos(listaEventos);
				
				if (Util.isNotNull(json, "totalInativos"))
					retorno.setTotalInativos(json.getInt("totalInativos"));
				
				JSONArray eventos = new JSONArray(json.getString("eventosDeHoje"));
				if (eventos.length() > 0) {
					for (int i = 0; i < eventos.length(); i++) {
						Evento evento = new Evento();
						// Only the first entry of each group has exibeNomeGrupo set, which marks
						// where that group begins in the flat list.
						if (i == 0)
							evento.setExibeNomeGrupo(true);
						
						JSONObject item = new JSONObject(eventos.getString(i));
						setDadosEvento(evento, item);
						
						evento.setGrupo(GrupoEventoEnum.EM_ANDAMENTO);
						listaEventos.add(evento);
					}
				}else{
					// An empty group still adds one placeholder with only its group and
					// exibeNomeGrupo set, so every group appears in the list. For 2 events today,
					// none upcoming and 1 past, the list has 4 entries: two EM_ANDAMENTO, one
					// empty PROXIMOS and one ENCERRADOS, with the first of each group flagged.
					Evento evento = new Evento();
					evento.setGrupo(GrupoEventoEnum.EM_ANDAMENTO);
					evento.setExibeNomeGrupo(true);
					listaEventos.add(evento);
				}

				eventos = new JSONArray(json.getString("eventosProximos"));
				if (eventos.length() > 0) {
					for (int i = 0; i < eventos.length(); i++) {
						Evento evento = new Evento();

						JSONObject item = new JSONObject(eventos.getString(i));
						if (i == 0)
							evento.setExibeNomeGrupo(true);
						
						setDadosEvento(evento, item);

						evento.setGrupo(GrupoEventoEnum.PROXIMOS);
						listaEventos.add(evento);
					}
				}else{
					Evento evento = new Evento();
					evento.setGrupo(GrupoEventoEnum.PROXIMOS);
					evento.setExibeNomeGrupo(true);
					listaEventos.add(evento);
				}
				
				eventos = new JSONArray(json.getString("eventosPassados"));
				if (eventos.length() > 0) {
					for (int i = 0; i < eventos.length(); i++) {
						Evento evento = new Evento();

						JSONObject item = new JSONObject(eventos.getString(i));
						if (i == 0)
							evento.setExibeNomeGrupo(true);
						
						setDadosEvento(evento, item);
						
						evento.setGrupo(GrupoEventoEnum.ENCERRADOS);
						listaEventos.add(evento);
					}
				}else{
					Evento evento = new Evento();
					evento.setGrupo(GrupoEventoEnum.ENCERRADOS);
					evento.setExibeNomeGrupo(true);
					listaEventos.add(evento);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return retorno;
	}

	/**
	 * Preenche o evento com os dados do item JSON.
	 * @param evento
	 * @param item
	 * @throws JSONException
	 */
	private void setDadosEvento(Evento evento, JSONObject item) throws JSONException {
		// Copies id, title, description, start and end dates and the admin flag, each only when
		// Util.isNotNull accepts its key. Both dates are parsed with the yyyy-MM-dd HH:mm:ss
		// pattern.
		if (Util.isNotNull(item, "eventoId"))
			evento.setId(item.getLong("eventoId"));
		
		if (Util.isNotNull(item, "titulo"))
			evento.setTitulo(item.getString("titulo"));

		if (Util.isNotNull(item, "descricao"))
			evento.setDescricao(item.getString("descricao"));

		if (Util.isNotNull(item, "dataInicio"))
			evento.setDataIncio(Util.getDate(item.getString("dataInicio"), "yyyy-MM-dd HH:mm:ss"));

		if (Util.isNotNull(item, "dataFim"))
			evento.setDataFim(Util.getDate(item.getString("dataFim"), "yyyy-MM-dd HH:mm:ss"));
		
		if (Util.isNotNull(item, "isAdmEvento"))
			evento.setAdmEvento(item.getBoolean("isAdmEvento"));
	}
}
