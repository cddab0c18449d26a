/*
 * Shows a paged list of events and lets the user open one. inicioItem and fimItem hold the range
 * being requested. The first page, fetched after the login check, fills the list and attaches the
 * adapter. Each later page is requested by the EndlessScrollListener, which moves the range
 * forward one page. Results arrive in onResultCallBack, which appends events and refreshes the
 * adapter, or on failure moves the range back. Picking an event stores it in DadosSessaoSingleton,
 * updates the menu items and opens MenuEventosFragment.
 */
package br.com.dorvolix.eventostim.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.EndlessScrollListener;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.activity.MenuActivity;
import br.com.dorvolix.eventostim.adapter.EventosAdapter;
import br.com.dorvolix.eventostim.model.Evento;
import br.com.dorvolix.eventostim.model.Eventos;
import br.com.dorvolix.eventostim.task.ConsultaEventosTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.GrupoEventoEnum;
import br.com.dorvolix.eventostim.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ConsultarEventosFragment extends Fragment implements MyCallback {

    private static final String TAG = "ConsultarEventosFragm";
    private View view;
    private ListView lista;
    private EventosAdapter adapter;
    private List<Evento> eventosList;
    /**
     * The range starts at 0 to one page size, and both ends always move by one page size together,
     * so fimItem stays inicioItem plus one page.
     */
    private int inicioItem = 0;
    private int fimItem = Constantes.QUANTIDADE_ITENS_PAGINACAO_CONSULTA_EVENTOS;
    private Eventos eventos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.list_view, container, false);
            getActivity().setTitle(getResources().getString(R.string.titulo_eventos));

            inicializaCampos();
            listaScrollListener();
            setListaEventosListener();

            // carrega tela de login se necessário
            if (!Helper.verificaClienteLogado(getActivity(), this)) return view;

            buscarEventos();

        } catch (Exception ex) {
            ex.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }

        return view;
    }

    private void inicializaCampos() {
        lista = view.findViewById(R.id.lista);

        // The adapter is built over this list here but set on the ListView only when the first
        // page arrives, so a null list adapter marks that no page has been shown yet.
        eventosList = new ArrayList<>();

        adapter = new EventosAdapter(eventosList, getActivity());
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

    // avança a faixa de itens e busca a próxima página, se ainda houver eventos
    public void loadNextDataFromApi() {
        // The range moves before the check below, so it keeps moving even when no fetch follows.
        // With a page size of 10 and 25 inactive events, requests ask for 0-10, 10-20 and 20-30;
        // the next call reaches 30, which is not below 25, so nothing is fetched.
        inicioItem += Constantes.QUANTIDADE_ITENS_PAGINACAO_CONSULTA_EVENTOS;
        fimItem += Constantes.QUANTIDADE_ITENS_PAGINACAO_CONSULTA_EVENTOS;

        // eventos holds the most recent successful page, so its totalInativos bounds further
        // requests.
        if(inicioItem < eventos.getTotalInativos())
            buscarEventos();
    }

    private void buscarEventos() {
        boolean nova = false;

        // Only the first page, at offset 0, is requested with nova set to true, and only later
        // pages show the progress bar, which onResultCallBack hides again on success or failure.
        if(inicioItem == 0)
            nova = true;

        new ConsultaEventosTask(getActivity(), this, nova).execute(inicioItem, fimItem);

        if(!nova)
            view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    private void setListaEventosListener() {
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> myAdapter, final View myView, final int myItemInt, long mylng) {
                try {
                    Evento item = (Evento) adapter.getItem(myItemInt);
                    // Items whose id is 0 do nothing when tapped.
                    if (item != null && item.getId() != 0) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        //choosing a fragment to send

                        ft.replace(R.id.content_menu, new MenuEventosFragment(), String.valueOf(Helper.getIdFragment()));

                        // The event is stored in the session before the menu items are updated and
                        // before the commit; AgendaFragment and FaleConoscoFragment read it from
                        // there.
                        DadosSessaoSingleton.getInstance().setEventoSelecionado(item);
                        MenuActivity.setVisibilidadeItensMenu(getActivity());

                        ft.commitAllowingStateLoss();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Erro.showMensagemErro(getActivity());
                }
            }
        });
    }

    private void setEventos() {
        for (Evento eventoItem: eventos.getEventos()) {
            // Later pages keep only events whose group id matches ENCERRADOS, clearing their
            // show-group-name flag before appending them; events of other groups on those pages
            // are dropped.
            if(GrupoEventoEnum.ENCERRADOS.getId() == eventoItem.getGrupo().getId()) {
                if (eventoItem.isExibeNomeGrupo())
                    eventoItem.setExibeNomeGrupo(false);

                eventosList.add(eventoItem);
            }
        }
    }

    @Override
	public void onResultCallBack(String nomeClasse, boolean sucesso, Object retorno) {
        if (sucesso && Login.class.getName().equals(nomeClasse)) {
            // After a page is shown, a re-login asks again for the page that failed.
            if (eventos == null) buscarEventos(); else loadNextDataFromApi();
        }else if (sucesso && ConsultaEventosTask.class.getName().equals(nomeClasse)) {
            this.eventos = (Eventos) retorno;

            view.findViewById(R.id.progressBar).setVisibility(View.GONE);

            // A missing adapter means this is the first page: all its events are added unfiltered
            // and the adapter is attached, which draws them.
            if(lista.getAdapter() == null) {
                eventosList.addAll(this.eventos.getEventos());
                lista.setAdapter(adapter);
            } else {

                setEventos();

                adapter.notifyDataSetChanged();
            }

        }else if (ConsultaEventosTask.class.getName().equals(nomeClasse)) {
            // A failed page hides the inline progress bar too, and a later one gives its range
            // back, so it is the next page requested.
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            // Only a later page is given back: with a page size of 10, a failed 10-20 request
            // returns the range to 0-10, so the next scroll asks for 10-20 again. A failed first
            // page keeps its 0 start.
            if (inicioItem > 0) {
                inicioItem -= Constantes.QUANTIDADE_ITENS_PAGINACAO_CONSULTA_EVENTOS;
                fimItem -= Constantes.QUANTIDADE_ITENS_PAGINACAO_CONSULTA_EVENTOS;
            }
        }
	}
}
