/*
 * Applies an XOR stream transform in the RC4 style, keyed by setKey or the keyed constructor, plus
 * API-level helpers for themed colors and radio drawables. The key must be set before box or
 * unbox, since box rebuilds the 256-entry permutation from chave on every call; each call restarts
 * the keystream, so unbox on box output restores the input.
 */
package br.com.dorvolix.eventostim.util;

import android.content.Context;
import android.os.Build;
import android.widget.RadioButton;

import br.com.dorvolix.eventostim.R;

import java.security.InvalidKeyException;

public class Utils {

    private char[] chave;
    private int[] sbox;
    private static final int LENGTH = 256;

    public Utils(String key) throws InvalidKeyException {
        setKey(key);
    }

    public Utils() {
    }

    /**
     * XOR with an identical keystream undoes itself, so decrypting is the same operation.
     */
    public char[] unbox(char[] cipherText) {
        return box(cipherText);
    }

    public char[] box(char[] plainText) {
        // A null chave, as left by the no-argument constructor, fails when initSBox reads
        // key.length.
        sbox = initSBox(chave);

        char[] cipherText = new char[plainText.length];

        int i = 0, j = 0, k, t;

        for (int nCounter = 0; nCounter < plainText.length; nCounter++) {
            i = (i + 1) % LENGTH;
            j = (j + sbox[i]) % LENGTH;

            swap(i, j, sbox);

            t = (sbox[i] + sbox[j]) % LENGTH;
            k = sbox[t];

            // The keystream byte is 0..255, so a char above 255 keeps its high byte unchanged.
            cipherText[nCounter] = (char) (k ^ (int) plainText[nCounter]);
        }
        return cipherText;
    }

    private int[] initSBox(char[] key) {

        int sbox[] = new int[LENGTH];

        for (int i = 0; i < LENGTH; i++) {
            sbox[i] = i;
        }

        int j = 0;

        for (int i = 0; i < LENGTH; i++) {
            // Each position mixes in one key char, cycling the key; an empty key throws
            // ArithmeticException here.
            j = (j + sbox[i] + key[i % key.length]) % LENGTH;
            swap(i, j, sbox);
        }

        return sbox;
    }

    private void swap(int i, int j, int[] sbox) {

        int temp = sbox[i];
        sbox[i] = sbox[j];
        sbox[j] = temp;
    }

    public void setKey(String s) throws InvalidKeyException {
        chave = s.toCharArray();
    }

    public static int getColor(int id, Context context){
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getResources().getColor(id, context.getTheme());
        } else {
            color = context.getResources().getColor(id);
        }
        return color;
    }
    public static void setDrawable(RadioButton btnRadio, Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnRadio.setButtonDrawable(context.getResources().getDrawable(R.drawable.radio_selector, context.getTheme()));
        } else {
            btnRadio.setButtonDrawable(context.getResources().getDrawable(R.drawable.radio_selector));
        }
    }

}
