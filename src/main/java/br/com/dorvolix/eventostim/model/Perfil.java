/*
 * User profile: id, name, CPF, email and photo URL. It also has three password strings for the
 * current, new and confirmation values.
 */
package br.com.dorvolix.eventostim.model;

public class Perfil {

    /**
     * id is a primitive long, so a profile whose id was never set reads 0.
     */
    private long id;
    private String nome;
    private String cpf;
    private String email;
    private String urlFoto;
    /**
     * The setters store whatever they are given. Nothing in this class compares senhaNova with
     * confirmarSenha or checks senhaAtual.
     */
    private String senhaAtual;
    private String senhaNova;
    private String confirmarSenha;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUrlFoto() {
        return urlFoto;
    }

    public void setUrlFoto(String urlFoto) {
        this.urlFoto = urlFoto;
    }

    public String getSenhaAtual() {
        return senhaAtual;
    }

    public void setSenhaAtual(String senhaAtual) {
        this.senhaAtual = senhaAtual;
    }

    public String getSenhaNova() {
        return senhaNova;
    }

    public void setSenhaNova(String senhaNova) {
        this.senhaNova = senhaNova;
    }

    public String getConfirmarSenha() {
        return confirmarSenha;
    }

    public void setConfirmarSenha(String confirmarSenha) {
        this.confirmarSenha = confirmarSenha;
    }
}
