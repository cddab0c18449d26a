/*
 * Immutable pair of an int posicao and a String caracter, both fixed by the constructor and
 * exposed only through getters.
 */
package br.com.dorvolix.eventostim.model;

public class Separador {

    private final int posicao;
    private final String caracter;


    public Separador(int posicao, String caracter) {
        this.posicao = posicao;
        this.caracter = caracter;
    }

    public int getPosicao() {
        return posicao;
    }

    public String getCaracter() {
        return caracter;
    }
}
