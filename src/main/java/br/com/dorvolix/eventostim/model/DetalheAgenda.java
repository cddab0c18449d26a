/*
 * Detail of one schedule activity: its id, title, description, start and end dates, and an image
 * URL, all as mutable fields set one by one.
 */
package br.com.dorvolix.eventostim.model;

import java.util.Date;

public class DetalheAgenda {

    private long atividadeId;
    private String titulo;
    private String descricao;
    /**
     * The Date fields are held by reference. The getters return the same object the setter
     * received, so changing that Date outside also changes this detail.
     */
    private Date dataInicio;
    private Date dataFim;
    private String imagemUrl;

    public void setAtividadeId(long atividadeId) {
        this.atividadeId = atividadeId;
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

    public String getImagemUrl() {
        return imagemUrl;
    }

    public void setImagemUrl(String imagemUrl) {
        this.imagemUrl = imagemUrl;
    }
}
