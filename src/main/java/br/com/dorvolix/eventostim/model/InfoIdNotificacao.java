/*
 * Wraps an InfoAparelho together with an int isRefreshToken in a Serializable holder.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;

public class InfoIdNotificacao implements Serializable {

    InfoAparelho infoAparelho;
    /**
     * This is an int, not a boolean, so it defaults to 0 and accepts any value; both fields have
     * package access.
     */
    int isRefreshToken;

    public InfoAparelho getInfoAparelho() {
        return infoAparelho;
    }

    public void setInfoAparelho(InfoAparelho infoAparelho) {
        this.infoAparelho = infoAparelho;
    }

    public int getIsRefreshToken() {
        return isRefreshToken;
    }

    public void setIsRefreshToken(int isRefreshToken) {
        this.isRefreshToken = isRefreshToken;
    }
}
