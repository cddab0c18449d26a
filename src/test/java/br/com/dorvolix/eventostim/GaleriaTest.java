/*
 * Exercises the event gallery inside MenuActivity: the photo grid and its paging, the full-screen
 * viewer (the Fullscreen fragment tagged "action_bar_frag") and its menu, an admin's upload
 * through CustomGalleryActivity and removal with confirmation, recovery from a lost session and
 * saving to Downloads. abrirGaleria opens the event through MuralTest.abrirEvento, stores the
 * activity in menu, and hands off to grade. grade waits for a grid object different from the one
 * seen before, so after any reload the test reads the new grid and not the old one. The static
 * helpers foto, noAparelho and caminho place real files in Robolectric's media store, so the
 * picker has images to list.
 */
package br.com.dorvolix.eventostim;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import br.com.dorvolix.eventostim.activity.CustomGalleryActivity;
import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.model.ItemImagem;
import br.com.dorvolix.eventostim.util.Permissoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery (event 1: 3 photos, Ana admin; event 2: 41 photos, Ana not admin). */
@RunWith(RobolectricTestRunner.class)
public class GaleriaTest extends ComServidor {

    private MenuActivity menu;

    @Before
    public void permitirArmazenamento() {
        // Runs before each test, so flows that read or write images find the storage permissions
        // granted. One test denies them again on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissoes.PERMISSIONS_STORAGE);
    }

    private GridView abrirGaleria(long eventoId) {
        menu = MuralTest.abrirEvento("12345678909", "senha123", eventoId);
        // The grid object, possibly null, is captured before the click so that grade can tell the
        // gallery's new grid apart from it.
        GridView antes = menu.findViewById(R.id.grdImages);
        menu.findViewById(R.id.galeria).performClick();
        return grade(antes);
    }

    /** The gallery grid once loaded, other than the one given. */
    private GridView grade(GridView antiga) {
        // Compared by identity: a reload replaces the grid view, and its adapter may be set only
        // after the first page arrives.
        esperar(() -> menu.findViewById(R.id.grdImages) != antiga
                && ((GridView) menu.findViewById(R.id.grdImages)).getAdapter() != null);
        return menu.findViewById(R.id.grdImages);
    }

    private Fullscreen abrirFoto(GridView grade, int i) {
        // Binds a fresh cell and clicks its image. Idling the main looper runs the fragment
        // transaction that shows the full-screen view.
        grade.getAdapter().getView(i, null, grade).findViewById(R.id.imagem).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (Fullscreen) menu.getSupportFragmentManager().findFragmentByTag("action_bar_frag");
    }

    private static Toolbar menuDaFoto(Fullscreen foto) {
        return foto.getView().findViewById(R.id.menuLateral);
    }

    @Test
    public void galeriaMostraQuarentaMaisAoRolarEFotoEmTelaCheia() {
        // Event 2 has 41 photos, so the first page holds 40. After layout, the grid's end is
        // reached, the next page loads and brings the 41st.
        GridView grade = abrirGaleria(2);
        assertEquals(40, grade.getAdapter().getCount());
        View carregando = telaAtual(menu).getView().findViewById(R.id.progressBar);
        MuralTest.layout(grade);
        // the fragment's own spinner, below the grid, shows while the next page loads
        assertEquals(View.VISIBLE, carregando.getVisibility());
        esperar(() -> grade.getAdapter().getCount() == 41);
        assertEquals(View.GONE, carregando.getVisibility());

        // Position 40 is the photo delivered by the second page.
        Fullscreen foto = abrirFoto(grade, 40);
        ImageView imagem = foto.getView().findViewById(R.id.imagem);
        esperar(() -> imagem.getDrawable() != null);
        assertTrue(menuDaFoto(foto).getMenu().findItem(R.id.salvar).isVisible());
        // Ana is not an admin of event 2: neither adding nor removing photos is offered.
        assertFalse(menuDaFoto(foto).getMenu().findItem(R.id.remover).isVisible());
        assertEquals(View.GONE, menu.findViewById(R.id.layoutIncluirPost).getVisibility());
    }

    @Test
    public void adminIncluiFotosQueAparecemUmaVez() throws IOException {
        // Three PNGs in the media store make the picker list exactly three thumbnails.
        for (String nome : new String[] {"a.png", "b.png", "c.png"}) {
            foto(nome);
        }
        GridView grade = abrirGaleria(1);
        int antes = grade.getAdapter().getCount();

        menu.findViewById(R.id.botaoCarregarFoto).performClick();
        // The upload button starts the picker for a result. The test builds the picker itself from
        // that intent, then feeds its result back to menu.
        Intent pedido = shadowOf(menu).getNextStartedActivityForResult().intent;
        CustomGalleryActivity escolha = Robolectric.buildActivity(CustomGalleryActivity.class, pedido).setup().get();
        GridView miniaturas = escolha.findViewById(R.id.grdImages);
        assertEquals(3, miniaturas.getAdapter().getCount());
        for (int i : new int[] {0, 2}) {
            // In each of cells 0 and 2, the child whose id equals the cell's position is clicked,
            // so two photos are chosen.
            miniaturas.getAdapter().getView(i, null, miniaturas).findViewById(i).performClick();
        }
        escolha.findViewById(R.id.botaoEnviar).performClick();
        ShadowActivity resultado = shadowOf(escolha);
        shadowOf(menu).receiveResult(pedido, resultado.getResultCode(), resultado.getResultIntent());
        // Confirms the upload dialog; the gallery then reloads into a new grid.
        ShadowDialog.getLatestDialog().findViewById(R.id.botaoOk).performClick();

        GridView nova = grade(grade);
        assertEquals(antes + 2, nova.getAdapter().getCount());
        // Collecting URLs into a set shows each of the antes + 2 photos appears once, with no
        // upload listed twice.
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < antes + 2; i++) {
            urls.add(((ItemImagem) nova.getAdapter().getItem(i)).getUrl());
        }
        assertEquals(antes + 2, urls.size());
    }

    @Test
    public void galeriaAbertaSemSessaoMostraAsFotosDepoisDoLogin() {
        menu = MuralTest.abrirEvento("12345678909", "senha123", 1);
        GridView antes = menu.findViewById(R.id.grdImages);
        // Drops the session before opening the gallery; the login dialog must then restore it, and
        // the photos load afterwards.
        DadosSessaoSingleton.getInstance().setDadosSessao(null);
        menu.findViewById(R.id.galeria).performClick();
        MuralTest.entrarPeloDialogo();
        assertTrue(grade(antes).getAdapter().getCount() > 0);
    }

    @Test
    public void escolhaComPermissaoNegadaEnviaNenhumaFoto() {
        abrirGaleria(1);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Permissoes.PERMISSIONS_STORAGE);
        menu.findViewById(R.id.botaoCarregarFoto).performClick();
        Intent pedido = shadowOf(menu).getNextStartedActivityForResult().intent;
        CustomGalleryActivity escolha = Robolectric.buildActivity(CustomGalleryActivity.class, pedido).setup().get();
        // One PERMISSION_DENIED per requested permission, passed to the picker as the system would
        // after a refusal.
        int[] negadas = new int[Permissoes.PERMISSIONS_STORAGE.length];
        Arrays.fill(negadas, PackageManager.PERMISSION_DENIED);
        escolha.onRequestPermissionsResult(200, Permissoes.PERMISSIONS_STORAGE, negadas);
        escolha.findViewById(R.id.botaoEnviar).performClick();
        ShadowActivity resultado = shadowOf(escolha);
        shadowOf(menu).receiveResult(pedido, resultado.getResultCode(), resultado.getResultIntent());
        // With nothing selectable, the result leads the gallery to show the "no photo selected"
        // message.
        assertEquals(menu.getString(R.string.foto_nao_selecionada), mensagem());
    }

    /** A photo on the phone's media store. */
    static Uri foto(String nome) throws IOException {
        // A blank 16×16 ARGB bitmap compressed to PNG at quality 100, giving a small valid image
        // file.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return noAparelho(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, nome, "image/png", png.toByteArray());
    }

    /** Registers a file in the media store and writes it at the path the store gives, as a camera app does. */
    static Uri noAparelho(Uri colecao, String nome, String tipo, byte[] conteudo) throws IOException {
        ContentValues valores = new ContentValues();
        valores.put(MediaStore.MediaColumns.DISPLAY_NAME, nome);
        valores.put(MediaStore.MediaColumns.MIME_TYPE, tipo);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(colecao, valores);
        // The store only records the row; the file is written at the path its DATA column gives,
        // after creating the parent folders.
        File arquivo = new File(caminho(uri));
        arquivo.getParentFile().mkdirs();
        try (OutputStream saida = new FileOutputStream(arquivo)) {
            saida.write(conteudo);
        }
        return uri;
    }

    static String caminho(Uri uri) {
        try (Cursor linha = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Expects the just-inserted row to exist; the query reads only the DATA column.
            linha.moveToFirst();
            return linha.getString(0);
        }
    }

    @Test
    public void adminRemoveFotoDoMenuDaTelaCheiaComConfirmacao() {
        // As admin of event 1, the remove item is visible. After the confirmation, the reloaded
        // grid holds one photo fewer.
        GridView grade = abrirGaleria(1);
        int antes = grade.getAdapter().getCount();
        Fullscreen foto = abrirFoto(grade, 0);
        assertTrue(menuDaFoto(foto).getMenu().findItem(R.id.remover).isVisible());
        menuDaFoto(foto).getMenu().performIdentifierAction(R.id.remover, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.botaoOk).performClick();

        GridView nova = grade(grade);
        assertEquals(antes - 1, nova.getAdapter().getCount());
    }

    @Test
    public void salvarFotoNosDownloadsDoAparelho() {
        // Downloads is created up front. After saving it must hold exactly one non-empty file, so
        // it must start empty.
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        GridView grade = abrirGaleria(1);
        View celula = grade.getAdapter().getView(0, null, grade);
        String url = ((ItemImagem) grade.getAdapter().getItem(0)).getUrl();
        // Waits until the cell's image has been loaded into the pool before dropping it.
        esperar(() -> BitmapPool.getInstance().contemImagem(url));
        // the pool keeps 15 photos: scrolling the grid drops this one
        BitmapPool.getInstance().reciclaImagem(url);
        // The photo is opened from the cell bound earlier, after its bitmap left the pool; the
        // viewer must still show it before saving.
        celula.findViewById(R.id.imagem).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fullscreen foto = (Fullscreen) menu.getSupportFragmentManager().findFragmentByTag("action_bar_frag");
        ImageView imagem = foto.getView().findViewById(R.id.imagem);
        esperar(() -> imagem.getDrawable() != null);
        menuDaFoto(foto).getMenu().performIdentifierAction(R.id.salvar, 0);
        String[] salvos = downloads.list();
        assertEquals(1, salvos.length);
        assertTrue(new File(downloads, salvos[0]).length() > 0);
    }
}
