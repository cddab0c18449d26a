/*
 * Builds and shows the app's modal dialogs (error, success, warning, confirmation, likes list, CPF
 * entry, forgotten password, full-screen media and push-notification popups) from inflated
 * layouts. Each show method inflates its layout into the shared modalView field, builds an
 * AlertDialog around it, then wires buttons that dismiss the dialog and sometimes report to a
 * MyCallback. The notification popup runs in two stages: showPopupNotificacao inflates the layout
 * and starts an asynchronous event query with this object as callback, and onResultCallBack later
 * fills and shows that same view. Because modalView is shared, no other show method should run on
 * the same instance while that query is pending.
 */
package br.com.dorvolix.eventostim;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.adapter.CurtidaAdapter;
import br.com.dorvolix.eventostim.model.Curtida;
import br.com.dorvolix.eventostim.model.Evento;
import br.com.dorvolix.eventostim.model.Eventos;
import br.com.dorvolix.eventostim.model.Notificacao;
import br.com.dorvolix.eventostim.task.ConsultaEventosTask;
import br.com.dorvolix.eventostim.task.DownloadFotoTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.ItensEventoEnum;
import br.com.dorvolix.eventostim.util.MaskEditText;
import br.com.dorvolix.eventostim.util.Util;

import java.util.List;

public class Popup implements MyCallback {

    /**
     * Used both as the dialog context and, in several methods, cast to FragmentActivity, so those
     * methods need a FragmentActivity here.
     */
    private final Activity contexto;
    /**
     * Only the two-argument constructor sets this; with the other constructors it stays null and
     * the confirmation and forgotten-password buttons skip reporting.
     */
    private MyCallback callback;
    /**
     * Holds the layout of the most recently opened dialog; helpers such as setPosicaoImagens and
     * setListenerBotaoNeutro read it, so they must run after the layout is inflated.
     */
    private View modalView;

    /**
     * Read only by the notification flow; onResultCallBack and the OK handler use it without a
     * null check, so that flow needs the constructor that takes a Notificacao.
     */
    private Notificacao notificacao;

    public Popup (Activity activity) {
        this.notificacao = null;
        this.contexto = activity;
    }

    public Popup (Activity activity, MyCallback callback) {
        this.notificacao = null;
        this.contexto = activity;
        this.callback = callback;
    }

    public Popup (Activity activity, Notificacao notificacao) {
        this.notificacao = null;
        this.contexto = activity;
        this.notificacao = notificacao;
    }

    /**
     * Inflates the error layout first, which the two-argument overload needs because it reads
     * modalView.
     */
    public void showPopUpMensagemErro (String msg) {
        inflaLayoutMensagemErro();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.contexto);
        builder.setView(modalView);
        showPopUpMensagemErro(builder, msg);
    }

    /**
     * Expects modalView to be inflated already and the builder to carry it as its view; the
     * transparent window background lets only the layout's own drawing show.
     */
    public void showPopUpMensagemErro(AlertDialog.Builder builder, String mensagem) {
        setPosicaoImagens();

        TextView msg = modalView.findViewById(R.id.mensagem);
        msg.setText(mensagem);

        AlertDialog dial = builder.show();
        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setListenerBotaoNeutro(dial);

    }

    /**
     * Wires the layout's btnFechar to close the given dialog, without reporting to any callback.
     */
    private void setListenerBotaoNeutro (final AlertDialog dial) {
        modalView.findViewById(R.id.btnFechar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.dismiss();
            }
        });
    }

    /**
     * Shows nothing directly: the dialog appears only after the event query succeeds and the
     * notification's event is among the results.
     */
    public void showPopupNotificacao() {
        Log.d("----------------", " --------------------------- Popup");

        final FragmentActivity atividadeAtual = (FragmentActivity) this.contexto;

        this.modalView = LayoutInflater.from(this.contexto).inflate(R.layout.popup_notificacao, null);

        try {

            // When the user is already logged in the query starts at once; otherwise it stops
            // here, and a later successful result from Login reaching onResultCallBack starts the
            // same query.
            boolean logado = Helper.verificaClienteLogado(atividadeAtual, this);

            if (!logado) return;

            consultaEventos(atividadeAtual);

        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(atividadeAtual);
        }

    }

    /**
     * Its result comes back to onResultCallBack under the ConsultaEventosTask class name, using
     * the default pagination bounds.
     */
    private void consultaEventos (FragmentActivity atividadeAtual) {
        ConsultaEventosTask consultaEventosTask =
                new ConsultaEventosTask(atividadeAtual, this, false);

        consultaEventosTask.execute(Constantes.INICIO_PAGINACAO_DEFAULT, Constantes.FIM_PAGINACAO_DEFAULT);
    }


    /**
     * Raises the layout's imagem view above its siblings in drawing order; each layout passed
     * through here must contain that view.
     */
    private void setPosicaoImagens() {
        ImageView imagem = modalView.findViewById(R.id.imagem);
        imagem.bringToFront();
    }

    /**
     * The OK button sends the user to the screen whose link type equals the notification key,
     * comparing against each ItensEventoEnum entry in turn; a key matching none only closes the
     * dialog.
     */
    private void botaoOkListener (final AlertDialog dial, final FragmentActivity atividade,
                                  final Notificacao notificacao) {

        Button botaoOk = modalView.findViewById(R.id.botaoOk);
        botaoOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d("Popup", "notificacao.getKey() " + notificacao.getKey());

                if (notificacao.getKey().equals(ItensEventoEnum.INBOX.getTpLink())) {
                    Helper.enviarParaInbox(atividade);
                } else if (notificacao.getKey().equals(ItensEventoEnum.POST.getTpLink())) {
                    Helper.enviarParaMural(atividade);
                } else if (notificacao.getKey().equals(ItensEventoEnum.AGENDA.getTpLink())) {
                    Helper.enviarParaAgenda(atividade);
                } else if (notificacao.getKey().equals(ItensEventoEnum.INFO_UTEIS.getTpLink())) {
                    Helper.enviarParaInfoUteis(atividade);
                } else if (notificacao.getKey().equals(ItensEventoEnum.PESQUISA.getTpLink())) {
                    Helper.enviarParaPesquisa(atividade);
                } else if (notificacao.getKey().equals(ItensEventoEnum.GUIA_DESTINOS.getTpLink())) {
                    Helper.enviarParaGuiaDestinos(atividade);
                } else if (notificacao.getKey().equals(ItensEventoEnum.GALERIA.getTpLink())) {
                    Helper.enviarParaGaleria(atividade);
                } else if (notificacao.getKey().equals(ItensEventoEnum.EVENTO.getTpLink())) {
                    Helper.enviarParaEventos(atividade);
                }

                // Runs after any navigation, so the dialog closes whether or not a screen was
                // opened.
                dial.dismiss();
            }

        });

    }

    /**
     * Opens a full-screen dialog with a title bar whose back arrow closes it and a masked CPF
     * field.
     */
    public void showPopupEsqueceuSenha() {

        final FragmentActivity atividadeAtual = (FragmentActivity) this.contexto;
        modalView = LayoutInflater.from(this.contexto).inflate(R.layout.esqueceu_senha, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(atividadeAtual, R.style.AppTheme_Dialog_FullScreen);
        builder.setView(modalView);

        final AlertDialog dial = builder.show();

        String titulo = atividadeAtual.getResources().getString(R.string.titulo_esqueceu_senha);

        TitleBar.setTitulo(titulo, modalView);

        TitleBar.getSetaVoltar(modalView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.dismiss();
            }
        });

        MaskEditText cpfMask = modalView.findViewById(R.id.cpf);
        cpfMask.init(MaskEditText.CPF_MASK);

        Button botaoEnviar = modalView.findViewById(R.id.botaoEnviar);

        botaoEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaskEditText cpf = modalView.findViewById(R.id.cpf);

                String textoCPF = cpf.getText().toString().trim();

                // An empty field shows an error and leaves the dialog open; otherwise the CPF, as
                // typed in the masked field, is reported with the Popup class name as caller
                // before closing. With no callback the button does nothing.
                if (textoCPF.isEmpty()) {
                    Erro.showMensagemErro(atividadeAtual, atividadeAtual.getString(R.string.cpf_nao_preenchido));
                } else if (callback != null) {
                    callback.onResultCallBack(Popup.class.getName(), true, textoCPF);
                    dial.dismiss();
                }

            }
        });
    }

    /**
     * OK reports objetoConfirmacao back as the result. Cancel closes without calling the
     * callback.
     */
    public void showPopUpMensagemConfirmacao(String msg, Object objetoConfirmacao) {

        modalView = LayoutInflater.from(contexto).inflate(R.layout.popup_confirmacao, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
        builder.setView(modalView);

        // Called before the dialog is shown because it only reorders views inside the freshly
        // inflated layout.
        setPosicaoImagens();

        TextView msgLabel = modalView.findViewById(R.id.mensagem);
        msgLabel.setText(msg);

        final AlertDialog dial = builder.show();

        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button botaoOk = this.modalView.findViewById(R.id.botaoOk);

        botaoOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onResultCallBack(Popup.class.getName(), true, objetoConfirmacao);
                }

                dial.dismiss();
            }
        });

        View botaoCancelar = modalView.findViewById(R.id.botaoCancelar);
        botaoCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.dismiss();
            }
        });

    }

    /**
     * Same steps as the warning popup but with the popup_mensagem layout, closed by btnFechar.
     */
    public void showPopUpMensagemSucesso (String msg) {
        inflaLayoutPopupMensagem();

        AlertDialog.Builder builder = new AlertDialog.Builder(this.contexto);
        builder.setView(modalView);

        setPosicaoImagens();

        TextView mensagem = modalView.findViewById(R.id.mensagem);
        mensagem.setText(msg);

        final AlertDialog dial = builder.show();

        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setListenerBotaoNeutro(dial);
    }

    /**
     * Closable by its button or, as the builder stays cancelable, by the usual dialog dismissal.
     */
    public void showPopUpMensagemAviso (String msg) {

        modalView = LayoutInflater.from(contexto).inflate(R.layout.popup_aviso, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.contexto);
        builder.setView(modalView);

        setPosicaoImagens();

        TextView msgLabel = modalView.findViewById(R.id.mensagem);
        msgLabel.setText(msg);

        final AlertDialog dial = builder.show();

        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setListenerBotaoNeutro(dial);
    }

    /**
     * Lists the given likes in a RecyclerView through CurtidaAdapter, which gets the dialog's
     * context; btnFechar closes it.
     */
    public void showPopUpCurtidas(List<Curtida> curtidas) {

        this.modalView = LayoutInflater.from(contexto).inflate(R.layout.popup_curtidas, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.contexto);
        builder.setView(modalView);

        setPosicaoImagens();

        final AlertDialog dial = builder.show();

        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnFechar = this.modalView.findViewById(R.id.btnFechar);

        RecyclerView listViewCurtidas = this.modalView.findViewById(R.id.listaCurtidas);

        CurtidaAdapter curtidaAdapter = new CurtidaAdapter(curtidas, dial.getContext());
        listViewCurtidas.setAdapter(curtidaAdapter);

        btnFechar.setOnClickListener(view -> dial.dismiss());
    }

    /**
     * Greys the text as well as disabling, so the state shows visually; enableButton reverses both
     * with the blue color.
     */
    public void disableButton (Button botao) {
        botao.setEnabled(false);
        botao.setTextColor(Util.getColorResources(contexto, R.color.corCinza));
    }

    public void enableButton (Button botao) {
        botao.setEnabled(true);
        botao.setTextColor(Util.getColorResources(contexto, R.color.corAzul));
    }

    /**
     * The OK button starts disabled and the dialog is not cancelable, so it closes only through OK
     * or Cancel.
     */
    public void showPopUpCPF(MyCallback myCallback) {

        modalView = LayoutInflater.from(contexto).inflate(R.layout.popup_cpf, null);

        setPosicaoImagens();

        Button ok = modalView.findViewById(R.id.botaoOk);
        disableButton(ok);

        // create rather than show, so listeners are attached before the dialog appears at the end
        // of the method.
        final AlertDialog.Builder builder = new AlertDialog
                .Builder(contexto)
                .setView(modalView)
                .setCancelable(false);

        final AlertDialog dial = builder.create();

        final MaskEditText cpf = modalView.findViewById(R.id.cpf);
        cpf.init(MaskEditText.CPF_MASK);

        cpf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Re-evaluated on every change, so deleting a character disables OK again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 14 caracteres = CPF completo com a máscara
                if (s.length() == 14) enableButton(ok);
                else disableButton(ok);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Reports the field text to the callback given as argument, not to the callback field.
        ok.setOnClickListener(view -> {
            myCallback.onResultCallBack("", true, cpf.getText().toString());
            dial.dismiss();
        });

        View botaoCancelar = modalView.findViewById(R.id.botaoCancelar);
        botaoCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.dismiss();
            }
        });

        dial.show();
    }

    /**
     * Not cancelable, so the close button is the only way out, and it always reports success with
     * a null result before dismissing.
     */
    public void showPopUpMensagemAviso (String msg, MyCallback myCallback) {

        modalView = LayoutInflater.from(contexto).inflate(R.layout.popup_aviso, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.contexto);
        builder.setView(modalView);
        builder.setCancelable(false);
        setPosicaoImagens();

        TextView msgLabel = modalView.findViewById(R.id.mensagem);
        msgLabel.setText(msg);

        final AlertDialog dial = builder.show();

        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        modalView.findViewById(R.id.btnFechar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCallback.onResultCallBack("", true, null);
                dial.dismiss();
            }
        });


    }

    /**
     * A tipo equal to IMAGEM_FULL_SCREEN downloads the image at the full-screen size and hides the
     * WebView; any other value is treated as video and hides the image.
     */
    public void showEmFullscreen (String url, final int tipo) {
        final FragmentActivity atividade = (FragmentActivity) this.contexto;

        try {

            this.modalView = LayoutInflater.from(this.contexto).inflate(R.layout.fullscreen, null);

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(contexto, R.style.AppTheme_Dialog_FullScreen);
            builder.setView(modalView);

            final AlertDialog dial = builder.show();

            // getColor with a Theme argument exists only from API 23 (M), so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dial.getWindow().setBackgroundDrawable(
                        new ColorDrawable(contexto.getResources().getColor(R.color.corBackgroundPadrao, contexto.getTheme())));
            } else {
                dial.getWindow().setBackgroundDrawable(
                        new ColorDrawable(contexto.getResources().getColor(R.color.corBackgroundPadrao)));
            }

            ImageView imagem = this.modalView.findViewById(R.id.imagem);
            WebView video = this.modalView.findViewById(R.id.video);

            if (tipo == Constantes.IMAGEM_FULL_SCREEN) { // imagem

                DownloadFotoTask downloadFotoTask = new DownloadFotoTask(atividade, imagem, url);
                downloadFotoTask.execute(Constantes.LARGURA_IMAGEM_FULL, Constantes.ALTURA_IMAGEM_FULL);

                video.setVisibility(View.GONE);
            } else { // video
                imagem.setVisibility(View.GONE);
                Helper.setVideo(atividade, url, video);
            }

            TitleBar.getSetaVoltar(this.modalView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dial.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(atividade);
        }

    }

    private void inflaLayoutPopupMensagem () {
        this.modalView = LayoutInflater.from(this.contexto).inflate(R.layout.popup_mensagem, null);
    }

    private void inflaLayoutMensagemErro () {
        this.modalView = LayoutInflater.from(this.contexto).inflate(R.layout.popup_erro, null);
    }

    /**
     * Handles two callers: a successful Login result restarts the event query, and a successful
     * ConsultaEventosTask result decides whether to show the notification; failures and other
     * callers are ignored.
     */
    @Override
    public void onResultCallBack(String caller, boolean success, Object result) {
        final FragmentActivity atividadeAtual = (FragmentActivity) this.contexto;

        if (success && Login.class.getName().equals(caller)) {
            consultaEventos(atividadeAtual);
        } else if (success && ConsultaEventosTask.class.getName().equals(caller)) {

            Log.d("**************", "*********************** " + notificacao.getKey());

            Eventos eventos = (Eventos) result;

            boolean temPermissao = false;

            // The loop does not stop at a match, so if several events share the notification's
            // event id, the last one stays selected. For example, with event id 7 and events 3 and
            // 7, only the second matches and the dialog is shown.
            for (Evento evento : eventos.getEventos()) {

                if (evento.getId() == this.notificacao.getEventoId()) {
                    temPermissao = true;
                    DadosSessaoSingleton.getInstance().setEventoSelecionado(evento);
                    MenuActivity.setVisibilidadeItensMenu(atividadeAtual);
                }

            }

            // When no returned event matches, nothing is shown and the notification is dropped.
            if (temPermissao) {
                setPosicaoImagens();

                final TextView titulo = modalView.findViewById(R.id.titulo);

                // A null or empty title falls back to the app name.
                if (this.notificacao.getTitle() != null && !this.notificacao.getTitle().isEmpty()) {
                    titulo.setText(this.notificacao.getTitle());
                } else {
                    titulo.setText(atividadeAtual.getString(R.string.app_name));
                }

                TextView mensagem = modalView.findViewById(R.id.mensagem);
                mensagem.setText(this.notificacao.getMessage());

                AlertDialog.Builder builder = new AlertDialog.Builder(this.contexto);
                builder.setView(modalView);
                // Not cancelable, so the user must press OK, which also performs the navigation
                // for the notification key.
                builder.setCancelable(false);

                final AlertDialog dial = builder.show();

                dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                botaoOkListener(dial, atividadeAtual, this.notificacao);
            }

        }
    }
}
