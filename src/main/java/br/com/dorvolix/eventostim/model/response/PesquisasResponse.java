package br.com.dorvolix.eventostim.model.response;

import br.com.dorvolix.eventostim.model.Pesquisa;

import java.util.List;

/**
 * Reply of getPesquisas: the DefaultResponse fields plus the survey list and a total, both filled
 * by Gson.
 */
public class PesquisasResponse extends DefaultResponse {

    private List<Pesquisa> pesquisas;
    private int total;

    public List<Pesquisa> getPesquisas() {
        return pesquisas;
    }

    public int getTotal() {
        return total;
    }
}
