package br.com.dorvolix.eventostim.util;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener of MaskEditText: only digits are typed, the mask's separators are put back by its
 * TextWatcher. The input type brings up the numeric keyboard.
 */
public class KeyListenerNumber extends NumberKeyListener {

    private static final char[] DIGITOS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    @Override
    protected char[] getAcceptedChars() {
        return DIGITOS;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }
}
