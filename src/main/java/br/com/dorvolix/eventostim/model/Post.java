/*
 * One wall post: text, display date, comment, like and notification flags, author id, name and
 * photo, image and video URLs, like count, and the likes and comments lists. As a Serializable
 * object, writing a post also writes its curtidas and comentario lists. So every element in them
 * must be Serializable, or writing fails with NotSerializableException. Curtida is; Comentario
 * must be too whenever the list holds any entries.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Post implements Serializable {

    private long id;
    private String titulo;
    private String descricao;
    /**
     * dataExibicao is held and returned as the same Date object, not copied.
     */
    private Date dataExibicao;
    /**
     * Each boolean flag is a primitive that reads false until its setter runs.
     */
    private boolean permiteComentar;
    private boolean permiteCurtir;
    private boolean enviarNotificacoes;
    private boolean excluirImagem;
    private boolean excluirVideo;
    private int totalPosts;
    /**
     * Nothing here ties totalCurtidas to curtidas.size(), or usuarioCurtiu to the list's contents.
     * Each is set on its own, so changing one leaves the others as they were.
     */
    private int totalCurtidas;
    private long usuarioId;
    private boolean usuarioCurtiu;
    private String nomeUsuario;
    private String fotoUsuarioUrl;
    private String imagemUrl;
    private String videoUrl;
    private String thumbnailVideo;
    private boolean flagVideo;
    /**
     * curtidas starts as an empty ArrayList, so it is not null before setCurtidas runs. comentario
     * has no initial list and stays null until set.
     */
    private List<Curtida> curtidas = new ArrayList<>();
    private List<Comentario> comentario;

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

    public Date getDataExibicao() {
        return dataExibicao;
    }

    public void setDataExibicao(Date dataExibicao) {
        this.dataExibicao = dataExibicao;
    }

    public boolean isPermiteComentar() {
        return permiteComentar;
    }

    public void setPermiteComentar(boolean permiteComentar) {
        this.permiteComentar = permiteComentar;
    }

    public boolean isPermiteCurtir() {
        return permiteCurtir;
    }

    public void setPermiteCurtir(boolean permiteCurtir) {
        this.permiteCurtir = permiteCurtir;
    }

    public boolean isEnviarNotificacoes() {
        return enviarNotificacoes;
    }

    public void setEnviarNotificacoes(boolean enviarNotificacoes) {
        this.enviarNotificacoes = enviarNotificacoes;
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

    public int getTotalPosts() {
        return totalPosts;
    }

    public void setTotalPosts(int totalPosts) {
        this.totalPosts = totalPosts;
    }

    public int getTotalCurtidas() {
        return totalCurtidas;
    }

    public void setTotalCurtidas(int totalCurtidas) {
        this.totalCurtidas = totalCurtidas;
    }

    public long getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(long usuarioId) {
        this.usuarioId = usuarioId;
    }

    public boolean isUsuarioCurtiu() {
        return usuarioCurtiu;
    }

    public void setUsuarioCurtiu(boolean usuarioCurtiu) {
        this.usuarioCurtiu = usuarioCurtiu;
    }

    public String getNomeUsuario() {
        return nomeUsuario;
    }

    public void setNomeUsuario(String nomeUsuario) {
        this.nomeUsuario = nomeUsuario;
    }

    public String getFotoUsuarioUrl() {
        return fotoUsuarioUrl;
    }

    public void setFotoUsuarioUrl(String fotoUsuarioUrl) {
        this.fotoUsuarioUrl = fotoUsuarioUrl;
    }

    public String getImagemUrl() {
        return imagemUrl;
    }

    public void setImagemUrl(String imagemUrl) {
        this.imagemUrl = imagemUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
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

    /**
     * Returns the live list, so adding or removing a Curtida changes this post directly. Because
     * Curtida.equals matches on user id and name, remove with a new Curtida holding usuarioId 7
     * and the same name drops the stored entry with those values.
     */
    public List<Curtida> getCurtidas() {
        return curtidas;
    }

    /**
     * Stores the given list itself, without a copy. Passing null makes getCurtidas return null
     * from then on.
     */
    public void setCurtidas(List<Curtida> curtidas) {
        this.curtidas = curtidas;
    }

    public List<Comentario> getComentario() {
        return comentario;
    }

    /**
     * Keeps the given list by reference. A null argument leaves comentario null.
     */
    public void setComentario(List<Comentario> comentario) {
        this.comentario = comentario;
    }
}
