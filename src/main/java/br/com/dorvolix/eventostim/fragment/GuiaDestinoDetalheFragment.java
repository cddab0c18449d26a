/*
 * Lists the detail entries of the destination guide item chosen in GuiaDestinoFragment, loading
 * them in pages as the list scrolls. The chosen GuiaDestino is read from the activity intent extra
 * "guiaDestinosSelecionado"; without it the fragment shows an error and returns no view.
 * buscarLista runs GuiaDestinoDetalheTask with the item's id and the current range.
 * onResultCallBack appends each page to guiaDetalhes, which feeds the adapter. Going back returns
 * to GuiaDestinoFragment and clears the intent extras.
 */
package br.com.dorvolix.eventostim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.dorvolix.eventostim.EndlessScrollListener;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.adapter.GuiaDestinoDetalheAdapter;
import br.com.dorvolix.eventostim.model.GuiaDestino;
import br.com.dorvolix.eventostim.model.GuiaDestinoItemDetalhe;
import br.com.dorvolix.eventostim.model.GuiaDestinoListaDetalhe;
import br.com.dorvolix.eventostim.task.GuiaDestinoDetalheTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class GuiaDestinoDetalheFragment extends Fragment implements OnBackPressedListener, MyCallback {

    private static final String TAG = "GuiaDestinoDetalheFrag";
    private View view;
    private ListView lista;
    private GuiaDestinoDetalheAdapter adapter;
    private List<GuiaDestinoItemDetalhe> guiaDetalhes;
    /**
     * Holds the latest page response. Its total bounds paging, and a non-null value tells the
     * Login branch that a first page has already arrived.
     */
    private GuiaDestinoListaDetalhe guia;
    /**
     * inicioItem and fimItem are the range sent to the task. Both step by
     * QUANTIDADE_ITENS_PAGINACAO_GUIA_DESTINOS; with a step of 10 the requests run (0, 10), (10,
     * 20), and so on.
     */
    private int inicioItem = 0;
    private int fimItem = Constantes.QUANTIDADE_ITENS_PAGINACAO_GUIA_DESTINOS;
    private GuiaDestino itemSelecionado;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        try {
            itemSelecionado = (GuiaDestino) Helper.getExtraObject(getActivity(), "guiaDestinosSelecionado");
            if(itemSelecionado == null) {
                Erro.showMensagemErro(getActivity());
                // Returning null here leaves the fragment with no view at all.
                return null;
            }
            view = inflater.inflate(R.layout.list_view, container, false);
            Helper.setNomeEventoNaNavigation(getActivity());
            TitleBar.setTitulo(itemSelecionado.getTitulo(), view);
            voltarListener();
            inicializaCampos();
            // listaScrollListener uses the list that inicializaCampos looks up, so it must come
            // after it.
            listaScrollListener();
            if (!Helper.verificaClienteLogado(getActivity(), this)) {
                return view;
            }
            buscarLista();
        } catch (Exception err) {
            err.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
        return view;
    }

    private void inicializaCampos() {
        lista = view.findViewById(R.id.lista);
        guiaDetalhes = new ArrayList<>();
        adapter = new GuiaDestinoDetalheAdapter(guiaDetalhes, getActivity());
    }

    private void listaScrollListener() {
        lista.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                loadNextDataFromApi();
                return true;
            }
        });
    }

    /**
     * The bounds move before the check. With a total of 25 and a step of 10, the start goes to 10
     * and 20, and each fetches; at 30 nothing is requested.
     */
    public void loadNextDataFromApi() {
        inicioItem = inicioItem + Constantes.QUANTIDADE_ITENS_PAGINACAO_GUIA_DESTINOS;
        fimItem = fimItem + Constantes.QUANTIDADE_ITENS_PAGINACAO_GUIA_DESTINOS;
        if(inicioItem < guia.getTotal()) {
            buscarLista();
        }
    }

    private void buscarLista() {
        boolean loadNormal = inicioItem == 0;
        // The task receives the item id, the start and the end, in that order. Only pages after
        // the first show the inline progress bar.
        new GuiaDestinoDetalheTask(getActivity(), this, loadNormal).execute(itemSelecionado.getId(), inicioItem, fimItem);
        if(!loadNormal) {
            view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }

    private void voltarListener() {
        TitleBar.getSetaVoltar(view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voltarPara();
            }
        });
    }

    private void voltarPara() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Intent it = new Intent(getActivity(), GuiaDestinoFragment.class);
        // Clearing the extras also drops "guiaDestinosSelecionado", so this detail screen can't be
        // reopened from the stale selection.
        getActivity().getIntent().replaceExtras(it);
        ft.replace(R.id.content_menu, new GuiaDestinoFragment(), Helper.getIdFragment());
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        voltarPara();
        return true;
    }

    private void setGuia() {
        // Appends, so the list grows page by page.
        for(GuiaDestinoItemDetalhe item : guia.getLista()) {
            guiaDetalhes.add(item);
        }
    }

    @Override
    public void onResultCallBack(String tag, boolean wasSuccess, Object result) {
        if (wasSuccess && Login.class.getName().equals(tag)) {
            // After a page is shown, a re-login asks again for the page that failed.
            if (guia == null) buscarLista(); else loadNextDataFromApi();
        } else if (wasSuccess && GuiaDestinoDetalheTask.class.getName().equals(tag)) {
            guia = (GuiaDestinoListaDetalhe) result;
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            setGuia();
            // The first page attaches the adapter; later pages only notify it.
            if(lista.getAdapter() == null) {
                lista.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        } else if (GuiaDestinoDetalheTask.class.getName().equals(tag)) {
            // A failed page hides the inline progress bar too, and a later one gives its range
            // back, so it is the next page requested.
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            // For example, a failed request for (20, 30) moves the range back to (10, 20), so the
            // next scroll asks for (20, 30) again. A failed first page is left at 0 by this guard.
            if (inicioItem > 0) {
                inicioItem = inicioItem - Constantes.QUANTIDADE_ITENS_PAGINACAO_GUIA_DESTINOS;
                fimItem = fimItem - Constantes.QUANTIDADE_ITENS_PAGINACAO_GUIA_DESTINOS;
            }
        }
    }
}
