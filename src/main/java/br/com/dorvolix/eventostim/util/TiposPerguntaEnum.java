package br.com.dorvolix.eventostim.util;

/**
 * Question types of a survey. tipo is the text sent by the API in Pergunta.tipoPergunta; id is the
 * view type PerguntasAdapter uses to pick the layout.
 */
public enum TiposPerguntaEnum {
    RESPOSTA_ABERTA("RESPOSTA_ABERTA", 0),
    RESPOSTA_FECHADA("RESPOSTA_FECHADA", 1),
    RESPOSTA_FECHADA_COM_IMAGEM("RESPOSTA_FECHADA_COM_IMAGEM", 2);

    private String tipo;
    private int id;

    TiposPerguntaEnum(String tipo, int id) {
        this.tipo = tipo;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Matches tipo ignoring case. An unknown or null type is treated as an open question, so it
     * gets the open-answer layout.
     */
    public static TiposPerguntaEnum getEnumPeloTipo(String tipo) {
        for (TiposPerguntaEnum tipoPergunta : TiposPerguntaEnum.values()) {
            if (tipoPergunta.tipo.equalsIgnoreCase(tipo)) {
                return tipoPergunta;
            }
        }
        return RESPOSTA_ABERTA;
    }
}
