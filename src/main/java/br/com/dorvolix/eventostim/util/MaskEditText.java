/*
 * An EditText that keeps only digits and reformats them into a mask layout as the user types. init
 * builds the TextWatcher and then calls setMask, which stores the mask, gets the maximum digit
 * count from Util, limits input through KeyListenerNumber, clears the text and reattaches the
 * watcher. The public mask constants are layouts such as CPF_MASK that callers pass to init or
 * setMask.
 */
package br.com.dorvolix.eventostim.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class MaskEditText extends EditText {

    private TextWatcher textWatcher;
    private int tamanhoMaximo;
    private int tamanhoMascara;
    private String mascara;
    /**
     * Set just before the watcher's own setText, so the nested afterTextChanged call it triggers
     * returns at once instead of formatting again.
     */
    private boolean isUpdating;

    /**
     * Máscara para validação do CPF.
     */
    public static String CPF_MASK = "   .   .   -  ";

    /**
     * Máscara para validação de CEP.
     */
    public static String CEP_MASK = "     -   ";

    /**
     * Máscara para validação de Telefone.
     */
    public static String TELEFONE_MASK = "(  )    -     ";

    /**
     * Máscara para validação do CNPJ.
     */
    public static String CNPJ_MASK = "  .   .   /    -  ";

    /**
     * Máscara para validação de data.
     */
    public static String DATA_MASK = "  /  /    ";

    /**
     * Máscara para validação de data de validade do cartão.
     */
    public static String VALIDADE_CARTAO_MASK = "  /    ";

    public MaskEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called after construction; the constructor attaches no watcher, so input is not
     * formatted until this runs.
     */
    public void init(String mascara) {
        Log.d("MaskEditText", "init - " + mascara);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = s.toString();
                    if (isUpdating) {
                        isUpdating = false;
                        return;
                    } else {
                        // Non-digits are dropped and the rest capped at tamanhoMaximo; for
                        // example, if the mask allows eleven digits, a twelfth typed digit is
                        // discarded.
                        String str = text.replaceAll("[^0-9]*", "");
                        if (str.length() > tamanhoMaximo) {
                            str = str.substring(0, tamanhoMaximo);
                        }
                        String preenchimento = "";
                        // An empty digit string leaves the field empty instead of showing a padded
                        // mask.
                        if(str.length() > 0){
                            preenchimento = Util.padString(str, tamanhoMaximo, Util.posicaoSeparadoresTexto(MaskEditText.this.mascara));
                        }
                        // The flag must be set before setText, because setText fires
                        // afterTextChanged again synchronously.
                        isUpdating = true;
                        setText(preenchimento);
                        // Puts the cursor after the formatted text.
                        setSelection(preenchimento.length());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        };

        setMask(mascara);
    }

    public void setMask(String mascara) {
        Log.d("MaskEditText", "changeMask - " + mascara);
        try {
            // The watcher is detached first so the setText("") below does not run a formatting
            // pass; on the first call from init it is not yet registered and removal does nothing.
            removeTextChangedListener(textWatcher);
            this.mascara = mascara;
            this.tamanhoMascara = mascara.length();
            this.tamanhoMaximo = Util.tamanhoMaximo(mascara);
            // The key listener is replaced on every mask change; its input limits come from
            // KeyListenerNumber.
            setKeyListener(new KeyListenerNumber());
            setText("");
            addTextChangedListener(textWatcher);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMascara(){
        return mascara;
    }

}
