/*
 * Detail of one inbox message: id, title, description, publication date, image URL, and the kind
 * of link it carries, as an ItensEventoEnum value.
 */
package br.com.dorvolix.eventostim.model;

import br.com.dorvolix.eventostim.util.ItensEventoEnum;

import java.util.Date;

public class DetalheInbox {

    private long inboxId;
    private String titulo;
    private String descricao;
    /**
     * dataPublicacao is kept and returned as the same Date object, not a copy.
     */
    private Date dataPublicacao;
    private String imagemUrl;
    /**
     * Like every object field here, tipoLink starts null until setTipoLink is called.
     */
    private ItensEventoEnum tipoLink;

    public void setInboxId(long inboxId) {
        this.inboxId = inboxId;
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

    public Date getDataPublicacao() {
        return dataPublicacao;
    }

    public void setDataPublicacao(Date dataPublicacao) {
        this.dataPublicacao = dataPublicacao;
    }

    public String getImagemUrl() {
        return imagemUrl;
    }

    public void setImagemUrl(String imagemUrl) {
        this.imagemUrl = imagemUrl;
    }

    public ItensEventoEnum getTipoLink() {
        return tipoLink;
    }

    public void setTipoLink(ItensEventoEnum tipoLink) {
        this.tipoLink = tipoLink;
    }
}
