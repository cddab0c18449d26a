/*
 * Robolectric tests that write on an event's wall: creating posts and comments with a photo, a
 * video, a publish date and options; editing and deleting them as author or admin; and removing or
 * cancelling attachments before publishing. Each test logs in and opens the wall through
 * MuralTest.abrirEvento and then drives the real screens. The helpers answer the system dialogs
 * the screens open: the option list behind each attachment button, the gallery and camera
 * activities, and the permission prompt. The fields menu and ultimoMural carry state between
 * helper calls. mural() must be called after each publish or delete, so that assertions read the
 * newly opened wall and not the previous one.
 */
package br.com.dorvolix.eventostim;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.fragment.MuralFragment;
import br.com.dorvolix.eventostim.model.Comentario;
import br.com.dorvolix.eventostim.model.ItemImagem;
import br.com.dorvolix.eventostim.model.Post;
import br.com.dorvolix.eventostim.util.Permissoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing on the wall of event 1 (Ana admin; Bruno author of post 2 and comments 1, 3, 4, 7). */
@RunWith(RobolectricTestRunner.class)
public class MuralEscritaTest extends ComServidor {

    /**
     * The activity of the current test; abrirMural sets it, and every other helper reads it.
     */
    private MenuActivity menu;
    /**
     * The last wall fragment mural() returned; the next call waits for a different instance.
     */
    private Fragment ultimoMural;

    @Before
    public void permitirArmazenamento() {
        // Storage is granted up front, so the gallery options open the picker straight away;
        // menuDeVideoSegueParaOVideoDepoisDaPermissao denies it again to reach the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissoes.PERMISSIONS_STORAGE);
    }

    /** FileProvider keeps the folders of the first test that used it, and each test has its own. */
    @Before
    @After
    public void esquecerPastasDoFileProvider() throws Exception {
        // sCache is FileProvider's static field; it is read with a null receiver, so it is shared
        // by every test in the same JVM.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private ExpandableListView abrirMural(String cpf, String senha) {
        // Event 1 is the default; tests that need another event call the three-argument form.
        return abrirMural(cpf, senha, 1);
    }

    private ExpandableListView abrirMural(String cpf, String senha, long evento) {
        // The session login and the event choice are done by MuralTest, so this class uses the
        // same path to reach the event menu.
        menu = MuralTest.abrirEvento(cpf, senha, evento);
        menu.findViewById(R.id.mural).performClick();
        return mural();
    }

    /** The next wall the app opens, once loaded (waiting out the delayed return of the post screen). */
    private ExpandableListView mural() {
        // The previous fragment is captured before waiting, so that a wall still on screen from
        // before the action does not satisfy the condition.
        Fragment anterior = ultimoMural;
        esperar(() -> {
            // Each check advances the main looper by 500 ms, which lets delayed posts, such as the
            // post screen's return to the wall, run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ultimoMural = menu.getSupportFragmentManager().findFragmentById(R.id.content_menu);
            // All three conditions must hold: the content area holds a MuralFragment, it is a new
            // instance, and its list has an adapter, which means the posts arrived.
            return ultimoMural instanceof MuralFragment && ultimoMural != anterior
                    && ((ExpandableListView) menu.findViewById(R.id.lista)).getExpandableListAdapter() != null;
        });
        return menu.findViewById(R.id.lista);
    }

    /**
     * Returns the first group whose Post title equals the text, or -1 when none matches; tests use
     * -1 to prove a post is gone after deletion.
     */
    private static int grupo(ExpandableListView lista, String titulo) {
        for (int i = 0; i < lista.getExpandableListAdapter().getGroupCount(); i++) {
            // The cast assumes that every group of the wall adapter is a Post.
            if (titulo.equals(((Post) lista.getExpandableListAdapter().getGroup(i)).getTitulo())) {
                return i;
            }
        }
        return -1;
    }

    private void clicar(int id) {
        menu.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, such as a fragment transaction or a
        // dialog, before the test looks for its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button, picks "Galeria" in its options and answers the picker with the file. */
    private void escolherDaGaleria(int botao, Uri arquivo) {
        // Position 1 of the button's option list is the gallery.
        opcao(botao, 1);
        // The picker intent is consumed from the started-for-result queue and answered with the
        // file URI as the result's data, the way a gallery app replies.
        Intent pedido = shadowOf(menu).getNextStartedActivityForResult().intent;
        shadowOf(menu).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(arquivo));
    }

    /** Taps the button and picks "Remover" in its options. */
    private void remover(int botao) {
        // Position 2 of the option list removes the attachment chosen before.
        opcao(botao, 2);
    }

    /** Taps the button and picks the option at the position in its options. */
    private void opcao(int botao, int posicao) {
        clicar(botao);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, posicao, posicao);
    }

    /** Answers the camera app (option 0) with a cancel, as when the user backs out of it. */
    private void cancelarCamera(int botao) {
        opcao(botao, 0);
        Intent pedido = shadowOf(menu).getNextStartedActivityForResult().intent;
        // A cancelled result carries no data intent, which is what the camera path must tolerate.
        shadowOf(menu).receiveResult(pedido, Activity.RESULT_CANCELED, null);
    }

    /** Grants what the screen asked for in the system prompt; returns what it opens next. */
    private Intent conceder() {
        // The permission request appears as a started-for-result intent that carries the names
        // asked for in the REQUEST_PERMISSIONS_NAMES extra.
        Intent prompt = shadowOf(menu).getNextStartedActivityForResult().intent;
        String[] nomes = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Granting the permissions in the shadow application first makes later permission checks
        // by the screen pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(nomes);
        // The results array is left all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
        // every requested permission reads as granted.
        shadowOf(menu).receiveResult(prompt, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", nomes)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[nomes.length]));
        // After the grant the screen is expected to start the gallery or camera at once; that
        // intent is what callers assert on and answer.
        return shadowOf(menu).getNextStartedActivityForResult().intent;
    }

    /** A 1280x720 one-minute video in the phone's media store: large, so it gets compressed. */
    private static Uri video(String nome) throws Exception {
        // 64 bytes, zeros except the 8 bytes written at offset 4, which hold the ftyp box type and
        // brand that begin an MP4 file.
        byte[] mp4 = new byte[64];
        System.arraycopy("ftypmp42".getBytes("US-ASCII"), 0, mp4, 4, 8);
        // GaleriaTest.noAparelho places the bytes in the given media-store collection, and caminho
        // gives its file path; the shadows below are keyed by that file URI, not by the content
        // URI.
        Uri uri = GaleriaTest.noAparelho(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, nome, "video/mp4", mp4);
        Uri arquivo = Uri.fromFile(new File(GaleriaTest.caminho(uri)));
        DataSource fonte = DataSource.toDataSource(RuntimeEnvironment.getApplication(), arquivo);
        // MediaInfo(60000, 0) gives a duration of 60000 ms (one minute) and a preparation delay of
        // zero.
        ShadowMediaPlayer.addMediaInfo(fonte, new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The 720 by 1280 metadata is what the code reading the video sees, since the bytes
        // themselves hold no real frames.
        ShadowMediaMetadataRetriever.addMetadata(fonte, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(fonte, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        return uri;
    }

    @Test
    public void adminCriaPostComFotoVideoDataEOpcoes() throws Exception {
        // Ana can post on event 1, so the new-post button is present.
        abrirMural("12345678909", "senha123");
        clicar(R.id.botaoIncluirPost);
        ((EditText) menu.findViewById(R.id.tituloPost)).setText("Montagem do palco");
        ((EditText) menu.findViewById(R.id.mensagem)).setText("Palco pronto para a premiação.");
        escolherDaGaleria(R.id.updateFoto, GaleriaTest.foto("palco.png"));
        escolherDaGaleria(R.id.updateVideo, video("palco.mp4"));

        // The publish-date field opens a dialog with a date picker and a time picker; date_set
        // confirms both.
        clicar(R.id.dataPublicacao);
        AlertDialog calendario = (AlertDialog) ShadowDialog.getLatestDialog();
        // The date is set one day back at 08:30, so the row later shows 08:30 in its date text.
        Calendar ontem = Calendar.getInstance();
        ontem.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) calendario.findViewById(R.id.date_picker)).updateDate(ontem.get(Calendar.YEAR), ontem.get(Calendar.MONTH), ontem.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) calendario.findViewById(R.id.time_picker)).setHour(8);
        ((TimePicker) calendario.findViewById(R.id.time_picker)).setMinute(30);
        calendario.findViewById(R.id.date_set).performClick();
        ((Switch) menu.findViewById(R.id.atCurtida)).setChecked(false);
        clicar(R.id.botaoIncluir);

        ExpandableListView lista = mural();
        int i = grupo(lista, "Montagem do palco");
        Post post = (Post) lista.getExpandableListAdapter().getGroup(i);
        assertNotNull(post.getImagemUrl());
        assertTrue(post.isFlagVideo());
        // Comments were left allowed, so the flag must still be true after the round trip through
        // the server.
        assertTrue(post.isPermiteComentar());
        // A fresh group view is built, with no view to reuse, so its visibility comes from this
        // post's data alone.
        View linha = lista.getExpandableListAdapter().getGroupView(i, false, null, lista);
        assertEquals(View.GONE, linha.findViewById(R.id.imagemCurtir).getVisibility());
        assertTrue(MuralTest.texto(linha, R.id.dataPublicacao).contains("08:30"));
    }

    @Test
    public void autorEditaEApagaOProprioPostEOsDosOutrosNaoOferecem() {
        // Bruno is not the admin of event 1, so on Ana's post the edit and delete actions must be
        // hidden.
        ExpandableListView lista = abrirMural("98765432100", "bruno2025");
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        View outro = adapter.getGroupView(grupo(lista, "Abertura da Convenção"), false, null, lista);
        assertEquals(View.GONE, outro.findViewById(R.id.editar).getVisibility());
        assertEquals(View.GONE, outro.findViewById(R.id.apagar).getVisibility());

        // The edit action opens the post form, which fills the title asynchronously; the condition
        // below waits until the old title is shown before it is replaced.
        adapter.getGroupView(grupo(lista, "Equipe Sul presente"), false, null, lista).findViewById(R.id.editar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText titulo = menu.findViewById(R.id.tituloPost);
        esperar(() -> "Equipe Sul presente".equals(titulo.getText().toString()));
        titulo.setText("Equipe Sul completa");
        clicar(R.id.botaoIncluir);

        lista = mural();
        View proprio = lista.getExpandableListAdapter().getGroupView(grupo(lista, "Equipe Sul completa"), false, null, lista);
        proprio.findViewById(R.id.apagar).performClick();
        // Deleting asks for confirmation; botaoOk in the latest dialog confirms it, and the wall
        // then reopens without the post.
        ShadowDialog.getLatestDialog().findViewById(R.id.botaoOk).performClick();
        assertEquals(-1, grupo(mural(), "Equipe Sul completa"));
    }

    @Test
    public void adminDoEventoApagaPostDeOutro() {
        ExpandableListView lista = abrirMural("12345678909", "senha123");
        // Ana is admin of event 1, so she is offered delete on Bruno's post as well.
        lista.getExpandableListAdapter().getGroupView(grupo(lista, "Vídeo do ensaio"), false, null, lista)
                .findViewById(R.id.apagar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.botaoOk).performClick();
        assertEquals(-1, grupo(mural(), "Vídeo do ensaio"));
    }

    @Test
    public void comentaComFotoEVideoEditaEApagaOProprioComentario() throws Exception {
        ExpandableListView lista = abrirMural("98765432100", "bruno2025");
        // The group index is kept across reloads, which relies on the order of posts staying the
        // same, since comments add no groups.
        int abertura = grupo(lista, "Abertura da Convenção");
        lista.getExpandableListAdapter().getGroupView(abertura, false, null, lista).findViewById(R.id.comentar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) menu.findViewById(R.id.mensagem)).setText("Foto do palco");
        escolherDaGaleria(R.id.updateFoto, GaleriaTest.foto("comentario.png"));
        escolherDaGaleria(R.id.updateVideo, video("comentario.mp4"));
        // As on a phone, where compressing the video takes a while: each task's result reaches
        // the screen before the next task runs.
        List<Runnable> tarefas = new ArrayList<>();
        // AsyncTasks go into the list instead of running, so the test decides when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
        clicar(R.id.botaoIncluirPost);
        // Tasks queued while an earlier one runs are appended to the list, so the loop also drains
        // them, one at a time.
        while (!tarefas.isEmpty()) {
            tarefas.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Passing null restores the default executor, so later uploads in this test run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);

        lista = mural();
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        // Child 0 of the post is expected to be the newest comment.
        Comentario novo = (Comentario) adapter.getChild(abertura, 0);
        assertEquals("Foto do palco", novo.getDescricao());
        assertNotNull(novo.getImagemUrl());
        assertTrue(novo.isFlagVideo());
        // Child 2 belongs to another user, so its edit action must be hidden.
        View outro = adapter.getChildView(abertura, 2, false, null, lista);
        assertEquals(View.GONE, outro.findViewById(R.id.editar).getVisibility());

        adapter.getChildView(abertura, 0, false, null, lista).findViewById(R.id.editar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) menu.findViewById(R.id.mensagem)).setText("Foto do palco montado");
        // Only the video is replaced; the different video URL proves that a new file was uploaded,
        // not the old one kept.
        escolherDaGaleria(R.id.updateVideo, video("comentario-editado.mp4"));
        clicar(R.id.botaoIncluirPost);
        lista = mural();
        Comentario editado = (Comentario) lista.getExpandableListAdapter().getChild(abertura, 0);
        assertEquals("Foto do palco montado", editado.getDescricao());
        assertNotEquals(novo.getVideoUrl(), editado.getVideoUrl());

        lista.getExpandableListAdapter().getChildView(abertura, 0, false, null, lista).findViewById(R.id.apagar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.botaoOk).performClick();
        // Once the new comment is deleted, child 0 is again the post's earlier first comment.
        assertEquals("Combinado!", ((Comentario) mural().getExpandableListAdapter().getChild(abertura, 0)).getDescricao());
    }

    @Test
    public void fotoEVideoRemovidosAntesDePublicarNaoSaoEnviados() throws Exception {
        abrirMural("98765432100", "bruno2025");
        clicar(R.id.botaoIncluirPost);
        ((EditText) menu.findViewById(R.id.tituloPost)).setText("Sem anexos");
        ((EditText) menu.findViewById(R.id.mensagem)).setText("Mudei de ideia.");
        escolherDaGaleria(R.id.updateFoto, GaleriaTest.foto("removida.png"));
        // Choosing a file and then removing it must leave no attachment, so the post is saved with
        // null image and video URLs.
        remover(R.id.updateFoto);
        escolherDaGaleria(R.id.updateVideo, video("removido.mp4"));
        remover(R.id.updateVideo);
        clicar(R.id.botaoIncluir);

        ExpandableListView lista = mural();
        int i = grupo(lista, "Sem anexos");
        Post post = (Post) lista.getExpandableListAdapter().getGroup(i);
        assertNull(post.getImagemUrl());
        assertNull(post.getVideoUrl());
        lista.getExpandableListAdapter().getGroupView(i, false, null, lista).findViewById(R.id.comentar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) menu.findViewById(R.id.mensagem)).setText("Sem foto");
        escolherDaGaleria(R.id.updateFoto, GaleriaTest.foto("removida-comentario.png"));
        remover(R.id.updateFoto);
        escolherDaGaleria(R.id.updateVideo, video("removido-comentario.mp4"));
        remover(R.id.updateVideo);
        clicar(R.id.botaoIncluirPost);
        lista = mural();
        // The comment on the new post is its only child, at index 0.
        Comentario comentario = (Comentario) lista.getExpandableListAdapter().getChild(grupo(lista, "Sem anexos"), 0);
        assertEquals("Sem foto", comentario.getDescricao());
        assertNull(comentario.getImagemUrl());
        assertNull(comentario.getVideoUrl());
    }

    @Test
    public void postEComentarioSemTextoSeEditam() throws Exception {
        abrirMural("98765432100", "bruno2025");
        clicar(R.id.botaoIncluirPost);
        ((EditText) menu.findViewById(R.id.tituloPost)).setText("Só a foto");
        escolherDaGaleria(R.id.updateFoto, GaleriaTest.foto("so-foto.png"));
        clicar(R.id.botaoIncluir);
        ExpandableListView lista = mural();
        lista.getExpandableListAdapter().getGroupView(grupo(lista, "Só a foto"), false, null, lista).findViewById(R.id.comentar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        escolherDaGaleria(R.id.updateFoto, GaleriaTest.foto("so-foto-comentario.png"));
        clicar(R.id.botaoIncluirPost);

        lista = mural();
        lista.getExpandableListAdapter().getGroupView(grupo(lista, "Só a foto"), false, null, lista).findViewById(R.id.editar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText titulo = menu.findViewById(R.id.tituloPost);
        esperar(() -> "Só a foto".equals(titulo.getText().toString()));
        titulo.setText("Só a foto, editada");
        clicar(R.id.botaoIncluir);
        lista = mural();
        int i = grupo(lista, "Só a foto, editada");
        // The post was just created with one comment, so child 0 is the photo-only comment to
        // edit.
        lista.getExpandableListAdapter().getChildView(i, 0, false, null, lista).findViewById(R.id.editar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) menu.findViewById(R.id.mensagem)).setText("Agora com texto");
        clicar(R.id.botaoIncluirPost);
        lista = mural();
        Comentario editado = (Comentario) lista.getExpandableListAdapter().getChild(grupo(lista, "Só a foto, editada"), 0);
        assertEquals("Agora com texto", editado.getDescricao());
        // The image URL is still set after the text edit, so editing without a new photo keeps the
        // existing one.
        assertNotNull(editado.getImagemUrl());
    }

    @Test
    public void fotoDoMuralVaiParaAGaleriaDoEvento() {
        ExpandableListView lista = abrirMural("12345678909", "senha123");
        lista.getExpandableListAdapter().getGroupView(grupo(lista, "Abertura da Convenção"), false, null, lista)
                .findViewById(R.id.imagem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fullscreen foto = (Fullscreen) menu.getSupportFragmentManager().findFragmentByTag("action_bar_frag");
        ((Toolbar) foto.getView().findViewById(R.id.menuLateral)).getMenu().performIdentifierAction(R.id.salvarGaleria, 0);

        // Saving reopens the wall, so the test waits for the new wall before going back to the
        // event menu.
        mural();
        clicar(R.id.imgVoltar);
        clicar(R.id.galeria);
        esperar(() -> menu.findViewById(R.id.grdImages) != null && ((GridView) menu.findViewById(R.id.grdImages)).getAdapter() != null);
        GridView grade = menu.findViewById(R.id.grdImages);
        // Item 0 of the event gallery must be the wall photo saved above.
        assertTrue(((ItemImagem) grade.getAdapter().getItem(0)).getUrl().endsWith("/arquivos/mural-abertura.png"));
    }

    @Test
    public void postAbertoSemSessaoMostraOFormularioDepoisDoLoginEPublica() {
        abrirMural("98765432100", "bruno2025", 3);
        // The login is stored before the session is cleared, so the screen can log in again
        // without a dialog.
        guardarLogin(menu, "98765432100", "bruno2025");
        // With the session gone, opening the post form has to go through login before it shows its
        // fields.
        DadosSessaoSingleton.getInstance().setDadosSessao(null);

        clicar(R.id.botaoIncluirPost);
        // concluirTarefas is called before the fields are looked up, so they exist only after the
        // pending work has finished.
        concluirTarefas();
        ((EditText) menu.findViewById(R.id.tituloPost)).setText("Depois do login");
        ((EditText) menu.findViewById(R.id.mensagem)).setText("Entrei de novo.");
        clicar(R.id.botaoIncluir);
        assertNotEquals(-1, grupo(mural(), "Depois do login"));
    }

    @Test
    public void cameraCanceladaNaoEnviaArquivo() throws Exception {
        abrirMural("98765432100", "bruno2025", 3);
        // With camera permission granted, option 0 starts the camera directly and not a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        clicar(R.id.botaoIncluirPost);
        ((EditText) menu.findViewById(R.id.tituloPost)).setText("Câmera cancelada");
        ((EditText) menu.findViewById(R.id.mensagem)).setText("Sem anexo");
        // For the post the video is cancelled, and for the comment the photo; editing below
        // cancels the other kind, so all four buttons are covered.
        cancelarCamera(R.id.updateVideo);
        clicar(R.id.botaoIncluir);
        ExpandableListView lista = mural();
        int i = grupo(lista, "Câmera cancelada");
        assertNull(((Post) lista.getExpandableListAdapter().getGroup(i)).getVideoUrl());
        lista.getExpandableListAdapter().getGroupView(i, false, null, lista).findViewById(R.id.comentar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) menu.findViewById(R.id.mensagem)).setText("Sem foto");
        cancelarCamera(R.id.updateFoto);
        clicar(R.id.botaoIncluirPost);
        lista = mural();
        // The index i is reused after the reload, which relies on the group order staying the
        // same.
        assertNull(((Comentario) lista.getExpandableListAdapter().getChild(i, 0)).getImagemUrl());

        // editing: the post with a cancelled photo, the comment with a cancelled recording
        lista.getExpandableListAdapter().getGroupView(i, false, null, lista).findViewById(R.id.editar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText titulo = menu.findViewById(R.id.tituloPost);
        esperar(() -> "Câmera cancelada".equals(titulo.getText().toString()));
        titulo.setText("Câmera cancelada outra vez");
        cancelarCamera(R.id.updateFoto);
        clicar(R.id.botaoIncluir);
        lista = mural();
        i = grupo(lista, "Câmera cancelada outra vez");
        assertNull(((Post) lista.getExpandableListAdapter().getGroup(i)).getImagemUrl());
        lista.getExpandableListAdapter().getChildView(i, 0, false, null, lista).findViewById(R.id.editar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) menu.findViewById(R.id.mensagem)).setText("Sem vídeo");
        cancelarCamera(R.id.updateVideo);
        clicar(R.id.botaoIncluirPost);
        assertEquals("Sem vídeo", ((Comentario) mural().getExpandableListAdapter().getChild(i, 0)).getDescricao());
    }

    @Test
    public void menuDeVideoSegueParaOVideoDepoisDaPermissao() throws Exception {
        abrirMural("98765432100", "bruno2025", 3);
        // Both storage and camera are denied, so each option first goes through the prompt that
        // conceder answers.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Permissoes.PERMISSIONS_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        clicar(R.id.botaoIncluirPost);
        ((EditText) menu.findViewById(R.id.tituloPost)).setText("Vídeo depois da permissão");
        opcao(R.id.updateVideo, 1);
        Intent galeria = conceder();
        // The gallery intent must target the video collection of the media store, not the images.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, galeria.getData());
        shadowOf(menu).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(video("permitido.mp4")));
        clicar(R.id.botaoIncluir);

        ExpandableListView lista = mural();
        int i = grupo(lista, "Vídeo depois da permissão");
        assertTrue(((Post) lista.getExpandableListAdapter().getGroup(i)).isFlagVideo());
        lista.getExpandableListAdapter().getGroupView(i, false, null, lista).findViewById(R.id.comentar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Option 0 of the video button is recording, and it needs camera permission, so a second
        // prompt follows.
        opcao(R.id.updateVideo, 0);
        Intent camera = conceder();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // the camera app records a short video where the screen asked
        File gravado = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        Files.write(gravado.toPath(), new byte[64]);
        // Ten seconds (10000 ms) of reported duration lets the recording be read as a valid video
        // without real frames.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(gravado)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The data intent is null because a camera writes to EXTRA_OUTPUT and does not return a
        // URI.
        shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
        clicar(R.id.botaoIncluirPost);
        assertTrue(((Comentario) mural().getExpandableListAdapter().getChild(i, 0)).isFlagVideo());
    }
}
