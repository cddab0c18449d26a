/*
 * Shows the selected event's inbox as a paged list. Each page is requested from ListaInboxTask
 * with the event id and the inicioItem/fimItem window, and results land in onResultCallBack. That
 * method appends to listaInbox, the list the adapter was built on, then attaches the adapter on
 * the first page or notifies it on later pages. EndlessScrollListener drives loadNextDataFromApi,
 * which moves the window one page forward and fetches only while the start is below the server's
 * total; a failed page moves the window back. Tapping an item opens InboxDetalheFragment with that
 * Inbox in the activity's extras.
 */
package br.com.dorvolix.eventostim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.EndlessScrollListener;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.adapter.ListaInboxAdapter;
import br.com.dorvolix.eventostim.model.Inbox;
import br.com.dorvolix.eventostim.model.Inboxes;
import br.com.dorvolix.eventostim.task.ListaInboxTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ListarInboxFragment extends Fragment implements OnBackPressedListener, MyCallback {

    private ListView lista;
    private ListaInboxAdapter adapter;
    private static final String TAG = "ConsultarEventosFragm";
    private List<Inbox> listaInbox;
    /**
     * Holds the latest page response; its total limits paging, and null means no page has arrived
     * yet, which the Login callback checks.
     */
    private Inboxes inboxes;
    /**
     * The two bounds always move together by one page size; for example, with a size of 10 the
     * windows are 0–10, then 10–20, then 20–30.
     */
    private int inicioItem = 0;
    private int fimItem = Constantes.QUANTIDADE_ITENS_PAGINACAO_INBOX;
    private View view;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = inflater.inflate(R.layout.list_view, container, false);

            Helper.setNomeEventoNaNavigation(getActivity());

            TitleBar.setTitulo(getResources().getString(R.string.menu_inbox), view);

            inicializaCampos();
            listaScrollListener();
            itemInboxListener();
            voltarListener();

            if (!Helper.verificaClienteLogado(getActivity(), this))
                return view;
            buscarInbox();
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
        return view;
    }

    /**
     * The adapter wraps the same listaInbox instance that setInbox appends to, but it is attached
     * to the ListView only when the first page arrives.
     */
    private void inicializaCampos() {

        lista = view.findViewById(R.id.lista);
        listaInbox = new ArrayList<>();

        adapter = new ListaInboxAdapter(listaInbox, getActivity());
    }

    private void listaScrollListener() {
        lista.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Every load-more event goes through loadNextDataFromApi, whatever page and
                // totalItemsCount say.
                loadNextDataFromApi();
                return true;
            }
        });
    }

    /**
     * The window is advanced before the total is checked. For example, with a page size of 10 and
     * a total of 25, the start becomes 10 and then 20, and both are fetched; at 30 no request is
     * sent. This relies on inboxes being set by an earlier page.
     */
    public void loadNextDataFromApi() {
        inicioItem += Constantes.QUANTIDADE_ITENS_PAGINACAO_INBOX;
        fimItem += Constantes.QUANTIDADE_ITENS_PAGINACAO_INBOX;
        if (inicioItem < inboxes.getTotal()) {
            buscarInbox();
        }
    }

    private void buscarInbox() {
        // A zero start marks the first page, and the task is told so. Only later pages show the
        // inline progress bar, which the result callback hides again.
        boolean isFirstPage = inicioItem == 0;
        new ListaInboxTask(getActivity(), this, isFirstPage)
                .execute(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId(), inicioItem, fimItem);
        if (!isFirstPage) {
            ProgressBar pb = view.findViewById(R.id.progressBar);
            pb.setVisibility(View.VISIBLE);
        }
    }


    private void itemInboxListener() {
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                try {
                    // A null item is ignored. The extra is put on the activity's intent, where
                    // InboxDetalheFragment reads it in onCreateView.
                    Inbox item = (Inbox) adapter.getItem(position);
                    if (item != null) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.content_menu, new InboxDetalheFragment(), String.valueOf(Helper.getIdFragment()));
                        getActivity().getIntent().putExtra("inbox_selecionado", item);
                        ft.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Erro.showMensagemErro(getActivity());
                }
            }
        });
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
     * The extras are cleared by replacing them with those of a new Intent, and the menu fragment
     * takes over even if state has already been saved.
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
        voltarPara();
        return true;
    }


    /**
     * Appends in response order, so each page follows the rows already shown.
     */
    private void setInbox() {
        for (Inbox inbox : inboxes.getListaInbox()) {
            listaInbox.add(inbox);
        }
    }

    @Override
    public void onResultCallBack(String callbackYouAreSeeking, boolean success, Object successObject) {
        if (success && Login.class.getName().equals(callbackYouAreSeeking)) {
            // After a page is shown, a re-login asks again for the page that failed.
            if (inboxes == null) buscarInbox(); else loadNextDataFromApi();
        } else if (success && ListaInboxTask.class.getName().equals(callbackYouAreSeeking)) {
            // The newest response replaces the old one, so the total used for paging is always the
            // latest the server sent.
            inboxes = (Inboxes) successObject;
            setInbox();
            ProgressBar pb = view.findViewById(R.id.progressBar);
            pb.setVisibility(View.GONE);
            // Only the first successful page finds no adapter on the ListView; later pages just
            // refresh the existing one.
            if (lista.getAdapter() == null) {
                lista.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else if (ListaInboxTask.class.getName().equals(callbackYouAreSeeking)) {
            // A failed page hides the inline progress bar too, and a later one gives its range
            // back, so it is the next page requested.
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            if (inicioItem > 0) {
                inicioItem -= Constantes.QUANTIDADE_ITENS_PAGINACAO_INBOX;
                fimItem -= Constantes.QUANTIDADE_ITENS_PAGINACAO_INBOX;
            }
        }
    }
}
