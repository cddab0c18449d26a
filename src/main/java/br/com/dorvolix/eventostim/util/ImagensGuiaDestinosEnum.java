/*
 * Pairs each destination-guide image file name with a numeric id and looks a constant up by file
 * name.
 */
package br.com.dorvolix.eventostim.util;

public enum ImagensGuiaDestinosEnum {

    GUIA_DICAS("guia_dicas.png", 0),
    GUIA_INFO("guia_info.png", 1),
    GUIA_ONDE_IR("guia_onde_ir.png", 2),
    GUIA_PONTOS_TURISTICOS("guia_pontos_turisticos.png", 3),
    GUIA_RESTAURANTES("guia_restaurantes.png", 4);

    private String nome;
    private int id;

    ImagensGuiaDestinosEnum(String nome, int id) {
        this.nome = nome;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    /**
     * Exact, case-sensitive match on the file name; an unknown or null name returns null.
     */
    public static ImagensGuiaDestinosEnum getEnumPeloNome(String nome){
        for(ImagensGuiaDestinosEnum igde: ImagensGuiaDestinosEnum.values()){
            if(igde.getNome().equals(nome)){
                return igde;
            }
        }
        return null;
    }




}
