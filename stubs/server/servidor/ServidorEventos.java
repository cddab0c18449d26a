// Stand-in for the app's backend, which can't be had: a small HTTP server (the JDK's
// com.sun.net.httpserver) answering the app's JSON web services from a JSON data file.
package servidor;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * Serves, on 127.0.0.1:
 * <ul>
 * <li>/api/jsonws/dorvolix-eventos-portlet.SERVICE (with or without a trailing slash): parameters
 * from the query string and from a form body (application/x-www-form-urlencoded); the reply is JSON
 * (see Servicos);</li>
 * <li>/arquivos/NAME: uploaded files, files in the folder "arquivos" beside the data file, and
 * PNGs generated at start for images the data file names but that folder lacks.</li>
 * </ul>
 * Usage: java servidor.ServidorEventos PORT DATA_FILE
 */
public class ServidorEventos {

    private static final String PREFIXO = "/api/jsonws/dorvolix-eventos-portlet.";
    private static final String ARQUIVOS = "/arquivos/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path pastaArquivos;
    private final Path pastaDados;
    private final Servicos servicos;

    private ServidorEventos(int porta, Path dados) throws IOException {
        Estado estado = Estado.carregar(dados);
        pastaDados = dados.toAbsolutePath().getParent().resolve("arquivos");
        pastaArquivos = Files.createTempDirectory("eventostim-arquivos");
        gerarImagens(estado);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servicos = new Servicos(estado, pastaArquivos, this::url);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::tratar);
        http.start();
    }

    public static void main(String[] args) {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dados = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/dados.json");
        ServidorEventos servidor = iniciar(porta, dados);
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::parar));
        System.out.println("Servidor de eventos em " + servidor.url() + " com os dados de " + dados);
    }

    /** Starts the server on the port (0 picks a free one) with the state from the data file. */
    public static ServidorEventos iniciar(int porta, Path dados) {
        try {
            return new ServidorEventos(porta, dados);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void parar() {
        http.stop(0);
        executor.shutdownNow();
        try (Stream<Path> arquivos = Files.list(pastaArquivos)) {
            for (Path arquivo : (Iterable<Path>) arquivos::iterator) {
                Files.deleteIfExists(arquivo);
            }
            Files.deleteIfExists(pastaArquivos);
        } catch (IOException e) {
            // Only temporary files are left behind.
        }
    }

    private void tratar(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getPath();
            if (caminho.startsWith(PREFIXO)) {
                String nome = caminho.substring(PREFIXO.length());
                if (nome.endsWith("/")) {
                    nome = nome.substring(0, nome.length() - 1);
                }
                Map<String, String> parametros = new HashMap<>();
                lerFormulario(troca.getRequestURI().getRawQuery(), parametros);
                lerFormulario(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), parametros);

                JsonObject resposta = servicos.executar(nome, parametros);
                if (resposta == null) {
                    responderJson(troca, 404, Servicos.erro(2, "Serviço não encontrado: " + nome));
                } else {
                    responderJson(troca, 200, resposta);
                }
            } else if (caminho.startsWith(ARQUIVOS)) {
                servirArquivo(troca, caminho.substring(ARQUIVOS.length()));
            } else {
                responderJson(troca, 404, Servicos.erro(2, "Caminho não encontrado: " + caminho));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            responderJson(troca, 500, Servicos.erro(99, "Erro interno: " + e));
        } finally {
            troca.close();
        }
    }

    private static void lerFormulario(String texto, Map<String, String> parametros) {
        if (texto == null || texto.isEmpty()) {
            return;
        }
        for (String par : texto.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int igual = par.indexOf('=');
            String nome = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            parametros.put(URLDecoder.decode(nome, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
    }

    private static void responderJson(HttpExchange troca, int codigo, JsonObject resposta) throws IOException {
        byte[] corpo = resposta.toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        enviar(troca, codigo, corpo);
    }

    private void servirArquivo(HttpExchange troca, String nome) throws IOException {
        Path arquivo = null;
        if (!nome.isEmpty() && !nome.contains("/") && !nome.contains("\\") && !nome.startsWith(".")) {
            for (Path pasta : new Path[] {pastaArquivos, pastaDados}) {
                if (Files.isRegularFile(pasta.resolve(nome))) {
                    arquivo = pasta.resolve(nome);
                    break;
                }
            }
        }
        if (arquivo == null) {
            responderJson(troca, 404, Servicos.erro(2, "Arquivo não encontrado: " + nome));
            return;
        }
        troca.getResponseHeaders().set("Content-Type", tipoConteudo(nome));
        enviar(troca, 200, Files.readAllBytes(arquivo));
    }

    private static void enviar(HttpExchange troca, int codigo, byte[] corpo) throws IOException {
        troca.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    private static String tipoConteudo(String nome) {
        String n = nome.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".3gp")) {
            return "video/3gpp";
        }
        return "application/octet-stream";
    }

    /** A plain PNG for each image the data names that is not in the folder beside it, and the video thumbnail. */
    private void gerarImagens(Estado estado) throws IOException {
        System.setProperty("java.awt.headless", "true");
        for (String nome : estado.imagensReferidas) {
            if (!nome.contains("/") && !Files.isRegularFile(pastaDados.resolve(nome))) {
                gerarPng(pastaArquivos.resolve(nome), nome);
            }
        }
        gerarPng(pastaArquivos.resolve(Servicos.MINIATURA_VIDEO), Servicos.MINIATURA_VIDEO);
    }

    /** 400x240, one colour taken from the name, with a lighter band across the middle. */
    private static void gerarPng(Path destino, String nome) throws IOException {
        BufferedImage imagem = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = imagem.createGraphics();
        Color cor = Color.getHSBColor((nome.hashCode() & 0xFFFF) / 65535f, 0.5f, 0.8f);
        g.setColor(cor);
        g.fillRect(0, 0, 400, 240);
        g.setColor(cor.brighter());
        g.fillRect(0, 100, 400, 40);
        g.dispose();
        ImageIO.write(imagem, "png", destino.toFile());
    }
}
