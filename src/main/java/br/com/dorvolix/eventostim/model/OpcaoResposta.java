/*
 * Serializable holder for one answer option: a long opcaoId, a titulo, and an image URL with an
 * int width and height, all exposed through plain getters and setters.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;

public class OpcaoResposta implements Serializable {

    private long opcaoId;
    private String titulo;
    /**
     * Width and height default to 0 and are checked neither against each other nor against
     * opcaoImagemURL, so a reader should expect 0 when they were never set.
     */
    private int opcaoImagemWidth;
    private int opcaoImagemHeight;
    private String opcaoImagemURL;

    public long getOpcaoId() {
        return opcaoId;
    }

    public void setOpcaoId(long opcaoId) {
        this.opcaoId = opcaoId;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public int getOpcaoImagemWidth() {
        return opcaoImagemWidth;
    }

    public void setOpcaoImagemWidth(int opcaoImagemWidth) {
        this.opcaoImagemWidth = opcaoImagemWidth;
    }

    public int getOpcaoImagemHeight() {
        return opcaoImagemHeight;
    }

    public void setOpcaoImagemHeight(int opcaoImagemHeight) {
        this.opcaoImagemHeight = opcaoImagemHeight;
    }

    public String getOpcaoImagemURL() {
        return opcaoImagemURL;
    }

    public void setOpcaoImagemURL(String opcaoImagemURL) {
        this.opcaoImagemURL = opcaoImagemURL;
    }
}
