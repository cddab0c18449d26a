/*
 * Holds the logged-in session data and the currently selected event for the whole process behind a
 * lazily created instance. getToken and getPerfil read through the stored DadosSessao and return
 * null while none is set, so callers get null rather than an exception before login or after
 * destroySession.
 */
package br.com.dorvolix.eventostim;

import br.com.dorvolix.eventostim.model.DadosSessao;
import br.com.dorvolix.eventostim.model.Evento;
import br.com.dorvolix.eventostim.model.Perfil;

public final class DadosSessaoSingleton {
	
	private static DadosSessaoSingleton instance;
	private DadosSessao dadosSessao = null;
	private Evento eventoSelecionado = null;
	
	private DadosSessaoSingleton(){}
	
	public static DadosSessaoSingleton getInstance(){
		
		if(null == instance){
			
			instance = new DadosSessaoSingleton();
			
		}
		
		return instance;
		
	}
	
	/**
	 * Clears both the session and the selected event, so later reads of getEventoSelecionado
	 * return null.
	 */
	public void destroySession(){
		
		dadosSessao = null;
		eventoSelecionado = null;
		
	}
	
	public DadosSessao getDadosSessao() {
		return dadosSessao;
	}

	public void setDadosSessao(DadosSessao dadosSessao) {
		this.dadosSessao = dadosSessao;
	}
	
	public String getToken(){		
		
		String token = null;
		
		if(null != dadosSessao){
			
			token = dadosSessao.getToken();
			
		}		
		
		return token;		
		
	}
	
	public Perfil getPerfil(){
		
		Perfil perfil = null;
		
		if(null != dadosSessao){
			
			perfil = dadosSessao.getPerfil();
			
		}		
		
		return perfil;		
		
	}

	public Evento getEventoSelecionado() {
		return eventoSelecionado;
	}

	public void setEventoSelecionado(Evento eventoSelecionado) {
		this.eventoSelecionado = eventoSelecionado;
	}

	
}
