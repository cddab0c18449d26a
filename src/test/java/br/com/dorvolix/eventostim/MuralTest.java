/*
 * Robolectric tests that read the wall of event 1 as Ana: the first page of posts and the next
 * page loaded by scrolling, comment expansion and paging, the post detail screen, likes,
 * full-screen photo and video, and the login dialog shown when the session is gone. abrirEvento,
 * texto and layout are static so that MuralEscritaTest reuses them. abrirEvento logs in and
 * selects an event, abrirMural then taps the wall, and lista() waits for the list to have an
 * adapter. Group index 1 is the post with the photo and comments, and group 4 the one with the
 * video.
 */
package br.com.dorvolix.eventostim;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.fragment.DetalhePostFragment;
import br.com.dorvolix.eventostim.model.Evento;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading the wall of event 1 (Ana: posts 4, 1, 2, 3, 6 on the first page, then 7). */
@RunWith(RobolectricTestRunner.class)
public class MuralTest extends ComServidor {

    /**
     * The activity of the current test, set by abrirMural or directly by the tests that clear the
     * session.
     */
    private MenuActivity menu;


    /** Logs in, picks the event in the events list and opens the wall from the event menu. */
    static MenuActivity abrirEvento(String cpf, String senha, long eventoId) {
        logar(cpf, senha);
        // Not made visible: lists are laid out (and so scrolled) only where a test does it.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).create().start().postCreate(null).resume().get();
        ListView eventos = menu.findViewById(R.id.lista);
        esperar(() -> eventos.getAdapter() != null);
        // Every event is checked, with no break; if none matches the id, nothing is clicked, and
        // the wait for the mural button below is never satisfied.
        for (int i = 0; i < eventos.getAdapter().getCount(); i++) {
            if (((Evento) eventos.getAdapter().getItem(i)).getId() == eventoId) {
                eventos.performItemClick(null, i, 0);
            }
        }
        esperar(() -> menu.findViewById(R.id.mural) != null);
        return menu;
    }

    private ExpandableListView abrirMural() {
        menu = abrirEvento("12345678909", "senha123", 1);
        menu.findViewById(R.id.mural).performClick();
        return lista();
    }

    private ExpandableListView lista() {
        // Both an ExpandableListView with id lista and an adapter are required, since the events
        // screen uses the same id for a plain ListView.
        esperar(() -> menu.findViewById(R.id.lista) instanceof ExpandableListView
                && ((ExpandableListView) menu.findViewById(R.id.lista)).getExpandableListAdapter() != null);
        return menu.findViewById(R.id.lista);
    }

    private static View grupo(ExpandableListView lista, int i) {
        return lista.getExpandableListAdapter().getGroupView(i, false, null, lista);
    }

    static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    static void layout(View v) {
        // A fixed 1080 by 1920 pixel size, both EXACTLY, gives the list a real viewport, so it
        // lays out rows and can reach the end that loads more.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void muralMostraCincoPostsComDadosEMaisAoRolar() {
        ExpandableListView lista = abrirMural();
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        // The first page holds five posts.
        assertEquals(5, adapter.getGroupCount());
        View post = grupo(lista, 1);
        assertEquals("Abertura da Convenção", texto(post, R.id.titulo));
        assertEquals("Ana Souza", texto(post, R.id.autor));
        assertEquals("Auditório lotado na abertura! Obrigada a todos pela presença.", texto(post, R.id.descricao));
        // Only the time part is checked, since the date text format may vary.
        assertTrue(texto(post, R.id.dataPublicacao).contains("10:40"));
        assertEquals("2", texto(post, R.id.totalCurtidas));
        // The count reads 6 while only 3 comments are loaded as children.
        assertEquals("6", texto(post, R.id.qtdeComentarios));
        assertEquals(3, adapter.getChildrenCount(1));
        View comentario = adapter.getChildView(1, 0, false, null, lista);
        assertEquals("Combinado!", texto(comentario, R.id.descricao));
        assertEquals("Bruno Lima", texto(comentario, R.id.autor));
        // Images load asynchronously; the test waits until both the photo and the video thumbnail
        // have a drawable.
        esperar(() -> imagem(post, R.id.imagem) != null);
        View video = grupo(lista, 4);
        esperar(() -> imagem(video, R.id.video) != null);

        // Laying out the list is what lets it reach its end and request the next page, which
        // brings the count from 5 to 6.
        layout(lista);
        esperar(() -> adapter.getGroupCount() == 6);
        assertEquals("Preparativos", texto(grupo(lista, 5), R.id.titulo));
    }

    /** Logs Ana in through the login dialog a screen opens when the session is gone. */
    static void entrarPeloDialogo() {
        // The wait is over when the latest dialog has a login button, which tells the login dialog
        // apart from a progress dialog.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.loginBotao) != null);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.cpf)).setText("12345678909");
        ((EditText) login.findViewById(R.id.senha)).setText("senha123");
        login.findViewById(R.id.loginBotao).performClick();
    }

    @Test
    public void muralAbertoSemSessaoMostraOsPostsDepoisDoLogin() {
        menu = abrirEvento("12345678909", "senha123", 1);
        // Only the session data is cleared, so the wall must ask for login and then load normally.
        DadosSessaoSingleton.getInstance().setDadosSessao(null);
        menu.findViewById(R.id.mural).performClick();
        entrarPeloDialogo();
        assertEquals(5, lista().getExpandableListAdapter().getGroupCount());
        concluirTarefas();
        // The session is cleared a second time; opening the detail must then succeed with the
        // login the dialog stored, with no new dialog.
        DadosSessaoSingleton.getInstance().setDadosSessao(null);
        // The detail screen logs in again with the login the dialog stored.
        grupo(lista(), 1).findViewById(R.id.titulo).performClick();
        // The detail screen shows a single group, the chosen post.
        assertEquals(1, lista().getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void muralAbertoSemSessaoNemEventoMostraErroDepoisDoLogin() {
        menu = abrirEvento("12345678909", "senha123", 1);
        // destroySession clears more than the session data, so after login the wall has no event
        // to load and must show an error message.
        DadosSessaoSingleton.getInstance().destroySession();
        menu.findViewById(R.id.mural).performClick();
        entrarPeloDialogo();
        // Both conditions are required: every progress dialog is gone, and a message is shown.
        esperar(() -> ProgressDialogCustom.getInstance().getDialogCount() == 0 && mensagem() != null);
    }

    @Test
    public void paginaSeguinteQueFalhaEscondeOCarregando() throws Exception {
        ExpandableListView lista = abrirMural();
        View carregando = telaAtual(menu).getView().findViewById(R.id.progressBar);
        // Stopping the server after the first page makes the next-page request fail.
        servidor.parar();
        try {
            layout(lista);
            // The loading bar is visible right after the layout, before the failure arrives.
            assertEquals(View.VISIBLE, carregando.getVisibility());
            esperar(() -> menu.getString(R.string.erro_generico).equals(mensagem()));
            assertEquals(View.GONE, carregando.getVisibility());
        } finally {
            // The server is restarted in finally, so a failed assertion does not leave later tests
            // without it.
            reiniciarServidor(dados -> { });
        }
    }

    @Test
    public void comentariosAbremFechamECarregamMaisTres() {
        ExpandableListView lista = abrirMural();
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        View post = grupo(lista, 1);
        // Tapping the comment count expands the group and shows the comments label.
        post.findViewById(R.id.qtdeComentarios).performClick();
        assertTrue(lista.isGroupExpanded(1));
        assertEquals(View.VISIBLE, post.findViewById(R.id.labelComentarios).getVisibility());

        // The third child is built with isLastChild true, which is when the load-more button
        // appears while more comments remain.
        View ultimo = adapter.getChildView(1, 2, true, null, lista);
        View mais = ultimo.findViewById(R.id.botaoMaisComentarios);
        assertEquals(View.VISIBLE, mais.getVisibility());
        mais.performClick();
        // One tap loads three more, from 3 to 6, which is every comment of the post.
        esperar(() -> adapter.getChildrenCount(1) == 6);
        assertEquals("Abertura excelente!", texto(adapter.getChildView(1, 5, true, null, lista), R.id.descricao));
        // Once all 6 comments are loaded, the last child hides the load-more button.
        assertEquals(View.GONE, adapter.getChildView(1, 5, true, null, lista).findViewById(R.id.botaoMaisComentarios).getVisibility());

        // detalheComentarios toggles the group back closed.
        post.findViewById(R.id.detalheComentarios).performClick();
        assertFalse(lista.isGroupExpanded(1));
    }

    @Test
    public void detalheDoPostMostraComentariosDeCincoEmCinco() {
        ExpandableListView mural = abrirMural();
        grupo(mural, 1).findViewById(R.id.titulo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment atual = menu.getSupportFragmentManager().findFragmentById(R.id.content_menu);
        assertTrue(atual instanceof DetalhePostFragment);
        ExpandableListView lista = lista();
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        // The detail screen opens with its only group already expanded and five comments loaded.
        assertTrue(lista.isGroupExpanded(0));
        assertEquals(5, adapter.getChildrenCount(0));
        // Load more sits on the fifth child, and one tap brings the total to the post's 6.
        adapter.getChildView(0, 4, true, null, lista).findViewById(R.id.botaoMaisComentarios).performClick();
        esperar(() -> adapter.getChildrenCount(0) == 6);
    }

    @Test
    public void curtirNoDetalheDoPostMudaAContagemSemErro() {
        grupo(abrirMural(), 1).findViewById(R.id.titulo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ExpandableListView lista = lista();
        View post = lista.getExpandableListAdapter().getGroupView(0, true, null, lista);
        post.findViewById(R.id.imagemCurtir).performClick();
        // Ana had already liked the post, so tapping the icon removes her like and the count goes
        // from 2 to 1.
        esperar(() -> "1".equals(texto(post, R.id.totalCurtidas)));
        concluirTarefas();
        // The pending work is finished first, so an error reported by the like request would be
        // the latest message.
        assertNotEquals(menu.getString(R.string.erro_generico), mensagem());
    }

    @Test
    public void linhaReusadaDePostSemFotoNaoMostraAFotoNemOVideoDeOutro() {
        ExpandableListView lista = abrirMural();
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        View comFoto = grupo(lista, 1);
        View comVideo = grupo(lista, 4);
        esperar(() -> imagem(comFoto, R.id.imagem) != null && imagem(comVideo, R.id.video) != null);
        // Group 0 has no photo or video; its view is built by reusing the rows of groups 1 and 4,
        // so the drawables must be cleared and not left over.
        assertNull(imagem(adapter.getGroupView(0, false, comFoto, lista), R.id.imagem));
        assertNull(imagem(adapter.getGroupView(0, false, comVideo, lista), R.id.video));
    }

    private static Drawable imagem(View linha, int id) {
        return ((ImageView) linha.findViewById(id)).getDrawable();
    }

    /** Ana is the event's admin, so every post offers its four actions; they fit a 360 dp wide phone. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void acoesDoPostCabemNumaTelaDe360dp() {
        View post = grupo(abrirMural(), 1);
        // Converting 360 dp to pixels: at density 1.0 that is 360 pixels, at 3.0 it is 1080.
        int largura = Math.round(360 * menu.getResources().getDisplayMetrics().density);
        post.measure(View.MeasureSpec.makeMeasureSpec(largura, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        post.layout(0, 0, largura, post.getMeasuredHeight());
        for (int id : new int[] {R.id.labelCurtidas, R.id.comentar, R.id.editar, R.id.apagar}) {
            TextView acao = post.findViewById(id);
            assertEquals(View.VISIBLE, acao.getVisibility());
            // The failure message holds the action's text and width; a line count of 1 means the
            // label did not wrap.
            assertEquals(acao.getText() + " " + acao.getWidth(), 1, acao.getLineCount());
        }
    }

    @Test
    public void curtirEDescurtirMudamContagemIconeEServidor() {
        ExpandableListView lista = abrirMural();
        View post = grupo(lista, 1);
        post.findViewById(R.id.totalCurtidas).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView nomes = popup.findViewById(R.id.listaCurtidas);
        // The popup's RecyclerView creates its rows only after being measured and laid out.
        layout(nomes);
        assertEquals(2, nomes.getChildCount());
        // The server lists Bruno first and Ana second.
        assertEquals("Bruno Lima", texto(nomes.getChildAt(0), R.id.nomeUsuarioCurtiu));
        assertEquals("Ana Souza", texto(nomes.getChildAt(1), R.id.nomeUsuarioCurtiu));
        popup.findViewById(R.id.btnFechar).performClick();

        ImageView icone = post.findViewById(R.id.imagemCurtir);
        icone.performClick();
        esperar(() -> "1".equals(texto(post, R.id.totalCurtidas)));
        // After unliking, the icon must come from the like_off resource.
        assertEquals(R.mipmap.like_off, shadowOf(icone.getDrawable()).getCreatedFromResId());

        // Going back and reopening the wall reloads the posts from the server, so the count of 1
        // proves the unlike was stored.
        menu.findViewById(R.id.imgVoltar).performClick();
        esperar(() -> menu.findViewById(R.id.mural) != null);
        menu.findViewById(R.id.mural).performClick();
        View recarregado = grupo(lista(), 1);
        assertEquals("1", texto(recarregado, R.id.totalCurtidas));
        // Tapping the label likes again, like the icon does, and the count returns to 2 with the
        // like_on icon.
        recarregado.findViewById(R.id.labelCurtidas).performClick();
        esperar(() -> "2".equals(texto(recarregado, R.id.totalCurtidas)));
        assertEquals(R.mipmap.like_on, shadowOf(((ImageView) recarregado.findViewById(R.id.imagemCurtir)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fotoEVideoAbremEmTelaCheia() {
        ExpandableListView lista = abrirMural();
        grupo(lista, 1).findViewById(R.id.imagem).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Photo and video both open in a Fullscreen fragment under the tag action_bar_frag, so the
        // photo is dismissed before the video is looked up.
        Fullscreen foto = (Fullscreen) menu.getSupportFragmentManager().findFragmentByTag("action_bar_frag");
        ImageView imagem = foto.getView().findViewById(R.id.imagem);
        esperar(() -> imagem.getDrawable() != null);
        foto.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        grupo(lista(), 4).findViewById(R.id.video).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fullscreen video = (Fullscreen) menu.getSupportFragmentManager().findFragmentByTag("action_bar_frag");
        // The video screen's first child is a WebView; the test checks the URL it last loaded and
        // does not play the video.
        WebView web = (WebView) ((ViewGroup) video.getView()).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/arquivos/video-ensaio.mp4"));
        video.getView().findViewById(R.id.imgVoltar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Either state is accepted, since the fragment may still be leaving or may already be
        // detached when it is checked.
        assertTrue(video.isRemoving() || !video.isAdded());
    }
}
