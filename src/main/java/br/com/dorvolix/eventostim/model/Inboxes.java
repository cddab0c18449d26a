/*
 * Bundles a list of Inbox items with a separate int total; the total is set on its own and is not
 * computed from the list's size.
 */
package br.com.dorvolix.eventostim.model;

import java.util.List;

public class Inboxes {

    private List<Inbox> listaInbox;
    private int total;

    public List<Inbox> getListaInbox() {
        return listaInbox;
    }

    public void setListaInbox(List<Inbox> listaInbox) {
        this.listaInbox = listaInbox;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
