/*
 * Holds one question with its id, titulo, tipoPergunta, list of OpcaoResposta and two answer
 * strings, and decides whether it has been answered. isRespondida is true when either
 * respostaFechada or respostaAberta holds non-blank text. Pesquisa uses it to check that every
 * question is answered, and it reads the answer strings to build Resposta objects.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;
import java.util.List;

public class Pergunta implements Serializable {

    private long perguntaId;
    private String titulo;
    private String tipoPergunta;
    /**
     * respostaFechada is a String, but Pesquisa.getRespostasList parses it with Long.valueOf, so
     * any non-empty value must be a decimal number.
     */
    private String respostaFechada;
    private String respostaAberta;
    private List<OpcaoResposta> opcoesResposta;

    public long getPerguntaId() {
        return perguntaId;
    }

    public void setPerguntaId(long perguntaId) {
        this.perguntaId = perguntaId;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTipoPergunta() {
        return tipoPergunta;
    }

    public void setTipoPergunta(String tipoPergunta) {
        this.tipoPergunta = tipoPergunta;
    }

    public String getRespostaFechada() {
        return respostaFechada;
    }

    public void setRespostaFechada(String respostaFechada) {
        this.respostaFechada = respostaFechada;
    }

    public String getRespostaAberta() {
        return respostaAberta;
    }

    public void setRespostaAberta(String respostaAberta) {
        this.respostaAberta = respostaAberta;
    }

    public List<OpcaoResposta> getOpcoesResposta() {
        return opcoesResposta;
    }

    public void setOpcoesResposta(List<OpcaoResposta> opcoesResposta) {
        this.opcoesResposta = opcoesResposta;
    }

    /**
     * Either answer is enough, and tipoPergunta is not consulted, so a question with only
     * respostaAberta filled counts as answered whatever its type.
     */
    public boolean isRespondida() {
        return isPerguntaFechadaRespondida() || isPerguntaAbertaRespondida();
    }

    private boolean isPerguntaAbertaRespondida() {
        return isRespondida(getRespostaAberta());
    }

    private boolean isPerguntaFechadaRespondida() {
        return isRespondida(getRespostaFechada());
    }

    /**
     * The value is trimmed before the test, so null, "" and "  " all count as unanswered, while "
     * x " counts as answered.
     */
    private boolean isRespondida(String resposta) {
        return resposta != null && !resposta.trim().isEmpty();
    }
}
