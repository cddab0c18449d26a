/*
 * Serializable, mutable holder of the cpf, chave, chaveAntiga, tipoAparelho and nomeAparelho
 * strings, with plain getters and setters and no checks.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;

public class InfoAparelho implements Serializable {

    private String cpf;
    /**
     * chave and chaveAntiga are independent fields, and setting one never changes the other, so
     * callers must keep both themselves.
     */
    private String chave;
    private String chaveAntiga;
    /**
     * tipoAparelho starts as "android" rather than null and keeps that value unless
     * setTipoAparelho overwrites it, including with null.
     */
    private String tipoAparelho = "android";
    private String nomeAparelho;

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getChaveAntiga() {
        return chaveAntiga;
    }

    public void setChaveAntiga(String chaveAntiga) {
        this.chaveAntiga = chaveAntiga;
    }

    public String getTipoAparelho() {
        return tipoAparelho;
    }

    public void setTipoAparelho(String tipoAparelho) {
        this.tipoAparelho = tipoAparelho;
    }

    public String getNomeAparelho() {
        return nomeAparelho;
    }

    public void setNomeAparelho(String nomeAparelho) {
        this.nomeAparelho = nomeAparelho;
    }
}
