/*
 * Wraps a list of events with a count of inactive ones. The list starts null and totalInativos
 * starts at zero until set.
 */
package br.com.dorvolix.eventostim.model;

import java.util.List;

public class Eventos {

    private List<Evento> eventos;
    private int totalInativos;

    public List<Evento> getEventos() {
        return eventos;
    }

    public void setEventos(List<Evento> eventos) {
        this.eventos = eventos;
    }

    public int getTotalInativos() {
        return totalInativos;
    }

    public void setTotalInativos(int totalInativos) {
        this.totalInativos = totalInativos;
    }
}
