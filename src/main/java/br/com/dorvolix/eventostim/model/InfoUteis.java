/*
 * A key-and-description pair of useful information. Both are plain strings that start null.
 */
package br.com.dorvolix.eventostim.model;

public class InfoUteis {

    private String chave;
    private String descricao;

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
