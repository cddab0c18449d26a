/*
 * Receiver for the outcomes of survey requests: listing results with a total, answers confirmed by
 * adapter position, warnings or errors with a message, transport failures, and an expired token.
 */
package br.com.dorvolix.eventostim.callbacks.service.pesquisa;

import br.com.dorvolix.eventostim.model.Pesquisa;
import br.com.dorvolix.eventostim.util.Error;

import java.util.List;

public interface PesquisaCallback {

    void buscaPesquisasSuccess(List<Pesquisa> pesquisas, int total);

    void buscaPesquisasError(Error.ErrorType tipo, String mensagem);

    void buscaPesquisaFailure(Throwable t);

    void responderPesquisaSuccess(int adapterPosition);

    void responderPesquisaError(Error.ErrorType tipo, String mensagemErro);

    void responderPesquisaFailure();

    void erroToken();
}
