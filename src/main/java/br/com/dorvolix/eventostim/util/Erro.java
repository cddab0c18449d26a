package br.com.dorvolix.eventostim.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.Popup;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.model.response.DefaultResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe Erro utilizada para estruturar as possíveis exibições de mensagem
 * ao usuário final vindas dos retornos da API (Aviso, Erro ou Falha Interna).
 */
public class Erro {

    private static View view;

    public static boolean verificaRetornoApi(DefaultResponse defaultResponse, Activity activity, MyCallback mc) {

        try {
            return Erro.tratarCodigoDeRetorno(defaultResponse, null, activity, mc);
        } catch (JSONException e) {
            return false;
        }
    }

    private static boolean tratarCodigoDeRetorno(DefaultResponse defaultResponse, JSONObject jObj, Activity activity, MyCallback mc) throws JSONException {

        boolean retorno;
        int status;

        if(jObj==null)
            status = defaultResponse.getStatus();
        else
            status = getStatusRetorno(jObj);

        if (status == Constantes.STATUS_TOKEN_EXPIRADO) {
            Helper.solicitarLogin((FragmentActivity) activity, mc);
            retorno = false;
        } else if (status > Constantes.STATUS_TOKEN_EXPIRADO && status < Constantes.RANGE_INICIAL_AVISO) {
            showMensagemErro(activity, (jObj != null ? jObj.getString("mensagemErro") : defaultResponse.getMensagemErro()));
            retorno = false;
        } else if (status >= Constantes.RANGE_INICIAL_AVISO) {
            new Popup(activity).showPopUpMensagemAviso((jObj != null ? jObj.getString("mensagem") : defaultResponse.getMensagem()));
            retorno = false;
        } else if (status == -1) {
            showMensagemErro(activity, activity.getString(R.string.erro_generico));
            retorno = false;
        } else {
            retorno = true;
        }
        return retorno;
    }

    /**
     * Método responsável por decidir se as informações obtidas do JSON serão ou não exibidas
     * ao usuário, de acordo com o código de retorno.
     * @param resultado - resultado obtido do WS convertido em JSON
     * @param activity - tela atual
     */
    public static boolean verificaRetornoApi(String resultado, Activity activity, MyCallback mc) {

        try {
            JSONObject jObject = new JSONObject(resultado);

            return Erro.tratarCodigoDeRetorno(null, jObject, activity, mc);

        } catch (Exception e) {
            showMensagemErro(activity);
            return false;
        }
    }

    /**
     * Método responsável por obter o código de retorno enviado do
     * WS. Como, por padrão, todo retorno da API vem acompanhado de
     * um código (status), consideramos como um erro
     * interno caso este não seja encontrado no JSONObject.
     */
    private static int getStatusRetorno(JSONObject json) throws JSONException {
        int retorno;

        if (json.has(ConstantesJson.STATUS)) {
            retorno = json.getInt(ConstantesJson.STATUS);
        } else {
            retorno = -1;
        }
        return retorno;
    }

    public static String getRetornoApi(String resultado, Activity activity) {
        JSONObject jObject;
        int status;
        String mensagem = null;
        try {
            jObject = new JSONObject(resultado);
            status = getStatusRetorno(jObject);
            if (status > 0) {
                mensagem = jObject.getString(status >= Constantes.RANGE_INICIAL_AVISO ? "mensagem" : "mensagemErro");
            } else if (status == -1) {
                mensagem = activity.getString(R.string.erro_generico);
            }

        } catch (JSONException e) {
            Log.e("Erro", e.getMessage());
            mensagem = activity.getString(R.string.erro_generico);
            e.printStackTrace();
        } catch (Exception e) {
            mensagem = activity.getString(R.string.erro_generico);
            e.printStackTrace();
        }

        return mensagem;
    }

    public static void showMensagemErro(Activity activity) {
        showMensagemErro(activity, true, null);
    }

    public static void showMensagemErro(Activity activity, String mensagem) {
        showMensagemErro(activity, false, mensagem);
    }

    public static void showMensagemErro(Activity activity, boolean mensagemPadrao, String mensagemPredefinida) {
        try {
            if (mensagemPadrao || mensagemPredefinida == null) {
                showPopUpMensagem(activity, activity.getResources().getString(R.string.erro_generico));
            } else {
                showPopUpMensagem(activity, mensagemPredefinida);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Método A ser utilizado nos serviços em que esteja configurado um onFailure
     *
     * @param e
     * @param activity
     */
    public static void showMessageFailure(Exception e, FragmentActivity activity) {
        e.printStackTrace();
        if (e instanceof SecurityException) {
            showMensagemErro(activity, activity.getString(R.string.erro_autenticacao));
        } else {
            showMensagemErro(activity);
        }
    }

    public static void showPopUpMensagem(Context context, String erro) {
        try {

            view = LayoutInflater.from(context).inflate(R.layout.popup_erro, null);
            final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
            mAlertDialog.setView(view);
            Erro.showPopUpMensagem(mAlertDialog, erro);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showPopUpMensagem(AlertDialog.Builder builder, String erro) throws Exception {
        TextView mensagem = view.findViewById(R.id.mensagem);
        mensagem.setText(erro);
        setPosicaoImagens();
        AlertDialog mAlertDialog = builder.show();
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setListenerBotaoNeutro(mAlertDialog);
        // The popup is set up, so the field no longer keeps its view (and its activity) alive.
        view = null;
    }

    /**
     * Configura o botão para fechamento do popup
     */
    private static void setListenerBotaoNeutro(final AlertDialog mAlertDialog) {
        view.findViewById(R.id.btnFechar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Configura a visualização da imagem parte superior do alerta
     *
     */
    private static void setPosicaoImagens() {
        ImageView imagem = view.findViewById(R.id.imagem);
        imagem.bringToFront();
    }
}
