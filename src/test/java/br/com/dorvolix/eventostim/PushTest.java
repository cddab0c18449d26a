/*
 * Robolectric tests of push messaging. They build TIMInstanceIDService directly and call it with
 * new tokens and RemoteMessages. They then check the registration key kept in shared preferences,
 * the key's state on the server, the popup over an open menu, and the notification that leads
 * through login to the same popup. Before each test the LocalBroadcastManager singleton is cleared
 * by reflection, so receivers of menus from earlier tests get nothing. Server state is read with
 * the same deactivation request the app sends.
 */
package br.com.dorvolix.eventostim;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import br.com.dorvolix.eventostim.activity.LoginActivity;
import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.converter.InativarAparelhoConverter;
import br.com.dorvolix.eventostim.fragment.AgendaFragment;
import br.com.dorvolix.eventostim.model.InativarAparelho;
import br.com.dorvolix.eventostim.pushNotifications.TIMInstanceIDService;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push service, device registration and the notification popup (Ana, event 1). */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ComServidor {

    private static final String CPF = "12345678909";
    /**
     * The test expects "AGENDA" with eventoId "1" to open AgendaFragment with event 1 selected,
     * and popup() checks that the title and message are shown.
     */
    private static final Map<String, String> MENSAGEM =
            Map.of("title", "Agenda atualizada", "message", "Nova atividade às 15h", "key", "AGENDA", "eventoId", "1");

    /** A fresh app has no receivers: menus of earlier tests stay registered in the process-wide manager. */
    @Before
    public void novoLocalBroadcastManager() throws Exception {
        // Setting the private static mInstance to null makes the next getInstance build an empty
        // manager. This relies on that field name in the support library.
        Field instancia = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
    }

    private static TIMInstanceIDService servico() {
        // create() runs only the service's onCreate, and the tests then call its callbacks
        // directly.
        return Robolectric.buildService(TIMInstanceIDService.class).create().get();
    }

    private static SharedPreferences pref() {
        return Helper.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Deactivates the key on the server as the app does, giving the status: 0 when it was active. */
    private static int inativar(String chave) throws Exception {
        // The body is built with the converter the app uses and sent with WebClient. The call
        // deactivates the key, so the tests call it last for each key.
        InativarAparelho dados = new InativarAparelho();
        dados.setCpf(CPF);
        dados.setRegId(chave);
        String resposta = new WebClient("https://portal.example/api/jsonws/dorvolix-eventos-portlet.aparelhousuario/inativar-aparelho-usuario/")
                .get(new InativarAparelhoConverter().inputContract(dados));
        return new JSONObject(resposta).getInt("status");
    }

    private static Dialog popup() {
        // A dialog that has botaoOk and is showing marks the message popup. The title and message
        // are then checked against MENSAGEM.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.botaoOk) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Agenda atualizada", ((TextView) popup.findViewById(R.id.titulo)).getText().toString());
        assertEquals("Nova atividade às 15h", ((TextView) popup.findViewById(R.id.mensagem)).getText().toString());
        return popup;
    }

    @Test
    public void registraOAparelhoAoAbrirOMenuEDeNovoComOTokenNovo() throws Exception {
        logar(CPF, "senha123");
        Robolectric.buildActivity(MenuActivity.class).setup();
        // Opening the menu must register the device and store its key under "regId".
        esperar(() -> !pref().getString("regId", "").isEmpty());
        String antigo = pref().getString("regId", "");

        // A new token must move the stored key to "regIdAnterior" and become the current key.
        servico().onNewToken("token-novo");
        assertEquals(antigo, pref().getString("regIdAnterior", ""));
        assertEquals("token-novo", TIMInstanceIDService.getRegId());

        Robolectric.buildActivity(MenuActivity.class).setup();
        // A second menu must clear isRefreshRegId. Then the old key must already be inactive on
        // the server (status 2, not 0) and the new one still active (0).
        esperar(() -> !pref().getBoolean("isRefreshRegId", true));
        assertEquals(2, inativar(antigo));
        assertEquals(0, inativar("token-novo"));
    }

    @Test
    public void mensagemComOMenuAbertoMostraOPopupEOkAbreASecao() {
        logar(CPF, "senha123");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        servico().onMessageReceived(new RemoteMessage(MENSAGEM));
        popup().findViewById(R.id.botaoOk).performClick();
        // OK must switch the menu to AgendaFragment for event 1, and with a menu open no system
        // notification may be posted.
        esperar(() -> menu.getSupportFragmentManager().findFragmentById(R.id.content_menu) instanceof AgendaFragment);
        assertEquals(1, DadosSessaoSingleton.getInstance().getEventoSelecionado().getId());
        NotificationManager manager = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void notificacaoAbreOAppEOPopupApareceDepoisDoLogin() {
        // With no menu open, the message must be posted as a notification. Its content intent
        // starts LoginActivity, and after login the intent passed on to MenuActivity must still
        // bring up the popup.
        servico().onMessageReceived(new RemoteMessage(MENSAGEM));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notificacao = shadowOf(manager).getAllNotifications().get(0);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(notificacao.contentIntent).getSavedIntent()).setup().get();
        ((EditText) login.findViewById(R.id.cpf)).setText(CPF);
        ((EditText) login.findViewById(R.id.senha)).setText("senha123");
        login.findViewById(R.id.loginBotao).performClick();
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent intent = shadowOf(login).getNextStartedActivity();
        Robolectric.buildActivity(MenuActivity.class, intent).setup();
        popup();
    }

    @Test
    public void logoutInativaOAparelhoNoServidor() throws Exception {
        logar(CPF, "senha123");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        esperar(() -> !pref().getString("regId", "").isEmpty());
        String chave = pref().getString("regId", "");

        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The app's tasks run one after another: once this one runs, InativarAparelhoTask is done.
        AtomicBoolean feito = new AtomicBoolean();
        // The logout above runs through the drawer's nav_logout item.
        AsyncTask.execute(() -> feito.set(true));
        esperar(feito::get);
        // After logout the key must already be inactive, so deactivating it here gives 2 rather
        // than 0.
        assertEquals(2, inativar(chave));
    }
}
