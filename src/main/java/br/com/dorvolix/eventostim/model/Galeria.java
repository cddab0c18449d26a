/*
 * A gallery page: an int total and the list of ItemImagem. The list stays null until setImagens
 * stores it by reference.
 */
package br.com.dorvolix.eventostim.model;

import java.util.List;

public class Galeria {

    private int total;
    private List<ItemImagem> imagens;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ItemImagem> getImagens() {
        return imagens;
    }

    public void setImagens(List<ItemImagem> imagens) {
        this.imagens = imagens;
    }
}
