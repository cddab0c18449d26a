/*
 * Serializable summary of one inbox message: its id, title, description, owning event id and
 * publication date.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;
import java.util.Date;

public class Inbox implements Serializable {

    private long id;
    private String titulo;
    private String descricao;
    /**
     * eventoId is written only through its setter. Serialization still carries it along with the
     * other non-transient fields.
     */
    private long eventoId;
    /**
     * The publication Date is held and returned by reference, not copied.
     */
    private Date dataPublicacao;

    public long getId() {
        return id;
    }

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

    public void setEventoId(long eventoId) {
        this.eventoId = eventoId;
    }

    public Date getDataPublicacao() {
        return dataPublicacao;
    }

    public void setDataPublicacao(Date dataPublicacao) {
        this.dataPublicacao = dataPublicacao;
    }
}
