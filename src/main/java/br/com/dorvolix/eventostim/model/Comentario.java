/*
 * Holds one comment's data as plain mutable fields with getters and setters and no logic: ids for
 * the comment, its author and its post, the author name and photo URL, the creation date, the
 * text, image and video URLs, a video thumbnail, and three boolean flags. It implements
 * Serializable, so instances can go through Java object serialization. Nothing validates or links
 * the fields, so callers may set them in any order.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;
import java.util.Date;

public class Comentario implements Serializable {
    /**
     * Primitive long ids default to 0 when never set, so an unset id cannot be told apart from an
     * id of 0.
     */
    private long id;
    private String autor;
    private Date dataCriacao;
    private String fotoUsuarioUrl;
    private long autorId;
    private String descricao;
    private String imagemUrl;
    private String videoUrl;
    private long idPost;
    /**
     * Both exclusion flags start false, so a new instance reports neither as set until
     * setExcluirImagem or setExcluirVideo is called.
     */
    private boolean excluirImagem = false;
    private boolean excluirVideo = false;
    private String thumbnailVideo;
    /**
     * flagVideo has no initializer, so it also defaults to false, and nothing here ties it to
     * videoUrl or thumbnailVideo being set.
     */
    private boolean flagVideo;

    public long getId() {
        return id;
    }

    public String getAutor() {
        return autor;
    }

    /**
     * Returns the stored Date itself rather than a copy, so a caller that mutates it changes this
     * object's value.
     */
    public Date getDataCriacao() {
        return dataCriacao;
    }

    public long getAutorId() {
        return autorId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getImagemUrl() {
        return imagemUrl;
    }

    public String getFotoUsuarioUrl() {
        return fotoUsuarioUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public void setAutorId(long autorId) {
        this.autorId = autorId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setImagemUrl(String imagemUrl) {
        this.imagemUrl = imagemUrl;
    }

    public void setFotoUsuarioUrl(String fotoUsuarioUrl) {
        this.fotoUsuarioUrl = fotoUsuarioUrl;
    }

    public long getIdPost() {
        return idPost;
    }

    public void setIdPost(long idPost) {
        this.idPost = idPost;
    }

    public boolean isExcluirImagem() {
        return excluirImagem;
    }

    public void setExcluirImagem(boolean excluirImagem) {
        this.excluirImagem = excluirImagem;
    }

    public boolean isExcluirVideo() {
        return excluirVideo;
    }

    public void setExcluirVideo(boolean excluirVideo) {
        this.excluirVideo = excluirVideo;
    }

    public String getThumbnailVideo() {
        return thumbnailVideo;
    }

    public void setThumbnailVideo(String thumbnailVideo) {
        this.thumbnailVideo = thumbnailVideo;
    }

    public boolean isFlagVideo() {
        return flagVideo;
    }

    public void setFlagVideo(boolean flagVideo) {
        this.flagVideo = flagVideo;
    }
}
