package br.com.dorvolix.eventostim.service;

import br.com.dorvolix.eventostim.model.response.DefaultResponse;
import br.com.dorvolix.eventostim.model.response.PesquisasResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Survey calls made through Retrofit, relative to ServiceFactory's base URL. Both answer with the
 * API's JSON, read by Gson.
 */
public interface EventosService {

    /**
     * Lists the event's surveys from position inicio up to fim.
     */
    @GET("dorvolix-eventos-portlet.pesquisa/get-pesquisas/")
    Call<PesquisasResponse> getPesquisas(@Query("cpf") String cpf,
                                         @Query("token") String token,
                                         @Query("eventoId") long eventoId,
                                         @Query("inicio") int inicio,
                                         @Query("fim") int fim);

    /**
     * respostas is the JSON array of the survey's Resposta objects, sent as one form field.
     */
    @FormUrlEncoded
    @POST("dorvolix-eventos-portlet.pesquisa/responder-pesquisa/")
    Call<DefaultResponse> responderPesquisa(@Field("cpf") String cpf,
                                            @Field("token") String token,
                                            @Field("eventoId") long eventoId,
                                            @Field("pesquisaId") long pesquisaId,
                                            @Field("respostas") String respostas);
}
