/*
 * One item in a destination guide's detail list: id, title, description and address, all filled in
 * through setters.
 */
package br.com.dorvolix.eventostim.model;

public class GuiaDestinoItemDetalhe {

    private long id;
    private String titulo;
    private String descricao;
    /**
     * endereco is a single free-text string; nothing here splits or parses it.
     */
    private String endereco;

    public void setId(long id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }
}
