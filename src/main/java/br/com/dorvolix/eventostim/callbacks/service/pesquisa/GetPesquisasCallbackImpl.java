/*
 * Maps the Retrofit result of a survey listing request onto PesquisaCallback. A parsed body is
 * routed by its status code: a list and total on STATUS_OK, a warning for status 208, a token
 * error, or otherwise an error with the server's message. A missing body and a transport failure
 * both end in buscaPesquisaFailure.
 */
package br.com.dorvolix.eventostim.callbacks.service.pesquisa;

import br.com.dorvolix.eventostim.model.Pesquisa;
import br.com.dorvolix.eventostim.model.response.PesquisasResponse;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Error;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetPesquisasCallbackImpl implements Callback<PesquisasResponse> {

    private PesquisaCallback callback;

    /**
     * This status is reported as an AVISO carrying getMensagem, not as an ERRO carrying
     * getMensagemErro.
     */
    public static final int NENHUMA_PESQUISA_CADASTRADA = 208;

    public GetPesquisasCallbackImpl(PesquisaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<PesquisasResponse> call, Response<PesquisasResponse> response) {

        PesquisasResponse pesquisasResponse = response.body();
        if (pesquisasResponse != null) {
            int status = pesquisasResponse.getStatus();
            if (status == Constantes.STATUS_OK) {
                List<Pesquisa> pesquisas = pesquisasResponse.getPesquisas();
                // With STATUS_OK but a null list, no callback method is called at all.
                if (pesquisas != null)
                    callback.buscaPesquisasSuccess(pesquisas, pesquisasResponse.getTotal());
            } else if (status == NENHUMA_PESQUISA_CADASTRADA) {
                callback.buscaPesquisasError(Error.ErrorType.AVISO, pesquisasResponse.getMensagem());
            } else if (status == Constantes.STATUS_TOKEN_EXPIRADO) {
                callback.erroToken();
            } else {
                callback.buscaPesquisasError(Error.ErrorType.ERRO, pesquisasResponse.getMensagemErro());
            }
        } else {
            // A null body, as Retrofit gives for a non-2xx HTTP reply, reaches
            // buscaPesquisaFailure with null instead of a Throwable.
            callback.buscaPesquisaFailure(null);
        }
    }

    @Override
    public void onFailure(Call<PesquisasResponse> call, Throwable t) {
        callback.buscaPesquisaFailure(t);
    }
}
