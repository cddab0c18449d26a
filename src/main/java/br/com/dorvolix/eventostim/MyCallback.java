/*
 * Reports which class finished, whether it succeeded, and an optional result object.
 */
package br.com.dorvolix.eventostim;

public interface MyCallback {

    void onResultCallBack(String classe, boolean sucesso, Object object);
}
