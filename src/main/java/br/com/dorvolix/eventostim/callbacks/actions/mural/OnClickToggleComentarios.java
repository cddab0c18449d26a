/*
 * Callback for toggling the comments of the row at an adapter position.
 */
package br.com.dorvolix.eventostim.callbacks.actions.mural;

public interface OnClickToggleComentarios {

    void toogle(int adapterPosition);
}
