package br.com.dorvolix.eventostim;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.converter.DadosLoginConverter;
import br.com.dorvolix.eventostim.converter.DadosPerfilConverter;
import br.com.dorvolix.eventostim.model.DadosLogin;
import br.com.dorvolix.eventostim.model.Evento;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Helper;
import servidor.ServidorEventos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that use the server: starts the stand-in server in-process with the tests'
 * own data and points the app at it through the eventostim.servidor setting.
 */
public abstract class ComServidor {

    protected static ServidorEventos servidor;

    @BeforeClass
    public static void iniciarServidor() throws Exception {
        Path dados = Files.createTempFile("dados", ".json");
        try (InputStream entrada = ComServidor.class.getResourceAsStream("/dados-teste.json")) {
            Files.copy(entrada, dados, StandardCopyOption.REPLACE_EXISTING);
        }
        // Every class gets a fresh server on the same port: the app keeps its Retrofit service
        // (ServiceFactory) for the whole process, as it would on a device.
        String anterior = System.getProperty("eventostim.servidor");
        servidor = ServidorEventos.iniciar(anterior == null ? 0 : Integer.parseInt(anterior.replaceAll(".*:", "")), dados);
        System.setProperty("eventostim.servidor", servidor.url());
    }

    @AfterClass
    public static void pararServidor() {
        servidor.parar();
    }

    /** Restarts the server on its port with the tests' data as the given code changes it. */
    protected static void reiniciarServidor(Consumer<JsonObject> mudanca) throws Exception {
        JsonObject dados;
        try (InputStream entrada = ComServidor.class.getResourceAsStream("/dados-teste.json")) {
            dados = JsonParser.parseReader(new InputStreamReader(entrada, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        mudanca.accept(dados);
        Path arquivo = Files.createTempFile("dados", ".json");
        Files.write(arquivo, dados.toString().getBytes(StandardCharsets.UTF_8));
        int porta = Integer.parseInt(servidor.url().replaceAll(".*:", ""));
        servidor.parar();
        servidor = ServidorEventos.iniciar(porta, arquivo);
    }

    @Before
    public void limparSessao() {
        DadosSessaoSingleton.getInstance().destroySession();
    }

    /** Logs in on the server through the app's converters and keeps the session, as LoginTask does. */
    public static void logar(String cpf, String senha) {
        String resposta = new WebClient("https://extranet.app.example/api/jsonws/dorvolix-eventos-portlet.usuario/login/")
                .post(new DadosLoginConverter().inputContract(dadosLogin(cpf, senha)));
        DadosSessaoSingleton.getInstance().setDadosSessao(new DadosPerfilConverter().toObject(resposta));
    }

    /** Stores the login on the phone as the login dialog does, so the app's re-login uses it. */
    public static void guardarLogin(MenuActivity menu, String cpf, String senha) {
        new Login(menu).putShared(dadosLogin(cpf, senha));
    }

    private static DadosLogin dadosLogin(String cpf, String senha) {
        DadosLogin dadosLogin = new DadosLogin();
        dadosLogin.setCpf(cpf);
        dadosLogin.setSenha(Helper.getAutenticao(senha));
        return dadosLogin;
    }

    /**
     * Waits for the app's tasks (they run one after another, then their results reach the main
     * thread), so none outlives the test: the loading dialog's count is process-wide.
     */
    @After
    public void terminarTarefas() {
        concluirTarefas();
    }

    public static void concluirTarefas() {
        AtomicBoolean feito = new AtomicBoolean();
        AsyncTask.execute(() -> feito.set(true));
        esperar(() -> feito.get() && ProgressDialogCustom.getInstance().getDialogCount() == 0);
    }

    /** Runs the main looper until the condition holds (the app's tasks run on real threads). */
    public static void esperar(BooleanSupplier condicao) {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condição não atingida");
    }

    /** Opens the menu and waits for its first screen, the events list, to load. */
    public static MenuActivity abrirMenu(Intent intent) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        ListView lista = menu.findViewById(R.id.lista);
        esperar(() -> lista.getAdapter() != null);
        return menu;
    }

    /** The text of the latest popup, or null when the latest dialog has none. */
    public static String mensagem() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        TextView texto = dialogo == null ? null : dialogo.findViewById(R.id.mensagem);
        return texto == null ? null : texto.getText().toString();
    }

    public static Fragment telaAtual(MenuActivity menu) {
        shadowOf(Looper.getMainLooper()).idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_menu);
    }

    /** Logs Ana in, chooses the event in the menu's events list, then the drawer item. */
    public static MenuActivity abrirNoDrawer(String evento, int itemDrawer) {
        logar("12345678909", "senha123");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView eventos = menu.findViewById(R.id.lista);
        esperar(() -> eventos.getAdapter() != null);
        for (int i = 0; i < eventos.getAdapter().getCount(); i++) {
            Object item = eventos.getAdapter().getItem(i);
            if (item instanceof Evento && evento.equals(((Evento) item).getTitulo())) {
                eventos.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(drawer.getMenu().findItem(itemDrawer));
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }
}
