/*
 * Common API reply fields: a numeric status, a message and an error message. Only getters exist,
 * so Gson fills the private fields by reflection.
 */
package br.com.dorvolix.eventostim.model.response;

public class DefaultResponse {

    private int status;
    private String mensagem;
    private String mensagemErro;

    public int getStatus() {
        return status;
    }

    public String getMensagem() {
        return mensagem;
    }

    public String getMensagemErro() {
        return mensagemErro;
    }
}
