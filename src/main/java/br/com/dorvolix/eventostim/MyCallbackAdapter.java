/*
 * Adds an overload of the callback that also carries an integer type.
 */
package br.com.dorvolix.eventostim;

public interface MyCallbackAdapter extends MyCallback {
    void onResultCallBack(String classe,  boolean sucess ,Object object, int type);
}
