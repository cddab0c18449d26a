/*
 * Shows one inbox message. The Inbox chosen on the list screen is read from the activity's intent
 * extras under "inbox_selecionado", its title goes into the title bar, and its id is passed to
 * DetalheInboxTask. The task reports back through onResultCallBack, which stores the DetalheInbox
 * and fills in the date, title, description, link text and, when a URL is present, the image. The
 * link handler and setDadosView both read the detalheInbox field, so they rely on that callback
 * having run. Back, from the arrow or the device, puts ListarInboxFragment in its place.
 */
package br.com.dorvolix.eventostim.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.model.DetalheInbox;
import br.com.dorvolix.eventostim.model.Inbox;
import br.com.dorvolix.eventostim.task.DetalheInboxTask;
import br.com.dorvolix.eventostim.task.DownloadFotoTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.ItensEventoEnum;
import br.com.dorvolix.eventostim.util.Util;

public class InboxDetalheFragment extends Fragment implements OnBackPressedListener, MyCallback {

    private static final String TAG = "InboxDetalheFragment";

    private Inbox inboxSelecionado;
    Bitmap imagemInbox;
    private View view;
    private DetalheInbox detalheInbox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in a field because the listeners, setDadosView and the
        // callbacks look up widgets from it later.
        view = inflater.inflate(R.layout.fragment_inbox_detalhe, container, false);

        Helper.setNomeEventoNaNavigation(getActivity());
        try {
            // ListarInboxFragment's item click puts this extra before committing its transaction;
            // if the extra is absent, the screen gets no title, listeners or fetch.
            inboxSelecionado = (Inbox) Helper.getExtraObject(getActivity(), "inbox_selecionado");

            if (inboxSelecionado != null) {
                TitleBar.setTitulo(inboxSelecionado.getTitulo(), view);
                linkIrParaListener();
                voltarListener();
                // With no logged-in client, the view is returned empty, and the fetch waits for the
                // Login result in onResultCallBack.
                if (!Helper.verificaClienteLogado(getActivity(), this))
                    return view;
                buscarInbox();
            }
        } catch (Exception e) {
            // Any exception from reading the extra, wiring listeners or starting the fetch is
            // printed and reported with Erro's message, and the inflated view is still returned.
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
        return view;
    }

    /**
     * Requires inboxSelecionado to be set; the task reports to this fragment as a MyCallback,
     * tagged with DetalheInboxTask's class name.
     */
    private void buscarInbox() {
        new DetalheInboxTask(getActivity(), this)
                .execute(inboxSelecionado.getId());
    }


    /**
     * The loaded detail's link type id is compared with each ItensEventoEnum entry in turn, and
     * the first equal id picks the Helper navigation call; an id matching none of them navigates
     * nowhere. For example, an id equal to ItensEventoEnum.AGENDA.getId() fails the INBOX and
     * MURAL checks and then calls enviarParaAgenda.
     */
    private void linkIrParaListener() {
        TextView link = view.findViewById(R.id.linkIrPara);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                if (detalheInbox.getTipoLink().getId() == ItensEventoEnum.INBOX.getId()) {
                    Helper.enviarParaInbox(getActivity());
                } else if (detalheInbox.getTipoLink().getId() == ItensEventoEnum.MURAL.getId()) {
                    Helper.enviarParaMural(getActivity());
                } else if (detalheInbox.getTipoLink().getId() == ItensEventoEnum.AGENDA.getId()) {
                    Helper.enviarParaAgenda(getActivity());
                } else if (detalheInbox.getTipoLink().getId() == ItensEventoEnum.INFO_UTEIS.getId()) {
                    Helper.enviarParaInfoUteis(getActivity());
                } else if (detalheInbox.getTipoLink().getId() == ItensEventoEnum.PESQUISA.getId()) {
                    Helper.enviarParaPesquisa(getActivity());
                } else if (detalheInbox.getTipoLink().getId() == ItensEventoEnum.GUIA_DESTINOS.getId()) {
                    Helper.enviarParaGuiaDestinos(getActivity());
                } else if (detalheInbox.getTipoLink().getId() == ItensEventoEnum.GALERIA.getId()) {
                    Helper.enviarParaGaleria(getActivity());
                }
                ft.commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The release runs inside try, so a failure during teardown is printed and does not
            // escape onDestroy.
            Util.reciclaBitmap(imagemInbox);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void voltarListener() {
        ImageView btnVoltar = TitleBar.getSetaVoltar(view);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltarPara();
            }
        });
    }

    /**
     * The activity's extras are replaced with those of a new Intent, which has none, so
     * "inbox_selecionado" no longer lingers. A fresh ListarInboxFragment then loads from its first
     * page. commitAllowingStateLoss lets the switch go through even after the activity has saved
     * its state.
     */
    private void voltarPara() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(getActivity(), ListarInboxFragment.class);
        getActivity().getIntent().replaceExtras(intent);
        ft.replace(R.id.content_menu, new ListarInboxFragment(), Helper.getIdFragment());
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        voltarPara();
        return true;
    }

    @Override
    public void onResultCallBack(String callbackYouAreSeeking, boolean success, Object successObject) {
        if (success && Login.class.getName().equals(callbackYouAreSeeking)) {
            buscarInbox();
        } else if (success && DetalheInboxTask.class.getName().equals(callbackYouAreSeeking)) {
            detalheInbox = (DetalheInbox) successObject;
            setDadosView();
        }
    }

    private void setDadosView() {
        TextView data = view.findViewById(R.id.dataPublicacao);
        // The pattern gives two-digit day, month and year followed by 24-hour hours and minutes.
        data.setText(Util.getDateString(detalheInbox.getDataPublicacao(), "dd/MM/yy HH:mm"));
        TextView titulo = view.findViewById(R.id.tituloInbox);
        titulo.setText(detalheInbox.getTitulo());
        TextView descricao = view.findViewById(R.id.descricao);
        descricao.setText(detalheInbox.getDescricao());
        TextView linkIrPara = view.findViewById(R.id.linkIrPara);
        StringBuilder sb = getLinkIrPara();
        // Html.fromHtml(String, int) exists only from API 24 (N); older versions use the
        // one-argument form for the same markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            linkIrPara.setText(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY));
        else
            linkIrPara.setText(Html.fromHtml(sb.toString()));
        // A null or empty URL skips the download, and the ImageView is left as laid out.
        if (detalheInbox.getImagemUrl() != null && !detalheInbox.getImagemUrl().isEmpty()) {
            ImageView imagem = view.findViewById(R.id.imagem);
            new DownloadFotoTask(getActivity(), imagem, detalheInbox.getImagemUrl())
                    .execute(Constantes.LARGURA_IMAGEM, Constantes.ALTURA_IMAGEM);
        }
    }

    @NonNull
    private StringBuilder getLinkIrPara() {
        StringBuilder sb = new StringBuilder();
        sb.append("<a href=\"");
        sb.append("http://www.www.com");
        sb.append("\">");
        sb.append(getString(R.string.ir_para));
        sb.append(" ");
        sb.append(detalheInbox.getTipoLink().getDescricao());
        sb.append("</a>");
        return sb;
    }
}
