/*
 * One event as the app holds it: id, title, description, start and end dates, whether the user
 * administers it, its GrupoEventoEnum group and whether the group name is shown.
 */
package br.com.dorvolix.eventostim.model;

import br.com.dorvolix.eventostim.util.GrupoEventoEnum;

import java.util.Date;

public class Evento {

    private long id;
    private String titulo;
    private String descricao;
    /**
     * Field and accessors keep the spelling dataIncio, so code reading the start date calls
     * getDataIncio and setDataIncio.
     */
    private Date dataIncio;
    private Date dataFim;
    /**
     * admEvento and exibeNomeGrupo are primitives and read false until set. id reads 0, and grupo
     * reads null, until set.
     */
    private boolean admEvento;
    private GrupoEventoEnum grupo;
    private boolean exibeNomeGrupo;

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

    public Date getDataIncio() {
        return dataIncio;
    }

    public void setDataIncio(Date dataIncio) {
        this.dataIncio = dataIncio;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public boolean isAdmEvento() {
        return admEvento;
    }

    public void setAdmEvento(boolean admEvento) {
        this.admEvento = admEvento;
    }

    public GrupoEventoEnum getGrupo() {
        return grupo;
    }

    public void setGrupo(GrupoEventoEnum grupo) {
        this.grupo = grupo;
    }

    public boolean isExibeNomeGrupo() {
        return exibeNomeGrupo;
    }

    public void setExibeNomeGrupo(boolean exibeNomeGrupo) {
        this.exibeNomeGrupo = exibeNomeGrupo;
    }
}
