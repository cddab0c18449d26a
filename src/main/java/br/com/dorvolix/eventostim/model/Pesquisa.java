/*
 * Holds a survey made of an id, a titulo, an isJaRespondida flag, an expanded flag and its list of
 * Pergunta. todasAsPerguntasForamRespondidas checks each question, and getRespostasList turns
 * every question into a Resposta; getRespostas returns the same list as an array. All three walk
 * perguntas, so the list must be set before any of them is called.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Pesquisa implements Serializable {

    private long pesquisaId;
    /**
     * isJaRespondida is a stored flag set by the caller and is not derived from
     * todasAsPerguntasForamRespondidas.
     */
    private boolean isJaRespondida;
    private String titulo;
    private List<Pergunta> perguntas;
    private boolean expanded;

    public long getPesquisaId() {
        return pesquisaId;
    }

    public void setPesquisaId(long pesquisaId) {
        this.pesquisaId = pesquisaId;
    }

    public boolean isJaRespondida() {
        return isJaRespondida;
    }

    public void setJaRespondida(boolean jaRespondida) {
        isJaRespondida = jaRespondida;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public List<Pergunta> getPerguntas() {
        return perguntas;
    }

    public void setPerguntas(List<Pergunta> perguntas) {
        this.perguntas = perguntas;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Stops at the first unanswered question; an empty list gives true.
     */
    public boolean todasAsPerguntasForamRespondidas() {
        for (Pergunta pergunta : perguntas)
            if (!pergunta.isRespondida())
                return false;

        return true;
    }

    public Resposta[] getRespostas() {
        List<Resposta> respostas = getRespostasList();
        Resposta[] respostaArray = new Resposta[respostas.size()];
        // toArray fills the presized array, so the result has one entry per question in list
        // order.
        return respostas.toArray(respostaArray);
    }

    public List<Resposta> getRespostasList() {
        List<Resposta> respostas = new ArrayList<>();
        for (Pergunta pergunta : perguntas) {
            // A null or empty respostaFechada becomes 0, and "12" gives an opcaoRespostaFechadaId
            // of 12; respostaAberta is passed through even when null. Whitespace-only text such as
            // " " passes the isEmpty test, and Long.valueOf then throws NumberFormatException.
            Resposta resposta = new Resposta(pergunta.getPerguntaId(), pergunta.getRespostaAberta(), Long.valueOf(pergunta.getRespostaFechada() == null || pergunta.getRespostaFechada().isEmpty() ? "0" : pergunta.getRespostaFechada()));
            respostas.add(resposta);
        }
        return respostas;
    }
}
