/*
 * Groups one image URL with a map from Long keys to InfoUteis values.
 */
package br.com.dorvolix.eventostim.model;

import java.util.Map;

public class ListaInfoUteis {

    private String imagemUrl;
    /**
     * This field has package access and no initializer, so the map stays null until setListaInfo
     * is called; the getter returns the stored map itself.
     */
    Map<Long, InfoUteis> listaInfo;

    public String getImagemUrl() {
        return imagemUrl;
    }

    public void setImagemUrl(String imagemUrl) {
        this.imagemUrl = imagemUrl;
    }

    public Map<Long, InfoUteis> getListaInfo() {
        return listaInfo;
    }

    public void setListaInfo(Map<Long, InfoUteis> listaInfo) {
        this.listaInfo = listaInfo;
    }
}
