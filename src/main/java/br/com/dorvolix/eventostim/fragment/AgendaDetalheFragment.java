/*
 * Shows the details of one agenda activity. The activity placed in the activity's intent extras
 * under "atividade_selecionada" is read in onCreateView. Its id goes to DetalheAgendaTask, either
 * at once when a client is logged in or after a successful Login result. The task reports back
 * through onResultCallBack, which stores the DetalheAgenda and fills the title, date, time period,
 * description and, when a URL is given, a downloaded image. The back arrow and the back key both
 * replace this fragment with AgendaFragment in R.id.content_menu.
 */
package br.com.dorvolix.eventostim.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.model.DetalheAgenda;
import br.com.dorvolix.eventostim.model.ItemAtividade;
import br.com.dorvolix.eventostim.task.DetalheAgendaTask;
import br.com.dorvolix.eventostim.task.DownloadFotoTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.Util;

/**
 * Implements MyCallback so the login check and DetalheAgendaTask both deliver their results to
 * onResultCallBack; onBackPressed always returns true after starting the return to AgendaFragment.
 */
public class AgendaDetalheFragment extends Fragment implements OnBackPressedListener, MyCallback {

    private static final String TAG = "AgendaDetalheFragment";
    private View view;
    Bitmap imagemInbox;
    private ItemAtividade atividadeSelecionada;
    private DetalheAgenda detalheAgenda;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_agenda_detalhe, container, false);

        Helper.setNomeEventoNaNavigation(getActivity());

        try {

            // The extra is stored by AgendaFragment when a child row is tapped; any exception
            // here, including a failed cast, is caught below, printed and shown as a generic error
            // message.
            atividadeSelecionada = (ItemAtividade) Helper.getExtraObject(getActivity(), "atividade_selecionada");

            if (atividadeSelecionada != null) {
                TitleBar.setTitulo("Detalhes: " + atividadeSelecionada.getDescricao(), view);

                // realiza a ação de voltar
                voltarListener();

                // busca detalhes ou carrega tela de login
                if (!Helper.verificaClienteLogado(getActivity(), this)) return view;

                // Reached only when a client is logged in. Otherwise the view is returned empty,
                // and the Login result in onResultCallBack starts the fetch.
                buscarDetalhe();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }

        return view;
    }

    private void buscarDetalhe() {
        new DetalheAgendaTask(getActivity(), this).execute(atividadeSelecionada.getId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            Util.reciclaBitmap(imagemInbox);
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void voltarListener() {

        TitleBar.getSetaVoltar(view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltarPara();
            }
        });
    }

    private void voltarPara() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Intent intent = new Intent(getActivity(), AgendaFragment.class);
        // A new Intent carries no extras, so replaceExtras drops every extra on the activity's
        // intent, including "atividade_selecionada", before AgendaFragment is shown.
        getActivity().getIntent().replaceExtras(intent);
        fragmentTransaction.replace(R.id.content_menu, new AgendaFragment(), Helper.getIdFragment());
        // commitAllowingStateLoss lets the replacement go through even after the activity has
        // saved its state, at the cost of the change being lost if that saved state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        voltarPara();

        return true;
    }

    @Override
    public void onResultCallBack(String nomeClasse, boolean sucesso, Object retorno) {
        // Results are told apart by the reporting class name; an unsuccessful result of either
        // kind leaves the screen as it is.
        if (sucesso && Login.class.getName().equals(nomeClasse)) {
            buscarDetalhe();
        }else if (sucesso && DetalheAgendaTask.class.getName().equals(nomeClasse)) {
            this.detalheAgenda = (DetalheAgenda) retorno;
            setDadosView();
        }
    }

    private void setDadosView() {
        ((TextView) view.findViewById(R.id.tituloAtividade)).setText(detalheAgenda.getTitulo());
        ((TextView) view.findViewById(R.id.data)).setText(Util.getDateString(detalheAgenda.getDataInicio(), "dd/MM/yyyy"));
        TextView txtPeriodo = view.findViewById(R.id.periodo);
        // Builds the time range from the same start date used for the date line: a start of 14:00
        // and an end of 15:30 give "14:00 - 15:30", and with no end date only "14:00" is shown.
        StringBuilder periodo = new StringBuilder();
        periodo.append(Util.getDateString(detalheAgenda.getDataInicio(), "HH:mm"));
        if (detalheAgenda.getDataFim() != null) {
            periodo.append(" - ").append(Util.getDateString(detalheAgenda.getDataFim(), "HH:mm"));
        }
        txtPeriodo.setText(periodo.toString());
        ((TextView) view.findViewById(R.id.descricao)).setText(detalheAgenda.getDescricao());

        // The image view is made visible and the title/description block is anchored below it only
        // when the URL is non-null and non-empty; otherwise nothing is downloaded.
        if(detalheAgenda.getImagemUrl() != null && !detalheAgenda.getImagemUrl().isEmpty()) {
            ImageView img = view.findViewById(R.id.imagem);
            img.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.tituloDescricao).getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.imagem);

            // The download runs as a separate task that is handed the image view itself, along
            // with the agenda image width and height constants.
            new DownloadFotoTask(getActivity(), img, detalheAgenda.getImagemUrl()).execute(Constantes.LARGURA_IMAGEM_AGENDA, Constantes.ALTURA_IMAGEM_AGENDA);
        }
    }
}
