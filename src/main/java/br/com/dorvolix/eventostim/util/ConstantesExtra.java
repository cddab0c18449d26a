/*
 * Holds keys for values passed between screens, plus request codes that tell apart camera and
 * gallery results.
 */
package br.com.dorvolix.eventostim.util;

public class ConstantesExtra {

    public static final String POST = "post";
    public static final String GUIA_DESTINO_OPCAO_SELECIONADA = "guiaDestinosSelecionado";

    public static final String ATIVIDADE_SELECIONADA = "atividade_selecionada";
    public static final String ORIGEM_CADASTRO = "origem_cadastro";
    public static final String COMENTARIO = "comentario";
    public static final String INBOX_SELECIONADO = "inbox_selecionado";
    /**
     * The four codes 111, 222, 333 and 444 differ from each other and from the 200 and 300 in
     * Constantes, so each returned code maps to one request.
     */
    public static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 333;
    public static final int GALERIA_IMAGENS = 222;
    public static final int GALERIA_VIDEO = 444;
    public static final int TIRA_FOTO = 111;
    public static final String IMAGENS_GALERIA = "imagens";
    public static final String ORIGEM_INCLUSAO = "origem_inclusao";
    public static final String CPF = "cpf";

}
