/*
 * Pairs a Date with a list of ItemAtividade. Both start null until their setters run, and the list
 * is kept by reference.
 */
package br.com.dorvolix.eventostim.model;

import java.util.Date;
import java.util.List;

public class ListaAtividade {

    private Date data;
    private List<ItemAtividade> atividades;

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public List<ItemAtividade> getAtividades() {
        return atividades;
    }

    public void setAtividades(List<ItemAtividade> atividades) {
        this.atividades = atividades;
    }
}
