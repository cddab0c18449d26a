/*
 * Destination-guide entry with an id, a title and an image name. Being Serializable, it can be
 * written whole, for example as an Intent extra.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;

public class GuiaDestino implements Serializable {

    private long id;
    private String titulo;
    private String nomeImagem;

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

    public String getNomeImagem() {
        return nomeImagem;
    }

    public void setNomeImagem(String nomeImagem) {
        this.nomeImagem = nomeImagem;
    }
}
