/*
 * Pairs a cpf string with a regId string in a plain mutable holder; both start null and nothing
 * checks their format.
 */
package br.com.dorvolix.eventostim.model;

public class InativarAparelho {

    private String cpf;
    private String regId;

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }
}
