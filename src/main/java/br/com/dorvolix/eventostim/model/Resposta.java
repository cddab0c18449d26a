/*
 * Serializable answer record that pairs a perguntaId with free text and the id of a chosen option;
 * the three-argument constructor fills all three fields.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;

public class Resposta implements Serializable {

    private long perguntaId;
    private String respostaAberta;
    /**
     * Pesquisa puts 0 here when a question has no closed answer, so for answers built there, 0
     * means no option was chosen.
     */
    private long opcaoRespostaFechadaId;

    public Resposta(long perguntaId, String respostaAberta, long opcaoRespostaFechadaId) {
        this.perguntaId = perguntaId;
        this.respostaAberta = respostaAberta;
        this.opcaoRespostaFechadaId = opcaoRespostaFechadaId;
    }

    public long getPerguntaId() {
        return perguntaId;
    }

    public void setPerguntaId(long perguntaId) {
        this.perguntaId = perguntaId;
    }

    public String getRespostaAberta() {
        return respostaAberta;
    }

    public void setRespostaAberta(String respostaAberta) {
        this.respostaAberta = respostaAberta;
    }

    public long getOpcaoRespostaFechadaId() {
        return opcaoRespostaFechadaId;
    }

    public void setOpcaoRespostaFechadaId(long opcaoRespostaFechadaId) {
        this.opcaoRespostaFechadaId = opcaoRespostaFechadaId;
    }
}
