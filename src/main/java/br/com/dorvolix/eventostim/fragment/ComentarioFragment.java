/*
 * Lets a signed-in user write a new comment on a post, or edit an existing one, with text, an
 * optional photo and an optional video, each taken from the camera or the gallery. onCreateView
 * reads the post and the optional comment from the activity extras, fills the views and wires the
 * listeners. Picker results arrive in onActivityResult and set caminhoArquivoFoto or fileUri.
 * Saving runs updateComentario, then the include or edit task; onResultCallBack then uploads the
 * media under the comment id and returns to MuralFragment. Shared fields such as isInclusao, the
 * alterou flags, caminhoCamera and isMenuVideo carry state between dialogs, activity results,
 * permission results and task callbacks.
 */
package br.com.dorvolix.eventostim.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.BitmapPool;
import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.Popup;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.model.Comentario;
import br.com.dorvolix.eventostim.model.InfoUpload;
import br.com.dorvolix.eventostim.model.Post;
import br.com.dorvolix.eventostim.task.ComprimirVideoTask;
import br.com.dorvolix.eventostim.task.DownloadFotoTask;
import br.com.dorvolix.eventostim.task.EditarComentarioTask;
import br.com.dorvolix.eventostim.task.IncluirComentarioTask;
import br.com.dorvolix.eventostim.task.UploadArquivoTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.ConstantesExtra;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.FileUriUtil;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.Permissoes;
import br.com.dorvolix.eventostim.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnBackPressedListener so the back key returns to the wall, and MyCallback so every
 * async task started here reports back to onResultCallBack, which tells tasks apart by class name.
 */
public class ComentarioFragment extends Fragment implements OnBackPressedListener, MyCallback {

    private static final String TAG = ComentarioFragment.class.getSimpleName();
    private EditText                                    mensagem;
    private ImageView                                   imagem;
    private View                                        view;
    private Button                                      botaoIncluir;
    /**
     * Set to true in setDadosView when there is no "comentario" extra. It selects
     * IncluirComentarioTask over EditarComentarioTask and decides where the comment id for uploads
     * comes from.
     */
    private boolean                                     isInclusao;
    /**
     * Becomes true only through "Remover" in the photo menu, not when a new photo is picked. On
     * edits it is sent as setExcluirImagem and counts as a change.
     */
    private boolean                                     alterouFoto;
    private boolean                                     alterouVideo;
    private Post                                        post;
    /**
     * Rebuilt from the view by getDadosCadastro on every save attempt, so it always reflects the
     * current text rather than a previous click.
     */
    private Comentario                                  inputContract;
    /**
     * Id under which files are uploaded. It stays 0 until an include or edit task returns, which
     * is why the compression callback falls back to inputContract's id.
     */
    private long                                        comentarioId;

    /**
     * The new video as a file Uri; null means no new video is pending. A recorded video sets it
     * only on success, so a cancelled recording leaves it unchanged.
     */
    private Uri                                         fileUri;
    private ImageView                                   videoView;
    private WebView                                     video;
    private TextView                                    updateVideo;
    private TextView                                    updateFoto;
    /**
     * Comment being edited, read from the extras; null when a new comment is being written.
     */
    private Comentario                                  comentario;
    private Bitmap                                      bmImagem;
    private Bitmap                                      thumbnailVideo;
    /**
     * Local path of a newly chosen photo; null or empty means no new photo, while any stored photo
     * is tracked only through comentario's URL.
     */
    private String                                      caminhoArquivoFoto;
    private InfoUpload                                  infoFoto;
    private InfoUpload                                  infoVideo;
    /**
     * Path of the new video, handed to ComprimirVideoTask when compression is needed.
     */
    private String                                      caminhoVideo;
    /**
     * Output path given to the camera app. It goes into the saved instance state, so
     * onActivityResult can still find the captured file after the fragment is recreated.
     */
    private String                                      caminhoCamera;
    /**
     * Records which menu was opened last, so onRequestPermissionsResult resumes the video action
     * rather than the photo one, or the reverse.
     */
    private boolean                                     isMenuVideo;

    public ComentarioFragment() {
        fileUri     = null;
        isInclusao  = false;
        alterouFoto = false;
        alterouVideo= false;
        comentarioId= 0;
    }

    /**
     * iniciaCamposView must run before setDadosView and the listener setup, because they all use
     * the views it looks up. Any exception here shows a generic error, but the inflated view is
     * still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_comentario, container, false);
        // Only the camera output path is read back; it is needed if a capture result arrives after
        // recreation.
        if(savedInstanceState != null)
            caminhoCamera = savedInstanceState.getString("caminho_camera");
        Helper.setNomeEventoNaNavigation(getActivity());
        voltarListener();

        try {
            // post supplies the idPost that getDadosCadastro copies into every comment sent.
            post = (Post) Helper.getExtraObject(getActivity(),"post");
            iniciaCamposView();
            setDadosView();
            botaoIncluirListener();
            imagemListener();
            botaoIncluirVideoListener();
            botaoIncluirFotoListener();
            videoViewListener();
            videoListener();
            setScrollBarMensagem();
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }

        return view;
    }

    /**
     * The "update video" text opens the video source menu; exceptions are only printed.
     */
    private void botaoIncluirVideoListener() {

        updateVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    selectVideo();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Same pattern for the photo menu; failures are printed and nothing is shown to the user.
     */
    private void botaoIncluirFotoListener() {

        updateFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    selectImage();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    private void limpaDadosImagemView() {

        imagem.setVisibility(View.GONE);
        // Drops a photo chosen earlier and flags the removal; deletion is requested through
        // setExcluirImagem when saving.
        caminhoArquivoFoto = null;
        alterouFoto = true;

    }

    /**
     * Hides both video views, the local thumbnail and the remote WebView, drops any new video, and
     * sets alterouVideo, which is sent as setExcluirVideo on save.
     */
    private void limpaDadosVideoView() {

        video.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        fileUri = null;
        alterouVideo = true;

    }

    /**
     * The title bar arrow leaves the screen the same way the back key does.
     */
    private void voltarListener() {
        TitleBar.getSetaVoltar(view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltarPara();
            }
        });
    }

    /**
     * Lets the multi-line message scroll inside a scrolling parent: each touch asks the parent not
     * to intercept, and returning false keeps the EditText's own handling.
     */
    private void setScrollBarMensagem() {

        mensagem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mensagem.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    /**
     * A tap shows the newly chosen local file if there is one, otherwise the stored URL; with
     * neither, the tap does nothing.
     */
    private void imagemListener() {

        imagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty()) {
                        Helper.exibirEmFullScreen(getActivity(), PostFragment.class.getName(), caminhoArquivoFoto,Constantes.IMAGEM_FULL_SCREEN, "", 0, true);
                    } else if (comentario.getImagemUrl() != null && !comentario.getImagemUrl().isEmpty()) {
                        Helper.exibirEmFullScreen(getActivity(), ComentarioFragment.class.getName(), comentario.getImagemUrl(), Constantes.IMAGEM_FULL_SCREEN, "", 0, true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Opens the new video from its file path; if fileUri is null the resulting exception is caught
     * and only printed.
     */
    private void videoViewListener() {

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Helper.exibirEmFullScreen(getActivity(), ComentarioFragment.class.getName(), fileUri.getPath(), Constantes.VIDEO_DISPOSITIVO_FULL_SCREEN, "", 0, true);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * The WebView gets a press-duration test instead of normal clicks. Only short taps open the
     * stored video URL in full screen.
     */
    private void videoListener() {

        video.setOnTouchListener(new View.OnTouchListener() {

            private static final int MAX_CLICK_DURATION = 110;
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The start time lives in the anonymous listener, so every DOWN overwrites
                        // it and the next UP measures against it.
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        // Touches lasting 110 ms or less open the video in full screen; a 150 ms
                        // press is ignored.
                        if(clickDuration <= MAX_CLICK_DURATION) {
                            Helper.exibirEmFullScreen(getActivity(), ComentarioFragment.class.getName(), comentario.getVideoUrl(), Constantes.VIDEO_FULL_SCREEN, "", 0, true);
                        }
                        break;
                }
                // Returning true consumes every event, so the WebView itself never receives taps
                // or scrolls.
                return true;
            }

        });

    }

    private void iniciaCamposView() {

        mensagem     = view.findViewById(R.id.mensagem);
        imagem       = view.findViewById(R.id.imagem);
        videoView    = view.findViewById(R.id.incluirVideo);
        video        = view.findViewById(R.id.video);
        updateVideo  = view.findViewById(R.id.updateVideo);
        updateFoto   = view.findViewById(R.id.updateFoto);
        botaoIncluir = view.findViewById(R.id.botaoIncluirPost);

    }

    /**
     * The "comentario" extra decides the mode. An edit pre-fills the text with the stored
     * description, a missing comment sets isInclusao, and both modes then prepare the photo and
     * video sections.
     */
    private void setDadosView() throws Exception {

        comentario = (Comentario) Helper.getExtraObject(getActivity(), "comentario");

        if(comentario != null){
            TitleBar.setTitulo(getString(R.string.titulo_editar_comentario), view);
            mensagem.setText(comentario.getDescricao());
        }else {
            isInclusao = true;
            TitleBar.setTitulo(getString(R.string.titulo_incluir_comentario), view);
        }
        setInfosUpdateFoto();
        setInfosUpdateVideo();
    }

    private void setInfoBotao() {

        botaoIncluir.setText(  getString(R.string.botao_salvar));

    }

    /**
     * An existing remote video is shown in the WebView, and the button label switches to "edit".
     */
    private void setInfosUpdateVideo() throws Exception {

        if(comentario != null && comentario.getVideoUrl() != null  && !comentario.getVideoUrl().isEmpty()) {
            updateVideo.setText(R.string.editar_video);
            video.setVisibility(View.VISIBLE);
            Helper.setVideo(getActivity(), comentario.getVideoUrl(), video);
        }else {
            updateVideo.setText(R.string.adicionar_video);
        }

    }

    private void setInfosUpdateFoto() {

        // With a stored image, the image view is shown and filled by a download.
        // caminhoArquivoFoto stays null, so the stored image never counts as a pending upload.
        if(comentario != null && comentario.getImagemUrl() != null && !comentario.getImagemUrl().isEmpty()) {
            imagem.setVisibility(View.VISIBLE);
            updateFoto.setText(R.string.editar_imagem);
            downloadFoto(comentario);
        }else {
            updateFoto.setText(R.string.adicionar_imagem);
        }

    }

    private void downloadFoto(Comentario comentario) {

        // The download is sized to the width and height constants passed to execute.
        new DownloadFotoTask(getActivity(), imagem, comentario.getImagemUrl(), false, true).execute(Constantes.LARGURA_IMAGEM, Constantes.ALTURA_IMAGEM);

    }

    /**
     * There are two modes. With changes, a new comment needs text, a photo or a video, and an
     * edited comment with empty text must still keep some media. Without changes, it passes only
     * when a new photo or video waits to be uploaded, which lets updateComentario upload to the
     * existing comment without re-saving it.
     */
    private boolean valida(boolean houveAlteracao)  throws  Exception{

        Popup popup = new Popup(getActivity());

        if(houveAlteracao) {

            if (isInclusao && caminhoArquivoFoto == null && fileUri == null && (inputContract.getDescricao() == null || inputContract.getDescricao().isEmpty())) {
                popup.showPopUpMensagemErro(getString(R.string.post_incompleto));
                return false;
            }

            if (!isInclusao && (inputContract.getDescricao() == null || inputContract.getDescricao().isEmpty())) {
                // Without a description the comment must still keep an image or a video
                boolean removeuFoto  = comentario.getImagemUrl() != null && !comentario.getImagemUrl().isEmpty() && alterouFoto && (caminhoArquivoFoto == null || caminhoArquivoFoto.isEmpty());
                boolean temFoto      = !removeuFoto && ((comentario.getImagemUrl() != null && !comentario.getImagemUrl().isEmpty()) || (caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty()));
                boolean removeuVideo = comentario.getVideoUrl() != null && !comentario.getVideoUrl().isEmpty() && alterouVideo && fileUri == null;
                boolean temVideo     = !removeuVideo && ((comentario.getVideoUrl() != null && !comentario.getVideoUrl().isEmpty()) || fileUri != null);
                if (!temFoto && !temVideo) {
                    popup.showPopUpMensagemErro(getString(R.string.post_incompleto));
                    return false;
                }
            }

        } else {
            // Reached only for edits, because a new comment always counts as changed. Picking a
            // new photo alone sets no flag, so it lands here and passes.
            if((caminhoArquivoFoto == null || caminhoArquivoFoto.isEmpty()) && (fileUri == null)) {
                Erro.showMensagemErro(getActivity(), getString(R.string.nenhuma_alteracao));
                return false;
            }

        }

        return true;

    }

    /**
     * The text is trimmed before it is stored. Only edits get an id and the two removal flags; a
     * new comment's id is left to the server, and its value comes back in the include task's
     * result.
     */
    private void getDadosCadastro() throws Exception{

        inputContract = new Comentario();

        inputContract.setDescricao(mensagem.getText().toString().trim());
        inputContract.setIdPost(post.getId());

        if(!isInclusao) {
            inputContract.setId(comentario.getId());
            inputContract.setExcluirImagem(alterouFoto);
            inputContract.setExcluirVideo(alterouVideo);
        }

    }

    /**
     * The save click hides the keyboard, then checks the login with this fragment as callback.
     * When a Login task later reports success through onResultCallBack, the save is retried.
     */
    private void botaoIncluirListener() {

        botaoIncluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    Helper.escondeTecladoVirtual(getActivity());
                    if(!Helper.verificaClienteLogado(getActivity(), ComentarioFragment.this)){
                        return;
                    }
                    updateComentario();
                }catch (Exception e){
                    e.printStackTrace();
                    Erro.showMensagemErro(getActivity());
                }

            }
        });
    }

    /**
     * A change that passes validation saves the comment, and uploads follow in the callback. With
     * no change but a pending file, the file is uploaded straight to the existing comment. A
     * failed validation has already shown its message.
     */
    private void updateComentario() throws Exception {

        getDadosCadastro();

        boolean houveAlteracao = verificaAlteracaoDadosPost();
        boolean isValido       = valida(houveAlteracao);

        if(houveAlteracao && isValido) {
            salvarPost();
        }else if(isValido && temUpload()){
            // This branch is reached only when editing, so inputContract's id is the id of the
            // comment being edited.
            uploadArquivo(inputContract.getId());
        }

    }

    private void salvarPost() {

        if(isInclusao) {
            new IncluirComentarioTask(getActivity(),this).execute(inputContract);
        } else {
            new EditarComentarioTask(getActivity(),this).execute(inputContract);
        }

    }

    private boolean temUpload() {
        return (caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty()) || fileUri != null;
    }

    /**
     * A new comment always counts as changed. An edit compares the stored description with the
     * trimmed text, so a stored "Oi" against a typed " Oi " is no change, unless a removal flag is
     * set.
     */
    private boolean verificaAlteracaoDadosPost() {

        boolean houveAlteracao = true;

        if(comentario != null){
            houveAlteracao = !comentario.getDescricao().equals(inputContract.getDescricao());
        }

        return (houveAlteracao) || alterouFoto || alterouVideo;
    }

    /**
     * isMenuVideo is cleared before the dialog opens, so a permission result resumes the photo
     * flow. Options are matched by their text: the camera label comes from resources, the rest are
     * literals that must match setOption.
     */
    private void selectImage() throws Exception {

        isMenuVideo = false;
        final CharSequence[] options = setOption();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getContext().getString(R.string.selecione_uma_opcao));
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try{

                    if (options[which].equals(getContext().getString(R.string.camera))) {

                        // The camera opens here only when the permission call returns false;
                        // otherwise opening it is left to onRequestPermissionsResult.
                        if(!new Permissoes(getActivity(), ComentarioFragment.this).solicitarPermissaoAcessoCamera())
                            exibeCamera();

                    } else if (options[which].equals("Galeria")) {

                        if(!new Permissoes(getActivity(), ComentarioFragment.this).solicitarPermissaoAcessoStorage())
                            exibeGaleria();

                    } else if (options[which].equals("Remover")){
                        limpaDadosImagemView();
                    }
                    else if (options[which].equals("Cancelar")) {
                        dialog.dismiss();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Erro.showMensagemErro(getActivity(), true, "");
                }

            }

        });

        builder.show();
    }

    /**
     * "Remover" is offered only while the image view is visible, which covers both a stored photo
     * and a newly chosen one.
     */
    @NonNull
    private CharSequence[] setOption() {

        CharSequence[] options;

        if(imagem.getVisibility() == View.VISIBLE) {
            options = new CharSequence[]{getContext().getString(R.string.camera), "Galeria", "Remover", "Cancelar"};
        }else {
            options = new CharSequence[]{getContext().getString(R.string.camera), "Galeria", "Cancelar"};
        }

        return options;
    }

    @NonNull
    private CharSequence[] setOptionVideo() {

        CharSequence[] options;

        // Removal is offered when either the local thumbnail or the remote video view is showing.
        if(videoView.getVisibility() == View.VISIBLE || video.getVisibility() == View.VISIBLE) {
            options = new CharSequence[]{getContext().getString(R.string.camera), "Galeria", "Remover", "Cancelar"};
        }else {
            options = new CharSequence[]{getContext().getString(R.string.camera), "Galeria", "Cancelar"};
        }

        return options;
    }

    private void exibeCamera() throws Exception {

        // The photo path is set before launching, because the camera writes to it through
        // EXTRA_OUTPUT and result 111 takes it as the chosen photo.
        caminhoCamera = Util.getCaminhoArquivoFoto(getActivity());
        File f = new File(caminhoCamera);
        // The Uri handed to the camera app is built from the target file by the project helper.
        Uri uri = FileUriUtil.obterUriParaArquivo(f, getActivity());
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(takePicture, ConstantesExtra.TIRA_FOTO);

    }

    private void exibeGaleria() throws Exception {

        // The picked item's file path is resolved later by getPath.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, ConstantesExtra.GALERIA_IMAGENS);

    }

    /**
     * Mirrors selectImage for video: isMenuVideo is set first, and the options must match
     * setOptionVideo's literals.
     */
    private void selectVideo() throws Exception {

        isMenuVideo = true;
        final CharSequence[] options = setOptionVideo();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getContext().getString(R.string.selecione_uma_opcao));
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try{

                    if (options[which].equals(getContext().getString(R.string.camera))) {

                        // As with photos, recording starts here only if no permission request is
                        // pending.
                        if(!new Permissoes(getActivity(), ComentarioFragment.this).solicitarPermissaoAcessoCamera())
                            recordVideo();

                    } else if (options[which].equals("Galeria")) {

                        if(!new Permissoes(getActivity(), ComentarioFragment.this).solicitarPermissaoAcessoStorage())
                            exibeGaleriaVideo();

                    } else if (options[which].equals("Remover")){
                        limpaDadosVideoView();
                    }
                    else if (options[which].equals("Cancelar")) {
                        dialog.dismiss();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Erro.showMensagemErro(getActivity(), true, "");
                }

            }

        });

        builder.show();
    }

    private void exibeGaleriaVideo() throws Exception {

        Intent pickVideo = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickVideo, ConstantesExtra.GALERIA_VIDEO);

    }

    private void recordVideo() throws Exception {

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The recording goes to caminhoCamera; fileUri is set only when result 333 reports it
        // done, so a cancelled recording is not uploaded.
        Uri uri = getOutputMediaFileUri();
        // MediaStore's EXTRA_VIDEO_QUALITY value 1 asks for high quality, 0 for low.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, ConstantesExtra.CAMERA_CAPTURE_VIDEO_REQUEST_CODE);

    }

    /**
     * Besides returning the Uri, it stores the file's absolute path in caminhoCamera, which the
     * capture result reads back.
     */
    public Uri getOutputMediaFileUri() throws Exception {

        File file = new File(Util.getCaminhoArquivoVideo(getContext()));
        caminhoCamera = file.getAbsolutePath();
        return FileUriUtil.obterUriParaArquivo(file, getActivity());

    }

    /**
     * Returning the output media file path.
     ***/
    private File getOutputMediaFile() {

        // Public pictures directory on external storage
        File mediaStorageDir = new File(
                String.valueOf(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)));

        // Create the storage directory for storing video
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // Returns null when the directory cannot be created, so a caller must check the
                // result before use.
                return null;
            }
        }

        // Create the file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // The "yyyyMMdd_HHmmss" pattern gives names of the form VID_<date>_<time>.mp4 inside the
        // public Pictures directory.
        return new File(mediaStorageDir.getPath() + File.separator
                + "VID_" + timeStamp + ".mp4");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both the pending video and the camera output path are written, so a capture in progress
        // can survive recreation.
        outState.putParcelable("file_uri", fileUri);
        outState.putString("caminho_camera", caminhoCamera);
    }

    private void setImagemNaView() throws Exception {

        // The chosen photo is downscaled to the post image constants before display. The bitmap is
        // cached in BitmapPool under its path, presumably so the full-screen view can reuse it.
        bmImagem = Util.compactaImagem(caminhoArquivoFoto, Constantes.LARGURA_IMAGEM_POST, Constantes.ALTURA_IMAGEM_POST);

        imagem.setVisibility(View.VISIBLE);
        imagem.bringToFront();
        imagem.setImageBitmap(bmImagem);

        BitmapPool.getInstance().putImagem(caminhoArquivoFoto, bmImagem);

    }

    private void setVideoNaView() throws Exception {
        videoView.setVisibility(View.VISIBLE);
        videoView.bringToFront();
        // The thumbnail is kept in a field so onDestroy can recycle it. ThumbnailUtils returns
        // null when it cannot decode the file.
        thumbnailVideo = ThumbnailUtils.createVideoThumbnail(fileUri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        videoView.setVisibility(View.VISIBLE);
        videoView.setImageBitmap(thumbnailVideo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Cancelled or failed picks leave every field as it was; only RESULT_OK results are
            // handled.
            if (resultCode == Activity.RESULT_OK) {

                if (requestCode == ConstantesExtra.GALERIA_IMAGENS) {

                    // Gallery Uris are content Uris, so getPath resolves them to a filesystem path
                    // before compressing and uploading.
                    caminhoArquivoFoto = getPath(data.getData());

                    if(caminhoArquivoFoto == null || caminhoArquivoFoto.isEmpty()){
                        new Popup(getActivity()).showPopUpMensagemErro(getString(R.string.nenhum_arquivo_selecionado));
                        return;
                    }

                    setImagemNaView();

                }else if (requestCode == ConstantesExtra.TIRA_FOTO) {

                    // The camera wrote its output to the path chosen in exibeCamera, so that path
                    // becomes the chosen photo.
                    caminhoArquivoFoto = caminhoCamera;
                    setImagemNaView();

                }else if (requestCode == ConstantesExtra.CAMERA_CAPTURE_VIDEO_REQUEST_CODE) {

                    // The recorded file is wrapped as a file Uri. caminhoVideo keeps the same path
                    // for a later compression.
                    fileUri = Uri.fromFile(new File(caminhoCamera));
                    caminhoVideo = caminhoCamera;
                    setVideoNaView();

                }else if (requestCode == ConstantesExtra.GALERIA_VIDEO) {

                    // This local variable shadows the field. The field changes only after the
                    // empty-path check, so a failed pick keeps any earlier video.
                    String caminhoVideo = getPath(data.getData());

                    if(caminhoVideo == null || caminhoVideo.isEmpty()){
                        new Popup(getActivity()).showPopUpMensagemErro(getString(R.string.nenhum_arquivo_selecionado));
                        return;
                    }

                    fileUri = Uri.fromFile(new File(caminhoVideo));
                    this.caminhoVideo = caminhoVideo;

                    setVideoNaView();

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }

    }

    /**
     * Looks up the DATA column for the given content Uri and returns the first row's value. The
     * column name is shared by images and videos, so the video picker uses it too.
     * CursorLoader.loadInBackground runs the query on the calling thread, and the cursor is closed
     * in finally.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };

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

        try{

            // After a grant, 200 continues with the gallery and 300 with the camera, for a video
            // when the video menu asked.
            if(requestCode == Constantes.REQUEST_EXTERNAL_STORAGE){

                // Only the first grant result is checked. An empty array, as with an interrupted
                // request, counts as a denial and shows the warning.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(isMenuVideo)
                        exibeGaleriaVideo();
                    else
                        exibeGaleria();
                }else{
                    new Popup(getActivity()).showPopUpMensagemAviso(getString(R.string.permissao_negada));
                }

            }else if(requestCode == Constantes.REQUEST_CAMERA){

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(isMenuVideo)
                        recordVideo();
                    else
                        exibeCamera();
                }else{
                    new Popup(getActivity()).showPopUpMensagemAviso(getString(R.string.permissao_negada));
                }

            }

        }catch (Exception e){
            e.printStackTrace();
            Erro.showMensagemErro(getActivity(), true, "");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            // Frees the video thumbnail bitmap when the fragment is destroyed; any error is only
            // printed.
            Util.reciclaBitmap(thumbnailVideo);
            System.gc();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void voltarPara() {
        // Replaces this fragment with a new MuralFragment in the menu container.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Intent it = new Intent(getActivity(), MuralFragment.class);
        // The new Intent carries no extras, so replaceExtras clears the activity's extras. A later
        // screen therefore won't pick up this post or comment.
        getActivity().getIntent().replaceExtras(it);
        MuralFragment fragment = new MuralFragment();
        transaction.replace(R.id.content_menu, fragment, Helper.getIdFragment());
        // Allowing state loss lets the return run even when it is triggered by an async callback
        // after the state was saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        voltarPara();
        // Returning true tells the caller the back press was handled.
        return true;
    }

    @Override
    public void onResultCallBack(String nomeTask, boolean status, Object resultado) {

        try{

            // Results are routed by task class name; a result with status false is ignored here. A
            // successful login retries the save started before it.
            if(status && Login.class.getName().equals(nomeTask))
                updateComentario();
            else if(status && (IncluirComentarioTask.class.getName().equals(nomeTask) || EditarComentarioTask.class.getName().equals(nomeTask))){

                // An include returns the new comment's id as its result, unboxed here to long. An
                // edit reuses the id it sent.
                if(isInclusao)
                    comentarioId = (long) resultado;
                else
                    comentarioId = inputContract.getId();

                // With no pending photo or video, the screen returns right away; otherwise it
                // returns from the upload callbacks.
                if( (caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty())|| fileUri != null) {
                    uploadArquivo(comentarioId);
                }else {
                    voltarPara();
                }

            }else if(status && UploadArquivoTask.class.getName().equals(nomeTask)
                    && ProgressDialogCustom.getInstance().getDialogCount() == 0){
                // A photo and a video are uploaded one after the other: back only after the last.
                voltarPara();
            }else if(status && ComprimirVideoTask.class.getName().equals(nomeTask)){


                String caminhoVideo = (String) resultado;
                File file = new File(caminhoVideo);

                // Limit on the compressed file: 50,000,000 bytes, about 47.7 MiB. A larger file is
                // reported and not uploaded.
                if(file.length() <= 50000000L) {

                    // comentarioId is still 0 when compression began on the upload-only edit path,
                    // which passes the id directly and never stores it. The edited comment's id is
                    // taken instead.
                    if (comentarioId == 0)
                        comentarioId = inputContract.getId();

                    InfoUpload upload = new InfoUpload(file.getAbsolutePath(), "POST", DadosSessaoSingleton.getInstance().getPerfil().getCpf(), file, comentarioId);
                    // The compressed file is uploaded with the flag true, while an uncompressed
                    // video in uploadArquivo uses false.
                    new UploadArquivoTask(getActivity(), this).execute(upload, true);
                }else {
                    Erro.showMensagemErro(getActivity(), getString(R.string.tamanho_video_maior_permitido));
                }


            }

        }catch (Exception e){
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }

    }

    /**
     * Starts up to two independent uploads for one comment id. The photo is first compressed into
     * a new file. The video is rejected if too large, sent to ComprimirVideoTask if it needs
     * compressing, or uploaded as is; the compression result comes back through onResultCallBack,
     * which uploads it.
     */
    private void uploadArquivo(long idComentario) throws Exception {

        if(caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty()) {

            String caminhoImg = Util.getImagemComprimida(caminhoArquivoFoto, getActivity());
            File file         = new File(caminhoImg);
            infoFoto          = new InfoUpload(file.getAbsolutePath(), "POST", DadosSessaoSingleton.getInstance().getPerfil().getCpf(), file, idComentario);
            new UploadArquivoTask(getActivity(), this).execute(infoFoto);

        }

        if(fileUri != null) {

            File file = new File(fileUri.getPath());

            // The size and compression checks work on the Uri, while the direct upload uses the
            // File built from its path.
            if (!Util.isVideoTamanhoPermitido(getActivity(), fileUri)) {

                Erro.showMensagemErro(getActivity(), getString(R.string.tamanho_video_maior_permitido));

            } else if (Util.isComprimirVideo(getActivity(), fileUri)) {

                // caminhoVideo was set with fileUri in onActivityResult, for both recorded and
                // gallery videos.
                new ComprimirVideoTask(getActivity(), this, fileUri).execute(caminhoVideo);

            } else {

                infoVideo = new InfoUpload(file.getAbsolutePath(), "POST", DadosSessaoSingleton.getInstance().getPerfil().getCpf(), file, idComentario);
                new UploadArquivoTask(getActivity(), this).execute(infoVideo,false);

            }

        }

    }

}
