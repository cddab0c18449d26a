/*
 * Drives MenuActivity under Robolectric against the test server set up by ComServidor, to check
 * the event list, an event's section menu, its agenda, the contact screen and the back navigation
 * between them. Each test logs in through logar, builds the activity, then clicks views or drawer
 * items and checks which fragment fills content_menu and what its rows show. The menu field is set
 * by abrirLista, and both atual and escolher read it, so abrirLista (directly or through
 * escolherConvencao) must run first. Steps that load in the background are followed by esperar
 * with a condition on the screen, and often by concluirTarefas before the test reads or leaves the
 * screen.
 */
package br.com.dorvolix.eventostim;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.fragment.AgendaDetalheFragment;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The events list, the event menu, the agenda, "Fale conosco" and back (Ana; Elisa has 31 past events). */
@RunWith(RobolectricTestRunner.class)
public class EventosTest extends ComServidor {

    /**
     * Activity under test, shared by the helpers; null until abrirLista runs.
     */
    private MenuActivity menu;

    /**
     * Logs in before the activity is built, so MenuActivity starts with a session. Returns only
     * once the view with id lista has an adapter, meaning the first load of the list has arrived.
     */
    private ListView abrirLista(String cpf, String senha) {
        logar(cpf, senha);
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        esperar(() -> menu.findViewById(R.id.lista) instanceof ListView
                && ((ListView) menu.findViewById(R.id.lista)).getAdapter() != null);
        return menu.findViewById(R.id.lista);
    }

    private void escolherConvencao() {
        // For this login, row 0 of the list is today's convention, as the first test checks, so
        // choosing it opens that event's menu.
        escolher(abrirLista("12345678909", "senha123"));
    }

    private void escolher(ListView lista) {
        // A null view is enough here: the click reaches the list's item listener with position 0
        // and id 0.
        lista.performItemClick(null, 0, 0);
        esperar(() -> atual() instanceof MenuEventosFragment);
    }

    /**
     * Fragment now held by the content_menu container, or null if it holds none.
     */
    private Fragment atual() {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_menu);
    }


    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Uses the default locale and the current time, so expected dates match what the app prints
     * for today; for example, the mask "dd MMM" yields the day and abbreviated month.
     */
    private static String hoje(String mascara) {
        return new SimpleDateFormat(mascara).format(new Date());
    }

    @Test
    public void listaMostraEventosDeHojeProximosEPassados() {
        // Four rows: one event today, one upcoming and two closed ones. Only the first row of each
        // group shows its group title, which is why row 3 has it hidden.
        ListView lista = abrirLista("12345678909", "senha123");
        assertEquals(4, lista.getAdapter().getCount());
        View hoje = lista.getAdapter().getView(0, null, lista);
        assertEquals("Eventos de hoje", texto(hoje, R.id.grupoTitulo));
        assertEquals("Convenção Nacional de Vendas", texto(hoje, R.id.titulo));
        assertEquals("Três dias de palestras, oficinas e premiação das equipes de vendas.", texto(hoje, R.id.descricao));
        // The row under "today" shows yesterday's day and month in dd/MM, computed here from the
        // clock rather than fixed.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM")), texto(hoje, R.id.data));
        assertEquals("Próximos eventos", texto(lista.getAdapter().getView(1, null, lista), R.id.grupoTitulo));
        assertEquals("Eventos encerrados", texto(lista.getAdapter().getView(2, null, lista), R.id.grupoTitulo));
        assertEquals(View.GONE, lista.getAdapter().getView(3, null, lista).findViewById(R.id.grupoTitulo).getVisibility());
    }

    @Test
    public void passadosCarregamMais30AoRolarEnquantoHaInativos() {
        // This login has no event today and none upcoming: rows 0 and 1 are the two group rows
        // with their messages, then the first 30 closed events, 2 + 30 = 32 rows.
        ListView lista = abrirLista("39053344705", "elisa2025");
        assertEquals(2 + 30, lista.getAdapter().getCount());

        // Selecting the last row is the scroll that asks for the next page of closed events; only
        // one more exists, giving 33.
        lista.setSelection(lista.getAdapter().getCount() - 1);
        esperar(() -> lista.getAdapter().getCount() == 33);
        assertEquals("Reunião mensal 1", texto(lista.getAdapter().getView(32, null, lista), R.id.titulo));
        assertEquals(View.GONE, lista.getAdapter().getView(32, null, lista).findViewById(R.id.grupoTitulo).getVisibility());

        // A second scroll to the end must add nothing, since no further events exist, and must
        // still leave the progress bar hidden.
        lista.setSelection(32);
        concluirTarefas();
        assertEquals(33, lista.getAdapter().getCount());
        assertEquals(View.GONE, menu.findViewById(R.id.progressBar).getVisibility());
    }

    /** Elisa has no event today nor upcoming: each group shows its message, also in a row of an event reused. */
    @Test
    public void grupoSemEventosMostraAMensagemMesmoNumaLinhaReusada() {
        ListView lista = abrirLista("39053344705", "elisa2025");
        // The row built for position 2 (an event) is passed as the recycled view for position 1
        // (the empty "upcoming" group). Binding must therefore switch the message back on and the
        // title off, not just fill in text.
        View reusada = lista.getAdapter().getView(1, lista.getAdapter().getView(2, null, lista), lista);
        assertEquals(View.VISIBLE, reusada.findViewById(R.id.mensagem).getVisibility());
        assertEquals(View.GONE, reusada.findViewById(R.id.titulo).getVisibility());
    }

    @Test
    public void escolherEventoAbreSeuMenuESuasSetesSecoes() {
        // Checks the event's title in the action bar, that all seven drawer items are visible, and
        // that each of the seven tiles opens its screen and back returns to the event menu.
        escolherConvencao();
        assertEquals("Convenção Nacional de Vendas", menu.getTitle().toString());
        NavigationView nav = menu.findViewById(R.id.nav_view);
        int[] itens = {R.id.nav_agenda, R.id.nav_mural, R.id.nav_infor_uteis, R.id.nav_guia_destinos, R.id.nav_galeria, R.id.nav_inbox, R.id.nav_pesquisa};
        for (int item : itens) {
            assertTrue(nav.getMenu().findItem(item).isVisible());
        }

        // secoes and telas are parallel: tile i must open a fragment of class telas[i].
        int[] secoes = {R.id.agenda, R.id.labelMural, R.id.infoUteis, R.id.guiaDestinos, R.id.galeria, R.id.labelInbox, R.id.pesquisa};
        Class<?>[] telas = {AgendaFragment.class, MuralFragment.class, InfoUteisFragment.class, GuiaDestinoFragment.class,
                GaleriaFragment.class, ListarInboxFragment.class, PesquisaFragment.class};
        for (int i = 0; i < secoes.length; i++) {
            menu.findViewById(secoes[i]).performClick();
            // Copied into a local so the lambda can capture it.
            Class<?> tela = telas[i];
            esperar(() -> tela.isInstance(atual()));
            concluirTarefas();
            menu.onBackPressed();
            // The menu's view must exist again before the next loop step, since the next tile is
            // looked up in it.
            esperar(() -> atual() instanceof MenuEventosFragment && atual().getView() != null);
        }
    }

    @Test
    public void agendaAgrupaPorDiaEAbreODetalhe() {
        // The convention's agenda has two days. The first day has three activities, and its header
        // shows today as "dd MMM" in upper case.
        escolherConvencao();
        menu.findViewById(R.id.labelAgenda).performClick();
        esperar(() -> menu.findViewById(R.id.lista) instanceof ExpandableListView
                && ((ExpandableListView) menu.findViewById(R.id.lista)).getExpandableListAdapter() != null);
        ExpandableListView lista = menu.findViewById(R.id.lista);
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals(hoje("dd MMM").toUpperCase(), texto(adapter.getGroupView(0, true, null, lista), R.id.data));
        View abertura = adapter.getChildView(0, 1, false, null, lista);
        assertEquals("09:00 - 10:30", texto(abertura, R.id.periodo));
        assertEquals("Abertura oficial", texto(abertura, R.id.descricao));

        // With group 0 expanded, flat position 0 is its header and 1 to 3 are its children.
        // Position 2 is therefore child 1, the opening session read just above.
        lista.performItemClick(null, 2, 0);
        esperar(() -> atual() instanceof AgendaDetalheFragment);
        concluirTarefas();
        View detalhe = atual().getView();
        assertEquals("Detalhes: Abertura oficial", texto(detalhe, R.id.titulo));
        assertEquals("Abertura oficial", texto(detalhe, R.id.tituloAtividade));
        assertEquals(hoje("dd/MM/yyyy"), texto(detalhe, R.id.data));
        assertEquals("09:00 - 10:30", texto(detalhe, R.id.periodo));
        assertEquals("Palestra de abertura com a diretoria comercial no auditório principal.", texto(detalhe, R.id.descricao));
        // The detail's image has been set once the tasks have finished.
        assertNotNull(((ImageView) detalhe.findViewById(R.id.imagem)).getDrawable());
    }

    @Test
    public void faleConoscoVoltaParaAListaOuParaOMenuDoEvento() {
        abrirLista("12345678909", "senha123");
        NavigationView nav = menu.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_fale_conosco, 0);
        esperar(() -> atual() instanceof FaleConoscoFragment);
        menu.findViewById(R.id.imgVoltar).performClick();
        esperar(() -> menu.findViewById(R.id.lista) instanceof ListView
                && ((ListView) menu.findViewById(R.id.lista)).getAdapter() != null);

        // The list is looked up again because returning from the contact screen built a new one.
        escolher(menu.findViewById(R.id.lista));
        nav.getMenu().performIdentifierAction(R.id.nav_fale_conosco, 0);
        esperar(() -> atual() instanceof FaleConoscoFragment);
        menu.onBackPressed();
        esperar(() -> atual() instanceof MenuEventosFragment);
    }

    @Test
    public void voltarLevaAondeCadaTelaManda() {
        escolherConvencao();
        menu.findViewById(R.id.agenda).performClick();
        esperar(() -> menu.findViewById(R.id.lista) instanceof ExpandableListView
                && ((ExpandableListView) menu.findViewById(R.id.lista)).getExpandableListAdapter() != null);
        ((ExpandableListView) menu.findViewById(R.id.lista)).performItemClick(null, 1, 0);
        esperar(() -> atual() instanceof AgendaDetalheFragment);
        concluirTarefas();

        atual().getView().findViewById(R.id.imgVoltar).performClick();
        esperar(() -> atual() instanceof AgendaFragment);
        concluirTarefas();
        menu.onBackPressed();
        esperar(() -> atual() instanceof MenuEventosFragment);
        menu.onBackPressed();
        esperar(() -> atual() instanceof ConsultarEventosFragment);
        concluirTarefas();
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
