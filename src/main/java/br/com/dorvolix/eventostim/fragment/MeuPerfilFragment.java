/*
 * Shows the session user's profile and lets them change email, password and photo, sending changes
 * through background tasks. The save button reads the form into inputContract and checks whether
 * email or password changed. It then validates and runs UpdateUsuarioTask, or, for a photo-only
 * change, runs UploadArquivoTask directly. Results return through onResultCallBack, keyed by class
 * name. A successful update refreshes the session and then uploads any pending photo, so the photo
 * always goes after the data. Photo selection runs dialog, permission check, camera or gallery
 * intent, then onActivityResult, which fills caminhoArquivoFoto and draws a circular preview.
 */
package br.com.dorvolix.eventostim.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.Popup;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.model.InfoUpload;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.task.UpdateUsuarioTask;
import br.com.dorvolix.eventostim.task.UploadArquivoTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.ConstantesExtra;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.FileUriUtil;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.ImageUtils;
import br.com.dorvolix.eventostim.util.MaskEditText;
import br.com.dorvolix.eventostim.util.Mensagens;
import br.com.dorvolix.eventostim.util.Permissoes;
import br.com.dorvolix.eventostim.util.Util;

import java.io.File;

public class MeuPerfilFragment extends Fragment implements OnBackPressedListener, MyCallback {

    private static final String TAG = "MeuPerfilFragment";

    TextView nome;
    MaskEditText cpf;
    EditText email, senha, repetirSenha, senhaAtual;
    ImageView imageUpdateAvatar, avatar;
    private Bitmap bmFotoPerfil;
    private Perfil inputContract;
    private InfoUpload info;
    /**
     * Inflated root kept for the whole fragment life, so every listener method looks up its
     * children from it after onCreateView has assigned it.
     */
    private View view;

    /**
     * Path of the chosen photo; a non-null, non-empty value means a photo change is pending, which
     * valida, the save button, uploadArquivo and onResultCallBack all test.
     */
    private String caminhoArquivoFoto = null;
    private String caminhoArquivoCamera = null;

    /**
     * voltarListener runs outside the try, so a failure there propagates, while a failure in the
     * rest of the setup shows an error and still returns the partly wired view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_meu_perfil, container, false);
        getActivity().setTitle(""); //IMPORTANTE PARA NAO EXIBIR O NOME DA TELA NA TITLE BAR
        TitleBar.setTitulo(getString(R.string.meu_perfil), view);
        voltarListener();

        try {

            iniciaCamposView();
            setDadosView();
            botaoSalvarListener();
            uploadFotoListener();
            setLabelEmailListener();
            labelSenhaAtualListener();
            labelSenhaListener();
            labelRepetirSenhaListener();

        } catch (Exception ex) {
            ex.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }

        return view;
    }

    private void voltarListener() {
        TitleBar.getSetaVoltar(view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voltarPara();
            }
        });
    }

    private void setLabelEmailListener() {
        TextView nomeLabel = view.findViewById(R.id.labelEmail);

        nomeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email.requestFocus();
                Helper.exibeTecladoVirtual(getActivity());
            }
        });
    }

    private void labelRepetirSenhaListener() {
        TextView repetirSenhaLabel = view.findViewById(R.id.labelRepetirSenha);

        repetirSenhaLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repetirSenha.requestFocus();
                Helper.exibeTecladoVirtual(getActivity());
            }
        });
    }

    private void labelSenhaAtualListener() {
        TextView senhaAtualLabel = view.findViewById(R.id.labelSenhaAtual);

        senhaAtualLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senhaAtual.requestFocus();
                Helper.exibeTecladoVirtual(getActivity());
            }
        });
    }

    private void labelSenhaListener() {
        TextView senhaLabel = view.findViewById(R.id.labelSenha);

        senhaLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senha.requestFocus();
                Helper.exibeTecladoVirtual(getActivity());
            }
        });
    }

    private void iniciaCamposView() {
        nome = view.findViewById(R.id.nome);
        cpf = view.findViewById(R.id.cpf);
        cpf.init(MaskEditText.CPF_MASK);
        email = view.findViewById(R.id.email);
        senha = view.findViewById(R.id.senha);
        repetirSenha = view.findViewById(R.id.repetirSenha);
        senhaAtual = view.findViewById(R.id.senhaAtual);
        avatar = view.findViewById(R.id.avatar);
        imageUpdateAvatar = view.findViewById(R.id.imageUpdateFoto);
    }

    /**
     * With no session data the fields keep their layout defaults; the stored photo is loaded only
     * when its URL is non-empty, and only then does the edit icon switch.
     */
    private void setDadosView() {

        if (DadosSessaoSingleton.getInstance().getDadosSessao() != null) {
            Perfil p = DadosSessaoSingleton.getInstance().getDadosSessao().getPerfil();

            nome.setText(p.getNome());
            cpf.setText(p.getCpf());
            email.setText(p.getEmail());

            if (p.getUrlFoto() != null && !p.getUrlFoto().isEmpty()) {
                imageUpdateAvatar.setImageResource(R.mipmap.alterar_foto);
                setAvatar();
            }
        }

    }

    private void setAvatar() {
        Perfil p = DadosSessaoSingleton.getInstance().getDadosSessao().getPerfil();
        ImageUtils.getImageFromService(p.getUrlFoto(), avatar, true);
    }

    /**
     * Checks run in a fixed order and only the first failure is shown, in one popup. Example: a
     * photo was chosen but email and password are unchanged, so the first test passes and the
     * current password is still required. The confirm and length checks for the new password apply
     * only when a new password was typed; if both the confirm is empty and the new one is short,
     * the confirm message wins.
     */
    private boolean valida(boolean alteracaoDadosCadastrais) throws Exception {

        Popup popup = new Popup(getActivity());
        boolean isValido = true;

        if (!verificaAlteracaoFoto() && !alteracaoDadosCadastrais) {
            Erro.showMensagemErro(getActivity(), getString(R.string.nenhuma_alteracao));
            isValido = false;
        } else if (inputContract.getCpf().isEmpty()) {
            popup.showPopUpMensagemErro(Mensagens.getMensagem(getString(R.string.cpf)));
            isValido = false;
        } else if (inputContract.getSenhaAtual() == null || inputContract.getSenhaAtual().isEmpty()) {
            popup.showPopUpMensagemErro(Mensagens.getMensagem(getString(R.string.senha_atual)));
            isValido = false;
        } else if (inputContract.getSenhaAtual().length() < Constantes.TAM_MINIMO_SENHA) {
            popup.showPopUpMensagemErro(getString(R.string.mensagem_tam_minino_senha));
            isValido = false;
        } else if (inputContract.getSenhaNova() != null && !inputContract.getSenhaNova().isEmpty()) {

            if (inputContract.getConfirmarSenha() == null || inputContract.getConfirmarSenha().isEmpty()) {
                popup.showPopUpMensagemErro(Mensagens.getMensagem(getString(R.string.repetir_senha)));
                isValido = false;
            } else if (inputContract.getSenhaNova().length() < Constantes.TAM_MINIMO_SENHA) {
                popup.showPopUpMensagemErro(getString(R.string.mensagem_tam_minino_senha));
                isValido = false;
            } else if (!inputContract.getSenhaNova().equals(inputContract.getConfirmarSenha())) {
                popup.showPopUpMensagemErro(getString(R.string.senhas_diferentes));
                isValido = false;
            }
        }

        return isValido;
    }

    /**
     * Rebuilds inputContract on every save. CPF comes from the session, not from the masked field.
     * An empty EditText yields an empty string rather than null after trim, which
     * verificaAlteracaoDadosCadastrais relies on when it calls isEmpty on the new password.
     */
    private void getDadosCadastro() throws Exception {
        inputContract = new Perfil();

        inputContract.setCpf(DadosSessaoSingleton.getInstance().getPerfil().getCpf());
        inputContract.setEmail(email.getText().toString().trim());
        inputContract.setSenhaNova(senha.getText().toString().trim());
        inputContract.setConfirmarSenha(repetirSenha.getText().toString().trim());
        inputContract.setSenhaAtual(senhaAtual.getText().toString().trim());

    }

    private void botaoSalvarListener() {
        Button botaoAlterar = view.findViewById(R.id.botaoAlterar);

        botaoAlterar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // Order matters: inputContract must exist before the change check and valida
                    // read it, and the keyboard is hidden whether or not validation passed.
                    getDadosCadastro();
                    boolean alterouDadosCadastrais = verificaAlteracaoDadosCadastrais();
                    boolean isValido = valida(alterouDadosCadastrais);

                    Helper.escondeTecladoVirtual(getActivity());

                    // When data changed, only the update is sent here; a pending photo is uploaded
                    // later from the update's success callback. The else branch covers the
                    // photo-only case.
                    if (alterouDadosCadastrais && isValido) {

                        // A false result stops the send here; the fragment is passed as the
                        // callback, and a later Login success in onResultCallBack resends the
                        // update.
                        if (!Helper.verificaClienteLogado(getActivity(), MeuPerfilFragment.this)) {
                            return;
                        }

                        MeuPerfilFragment.this.updateUsuario();

                    } else if (isValido && caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty()) {
                        MeuPerfilFragment.this.uploadArquivo();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Erro.showMensagemErro(getActivity());
                }

            }
        });

    }

    /**
     * setSenhaAtualizada replaces the passwords inside inputContract in place, so after this call
     * the object holds converted values, not the typed ones.
     */
    private void updateUsuario() {
        setSenhaAtualizada();
        UpdateUsuarioTask updateUsuarioTask = new UpdateUsuarioTask(getActivity(), MeuPerfilFragment.this);
        updateUsuarioTask.execute(inputContract);
    }

    private boolean verificaAlteracaoDadosCadastrais() {

        boolean dadosAlterados = !DadosSessaoSingleton.getInstance().getDadosSessao().getPerfil().getEmail().equals(inputContract.getEmail());

        if (!inputContract.getSenhaNova().isEmpty()) {
            dadosAlterados = true;
        }

        return dadosAlterados;
    }

    private boolean verificaAlteracaoFoto() {
        return (caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty());
    }

    private void uploadFotoListener() {

        imageUpdateAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    selectImage();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Erro.showMensagemErro(getActivity());
                }
            }
        });

    }

    /**
     * The current password is always converted; the new one only when present, leaving an empty
     * new password as an empty string.
     */
    private void setSenhaAtualizada() {
        inputContract.setSenhaAtual(Helper.getAutenticao(inputContract.getSenhaAtual()));

        if (inputContract.getSenhaNova() != null && !inputContract.getSenhaNova().isEmpty()) {
            inputContract.setSenhaNova(Helper.getAutenticao(inputContract.getSenhaNova()));
        }
    }

    private void selectImage() throws Exception {
        // Options are matched by their text in the click handler, so the camera label must come
        // from the same resource both times, while the other two are literal strings.
        final CharSequence[] options = {getContext().getString(R.string.camera), "Galeria", "Cancelar"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getContext().getString(R.string.selecione_uma_opcao));

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                try {
                    if (options[item].equals(getContext().getString(R.string.camera))) {
                        // When the permission helper returns false, the camera opens at once;
                        // otherwise the REQUEST_CAMERA branch of onRequestPermissionsResult opens
                        // it after a grant.
                        if (!new Permissoes(getActivity(), MeuPerfilFragment.this).solicitarPermissaoAcessoCamera()) {
                            MeuPerfilFragment.this.exibeCamera();
                        }
                    } else if (options[item].equals("Galeria")) {
                        if (!new Permissoes(getActivity(), MeuPerfilFragment.this).solicitarPermissaoAcessoStorage()) {
                            MeuPerfilFragment.this.exibeGaleria();
                        }
                    } else if (options[item].equals("Cancelar")) {
                        dialog.dismiss();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Erro.showMensagemErro(getActivity(), true, "");
                }

            }
        });
        builder.show();
    }

    private void exibeCamera() throws Exception {
        // The path is stored before launching so the camera branch of onActivityResult can read
        // the photo from it; it becomes the chosen photo only when the camera returns one.
        caminhoArquivoCamera = Util.getCaminhoArquivoFoto(getActivity());

        // The URI built for this file goes in EXTRA_OUTPUT, so the camera app writes the full-size
        // photo to the stored path.
        File output = new File(caminhoArquivoCamera);
        Uri uri = FileUriUtil.obterUriParaArquivo(output, getActivity());

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(cameraIntent, ConstantesExtra.TIRA_FOTO);
    }

    private void exibeGaleria() throws Exception {
        Intent getImagemGaleria = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(getImagemGaleria, ConstantesExtra.GALERIA_IMAGENS);
    }

    /**
     * Scales the photo to the profile size constants and draws it as a circle into a new ARGB_8888
     * bitmap, whose pixels start transparent. Example: a 300x200 result gives centre (150,100) and
     * radius 100, so the left and right strips stay transparent. Integer division drops odd
     * halves, as with 301/2 = 150.
     */
    private void setImagemNaView() throws Exception {
        Bitmap bmFoto = Util.compactaImagem(caminhoArquivoFoto, Constantes.LARGURA_FOTO_PERFIL, Constantes.ALTURA_FOTO_PERFIL);

        BitmapShader shader;
        shader = new BitmapShader(bmFoto, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // bmFotoPerfil is kept in a field because setAvatarMenu reuses this circular bitmap after
        // a successful upload.
        bmFotoPerfil = Bitmap.createBitmap(bmFoto.getWidth(),
                bmFoto.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmFotoPerfil);
        c.drawCircle(bmFoto.getWidth() / 2, bmFoto.getHeight() / 2,
                Math.min(bmFoto.getWidth(), bmFoto.getHeight()) / 2, paint);

        // The source bitmap is recycled only after the circle has been drawn into bmFotoPerfil,
        // since the shader reads its pixels during drawCircle.
        avatar.setImageBitmap(bmFotoPerfil);

        //RECICLANDO O BITMAP PARA "LIBERAR MEMORIA GRAPHICS"
        Util.reciclaBitmap(bmFoto);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Cancelled or failed results are ignored, so any earlier selection stays pending.
            if (resultCode == Activity.RESULT_OK) {

                // Any request code other than the gallery one is handled as the camera result.
                if (requestCode == ConstantesExtra.GALERIA_IMAGENS) {
                    //GALERIA

                    Uri selectedImage = data.getData();

                    // The previous selection is overwritten first, so an unreadable gallery path
                    // leaves no photo pending after the popup.
                    caminhoArquivoFoto = getPath(selectedImage);

                    if (caminhoArquivoFoto == null || caminhoArquivoFoto.isEmpty()) {
                        Popup popup = new Popup(getActivity());
                        popup.showPopUpMensagemErro(getString(R.string.nenhum_arquivo_selecionado));
                        return;
                    }

                    setImagemNaView();

                } else {
                    //CAMERA

                    caminhoArquivoFoto = caminhoArquivoCamera;
                    setImagemNaView();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
    }

    /**
     * Runs the query on the calling thread through loadInBackground and returns the DATA column of
     * the first row; the cursor is closed in the finally block even if reading the column throws.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(getActivity().getApplicationContext(), uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is read; an empty array, as from a cancelled request, is
        // treated as a denial.
        switch (requestCode) {
            case Constantes.REQUEST_EXTERNAL_STORAGE:
                try {

                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        exibeGaleria();
                    } else {
                        Erro.showMensagemErro(getActivity(), getString(R.string.permissao_negada));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Erro.showMensagemErro(getActivity(), true, "");
                }
                break;

            case Constantes.REQUEST_CAMERA:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        exibeCamera();
                    } else {
                        Erro.showMensagemErro(getActivity(), getString(R.string.permissao_negada));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Erro.showMensagemErro(getActivity(), true, "");
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // System.gc only asks the runtime for a collection; it does not force one.
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void voltarPara() {
        Helper.enviarParaHome(getActivity());
    }

    /**
     * Always sends the user home and returns true, the same action as the title bar back arrow.
     */
    @Override
    public boolean onBackPressed() {
        MeuPerfilFragment.this.voltarPara();
        return true;
    }

    @Override
    public void onResultCallBack(String nomeClasse, boolean sucesso, Object result) {

        try {

            if (sucesso && Login.class.getName().equals(nomeClasse)) {

                // Read the fields again: a send that the login interrupted converted the passwords.
                getDadosCadastro();
                MeuPerfilFragment.this.updateUsuario();

            } else if (sucesso && UpdateUsuarioTask.class.getName().equals(nomeClasse)) {

                // The session and stored password are updated only after the server accepted the
                // change, and before any photo upload, so a failed upload does not undo them.
                atualizaPerfilSessao();
                atualizaSenhaShared();

                if (caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty()) {
                    MeuPerfilFragment.this.uploadArquivo();
                } else {
                    irParaHome();
                }

            } else if (sucesso && UploadArquivoTask.class.getName().equals(nomeClasse)) { //UPLOAD

                // The upload task's result is cast to String and treated as the new photo URL.
                String urlFoto = (String) result;

                atualizaUrlPerfilSessao(urlFoto);
                setAvatarMenu();
                irParaHome();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }

    }

    /**
     * Runs after updateUsuario, so the value stored is the already converted new password, not the
     * typed one; nothing is stored when no new password was given.
     */
    private void atualizaSenhaShared() {
        if (inputContract.getSenhaNova() != null && !inputContract.getSenhaNova().isEmpty()) {
            Login login = new Login(getActivity(), false, null);
            login.atualizaSenhaShared(inputContract.getSenhaNova());
        }
    }

    /**
     * Takes header view 0 of the navigation drawer and shows the same circular bitmap built by
     * setImagemNaView, so the menu avatar changes without a new download.
     */
    private void setAvatarMenu() throws Exception {
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        ImageView imageViewMenu = navigationView.getHeaderView(0).findViewById(R.id.avatar);
        imageViewMenu.setImageBitmap(bmFotoPerfil);
    }

    private void irParaHome() throws Exception {
        Mensagens.showToast(getActivity(), getString(R.string.updade_perfil_sucesso));
        Helper.enviarParaHome(getActivity());
    }

    /**
     * Uploads a compressed copy made from caminhoArquivoFoto, not the original file. The upload is
     * tagged "FOTO_PERFIL" with the session CPF, and its outcome arrives in onResultCallBack under
     * the UploadArquivoTask class name.
     */
    private void uploadArquivo() throws Exception {

        String caminhoArquivoFotoComprimida = Util.getImagemComprimida(caminhoArquivoFoto, getActivity());

        File arquivo = new File(caminhoArquivoFotoComprimida);

        info = new InfoUpload(arquivo.getAbsolutePath(), "FOTO_PERFIL", DadosSessaoSingleton.getInstance().getPerfil().getCpf(), arquivo, 0L);
        UploadArquivoTask uploadArquivoTask = new UploadArquivoTask(getActivity(), MeuPerfilFragment.this);
        uploadArquivoTask.execute(info);

    }

    /**
     * A blank email leaves the session email unchanged, so only a non-empty value from the form
     * replaces it.
     */
    private void atualizaPerfilSessao() throws Exception {
        if (inputContract.getEmail() != null && !inputContract.getEmail().isEmpty()) {
            DadosSessaoSingleton.getInstance().getDadosSessao().getPerfil().setEmail(inputContract.getEmail());
        }
    }

    /**
     * A null or empty URL keeps the previous session photo URL.
     */
    private void atualizaUrlPerfilSessao(String urlFoto) throws Exception {
        if (urlFoto != null && !urlFoto.isEmpty()) {
            DadosSessaoSingleton.getInstance().getDadosSessao().getPerfil().setUrlFoto(urlFoto);
        }
    }

}
