/*
 * Static helpers shared by the app's screens: swapping the fragment shown in the R.id.content_menu
 * container, reading launch-intent extras with defaults, opening the full-screen dialog, checking
 * the session and starting a login, preparing a WebView for video, clearing stored preferences,
 * showing or hiding the soft keyboard, hashing a password, and starting the menu or login
 * activity. Session state lives in DadosSessaoSingleton, which verificaClienteLogado reads and
 * limpaDadosShared destroys. The enviarPara methods that swap fragments first empty the activity
 * intent's extras, so getExtra and its variants return their defaults afterwards. Those same
 * methods tag each new fragment with a value from getIdFragment.
 */
package br.com.dorvolix.eventostim.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.Fullscreen;
import br.com.dorvolix.eventostim.IdFragmentSingleton;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.activity.LoginActivity;
import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.adapter.MuralAdapter;
import br.com.dorvolix.eventostim.fragment.AgendaFragment;
import br.com.dorvolix.eventostim.fragment.ConsultarEventosFragment;
import br.com.dorvolix.eventostim.fragment.FaleConoscoFragment;
import br.com.dorvolix.eventostim.fragment.GaleriaFragment;
import br.com.dorvolix.eventostim.fragment.GuiaDestinoFragment;
import br.com.dorvolix.eventostim.fragment.InfoUteisFragment;
import br.com.dorvolix.eventostim.fragment.ListarInboxFragment;
import br.com.dorvolix.eventostim.fragment.MenuEventosFragment;
import br.com.dorvolix.eventostim.fragment.MuralFragment;
import br.com.dorvolix.eventostim.fragment.PesquisaFragment;
import br.com.dorvolix.eventostim.model.Perfil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Métodos importantes para o funcionamento da aplicação.
 */
public class Helper {

    private static final String TAG = Helper.class.getSimpleName();
    private static View mCustomView;
    private static FrameLayout mCustomViewContainer;
    private static WebChromeClient.CustomViewCallback mCustomViewCallback;
    private static FrameLayout mBrowserFrameLayout;
    private static FrameLayout mContentView;

    /**
     * Gera um ID para o fragment
     *
     * @return ID criado
     */
    public static String getIdFragment() {
        // The tag is the string form of whatever incrementeIdFragment returns, and the enviarPara
        // methods use it as the tag of each fragment they add.
        return String.valueOf(IdFragmentSingleton.getInstance().incrementeIdFragment());
    }

    /**
     * Método que exibe o Fragment com a lista de eventos
     *
     * @param activity
     */
    public static void setViewConsultarEventos(FragmentActivity activity) {
        // Unlike the enviarPara methods, this replacement adds no tag and leaves the activity's
        // intent extras untouched.
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content_menu, new ConsultarEventosFragment());
        trans.commit();
    }

    /**
     * Esse método define o nome da activity com o nome do evento
     *
     * @param activity
     */
    public static void setNomeEventoNaNavigation(Activity activity) {
        // With no selected event the title stays as it was; the singleton is read twice, so the
        // event must still be set when the second read happens.
        if (DadosSessaoSingleton.getInstance().getEventoSelecionado() != null) {
            activity.setTitle(DadosSessaoSingleton.getInstance().getEventoSelecionado().getTitulo());
        }
    }

    /**
     * Método para recuperar o valor guardado quando o método startActivityForResult é executado
     *
     * @param activity
     * @param extra
     * @return
     */
    public static String getExtra(FragmentActivity activity, String extra) {
        // The null check comes first so getExtras() is never dereferenced when the intent carries
        // no extras; a missing key gives null, and Bundle.getString also gives null when the
        // stored value is not a String.
        if ((activity.getIntent().getExtras() != null) && (activity.getIntent().hasExtra(extra)) && (activity.getIntent().getExtras().containsKey(extra))) {
            return activity.getIntent().getExtras().getString(extra);
        } else {
            return null;
        }
    }

    /**
     * Método para recuperar o valor guardado quando o método startActivityForResult é executado
     *
     * @param activity
     * @param extra
     * @return
     */
    public static boolean getExtraBoolean(FragmentActivity activity, String extra) {
        // A missing key gives false, and Bundle.getBoolean also returns false when the stored
        // value is not a boolean, so false cannot tell "absent" from "stored false".
        if ((activity.getIntent().getExtras() != null) && (activity.getIntent().hasExtra(extra)) && (activity.getIntent().getExtras().containsKey(extra))) {
            return activity.getIntent().getExtras().getBoolean(extra);
        } else {
            return false;
        }
    }

    /**
     * Método para recuperar um objeto passado via parâmetro nos bundles
     *
     * @param activity
     * @param extra
     * @return
     */
    public static Object getExtraObject(FragmentActivity activity, String extra) {
        // Returns the value with whatever type was stored, so callers must cast it; a missing key
        // gives null.
        if ((activity.getIntent().getExtras() != null) && (activity.getIntent().hasExtra(extra)) && (activity.getIntent().getExtras().containsKey(extra))) {
            return activity.getIntent().getExtras().get(extra);
        } else {
            return null;
        }
    }

    /**
     * Método para recuperar um extra do tipo inteiro
     *
     * @param activity
     * @param extra
     * @return
     */
    public static int getExtraInt(FragmentActivity activity, String extra) {
        // 0 is the default, so a stored 0 and a missing key cannot be told apart.
        int retorno = 0;

        // Intent.hasExtra is false when the intent has no extras at all, so getExtras() is
        // non-null by the time the second check runs.
        if ((activity.getIntent().hasExtra(extra)) && (activity.getIntent().getExtras().containsKey(extra))) {
            retorno = activity.getIntent().getExtras().getInt(extra);
        }

        return retorno;
    }

    /**
     * Método que exibe o conteúdo em um dialog fullscreen
     *
     * @param activity
     * @param origem   : local como o fragmento de origem
     * @param tipo
     * @param url
     * @param tipoImagem
     * @param id:        identificador quando for necessário pegar o objeto do Singleton DadosSessao!
     */
    public static void exibirEmFullScreen(FragmentActivity activity, String origem, String url, int tipo, String tipoImagem, long id, boolean usaImagemCache) {
        // Every parameter is packed under a fixed key (tipo, url, origem, tipoImagem, id,
        // usaImagemCache), and the bundle becomes the Fullscreen dialog's arguments.
        Bundle bundle = new Bundle();
        Log.d(TAG, "exibir em fullscreen");
        bundle.putInt("tipo", tipo);
        bundle.putString("url", url);
        bundle.putString("origem", MuralAdapter.class.getName());
        bundle.putString("tipoImagem", tipoImagem);
        bundle.putString("origem", origem);
        bundle.putLong("id", id);
        bundle.putBoolean("usaImagemCache", usaImagemCache);

        Fullscreen actionBarDialog = new Fullscreen();
        actionBarDialog.setArguments(bundle);
        actionBarDialog.setActivity(activity);
        // DialogFragment styles must be set before the dialog is shown; the dialog is then added
        // under the tag action_bar_frag.
        actionBarDialog.setStyle(R.style.AppTheme_Dialog_FullScreen, R.style.AppTheme_Dialog_FullScreen);
        actionBarDialog.show(activity.getSupportFragmentManager(), "action_bar_frag");
    }

    /**
     * Método que verifica se o cliente está logado, se não for solicitado o login
     *
     * @param activity
     * @return
     */
    public static boolean verificaClienteLogado(FragmentActivity activity, MyCallback myCallback) {
        // The client counts as logged in only when both the profile and the token are present;
        // either one being null starts a login.
        Perfil perfilLogado = DadosSessaoSingleton.getInstance().getPerfil();
        String token = DadosSessaoSingleton.getInstance().getToken();

        if ((perfilLogado == null) || (token == null)) {
            // myCallback supplies the log tag and is handed on to Login, so it must not be null
            // here or this line throws NullPointerException.
            Log.d(myCallback.getClass().getName(), "******* Usuário não logado **********");
            // False is returned right after the login is started; the callback passed to Login is
            // what the caller receives afterwards.
            solicitarLogin(activity, myCallback);
            return false;
        }

        return true;
    }

    /**
     * Método que tenta realiza o login automaticamente e chama a tela para se authenticar novamente
     *
     * @param activity
     */
    public static void solicitarLogin(FragmentActivity activity, MyCallback myCallback) {
        Login login = new Login(activity, true, myCallback);
        login.execute();
    }

    /**
     * A null or empty link hides the WebView with GONE, so it takes no layout space; otherwise all
     * settings are applied before loadUrl so they are in effect for that load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setVideo(Activity activity, final String linkVideo, WebView videoMaterial) throws Exception {
        if ((linkVideo != null) && (!linkVideo.isEmpty())) {
            Log.d(TAG, "setVideo -- " + linkVideo);
            // A fixed Firefox-on-Android user agent string is sent instead of the WebView default.
            videoMaterial.getSettings().setUserAgentString("Mozilla/5.0 (Android; Tablet; rv:20.0) Gecko/20.0 Firefox/20.0");
            videoMaterial.getSettings().setPluginState(WebSettings.PluginState.ON);
            videoMaterial.getSettings().setAllowFileAccess(true);
            videoMaterial.getSettings().setJavaScriptEnabled(true);
            videoMaterial.getSettings().setDomStorageEnabled(true);
            videoMaterial.getSettings().setAppCacheEnabled(true);
            videoMaterial.loadUrl(linkVideo);
            videoMaterial.setVisibility(View.VISIBLE);
        } else {
            videoMaterial.setVisibility(View.GONE);
        }
    }

    /**
     * Método que limpa os dados do shared preference
     *
     * @param context
     */
    public static boolean limpaDadosShared(Context context) {
        // Stays false when no login key was stored or when anything throws, so the result says
        // whether stored login data existed, not whether clearing worked.
        boolean retorno = false;

        try {
            //limpar dados guardados no singletom
            DadosSessaoSingleton.getInstance().destroySession();
            Log.d(LoginActivity.class.getSimpleName(), "Limpando dados em sharedPreference");
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                // The check must run before clear(), which removes every key in the file,
                // login-related or not.
                retorno = verificaDadosArmazenados(prefs);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                // apply() updates memory at once and writes to disk in the background, so no write
                // result is reported.
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retorno;
    }

    /**
     * Método que verifica se a key existe no shared preference do Eventos Tim.
     *
     * @param prefs shared preference
     * @return true: se encontou o valor, false: se não encontrou
     */
    private static boolean verificaDadosArmazenados(SharedPreferences prefs) {
        boolean houveAlteracao = false;

        try {
            // The stored key is not the literal "cpf" but the text Utils.box derives from it, the
            // same derivation limpaDadosLoginSharedPreference uses, so both methods address the
            // same entry.
            Utils utils = new Utils("KEY_PLACEHOLDER_");
            String key = new String(utils.box("cpf".toCharArray()));
            houveAlteracao = prefs.contains(key);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return houveAlteracao;
    }

    /**
     * Método que limpa o valor do login e senha no shared preference
     *
     * @param context
     */
    public static void limpaDadosLoginSharedPreference(Context context) {
        Log.d(Helper.class.getSimpleName(), "Limpa dados shared preference");

        try {
            // Same file and private mode as getSharedPreferences.
            SharedPreferences prefs = context.getSharedPreferences(Constantes.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Utils utils = new Utils("KEY_PLACEHOLDER_");
            String chaveCpf = new String(utils.box("cpf".toCharArray()));
            String chaveSenha = new String(utils.box("senha".toCharArray()));
            // Only the two derived login keys are removed; the rest of the file and the session
            // singleton are left as they are, unlike limpaDadosShared.
            editor.remove(chaveCpf);
            editor.remove(chaveSenha);
            editor.apply();
        } catch (InvalidKeyException e) {
            // context must be a FragmentActivity for this cast to succeed.
            Erro.showMensagemErro((FragmentActivity) context);
            e.printStackTrace();
        }
    }

    /**
     * limpaDadosShared reads the preference file through here.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Constantes.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void escondeTecladoVirtual(FragmentActivity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() is null when no view has focus; the resulting NullPointerException
            // is caught and printed, so the call then does nothing.
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Método que exibe o teclado virtual.
     *
     * @param activity contexto da aplicação.
     */
    public static void exibeTecladoVirtual(FragmentActivity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the current state, so calling this while the keyboard is
            // already visible hides it; SHOW_FORCED keeps it open until it is explicitly closed.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Metodo para encontrar o Hash da senha passada.
     *
     * @param senha
     * @return
     */
    public static String getAutenticao(String senha) {
        // Hex-encodes the SHA-1 digest of the UTF-8 bytes: 20 bytes become 40 lowercase hex
        // characters. A null senha throws NullPointerException, which is not caught.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(senha.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from being sign-extended: byte -1 gives
                // "ff", not "ffffffff".
                String hexString = Integer.toHexString(0xFF & messageDigest[i]);
                // Single-digit values get a leading zero so each byte always takes two characters:
                // 0x0A becomes "0a", not "a".
                if (hexString.length() == 1) {
                    stringBuffer.append('0');
                }
                stringBuffer.append(hexString);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both checked exceptions can only occur before the loop, so in those cases the result is
        // an empty string.
        return stringBuffer.toString();
    }

    public static void enviarParaMenu(Activity activity) {
        Intent intent = new Intent(activity, MenuActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MenuActivity in the task
        // and brings it forward instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        //destroi activity de origem
        activity.finish();
    }

    public static void enviarParaLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Same CLEAR_TOP-and-finish sequence as enviarParaMenu, aimed at LoginActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        //destroi activity de origem
        activity.finish();
    }

    public static void enviarParaHome(FragmentActivity activity) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(activity, ConsultarEventosFragment.class);
        // The new Intent carries no extras, so replaceExtras empties the activity's extras and the
        // fragment being shown reads only defaults through getExtra and its variants.
        activity.getIntent().replaceExtras(intent);
        trans.replace(R.id.content_menu, new ConsultarEventosFragment(), getIdFragment());
        // commitAllowingStateLoss also works after the activity has saved its state, where
        // commit() would throw IllegalStateException; the change can then be lost if the activity
        // is restored.
        trans.commitAllowingStateLoss();
    }

    public static void enviarParaMural(FragmentActivity activity) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(activity, MuralFragment.class);
        activity.getIntent().replaceExtras(intent);
        trans.replace(R.id.content_menu, new MuralFragment(), getIdFragment());
        // Same steps as enviarParaHome, but commit() throws if the activity has already saved its
        // state.
        trans.commit();
    }

    public static void enviarParaInbox(FragmentActivity activity) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(activity, ListarInboxFragment.class);
        activity.getIntent().replaceExtras(intent);
        trans.replace(R.id.content_menu, new ListarInboxFragment(), getIdFragment());
        trans.commit();
    }

    public static void enviarParaInfoUteis(FragmentActivity activity) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(activity, InfoUteisFragment.class);
        activity.getIntent().replaceExtras(intent);
        trans.replace(R.id.content_menu, new InfoUteisFragment(), getIdFragment());
        trans.commit();
    }

    public static void enviarParaAgenda(FragmentActivity activity) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(activity, AgendaFragment.class);
        activity.getIntent().replaceExtras(intent);
        trans.replace(R.id.content_menu, new AgendaFragment(), getIdFragment());
        trans.commit();
    }

    public static void enviarParaGaleria(FragmentActivity activity) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(activity, GaleriaFragment.class);
        activity.getIntent().replaceExtras(intent);
        trans.replace(R.id.content_menu, new GaleriaFragment(), getIdFragment());
        trans.commit();
    }

    public static void enviarParaGuiaDestinos(FragmentActivity activity) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(activity, GuiaDestinoFragment.class);
        activity.getIntent().replaceExtras(intent);
        trans.replace(R.id.content_menu, new GuiaDestinoFragment(), getIdFragment());
        trans.commit();
    }

    public static void enviarParaPesquisa(FragmentActivity activity) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(activity, PesquisaFragment.class);
        activity.getIntent().replaceExtras(intent);
        trans.replace(R.id.content_menu, new PesquisaFragment(), getIdFragment());
        trans.commit();
    }

    public static void enviarParaMenuEventos(FragmentActivity activity) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(activity, MenuEventosFragment.class);
        activity.getIntent().replaceExtras(intent);
        trans.replace(R.id.content_menu, new MenuEventosFragment(), getIdFragment());
        trans.commit();
    }

    /**
     * Same result as enviarParaHome except that it commits with commit() rather than
     * commitAllowingStateLoss.
     */
    public static void enviarParaEventos(FragmentActivity activity) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(activity, ConsultarEventosFragment.class);
        activity.getIntent().replaceExtras(intent);
        trans.replace(R.id.content_menu, new ConsultarEventosFragment(), getIdFragment());
        trans.commit();
    }

    /**
     * Same clear-extras, tag-and-replace steps as the other enviarPara methods, showing
     * FaleConoscoFragment.
     */
    public static void enviarParaFaleConosco(FragmentActivity activity) {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(activity, FaleConoscoFragment.class);
        activity.getIntent().replaceExtras(intent);
        trans.replace(R.id.content_menu, new FaleConoscoFragment(), getIdFragment());
        trans.commit();
    }
}
