package br.com.dorvolix.eventostim.service;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services once and hands out the same instance afterwards.
 */
public class ServiceFactory {

    /**
     * Same API base as the WebClient URLs. The server set in the "eventostim.servidor" property
     * replaces its scheme and host, as in WebClient.
     */
    private static final String URL_BASE = "https://extranet.portal-eventos.example/api/jsonws/";

    private static EventosService eventosService;

    private ServiceFactory() {}

    public static EventosService getEventosService() {

        if (eventosService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(WebClient.getUrlServidor(URL_BASE))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch the screen, so they run on the main thread. Retrofit picks
                    // it by itself only on a Dalvik VM, not when the app runs on the JVM
                    // (Robolectric).
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();

            eventosService = retrofit.create(EventosService.class);
        }

        return eventosService;
    }
}
