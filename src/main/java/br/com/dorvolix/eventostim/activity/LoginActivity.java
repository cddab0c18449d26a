/*
 * Entry screen that first tries an automatic login and shows the login form only when that attempt
 * does not start or later fails. All outcomes come back through onResultCallBack: a CPF from the
 * password-recovery popup starts EsqueceuSenhaTask, its success shows the email used, and any
 * other successful result is treated as a completed login that stores notification data and opens
 * the menu.
 */
package br.com.dorvolix.eventostim.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.Popup;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.converter.NotificacaoConverter;
import br.com.dorvolix.eventostim.model.Notificacao;
import br.com.dorvolix.eventostim.task.EsqueceuSenhaTask;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.Util;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity implements MyCallback {

    private static final String TAG = "LoginActivity";

    private Login login;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login = new Login(this, false, this);
        // When the automatic attempt starts, the form is not inflated now; it is shown only if
        // that attempt later reports failure.
        if(!login.loginAutomatico()) {
            Log.d("-----", "----- showViewLogin");
            showViewLogin();
        }
    }

    private void showViewLogin(){
        view = LayoutInflater.from(this).inflate(R.layout.login, null);
        setContentView(view);
        Log.d("-----", "----- "+view.toString());
        login.setView(view);
        login.initView();
        login.initCPF();
        // Clearing the automatic flag keeps a failed manual login from inflating the form a second
        // time in onResultCallBack.
        login.setLoginAutomatico(false);
        login.setListenerCadastro();
        login.setListenerBotaoEntrar();
        login.setListenerEsqueceuSenha();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onResultCallBack(String taskName, boolean result, Object propaty) {
        try {
            // The popup result carries the typed CPF; only its digits are sent to the recovery
            // task.
            if(result && Popup.class.getName().equals(taskName)){
                String cpf = Util.somenteNumeros((String) propaty);
                new EsqueceuSenhaTask(this, this).execute(cpf);
            }else if(result && (EsqueceuSenhaTask.class.getName().equals(taskName))){
                String email = getString(R.string.mensagem_esqueceu_senha_sucesso) +" "+ (String) propaty;
                new Popup(this).showPopUpMensagemSucesso(email);
            }else if(result) {
                Intent intent = new Intent(this, MenuActivity.class);
                Log.d(TAG, "------------ origem notificação " + getIntent().getBooleanExtra("origem_notificacao", false));

                // The notification flag and the optional notification JSON go into shared
                // preferences before MenuActivity starts. apply updates the in-memory values at
                // once, so the next screen can read them.
                SharedPreferences.Editor editor = Helper.getSharedPreferences(this).edit();
                // If the conversion fails, only the notification is skipped; the flag is still
                // saved and navigation continues.
                try{
                    editor.putBoolean("origem_notificacao", getIntent().getBooleanExtra("origem_notificacao", false));
                    if(getIntent().hasExtra("notificacao")){
                        Log.d(TAG, "-------------------- Tem notificação");
                        editor.putString("notificacao", new NotificacaoConverter().toJSON((Notificacao)getIntent().getSerializableExtra("notificacao")));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                editor.apply();
                startActivity(intent);
                finish();
            }else if(!result && login.isLoginAutomatico()){
                Log.d(TAG, "----- retorno erro");
                showViewLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(this);
        }
    }
}
