/*
 * Maps the Retrofit result of submitting a survey answer onto PesquisaCallback. STATUS_OK reports
 * the adapter position given at construction, and an expired token goes to erroToken. Any other
 * status passes on the server's error message. A missing body or a transport failure calls
 * responderPesquisaFailure.
 */
package br.com.dorvolix.eventostim.callbacks.service.pesquisa;

import br.com.dorvolix.eventostim.model.response.DefaultResponse;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Error;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponderPesquisaCallbackImpl implements Callback<DefaultResponse> {

    private PesquisaCallback callback;
    /**
     * The row position is captured when the request starts, so the success callback can update
     * that same row.
     */
    private int position;

    public ResponderPesquisaCallbackImpl(PesquisaCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

        DefaultResponse defaultResponse = response.body();

        if (defaultResponse != null) {
            int status = defaultResponse.getStatus();
            if (status == Constantes.STATUS_OK) {
                callback.responderPesquisaSuccess(position);
            } else if (status == Constantes.STATUS_TOKEN_EXPIRADO) {
                callback.erroToken();
            } else {
                callback.responderPesquisaError(Error.ErrorType.ERRO, defaultResponse.getMensagemErro());
            }
        } else {
            // Unlike the listing callback, failures here pass on no Throwable.
            callback.responderPesquisaFailure();
        }
    }

    @Override
    public void onFailure(Call<DefaultResponse> call, Throwable t) {
        callback.responderPesquisaFailure();
    }
}
