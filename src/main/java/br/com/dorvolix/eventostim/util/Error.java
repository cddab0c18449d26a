/*
 * Holds one message, its kind and the screen to show it on, and displays it as a popup. ERRO uses
 * the error popup and anything else uses a warning popup, and a missing message falls back to
 * Erro's generic error.
 */
package br.com.dorvolix.eventostim.util;

import android.app.Activity;

import br.com.dorvolix.eventostim.Popup;

/**
 * Envia erro para a tela
 */

public class Error {

    public enum ErrorType{ AVISO, ERRO};

    private Activity activity;
    private ErrorType errorType;
    private String message;

    public Error(String message, ErrorType errorType, Activity activity){
        this.message = message;
        this.errorType = errorType;
        this.activity = activity;
    }

    /**
     * Leaves message and errorType null, so show takes the non-ERRO path and displays the generic
     * error text.
     */
    public Error(Activity activity){
        this.activity = activity;
    }

    public void show(){
        if(errorType==ErrorType.ERRO)
            new Popup(activity).showPopUpMensagemErro(message);
        else{
            if(message!=null)
                new Popup(activity).showPopUpMensagemAviso(message);
            else
                Erro.showMensagemErro(activity, true, "");
        }
    }

}
