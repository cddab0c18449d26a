/*
 * Lists the event sections, each with a link type code, a display label and a numeric id, and
 * finds a section by id or by link type.
 */
package br.com.dorvolix.eventostim.util;

public enum ItensEventoEnum {
    AGENDA("AGENDA", "Agenda", 0),
    MURAL("MURAL", "Mural", 1),
    /**
     * The link type here is INFORMACOES_UTEIS, not the constant's name, so lookups by link type
     * must use that text.
     */
    INFO_UTEIS("INFORMACOES_UTEIS", "Informações úteis", 2),
    GUIA_DESTINOS("GUIA_DESTINOS", "Guia de destinos", 3),
    GALERIA("GALERIA", "Galeria", 4),
    INBOX("INBOX", "Inbox", 5),
    PESQUISA("PESQUISA", "Pesquisa", 6),
    POST("POST", "Post", 7),
    EVENTO("EVENTO", "Evento", 8);

    private String tpLink;
    private String descricao;
    private int id;

    ItensEventoEnum(String tpLink, String descricao, int id) {
        this.tpLink = tpLink;
        this.descricao = descricao;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getTpLink() {
        return tpLink;
    }

    /**
     * Linear search over the nine values; any id outside 0 to 8 returns null.
     */
    public static ItensEventoEnum getEnumPeloId(int id){
        for(ItensEventoEnum iee: ItensEventoEnum.values()){
            if(iee.getId() == id){
                return iee;
            }
        }
        return null;
    }

    /**
     * Comparison ignores case, so "agenda" finds AGENDA; null or unknown text returns null.
     */
    public static ItensEventoEnum getEnumPeloTpLink(String tpLink){
        for(ItensEventoEnum iee: ItensEventoEnum.values()){
            if(iee.getTpLink().equalsIgnoreCase(tpLink)){
                return iee;
            }
        }
        return null;
    }


}
