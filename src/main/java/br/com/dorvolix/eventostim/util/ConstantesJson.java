/*
 * Names the JSON field keys exchanged with the API, plus one success code and one separator. Each
 * value must match the server's key exactly, including case, so changing a value breaks that field
 * while renaming the constant does not. Several names differ from their keys: EVENTOS_EM_ANDAMENTO
 * maps to eventosDeHoje and FLAG_VIDEO to videoOK.
 */
package br.com.dorvolix.eventostim.util;

public class ConstantesJson {

    /**
     * Same value, 0, as Constantes.STATUS_OK; both stand for a successful result.
     */
    public static final int RETORNO_SUCESSO = 0;
    public static final String USUARIO_ID = "usuarioId";

    public static final String SENHA = "senha";
    public static final String NOME = "nome";
    public static final String EMAIL = "email";

    public static final String SENHA_ATUAL = "senhaAtual";
    public static final String SENHA_NOVA = "senhaNova";
    public static final String TOKEN = "token";
    /**
     * Erro reads the status, mensagemErro and mensagem fields through its own string literals, not
     * through these constants, so a change here must also be made there.
     */
    public static final String STATUS = "status";
    public static final String MENSAGEM_ERRO = "mensagemErro";
    /**
     * The URL keys follow no single pattern: fotoUsuarioURL, urlFoto, imagemURL, url, videoURL and
     * opcaoImagemURL each keep their own spelling and case.
     */
    public static final String URL_FOTO_USUARIO = "fotoUsuarioURL";
    public static final String URL_FOTO = "urlFoto";
    public static final String ID = "id";
    public static final String TP_IMPORTACAO = "tipoImportacao";
    public static final String ARQUIVO = "arquivo";

    public static final String IMAGEM_URL = "imagemURL";
    public static final String URL = "url";
    /**
     * The same event id appears under two spellings, eventoId and evento-id, so the right one must
     * be picked for each use.
     */
    public static final String EVENTO_ID = "eventoId";
    public static final String EVENTO_ID_GET = "evento-id";
    public static final String ORDEM = "ordem";
    public static final String NOME_IMAGEM = "nomeImagem";
    public static final String TOTAL = "total";
    public static final String TITULO = "titulo";
    public static final String RESUMO_DESC = "resumoDescricao";
    public static final String DESCRICAO = "descricao";
    public static final String DATA_EXIBICAO = "dataExibicao";
    public static final String USUARIO_CURTIU = "isUsuarioCurtiu";
    public static final String EVENTOS_EM_ANDAMENTO = "eventosDeHoje";
    public static final String EVENTOS_ENCERRADOS = "eventosPassados";
    public static final String EVENTOS_PROXIMOS = "eventosProximos";
    public static final String TIPO_LINK = "tipoLink";
    public static final String GALERIA_ID = "galeriaId";
    public static final String LISTA_INFO_UTEIS = "informacoes";
    public static final String AGENDAS = "agendas";
    public static final String DATA_INICIO = "dataInicio";
    public static final String DATA_FIM = "dataFim";
    public static final String ENDERECO = "endereco";
    public static final String MENSAGEM = "mensagem";
    public static final String DETALHES = "detalhes";
    public static final String PESQUISAS = "pesquisas";
    public static final String DETALHE_ID = "detalheId";
    /**
     * Paging uses three pairs of bounds under different keys: inicioItem/fimItem,
     * inicioPost/fimPost and inicio/fim.
     */
    public static final String INICIO_ITEM = "inicioItem";
    public static final String FIM_ITEM = "fimItem";
    public static final String MURAL_ID = "muralId";
    public static final String PESQUISA_ID = "pesquisaId";
    public static final String POST_ID = "postId";
    public static final String LISTA_INBOX = "inboxes";
    public static final String GUIAS = "guias";
    public static final String TIPO_IMAGEM = "tipoImagem";
    public static final String GUIA_ID = "guiaId";
    public static final String INBOX_ID = "inboxId";
    public static final String OPCAO_IMAGEM_URL = "opcaoImagemURL";
    public static final String ATIVIDADE_ID = "atividadeId";
    public static final String NOME_USUARIO = "nomeUsuario";
    public static final String DATA_PUBLICACAO = "dataPublicacao";
    /**
     * CHAVA_ANTIGA holds chaveAntiga, the key paired with chave on the next line; the constant's
     * name and its key are spelled differently.
     */
    public static final String CHAVA_ANTIGA = "chaveAntiga";
    public static final String CHAVE = "chave";
    public static final String NOME_APARELHO = "nomeAparelho";
    public static final String TP_APARELHO = "tipoAparelho";
    /**
     * Boolean-style fields carry an is prefix, as in isPermitidoComentarios, isPermitidoCurtidas,
     * isAdmEvento, isUsuarioCurtiu and isJaRespondida, while the ativar keys below have none.
     */
    public static final String PERMITIDO_COMENTARIO = "isPermitidoComentarios";
    public static final String PERMITE_CURTIDAS = "isPermitidoCurtidas";
    public static final String CURTIDAS = "curtidas";
    public static final String DATA_CRIACAO = "dataCriacao";
    public static final String IS_ADM_EVENTO = "isAdmEvento";
    public static final String ATIVAR_COMENTARIOS = "ativarComentarios";
    public static final String ATIVAR_CURTIDAS = "ativarCurtidas";
    public static final String ATIVAR_NOTIFICACOES = "ativarNotificacao";
    public static final String URL_VIDEO = "videoURL";
    public static final String THUMBNAIL_VIDEO = "videoThumbnail";
    public static final String FLAG_VIDEO = "videoOK";
    public static final String ITENS_MURAL = "itensMurais";
    public static final String POSTS = "posts";
    public static final String TOTAL_POSTS = "totalPosts";
    public static final String TOTAL_CURTIDAS = "totalCurtidas";
    /**
     * Unlike its neighbours, this value is a single slash rather than a field name.
     */
    public static final String SEPARADOR = "/";
    public static final String CPF = "cpf";
    public static final String INICIO_POST = "inicioPost";
    public static final String FIM_POST = "fimPost";
    public static final String INICIO_PAGINACAO = "inicio";
    public static final String FIM_PAGINACAO = "fim";

    public static final String EXCLUIR_IMAGEM = "excluirImagem";
    public static final String EXCLUIR_VIDEO = "excluirVideo";
    public static final String TOTAL_INATIVOS = "totalInativos";

    public static final String IMAGENS = "imagens";

    public static final String TP_PESQUISA = "tipoPesquisa";
    public static final String RESPOSTA_FECHADA = "respostaFechada";
    public static final String RESPOSTA_ABERTA = "respostaAberta";
    /**
     * The key is isJaRespondida, not isRespondida.
     */
    public static final String IS_RESPONDIDA = "isJaRespondida";

    public static final String OPCOES_RESPOSTA = "opcoesResposta";
    public static final String OPCAO_ID = "opcaoId";
    public static final String OPCAO_RESPOSTA_FECHADA = "opcaoRespostaFechadaId";
    public static final String RATE = "rate";

}
