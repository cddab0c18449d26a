/*
 * Holds one process-wide integer counter that is created lazily on the first getInstance call;
 * callers can read it, overwrite it, or pre-increment it to get the next value, which starts at 1
 * after the default 0.
 */
package br.com.dorvolix.eventostim;

public final class IdFragmentSingleton {
    private int idFragment;

    private static IdFragmentSingleton instance;

    public static IdFragmentSingleton getInstance(){
        if(instance == null) {
            instance = new IdFragmentSingleton();
        }
        return instance;
    }

    public int getIdFragment() {
        return idFragment;
    }

    public void setIdFragment(int idFragment) {
        this.idFragment = idFragment;
    }

    public int incrementeIdFragment() {
        return ++idFragment;
    }
}
