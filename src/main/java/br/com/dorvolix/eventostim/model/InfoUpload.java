/*
 * Carries the details of one upload: a path string, a tipoImportacao string, a cpf, a File and a
 * long id. The only constructor sets all of them at once, and the setters can change them
 * afterwards.
 */
package br.com.dorvolix.eventostim.model;

import java.io.File;

public class InfoUpload {

    private String caminhoArquivo;
    private String tipoImportacao;
    private String cpf;
    private File arquivo;
    /**
     * The constructor overwrites this initializer, so at construction id holds whatever value is
     * passed in.
     */
    private long id = 0;

    /**
     * Stores the arguments as given, without checks; caminhoArquivo and arquivo are separate and
     * need not refer to the same file.
     */
    public InfoUpload(String caminhoArquivo, String tipoImportacao, String cpf, File arquivo, long id) {
        this.caminhoArquivo = caminhoArquivo;
        this.tipoImportacao = tipoImportacao;
        this.id = id;
        this.cpf = cpf;
        this.arquivo = arquivo;
    }

    public String getCaminhoArquivo() {
        return caminhoArquivo;
    }

    public void setCaminhoArquivo(String caminhoArquivo) {
        this.caminhoArquivo = caminhoArquivo;
    }

    public String getTipoImportacao() {
        return tipoImportacao;
    }

    public void setTipoImportacao(String tipoImportacao) {
        this.tipoImportacao = tipoImportacao;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public File getArquivo() {
        return arquivo;
    }

    public void setArquivo(File arquivo) {
        this.arquivo = arquivo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
