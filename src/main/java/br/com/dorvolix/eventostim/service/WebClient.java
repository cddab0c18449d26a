package br.com.dorvolix.eventostim.service;

import android.util.Base64;
import android.util.Log;

import br.com.dorvolix.eventostim.converter.UpLoadConverter;
import br.com.dorvolix.eventostim.model.InfoUpload;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;

/**
 * Calls one API address over HttpURLConnection and hands back the response body as text (UTF-8).
 * Every call returns null when the connection fails, and the callers' Erro.verificaRetornoApi or
 * Erro.getRetornoApi then shows the generic error.
 */
public class WebClient {

    private static final String TAG = "WebClient";

    /**
     * System property holding the server that answers in place of the one written in the URLs,
     * e.g. http://127.0.0.1:8080. Unset, the URLs are used as written.
     */
    private static final String PROPRIEDADE_SERVIDOR = "eventostim.servidor";

    private final String url;

    public WebClient(String url) {
        this.url = url;
    }

    /**
     * The query string already starts with "?" and is appended to the URL as is.
     */
    public String get(String query) {
        try {
            HttpURLConnection conexao = (HttpURLConnection) new URL(getUrlServidor(url) + query).openConnection();
            conexao.setRequestMethod("GET");
            return lerResposta(conexao);
        } catch (IOException e) {
            Log.e(TAG, "get " + url + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Sends an already encoded form body (name=value&...) as application/x-www-form-urlencoded.
     */
    public String post(String formBody) {
        try {
            byte[] corpo = formBody.getBytes("UTF-8");

            HttpURLConnection conexao = (HttpURLConnection) new URL(getUrlServidor(url)).openConnection();
            conexao.setRequestMethod("POST");
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conexao.setFixedLengthStreamingMode(corpo.length);

            OutputStream saida = conexao.getOutputStream();
            try {
                saida.write(corpo);
            } finally {
                saida.close();
            }

            return lerResposta(conexao);
        } catch (IOException e) {
            Log.e(TAG, "post " + url + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * UpLoadConverter's body ends with "arquivo=", so the file at caminhoArquivo goes right after
     * it as Base64 text, URL-encoded like the other values.
     */
    public String upLoadArquivosPost(InfoUpload info) {
        try {
            String arquivoBase64 = Base64.encodeToString(lerArquivo(info.getCaminhoArquivo()), Base64.NO_WRAP);

            String formBody = new UpLoadConverter().inputContract(info) + URLEncoder.encode(arquivoBase64, "UTF-8");

            return post(formBody);
        } catch (IOException e) {
            Log.e(TAG, "upload " + info.getCaminhoArquivo() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Swaps the scheme and host at the start of the URL ("https://host") for the server set in
     * PROPRIEDADE_SERVIDOR; the path stays. ServiceFactory uses it for the Retrofit base URL too.
     */
    static String getUrlServidor(String url) {
        String servidor = System.getProperty(PROPRIEDADE_SERVIDOR);

        if (servidor == null || servidor.isEmpty()) {
            return url;
        }

        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", Matcher.quoteReplacement(servidor));
    }

    /**
     * An HTTP error status still has a body (the API's JSON with its status), which is read from
     * the error stream.
     */
    private String lerResposta(HttpURLConnection conexao) throws IOException {
        try {
            InputStream entrada = conexao.getResponseCode() < 400 ? conexao.getInputStream() : conexao.getErrorStream();

            if (entrada == null) {
                return null;
            }

            Reader leitor = new InputStreamReader(entrada, "UTF-8");
            try {
                StringBuilder resposta = new StringBuilder();
                char[] buffer = new char[4096];
                int lidos;
                while ((lidos = leitor.read(buffer)) != -1) {
                    resposta.append(buffer, 0, lidos);
                }
                return resposta.toString();
            } finally {
                leitor.close();
            }
        } finally {
            conexao.disconnect();
        }
    }

    private byte[] lerArquivo(String caminhoArquivo) throws IOException {
        InputStream entrada = new FileInputStream(caminhoArquivo);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = entrada.read(buffer)) != -1) {
                bytes.write(buffer, 0, lidos);
            }
            return bytes.toByteArray();
        } finally {
            entrada.close();
        }
    }
}
