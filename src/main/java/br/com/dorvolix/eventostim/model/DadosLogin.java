/*
 * Carries the login credentials, a CPF and a password, as plain mutable strings with no checks.
 */
package br.com.dorvolix.eventostim.model;

public class DadosLogin {

    private String cpf;
    private String senha;

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }
}
