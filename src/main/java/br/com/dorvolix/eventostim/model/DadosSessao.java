/*
 * Holds a session: the user's Perfil together with its token. Both stay null until their setters
 * run.
 */
package br.com.dorvolix.eventostim.model;

public class DadosSessao {

    private Perfil perfil;
    private String token;

    public Perfil getPerfil() {
        return perfil;
    }

    public void setPerfil(Perfil perfil) {
        this.perfil = perfil;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
