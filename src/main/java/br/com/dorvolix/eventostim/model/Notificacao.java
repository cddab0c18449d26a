/*
 * Push message contents: title, message, a key and the event id. It is Serializable because
 * TIMInstanceIDService puts it as an Intent extra, both in the broadcast and in the notification's
 * LoginActivity intent.
 */
package br.com.dorvolix.eventostim.model;

import java.io.Serializable;

public class Notificacao implements Serializable {

    private String title;
    private String message;
    private String key;
    /**
     * eventoId is a primitive long and reads 0 when never set.
     */
    private long eventoId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getEventoId() {
        return eventoId;
    }

    public void setEventoId(long eventoId) {
        this.eventoId = eventoId;
    }
}
