/*
 * Shows one mural post in detail, reusing the mural layout with its post-creation controls hidden.
 * The post passed in the activity's intent extras under "post" supplies only its id.
 * ConsultaPostTask uses that id to fetch the post once the login check passes or a Login result
 * arrives. The fetched post is wrapped in a one-element list for a MuralAdapter, set on the
 * expandable list, and every group is expanded. The back arrow and back key return to
 * MuralFragment.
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
import android.widget.ExpandableListView;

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
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class DetalhePostFragment extends Fragment implements OnBackPressedListener, MyCallback, OnClickToggleComentarios {

    private static final String TAG = "DetalhePostFragment";
    private View view;
    private ExpandableListView lista;
    private Mural mural;
    private MuralAdapter adapterDetalhe;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.fragment_mural, container, false);

            Helper.setNomeEventoNaNavigation(getActivity());
            TitleBar.setTitulo(getResources().getString(R.string.detalhe_post), view);

            lista = view.findViewById(R.id.lista);

            hideViews();

            // realiza a ação de voltar
            voltarListener();

            // carrega tela de login se necessário
            if (!Helper.verificaClienteLogado(getActivity(), this)) return view;

            buscarPost();

        } catch (Exception ex) {
            ex.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }


        return view;
    }

    /**
     * fragment_mural also holds the controls for adding a post; all four are hidden because this
     * screen only displays a post.
     */
    private void hideViews() {
        view.findViewById(R.id.layoutIncluirPost).setVisibility(View.GONE);
        view.findViewById(R.id.imagemIncluirPost).setVisibility(View.GONE);
        view.findViewById(R.id.botaoIncluirPost).setVisibility(View.GONE);
        view.findViewById(R.id.imgBarra).setVisibility(View.GONE);
    }

    private void buscarPost() {
        // The extra is read again on every call, so the retry after a Login result asks for the
        // same post id.
        Post post = (Post) Helper.getExtraObject(getActivity(), "post");

        new ConsultaPostTask(getActivity(), this).execute(post.getId());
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
        Intent intent = new Intent(getActivity(), MuralFragment.class);
        // Replacing the extras with those of an empty Intent removes "post" before the mural is
        // shown again.
        getActivity().getIntent().replaceExtras(intent);
        fragmentTransaction.replace(R.id.content_menu, new MuralFragment(), Helper.getIdFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        voltarPara();

        return true;
    }

    private void expandAll() {
        // Depends on adapterDetalhe, so it runs only after the adapter is built in
        // onResultCallBack.
        int count = adapterDetalhe.getGroupCount();
        for (int i = 0; i < count; i++){
            lista.expandGroup(i);
        }
    }

    @Override
    public void onResultCallBack(String nomeClasse, boolean sucesso, Object retorno) {
        // Results are matched by class name; an unsuccessful result never sets an adapter, so the
        // list stays empty.
        if (sucesso && Login.class.getName().equals(nomeClasse)) {
            buscarPost();
        }
        else if (sucesso && ConsultaPostTask.class.getName().equals(nomeClasse)) {

            Post post = (Post) retorno;

            // MuralAdapter takes a list, so the single fetched post becomes a list of one.
            List<Post> postList = new ArrayList<>();
            postList.add(post);

            // The detail page-size constant for comments is passed to the adapter, and this
            // fragment is passed as its OnClickToggleComentarios handler.
            adapterDetalhe = new MuralAdapter(postList, getActivity(), Constantes.QUANTIDADE_ITENS_PAGINACAO_COMENTARIOS_DETALHE, this);
            lista.setAdapter(adapterDetalhe);

            expandAll();
        }
    }

    @Override
    public void toogle(int grupoExpanded) {

    }
}
