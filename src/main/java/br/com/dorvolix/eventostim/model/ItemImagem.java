/*
 * One gallery image: id, URL and creation date. The date has only a setter here, while id and url
 * also have getters.
 */
package br.com.dorvolix.eventostim.model;

import java.util.Date;

public class ItemImagem {

    private long id;
    private String url;
    private Date dataCriacao;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }
}
