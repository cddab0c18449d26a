/*
 * Shows an event's wall as an expandable list of posts, fetched page by page. onCreateView builds
 * the view and, for a logged-in client, asks MuralTask for the first window of posts. Later
 * windows are requested by the end-of-list scroll listener through loadNextDataFromApi. Every
 * result arrives in onResultCallBack, which appends the posts to the list the adapter was built on
 * and then attaches or refreshes the adapter; a failed page rolls the window back. Group expansion
 * happens only through toogle, while both the title-bar arrow and the back key lead to
 * MenuEventosFragment.
 */
package br.com.dorvolix.eventostim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import br.com.dorvolix.eventostim.EndlessScrollListener;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.adapter.MuralAdapter;
import br.com.dorvolix.eventostim.callbacks.actions.mural.OnClickToggleComentarios;
import br.com.dorvolix.eventostim.model.Mural;
import br.com.dorvolix.eventostim.model.Post;
import br.com.dorvolix.eventostim.task.ConsultaPostTask;
import br.com.dorvolix.eventostim.task.MuralTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class MuralFragment extends Fragment implements OnBackPressedListener, MyCallback,OnClickToggleComentarios {
    private static final String TAG = "MuralFragment";
    private View view;
    private ExpandableListView lista;
    /**
     * Every page received is appended here, and the adapter is built over this same list in
     * onCreateView.
     */
    private List<Post> posts;
    /**
     * Holds the last page result. loadNextDataFromApi reads its total to decide whether another
     * page exists, and onResultCallBack treats null as no page having arrived yet.
     */
    private Mural mural;
    /**
     * Start and end indices of the last page asked for. Both always move together by the post page
     * size, so the window keeps that width.
     */
    private int inicioItem = 0;
    private int fimItem = Constantes.QUANTIDADE_ITENS_PAGINACAO_POST;


    private MuralAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = inflater.inflate(R.layout.fragment_mural, container, false);
            Helper.setNomeEventoNaNavigation(getActivity());
            TitleBar.setTitulo(getResources().getString(R.string.menu_mural), view);
            lista = view.findViewById(R.id.lista);
            posts = new ArrayList<>();
            // The adapter gets this fragment as its toggle callback and the same comment page size
            // that buscarPost passes to MuralTask. It is not attached to the list until the first
            // page arrives.
            adapter = new MuralAdapter(posts, getActivity(), Constantes.QUANTIDADE_ITENS_PAGINACAO_COMENTARIOS_MURAL,this);
            listaScrollListener();
            listaSetClickListener();
            botaoIncluirListener();
            imagemIncluirListener();
            voltarListener();
            // With no logged-in client, nothing is fetched here. The first page is requested
            // later, from the Login success branch of onResultCallBack, into this same view.
            if (!Helper.verificaClienteLogado(getActivity(), this))
                return view;
            buscarPost(inicioItem, fimItem);
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
        return view;
    }

    private void listaSetClickListener() {
        lista.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Expansion is controlled through toogle(), so group clicks are consumed here
                return true;
            }
        });
    }

    private void listaScrollListener() {
        // Near the end of the list, a further page is asked for.
        lista.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                loadNextDataFromApi(page);
                return true;
            }
        });
    }

    private void botaoIncluirListener() {
        view.findViewById(R.id.botaoIncluirPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incluirPost();
            }
        });
    }

    private void imagemIncluirListener() {
        view.findViewById(R.id.imagemIncluirPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incluirPost();
            }
        });
    }

    /**
     * Both the add button and the add image open PostFragment in the menu content area.
     */
    private void incluirPost() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment newFragment = new PostFragment();
        // The inclusion flag goes on the activity's intent rather than on the new fragment, so it
        // stays readable after this fragment is replaced.
        getActivity().getIntent().putExtra("origem_inclusao", true);
        transaction.replace(R.id.content_menu, newFragment, Helper.getIdFragment());
        transaction.commit();
    }

    /**
     * The argument is not used. Each call moves the window one page forward and requests it only
     * while its start is below the wall's total. For example, with a total of 12 and a page size
     * of 10, the first call starts at 10 and is sent, while the next starts at 20 and is not,
     * though the indices stay advanced.
     */
    public void loadNextDataFromApi(int offset) {
        inicioItem += Constantes.QUANTIDADE_ITENS_PAGINACAO_POST;
        fimItem += Constantes.QUANTIDADE_ITENS_PAGINACAO_POST;
        if (inicioItem < mural.getTotal())
            buscarPost(inicioItem, fimItem);
    }

    private void buscarPost(int inicio, int fim) {
        // MuralTask is told whether this is the first window. Only later windows show the in-list
        // progress bar, which onResultCallBack hides again.
        boolean isFirst = inicio == 0;
        new MuralTask(getActivity(), this, isFirst).execute(inicio, fim, Constantes.QUANTIDADE_ITENS_PAGINACAO_COMENTARIOS_MURAL);
        if (!isFirst){
            view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }

    private void collapseAll() {
        int count = this.adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            this.lista.collapseGroup(i);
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
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment newFragment = new MenuEventosFragment();
        // This intent carries no extras, so replaceExtras empties the activity intent's extras,
        // dropping flags such as origem_inclusao before the menu is shown.
        Intent intent = new Intent(getActivity(), MenuEventosFragment.class);
        getActivity().getIntent().replaceExtras(intent);
        transaction.replace(R.id.content_menu, newFragment, Helper.getIdFragment());
        // commitAllowingStateLoss lets the switch happen even after the activity has saved its
        // state, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as handled by this replacement with the menu
        // fragment.
        voltarPara();
        return true;
    }

    @Override
    public void onResultCallBack(String classNameCallBack, boolean sucesso, Object objeto) {
        if (sucesso && Login.class.getName().equals(classNameCallBack)) {
            // After a page is shown, a re-login asks again for the page that failed.
            if (mural == null) buscarPost(inicioItem, fimItem); else loadNextDataFromApi(inicioItem);
        } else if (sucesso && MuralTask.class.getName().equals(classNameCallBack)) {
            mural = (Mural) objeto;
            setPosts();
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            // The adapter is attached when the first page arrives. After that, new posts already
            // sit in the shared list, so a refresh is enough.
            if (lista.getAdapter() == null) {
                lista.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else if (MuralTask.class.getName().equals(classNameCallBack)) {
            // A failed page hides the in-list progress bar that buscarPost showed, and a later one
            // gives its window back, so it is the next page requested.
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            if (inicioItem > 0) {
                inicioItem -= Constantes.QUANTIDADE_ITENS_PAGINACAO_POST;
                fimItem -= Constantes.QUANTIDADE_ITENS_PAGINACAO_POST;
            }
        } else if (sucesso && ConsultaPostTask.class.getName().equals(classNameCallBack)) {
            // A single looked-up post replaces the wall in the list with its own adapter, while
            // the paged adapter and its posts stay in the fields.
            Post post = (Post) objeto;
            List<Post> listaPost = new ArrayList<Post>();
            listaPost.add(post);
            MuralAdapter myAdapter = new MuralAdapter(listaPost, getActivity(), Constantes.QUANTIDADE_ITENS_PAGINACAO_COMENTARIOS_MURAL,this);
            lista.setAdapter(myAdapter);
        }
    }

    private void setPosts() {
        posts.addAll(mural.getPosts());
    }

    @Override
    public void toogle(int indice) {
        if(lista.isGroupExpanded(indice)) {
            lista.collapseGroup(indice);
        } else {
            lista.expandGroup(indice);
        }
    }
}
