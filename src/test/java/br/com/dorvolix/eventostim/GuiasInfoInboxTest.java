/*
 * Covers the destination guides and their details, useful information, and the inbox with its
 * detail and section link, each opened from the drawer through abrirNoDrawer. muitosItens restarts
 * the server once for the class with extra data for event 4: a guide of 60 details, one empty
 * guide and 60 inbox messages, enough for a second page. Helper lista reads the list from the
 * current fragment's own view once it has an adapter, and texto binds a new row to read one field.
 * paginaQueFalha stops the server to make a later page fail, then restarts it with the same data
 * and logs in again, so tests after it see the usual state.
 */
package br.com.dorvolix.eventostim;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.fragment.AgendaFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuiasInfoInboxTest extends ComServidor {

    /** Event 4 gets a guide with 60 details and 60 inbox messages, to page through, and a guide with none. */
    @BeforeClass
    public static void muitosItens() throws Exception {
        // The lambda edits the server's data before the restart, adding to its existing "inboxes"
        // and "guias" arrays.
        reiniciarServidor(dados -> {
            JsonArray detalhes = new JsonArray();
            for (int i = 1; i <= 60; i++) {
                JsonObject detalhe = new JsonObject();
                // Details and messages both get ids 101 to 160.
                detalhe.addProperty("detalheId", 100 + i);
                detalhe.addProperty("titulo", "Local " + i);
                detalhes.add(detalhe);
                JsonObject inbox = new JsonObject();
                inbox.addProperty("inboxId", 100 + i);
                inbox.addProperty("eventoId", 4);
                inbox.addProperty("titulo", "Aviso " + i);
                // Minutes fall as i grows: i = 1 gives 10:59:00 and i = 60 gives 10:00:00, so
                // higher numbers are older messages.
                inbox.addProperty("dataPublicacao", String.format("2025-06-01 10:%02d:00", 60 - i));
                dados.getAsJsonArray("inboxes").add(inbox);
            }
            JsonObject guia = new JsonObject();
            guia.addProperty("guiaId", 100);
            guia.addProperty("eventoId", 4);
            guia.addProperty("titulo", "Arredores");
            guia.addProperty("nomeImagem", "guia_info.png");
            guia.add("detalhes", detalhes);
            dados.getAsJsonArray("guias").add(guia);
            // The copy keeps eventoId and the image name; only the id, the title and the now-empty
            // details change.
            JsonObject vazio = guia.deepCopy();
            vazio.addProperty("guiaId", 101);
            vazio.addProperty("titulo", "Compras");
            vazio.add("detalhes", new JsonArray());
            dados.getAsJsonArray("guias").add(vazio);
        });
    }

    private static Fragment atual(MenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_menu);
    }

    /** The list of the screen now shown, once its first result arrived. */
    private static ListView lista(MenuActivity menu) {
        // Looked up in the current fragment's view, not the activity, so a list left over from the
        // previous screen is not picked up.
        ListView lista = atual(menu).getView().findViewById(R.id.lista);
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    /** Binds row i as the list does and reads the text of the given view. */
    private static String texto(ListView lista, int i, int id) {
        // A null recycled view makes the adapter inflate a new row on each call.
        return ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(id)).getText().toString();
    }

    @Test
    public void guiasComIconeEDetalhes() {
        MenuActivity menu = abrirNoDrawer("Convenção Nacional de Vendas", R.id.nav_guia_destinos);
        ListView guias = lista(menu);
        // Five guides. Row 4's icon must come from the mipmap resource guia_restaurantes, checked
        // through the drawable's shadow.
        assertEquals(5, guias.getAdapter().getCount());
        View restaurantes = guias.getAdapter().getView(4, null, guias);
        assertEquals("Restaurantes", ((TextView) restaurantes.findViewById(R.id.titulo)).getText().toString());
        assertEquals(R.mipmap.guia_restaurantes, shadowOf(((ImageView) restaurantes.findViewById(R.id.imagem)).getDrawable()).getCreatedFromResId());

        // Opening the guide replaces the screen; idling the main looper runs the transaction
        // before its details are read.
        guias.performItemClick(restaurantes, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        ListView detalhes = lista(menu);
        assertEquals(2, detalhes.getAdapter().getCount());
        assertEquals("Sabor da Terra", texto(detalhes, 0, R.id.titulo));
        assertEquals("Rua das Flores, 210", texto(detalhes, 0, R.id.endereco));
        assertEquals("Massas e pizzas.", texto(detalhes, 1, R.id.descricao));
    }

    @Test
    public void guiaSemItensMostraAListaVaziaSemErro() {
        MenuActivity menu = abrirNoDrawer("Treinamento de Lideranças", R.id.nav_guia_destinos);
        ListView guias = lista(menu);
        // Row 1 of this event's guides is the empty guide added in muitosItens.
        assertEquals("Compras", texto(guias, 1, R.id.titulo));
        guias.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lista(menu).getAdapter().getCount());
        // An empty guide leads to an empty list, not to the generic error message.
        assertNotEquals(menu.getString(R.string.erro_generico), mensagem());
    }

    @Test
    public void informacoesUteisNaOrdemEImagemNoRodape() {
        // Rows 0 to 3 come in server order. Row 4 is the footer image, whose drawable arrives
        // later.
        ListView infos = lista(abrirNoDrawer("Convenção Nacional de Vendas", R.id.nav_infor_uteis));
        assertEquals("Wi-Fi", texto(infos, 0, R.id.chave));
        assertEquals("Central de atendimento", texto(infos, 1, R.id.chave));
        assertEquals("Emergências", texto(infos, 2, R.id.chave));
        assertEquals("Procure a central de atendimento.", texto(infos, 3, R.id.descricao));
        ImageView imagem = infos.getAdapter().getView(4, null, infos).findViewById(R.id.imagem);
        esperar(() -> imagem.getDrawable() != null);
    }

    @Test
    public void inboxComDetalheELinkParaASecao() {
        MenuActivity menu = abrirNoDrawer("Convenção Nacional de Vendas", R.id.nav_inbox);
        ListView inbox = lista(menu);
        // The message is found by its title rather than by a fixed position.
        int i = 0;
        while (!"Bem-vindos à Convenção!".equals(texto(inbox, i, R.id.titulo))) {
            i++;
        }
        // Expected as yesterday in dd/MM/yy followed by 07:30, the same text in the list and in
        // the detail.
        String data = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yy")) + " 07:30";
        assertEquals(data, texto(inbox, i, R.id.data));
        assertEquals("Confira a programação do dia.", texto(inbox, i, R.id.descricao));

        inbox.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        View detalhe = atual(menu).getView();
        TextView link = detalhe.findViewById(R.id.linkIrPara);
        esperar(() -> link.getText().length() > 0);
        assertEquals(data, ((TextView) detalhe.findViewById(R.id.dataPublicacao)).getText().toString());
        assertEquals("Bem-vindos à Convenção!", ((TextView) detalhe.findViewById(R.id.tituloInbox)).getText().toString());
        assertTrue(((TextView) detalhe.findViewById(R.id.descricao)).getText().toString().startsWith("Sejam todos bem-vindos."));
        ImageView imagem = detalhe.findViewById(R.id.imagem);
        esperar(() -> imagem.getDrawable() != null);
        // The link names its target section, and clicking it must open the agenda.
        assertEquals("Ir para Agenda", link.getText().toString());

        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(atual(menu) instanceof AgendaFragment);
        // Lets the agenda's load end, so no count of the shared loading dialog outlives the test.
        ExpandableListView agenda = atual(menu).getView().findViewById(R.id.lista);
        esperar(() -> agenda.getExpandableListAdapter() != null);
    }

    /** Guide details and inbox messages come 50 at a time; scrolling to the end brings the rest. */
    @Test
    public void detalhesEInboxDe50Em50AoRolar() {
        MenuActivity menu = abrirNoDrawer("Treinamento de Lideranças", R.id.nav_guia_destinos);
        ListView guias = lista(menu);
        // Row 0 is expected to be the guide with 60 details.
        guias.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        rolarAteOFim(lista(menu), "Local 51", R.id.titulo);

        // Calls the activity's drawer handler directly with the inbox item, as a tap in the drawer
        // would.
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_inbox));
        shadowOf(Looper.getMainLooper()).idle();
        rolarAteOFim(lista(menu), "Aviso 51", R.id.titulo);
    }

    /** A later page that fails (the server is down) hides the list's spinner, in guide details and in the inbox. */
    @Test
    public void paginaSeguinteQueFalhaEscondeOProgresso() throws Exception {
        MenuActivity menu = abrirNoDrawer("Treinamento de Lideranças", R.id.nav_guia_destinos);
        lista(menu).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        paginaQueFalha(menu);

        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_inbox));
        shadowOf(Looper.getMainLooper()).idle();
        paginaQueFalha(menu);
    }

    private static void paginaQueFalha(MenuActivity menu) throws Exception {
        ListView lista = lista(menu);
        // With the server stopped, the page requested by the scroll fails and the screen shows the
        // generic error.
        servidor.parar();
        try {
            // Row 49 is the last of the first page of 50, so selecting it asks for the next page.
            lista.setSelection(49);
            esperar(() -> menu.getString(R.string.erro_generico).equals(mensagem()));
            concluirTarefas();
            assertEquals(View.GONE, atual(menu).getView().findViewById(R.id.progressBar).getVisibility());
        } finally {
            // The server must be running again with the extra data before logar can log in.
            muitosItens();
            logar("12345678909", "senha123");
        }
    }

    /** Each screen opened while no client is logged in shows its list once the stored login succeeds. */
    @Test
    public void telaAbertaSemClienteLogadoMostraAListaAposOLogin() {
        MenuActivity menu = abrirNoDrawer("Convenção Nacional de Vendas", R.id.nav_infor_uteis);
        lista(menu);
        guardarLogin(menu, "12345678909", "senha123");
        // Each pass clears the session token and then opens one drawer screen, so each screen's
        // first request runs without a logged-in client. After the credentials saved with
        // guardarLogin are used to log in again, each screen's list still arrives.
        for (int item : new int[] {R.id.nav_agenda, R.id.nav_infor_uteis, R.id.nav_guia_destinos, R.id.nav_pesquisa, R.id.nav_inbox}) {
            DadosSessaoSingleton.getInstance().getDadosSessao().setToken(null);
            menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(item));
            View lista = telaAtual(menu).getView().findViewById(R.id.lista);
            // Some of these screens use a RecyclerView under the id lista and others a ListView,
            // so the check depends on which one it is.
            esperar(() -> lista instanceof RecyclerView ? ((RecyclerView) lista).getAdapter() != null : ((ListView) lista).getAdapter() != null);
            concluirTarefas();
        }
        DadosSessaoSingleton.getInstance().getDadosSessao().setToken(null);
        // The current screen is the inbox, the last one opened. Its first message's detail, opened
        // without a token, must still fill in its link.
        lista(menu).performItemClick(null, 0, 0);
        TextView link = telaAtual(menu).getView().findViewById(R.id.linkIrPara);
        esperar(() -> link.getText().length() > 0);
    }

    private static void rolarAteOFim(ListView lista, String item51, int id) {
        // First page of 50. Selecting the last row brings the remaining 10, and row 50 is item
        // number 51.
        assertEquals(50, lista.getAdapter().getCount());
        lista.setSelection(49);
        esperar(() -> lista.getAdapter().getCount() == 60);
        assertEquals(item51, texto(lista, 50, id));
    }
}
