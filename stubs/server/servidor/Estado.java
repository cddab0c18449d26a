// Stand-in for the app's backend, which can't be had: the server's state (users, events, wall...)
// loaded from a JSON data file and changed in memory by every write request.
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

/**
 * Field names are the keys of the data file (see dados.json). Dates are text "yyyy-MM-dd HH:mm:ss",
 * as the app reads them. When the file has "dataReferencia" (yyyy-MM-dd), every date in it is moved
 * by the days between that day and today, so "today", "upcoming" and "past" stay so on any date.
 * Image fields hold a file name served at /arquivos/NAME (or a full http URL, kept as is).
 */
class Estado {

    static final DateTimeFormatter FORMATO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    String dataReferencia;
    List<Usuario> usuarios = new ArrayList<>();
    List<Evento> eventos = new ArrayList<>();
    List<Atividade> atividades = new ArrayList<>();
    List<Guia> guias = new ArrayList<>();
    List<InformacaoUtil> informacoesUteis = new ArrayList<>();
    List<Inbox> inboxes = new ArrayList<>();
    List<Pesquisa> pesquisas = new ArrayList<>();
    List<RespostaPesquisa> respostasPesquisa = new ArrayList<>();
    List<ItemMural> mural = new ArrayList<>();
    List<Comentario> comentarios = new ArrayList<>();
    List<Curtida> curtidas = new ArrayList<>();
    List<ImagemGaleria> galeria = new ArrayList<>();
    List<Aparelho> aparelhos = new ArrayList<>();
    List<Arquivo> arquivos = new ArrayList<>();

    /** Session tokens issued by login: token -> usuarioId. */
    transient Map<String, Long> tokens = new HashMap<>();
    /** Image file names the data file refers to (to be found beside it or generated). */
    transient Set<String> imagensReferidas = new LinkedHashSet<>();

    static class Usuario {
        long usuarioId;
        String cpf;
        String nome;
        /** Null or empty until the first-access registration. */
        String email;
        /** SHA-1 hex of the password (Helper.getAutenticao); null until the first access. */
        String senha;
        String urlFoto;
    }

    static class Evento {
        long eventoId;
        String titulo;
        String descricao;
        String dataInicio;
        String dataFim;
        /** Image shown above the event's useful info. */
        String imagemInformacoesURL;
        List<Long> participantes = new ArrayList<>();
        List<Long> administradores = new ArrayList<>();
    }

    static class Atividade {
        long atividadeId;
        long eventoId;
        String titulo;
        String descricao;
        String dataInicio;
        String dataFim;
        String imagemURL;
    }

    static class Guia {
        long guiaId;
        long eventoId;
        String titulo;
        /** One of the names in the app's ImagensGuiaDestinosEnum, e.g. "guia_dicas.png". */
        String nomeImagem;
        List<DetalheGuia> detalhes = new ArrayList<>();
    }

    static class DetalheGuia {
        long detalheId;
        String titulo;
        String descricao;
        String endereco;
    }

    static class InformacaoUtil {
        long eventoId;
        long ordem;
        String chave;
        String descricao;
    }

    static class Inbox {
        long inboxId;
        long eventoId;
        String titulo;
        String resumoDescricao;
        String descricao;
        String dataPublicacao;
        /** One of the app's ItensEventoEnum tpLink values, e.g. "MURAL". */
        String tipoLink;
        String imagemURL;
    }

    static class Pesquisa {
        long pesquisaId;
        long eventoId;
        String titulo;
        List<Pergunta> perguntas = new ArrayList<>();
    }

    static class Pergunta {
        long perguntaId;
        String titulo;
        /** RESPOSTA_ABERTA, RESPOSTA_FECHADA or RESPOSTA_FECHADA_COM_IMAGEM. */
        String tipoPergunta;
        List<Opcao> opcoesResposta = new ArrayList<>();
    }

    static class Opcao {
        long opcaoId;
        String titulo;
        String opcaoImagemURL;
        int opcaoImagemWidth;
        int opcaoImagemHeight;
    }

    static class RespostaPesquisa {
        long usuarioId;
        long pesquisaId;
        long perguntaId;
        String respostaAberta;
        long opcaoId;
    }

    /** What a wall post and a comment share: author, text and an attached photo or video. */
    static class Publicacao {
        long usuarioId;
        String descricao;
        String dataCriacao;
        String imagemURL;
        String videoURL;
        String videoThumbnail;
        boolean ativo = true;
    }

    static class ItemMural extends Publicacao {
        long muralId;
        long eventoId;
        String titulo;
        String dataExibicao;
        boolean permiteComentarios = true;
        boolean permiteCurtidas = true;
        boolean notificar;
    }

    static class Comentario extends Publicacao {
        long postId;
        long muralId;
    }

    static class Curtida {
        long muralId;
        long usuarioId;
    }

    static class ImagemGaleria {
        long galeriaId;
        long eventoId;
        long usuarioId;
        String imagemURL;
        String dataCriacao;
        boolean ativo = true;
    }

    static class Aparelho {
        long usuarioId;
        String chave;
        String tipoAparelho;
        String nomeAparelho;
        boolean ativo = true;
    }

    /** A file received by arquivo/upload. */
    static class Arquivo {
        String nome;
        String tipoImportacao;
        long usuarioId;
        long id;
    }

    static Estado carregar(Path dados) throws IOException {
        JsonObject raiz = JsonParser.parseString(new String(Files.readAllBytes(dados), StandardCharsets.UTF_8)).getAsJsonObject();

        long dias = 0;
        if (raiz.has("dataReferencia") && !raiz.get("dataReferencia").isJsonNull()) {
            LocalDate referencia = LocalDate.parse(raiz.get("dataReferencia").getAsString());
            dias = ChronoUnit.DAYS.between(referencia, LocalDate.now());
        }

        Set<String> imagens = new LinkedHashSet<>();
        ajustar(raiz, null, dias, imagens);

        Estado estado = new Gson().fromJson(raiz, Estado.class);
        estado.tokens = new HashMap<>();
        estado.imagensReferidas = imagens;
        return estado;
    }

    /** Moves every date by the given days and collects the image file names. */
    private static void ajustar(JsonElement elemento, String chave, long dias, Set<String> imagens) {
        if (elemento.isJsonObject()) {
            JsonObject objeto = elemento.getAsJsonObject();
            for (String nome : new ArrayList<>(objeto.keySet())) {
                JsonElement valor = objeto.get(nome);
                if (valor.isJsonPrimitive() && valor.getAsJsonPrimitive().isString()) {
                    String texto = valor.getAsString();
                    if (dias != 0 && texto.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                        objeto.add(nome, new JsonPrimitive(LocalDateTime.parse(texto, FORMATO).plusDays(dias).format(FORMATO)));
                    } else if (ehImagem(nome, texto)) {
                        imagens.add(texto);
                    }
                } else {
                    ajustar(valor, nome, dias, imagens);
                }
            }
        } else if (elemento.isJsonArray()) {
            for (JsonElement item : elemento.getAsJsonArray()) {
                ajustar(item, chave, dias, imagens);
            }
        }
    }

    private static boolean ehImagem(String chave, String valor) {
        boolean campoImagem = chave.endsWith("URL") || chave.equals("urlFoto") || chave.equals("videoThumbnail");
        return campoImagem && !valor.startsWith("http") && valor.toLowerCase().endsWith(".png");
    }

    static String agora() {
        return LocalDateTime.now().withNano(0).format(FORMATO);
    }

    static LocalDateTime data(String texto) {
        return texto == null || texto.isEmpty() ? null : LocalDateTime.parse(texto, FORMATO);
    }

    static <T> long proximoId(List<T> lista, ToLongFunction<T> id) {
        long maior = 0;
        for (T item : lista) {
            maior = Math.max(maior, id.applyAsLong(item));
        }
        return maior + 1;
    }
}
