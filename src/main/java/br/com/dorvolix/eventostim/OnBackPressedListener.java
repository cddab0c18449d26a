/*
 * Lets a component handle a back press and answer with a boolean.
 */
package br.com.dorvolix.eventostim;

public interface OnBackPressedListener {
    public boolean onBackPressed();
}
