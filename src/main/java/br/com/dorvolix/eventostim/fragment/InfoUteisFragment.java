/*
 * Shows the useful-information list for the event selected in DadosSessaoSingleton. After the
 * title and back arrow are set up, ListaInfoUteisTask runs with that event id, or waits until
 * Login reports success, and its result arrives in onResultCallBack. setInfoView turns the
 * result's id-keyed map into an ordered list for ListaInfoUteisAdapter and appends a footer, whose
 * image is downloaded when the result carries an image URL. Back returns to MenuEventosFragment.
 */
package br.com.dorvolix.eventostim.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.adapter.ListaInfoUteisAdapter;
import br.com.dorvolix.eventostim.model.InfoUteis;
import br.com.dorvolix.eventostim.model.ListaInfoUteis;
import br.com.dorvolix.eventostim.task.DownloadFotoTask;
import br.com.dorvolix.eventostim.task.ListaInfoUteisTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoUteisFragment extends Fragment implements OnBackPressedListener, MyCallback {

    private ListView lista;
    private ListaInfoUteisAdapter adapter;
    private static final String TAG = "InfoUteisFragment";
    private View view;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Inflation and wiring share one try, so any failure is printed and shown by Erro, and
            // the view field is returned as it stands.
            view = inflater.inflate(R.layout.fragment_info_uteis, container, false);

            Helper.setNomeEventoNaNavigation(getActivity());

            TitleBar.setTitulo(getResources().getString(R.string.menu_Info_uteis), view);

            lista = view.findViewById(R.id.lista);
            voltarListener();

            // With no logged-in client, the view is returned empty, and the list is fetched once
            // Login reports success.
            if (!Helper.verificaClienteLogado(getActivity(), this))
                return view;
            buscarInfos();
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
        return view;
    }

    /**
     * Requires an event to be selected in the session singleton; its id is the task's only
     * argument.
     */
    private void buscarInfos() {
        new ListaInfoUteisTask(getActivity(), this)
                .execute(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId());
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
     * The extras are replaced with the empty extras of a new Intent before the menu fragment takes
     * over the content area, even if state has already been saved.
     */
    private void voltarPara() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Intent intent = new Intent(getActivity(), MenuEventosFragment.class);
        getActivity().getIntent().replaceExtras(intent);
        ft.replace(R.id.content_menu, new MenuEventosFragment(), Helper.getIdFragment());
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press by returning true, doing the same as the arrow.
        voltarPara();
        return true;
    }

    @Override
    public void onResultCallBack(String callbackYouAreSeeking, boolean success, Object successObject) {
        // Results are dispatched by the class name of their source. Exceptions from the cast or
        // from building the list are printed and shown by Erro instead of propagating into the
        // task's callback. Failed results fall through and leave the screen unchanged.
        try {
            if (success && Login.class.getName().equals(callbackYouAreSeeking)) {
                buscarInfos();
            } else if (success && ListaInfoUteisTask.class.getName().equals(callbackYouAreSeeking)) {
                setInfoView((ListaInfoUteis) successObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
    }

    private void setInfoView(ListaInfoUteis infoUteis) throws Exception{
        Map<Long, InfoUteis> mapInfoUteis = infoUteis.getListaInfo();
        // Entries are read by position, so the rows appear in key order; for example, a map of
        // size 3 gives the values for keys 1L, 2L and 3L in that order.
        List<InfoUteis> listaInfoUteis = new ArrayList<>();
        // the map keys run from 1 to size
        for (int i = 1; i <= mapInfoUteis.size(); i++) {
            listaInfoUteis.add(mapInfoUteis.get(new Long(i)));
        }
        adapter = new ListaInfoUteisAdapter(listaInfoUteis, getActivity());
        lista.setAdapter(adapter);
        // The footer is inflated with no parent and is attached only through addFooterView, after
        // the adapter has been set.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.imagem_info_uteis, null, false);
        lista.addFooterView(footerView);
        downloadImagem(infoUteis, footerView);
    }

    private void downloadImagem(ListaInfoUteis infoUteis, View footerView) throws Exception {
        // A null or empty URL skips the download; otherwise the footer's own ImageView is filled
        // at the Constantes width and height.
        if (infoUteis.getImagemUrl() != null && !infoUteis.getImagemUrl().isEmpty()) {
            ImageView imagem = footerView.findViewById(R.id.imagem);
            new DownloadFotoTask(getActivity(), imagem, infoUteis.getImagemUrl(), false, true)
                    .execute(Constantes.LARGURA_IMAGEM, Constantes.ALTURA_IMAGEM);
        }
    }

}
