/*
 * Provides the form for creating a wall post or editing an existing one, with a title, text, an
 * optional display time, comment and like toggles, one photo and one video. onCreateView binds the
 * views and listeners, then setDadosView picks the mode: if a "post" extra is present the form
 * enters edit mode and loads the full post through ConsultaPostTask, otherwise it enters inclusion
 * mode. Saving builds inputContract from the fields, checks whether anything changed and whether
 * the form is valid, then runs IncluirPostTask or EditarPostTask. Their result arrives in
 * onResultCallBack, which uploads the chosen photo and video against the post id, compressing the
 * video first when needed, and then goes back to MuralFragment. Camera, gallery and permission
 * results come back through onActivityResult and onRequestPermissionsResult, and fields such as
 * caminhoArquivoFoto, fileUri, caminhoCamera, alterouFoto and alterouVideo carry the picked media
 * state between these callbacks.
 */
package br.com.dorvolix.eventostim.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.dorvolix.eventostim.BitmapPool;
import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.Popup;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.model.InfoUpload;
import br.com.dorvolix.eventostim.model.Post;
import br.com.dorvolix.eventostim.task.ComprimirVideoTask;
import br.com.dorvolix.eventostim.task.ConsultaPostTask;
import br.com.dorvolix.eventostim.task.DownloadFotoTask;
import br.com.dorvolix.eventostim.task.EditarPostTask;
import br.com.dorvolix.eventostim.task.IncluirPostTask;
import br.com.dorvolix.eventostim.task.UploadArquivoTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.ConstantesExtra;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.FileUriUtil;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.Mensagens;
import br.com.dorvolix.eventostim.util.Permissoes;
import br.com.dorvolix.eventostim.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * OnBackPressedListener sends the back key to voltarPara. MyCallback receives results from Login
 * and from every task started here, and onResultCallBack tells them apart by the class name passed
 * as the callback string.
 */
public class PostFragment extends Fragment implements OnBackPressedListener, MyCallback{

    private View view;
    private EditText titulo, mensagem, dataPublicacao;
    private ImageView imagemAgenda, imagem, videoView;
    private WebView video;
    private TableRow tableEnviarNotificacoes;
    /**
     * post is the post being edited, first from the "post" extra and then replaced by the
     * ConsultaPostTask result; it stays null in inclusion mode. inputContract is rebuilt from the
     * form fields on every save attempt.
     */
    private Post inputContract, post;
    private Button botaoIncluir;
    private Switch atComentario, atCurtida, atNotificacoes;
    private TextView updateFoto, updateVideo, labelAtivarComentario, labelAtivarCurtidas;
    private static final String TAG = PostFragment.class.getSimpleName();
    /**
     * caminhoArquivoFoto is the file path of a newly picked photo, and null or empty means there
     * is no photo to upload. caminhoVideo is the file path of a newly picked video, used for its
     * thumbnail and for compression. caminhoCamera is the target path handed to the camera before
     * it is launched.
     */
    private String caminhoArquivoFoto, caminhoVideo, caminhoCamera;
    private Bitmap bmImagem, thumbnailVideo;
    /**
     * A non-null fileUri means a newly picked or recorded video is waiting to be uploaded; it is
     * always built from a file path with Uri.fromFile.
     */
    private Uri fileUri = null;
    /**
     * isInclusao is true only when no "post" extra was found. The two alterou flags are set only
     * by the Remover options. isCallbackPublicar marks that a login prompt came from the save
     * button. isMenuVideo tells the permission result whether to resume the video or the photo
     * picker.
     */
    private boolean isInclusao = false, alterouFoto = false, alterouVideo = false, isCallbackPublicar = false,
            isMenuVideo = false;
    /**
     * Id of the post that uploads are attached to; it stays zero until a save callback or the
     * compression callback fills it.
     */
    private long muralId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_post, container, false);
        // Restores the camera target path so that a photo or video result arriving after the
        // activity was recreated can still find its file.
        if(savedInstanceState != null)
            caminhoCamera = savedInstanceState.getString("caminho_camera");
        Helper.setNomeEventoNaNavigation(getActivity());
        voltarListener();
        try {
            // Must run first, because every listener method below and setDadosView use the fields
            // it binds.
            iniciaCamposView();
            // When the client is not logged in the form is left unfilled. A later successful login
            // comes back through onResultCallBack and runs setDadosView.
            if(Helper.verificaClienteLogado(getActivity(), this))
                setDadosView();
            botaoIncluirListener();
            agendarListener();
            dataPublicacaoListener();
            botaoIncluirVideoListener();
            imagemListener();
            videoViewListener();
            videoListener();
            botaoIncluirFotoListener();
            labelTituloListener();
            setScrollBarMensagem();
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
        return view;
    }

    private void setScrollBarMensagem() {
        mensagem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the ancestors from intercepting touches while the multi-line message is
                // touched, so the text scrolls inside the field. Returning false still lets the
                // EditText handle the event itself.
                mensagem.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    private void imagemListener() {
        imagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A newly picked local photo takes priority over the stored image URL of the
                    // post being edited; when neither is present the tap does nothing.
                    if (caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty())
                        Helper.exibirEmFullScreen(getActivity(), PostFragment.class.getName(),
                                caminhoArquivoFoto, Constantes.IMAGEM_FULL_SCREEN, "", 0, true);
                    else if (post.getImagemUrl() != null && !post.getImagemUrl().isEmpty()){
                        Helper.exibirEmFullScreen(getActivity(), PostFragment.class.getName(),
                                post.getImagemUrl(), Constantes.IMAGEM_FULL_SCREEN, "", 0, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void videoViewListener() {
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Plays the local video by its file path. videoView is shown only after
                    // onActivityResult has set fileUri.
                    Helper.exibirEmFullScreen(getActivity(), PostFragment.class.getName(),
                            fileUri.getPath(), Constantes.VIDEO_DISPOSITIVO_FULL_SCREEN, "", 0, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void videoListener() {
        // Always returns true, so the WebView never gets touches directly. A tap of at most
        // 110 ms opens the remote video full screen; longer presses are swallowed.
        video.setOnTouchListener(new View.OnTouchListener() {
            private static final int MAX_CLICK_DURATION = 110;
            private long startClickTime;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Example: a down event at 1000 ms and an up event at 1080 ms gives 80,
                        // which opens the player; an up event at 1200 ms gives 200, which is
                        // ignored.
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if(clickDuration <= MAX_CLICK_DURATION) {
                            Helper.exibirEmFullScreen(getActivity(), PostFragment.class.getName(),
                                    post.getVideoUrl(), Constantes.VIDEO_FULL_SCREEN, "", 0, true);
                        }
                    }
                }
                return true;
            }
        });
    }

    private void labelTituloListener() {
        // Tapping the title label moves focus to the title field and opens the soft keyboard, so
        // the label acts as part of the field.
        TextView labelTitulo = view.findViewById(R.id.labelTitulo);
        labelTitulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titulo.requestFocus();
                Helper.exibeTecladoVirtual(getActivity());
            }
        });
    }

    /**
     * The calendar icon and the date field (next listener) both open the same date and time dialog
     * through show().
     */
    private void agendarListener() {
        imagemAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void dataPublicacaoListener() {
        dataPublicacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The video and photo labels open their option menus; any exception is printed and the tap is
     * otherwise dropped.
     */
    private void botaoIncluirVideoListener() {
        updateVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    selectVideo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void botaoIncluirFotoListener() {
        updateFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    selectImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void limpaDadosImagemView() {
        // Drops a photo chosen earlier, so it is not uploaded. On edit, alterouFoto becomes the
        // delete-image flag in getDadosCadastro.
        imagem.setVisibility(View.GONE);
        caminhoArquivoFoto = null;
        this.alterouFoto = true;
    }

    /**
     * Hides both the remote WebView and the local thumbnail and drops any newly picked video. On
     * edit, alterouVideo becomes the delete-video flag in getDadosCadastro.
     */
    private void limpaDadosVideoView() {
        video.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        fileUri = null;
        this.alterouVideo = true;
    }

    /**
     * The title-bar arrow and the back key (onBackPressed) both lead to voltarPara.
     */
    private void voltarListener() {
        ImageView setaVoltar = TitleBar.getSetaVoltar(view);
        setaVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voltarPara();
            }
        });
    }

    private void iniciaCamposView() {
        titulo = view.findViewById(R.id.tituloPost);
        mensagem = view.findViewById(R.id.mensagem);
        dataPublicacao = view.findViewById(R.id.dataPublicacao);
        imagemAgenda = view.findViewById(R.id.imagemAgenda);
        imagem = view.findViewById(R.id.imagem);
        videoView = view.findViewById(R.id.incluirVideo);
        video = view.findViewById(R.id.video);
        updateVideo = view.findViewById(R.id.updateVideo);
        updateFoto = view.findViewById(R.id.updateFoto);
        labelAtivarComentario = view.findViewById(R.id.labelAtivarComentario);
        labelAtivarCurtidas = view.findViewById(R.id.labelAtivarCurtidas);
        atCurtida = view.findViewById(R.id.atCurtida);
        atComentario = view.findViewById(R.id.atComentario);
        atNotificacoes = view.findViewById(R.id.atNotificacoesAdm);
        tableEnviarNotificacoes = view.findViewById(R.id.tableRowAtivarNotificacoes);
        // The send-notifications row is hidden unless the user is an admin of the session's
        // selected event. For admins, hideViews later hides it again in edit mode.
        if(! DadosSessaoSingleton.getInstance().getEventoSelecionado().isAdmEvento())
            tableEnviarNotificacoes.setVisibility(View.GONE);
        botaoIncluir = view.findViewById(R.id.botaoIncluir);
    }


    /**
     * The extra only chooses the mode and supplies the id. The editable fields are filled later by
     * setDados when ConsultaPostTask answers, while the photo and video previews below use the
     * URLs of the extra's post. In inclusion mode, comments and likes default to on.
     */
    private void setDadosView() throws Exception {
        post = (Post) Helper.getExtraObject(getActivity(), "post");
        if(post != null){
            TitleBar.setTitulo(getString(R.string.titulo_editar_post), view);
            hideViews();
            new ConsultaPostTask(getActivity(), this)
                    .execute(post.getId());
        } else {
            isInclusao = true;
            atComentario.setChecked(true);
            atCurtida.setChecked(true);
            TitleBar.setTitulo(getString(R.string.titulo_incluir_post), view);
        }
        setInfosUpdateFoto();
        setInfosUpdateVideo();
        setInfoAgendamento();
    }

    /**
     * Edit mode hides the toggles, the notification row, the options table and the scheduling row;
     * getDadosCadastro does not read those switches or the date when editing.
     */
    private void hideViews(){
        labelAtivarComentario.setVisibility(View.GONE);
        atComentario.setVisibility(View.GONE);
        labelAtivarCurtidas.setVisibility(View.GONE);
        atCurtida.setVisibility(View.GONE);
        tableEnviarNotificacoes.setVisibility(View.GONE);
        view.findViewById(R.id.tableOpcoes).setVisibility(View.GONE);
        view.findViewById(R.id.tableAgendar).setVisibility(View.GONE);
        view.findViewById(R.id.labelOpcoes).setVisibility(View.GONE);
    }

    /**
     * Scheduling is offered only to event admins who are creating a post; in edit mode hideViews
     * has already hidden this row, and this check leaves it hidden.
     */
    private void setInfoAgendamento() {
        if(DadosSessaoSingleton.getInstance().getEventoSelecionado().isAdmEvento() && isInclusao)
            view.findViewById(R.id.tableAgendar).setVisibility(View.VISIBLE);
    }

    private void setInfoBotao() {
        botaoIncluir.setText(getString(R.string.botao_salvar));
    }

    private void setInfosUpdateVideo() throws Exception {
        // When the post has a video URL, the label changes to the edit text and the WebView is
        // made visible and loaded through Helper.setVideo.
        if(post != null && post.getVideoUrl() != null && !post.getVideoUrl().isEmpty()) {
            updateVideo.setText(R.string.editar_video);
            this.video.setVisibility(View.VISIBLE);
            Helper.setVideo(getActivity(), post.getVideoUrl(), this.video);
        }else{
            updateVideo.setText(R.string.adicionar_video);
        }
    }

    private void setInfosUpdateFoto() {
        // When the post has an image URL, the image view is shown at once and its bitmap is filled
        // in asynchronously by downloadFoto.
        if(post != null && post.getImagemUrl() != null && !post.getImagemUrl().isEmpty()) {
            this.imagem.setVisibility(View.VISIBLE);
            updateFoto.setText(R.string.editar_imagem);
            downloadFoto(post);
        }else{
            updateFoto.setText(R.string.adicionar_imagem);
        }
    }

    private void downloadFoto(Post object) {
        // The task loads the post's image URL into the imagem view at the LARGURA_IMAGEM by
        // ALTURA_IMAGEM size.
        DownloadFotoTask downloadFotoTask = new DownloadFotoTask(getActivity(), imagem, object.getImagemUrl(),
                false, true);
        downloadFotoTask.execute(Constantes.LARGURA_IMAGEM, Constantes.ALTURA_IMAGEM);
    }

    public void show() throws Exception {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.date_picker, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialogView);
        // The dialog is shown before its views are looked up, because an AlertDialog installs its
        // content only once it is shown; before that, findViewById would return null.
        final AlertDialog alertDialog = alertDialogBuilder.show();
        final DatePicker datePicker = alertDialog.findViewById(R.id.date_picker);
        TimePicker timePicker = alertDialog.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        // Order matters: the pickers take their starting values from the current field text before
        // the dialog's confirm button is wired up.
        setValoresDefault(datePicker, timePicker);
        setDividerColorDatePicker(datePicker);
        setDividerColorTimePicker(timePicker);
        EditText teste = datePicker.findViewById(Resources.getSystem().getIdentifier("datepicker_input", "id", "android"));
        setListenerPickerBotaoConfirmar(alertDialog, datePicker, timePicker);
        alertDialog.show();
    }

    private void setListenerPickerBotaoConfirmar(final AlertDialog alertDialog, final DatePicker datePicker, final TimePicker timePicker) {
        alertDialog.findViewById(R.id.date_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Writes the picked value back as "dd/MM/yyyy HH:mm", the same pattern that
                    // setValoresDefault and getDadosCadastro parse.
                    dataPublicacao.setText(showDate(datePicker, timePicker));
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Erro.showMensagemErro(getActivity(), true, "");
                }
            }
        });
    }

    private void setValoresDefault(DatePicker datePicker, TimePicker timePicker) {
        String data = dataPublicacao.getText().toString().trim();
        // With an empty field, only the time is set to the current hour and minute, and the date
        // picker keeps its own default.
        if(data == null || data.length() <= 0) {
            timePicker.setCurrentHour(Calendar.getInstance().getTime().getHours());
            timePicker.setCurrentMinute(Calendar.getInstance().getTime().getMinutes());
        } else {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based like DatePicker months, so MONTH passes straight into
            // updateDate without adjustment. Example: a field ending in "14:30" sets hour 14 and
            // minute 30.
            calendar.setTime(Util.getDate(data, "dd/MM/yyyy HH:mm"));
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
    }

    private String showDate(DatePicker datePicker, TimePicker timePicker) throws Exception {
        int hour, minute;
        // From API 23 the getHour and getMinute getters are used; older versions use the
        // getCurrentHour and getCurrentMinute getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        }
        else{
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }
        // DatePicker months are zero-based, so one is added. Example: day 5, month index 2, hour
        // 9, minute 7 give "05/03/" followed by the four-digit year and then " 09:07". The day,
        // month, hour and minute are zero-padded to two digits; the year is not padded.
        return new StringBuilder()
                .append(String.format("%02d", datePicker.getDayOfMonth())).append("/")
                .append(String.format("%02d",(datePicker.getMonth() + 1))).append("/")
                .append(datePicker.getYear())
                .append(" ")
                .append(String.format("%02d",hour)).append(":")
                .append(String.format("%02d",minute)).toString();
    }

    /**
     * Finds the framework's internal day, month and year NumberPickers by their resource names in
     * the "android" package. A name the platform does not have makes getIdentifier return 0; if
     * findViewById then finds no picker, setDividerColor returns on the null.
     */
    public static void setDividerColorDatePicker(DatePicker picker) throws Exception {
        Resources system = Resources.getSystem();
        int dayId = system.getIdentifier("day", "id", "android");
        int monthId = system.getIdentifier("month", "id", "android");
        int yearId = system.getIdentifier("year", "id", "android");
        NumberPicker dayPicker = picker.findViewById(dayId);
        NumberPicker monthPicker = picker.findViewById(monthId);
        NumberPicker yearPicker = picker.findViewById(yearId);
        setDividerColor(dayPicker);
        setDividerColor(monthPicker);
        setDividerColor(yearPicker);
    }

    /**
     * Same lookup for the hour and minute spinners and the view named "baseline"; any of them that
     * is missing or not found reaches setDividerColor as null and is skipped.
     */
    public static void setDividerColorTimePicker(TimePicker picker) throws Exception {
        Resources system = Resources.getSystem();
        int hourId = system.getIdentifier("hour", "id", "android");
        int minuteId = system.getIdentifier("minute", "id", "android");
        int baselineId = system.getIdentifier("baseline", "id", "android");
        NumberPicker hourPicker = picker.findViewById(hourId);
        NumberPicker minutePicker = picker.findViewById(minuteId);
        NumberPicker baselinePicker = picker.findViewById(baselineId);
        setDividerColor(hourPicker);
        setDividerColor(minutePicker);
        setDividerColor(baselinePicker);
    }


    // Recolors the NumberPicker's selection divider through its private field
    private static void setDividerColor(NumberPicker picker) {
        if (picker == null)
            return;

        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                // Replaces the private mSelectionDivider drawable by reflection. If the field does
                // not exist on this platform, the exception is swallowed and the default divider
                // stays.
                Field dividerField = picker.getClass().getDeclaredField("mSelectionDivider");
                dividerField.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(picker.getResources().getColor(R.color.corTextoPadrao));
                dividerField.set(picker, colorDrawable);
                picker.invalidate();
            } catch (Exception e) {

            }
        }
    }

    /**
     * When verificaAlteracao is true, the full form rules apply: the title is required, and a new
     * post also needs a description, a photo or a video. When it is false (an edit with nothing
     * changed), the form passes only with a title and newly picked media, so the save button can
     * still upload media alone; otherwise it shows the no-changes message.
     */
    private boolean valida(boolean verificaAlteracao) throws Exception {
        boolean valido = true;
        Popup popup = new Popup(getActivity());
        if(verificaAlteracao) {
            if (inputContract.getTitulo() == null || inputContract.getTitulo().isEmpty()) {
                popup.showPopUpMensagemErro(Mensagens.getMensagem(getString(R.string.titulo)));
                return false;
            } else if (isInclusao && (caminhoArquivoFoto == null && this.fileUri == null) &&
                    (inputContract.getDescricao() == null || inputContract.getDescricao().isEmpty())) {
                popup.showPopUpMensagemErro(getString(R.string.post_incompleto));
                return false;
            } else if (!isInclusao && (inputContract.getDescricao() == null || inputContract.getDescricao().isEmpty())) {
                // Without a description the post still needs an image or a video that is kept or newly chosen
                if((!(post.getImagemUrl() != null && !post.getImagemUrl().isEmpty() && this.alterouFoto &&
                        (caminhoArquivoFoto == null || caminhoArquivoFoto.isEmpty())) &&
                        ((post.getImagemUrl() != null && !post.getImagemUrl().isEmpty()) ||
                                (caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty()))) ||
                        ((post.getVideoUrl() == null || post.getVideoUrl().isEmpty() || (!this.alterouVideo ||
                                (this.fileUri != null))) &&
                        (((post.getVideoUrl() != null && !post.getVideoUrl().isEmpty()) || this.fileUri != null))))
                    return valido;
                // Example: the stored post had an image, the user removed it without picking
                // another, and there is no video and no description. The image side fails because
                // it was removed, the video side fails because there is neither a URL nor fileUri,
                // and so the post is reported as incomplete.
                popup.showPopUpMensagemErro(getString(R.string.post_incompleto));
                return false;
            } else
                return true;
        } else if((inputContract.getTitulo() != null && !inputContract.getTitulo().isEmpty()) &&
                ((caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty()) ||
                        this.fileUri != null))
            return true;
        Erro.showMensagemErro(getActivity(), getString(R.string.nenhuma_alteracao));
        return false;
    }

    private void getDadosCadastro() throws Exception {
        // A new Post is built each time, so values from an earlier failed attempt do not carry
        // over.
        inputContract = new Post();
        inputContract.setTitulo(titulo.getText().toString().trim());
        inputContract.setDescricao(mensagem.getText().toString().trim());
        if(isInclusao){
            // Only inclusion sends the display date and the three toggles; an unchecked switch
            // leaves that Post value as it was after construction.
            inputContract.setDataExibicao(Util.getDate(dataPublicacao.getText().toString().trim(), "dd/MM/yyyy HH:mm"));
            if(atComentario.isChecked())
                inputContract.setPermiteComentar(true);
            if(atCurtida.isChecked())
                inputContract.setPermiteCurtir(true);
            if(atNotificacoes.isChecked())
                inputContract.setEnviarNotificacoes(true);
        } else {
            // Edit mode sends the removal flags and the id of the loaded post; the id is also what
            // incluirPost uses for uploads when nothing else changed.
            inputContract.setExcluirImagem(alterouFoto);
            inputContract.setExcluirVideo(alterouVideo);
            inputContract.setId(post.getId());
        }
    }

    private void botaoIncluirListener() {
        botaoIncluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Helper.escondeTecladoVirtual(getActivity());
                    // If the login check fails, isCallbackPublicar makes a later successful Login
                    // callback resume incluirPost instead of refilling the form.
                    if(!Helper.verificaClienteLogado(getActivity(), PostFragment.this)){
                        isCallbackPublicar = true;
                        return;
                    }
                    incluirPost();
                } catch (Exception e) {
                    e.printStackTrace();
                    Erro.showMensagemErro(getActivity());
                }
            }
        });
    }

    private void incluirPost() throws Exception {
        // getDadosCadastro must run first, because both checks below read inputContract.
        getDadosCadastro();
        boolean verificaAlteracao = verificaAlteracaoDadosPost();
        boolean valido = valida(verificaAlteracao);
        // A changed and valid form is saved, and uploads follow in the save callback. An unchanged
        // but valid edit skips the save and uploads its new media straight away against the
        // existing id.
        if(verificaAlteracao && valido)
            salvarPost();
        else if (valido && temUpload()){
            uploadArquivo(inputContract.getId());
        }
    }

    private void salvarPost() {
        // Both tasks report back through onResultCallBack under their own class names; inclusion
        // returns the new id as a Long.
        if(isInclusao)
            new IncluirPostTask(getActivity(), this)
                    .execute(inputContract);
        else
            new EditarPostTask(getActivity(), this)
                    .execute(inputContract);
    }

    private boolean temUpload() {
        return (this.caminhoArquivoFoto != null && !this.caminhoArquivoFoto.isEmpty()) || this.fileUri != null;
    }

    private boolean verificaAlteracaoDadosPost() {
        // In inclusion mode there is no stored post, so the form always counts as changed. On
        // edit, a changed title or description, or a removed photo or video, counts as a change. A
        // newly picked photo or video alone does not count, and it takes the upload-only path in
        // incluirPost.
        boolean alterado = true;
        if(post != null) {
            alterado = !post.getTitulo().equals(inputContract.getTitulo());
            if(!post.getDescricao().equals(inputContract.getDescricao()))
                alterado = true;
            if(this.alterouFoto || this.alterouVideo)
                alterado = true;
        }
        return alterado;
    }

    private boolean verificaAlteracaoFoto() {
          return this.caminhoArquivoFoto != null && !this.caminhoArquivoFoto.isEmpty();
    }

    /**
     * isMenuVideo is cleared before the dialog opens, so a permission grant that arrives later
     * reopens the photo camera or photo gallery.
     */
    private void selectImage() throws Exception{
        isMenuVideo = false;
        final CharSequence[] options = setOption();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getContext().getString(R.string.selecione_uma_opcao));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                try {
                    // The choice is matched by its displayed text, so these strings must stay
                    // identical to those built in setOption. Camera comes from a resource and the
                    // others are literals.
                    if (options[item].equals(getContext().getString(R.string.camera))) {
                        Permissoes permissoes = new Permissoes(getActivity(), PostFragment.this);
                        // A false return opens the camera at once. A true return leaves the action
                        // to onRequestPermissionsResult, which reopens the matching picker once
                        // the user grants the permission.
                        if(!permissoes.solicitarPermissaoAcessoCamera())
                            exibeCamera();
                    } else if (options[item].equals("Galeria")) {
                        Permissoes permissoes = new Permissoes(getActivity(), PostFragment.this);
                        if(!permissoes.solicitarPermissaoAcessoStorage())
                            exibeGaleria();
                    }
                    else if (options[item].equals("Remover")) {
                        limpaDadosImagemView();
                    }
                    else if (options[item].equals("Cancelar")) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Erro.showMensagemErro(getActivity(), true, "");
                }
            }
        });
        builder.show();
    }

    /**
     * "Remover" is offered only while the image view is visible, whether it shows a stored or a
     * newly picked photo.
     */
    @NonNull
    private CharSequence[] setOption() {
        if(imagem.getVisibility() == View.VISIBLE)
            return new CharSequence[]{getContext().getString(R.string.camera), "Galeria", "Remover", "Cancelar"};
        else
            return new CharSequence[]{getContext().getString(R.string.camera), "Galeria", "Cancelar"};
    }

    @NonNull
    private CharSequence[] setOptionVideo() {
        // For video, either the remote WebView or the local thumbnail being visible enables
        // "Remover".
        if(videoView.getVisibility() == View.VISIBLE || video.getVisibility() == View.VISIBLE)
            return new CharSequence[]{getContext().getString(R.string.camera), "Galeria", "Remover", "Cancelar"};
        else
            return new CharSequence[]{getContext().getString(R.string.camera), "Galeria", "Cancelar"};
    }

    private void exibeCamera() throws Exception {
        // The target path is set before launch. The camera writes to EXTRA_OUTPUT, and result 111
        // takes caminhoCamera as the chosen photo rather than reading the returned intent.
        caminhoCamera = Util.getCaminhoArquivoFoto(getActivity());
        Uri uri = FileUriUtil.obterUriParaArquivo(new File(caminhoCamera), getActivity());
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(cameraIntent, ConstantesExtra.TIRA_FOTO);
    }

    private void exibeGaleria() throws Exception {
        // The picked item comes back as a content Uri, which getPath turns into a file path in
        // onActivityResult.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, ConstantesExtra.GALERIA_IMAGENS);
    }

    private void selectVideo() throws Exception{
        // Set before the dialog so that onRequestPermissionsResult resumes the video variants.
        isMenuVideo = true;
        final CharSequence[] options = setOptionVideo();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getContext().getString(R.string.selecione_uma_opcao));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                try {
                    if (options[item].equals(getContext().getString(R.string.camera))) {
                        Permissoes permissoes = new Permissoes(getActivity(), PostFragment.this);
                        if(!permissoes.solicitarPermissaoAcessoCamera())
                            recordVideo();
                    } else if (options[item].equals("Galeria")) {
                        Permissoes permissoes = new Permissoes(getActivity(), PostFragment.this);
                        if(!permissoes.solicitarPermissaoAcessoStorage())
                            exibeGaleriaVideo();
                    }
                    else if (options[item].equals("Remover")) {
                        limpaDadosVideoView();
                    }
                    else if (options[item].equals("Cancelar")) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    Log.d("AQUI", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                    Erro.showMensagemErro(getActivity(), true, "");
                }
            }
        });
        builder.show();
    }

    private void exibeGaleriaVideo() throws Exception {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, ConstantesExtra.GALERIA_VIDEO);
    }

    private void recordVideo() throws Exception {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The recording goes to caminhoCamera; fileUri is set only when result 333 reports it
        // done, so a cancelled recording is not uploaded.
        Uri uri = getOutputMediaFileUri();
        // An EXTRA_VIDEO_QUALITY value of 1 asks the camera app for high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, ConstantesExtra.CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
    }


    /**
     * Has a side effect: besides returning a Uri from FileUriUtil for the camera app to write to,
     * it records the file's absolute path in caminhoCamera.
     */
    public Uri getOutputMediaFileUri() throws Exception {
        File file = new File(Util.getCaminhoArquivoVideo(getContext()));
        // Becomes caminhoVideo, for the thumbnail and for compression, once the recording is done.
        caminhoCamera = file.getAbsolutePath();
        return FileUriUtil.obterUriParaArquivo(file, getActivity());
    }

    private File getOutputMediaFile() {
        File mediaStorageDir = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the camera target path across recreation, because the camera result can arrive
        // after the fragment has been rebuilt; onCreateView reads caminho_camera back.
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
        outState.putString("caminho_camera", caminhoCamera);
    }

    private void setImagemNaView() throws Exception {
        // The file is decoded at the LARGURA_IMAGEM_POST by ALTURA_IMAGEM_POST size, and the
        // bitmap is cached in BitmapPool under its path. imagem is bound again if it is null, and
        // bringToFront keeps it above sibling views.
        this.bmImagem = Util.compactaImagem(caminhoArquivoFoto, Constantes.LARGURA_IMAGEM_POST, Constantes.ALTURA_IMAGEM_POST);
        if(imagem == null)
            imagem = view.findViewById(R.id.imagem);
        imagem.setVisibility(View.VISIBLE);
        imagem.bringToFront();
        imagem.setImageBitmap(bmImagem);
        BitmapPool.getInstance().putImagem(caminhoArquivoFoto, bmImagem);
    }

    private void setVideoNaView() throws Exception {
        this.videoView.setVisibility(View.VISIBLE);
        this.videoView.bringToFront();
        // The thumbnail is a MINI_KIND frame read from the file path. ThumbnailUtils returns null
        // when it cannot read the video, and the view then shows no image.
        this.thumbnailVideo = ThumbnailUtils.createVideoThumbnail(caminhoVideo, MediaStore.Video.Thumbnails.MINI_KIND);
        this.videoView.setVisibility(View.VISIBLE);
        this.videoView.setImageBitmap(this.thumbnailVideo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Cancelled or failed results are ignored, so media picked earlier stays in place.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == ConstantesExtra.GALERIA_IMAGENS) {
                    caminhoArquivoFoto = getPath(data.getData());
                    if(caminhoArquivoFoto == null || caminhoArquivoFoto.isEmpty()){
                        Popup popup = new Popup(getActivity());
                        popup.showPopUpMensagemErro(getString(R.string.nenhum_arquivo_selecionado));
                        return;
                    }
                    this.setImagemNaView();
                }
                else if (requestCode == ConstantesExtra.TIRA_FOTO) {
                    caminhoArquivoFoto = caminhoCamera;
                    this.setImagemNaView();
                } else if(requestCode == ConstantesExtra.CAMERA_CAPTURE_VIDEO_REQUEST_CODE) {
                    // caminhoCamera was set by getOutputMediaFileUri just before the recording
                    // started, and it is the same file the camera wrote to.
                    fileUri = Uri.fromFile(new File(caminhoCamera));
                    caminhoVideo = caminhoCamera;
                    this.setVideoNaView();
                } else if(requestCode == ConstantesExtra.GALERIA_VIDEO) {
                    String caminho = getPath(data.getData());
                    if(caminho == null || caminho.isEmpty()){
                        Popup popup = new Popup(getActivity());
                        popup.showPopUpMensagemErro(getString(R.string.nenhum_arquivo_selecionado));
                        return;
                    }
                    // Gallery videos are turned into a file: Uri from their resolved path, so
                    // uploadArquivo can open them as a File.
                    fileUri = Uri.fromFile(new File(caminho));
                    caminhoVideo = caminho;
                    this.setVideoNaView();
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
    }

    private String getPath(Uri uri) {
        // MediaStore.Images.Media.DATA and MediaStore.Video.Media.DATA share the same column name,
        // so this query also resolves video URIs. loadInBackground runs synchronously on the
        // calling thread here.
        String [] projection = { MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(getActivity().getApplicationContext(), uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // Only the first row is read; the cursor is closed in finally, even when the column
            // lookup throws.
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Code 200 resumes the gallery and 300 the camera, for a video when the video menu
            // asked. Any other code is ignored.
            if (requestCode == Constantes.REQUEST_EXTERNAL_STORAGE) {
                // Only the first grant result is checked, and each request here asks for a single
                // permission group.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(isMenuVideo)
                        exibeGaleriaVideo();
                    else
                        exibeGaleria();
                } else {
                    Popup popup = new Popup(getActivity());
                    popup.showPopUpMensagemAviso(getString(R.string.permissao_negada));
                }
            } else if(requestCode == Constantes.REQUEST_CAMERA) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(isMenuVideo)
                        recordVideo();
                    else
                        exibeCamera();
                } else {
                    Popup popup = new Popup(getActivity());
                    popup.showPopUpMensagemAviso(getString(R.string.permissao_negada));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(getActivity(), true, "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Only the video thumbnail is recycled here; the photo bitmap is also held by
            // BitmapPool under its path.
            Util.reciclaBitmap(this.thumbnailVideo);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void voltarPara() {
        FragmentTransaction transaction  = getActivity().getSupportFragmentManager().beginTransaction();
        // Replacing the extras with those of a fresh Intent clears the activity intent's extras,
        // so values such as the "post" object set for editing are gone when the next fragment
        // reads them.
        Intent it = new Intent(getActivity(), MuralFragment.class);
        getActivity().getIntent().replaceExtras(it);
        transaction.replace(R.id.content_menu, new MuralFragment(), Helper.getIdFragment());
        // commitAllowingStateLoss lets this run from the delayed handler in onResultCallBack even
        // after the activity has saved its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        this.voltarPara();
        // Returning true tells the host that the back key was consumed, so it does not also pop or
        // finish.
        return true;
    }

    @Override
    public void onResultCallBack(String callback, boolean resultado, Object object) {
        try {
            // A successful login either resumes the pending save or fills the form that
            // onCreateView left empty, depending on where the login prompt came from.
            if(resultado && Login.class.getName().equals(callback)) {
                if(isCallbackPublicar)
                    incluirPost();
                else
                    setDadosView();
            }
            if(resultado && (IncluirPostTask.class.getName().equals(callback) ||
                    EditarPostTask.class.getName().equals(callback))) {
                // After an inclusion, the task's result object is the new post id; after an edit,
                // the id already in inputContract is reused.
                if (isInclusao)
                    muralId = (Long) object;
                else
                    muralId = inputContract.getId();
                // With media to send, the return to the wall happens after the uploads; without
                // media, the fragment goes back after a 2000 ms delay.
                if((caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty()) ||
                        this.fileUri != null)
                    uploadArquivo(muralId);
                else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                voltarPara();
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                        }
                    }, 2000);
            } else if(resultado && UploadArquivoTask.class.getName().equals(callback)
                    && ProgressDialogCustom.getInstance().getDialogCount() == 0)
                // A photo and a video are uploaded one after the other: back only after the last.
                voltarPara();
            else if(resultado && ConsultaPostTask.class.getName().equals(callback)) {
                // The full post from the server replaces the extra's copy, so the validation and
                // change checks compare against server values.
                post = (Post) object;
                setDados();
            }
            else if(resultado && ComprimirVideoTask.class.getName().equals(callback)) {
                String caminhoDest = (String) object;
                File fileDest = new File(caminhoDest);
                // Compressed files larger than 50,000,000 bytes are rejected. Example: a
                // 52,428,800-byte file is refused, while a 49,000,000-byte file is uploaded.
                if (fileDest.length() > 50000000L)
                    Erro.showMensagemErro(getActivity(), getString(R.string.tamanho_video_maior_permitido));
                else {
                    if (fileDest.isFile()) {
                        // muralId is still zero when the upload-only path in incluirPost started
                        // the compression without a save callback, so the edited post's id is
                        // taken from inputContract.
                        if (muralId == 0)
                            muralId = inputContract.getId();
                        InfoUpload infoUpload = new InfoUpload(fileDest.getAbsolutePath(), "MURAL",
                                DadosSessaoSingleton.getInstance().getPerfil().getCpf(), fileDest, muralId);
                        // The compressed file is uploaded with true as the second argument, while
                        // the direct video upload in uploadArquivo passes false.
                        new UploadArquivoTask(getActivity(), this).execute(infoUpload, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView so the remote video stops while the fragment is not in front.
        video.onPause();
    }

    private void setDados(){
        titulo.setText(post.getTitulo());
        mensagem.setText(post.getDescricao());
        // The display date is written in the same "dd/MM/yyyy HH:mm" pattern that the picker
        // dialog parses back.
        dataPublicacao.setText(Util.getDateString(post.getDataExibicao(), "dd/MM/yyyy HH:mm"));
        atComentario.setChecked(post.isPermiteComentar());
        atCurtida.setChecked(post.isPermiteCurtir());
    }

    /**
     * The photo and the video are handled independently, so both uploads can start from one call.
     * The photo is first compressed to a new file and is skipped if that file does not exist.
     */
    private void uploadArquivo(long muralId) throws Exception {
        if(caminhoArquivoFoto != null && !caminhoArquivoFoto.isEmpty()){
            String caminhoDest = Util.getImagemComprimida(caminhoArquivoFoto, getActivity());
            File fileDest = new File(caminhoDest);
            if (fileDest.isFile()) {
                InfoUpload infoUpload = new InfoUpload(fileDest.getAbsolutePath(), "MURAL",
                        DadosSessaoSingleton.getInstance().getPerfil().getCpf(), fileDest, muralId);
                new UploadArquivoTask(getActivity(), this).execute(infoUpload);
            }
        }
        if(this.fileUri != null) {
            File file = new File(this.fileUri.getPath());
            // The video is checked for size first. A video that needs compression continues
            // asynchronously in the ComprimirVideoTask branch of onResultCallBack; otherwise the
            // original file is uploaded directly.
            if(!Util.isVideoTamanhoPermitido(getActivity(), this.fileUri))
                Erro.showMensagemErro(getActivity(), getString(R.string.tamanho_video_maior_permitido));
            else if(Util.isComprimirVideo(getActivity(), this.fileUri)) {
                ComprimirVideoTask comprimirVideoTask = new ComprimirVideoTask(getActivity(), this, this.fileUri);
                comprimirVideoTask.execute(caminhoVideo);
            } else {
                InfoUpload infoUpload = new InfoUpload(file.getAbsolutePath(), "MURAL",
                        DadosSessaoSingleton.getInstance().getPerfil().getCpf(), file, muralId);
                new UploadArquivoTask(getActivity(), this).execute(infoUpload, false);
            }
        }
    }

}
