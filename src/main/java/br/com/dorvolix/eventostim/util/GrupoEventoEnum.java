/*
 * Lists the three event groups, each with a display label and a numeric id from 0 to 2.
 */
package br.com.dorvolix.eventostim.util;

public enum GrupoEventoEnum {
    EM_ANDAMENTO("Eventos hoje", 0),
    PROXIMOS("Próximos eventos", 1),
    ENCERRADOS("Eventos encerrados", 2);

    private String grupo;
    private int id;

    GrupoEventoEnum(String grupo, int id){
        this.grupo = grupo;
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public String getGrupo(){
        return grupo;
    }

    /**
     * Scans values() in order for a matching id. Any other id, such as 3 or -1, yields null, which
     * callers must check.
     */
    public static GrupoEventoEnum getEnumPeloId(int grupoId){
        for (GrupoEventoEnum grupoEvento : GrupoEventoEnum.values()) {
            if(grupoEvento.getId() == grupoId) {
                return grupoEvento;
            }
        }
        return null;
    }
}
