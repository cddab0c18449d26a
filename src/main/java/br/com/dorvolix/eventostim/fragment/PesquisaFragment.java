/*
 * Lists the event's surveys in a RecyclerView, fetching them in pages, and sends a survey's
 * answers once every question is filled in. Each request opens a shared loading modal and is
 * enqueued on the events service with the session's CPF, token and selected event id. The callback
 * object built around this fragment then reaches the PesquisaCallback methods here, each of which
 * hides the modal again. Pages are appended to pesquisas, the list the adapter was built on, and
 * the adapter is attached when the first page arrives. A rejected token leads to login, after
 * which onResultCallBack resumes from the number of surveys already held.
 */
package br.com.dorvolix.eventostim.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.EndlessRecyclerViewScrollListener;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.Popup;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.adapter.PesquisaAdapter;
import br.com.dorvolix.eventostim.callbacks.actions.pesquisa.OnClickResponderPesquisa;
import br.com.dorvolix.eventostim.callbacks.service.pesquisa.GetPesquisasCallbackImpl;
import br.com.dorvolix.eventostim.callbacks.service.pesquisa.PesquisaCallback;
import br.com.dorvolix.eventostim.callbacks.service.pesquisa.ResponderPesquisaCallbackImpl;
import br.com.dorvolix.eventostim.model.Pesquisa;
import br.com.dorvolix.eventostim.service.ServiceFactory;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Error;
import br.com.dorvolix.eventostim.util.Helper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class PesquisaFragment extends Fragment implements OnBackPressedListener, MyCallback, PesquisaCallback, OnClickResponderPesquisa {

    private View view;
    private PesquisaAdapter adapter;

    /**
     * Package-private so that PesquisaFragment_ViewBinding in this package can assign it directly.
     */
    @BindView(R.id.lista)
    RecyclerView lista;

    List<Pesquisa> pesquisas;
    private ProgressDialogCustom progressDialogCustom;

    /**
     * Set once the surveys received so far reach the reported total. For example, a total of 7
     * after pages of 5 and 2 stops further paging.
     */
    private boolean endReached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {

            view = inflater.inflate(R.layout.base_recycle_view, container, false);

            // Binding must come before configureRecyclerView, which reads lista.
            ButterKnife.bind(this, view);

            Helper.setNomeEventoNaNavigation(getActivity());

            TitleBar.setTitulo(getResources().getString(R.string.menu_pesquisa), view);

            pesquisas = new ArrayList<>();

            configureRecyclerView();

            voltarListener();

            if (!Helper.verificaClienteLogado(getActivity(), this))
                return view;

            buscarPesquisa(0, Constantes.QUANTIDADE_ITENS_PAGINACAO_PESQUISA);

        } catch (Exception e) {
            Log.e("ExcptOnPesquisaFragment", String.valueOf(e.getMessage()));
            Erro.showMensagemErro(getActivity());
        }
        return view;
    }


    private void configureRecyclerView() {
        setAdapterOnRecyclerView();
        listaScrollListener();
    }

    private void setAdapterOnRecyclerView(){
        // The adapter is only built here. Setting it on the RecyclerView waits for the first page
        // in buscaPesquisasSuccess.
        adapter = new PesquisaAdapter(pesquisas, getActivity(), getContext(), this);
    }


    private void listaScrollListener() {
        // The cast needs the layout's RecyclerView to use a LinearLayoutManager.
        lista.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager)lista.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if(!endReached) {
                    Log.d("totalItensCOunt: ", totalItemsCount + "");

                    // The count of items already shown becomes the start index. With 8 surveys
                    // listed, for example, the next request covers 8 up to 8 plus the survey page
                    // size.
                    buscarPesquisa(totalItemsCount, totalItemsCount + Constantes.QUANTIDADE_ITENS_PAGINACAO_PESQUISA);
                }
                // resetState is called whether or not a page was requested.
                resetState();
            }
        });
    }

    private void openLoadingModal() {
        // The progress dialog instance is fetched once and then reused for every listing and
        // answer request.
        if (progressDialogCustom == null){
            progressDialogCustom = ProgressDialogCustom.getInstance();
        }
        progressDialogCustom.showProgress(getActivity());
    }

    private void hideLoadingModal() {
        if(progressDialogCustom != null) {
            progressDialogCustom.hideProgress();
        }
    }

    private void buscarPesquisa(int inicio, int fim) {
        Log.d("inicio", String.valueOf(inicio) );
        Log.d("fim", String.valueOf(fim) );

        openLoadingModal();

        // The call runs asynchronously, and its outcome is delivered through
        // GetPesquisasCallbackImpl, which receives this fragment as its PesquisaCallback.
        ServiceFactory.getEventosService().getPesquisas(
                DadosSessaoSingleton.getInstance().getPerfil().getCpf(),
                DadosSessaoSingleton.getInstance().getToken(),
                DadosSessaoSingleton.getInstance()
                        .getEventoSelecionado().getId(), inicio, fim)
                .enqueue(new GetPesquisasCallbackImpl(this));
    }

    private void voltarListener() {
        TitleBar.getSetaVoltar(view).setOnClickListener(view -> voltarPara());
    }

    private void voltarPara() {
        Helper.enviarParaMenuEventos(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        voltarPara();
        return true;
    }

    @Override
    public void onResultCallBack(String classNameCallBack, boolean sucesso, Object objeto) {
        if (sucesso && Login.class.getName().equals(classNameCallBack)) {
            // Resumes where listing stopped: the window starts at the number of surveys already
            // held, so none is fetched twice.
            buscarPesquisa(pesquisas.size(), pesquisas.size() + Constantes.QUANTIDADE_ITENS_PAGINACAO_PESQUISA);
        }
    }

    @Override
    public void buscaPesquisasSuccess(List<Pesquisa> pesquisasRecebidas, int total) {
        // The check runs before addAll because it needs the old size plus the new batch. Only
        // exact equality with the total stops paging.
        if(total == pesquisas.size() + pesquisasRecebidas.size()) {
            endReached = true;
        }
        pesquisas.addAll(pesquisasRecebidas);
        // The first page attaches the adapter; later pages only refresh it.
        if (lista.getAdapter() == null) {
            lista.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        hideLoadingModal();
    }

    @Override
    public void buscaPesquisasError(Error.ErrorType tipo, String mensagem) {
        // AVISO errors get the warning popup, and every other type gets the error popup.
        if(tipo == Error.ErrorType.AVISO) {
            new Popup(getActivity()).showPopUpMensagemAviso(mensagem);
        } else {
            new Popup(getActivity()).showPopUpMensagemErro(mensagem);
        }
        hideLoadingModal();
    }

    @Override
    public void buscaPesquisaFailure(Throwable t) {
        Log.e("buscaPesquisaFailure: ", t != null ? t.getMessage() : " - ");
        Erro.showMensagemErro(getActivity(), true, "");
        hideLoadingModal();
    }

    @Override
    public void responderPesquisaSuccess(int position) {
        Log.d("hashDoAdapter: ", adapter.toString());
        // The position travels from responderPesquisa through ResponderPesquisaCallbackImpl, so
        // the row that was answered is the one marked.
        adapter.marcarPesquisaComoRespondida(position);
        Log.d("RespSuccess: ", position + "");
        hideLoadingModal();
    }

    @Override
    public void responderPesquisaError(Error.ErrorType tipo, String mensagem) {
        hideLoadingModal();
        new Error(mensagem, tipo, getActivity()).show();
    }

    @Override
    public void responderPesquisaFailure() {
        hideLoadingModal();
        new Error(getActivity()).show();
    }

    /**
     * The token was rejected, so login is requested with this fragment as the callback. A
     * successful login then requests the five surveys after those already shown.
     */
    @Override
    public void erroToken() {
        hideLoadingModal();
        Helper.solicitarLogin(getActivity(), this);
    }

    @Override
    public void responderPesquisa(Pesquisa pesquisa, int position) {
        Log.d("Respondendo...", " " + position);
        // An incomplete survey gets a warning and no request, so no modal is opened either.
        if (pesquisa.todasAsPerguntasForamRespondidas()) {
            openLoadingModal();

            ServiceFactory.getEventosService().responderPesquisa(
                    DadosSessaoSingleton.getInstance().getPerfil().getCpf(),
                    DadosSessaoSingleton.getInstance().getToken(),
                    DadosSessaoSingleton.getInstance().getEventoSelecionado().getId(),
                    pesquisa.getPesquisaId(),
                    new GsonBuilder().create().toJson(pesquisa.getRespostas()))
                    .enqueue(new ResponderPesquisaCallbackImpl(this, position));
        } else {
            new Error("Por favor responda todas as perguntas.", Error.ErrorType.AVISO, getActivity()).show();
        }
    }
}
