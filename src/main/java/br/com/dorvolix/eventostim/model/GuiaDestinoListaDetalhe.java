/*
 * A page of destination-guide items together with a total count.
 */
package br.com.dorvolix.eventostim.model;

import java.util.ArrayList;
import java.util.List;

public class GuiaDestinoListaDetalhe {

    private int total;
    /**
     * The list starts as an empty ArrayList, so getLista returns an empty list rather than null
     * until setLista replaces it. setLista may also store null.
     */
    private List<GuiaDestinoItemDetalhe> lista = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<GuiaDestinoItemDetalhe> getLista() {
        return lista;
    }

    public void setLista(List<GuiaDestinoItemDetalhe> lista) {
        this.lista = lista;
    }
}
