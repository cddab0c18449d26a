// Stand-in for the app's backend, which can't be had: the JSON web services the app's tasks call,
// each working on the in-memory state (Estado).
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import servidor.Estado.Aparelho;
import servidor.Estado.Arquivo;
import servidor.Estado.Atividade;
import servidor.Estado.Comentario;
import servidor.Estado.Curtida;
import servidor.Estado.Evento;
import servidor.Estado.Guia;
import servidor.Estado.ImagemGaleria;
import servidor.Estado.Inbox;
import servidor.Estado.Publicacao;
import servidor.Estado.InformacaoUtil;
import servidor.Estado.ItemMural;
import servidor.Estado.Opcao;
import servidor.Estado.Pergunta;
import servidor.Estado.Pesquisa;
import servidor.Estado.RespostaPesquisa;
import servidor.Estado.Usuario;

/**
 * One method per service, registered under its name (e.g. "usuario/login"). Parameters come from
 * the query string or the form body alike. Every reply has "status": 0 ok, 1 token invalid, 2..198
 * error, 200 and up warning; a non-zero reply carries its text in both "mensagemErro" and
 * "mensagem".
 */
class Servicos {

    /** Thumbnail given to uploaded videos (a PNG the server generates at start). */
    static final String MINIATURA_VIDEO = "miniatura-video.png";

    interface Servico {
        JsonObject executar(Parametros p) throws Falha;
    }

    static class Falha extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Falha(int status, String mensagem) {
            super(mensagem);
            this.status = status;
        }
    }

    static class Parametros {
        private final Map<String, String> valores;

        Parametros(Map<String, String> valores) {
            this.valores = valores;
        }

        /** The value, or null when absent. */
        String texto(String nome) {
            return valores.get(nome);
        }

        boolean vazio(String nome) {
            String valor = valores.get(nome);
            return valor == null || valor.trim().isEmpty();
        }

        String obrigatorio(String nome) throws Falha {
            if (vazio(nome)) {
                throw new Falha(2, "Informe o campo " + nome + ".");
            }
            return valores.get(nome).trim();
        }

        long longo(String nome) throws Falha {
            String valor = obrigatorio(nome);
            try {
                return Long.parseLong(valor);
            } catch (NumberFormatException e) {
                throw new Falha(2, "Valor inválido para " + nome + ": " + valor);
            }
        }

        long longo(String nome, long padrao) throws Falha {
            return vazio(nome) ? padrao : longo(nome);
        }

        int inteiro(String nome, int padrao) throws Falha {
            return (int) longo(nome, padrao);
        }

        boolean booleano(String nome, boolean padrao) {
            return vazio(nome) ? padrao : "true".equalsIgnoreCase(valores.get(nome).trim());
        }
    }

    private final Estado estado;
    private final Path pastaArquivos;
    private final Supplier<String> enderecoServidor;
    private final Map<String, Servico> servicos = new HashMap<>();

    Servicos(Estado estado, Path pastaArquivos, Supplier<String> enderecoServidor) {
        this.estado = estado;
        this.pastaArquivos = pastaArquivos;
        this.enderecoServidor = enderecoServidor;

        servicos.put("usuario/login", this::login);
        servicos.put("usuario/get-dados-usuario", this::getDadosUsuario);
        servicos.put("usuario/update-usuario", this::updateUsuario);
        servicos.put("usuario/esqueci-minha-senha", this::esqueciMinhaSenha);
        servicos.put("aparelhousuario/adicionar-aparelho-usuario", this::adicionarAparelho);
        servicos.put("aparelhousuario/inativar-aparelho-usuario", this::inativarAparelho);
        servicos.put("arquivo/upload", this::upload);
        servicos.put("evento/get-eventos", this::getEventos);
        servicos.put("agenda/get-agendas", this::getAgendas);
        servicos.put("agenda/get-detalhe-agenda", this::getDetalheAgenda);
        servicos.put("guiadestino/get-guia-destinos", this::getGuiaDestinos);
        servicos.put("guiadestino/get-detalhe-guia-destino", this::getDetalheGuiaDestino);
        servicos.put("informacaoutil/get-informacoes-uteis", this::getInformacoesUteis);
        servicos.put("inbox/get-inboxes", this::getInboxes);
        servicos.put("inbox/get-detalhe-inbox", this::getDetalheInbox);
        servicos.put("mural/get-itens-mural", this::getItensMural);
        servicos.put("mural/get-mural", this::getMural);
        servicos.put("mural/adicionar-item-mural", this::adicionarItemMural);
        servicos.put("mural/update-item-mural", this::updateItemMural);
        servicos.put("mural/inativar-item-mural", this::inativarItemMural);
        servicos.put("postmural/comentar-post", this::comentarPost);
        servicos.put("postmural/update-post", this::updatePost);
        servicos.put("postmural/inativar-post", this::inativarPost);
        servicos.put("postmural/get-comentarios-mural", this::getComentariosMural);
        servicos.put("curtidasmural/update-curtida", this::updateCurtida);
        servicos.put("galeria/get-imagens-galeria", this::getImagensGaleria);
        servicos.put("galeria/vincular-imagem-galeria", this::vincularImagemGaleria);
        servicos.put("galeria/inativar-imagem-galeria", this::inativarImagemGaleria);
        servicos.put("pesquisa/get-pesquisas", this::getPesquisas);
        servicos.put("pesquisa/responder-pesquisa", this::responderPesquisa);
    }

    /** Runs the named service; null when there is no such service. */
    synchronized JsonObject executar(String nome, Map<String, String> valores) {
        Servico servico = servicos.get(nome);
        if (servico == null) {
            return null;
        }
        try {
            return servico.executar(new Parametros(valores));
        } catch (Falha f) {
            return erro(f.status, f.getMessage());
        }
    }

    static JsonObject erro(int status, String mensagem) {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("status", status);
        resposta.addProperty("mensagemErro", mensagem);
        resposta.addProperty("mensagem", mensagem);
        return resposta;
    }

    private static JsonObject ok() {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("status", 0);
        return resposta;
    }

    // ---------------------------------------------------------------- usuario

    private JsonObject login(Parametros p) throws Falha {
        Usuario u = usuarioPorCpf(p.obrigatorio("cpf"), "CPF ou senha inválidos.");
        if (u.senha == null) {
            throw new Falha(3, "Cadastro não encontrado. Faça seu primeiro acesso.");
        }
        if (p.vazio("senha") || !u.senha.equalsIgnoreCase(p.texto("senha").trim())) {
            throw new Falha(2, "CPF ou senha inválidos.");
        }
        String token = UUID.randomUUID().toString();
        estado.tokens.put(token, u.usuarioId);

        JsonObject r = ok();
        r.addProperty("token", token);
        dadosUsuario(r, u);
        return r;
    }

    private JsonObject getDadosUsuario(Parametros p) throws Falha {
        Usuario u = usuarioPorCpf(p.obrigatorio("cpf"), "CPF não encontrado.");
        JsonObject r = ok();
        dadosUsuario(r, u);
        return r;
    }

    /**
     * First access (user without a password yet): no token; email and senhaAtual become the
     * user's. Afterwards: token and senhaAtual must match; email and senhaNova are changed when given.
     */
    private JsonObject updateUsuario(Parametros p) throws Falha {
        Usuario u = usuarioPorCpf(p.obrigatorio("cpf"), "CPF não encontrado.");
        if (u.senha == null) {
            String email = email(p.obrigatorio("email"));
            u.senha = p.obrigatorio("senhaAtual").toLowerCase();
            u.email = email;
        } else {
            autenticar(p);
            if (p.vazio("senhaAtual") || !u.senha.equalsIgnoreCase(p.texto("senhaAtual").trim())) {
                throw new Falha(2, "Senha atual incorreta.");
            }
            String email = p.vazio("email") ? null : email(p.texto("email").trim());
            if (email != null) {
                u.email = email;
            }
            if (!p.vazio("senhaNova")) {
                u.senha = p.texto("senhaNova").trim().toLowerCase();
            }
        }
        JsonObject r = ok();
        dadosUsuario(r, u);
        return r;
    }

    private JsonObject esqueciMinhaSenha(Parametros p) throws Falha {
        Usuario u = usuarioPorCpf(p.obrigatorio("cpf"), "CPF não encontrado.");
        if (u.email == null || u.email.isEmpty()) {
            throw new Falha(3, "Cadastro não encontrado. Faça seu primeiro acesso.");
        }
        JsonObject r = ok();
        r.addProperty("email", u.email);
        return r;
    }

    private void dadosUsuario(JsonObject r, Usuario u) {
        r.addProperty("usuarioId", u.usuarioId);
        r.addProperty("cpf", u.cpf);
        r.addProperty("nome", u.nome);
        // Always present: the registration screen calls isEmpty() on it.
        r.addProperty("email", u.email == null ? "" : u.email);
        colocar(r, "urlFoto", url(u.urlFoto));
    }

    private static String email(String email) throws Falha {
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            throw new Falha(2, "E-mail inválido.");
        }
        return email;
    }

    // ---------------------------------------------------------------- aparelhousuario

    private JsonObject adicionarAparelho(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        String chave = p.obrigatorio("chave");
        String chaveAntiga = p.texto("chaveAntiga");
        if (chaveAntiga != null && !chaveAntiga.trim().isEmpty() && !chaveAntiga.trim().equals(chave)) {
            for (Aparelho a : estado.aparelhos) {
                if (a.chave.equals(chaveAntiga.trim())) {
                    a.ativo = false;
                }
            }
        }
        Aparelho aparelho = null;
        for (Aparelho a : estado.aparelhos) {
            if (a.chave.equals(chave)) {
                aparelho = a;
            }
        }
        if (aparelho == null) {
            aparelho = new Aparelho();
            aparelho.chave = chave;
            estado.aparelhos.add(aparelho);
        }
        aparelho.usuarioId = u.usuarioId;
        aparelho.tipoAparelho = p.texto("tipoAparelho");
        aparelho.nomeAparelho = p.texto("nomeAparelho");
        aparelho.ativo = true;
        return ok();
    }

    private JsonObject inativarAparelho(Parametros p) throws Falha {
        Usuario u = usuarioPorCpf(p.obrigatorio("cpf"), "CPF não encontrado.");
        String chave = p.obrigatorio("chave");
        for (Aparelho a : estado.aparelhos) {
            if (a.ativo && a.usuarioId == u.usuarioId && a.chave.equals(chave)) {
                a.ativo = false;
                return ok();
            }
        }
        throw new Falha(2, "Aparelho não encontrado.");
    }

    // ---------------------------------------------------------------- arquivo

    /**
     * The form carries cpf, id, tipoImportacao and arquivo (Base64 of the file) but no token. The file
     * is kept and served at /arquivos/NAME, and bound by tipoImportacao: FOTO_PERFIL to the user,
     * GALERIA to the gallery of event id (admins only), MURAL to wall item id and POST to comment id
     * (their author or the event's admin only), as image or, when not an image, as video.
     */
    private JsonObject upload(Parametros p) throws Falha {
        Usuario u = p.vazio("token")
                ? usuarioPorCpf(p.obrigatorio("cpf"), "CPF não encontrado.")
                : autenticar(p);
        String tipo = p.obrigatorio("tipoImportacao").toUpperCase();
        long id = p.longo("id", 0);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(p.obrigatorio("arquivo"));
        } catch (IllegalArgumentException e) {
            throw new Falha(2, "Arquivo inválido.");
        }
        if (bytes.length == 0) {
            throw new Falha(2, "Arquivo vazio.");
        }
        String extensao = extensao(bytes);
        boolean imagem = extensao.equals("png") || extensao.equals("jpg") || extensao.equals("gif");

        ItemMural item = null;
        Comentario comentario = null;
        Evento evento = null;
        switch (tipo) {
            case "FOTO_PERFIL":
                break;
            case "GALERIA":
                evento = evento(u, id);
                if (!adm(evento, u)) {
                    throw new Falha(2, "Somente o administrador do evento pode incluir fotos na galeria.");
                }
                break;
            case "MURAL":
                item = itemMural(u, null, id);
                autor(item.usuarioId, eventoPorId(item.eventoId), u, "Somente o autor ou o administrador do evento pode alterar este post.");
                break;
            case "POST":
                comentario = comentario(id);
                autor(comentario.usuarioId, eventoPorId(itemMural(u, null, comentario.muralId).eventoId), u, "Somente o autor ou o administrador do evento pode alterar este comentário.");
                break;
            default:
                throw new Falha(2, "Tipo de importação inválido: " + tipo);
        }
        if (!imagem && (item == null && comentario == null)) {
            throw new Falha(2, "O arquivo enviado não é uma imagem.");
        }

        String nome = tipo.toLowerCase().replace('_', '-') + "-" + UUID.randomUUID().toString().substring(0, 8) + "." + extensao;
        try {
            Files.write(pastaArquivos.resolve(nome), bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Arquivo arquivo = new Arquivo();
        arquivo.nome = nome;
        arquivo.tipoImportacao = tipo;
        arquivo.usuarioId = u.usuarioId;
        arquivo.id = id;
        estado.arquivos.add(arquivo);

        if (tipo.equals("FOTO_PERFIL")) {
            u.urlFoto = nome;
        } else if (evento != null) {
            novaImagemGaleria(evento, u, nome);
        } else {
            Publicacao anexo = item != null ? item : comentario;
            if (imagem) {
                anexo.imagemURL = nome;
            } else {
                anexo.videoURL = nome;
                anexo.videoThumbnail = MINIATURA_VIDEO;
            }
        }
        JsonObject r = ok();
        r.addProperty("url", url(nome));
        return r;
    }

    /** The file kind from its first bytes: png, jpg, gif, mp4, 3gp, or bin. */
    private static String extensao(byte[] b) {
        if (b.length > 4 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            return "jpg";
        }
        if (b.length > 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        if (b.length > 11 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') {
            return b[8] == '3' && b[9] == 'g' ? "3gp" : "mp4";
        }
        return "bin";
    }

    // ---------------------------------------------------------------- evento

    /**
     * The user's events in three groups by today's date. Today's and upcoming ones come whole;
     * the past ones are paged by inicio/fim and counted in totalInativos.
     */
    private JsonObject getEventos(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        LocalDate hoje = LocalDate.now();
        List<Evento> deHoje = new ArrayList<>();
        List<Evento> proximos = new ArrayList<>();
        List<Evento> passados = new ArrayList<>();
        for (Evento e : estado.eventos) {
            if (!participa(e, u)) {
                continue;
            }
            LocalDate inicio = Estado.data(e.dataInicio).toLocalDate();
            LocalDate fim = e.dataFim == null ? inicio : Estado.data(e.dataFim).toLocalDate();
            if (inicio.isAfter(hoje)) {
                proximos.add(e);
            } else if (fim.isBefore(hoje)) {
                passados.add(e);
            } else {
                deHoje.add(e);
            }
        }
        Comparator<Evento> porInicio = Comparator.comparing(e -> Estado.data(e.dataInicio));
        deHoje.sort(porInicio);
        proximos.sort(porInicio);
        passados.sort(porInicio.reversed());

        JsonObject r = ok();
        r.add("eventosDeHoje", array(deHoje, e -> evento(e, u)));
        r.add("eventosProximos", array(proximos, e -> evento(e, u)));
        r.add("eventosPassados", array(pagina(passados, p.inteiro("inicio", -1), p.inteiro("fim", -1)), e -> evento(e, u)));
        r.addProperty("totalInativos", passados.size());
        return r;
    }

    private JsonObject evento(Evento e, Usuario u) {
        JsonObject o = new JsonObject();
        o.addProperty("eventoId", e.eventoId);
        o.addProperty("titulo", e.titulo);
        colocar(o, "descricao", e.descricao);
        o.addProperty("dataInicio", e.dataInicio);
        colocar(o, "dataFim", e.dataFim);
        o.addProperty("isAdmEvento", adm(e, u));
        return o;
    }

    // ---------------------------------------------------------------- agenda

    private JsonObject getAgendas(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        List<Atividade> atividades = filtrar(estado.atividades, a -> a.eventoId == e.eventoId);
        // The app starts a new day group whenever the day changes, so the list goes in time order.
        atividades.sort(Comparator.comparing(a -> Estado.data(a.dataInicio)));
        JsonObject r = ok();
        r.add("agendas", array(atividades, a -> {
            JsonObject o = new JsonObject();
            o.addProperty("atividadeId", a.atividadeId);
            o.addProperty("titulo", a.titulo);
            o.addProperty("dataInicio", a.dataInicio);
            colocar(o, "dataFim", a.dataFim);
            return o;
        }));
        return r;
    }

    private JsonObject getDetalheAgenda(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        long atividadeId = p.longo("atividadeId");
        for (Atividade a : estado.atividades) {
            if (a.atividadeId == atividadeId && a.eventoId == e.eventoId) {
                JsonObject r = ok();
                r.addProperty("atividadeId", a.atividadeId);
                r.addProperty("titulo", a.titulo);
                r.addProperty("dataInicio", a.dataInicio);
                colocar(r, "dataFim", a.dataFim);
                colocar(r, "descricao", a.descricao);
                colocar(r, "imagemURL", url(a.imagemURL));
                return r;
            }
        }
        throw new Falha(2, "Atividade não encontrada.");
    }

    // ---------------------------------------------------------------- guiadestino

    private JsonObject getGuiaDestinos(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        List<Guia> guias = filtrar(estado.guias, g -> g.eventoId == e.eventoId);
        guias.sort(Comparator.comparingLong(g -> g.guiaId));
        JsonObject r = ok();
        r.add("guias", array(guias, g -> {
            JsonObject o = new JsonObject();
            o.addProperty("guiaId", g.guiaId);
            o.addProperty("titulo", g.titulo);
            o.addProperty("nomeImagem", g.nomeImagem);
            return o;
        }));
        return r;
    }

    private JsonObject getDetalheGuiaDestino(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        long guiaId = p.longo("guiaId");
        for (Guia g : estado.guias) {
            if (g.guiaId == guiaId && g.eventoId == e.eventoId) {
                JsonObject r = ok();
                r.addProperty("total", g.detalhes.size());
                r.add("detalhes", array(pagina(g.detalhes, p.inteiro("inicio", -1), p.inteiro("fim", -1)), d -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("detalheId", d.detalheId);
                    o.addProperty("titulo", d.titulo);
                    colocar(o, "descricao", d.descricao);
                    colocar(o, "endereco", d.endereco);
                    return o;
                }));
                return r;
            }
        }
        throw new Falha(2, "Guia não encontrado.");
    }

    // ---------------------------------------------------------------- informacaoutil

    private JsonObject getInformacoesUteis(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        List<InformacaoUtil> informacoes = filtrar(estado.informacoesUteis, i -> i.eventoId == e.eventoId);
        informacoes.sort(Comparator.comparingLong(i -> i.ordem));
        JsonObject r = ok();
        // Left out when there is none: the app reads it whenever the key is present.
        colocar(r, "imagemURL", url(e.imagemInformacoesURL));
        r.add("informacoes", array(informacoes, i -> {
            JsonObject o = new JsonObject();
            o.addProperty("chave", i.chave);
            o.addProperty("descricao", i.descricao);
            o.addProperty("ordem", i.ordem);
            return o;
        }));
        return r;
    }

    // ---------------------------------------------------------------- inbox

    /** Messages already published (dataPublicacao not in the future), newest first. */
    private JsonObject getInboxes(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        LocalDateTime agora = LocalDateTime.now();
        List<Inbox> inboxes = filtrar(estado.inboxes, i -> i.eventoId == e.eventoId && !Estado.data(i.dataPublicacao).isAfter(agora));
        inboxes.sort(Comparator.comparing((Inbox i) -> Estado.data(i.dataPublicacao)).reversed());
        JsonObject r = ok();
        r.addProperty("total", inboxes.size());
        r.add("inboxes", array(pagina(inboxes, p.inteiro("inicio", -1), p.inteiro("fim", -1)), i -> {
            JsonObject o = new JsonObject();
            o.addProperty("inboxId", i.inboxId);
            o.addProperty("eventoId", i.eventoId);
            o.addProperty("titulo", i.titulo);
            colocar(o, "resumoDescricao", i.resumoDescricao);
            o.addProperty("dataPublicacao", i.dataPublicacao);
            return o;
        }));
        return r;
    }

    private JsonObject getDetalheInbox(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        long inboxId = p.longo("inboxId");
        for (Inbox i : estado.inboxes) {
            if (i.inboxId == inboxId && participa(eventoPorId(i.eventoId), u)
                    && !Estado.data(i.dataPublicacao).isAfter(LocalDateTime.now())) {
                JsonObject r = ok();
                r.addProperty("inboxId", i.inboxId);
                r.addProperty("eventoId", i.eventoId);
                r.addProperty("titulo", i.titulo);
                colocar(r, "descricao", i.descricao);
                r.addProperty("dataPublicacao", i.dataPublicacao);
                colocar(r, "tipoLink", i.tipoLink);
                colocar(r, "imagemURL", url(i.imagemURL));
                return r;
            }
        }
        throw new Falha(2, "Mensagem não encontrada.");
    }

    // ---------------------------------------------------------------- mural

    /**
     * Active items, newest first, paged by inicioItem/fimItem; each with its comments paged by
     * inicioPost/fimPost. An item scheduled for later is shown only to its author until then.
     */
    private JsonObject getItensMural(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        List<ItemMural> itens = filtrar(estado.mural, m -> m.eventoId == e.eventoId && visivel(m, u));
        itens.sort(Comparator.comparing((ItemMural m) -> Estado.data(m.dataExibicao))
                .thenComparingLong(m -> m.muralId).reversed());
        int inicioPost = p.inteiro("inicioPost", -1);
        int fimPost = p.inteiro("fimPost", -1);
        JsonObject r = ok();
        r.addProperty("total", itens.size());
        r.add("itensMurais", array(pagina(itens, p.inteiro("inicioItem", -1), p.inteiro("fimItem", -1)),
                m -> itemMural(m, u, inicioPost, fimPost)));
        return r;
    }

    /** One item with the first page (5) of its comments; the app asks for more pages of 5. */
    private JsonObject getMural(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        ItemMural m = itemMural(u, e, p.longo("muralId"));
        JsonObject item = itemMural(m, u, 0, 5);
        JsonObject resposta = ok();
        for (Map.Entry<String, JsonElement> campo : item.entrySet()) {
            resposta.add(campo.getKey(), campo.getValue());
        }
        return resposta;
    }

    private JsonObject adicionarItemMural(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        ItemMural m = new ItemMural();
        m.muralId = Estado.proximoId(estado.mural, i -> i.muralId);
        m.eventoId = e.eventoId;
        m.usuarioId = u.usuarioId;
        m.titulo = p.obrigatorio("titulo");
        m.descricao = p.texto("descricao");
        m.dataCriacao = Estado.agora();
        // Only the event's admin may schedule an item or have it notified.
        m.dataExibicao = adm(e, u) && !p.vazio("dataExibicao") ? dataValida(p.texto("dataExibicao").trim()) : m.dataCriacao;
        m.permiteComentarios = p.booleano("ativarComentarios", true);
        m.permiteCurtidas = p.booleano("ativarCurtidas", true);
        m.notificar = adm(e, u) && p.booleano("ativarNotificacao", false);
        estado.mural.add(m);
        JsonObject r = ok();
        r.addProperty("muralId", m.muralId);
        return r;
    }

    private JsonObject updateItemMural(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        ItemMural m = itemMural(u, e, p.longo("muralId"));
        autor(m.usuarioId, e, u, "Somente o autor ou o administrador do evento pode alterar este post.");
        m.titulo = p.obrigatorio("titulo");
        alterar(m, p, "descricao");
        JsonObject r = ok();
        r.addProperty("muralId", m.muralId);
        return r;
    }

    private JsonObject inativarItemMural(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        ItemMural m = itemMural(u, e, p.longo("muralId"));
        autor(m.usuarioId, e, u, "Somente o autor ou o administrador do evento pode apagar este post.");
        m.ativo = false;
        return ok();
    }

    private JsonObject itemMural(ItemMural m, Usuario u, int inicioPost, int fimPost) {
        List<Comentario> comentarios = comentariosAtivos(m);
        List<JsonObject> curtidas = new ArrayList<>();
        boolean curtiu = false;
        for (Curtida c : estado.curtidas) {
            if (c.muralId == m.muralId) {
                JsonObject o = new JsonObject();
                o.addProperty("usuarioId", c.usuarioId);
                o.addProperty("nome", usuarioPorId(c.usuarioId).nome);
                curtidas.add(o);
                curtiu |= c.usuarioId == u.usuarioId;
            }
        }
        Usuario autor = usuarioPorId(m.usuarioId);
        JsonObject o = new JsonObject();
        o.addProperty("muralId", m.muralId);
        o.addProperty("usuarioId", m.usuarioId);
        o.addProperty("nomeUsuario", autor.nome);
        colocar(o, "fotoUsuarioURL", url(autor.urlFoto));
        o.addProperty("titulo", m.titulo);
        colocarConteudo(o, m);
        o.addProperty("dataExibicao", m.dataExibicao);
        o.addProperty("isPermitidoComentarios", m.permiteComentarios);
        o.addProperty("isPermitidoCurtidas", m.permiteCurtidas);
        o.addProperty("totalCurtidas", curtidas.size());
        o.add("curtidas", array(curtidas, c -> c));
        o.addProperty("isUsuarioCurtiu", curtiu);
        o.addProperty("totalPosts", comentarios.size());
        o.add("posts", array(pagina(comentarios, inicioPost, fimPost), this::comentario));
        return o;
    }

    // ---------------------------------------------------------------- postmural (comments)

    private JsonObject comentarPost(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        ItemMural m = itemMural(u, e, p.longo("muralId"));
        if (!m.permiteComentarios) {
            throw new Falha(2, "Este post não aceita comentários.");
        }
        Comentario c = new Comentario();
        c.postId = Estado.proximoId(estado.comentarios, i -> i.postId);
        c.muralId = m.muralId;
        c.usuarioId = u.usuarioId;
        // May be empty: a comment can be only an image or a video, uploaded next.
        c.descricao = p.texto("mensagem");
        c.dataCriacao = Estado.agora();
        estado.comentarios.add(c);
        JsonObject r = ok();
        r.addProperty("postId", c.postId);
        return r;
    }

    private JsonObject updatePost(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        ItemMural m = itemMural(u, e, p.longo("muralId"));
        Comentario c = comentarioDo(m, p.longo("postId"));
        autor(c.usuarioId, e, u, "Somente o autor ou o administrador do evento pode alterar este comentário.");
        alterar(c, p, "mensagem");
        JsonObject r = ok();
        r.addProperty("postId", c.postId);
        return r;
    }

    /** Keeps the text as sent and drops the photo or video the app asks to remove. */
    private static void alterar(Publicacao publicacao, Parametros p, String campoTexto) {
        publicacao.descricao = p.texto(campoTexto);
        if (p.booleano("excluirImagem", false)) {
            publicacao.imagemURL = null;
        }
        if (p.booleano("excluirVideo", false)) {
            publicacao.videoURL = null;
            publicacao.videoThumbnail = null;
        }
    }

    private JsonObject inativarPost(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        ItemMural m = itemMural(u, e, p.longo("muralId"));
        Comentario c = comentarioDo(m, p.longo("postId"));
        autor(c.usuarioId, e, u, "Somente o autor ou o administrador do evento pode apagar este comentário.");
        c.ativo = false;
        return ok();
    }

    private JsonObject getComentariosMural(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        ItemMural m = itemMural(u, e, p.longo("muralId"));
        List<Comentario> comentarios = comentariosAtivos(m);
        JsonObject r = ok();
        r.addProperty("total", comentarios.size());
        r.add("posts", array(pagina(comentarios, p.inteiro("inicio", -1), p.inteiro("fim", -1)), this::comentario));
        return r;
    }

    private JsonObject comentario(Comentario c) {
        Usuario autor = usuarioPorId(c.usuarioId);
        JsonObject o = new JsonObject();
        o.addProperty("postId", c.postId);
        o.addProperty("muralId", c.muralId);
        o.addProperty("usuarioId", c.usuarioId);
        o.addProperty("nomeUsuario", autor.nome);
        colocar(o, "fotoUsuarioURL", url(autor.urlFoto));
        o.addProperty("dataCriacao", c.dataCriacao);
        colocarConteudo(o, c);
        return o;
    }

    /** A post's or comment's text (always, "" where there is none) and its photo or video. */
    private void colocarConteudo(JsonObject o, Publicacao publicacao) {
        o.addProperty("descricao", publicacao.descricao == null ? "" : publicacao.descricao);
        colocar(o, "imagemURL", url(publicacao.imagemURL));
        colocar(o, "videoURL", url(publicacao.videoURL));
        colocar(o, "videoThumbnail", url(publicacao.videoThumbnail));
        o.addProperty("videoOK", publicacao.videoURL != null);
    }

    /** Newest first: the wall shows the latest ones, and "more comments" pages go back in time. */
    private List<Comentario> comentariosAtivos(ItemMural m) {
        List<Comentario> lista = filtrar(estado.comentarios, c -> c.muralId == m.muralId && c.ativo);
        lista.sort(Comparator.comparing((Comentario c) -> Estado.data(c.dataCriacao)).thenComparingLong(c -> c.postId).reversed());
        return lista;
    }

    // ---------------------------------------------------------------- curtidasmural

    /** rate 1 likes the item, 0 takes the like back; a user has at most one like per item. */
    private JsonObject updateCurtida(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        ItemMural m = itemMural(u, e, p.longo("muralId"));
        if (!m.permiteCurtidas) {
            throw new Falha(2, "Este post não aceita curtidas.");
        }
        Curtida existente = null;
        int total = 0;
        for (Curtida c : estado.curtidas) {
            if (c.muralId == m.muralId) {
                total++;
                if (c.usuarioId == u.usuarioId) {
                    existente = c;
                }
            }
        }
        boolean curtir = p.inteiro("rate", 1) > 0;
        if (curtir && existente == null) {
            Curtida c = new Curtida();
            c.muralId = m.muralId;
            c.usuarioId = u.usuarioId;
            estado.curtidas.add(c);
            total++;
        } else if (!curtir && existente != null) {
            estado.curtidas.remove(existente);
            total--;
        }
        JsonObject r = ok();
        r.addProperty("totalCurtidas", total);
        r.addProperty("isUsuarioCurtiu", curtir);
        return r;
    }

    // ---------------------------------------------------------------- galeria

    private JsonObject getImagensGaleria(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        List<ImagemGaleria> imagens = filtrar(estado.galeria, g -> g.eventoId == e.eventoId && g.ativo);
        imagens.sort(Comparator.comparing((ImagemGaleria g) -> Estado.data(g.dataCriacao))
                .thenComparingLong(g -> g.galeriaId).reversed());
        JsonObject r = ok();
        r.addProperty("total", imagens.size());
        r.add("imagens", array(pagina(imagens, p.inteiro("inicio", -1), p.inteiro("fim", -1)), g -> {
            JsonObject o = new JsonObject();
            o.addProperty("galeriaId", g.galeriaId);
            o.addProperty("imagemURL", url(g.imagemURL));
            o.addProperty("dataCriacao", g.dataCriacao);
            return o;
        }));
        return r;
    }

    /** Copies the image of wall item id (tipoImagem MURAL) or of comment id (POST) to the gallery. */
    private JsonObject vincularImagemGaleria(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        long id = p.longo("id");
        String tipo = p.obrigatorio("tipoImagem").toUpperCase();
        String imagem;
        if (tipo.equals("MURAL")) {
            imagem = itemMural(u, e, id).imagemURL;
        } else if (tipo.equals("POST")) {
            Comentario c = comentario(id);
            itemMural(u, e, c.muralId);
            imagem = c.imagemURL;
        } else {
            throw new Falha(2, "Tipo de imagem inválido: " + tipo);
        }
        if (imagem == null) {
            throw new Falha(2, "Este item não tem imagem.");
        }
        ImagemGaleria g = novaImagemGaleria(e, u, imagem);
        JsonObject r = ok();
        r.addProperty("galeriaId", g.galeriaId);
        return r;
    }

    private JsonObject inativarImagemGaleria(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        long galeriaId = p.longo("galeriaId");
        for (ImagemGaleria g : estado.galeria) {
            if (g.galeriaId == galeriaId && g.eventoId == e.eventoId && g.ativo) {
                if (!adm(e, u)) {
                    throw new Falha(2, "Somente o administrador do evento pode remover fotos da galeria.");
                }
                g.ativo = false;
                return ok();
            }
        }
        throw new Falha(2, "Imagem não encontrada.");
    }

    private ImagemGaleria novaImagemGaleria(Evento e, Usuario u, String imagem) {
        ImagemGaleria g = new ImagemGaleria();
        g.galeriaId = Estado.proximoId(estado.galeria, i -> i.galeriaId);
        g.eventoId = e.eventoId;
        g.usuarioId = u.usuarioId;
        g.imagemURL = imagem;
        g.dataCriacao = Estado.agora();
        estado.galeria.add(g);
        return g;
    }

    // ---------------------------------------------------------------- pesquisa

    /** Status 208 (a warning) when the event has no survey. */
    private JsonObject getPesquisas(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        List<Pesquisa> pesquisas = filtrar(estado.pesquisas, ps -> ps.eventoId == e.eventoId);
        if (pesquisas.isEmpty()) {
            throw new Falha(208, "Nenhuma pesquisa cadastrada para este evento.");
        }
        pesquisas.sort(Comparator.comparingLong(ps -> ps.pesquisaId));
        JsonObject r = ok();
        r.addProperty("total", pesquisas.size());
        r.add("pesquisas", array(pagina(pesquisas, p.inteiro("inicio", -1), p.inteiro("fim", -1)), ps -> pesquisa(ps, u)));
        return r;
    }

    /**
     * respostas: JSON array of {perguntaId, respostaAberta, opcaoRespostaFechadaId}, one per
     * question; closed questions need one of their options, open ones a text. Once per user.
     */
    private JsonObject responderPesquisa(Parametros p) throws Falha {
        Usuario u = autenticar(p);
        Evento e = evento(u, p.longo("eventoId"));
        long pesquisaId = p.longo("pesquisaId");
        Pesquisa pesquisa = null;
        for (Pesquisa ps : estado.pesquisas) {
            if (ps.pesquisaId == pesquisaId && ps.eventoId == e.eventoId) {
                pesquisa = ps;
            }
        }
        if (pesquisa == null) {
            throw new Falha(2, "Pesquisa não encontrada.");
        }
        if (!respostas(pesquisa, u).isEmpty()) {
            throw new Falha(2, "Você já respondeu esta pesquisa.");
        }
        Map<Long, JsonObject> enviadas = new HashMap<>();
        try {
            for (JsonElement item : JsonParser.parseString(p.obrigatorio("respostas")).getAsJsonArray()) {
                JsonObject o = item.getAsJsonObject();
                enviadas.put(o.get("perguntaId").getAsLong(), o);
            }
        } catch (RuntimeException ex) {
            throw new Falha(2, "Respostas inválidas.");
        }
        List<RespostaPesquisa> novas = new ArrayList<>();
        for (Pergunta pergunta : pesquisa.perguntas) {
            JsonObject o = enviadas.get(pergunta.perguntaId);
            RespostaPesquisa resposta = new RespostaPesquisa();
            resposta.usuarioId = u.usuarioId;
            resposta.pesquisaId = pesquisa.pesquisaId;
            resposta.perguntaId = pergunta.perguntaId;
            if (fechada(pergunta)) {
                long opcaoId = o == null || !o.has("opcaoRespostaFechadaId") ? 0 : o.get("opcaoRespostaFechadaId").getAsLong();
                boolean valida = false;
                for (Opcao opcao : pergunta.opcoesResposta) {
                    valida |= opcao.opcaoId == opcaoId;
                }
                if (!valida) {
                    throw new Falha(2, "Escolha uma opção para a pergunta \"" + pergunta.titulo + "\".");
                }
                resposta.opcaoId = opcaoId;
            } else {
                JsonElement texto = o == null ? null : o.get("respostaAberta");
                if (texto == null || texto.isJsonNull() || texto.getAsString().trim().isEmpty()) {
                    throw new Falha(2, "Responda a pergunta \"" + pergunta.titulo + "\".");
                }
                resposta.respostaAberta = texto.getAsString().trim();
            }
            novas.add(resposta);
        }
        estado.respostasPesquisa.addAll(novas);
        return ok();
    }

    private JsonObject pesquisa(Pesquisa ps, Usuario u) {
        Map<Long, RespostaPesquisa> respostas = new HashMap<>();
        for (RespostaPesquisa r : respostas(ps, u)) {
            respostas.put(r.perguntaId, r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("pesquisaId", ps.pesquisaId);
        o.addProperty("titulo", ps.titulo);
        o.addProperty("isJaRespondida", !respostas.isEmpty());
        o.add("perguntas", array(ps.perguntas, pergunta -> {
            JsonObject q = new JsonObject();
            q.addProperty("perguntaId", pergunta.perguntaId);
            q.addProperty("titulo", pergunta.titulo);
            q.addProperty("tipoPergunta", pergunta.tipoPergunta);
            RespostaPesquisa r = respostas.get(pergunta.perguntaId);
            if (r != null && r.opcaoId > 0) {
                q.addProperty("respostaFechada", String.valueOf(r.opcaoId));
            }
            if (r != null) {
                colocar(q, "respostaAberta", r.respostaAberta);
            }
            q.add("opcoesResposta", array(pergunta.opcoesResposta, opcao -> {
                JsonObject op = new JsonObject();
                op.addProperty("opcaoId", opcao.opcaoId);
                op.addProperty("titulo", opcao.titulo);
                colocar(op, "opcaoImagemURL", url(opcao.opcaoImagemURL));
                op.addProperty("opcaoImagemWidth", opcao.opcaoImagemWidth);
                op.addProperty("opcaoImagemHeight", opcao.opcaoImagemHeight);
                return op;
            }));
            return q;
        }));
        return o;
    }

    private List<RespostaPesquisa> respostas(Pesquisa ps, Usuario u) {
        return filtrar(estado.respostasPesquisa, r -> r.pesquisaId == ps.pesquisaId && r.usuarioId == u.usuarioId);
    }

    private static boolean fechada(Pergunta pergunta) {
        return pergunta.tipoPergunta != null && pergunta.tipoPergunta.toUpperCase().startsWith("RESPOSTA_FECHADA");
    }

    // ---------------------------------------------------------------- common rules

    /** The token must be one that login issued to the user of the given cpf. */
    private Usuario autenticar(Parametros p) throws Falha {
        Long usuarioId = p.vazio("token") ? null : estado.tokens.get(p.texto("token").trim());
        if (usuarioId == null) {
            throw new Falha(1, "Sua sessão expirou. Entre novamente.");
        }
        Usuario u = usuarioPorId(usuarioId);
        if (p.vazio("cpf") || !somenteNumeros(u.cpf).equals(somenteNumeros(p.texto("cpf")))) {
            throw new Falha(1, "Sua sessão expirou. Entre novamente.");
        }
        return u;
    }

    private Usuario usuarioPorCpf(String cpf, String mensagem) throws Falha {
        for (Usuario u : estado.usuarios) {
            if (somenteNumeros(u.cpf).equals(somenteNumeros(cpf))) {
                return u;
            }
        }
        throw new Falha(2, mensagem);
    }

    private Usuario usuarioPorId(long usuarioId) {
        for (Usuario u : estado.usuarios) {
            if (u.usuarioId == usuarioId) {
                return u;
            }
        }
        throw new IllegalStateException("Usuário " + usuarioId + " não existe nos dados.");
    }

    private Evento eventoPorId(long eventoId) {
        for (Evento e : estado.eventos) {
            if (e.eventoId == eventoId) {
                return e;
            }
        }
        return null;
    }

    /** An event the user takes part in. */
    private Evento evento(Usuario u, long eventoId) throws Falha {
        Evento e = eventoPorId(eventoId);
        if (e == null || !participa(e, u)) {
            throw new Falha(2, "Evento não encontrado.");
        }
        return e;
    }

    private static boolean participa(Evento e, Usuario u) {
        return e != null && (e.participantes.contains(u.usuarioId) || adm(e, u));
    }

    private static boolean adm(Evento e, Usuario u) {
        return e.administradores.contains(u.usuarioId);
    }

    /** An active wall item the user may see, of event e (or of any of the user's events when null). */
    private ItemMural itemMural(Usuario u, Evento e, long muralId) throws Falha {
        for (ItemMural m : estado.mural) {
            if (m.muralId == muralId && visivel(m, u)
                    && (e == null ? participa(eventoPorId(m.eventoId), u) : m.eventoId == e.eventoId)) {
                return m;
            }
        }
        throw new Falha(2, "Post não encontrado.");
    }

    private static boolean visivel(ItemMural m, Usuario u) {
        return m.ativo && (m.usuarioId == u.usuarioId || !Estado.data(m.dataExibicao).isAfter(LocalDateTime.now()));
    }

    private Comentario comentario(long postId) throws Falha {
        for (Comentario c : estado.comentarios) {
            if (c.postId == postId && c.ativo) {
                return c;
            }
        }
        throw new Falha(2, "Comentário não encontrado.");
    }

    private Comentario comentarioDo(ItemMural m, long postId) throws Falha {
        Comentario c = comentario(postId);
        if (c.muralId != m.muralId) {
            throw new Falha(2, "Comentário não encontrado.");
        }
        return c;
    }

    /** The author, or the event's admin (the app offers them edit and delete of every post and comment). */
    private static void autor(long autorId, Evento e, Usuario u, String mensagem) throws Falha {
        if (autorId != u.usuarioId && !adm(e, u)) {
            throw new Falha(2, mensagem);
        }
    }

    private static String dataValida(String texto) throws Falha {
        try {
            return Estado.data(texto).format(Estado.FORMATO);
        } catch (DateTimeParseException e) {
            throw new Falha(2, "Data inválida: " + texto);
        }
    }

    private static String somenteNumeros(String texto) {
        return texto == null ? "" : texto.replaceAll("\\D", "");
    }

    /** The entries of the list that meet the condition, in the list's order. */
    private static <T> List<T> filtrar(List<T> lista, Predicate<T> condicao) {
        List<T> filtrados = new ArrayList<>();
        for (T item : lista) {
            if (condicao.test(item)) {
                filtrados.add(item);
            }
        }
        return filtrados;
    }

    /** [inicio, fim) of the list; the whole list when inicio is negative, up to the end when fim is. */
    private static <T> List<T> pagina(List<T> lista, int inicio, int fim) {
        if (inicio < 0) {
            return lista;
        }
        int ate = fim < 0 ? lista.size() : Math.min(fim, lista.size());
        return inicio >= ate ? new ArrayList<>() : lista.subList(inicio, ate);
    }

    private static <T> JsonArray array(List<T> lista, Function<T, JsonObject> conversor) {
        JsonArray array = new JsonArray();
        for (T item : lista) {
            array.add(conversor.apply(item));
        }
        return array;
    }

    /** Adds the key only when there is a value (the app takes a present key as a value). */
    private static void colocar(JsonObject o, String chave, String valor) {
        if (valor != null) {
            o.addProperty(chave, valor);
        }
    }

    /** A file name becomes http://HOST:PORT/arquivos/NAME; a full URL stays as it is. */
    private String url(String nome) {
        if (nome == null || nome.isEmpty()) {
            return null;
        }
        return nome.startsWith("http://") || nome.startsWith("https://") ? nome : enderecoServidor.get() + "/arquivos/" + nome;
    }
}
