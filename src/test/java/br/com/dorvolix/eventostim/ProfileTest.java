/*
 * Robolectric tests of the profile screen opened from the drawer header. They log in, open the
 * menu, read or edit the e-mail, password and photo fields, and tap Alterar. A save counts as done
 * when the menu's content becomes ConsultarEventosFragment, and a later login through logar checks
 * what the server kept. Photo tests write a JPEG where the gallery or camera would, answer the
 * permission request as granted, and pass the started intent's result back to the activity. Each
 * failed check is read from the popup its tap opens.
 */
package br.com.dorvolix.eventostim;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import br.com.dorvolix.eventostim.activity.LoginActivity;
import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.fragment.ConsultarEventosFragment;
import br.com.dorvolix.eventostim.fragment.MeuPerfilFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen, MeuPerfilFragment, opened from the drawer header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ComServidor {

    /**
     * CPF used by most tests here to log in.
     */
    private static final String ANA = "12345678909";

    @Test
    public void meuPerfilMostraNomeCpfEEmail() {
        logar(ANA, "senha123");
        View tela = abrirPerfil(abrirMenu(new Intent()), R.id.meuPerfil);

        assertEquals("Ana Souza", texto(tela, R.id.nome));
        // The CPF is shown with dots and a dash, although the login used digits only.
        assertEquals("123.456.789-09", texto(tela, R.id.cpf));
        assertEquals("ana.souza@exemplo.com.br", texto(tela, R.id.email));
    }

    @Test
    public void alteraOEmailComASenhaAtual() {
        logar("98765432100", "bruno2025");
        MenuActivity menu = abrirMenu(new Intent());
        // Reaches the profile through the header icon rather than the "Meu perfil" item the other
        // tests use.
        View tela = abrirPerfil(menu, R.id.iconeMeuPerfil);

        ((EditText) tela.findViewById(R.id.email)).setText("bruno.novo@exemplo.com.br");
        ((EditText) tela.findViewById(R.id.senhaAtual)).setText("bruno2025");
        // Only the e-mail changes, and the current password is given, which the checks in
        // salvarMostraAsMensagensDasVerificacoes require.
        tela.findViewById(R.id.botaoAlterar).performClick();

        // Waiting for ConsultarEventosFragment to replace the profile is how each save test knows
        // the save finished.
        esperar(() -> telaAtual(menu) instanceof ConsultarEventosFragment);
        assertEquals("Perfil atualizado com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals("bruno.novo@exemplo.com.br", DadosSessaoSingleton.getInstance().getPerfil().getEmail());
        logar("98765432100", "bruno2025");
        // A fresh login must return the new e-mail as well, so the change reached the server and
        // not only the session's copy.
        assertEquals("bruno.novo@exemplo.com.br", DadosSessaoSingleton.getInstance().getPerfil().getEmail());
    }

    @Test
    public void alteraASenhaEOProximoLoginAutomaticoUsaANova() {
        // Logging in through the form stores the credentials, which the automatic login checked
        // below depends on.
        MenuActivity menu = entrarPeloFormulario("52998224725", "diego123");
        View tela = abrirPerfil(menu, R.id.meuPerfil);

        ((EditText) tela.findViewById(R.id.senhaAtual)).setText("diego123");
        ((EditText) tela.findViewById(R.id.senha)).setText("nova456");
        ((EditText) tela.findViewById(R.id.repetirSenha)).setText("nova456");
        tela.findViewById(R.id.botaoAlterar).performClick();
        esperar(() -> telaAtual(menu) instanceof ConsultarEventosFragment);

        // With the session destroyed, a new LoginActivity is expected to go straight to
        // MenuActivity, so the stored login must already hold the new password.
        DadosSessaoSingleton.getInstance().destroySession();
        LoginActivity proximo = Robolectric.buildActivity(LoginActivity.class).setup().get();
        esperar(() -> shadowOf(proximo).peekNextStartedActivity() != null);
        assertEquals(MenuActivity.class.getName(),
                shadowOf(proximo).getNextStartedActivity().getComponent().getClassName());
        logar("52998224725", "diego123");
        // A login with the old password must now fail and leave the session without a token.
        assertNull(DadosSessaoSingleton.getInstance().getToken());
    }

    @Test
    public void sessaoExpiradaAoSalvarEntraDeNovoESalva() {
        MenuActivity menu = entrarPeloFormulario("98765432100", "bruno2025");
        View tela = abrirPerfil(menu, R.id.meuPerfil);
        // The token is set to "expirado" before saving, so the first request is rejected. The test
        // expects the app to log in again with the stored credentials and still save the new
        // e-mail.
        DadosSessaoSingleton.getInstance().getDadosSessao().setToken("expirado");

        ((EditText) tela.findViewById(R.id.email)).setText("bruno.outro@exemplo.com.br");
        ((EditText) tela.findViewById(R.id.senhaAtual)).setText("bruno2025");
        tela.findViewById(R.id.botaoAlterar).performClick();

        esperar(() -> telaAtual(menu) instanceof ConsultarEventosFragment);
        logar("98765432100", "bruno2025");
        assertEquals("bruno.outro@exemplo.com.br", DadosSessaoSingleton.getInstance().getPerfil().getEmail());
    }

    @Test
    public void salvarMostraAsMensagensDasVerificacoes() {
        logar(ANA, "senha123");
        View tela = abrirPerfil(abrirMenu(new Intent()), R.id.meuPerfil);

        // Each step fixes one field so the next check is reached, and the popups show the checks'
        // order. First comes no change at all, then a missing current password, then a 5-character
        // current password below the 6 minimum, then a short new password, then two new passwords
        // that differ.
        assertEquals("Nenhuma alteração foi realizada.", salvar(tela));
        ((EditText) tela.findViewById(R.id.email)).setText("ana.nova@exemplo.com.br");
        assertEquals("O campo Senha atual é obrigatório.", salvar(tela));
        ((EditText) tela.findViewById(R.id.senhaAtual)).setText("abc12");
        assertEquals("A senha deve ter no mínimo 6 caracteres.", salvar(tela));
        ((EditText) tela.findViewById(R.id.senhaAtual)).setText("senha123");
        ((EditText) tela.findViewById(R.id.senha)).setText("abc12");
        ((EditText) tela.findViewById(R.id.repetirSenha)).setText("abc12");
        assertEquals("A senha deve ter no mínimo 6 caracteres.", salvar(tela));
        ((EditText) tela.findViewById(R.id.senha)).setText("nova456");
        ((EditText) tela.findViewById(R.id.repetirSenha)).setText("nova457");
        assertEquals("As senhas informadas não conferem.", salvar(tela));
    }

    /** In the start's graphics mode (native), where decoding photos needs java.io opened (pom's argLine). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trocaAFotoPelaGaleriaEnviaEAGavetaMostra() throws Exception {
        logar(ANA, "senha123");
        MenuActivity menu = abrirMenu(new Intent());
        View tela = abrirPerfil(menu, R.id.meuPerfil);
        // a photo in the device's media store, as the gallery lists it
        ContentValues valores = new ContentValues();
        // Inserting a media-store row gives a content Uri and, through its DATA column, a file
        // path. The JPEG is written at that path so that the Uri points to a real image.
        valores.put(MediaStore.Images.Media.DISPLAY_NAME, "galeria.jpg");
        valores.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri escolhida = menu.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valores);
        try (Cursor linha = menu.getContentResolver().query(escolhida, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            linha.moveToFirst();
            gravarFoto(new File(linha.getString(0)));
        }

        // Option 1 of the change-photo dialog must request READ_EXTERNAL_STORAGE and start an
        // ACTION_PICK intent.
        Intent galeria = escolherOpcao(menu, tela, 1, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        // The picked Uri comes back as the activity's result, and the avatar is read right away,
        // so the photo must show before any save.
        shadowOf(menu).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(escolhida));
        Bitmap noPerfil = ((BitmapDrawable) ((ImageView) tela.findViewById(R.id.avatar)).getDrawable()).getBitmap();
        // The URL is read before saving so the test can show that the upload replaced it.
        String urlAnterior = DadosSessaoSingleton.getInstance().getPerfil().getUrlFoto();

        ((EditText) tela.findViewById(R.id.senhaAtual)).setText("senha123");
        tela.findViewById(R.id.botaoAlterar).performClick();
        esperar(() -> telaAtual(menu) instanceof ConsultarEventosFragment);

        String url = DadosSessaoSingleton.getInstance().getPerfil().getUrlFoto();
        assertNotEquals(urlAnterior, url);
        // The new URL must point at the local test server's files with a foto-perfil- name. The
        // \d+ accepts whatever port the server got.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/arquivos/foto-perfil-.*\\.jpg"));
        View cabecalho = ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
        // assertSame requires the drawer header to show the very Bitmap object the profile shows,
        // not a second decode of the file.
        assertSame(noPerfil, ((BitmapDrawable) ((ImageView) cabecalho.findViewById(R.id.avatar)).getDrawable()).getBitmap());
        logar(ANA, "senha123");
        assertEquals(url, DadosSessaoSingleton.getInstance().getPerfil().getUrlFoto());
    }

    @Test
    public void trocaAFotoPelaCameraComUriDoFileProvider() throws Exception {
        logar("98765432100", "bruno2025");
        MenuActivity menu = abrirMenu(new Intent());
        View tela = abrirPerfil(menu, R.id.meuPerfil);

        // Option 0 must request CAMERA and start ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT Uri
        // under the app's FileProvider authority.
        Intent camera = escolherOpcao(menu, tela, 0, Manifest.permission.CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri destino = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("br.com.dorvolix.eventostim.provider", destino.getAuthority());
        // the camera app writes the photo where it was asked to (external_files: getExternalFilesDir)
        gravarFoto(new File(menu.getExternalFilesDir(null), destino.getLastPathSegment()));
        // A null data intent is passed with RESULT_OK, so the fragment has to read the photo from
        // the file at EXTRA_OUTPUT.
        shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(((ImageView) tela.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);

        ((EditText) tela.findViewById(R.id.senhaAtual)).setText("bruno2025");
        tela.findViewById(R.id.botaoAlterar).performClick();
        esperar(() -> telaAtual(menu) instanceof ConsultarEventosFragment);
        assertTrue(DadosSessaoSingleton.getInstance().getPerfil().getUrlFoto().contains("/arquivos/foto-perfil-"));
    }

    /**
     * A camera closed without a photo keeps the photo chosen before it (none, then the one taken);
     * a photo already as wide as the avatar's 140 pixels shows. In native graphics mode, as above.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraFechadaSemFotoMantemAEscolhidaEFotoJaNaLarguraDoAvatarAparece() throws Exception {
        logar(ANA, "senha123");
        MenuActivity menu = abrirMenu(new Intent());
        View tela = abrirPerfil(menu, R.id.meuPerfil);
        // A camera cancelled before any photo was taken must leave nothing to save.
        shadowOf(menu).receiveResult(escolherOpcao(menu, tela, 0, Manifest.permission.CAMERA), Activity.RESULT_CANCELED, null);
        assertEquals("Nenhuma alteração foi realizada.", salvar(tela));

        // abrirCamera skips the permission step because the camera permission was granted just
        // above.
        Intent camera = abrirCamera(menu, tela);
        Uri destino = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        gravarFoto(new File(menu.getExternalFilesDir(null), destino.getLastPathSegment()), 140, 100);
        shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
        Bitmap noPerfil = ((BitmapDrawable) ((ImageView) tela.findViewById(R.id.avatar)).getDrawable()).getBitmap();
        // The photo is written at the avatar's 140-pixel width and must show unchanged, 140 by
        // 100.
        assertEquals(140, noPerfil.getWidth());
        assertEquals(100, noPerfil.getHeight());

        // A second cancelled camera must keep the photo already taken, so the save still uploads
        // it and the URL changes.
        shadowOf(menu).receiveResult(abrirCamera(menu, tela), Activity.RESULT_CANCELED, null);
        String urlAnterior = DadosSessaoSingleton.getInstance().getPerfil().getUrlFoto();
        ((EditText) tela.findViewById(R.id.senhaAtual)).setText("senha123");
        tela.findViewById(R.id.botaoAlterar).performClick();
        esperar(() -> telaAtual(menu) instanceof ConsultarEventosFragment);
        assertNotEquals(urlAnterior, DadosSessaoSingleton.getInstance().getPerfil().getUrlFoto());
    }

    /** Taps the avatar's change icon and the camera, the permission already given. */
    private static Intent abrirCamera(MenuActivity menu, View tela) {
        tela.findViewById(R.id.imageUpdateFoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Consumes the intent that the camera option started.
        return shadowOf(menu).getNextStartedActivityForResult().intent;
    }

    private static void gravarFoto(File arquivo) throws Exception {
        // Writes the photo at a default size of 320 by 240.
        gravarFoto(arquivo, 320, 240);
    }

    private static void gravarFoto(File arquivo, int largura, int altura) throws Exception {
        // The photo is a single colour saved as JPEG at quality 90. mkdirs creates the folder
        // first, since the media-store or external-files path may not exist yet.
        Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        arquivo.getParentFile().mkdirs();
        try (OutputStream saida = new FileOutputStream(arquivo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
    }

    /**
     * Taps the avatar's change icon and the option at that position (0 camera, 1 gallery); answers
     * the permission request as the system does when the user allows it; gives the intent the
     * fragment then starts for its result.
     */
    private static Intent escolherOpcao(MenuActivity menu, View tela, int opcao, String permissao) {
        tela.findViewById(R.id.imageUpdateFoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, opcao, opcao);

        // The test checks the last permission request for the expected permission. Granting on the
        // shadow application makes later permission checks pass. The result array gives
        // PERMISSION_GRANTED to each requested permission, matched by index.
        ShadowActivity.PermissionsRequest pedido = shadowOf(menu).getLastRequestedPermission();
        assertTrue(Arrays.asList(pedido.requestedPermissions).contains(permissao));
        shadowOf(menu.getApplication()).grantPermissions(pedido.requestedPermissions);
        int[] concedidas = new int[pedido.requestedPermissions.length];
        Arrays.fill(concedidas, PackageManager.PERMISSION_GRANTED);
        menu.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, concedidas);

        // The fragment starts its intent only after the permission result, so it is read here.
        return shadowOf(menu).getNextStartedActivityForResult().intent;
    }

    /** Logs in through LoginActivity's form, so the credentials are stored, and opens the menu. */
    private static MenuActivity entrarPeloFormulario(String cpf, String senha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.cpf)).setText(cpf);
        ((EditText) login.findViewById(R.id.senha)).setText(senha);
        login.findViewById(R.id.loginBotao).performClick();
        // The login button starts MenuActivity asynchronously, so the test waits for the started
        // intent and builds the menu from it.
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        return abrirMenu(shadowOf(login).getNextStartedActivity());
    }

    /** Taps "Meu perfil" or its icon in the drawer header and gives the profile screen. */
    private static View abrirPerfil(MenuActivity menu, int itemDoCabecalho) {
        ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(itemDoCabecalho).performClick();
        // Both header items must lead to MeuPerfilFragment as the menu's current screen.
        Fragment perfil = telaAtual(menu);
        assertTrue(perfil instanceof MeuPerfilFragment);
        return perfil.getView();
    }

    private static String texto(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Taps Alterar and gives the text of the popup it opened. */
    private static String salvar(View tela) {
        // The dialog before the tap is kept and a different one required after it. The text read
        // therefore comes from this tap's popup and not from one left by an earlier call.
        Dialog antes = ShadowDialog.getLatestDialog();
        tela.findViewById(R.id.botaoAlterar).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotSame(antes, popup);
        return ((TextView) popup.findViewById(R.id.mensagem)).getText().toString();
    }
}
