/*
 * Robolectric tests of the survey screen reached from the menu drawer. They open an event's
 * surveys, wait for the cards, expand a card into its question list and drive its answers, the
 * Responder button, recycled rows, paging and a rejected token. A class-level setup first gives
 * the test server extra survey data, so event 4 has twelve more surveys to page through. Cards and
 * question rows are found by their child index in each RecyclerView. The tests also use helpers
 * inherited from ComServidor, such as abrirNoDrawer, esperar and mensagem.
 */
package br.com.dorvolix.eventostim;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.adapter.PesquisaAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric so that views, the main looper, dialogs and fragments work on the JVM
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PesquisaTest extends ComServidor {

    /** Event 4 gets 12 surveys of two open questions each, to page through. */
    @BeforeClass
    public static void muitasPesquisas() throws Exception {
        // The lambda receives the server's data object, and each survey built below is appended to
        // its "pesquisas" array. Since this is @BeforeClass, the added surveys are there for every
        // test in the class.
        reiniciarServidor(dados -> {
            // Ids follow i: for i=1, survey 101 holds questions 101 and 201, and for i=12, survey
            // 112 holds questions 112 and 212. No question id repeats within the added data.
            for (int i = 1; i <= 12; i++) {
                JsonObject pergunta = new JsonObject();
                pergunta.addProperty("perguntaId", 100 + i);
                pergunta.addProperty("titulo", "Comentários");
                pergunta.addProperty("tipoPergunta", "RESPOSTA_ABERTA");
                // An open-answer question still carries an options array, just an empty one.
                pergunta.add("opcoesResposta", new JsonArray());
                JsonObject pesquisa = new JsonObject();
                pesquisa.addProperty("pesquisaId", 100 + i);
                pesquisa.addProperty("eventoId", 4);
                pesquisa.addProperty("titulo", "Pesquisa " + i);
                pesquisa.add("perguntas", new JsonArray());
                pesquisa.getAsJsonArray("perguntas").add(pergunta);
                // deepCopy gives a separate object, so setting perguntaId on it leaves the first
                // question's id alone. Adding the same object twice would make both entries share
                // one id.
                JsonObject outra = pergunta.deepCopy();
                outra.addProperty("perguntaId", 200 + i);
                pesquisa.getAsJsonArray("perguntas").add(outra);
                dados.getAsJsonArray("pesquisas").add(pesquisa);
            }
        });
    }

    /**
     * Finds the list inside the fragment shown in content_menu and waits until it has an adapter
     * and at least one laid-out child. Callers can then read getChildAt(0) at once.
     */
    private static RecyclerView cartoes(MenuActivity menu) {
        RecyclerView lista = menu.getSupportFragmentManager().findFragmentById(R.id.content_menu).getView().findViewById(R.id.lista);
        esperar(() -> lista.getAdapter() != null && lista.getChildCount() > 0);
        return lista;
    }

    /** Expands the card at the position and returns its question list, laid out. */
    private static RecyclerView expandir(RecyclerView cartoes, int posicao) {
        // posicao is a child index among laid-out views. It matches the adapter position only
        // while the list sits at its top, as it does in the tests that call this.
        View cartao = cartoes.getChildAt(posicao);
        cartao.findViewById(R.id.expandColapse).performClick();
        // Idling the main looper lets the expand click's posted work and the inner list's layout
        // finish, so the returned list already has its rows.
        shadowOf(Looper.getMainLooper()).idle();
        return cartao.findViewById(R.id.listaPerguntas);
    }

    @Test
    public void respondePesquisaEElaFicaRespondida() {
        RecyclerView cartoes = cartoes(abrirNoDrawer("Convenção Nacional de Vendas", R.id.nav_pesquisa));
        View cartao = cartoes.getChildAt(0);
        assertEquals("Avaliação do primeiro dia", ((TextView) cartao.findViewById(R.id.tituloPesquisa)).getText().toString());
        RecyclerView perguntas = expandir(cartoes, 0);
        // Question 0 offers RadioButton options. The test checks the first option's text and
        // clicks the second to answer.
        RadioGroup opcoes = perguntas.getChildAt(0).findViewById(R.id.radioOpcoesResposta);
        assertEquals("Ótima", ((RadioButton) opcoes.getChildAt(0)).getText().toString());
        opcoes.getChildAt(1).performClick();
        RadioGroup comImagem = perguntas.getChildAt(1).findViewById(R.id.radioOpcoesResposta);
        // In question 1 an ImageView sits among the group's children at index 1, so the answer is
        // the child at index 2.
        assertTrue(comImagem.getChildAt(1) instanceof ImageView);
        comImagem.getChildAt(2).performClick();
        ((EditText) perguntas.getChildAt(2).findViewById(R.id.respostaAberta)).setText("Mais pausas");
        // After submitting, the test waits for the card's message view and expects the Responder
        // button gone, which is the answered state.
        cartao.findViewById(R.id.botaoResponder).performClick();
        esperar(() -> cartoes.getChildAt(0).findViewById(R.id.mensagem).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cartoes.getChildAt(0).findViewById(R.id.botaoResponder).getVisibility());

        // Opening the screen again rebuilds the list. The message, the checked option and the
        // typed text must all come back, so the answers outlive the first screen.
        RecyclerView recarregados = cartoes(abrirNoDrawer("Convenção Nacional de Vendas", R.id.nav_pesquisa));
        assertEquals(View.VISIBLE, recarregados.getChildAt(0).findViewById(R.id.mensagem).getVisibility());
        RecyclerView respondidas = expandir(recarregados, 0);
        RadioGroup marcada = respondidas.getChildAt(1).findViewById(R.id.radioOpcoesResposta);
        assertTrue(((RadioButton) marcada.getChildAt(2)).isChecked());
        assertEquals("Mais pausas", ((EditText) respondidas.getChildAt(2).findViewById(R.id.respostaAberta)).getText().toString());
    }

    @Test
    public void cartaoReusadoDeUmaRespondidaNaoMarcaOutraComoRespondida() {
        RecyclerView cartoes = cartoes(abrirNoDrawer("Convenção Nacional de Vendas", R.id.nav_pesquisa));
        ((PesquisaAdapter) cartoes.getAdapter()).marcarPesquisaComoRespondida(0);
        // Card 0 was just marked answered on the adapter. One fresh holder is bound to 0 and then
        // to 1, and binding to 1 must reset the message to GONE and the title to corAzul.
        // Otherwise a recycled card would carry the answered look to an unanswered survey.
        RecyclerView.Adapter adapter = cartoes.getAdapter();
        RecyclerView.ViewHolder cartao = adapter.createViewHolder(cartoes, 0);
        adapter.bindViewHolder(cartao, 0);
        adapter.bindViewHolder(cartao, 1);
        assertEquals(View.GONE, cartao.itemView.findViewById(R.id.mensagem).getVisibility());
        assertEquals(cartoes.getContext().getColor(R.color.corAzul),
                ((TextView) cartao.itemView.findViewById(R.id.tituloPesquisa)).getCurrentTextColor());
    }

    /** An open-answer row reused for another question shows that one's answer, editable, and typing reaches only it. */
    @Test
    public void linhaDeRespostaAbertaReusadaFicaComAPerguntaNova() {
        RecyclerView lista = expandir(cartoes(abrirNoDrawer("Treinamento de Lideranças", R.id.nav_pesquisa)), 0);
        RecyclerView.Adapter perguntas = lista.getAdapter();
        // The holder is made with row 0's view type and then bound to rows 0 and 1 in turn, the
        // way a RecyclerView reuses a row. Trace: type "Mais pausas" on 0, rebind 0, bind 1 and
        // expect an empty, enabled field. Then type "Mais café" and rebind 0, which must show
        // "Mais pausas", so the second text went only to question 1.
        RecyclerView.ViewHolder linha = perguntas.createViewHolder(lista, perguntas.getItemViewType(0));
        EditText resposta = linha.itemView.findViewById(R.id.respostaAberta);
        perguntas.bindViewHolder(linha, 0);
        resposta.setText("Mais pausas");
        // Binding position 0 twice before moving to 1 covers a rebind to the same question as well
        // as one to a new question.
        perguntas.bindViewHolder(linha, 0);
        perguntas.bindViewHolder(linha, 1);
        assertEquals("", resposta.getText().toString());
        assertTrue(resposta.isEnabled());
        resposta.setText("Mais café");
        perguntas.bindViewHolder(linha, 0);
        assertEquals("Mais pausas", resposta.getText().toString());
    }

    @Test
    public void perguntaSemRespostaAvisaEImagemDaOpcaoAbreEmTelaCheia() {
        MenuActivity menu = abrirNoDrawer("Convenção Nacional de Vendas", R.id.nav_pesquisa);
        RecyclerView cartoes = cartoes(menu);
        // Card 1 is expanded and submitted with nothing answered, and the popup must ask for every
        // question to be answered.
        expandir(cartoes, 1);
        cartoes.getChildAt(1).findViewById(R.id.botaoResponder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Por favor responda todas as perguntas.", mensagem());

        // Question 1 of card 0 is then expanded and child 3 of its radio group is tapped. That
        // child is an option image, and the tap must show the Fullscreen dialog fragment tagged
        // "action_bar_frag" with a "url" argument ending in that option's file path.
        RecyclerView perguntas = expandir(cartoes, 0);
        ((RadioGroup) perguntas.getChildAt(1).findViewById(R.id.radioOpcoesResposta)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fullscreen telaCheia = (Fullscreen) menu.getSupportFragmentManager().findFragmentByTag("action_bar_frag");
        assertTrue(telaCheia.getDialog().isShowing());
        assertTrue(telaCheia.getArguments().getString("url").endsWith("/arquivos/opcao-exposicao.png"));
    }

    @Test
    public void eventoSemPesquisaMostraOAvisoDoServidor() {
        abrirNoDrawer("Encontro Regional Nordeste", R.id.nav_pesquisa);
        // The test waits for a message first, since the empty-list notice comes from the server's
        // answer.
        esperar(() -> mensagem() != null);
        assertEquals("Nenhuma pesquisa cadastrada para este evento.", mensagem());
    }

    /** Five cards a page, more as the end shows; once all have come, scrolling asks for no more. */
    @Test
    public void pesquisasDe5Em5AoRolarAteOFim() {
        RecyclerView cartoes = cartoes(abrirNoDrawer("Treinamento de Lideranças", R.id.nav_pesquisa));
        // The count must reach 10 with no scrolling. Scrolling to index 9, the last card, must
        // bring the rest, 12 in all.
        esperar(() -> cartoes.getAdapter().getItemCount() == 10);
        cartoes.scrollToPosition(9);
        esperar(() -> cartoes.getAdapter().getItemCount() == 12);
        // The progress dialog count acts as a request counter. If it is unchanged after a further
        // scroll, no page was requested once all 12 had arrived.
        int carregando = ProgressDialogCustom.getInstance().getDialogCount();
        cartoes.scrollBy(0, 2000);
        assertEquals(carregando, ProgressDialogCustom.getInstance().getDialogCount());
    }

    /** The server rejects the token on a later page: after the stored login the rest comes once, with no copies. */
    @Test
    public void tokenRecusadoNumaPaginaSeguinteTrazORestoSemRepetir() {
        MenuActivity menu = abrirNoDrawer("Treinamento de Lideranças", R.id.nav_pesquisa);
        RecyclerView cartoes = cartoes(menu);
        esperar(() -> cartoes.getAdapter().getItemCount() == 10);
        // Storing the login and replacing the token with "expirado" makes the next page request
        // fail with the token. The test expects the app to log in again with the stored login.
        guardarLogin(menu, "12345678909", "senha123");
        DadosSessaoSingleton.getInstance().getDadosSessao().setToken("expirado");
        cartoes.scrollToPosition(9);
        // Waiting for at least 12, and then asserting exactly 12 once the pending tasks finish,
        // catches both missing cards and duplicate cards that arrive late.
        esperar(() -> cartoes.getAdapter().getItemCount() >= 12);
        concluirTarefas();
        assertEquals(12, cartoes.getAdapter().getItemCount());
    }
}
