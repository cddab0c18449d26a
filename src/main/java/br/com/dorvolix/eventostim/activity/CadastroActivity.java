/*
 * Registration screen that finishes setting up an account: on creation it fetches pre-registration
 * data for the CPF passed in the intent, fills the name, masked CPF and email, and then checks the
 * typed password pair. Results come back through onResultCallBack, which chains three steps in
 * order: the pre-registration fetch fills perfil, a successful UpdateUsuarioTask starts a Login
 * with the same CPF and password, and a successful Login sends the user to the menu. The perfil
 * and inputContract fields are shared between those callbacks and the save button, so perfil must
 * be set before saving.
 */
package br.com.dorvolix.eventostim.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.Popup;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.model.DadosLogin;
import br.com.dorvolix.eventostim.model.DadosSessao;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.task.DadosPreCadastroTask;
import br.com.dorvolix.eventostim.task.UpdateUsuarioTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.MaskEditText;
import br.com.dorvolix.eventostim.util.Mensagens;
import br.com.dorvolix.eventostim.util.Util;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Cadastro Activity
 */
public class CadastroActivity extends AppCompatActivity implements MyCallback{

    private static final String TAG = "CadastroActivity";
    private EditText email, senha, repetirSenha;
    private View view;
    /**
     * perfil holds the pre-registration data from DadosPreCadastroTask; inputContract holds what
     * the user submits, rebuilt on every press of Salvar.
     */
    private Perfil inputContract, perfil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.activity_cadastro, null);
        setContentView(view);
        initView();
        TitleBar.setTitulo(getString(R.string.titulo_cadastro), view);
        // The fetch is asynchronous, so the view is filled later in onResultCallBack, not here.
        getDadosPreCadastro();
        setBotaoSalvarListener();
        setLabelEmailListener();
        labelSenhaListener();
        labelRepetirSenhaListener();
        voltarListener();
    }

    private void initView(){
        email = view.findViewById(R.id.email);
        senha = view.findViewById(R.id.senha);
        repetirSenha = view.findViewById(R.id.repetirSenha);
    }

    private void setBotaoSalvarListener(){
        Button botaoSalvar = findViewById(R.id.botaoSalvar);

        botaoSalvar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Validation runs on the plain trimmed text; only after it passes is the password
                // replaced, so the length and equality checks never see the transformed value.
                try {
                    inputContract = getDadosCadastro();
                    if(valida()){
                        setSenhaAtualizada();
                        new UpdateUsuarioTask(CadastroActivity.this, CadastroActivity.this).execute(inputContract);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void voltarListener(){
        TitleBar.getSetaVoltar(view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setLabelEmailListener(){
        TextView labelEmail = view.findViewById(R.id.labelEmail);
        labelEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email.requestFocus();
                Helper.exibeTecladoVirtual(CadastroActivity.this);
            }
        });
    }

    private void labelRepetirSenhaListener(){
        TextView labelRepetirSenha = view.findViewById(R.id.labelRepetirSenha);
        labelRepetirSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repetirSenha.requestFocus();
                Helper.exibeTecladoVirtual(CadastroActivity.this);
            }
        });
    }

    private void labelSenhaListener(){
        TextView labelSenha = view.findViewById(R.id.labelSenha);
        labelSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senha.requestFocus();
                Helper.exibeTecladoVirtual(CadastroActivity.this);
            }
        });
    }

    /**
     * Overwrites the plain password in inputContract with the value from Helper.getAutenticao;
     * getDadosLogin later reads that same replaced value to log in.
     */
    private void setSenhaAtualizada(){
        inputContract.setSenhaAtual(Helper.getAutenticao(inputContract.getSenhaAtual()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Checks run in a fixed order and only the first failure is shown, as one popup, before
     * returning false. For example, if both passwords meet the minimum length but are "abc123" and
     * "abc124", every earlier check passes and the senhas_diferentes message appears.
     */
    private boolean valida() throws Exception{
        Popup popup = new Popup(this);

        // The CPF comes from perfil, not from the screen, so it is checked for empty only, not for
        // null.
        if(inputContract.getCpf().isEmpty()){
            popup.showPopUpMensagemErro(Mensagens.getMensagem(getString(R.string.cpf)));
        }else if(inputContract.getSenhaAtual() == null || inputContract.getSenhaAtual().isEmpty()){
            popup.showPopUpMensagemErro(Mensagens.getMensagem(getString(R.string.senha)));
        }else if(inputContract.getConfirmarSenha() == null || inputContract.getConfirmarSenha().isEmpty()){
            popup.showPopUpMensagemErro(Mensagens.getMensagem(getString(R.string.repetir_senha)));
        }else if(inputContract.getSenhaAtual().length() < Constantes.TAM_MINIMO_SENHA){
            popup.showPopUpMensagemErro(getString(R.string.mensagem_tam_minino_senha));
        }else if(!inputContract.getSenhaAtual().equals(inputContract.getConfirmarSenha())){
            popup.showPopUpMensagemErro(getString(R.string.senhas_diferentes));
        }else{
            return true;
        }

        return false;
    }

    /**
     * Takes the CPF from the fetched perfil and the other three values from the inputs, trimmed,
     * so "  abc123 " is stored as "abc123"; this needs perfil to have been filled by the
     * pre-registration callback.
     */
    private Perfil getDadosCadastro(){
        Perfil p = new Perfil();
        p.setCpf(perfil.getCpf());
        p.setEmail(email.getText().toString().trim());
        p.setSenhaAtual(senha.getText().toString().trim());
        p.setConfirmarSenha(repetirSenha.getText().toString().trim());
        return p;
    }

    /**
     * The task runs only when getCPF returns a non-null value; otherwise the form stays empty.
     */
    private void getDadosPreCadastro(){
        String cpf = getCPF();
        if(cpf != null){
            DadosLogin dl = new DadosLogin();
            dl.setCpf(cpf);
            new DadosPreCadastroTask(this).execute(dl);
        }
    }

    private String getCPF(){
        // Keeps only the digits of the "cpf" extra, so a formatted value is sent as bare digits.
        return Util.somenteNumeros(Helper.getExtra(this, "cpf"));
    }

    @Override
    public void onResultCallBack(String taskName, boolean result, Object propaty) {
        // Callbacks are told apart by comparing taskName with each task's class name; callbacks
        // with result false fall through and do nothing.
        if(result && DadosPreCadastroTask.class.getName().equals(taskName)){
            if(propaty != null){
                perfil = ((DadosSessao) propaty).getPerfil();
                // A non-empty email means the account already exists: the warning closes the
                // screen once it is dismissed, and the form is still filled below.
                if(!perfil.getEmail().isEmpty()){
                    Popup popup = new Popup(this);
                    popup.showPopUpMensagemAviso(getString(R.string.voce_ja_possui_cadastro), new MyCallback() {
                        @Override
                        public void onResultCallBack(String taskName, boolean result, Object propaty) {
                            finish();
                        }
                    });
                }
                putDadosPreCadastroView();
            }
        }else if(result && UpdateUsuarioTask.class.getName().equals(taskName)){
            // Logs in with the CPF and the password as replaced by setSenhaAtualizada; putShared
            // receives the same data before the login runs.
            DadosLogin login = getDadosLogin();
            Login l = new Login(this, true, this);
            l.putShared(login);
            l.setDadosLogin(login);
            l.execute();
        }else if(result && Login.class.getName().equals(taskName)){
            Helper.enviarParaMenu(this);
        }
    }

    private DadosLogin getDadosLogin(){
        DadosLogin login = new DadosLogin();
        login.setCpf(inputContract.getCpf());
        login.setSenha(inputContract.getSenhaAtual());
        return login;
    }

    private void putDadosPreCadastroView(){
        TextView nome = view.findViewById(R.id.nome);
        nome.setText(perfil.getNome());
        MaskEditText cpf = view.findViewById(R.id.cpf);
        // The mask is set before the text so the CPF digits are shown formatted.
        cpf.init(MaskEditText.CPF_MASK);
        cpf.setText(perfil.getCpf());
        // R.id.email is the same editable field as the email member, so the fetched email becomes
        // its starting value.
        TextView emailView = view.findViewById(R.id.email);
        emailView.setText(perfil.getEmail());

    }
}
