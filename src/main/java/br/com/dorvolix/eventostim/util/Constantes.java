/*
 * Gathers the app's shared fixed values as static finals: keys for preferences, extras and push
 * data, upload and image type tags, page sizes, image and video dimensions, request codes and
 * timeouts. It also holds one private helper that re-decodes mis-read text.
 */
package br.com.dorvolix.eventostim.util;

import java.io.UnsupportedEncodingException;

public class Constantes {
    public static final String CHAVE = "YOUR_16CHAR_KEY_";
    public static final String ISO_8859_1 = "ISO-8859-1";
    public static final String UTF_8 = "UTF-8";
    /**
     * API status codes are read by range in Erro: 0 counts as success, 1 asks the user to log in
     * again, 2 to 199 show an error popup and 200 or more show a warning. RANGE_FINAL_ERRO and
     * RANGE_INICIAL_AVISO mark the edge between the last two bands.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_TOKEN_EXPIRADO = 1;
    public static final String LOGIN = "login";
    public static final String SENHA = "senha";
    public static final String USA_IMAGEM_CACHE = "usaImagemCache";
    public static final String REG_ID_NOTIFICATION_ANTERIOR = "regIdAnterior";
    public static final String REG_ID_NOTIFICATION = "regId";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String IS_REFRESH_REG_ID = "isRefreshRegId";
    /**
     * POST and MURAL share their strings with TIPO_IMAGEM_COMENTARIO and TIPO_IMAGEM_MURAL below.
     * The avatar tag here is FOTO_PERFIL, while TIPO_IMAGEM_AVATAR is AVATAR, so the two sets are
     * not interchangeable.
     */
    public static final String TP_IMPORTACAO_GALERIA = "GALERIA";
    public static final String TP_IMPORTACAO_MURAL = "MURAL";
    public static final String TP_IMPORTACAO_AVATAR = "FOTO_PERFIL";
    public static final String TP_IMPORTACAO_POST = "POST";
    public static final int TAM_MINIMO_SENHA = 6;
    public static final String LISTA_MENSAGENS_PUSH = "lista_mensagens";
    public static final String QTDE_MENSAGENS_PUSH = "qtde_mensagens";
    public static final int RANGE_INICIAL_AVISO = 200;
    public static final int RANGE_FINAL_ERRO = 199;
    public static final int QUANTIDADE_ITENS_PAGINACAO_GALERIA = 40;
    public static final int QUANTIDADE_ITENS_PAGINACAO_INBOX = 50;
    public static final int QUANTIDADE_ITENS_PAGINACAO_CONSULTA_EVENTOS = 30;
    public static final int QUANTIDADE_ITENS_PAGINACAO_GUIA_DESTINOS = 50;
    public static final int QUANTIDADE_ITENS_PAGINACAO_PESQUISA = 5;
    public static final int QUANTIDADE_ITENS_PAGINACAO_POST = 5;
    public static final int QUANTIDADE_ITENS_PAGINACAO_COMENTARIOS_MURAL = 3;
    public static final int QUANTIDADE_ITENS_PAGINACAO_COMENTARIOS_DETALHE = 5;
    public static final int DURACAO_MINIMA_VIDEO = 15;
    public static final String CANCELAR = "Cancelar";
    public static final String ESCOLHER_GALERIA = "Galeria";
    public static final String REMOVER = "Remover";
    public static final String NOTIFICACAO = "notificacao";
    public static final String SHARED_PREFERENCE_NAME = "EVENTOS_TIM";
    public static final String PREFS_LISTA_NOTIFICACOES = "lista_notificacao";
    public static final String ORIGEM_NOTIFICACAO = "origem_notificacao";
    public static final int INICIO_PAGINACAO = 0;
    public static final int INICIO_PAGINACAO_DEFAULT = -1;
    public static final int FIM_PAGINACAO_DEFAULT = -1;
    /**
     * Yes maps to 0 and no to 1, the reverse of a boolean-style 1 for yes.
     */
    public static final int RADIO_SIM = 0;
    public static final int RADIO_NAO = 1;
    public static final String URL = "url";
    public static final String TIPO = "tipo";
    public static final String ROTACAO_90 = "90";
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
    public static final int IMAGEM_FULL_SCREEN = 1;
    public static final int VIDEO_FULL_SCREEN = 2;
    public static final int VIDEO_DISPOSITIVO_FULL_SCREEN = 3;
    public static final String TITULO = "titulo";
    public static final String ORIGEM = "origem";
    public static final String TIPO_IMAGEM = "tipoImagem";
    public static final String TIPO_IMAGEM_COMENTARIO = "POST";
    public static final String TIPO_IMAGEM_MURAL = "MURAL";
    public static final String TIPO_IMAGEM_AVATAR = "AVATAR";
    public static final String TITULO_DETALHE = "Detalhes: ";
    /**
     * These request codes, 200 and 300, differ from the ones in ConstantesExtra (111, 222, 333,
     * 444).
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 200;
    public static final int REQUEST_CAMERA = 300;
    public static final String ROTACAO_270 = "270";
    /**
     * Sizes come in height/width pairs. The general image and the agenda image are both 240 by
     * 400, and the profile photo is a square of 140 by 140.
     */
    public static final int ALTURA_IMAGEM = 240;
    public static final int LARGURA_IMAGEM = 400;
    public static final int ALTURA_IMAGEM_PESQUISA_KITKAT_ABAIXO = 200;
    public static final int ALTURA_FOTO_PERFIL = 140;
    public static final int LARGURA_FOTO_PERFIL = 140;
    public static final int ALTURA_IMAGEM_POST = 460;
    public static final int LARGURA_IMAGEM_POST = 560;
    public static final int ALTURA_IMAGEM_AGENDA = 240;
    public static final int LARGURA_IMAGEM_AGENDA = 400;
    public static final int ALTURA_IMAGEM_FULL = 740;
    public static final int LARGURA_IMAGEM_FULL = 1000;
    public static final int COMPRESSAO_FOTO = 30;
    public static final int TAM_MINIMO_VIDEO = 50000000;
    public static final int HEIGHT_MINIMO_COMPRIMIR_VIDEO = 320;
    public static final int WIDTH_MINIMO_COMPRIMIR_VIDEO = 460;

    public static final int CONNECTION_TIME_OUT = 20 * 1000;

    /**
     * Derived from the connection timeout: 20 * 1000 + 21 * 1000 = 41000. The task limit stays
     * 21000 above the connection limit and follows it if CONNECTION_TIME_OUT changes.
     */
    public static final int ASYNCTASK_TIME_OUT = CONNECTION_TIME_OUT + 21 * 1000;
    public static final String MENSAGEM_PUSH = "message";
    public static final String DEVICE_TYPE = "android";
    public static final String TITLE = "title";

    public static final String KEY = "key";
    public static final String ID = "id";
    public static final String EVENTO_ID = "eventoId";

    /**
     * Takes the string's characters as ISO-8859-1 bytes and decodes those bytes as UTF-8. This
     * restores text whose UTF-8 bytes were read one byte per character; for example, the two
     * characters Ã© become é. A null argument throws NullPointerException, and the catch falls
     * back to an empty value.
     */
    private static String getEncodedString(String s) {
        String valor = "";
        try {
            valor = new String(s.getBytes(ISO_8859_1), UTF_8);

        } catch (UnsupportedEncodingException e) {
            valor = "";
        }
        return valor;
    }
}
