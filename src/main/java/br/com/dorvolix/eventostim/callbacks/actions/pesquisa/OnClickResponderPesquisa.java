/*
 * Callback a row uses to ask that a Pesquisa at a position be answered.
 */
package br.com.dorvolix.eventostim.callbacks.actions.pesquisa;

import br.com.dorvolix.eventostim.model.Pesquisa;

public interface OnClickResponderPesquisa {

    void responderPesquisa(Pesquisa pesquisa, int adapterPosition);
}
