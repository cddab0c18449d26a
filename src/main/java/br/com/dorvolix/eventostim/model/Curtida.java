/*
 * Holds one like on a post, the liking user's id and name. Equality and hash both come from these
 * two fields, so two Curtida objects match only when id and name agree.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;
import java.util.Objects;

public class Curtida implements Serializable {

    private long usuarioId;
    private String nome;

    public void setUsuarioId(long usuarioId) {
        this.usuarioId = usuarioId;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Curtida curtida = (Curtida) o;
        // Both fields must match. Objects.equals lets a null nome equal another null nome, e.g.
        // two likes with usuarioId 7 and no name are equal.
        return usuarioId == curtida.usuarioId && Objects.equals(nome, curtida.nome);
    }

    @Override
    public int hashCode() {
        return Objects.hash(usuarioId, nome);
    }
}
