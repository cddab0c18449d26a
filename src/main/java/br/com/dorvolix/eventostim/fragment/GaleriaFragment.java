/*
 * Shows the selected event's photo gallery in a grid that loads more pages as the user scrolls,
 * and lets admins of the event pick photos and upload them. onCreateView builds the screen and
 * starts the first fetch through buscarImagens, which runs GaleriaTask for the range inicioItem to
 * fimItem. Every async result comes back through onResultCallBack, which picks its branch by
 * comparing the tag with class names. A photo pick runs from CustomGalleryActivity through
 * onActivityResult, then a confirmation Popup, then onResultCallBack, and ends in uploadImagens,
 * which starts one UploadArquivoTask per photo. The back arrow and the back key both replace this
 * fragment with MenuEventosFragment.
 */
package br.com.dorvolix.eventostim.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.EndlessScrollListener;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.Popup;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.activity.CustomGalleryActivity;
import br.com.dorvolix.eventostim.adapter.GaleriaAdapter;
import br.com.dorvolix.eventostim.model.Galeria;
import br.com.dorvolix.eventostim.model.InfoUpload;
import br.com.dorvolix.eventostim.model.ItemImagem;
import br.com.dorvolix.eventostim.task.GaleriaTask;
import br.com.dorvolix.eventostim.task.UploadArquivoTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.ConstantesExtra;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GaleriaFragment extends Fragment implements OnBackPressedListener, MyCallback {

    private static final String TAG = "GaleriaFragment";
    private View view;
    /**
     * Holds the items of every page received so far and is handed to the adapter in
     * inicializaCampos. onResultCallBack appends each new page here and then attaches or notifies
     * the adapter.
     */
    private List<ItemImagem> listaImagens;
    private GaleriaAdapter adapter;
    private GridView gvGaleria;
    /**
     * inicioItem and fimItem are the range sent to GaleriaTask. Both move by
     * QUANTIDADE_ITENS_PAGINACAO_GALERIA per page, so with a page size of 20 the requests are (0,
     * 20), then (20, 40), and so on.
     */
    private int inicioItem = 0;
    private int fimItem = Constantes.QUANTIDADE_ITENS_PAGINACAO_GALERIA;
    /**
     * Holds the latest page response. loadNextDataFromApi reads its total, so a page must have
     * arrived before scrolling asks for more.
     */
    private Galeria galeria;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = inflater.inflate(R.layout.fragment_galeria, container, false);
            Helper.setNomeEventoNaNavigation(getActivity());
            TitleBar.setTitulo(getResources().getString(R.string.menu_galeria), view);
            voltarListener();
            gerenciaInclusaoFoto();
            inicializaCampos();
            // listaScrollListener uses gvGaleria, which inicializaCampos looks up, so these two
            // calls keep this order.
            listaScrollListener();
            // Without a logged-in client the fetch waits: the Login branch of onResultCallBack
            // calls buscarImagens once login succeeds, using the fields set above and this view.
            if (!Helper.verificaClienteLogado(getActivity(), this)) {
                return view;
            }
            buscarImagens();
        } catch (Exception err) {
            err.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
        return view;
    }

    private void inicializaCampos() {
        gvGaleria = view.findViewById(R.id.grdImages);
        listaImagens = new ArrayList<>();
        adapter = new GaleriaAdapter(listaImagens, getActivity());
    }

    private void listaScrollListener() {
        gvGaleria.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                loadNextDataFromApi();
                return true;
            }
        });
    }

    /**
     * Both bounds move forward before the total is checked, and they keep moving even when no
     * fetch happens. With a total of 45 and pages of 20, the start goes to 20 and 40, and each
     * fetches; the next scroll moves it to 60, which fetches nothing.
     */
    public void loadNextDataFromApi() {
        inicioItem = inicioItem + Constantes.QUANTIDADE_ITENS_PAGINACAO_GALERIA;
        fimItem = fimItem + Constantes.QUANTIDADE_ITENS_PAGINACAO_GALERIA;
        if(inicioItem < galeria.getTotal()) {
            buscarImagens();
        }
    }

    /**
     * The upload controls are wired only when the selected event reports isAdmEvento. Otherwise
     * the include-photo row and its bar are removed from the layout.
     */
    private void gerenciaInclusaoFoto() {
        if(DadosSessaoSingleton.getInstance().getEventoSelecionado().isAdmEvento()) {
            botaoIncluirListener();
            imagemIncluirListener();
        } else {
            view.findViewById(R.id.layoutIncluirPost).setVisibility(View.GONE);
            view.findViewById(R.id.imgBarra).setVisibility(View.GONE);
        }
    }

    private void buscarImagens() {
        // The flag is true only for the first page. It is passed to GaleriaTask, and only for
        // later pages is the inline progress bar shown here. onResultCallBack hides that bar
        // again.
        boolean loadNormal = inicioItem == 0;
        new GaleriaTask(getActivity(), this, loadNormal)
                .execute(inicioItem, fimItem);
        if(!loadNormal) {
            view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }

    private void botaoIncluirListener() {
        TextView btnCarregar = view.findViewById(R.id.botaoCarregarFoto);
        btnCarregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                incluirFoto();
            }
        });
    }

    private void imagemIncluirListener() {
        ImageView img = view.findViewById(R.id.imagemCarregarFoto);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                incluirFoto();
            }
        });
    }

    /**
     * The pick result comes back to onActivityResult under the request code GALERIA_IMAGENS.
     */
    private void incluirFoto() {
        Intent i = new Intent(
                getActivity(),
                CustomGalleryActivity.class);

        startActivityForResult(i, ConstantesExtra.GALERIA_IMAGENS);
    }

    /**
     * Each path is compressed by Util.getImagemComprimida, and the upload is tagged "GALERIA" with
     * the profile's CPF and the selected event's id. One task is started per photo inside the
     * loop, so a completion callback arrives for each photo. An exception here reaches the catch
     * in onResultCallBack.
     */
    private void uploadImagens(List<String> photos) throws Exception {
        for (int i = 0; i < photos.size(); i++) {
            String imagePath = photos.get(i);

            String dir = Util.getImagemComprimida(imagePath, getActivity());

            File file = new File(dir);
            String caminhoArquivo = file.getAbsolutePath();
            InfoUpload infoUpload = new InfoUpload(
                    caminhoArquivo,
                    "GALERIA",
                    DadosSessaoSingleton.getInstance().getPerfil().getCpf(),
                    file,
                    DadosSessaoSingleton.getInstance().getEventoSelecionado().getId());

            //chamar servico que faz o upload
            new UploadArquivoTask(getActivity(), this).execute(infoUpload);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == Activity.RESULT_OK && requestCode == ConstantesExtra.GALERIA_IMAGENS) {
                String photos = "";
                if(data.hasExtra("imagens")) {
                    photos = data.getStringExtra("imagens");
                }
                // The "imagens" extra is the text form of a list. The brackets are cut off and the
                // rest is split on ", ", so "[/a/1.jpg, /a/2.jpg]" becomes ["/a/1.jpg",
                // "/a/2.jpg"]. An empty pick, "[]", becomes "", which splits to [""]; that is why
                // the first element is checked for emptiness below.
                photos = photos.substring(1, photos.length()-1);
                List<String> photosList = Arrays.asList(photos.split(", "));
                if(photosList.size() > 0 && !photosList.get(0).isEmpty()) {
                    // The confirmation comes back to onResultCallBack under the Popup tag, with
                    // this list as its result.
                    new Popup(getActivity(), this).showPopUpMensagemConfirmacao(getString(R.string.confirma_upload_imagem), photosList);
                } else {
                    new Popup(getActivity()).showPopUpMensagemErro(getString(R.string.foto_nao_selecionada));
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            Erro.showMensagemErro(getActivity(), getString(R.string.erro_imagem));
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

    /**
     * Passing a new Intent to replaceExtras swaps the activity intent's extras for that intent's,
     * so extras left by earlier screens are dropped. commitAllowingStateLoss lets the swap commit
     * even after the activity state is saved.
     */
    private void voltarPara() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Intent it = new Intent(getActivity(), MenuEventosFragment.class);
        getActivity().getIntent().replaceExtras(it);
        ft.replace(R.id.content_menu, new MenuEventosFragment(), Helper.getIdFragment());
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        // Uses the same navigation as the back arrow.
        voltarPara();
        return true;
    }

    /**
     * Appends without clearing, so each page adds to the items already shown.
     */
    private void setUrlImagens() {
        for(ItemImagem item : galeria.getImagens()) {
            listaImagens.add(item);
        }
    }

    @Override
    public void onResultCallBack(String tag, boolean wasSuccess, Object result) {
        try {
            if (wasSuccess && Login.class.getName().equals(tag)) {
                buscarImagens();
            } else if (wasSuccess && GaleriaTask.class.getName().equals(tag)) {
                galeria = (Galeria) result;
                setUrlImagens();
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                // The first successful page attaches the adapter; later pages only notify it of
                // the appended items.
                if (gvGaleria.getAdapter() == null) {
                    gvGaleria.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else if (GaleriaTask.class.getName().equals(tag)) {
                // A failed page hides the inline progress bar that buscarImagens showed.
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            } else if (wasSuccess && Popup.class.getName().equals(tag)) {
                // The Popup result is the photo list built in onActivityResult.
                List<String> photosList = (List<String>)result;
                uploadImagens(photosList);
            } else if (wasSuccess && UploadArquivoTask.class.getName().equals(tag)) {
                // Every finished upload calls back here. The gallery is reopened from its first
                // page (so no photo shows twice) only when ProgressDialogCustom reports no open
                // dialogs.
                if(ProgressDialogCustom.getInstance().getDialogCount() == 0) {
                    Helper.enviarParaGaleria(getActivity());
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
    }
}
