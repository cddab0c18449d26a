/*
 * Serializable schedule item: id, description, and start and end dates.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;
import java.util.Date;

public class ItemAtividade implements Serializable {

    private long id;
    private String descricao;
    /**
     * The dates are stored and returned as the same Date objects, so a caller that mutates one
     * changes this item. A serialized copy carries its own Date copies.
     */
    private Date dataInicio;
    private Date dataFim;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }
}
