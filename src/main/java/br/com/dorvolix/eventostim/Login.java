/*
 * Signs the user in, first with saved credentials and otherwise through a full-screen dialog.
 * execute calls loginAutomatico, which reads CPF and password stored in SharedPreferences through
 * Utils.box/unbox; only if they are not both there (and the screen is wanted) does showDialog
 * inflate the form and attach its listeners. Both paths end in enviarDadosLogin, whose LoginTask
 * posts the DadosLogin as JSON off the UI thread and then stores credentials, fills
 * DadosSessaoSingleton and closes the dialog. The shared fields dadosLogin and isLoginAutomatico
 * carry state between these steps, and the optional MyCallback receives the outcome.
 */
package br.com.dorvolix.eventostim;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dorvolix.eventostim.activity.CadastroActivity;
import br.com.dorvolix.eventostim.converter.DadosLoginConverter;
import br.com.dorvolix.eventostim.converter.DadosPerfilConverter;
import br.com.dorvolix.eventostim.model.DadosLogin;
import br.com.dorvolix.eventostim.model.DadosSessao;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.MaskEditText;
import br.com.dorvolix.eventostim.util.Mensagens;
import br.com.dorvolix.eventostim.util.Util;
import br.com.dorvolix.eventostim.util.Utils;

public class Login {

    private static final String TAG = "Login";
    private final Activity activity;
    private View view;
    private AlertDialog dial;
    /**
     * Null means nothing loaded yet; loginAutomatico reads preferences only while this is null, so
     * a value set earlier (by a click or setDadosLogin) is reused instead.
     */
    private DadosLogin dadosLogin = null;
    /**
     * True while the request in flight came from stored credentials; putShared then skips saving,
     * and onPostExecute uses it to decide whether to fall back to the dialog.
     */
    private boolean isLoginAutomatico = false;
    /**
     * False means the caller wants no screen: when nothing is stored, the callback is told of
     * failure instead of showing the dialog.
     */
    private boolean mostrarTelaLogin;
    private MyCallback callback;
    TextView registre, esqueceuSenha;
    private MaskEditText meCpf;

    public Login(Activity activity) {
        this.activity = activity;
        this.mostrarTelaLogin = true;
        this.callback = null;
    }

    public Login(FragmentActivity activity, boolean mostrarTelaLogin, MyCallback callback) {
        this.activity = activity;
        this.mostrarTelaLogin = mostrarTelaLogin;
        this.callback = callback;
    }

    public void execute() {
        // Reset so a flag left from an earlier run cannot make loginAutomatico report a request it
        // did not start.
        isLoginAutomatico = false;
        try {
            // A true result only means a request was sent; its outcome arrives later in
            // LoginTask.onPostExecute.
            if (!loginAutomatico()) {
                if (mostrarTelaLogin) {
                    showDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }

    public void showDialog() {
        setView();
        initView();
        initCPF();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_FullScreen);
        builder.setView(view);

        // show both builds and displays the dialog; it is kept in dial so fechaDialog can dismiss
        // it after a successful login.
        dial = builder.show();

        // getColor with a theme argument exists from API 23 (M), so older versions use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.corBackgroundPadrao, activity.getTheme())));
        } else {
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.corBackgroundPadrao)));
        }

        // The listeners look up views inside view, so they must be attached after setView,
        // initView and initCPF have run.
        setListenerBotaoEntrar();
        setListenerCadastro();
    }

    private void setView() {
        view = LayoutInflater.from(activity).inflate(R.layout.login, null);
    }

    /**
     * Lets the caller supply an already inflated view in place of the login layout; later lookups
     * expect the same view ids in it.
     */
    public void setView(View v) {
        view = v;
    }

    public void setLoginAutomatico(boolean loginAutomatico) {
        isLoginAutomatico = loginAutomatico;
    }

    public boolean loginAutomatico() {
        SharedPreferences sp = Helper.getSharedPreferences(activity);
        try {
            if (dadosLogin == null) {
                dadosLogin = new DadosLogin();

                // Both the preference key and its value are boxed with the same Utils, so the key
                // looked up here is the boxed form of "cpf", matching what putShared writes.
                Utils utils = new Utils("KEY_PLACEHOLDER_");
                String idName = "cpf";
                //Decrypt cpf
                String encryptedCpf = sp.getString(new String(utils.box(idName.toCharArray())), null);
                // A missing entry leaves the CPF null, so the check below fails and no request is
                // sent.
                if (encryptedCpf != null) {
                    dadosLogin.setCpf(new String(utils.unbox(encryptedCpf.toCharArray())));
                    Log.d("**************", "decript " + encryptedCpf);
                    Log.d("**************", "decript cpf - " + dadosLogin.getCpf());
                }
                //Decrypt senha
                idName = "senha";
                String encryptedSenha = sp.getString(new String(utils.box(idName.toCharArray())), null);
                if (encryptedSenha != null) {
                    dadosLogin.setSenha(new String(utils.unbox(encryptedSenha.toCharArray())));
                }
            }
            // The flag is set before sending so that putShared will not rewrite the values just
            // read and onPostExecute knows a failure should reopen the dialog.
            if (dadosLogin.getCpf() != null && dadosLogin.getSenha() != null) {
                isLoginAutomatico = true;
                enviarDadosLogin();
            } else if (callback != null && callback instanceof MyCallback && !mostrarTelaLogin) {
                callback.onResultCallBack(Login.class.getName(), false, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLoginAutomatico;
    }

    /**
     * A new task is created on every call because an AsyncTask instance can run only once.
     */
    public void enviarDadosLogin() {
        new LoginTask(activity).execute();
    }

    private void fechaDialog() {
        // dial is still null when an automatic login succeeds without the dialog ever being shown.
        if (dial != null && dial.isShowing()) {
            dial.dismiss();
        }
    }


    /**
     * Inner class so it reads and updates the outer dadosLogin, isLoginAutomatico,
     * mostrarTelaLogin, callback and dial.
     */
    public class LoginTask extends AsyncTask<Object, Object, String> {

        private static final String TAG = "LoginTask";
        private Activity activity;
        ProgressDialogCustom dialogCustom;

        public LoginTask(Activity activity) {
            this.activity = activity;

            dialogCustom = ProgressDialogCustom.getInstance();
        }

        @Override
        protected void onPreExecute() {
            dialogCustom.showProgress(activity);
        }

        @Override
        protected String doInBackground(Object... params) {

            // For a manual login the password here is already the Helper.getAutenticao form; that
            // same form is what putShared stores, so an automatic login sends it back unchanged.
            String dadosLoginJson = new DadosLoginConverter().inputContract(dadosLogin);

            WebClient client = new WebClient("https://extranet.app.example/api/jsonws/dorvolix-eventos-portlet.usuario/login/");

            return client.post(dadosLoginJson);
        }

        @Override
        protected void onPostExecute(String resultado) {
            // Hidden first so the progress dialog goes away even when the handling below throws.
            dialogCustom.hideProgress();
            try {
                boolean success = false;
                // A null message is treated as success; anything else is an error text to show.
                String message = Erro.getRetornoApi(resultado, activity);
                DadosSessao dps = null;

                if (message == null) {
                    dps = new DadosPerfilConverter().toObject(resultado);
                    putShared(dadosLogin);
                    putDadosPerfilSessao(dps);
                    fechaDialog();
                } else if (isLoginAutomatico && mostrarTelaLogin) {
                    Log.d(TAG, "Erro no login");

                    showDialog();
                    Helper.limpaDadosLoginSharedPreference(activity);
                    isLoginAutomatico = false;
                }

                if (message != null) {
                    Erro.showMensagemErro(activity, message);
                }

                // The callback gets true with the DadosSessao on success, or false with null; it
                // is not reached if an exception is thrown above.
                if (callback != null && callback instanceof MyCallback) {
                    if (message == null) {
                        success = true;
                    }
                    callback.onResultCallBack(Login.class.getName(), success, dps);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Erro.showMensagemErro(activity);
            }
        }
    }

    public void setListenerCadastro() {
        TextView registre = view.findViewById(R.id.linkRegistre);

        // With an empty CPF field a popup asks for one and registration continues only when it
        // reports success; otherwise the typed text is passed on without the Util.somenteNumeros
        // step used by getDadosLogin.
        registre.setOnClickListener(v -> {
            String cpf = meCpf.getText().toString();
            if(cpf == null || cpf.isEmpty()) {
                new Popup(activity).showPopUpCPF((classe, sucesso, cpfValido) -> {
                    if (sucesso) {
                        irParaTelaDeCadastro(cpfValido.toString());
                    }
                });
            } else {
                irParaTelaDeCadastro(cpf);
            }
        });
    }

    private void irParaTelaDeCadastro(String cpf) {
        Intent intent = new Intent(activity, CadastroActivity.class);
        intent.putExtra("cpf", cpf);
        // If CadastroActivity is already in the back stack, the activities above it are finished
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public void initView() {
        registre = view.findViewById(R.id.linkRegistre);
        esqueceuSenha = view.findViewById(R.id.linkEsqueciSenha);
    }

    public void initCPF() {
        // meCpf must be set before the listeners run, because both the register link and
        // getDadosLogin read it.
        meCpf = view.findViewById(R.id.cpf);
        meCpf.init(MaskEditText.CPF_MASK);
    }

    public void setListenerBotaoEntrar() {
        Button botaoEntrar = view.findViewById(R.id.loginBotao);

        // Guards against a supplied view whose layout has no login button.
        if (botaoEntrar != null) {
            botaoEntrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Rebuilt from the fields on each click, replacing any credentials loaded
                        // from preferences.
                        dadosLogin = getDadosLogin();

                        if (valida()) {
                            // The password is transformed only after validation, so the length
                            // check applies to the raw typed text.
                            dadosLogin.setSenha(Helper.getAutenticao(dadosLogin.getSenha()));
                            enviarDadosLogin();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        Erro.showMensagemErro(activity);
                    }
                }
            });
        }
    }

    private DadosLogin getDadosLogin() throws Exception {
        DadosLogin dl = new DadosLogin();

        // The trimmed CPF text is passed through Util.somenteNumeros; the password below is only
        // trimmed.
        dl.setCpf(Util.somenteNumeros(meCpf.getText().toString().trim()));
        dl.setSenha(((EditText) view.findViewById(R.id.senha)).getText().toString().trim());

        return dl;
    }

    /**
     * Checks run in order and only the first failure is shown: an empty CPF with a short password
     * reports just the CPF.
     */
    private boolean valida() throws Exception {
        boolean valida = false;
        Popup popup = new Popup(activity);

        if (dadosLogin.getCpf().isEmpty()) {
            popup.showPopUpMensagemErro(Mensagens.getMensagem(activity.getString(R.string.cpf)));
        } else if (dadosLogin.getSenha().isEmpty()) {
            popup.showPopUpMensagemErro(Mensagens.getMensagem(activity.getString(R.string.senha)));
        }else if (dadosLogin.getSenha().length() < Constantes.TAM_MINIMO_SENHA) {
            popup.showPopUpMensagemErro(activity.getString(R.string.mensagem_tam_minino_senha));
        } else {
            valida = true;
        }

        return valida;
    }

    public boolean isLoginAutomatico() {
        return isLoginAutomatico;
    }

    public void putShared(DadosLogin dadosLogin) {
        String encryptedId;

        // Skipped for automatic logins, whose values were just read from the store.
        if (!isLoginAutomatico) {
            Log.d(TAG, "Armazena dados login");

            SharedPreferences sp = Helper.getSharedPreferences(activity);
            SharedPreferences.Editor editor = sp.edit();

            try {
                Utils utils = new Utils("KEY_PLACEHOLDER_");
                String idName = "cpf";
                encryptedId = new String(utils.box(idName.toCharArray()));

                String encryptedCpf = new String(utils.box(dadosLogin.getCpf().toCharArray()));
                editor.putString(encryptedId, encryptedCpf);

                setSenhaShared(dadosLogin.getSenha(), editor, utils);

                Log.i("**************", "encript " + encryptedId + " - " + encryptedCpf);
            } catch (Exception e) {
                // An error here still lets apply write whatever was already put, such as the CPF
                // without the password.
                e.printStackTrace();
            }

            editor.apply();
        }
    }

    /**
     * Replaces only the stored password and leaves the CPF; the value should be in the form the
     * next automatic login must send.
     */
    public void atualizaSenhaShared(String senha) {
        Log.d(TAG, "Atualiza senha ");
        SharedPreferences sp = Helper.getSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        try {
            Utils utils = new Utils("KEY_PLACEHOLDER_");
            setSenhaShared(senha, editor, utils);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Used by both putShared and atualizaSenhaShared, so both write under the same boxed "senha"
     * key that loginAutomatico reads.
     */
    private void setSenhaShared(String senha, SharedPreferences.Editor editor, Utils utils) {
        String idName;
        String encryptedId;
        idName = "senha";
        encryptedId = new String(utils.box(idName.toCharArray()));
        String encryptedSenha = new String(utils.box(senha.toCharArray()));
        editor.putString(encryptedId, encryptedSenha);
    }

    /**
     * If this throws, onPostExecute catches it and shows the generic error, but by then the
     * session has already been set and the credentials saved.
     */
    private void putDadosPerfilSessao(DadosSessao dps) throws Exception {
        DadosSessaoSingleton dss = DadosSessaoSingleton.getInstance();
        dss.setDadosSessao(dps);

        Log.d("LoginActivity", "putDadosLoginSessao - " + dss.getDadosSessao().getPerfil().getNome());
    }

    /**
     * A preset value makes loginAutomatico skip reading preferences and use it directly.
     */
    public void setDadosLogin(DadosLogin dadosLogin) {
        this.dadosLogin = dadosLogin;
    }

    /**
     * view must already be set (by showDialog or setView); the click passes this object's callback
     * on to the popup.
     */
    public void setListenerEsqueceuSenha(){
        esqueceuSenha = view.findViewById(R.id.linkEsqueciSenha);
        if(esqueceuSenha != null){
            esqueceuSenha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Popup(activity, callback).showPopupEsqueceuSenha();
                }
            });
        }
    }
}
