/*
 * Drives the account flows end to end against the in-process server inherited from ComServidor.
 * Each test builds activities with Robolectric, types into their real views and clicks. Because
 * server answers come back on background tasks, each test then polls with esperar until the result
 * has reached the screen. Assertions read popup texts through mensagem, started intents through
 * the activity shadows and dialogs through ShadowDialog. The in-memory session is cleared before
 * each test by the base class, while credentials stored by a form login outlive it, which the
 * auto-login and re-login tests depend on.
 */
package br.com.dorvolix.eventostim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import br.com.dorvolix.eventostim.activity.CadastroActivity;
import br.com.dorvolix.eventostim.activity.LoginActivity;
import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.fragment.AgendaFragment;
import br.com.dorvolix.eventostim.fragment.FaleConoscoFragment;
import br.com.dorvolix.eventostim.fragment.GaleriaFragment;
import br.com.dorvolix.eventostim.fragment.GuiaDestinoFragment;
import br.com.dorvolix.eventostim.fragment.InfoUteisFragment;
import br.com.dorvolix.eventostim.fragment.ListarInboxFragment;
import br.com.dorvolix.eventostim.fragment.MenuEventosFragment;
import br.com.dorvolix.eventostim.fragment.MuralFragment;
import br.com.dorvolix.eventostim.fragment.PesquisaFragment;
import br.com.dorvolix.eventostim.model.Evento;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.util.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens: LoginActivity, CadastroActivity, the re-login dialog and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ComServidor {

    /**
     * The tests' data accept this CPF with the password senha123, as the successful logins below
     * show; wrong or changed passwords are refused.
     */
    private static final String ANA = "12345678909";

    @Test
    public void formularioMostraAMensagemDoServidorEAsDasValidacoes() {
        // The activity's content root lets entrar find the fields the same way it does inside the
        // login dialog.
        View tela = abrirLogin().findViewById(android.R.id.content);

        entrar(tela, ANA, "errada1");
        // Only the wrong password reaches the server, so its message must be awaited; the three
        // cases below are read right after the click, so they are rejected before any request is
        // made.
        esperar(() -> "CPF ou senha inválidos.".equals(mensagem()));
        entrar(tela, "", "senha123");
        assertEquals("O campo CPF é obrigatório.", mensagem());
        entrar(tela, ANA, "");
        assertEquals("O campo Senha é obrigatório.", mensagem());
        entrar(tela, ANA, "abc12");
        assertEquals("A senha deve ter no mínimo 6 caracteres.", mensagem());
    }

    @Test
    public void proximoInicioEntraSozinhoEAGavetaMostraNomeEFoto() {
        entrarPeloFormulario(ANA, "senha123");
        // destroySession clears only the in-memory session, leaving the stored credentials in
        // place for the next start.
        DadosSessaoSingleton.getInstance().destroySession();

        LoginActivity proximo = abrirLogin();
        // A missing Entrar button shows that the form was never shown, because the stored login
        // sent the app straight on to the menu.
        assertNull(proximo.findViewById(R.id.loginBotao));
        MenuActivity menu = abrirMenu(menuIniciadoPor(proximo));

        View cabecalho = ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ana Souza", ((TextView) cabecalho.findViewById(R.id.nomeUsuario)).getText().toString());
        // the profile's photo (landscape) in place of the layout's square placeholder
        ImageView avatar = cabecalho.findViewById(R.id.avatar);
        // A landscape bitmap can only be the loaded photo, since the placeholder is square; the
        // image loads asynchronously, so this is polled.
        esperar(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth()
                > ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight());
    }

    /** In native graphics mode, where an answer that is not an image fails to decode. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fotoDaGavetaPedeOEnderecoSeguroComoVeioESobreviveAUmaRespostaQueNaoEImagem() {
        logar(ANA, "senha123");
        Perfil perfil = DadosSessaoSingleton.getInstance().getPerfil();
        String segura = servidor.url().replace("http:", "https:") + "/arquivos/foto-ana.png";
        perfil.setUrlFoto(segura);
        // Clearing the log makes get(0) below the first load started by this menu rather than by
        // an earlier one.
        ShadowLog.clear();
        abrirMenu(new Intent());
        // The first onLoadingStarted entry must start with the https address exactly as stored,
        // showing the URL is requested unchanged.
        assertEquals(segura + " false", ShadowLog.getLogsForTag("onLoadingStarted").get(0).msg);

        // the API's JSON where a photo was expected
        perfil.setUrlFoto(servidor.url() + "/api/jsonws/dorvolix-eventos-portlet.usuario/login");
        // Passing means the menu still opens and its events list loads even though the image
        // cannot be decoded.
        abrirMenu(new Intent());
        // Failures are logged under the URL that was requested, so a prefix match is enough.
        esperar(() -> ShadowLog.getLogsForTag("onLoadingFailed").stream().anyMatch(l -> l.msg.startsWith(perfil.getUrlFoto())));
    }

    @Test
    public void registreSeComCpfVazioPedeOCpfCadastraEEntra() {
        LoginActivity login = abrirLogin();
        login.findViewById(R.id.linkRegistre).performClick();
        // With an empty CPF field the link first opens a popup that asks for the CPF.
        Dialog popupCpf = ShadowDialog.getLatestDialog();
        ((EditText) popupCpf.findViewById(R.id.cpf)).setText("11144477735");
        popupCpf.findViewById(R.id.botaoOk).performClick();

        // The intent that LoginActivity started is replayed into a real CadastroActivity so the
        // registration screen can be driven.
        CadastroActivity cadastro = Robolectric.buildActivity(CadastroActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        TextView nome = cadastro.findViewById(R.id.nome);
        esperar(() -> "Carla Mendes".equals(nome.getText().toString()));
        // The typed 11144477735 appears with the mask's separators, 111.444.777-35.
        assertEquals("111.444.777-35", ((TextView) cadastro.findViewById(R.id.cpf)).getText().toString());
        ((EditText) cadastro.findViewById(R.id.email)).setText("carla.mendes@exemplo.com.br");
        ((EditText) cadastro.findViewById(R.id.senha)).setText("carla2025");
        ((EditText) cadastro.findViewById(R.id.repetirSenha)).setText("carla2025");
        cadastro.findViewById(R.id.botaoSalvar).performClick();

        // Saving both registers the user and logs them in, which ends in the menu.
        MenuActivity menu = abrirMenu(menuIniciadoPor(cadastro));
        assertEquals("Carla Mendes", ((TextView) menu.findViewById(R.id.nomeUsuario)).getText().toString());
    }

    @Test
    public void registreSeDeCpfJaCadastradoAvisaEVolta() {
        LoginActivity login = abrirLogin();
        ((EditText) login.findViewById(R.id.cpf)).setText(ANA);
        // With the CPF already typed on the login screen, the link skips the popup and goes
        // straight to registration.
        login.findViewById(R.id.linkRegistre).performClick();

        CadastroActivity cadastro = Robolectric.buildActivity(CadastroActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        esperar(() -> "Você já possui cadastro. Entre com seu CPF e sua senha.".equals(mensagem()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFechar).performClick();
        // Closing the server's warning finishes the registration screen, which returns the user to
        // login.
        assertTrue(cadastro.isFinishing());
    }

    @Test
    public void esqueciASenhaMostraOEmailDoServidorECpfVazioSuaMensagem() {
        LoginActivity login = abrirLogin();
        login.findViewById(R.id.linkEsqueciSenha).performClick();
        Dialog esqueci = ShadowDialog.getLatestDialog();

        esqueci.findViewById(R.id.botaoEnviar).performClick();
        // An empty CPF is rejected before any request, so the message is there right after the
        // click.
        assertEquals("Informe o CPF.", mensagem());
        ((EditText) esqueci.findViewById(R.id.cpf)).setText(ANA);
        esqueci.findViewById(R.id.botaoEnviar).performClick();
        esperar(() -> ("As instruções para criar uma nova senha foram enviadas para o e-mail"
                + " ana.souza@exemplo.com.br").equals(mensagem()));
    }

    @Test
    public void sessaoExpiradaEntraDeNovoSemFormularioERecarregaATela() {
        MenuActivity menu = abrirMenu(entrarPeloFormulario(ANA, "senha123"));
        // An invalid token makes the next request fail authentication, which triggers the app's
        // silent re-login.
        DadosSessaoSingleton.getInstance().getDadosSessao().setToken("expirado");

        ListView lista = abrirEventosPelaGaveta(menu);
        esperar(() -> lista.getAdapter() != null && lista.getCount() > 0);
        assertNotEquals("expirado", DadosSessaoSingleton.getInstance().getToken());
        // A silent re-login with the stored credentials gets a new token and shows no login
        // dialog.
        assertNull(dialogoDeLogin());
    }

    @Test
    public void reloginQueFalhaAbreODialogoCujosRegistreSeEEntrarFuncionam() {
        MenuActivity menu = abrirMenu(entrarPeloFormulario(ANA, "senha123"));
        // the password was changed elsewhere: the stored one is refused
        new Login(menu).atualizaSenhaShared(Helper.getAutenticao("trocada1"));
        DadosSessaoSingleton.getInstance().getDadosSessao().setToken("expirado");

        ListView lista = abrirEventosPelaGaveta(menu);
        esperar(() -> dialogoDeLogin() != null);
        Dialog dialogo = dialogoDeLogin();
        ((EditText) dialogo.findViewById(R.id.cpf)).setText("11144477735");
        dialogo.findViewById(R.id.linkRegistre).performClick();
        Intent cadastro = shadowOf(menu).getNextStartedActivity();
        assertEquals(CadastroActivity.class.getName(), cadastro.getComponent().getClassName());
        // The CPF typed in the dialog is passed to registration already masked.
        assertEquals("111.444.777-35", cadastro.getStringExtra("cpf"));

        entrar(dialogo.findViewById(android.R.id.content), ANA, "senha123");
        // A successful login in the dialog closes it and reloads the list that failed.
        esperar(() -> !dialogo.isShowing() && lista.getAdapter() != null && lista.getCount() > 0);
    }

    @Test
    public void reloginQueFalhaEsqueceOsDadosEOProximoInicioMostraOFormularioSemErro() {
        MenuActivity menu = abrirMenu(entrarPeloFormulario(ANA, "senha123"));
        new Login(menu).atualizaSenhaShared(Helper.getAutenticao("trocada1"));
        DadosSessaoSingleton.getInstance().getDadosSessao().setToken("expirado");
        abrirEventosPelaGaveta(menu);
        esperar(() -> dialogoDeLogin() != null);
        // Waits for the failed re-login to finish completely before the next start is checked.
        concluirTarefas();

        // Recorded so that any popup opened by the new LoginActivity would show up as a different
        // latest dialog.
        Dialog antes = ShadowDialog.getLatestDialog();
        LoginActivity login = abrirLogin();
        concluirTarefas();
        assertNotNull(login.findViewById(R.id.loginBotao));
        // No new dialog appeared, so the forgotten login caused no error message.
        assertEquals(antes, ShadowDialog.getLatestDialog());
        // Nothing was started, so the failed credentials were not used for an automatic login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void sairLimpaASessaoMostraOFormularioENaoEntraSozinho() {
        MenuActivity menu = abrirMenu(entrarPeloFormulario(ANA, "senha123"));
        NavigationView gaveta = menu.findViewById(R.id.nav_view);

        menu.onNavigationItemSelected(gaveta.getMenu().findItem(R.id.nav_logout));

        assertNull(DadosSessaoSingleton.getInstance().getDadosSessao());
        assertTrue(menu.isFinishing());
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertNotNull(login.findViewById(R.id.loginBotao));
        // Runs any pending work so an automatic login, if one were attempted, would already have
        // started an activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gavetaDesenhaOIconeDeSairEmVermelho() {
        logar(ANA, "senha123");
        NavigationView gaveta = abrirMenu(new Intent()).findViewById(R.id.nav_view);
        MuralTest.layout(gaveta);
        View sair = itemDaGaveta(gaveta, R.id.nav_logout);
        Bitmap tela = Bitmap.createBitmap(sair.getWidth(), sair.getHeight(), Bitmap.Config.ARGB_8888);
        sair.draw(new Canvas(tela));
        int vermelhos = 0;
        for (int x = 0; x < tela.getWidth(); x++) {
            for (int y = 0; y < tela.getHeight(); y++) {
                // Only pixels exactly equal to the opaque red count; one is enough, so antialiased
                // edges do not matter.
                vermelhos += tela.getPixel(x, y) == 0xFFD32F2F ? 1 : 0;
            }
        }
        assertTrue(vermelhos > 0);
    }

    /**
     * A depth-first search that returns the first NavigationMenuItemView, in child order, whose
     * menu item has the given id, or null; views that are not ViewGroups end the loop at once.
     */
    private static View itemDaGaveta(View view, int id) {
        if (view instanceof NavigationMenuItemView && ((NavigationMenuItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View item = itemDaGaveta(((ViewGroup) view).getChildAt(i), id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void gavetaEscondeOsItensDoEventoAteEscolherUmECadaItemAbreSuaTela() {
        logar(ANA, "senha123");
        MenuActivity menu = abrirMenu(new Intent());
        Menu itens = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
        // doEvento and telas are parallel arrays: the item at index i must open the fragment class
        // at the same index.
        int[] doEvento = {R.id.nav_agenda, R.id.nav_mural, R.id.nav_infor_uteis, R.id.nav_guia_destinos,
                R.id.nav_galeria, R.id.nav_inbox, R.id.nav_pesquisa};
        Class<?>[] telas = {AgendaFragment.class, MuralFragment.class, InfoUteisFragment.class,
                GuiaDestinoFragment.class, GaleriaFragment.class, ListarInboxFragment.class, PesquisaFragment.class};
        for (int id : doEvento) {
            assertFalse(itens.findItem(id).isVisible());
        }

        ListView lista = menu.findViewById(R.id.lista);
        int posicao = 0;
        // Entries whose Evento id is 0 are skipped, and the first entry with a non-zero id is
        // chosen; the loop assumes the list has such an entry.
        while (((Evento) lista.getAdapter().getItem(posicao)).getId() == 0) {
            posicao++;
        }
        lista.performItemClick(null, posicao, 0);
        assertEquals(MenuEventosFragment.class, telaAtual(menu).getClass());

        for (int i = 0; i < doEvento.length; i++) {
            assertTrue(itens.findItem(doEvento[i]).isVisible());
            // Each item is selected only after it is checked to be visible, because choosing an
            // event is what reveals it.
            menu.onNavigationItemSelected(itens.findItem(doEvento[i]));
            assertEquals(telas[i], telaAtual(menu).getClass());
        }
        menu.onNavigationItemSelected(itens.findItem(R.id.nav_fale_conosco));
        assertEquals(FaleConoscoFragment.class, telaAtual(menu).getClass());
        // The Eventos item stays usable after all the other screens have been opened.
        ListView eventos = abrirEventosPelaGaveta(menu);
        esperar(() -> eventos.getAdapter() != null);
    }

    private static LoginActivity abrirLogin() {
        // setup takes the activity through create, start and resume, so its views exist when the
        // test reads them.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types CPF and password in a login form (screen or dialog) and taps Entrar. */
    private static void entrar(View formulario, String cpf, String senha) {
        ((EditText) formulario.findViewById(R.id.cpf)).setText(cpf);
        ((EditText) formulario.findViewById(R.id.senha)).setText(senha);
        formulario.findViewById(R.id.loginBotao).performClick();
    }

    /** Logs in through LoginActivity's form (the credentials are stored) and gives the menu's intent. */
    private static Intent entrarPeloFormulario(String cpf, String senha) {
        LoginActivity login = abrirLogin();
        entrar(login.findViewById(android.R.id.content), cpf, senha);
        // The form login also stores the credentials, which later tests change or rely on.
        return menuIniciadoPor(login);
    }

    private static Intent menuIniciadoPor(Activity activity) {
        // The menu is started only after the asynchronous login returns, so the started intent is
        // awaited with peek; getNextStartedActivity then consumes it, so later checks see only
        // newer intents.
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ListView abrirEventosPelaGaveta(MenuActivity menu) {
        NavigationView gaveta = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(gaveta.getMenu().findItem(R.id.nav_eventos));
        // telaAtual runs the looper first so the fragment transaction has committed before its
        // view is read.
        return telaAtual(menu).getView().findViewById(R.id.lista);
    }

    /** The full-screen login dialog still showing (Login.showDialog), if any. */
    private static Dialog dialogoDeLogin() {
        Dialog achado = null;
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs are skipped, and the Entrar button tells the login dialog apart
            // from popups.
            if (dialogo.isShowing() && dialogo.findViewById(R.id.loginBotao) != null) {
                // Does not stop at the first match, so the last matching dialog in ShadowDialog's
                // list is the one returned.
                achado = dialogo;
            }
        }
        return achado;
    }
}
