/*
 * Shows the event's list of destination guide items and opens the detail screen for the one
 * tapped. The list is fetched once by GuiaDestinoTask, with no paging, and each successful result
 * gets a new adapter. A tap stores the chosen GuiaDestino in the activity intent extra
 * "guiaDestinosSelecionado", which GuiaDestinoDetalheFragment reads, and swaps that fragment in.
 * Going back returns to MenuEventosFragment.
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
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.adapter.GuiaDestinoAdapter;
import br.com.dorvolix.eventostim.model.GuiaDestino;
import br.com.dorvolix.eventostim.task.GuiaDestinoTask;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;

import java.util.List;

public class GuiaDestinoFragment extends Fragment implements OnBackPressedListener, MyCallback {

    private static final String TAG = "GuiaDestinoFragment";
    private View view;
    private ListView lista;
    /**
     * Stays null until GuiaDestinoTask succeeds; the click listener reads it, but rows to click on
     * exist only once it is set.
     */
    private GuiaDestinoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = inflater.inflate(R.layout.list_view, container, false);
            Helper.setNomeEventoNaNavigation(getActivity());
            TitleBar.setTitulo(getResources().getString(R.string.menu_guia_destinos), view);
            voltarListener();
            lista = view.findViewById(R.id.lista);
            // The listener is attached before any data exists and reads the adapter only when an
            // item is clicked.
            setListaListener();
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

    private void buscarLista() {
        new GuiaDestinoTask(getActivity(), this).execute();
    }

    private void setListaListener() {
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    GuiaDestino itemSelecionado = (GuiaDestino) adapter.getItem(position);
                    if(itemSelecionado != null) {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // The extra is set before commit, and the detail fragment reads it in its
                        // onCreateView, which runs after the commit.
                        ft.replace(R.id.content_menu, new GuiaDestinoDetalheFragment(), String.valueOf(Helper.getIdFragment()));
                        getActivity().getIntent().putExtra("guiaDestinosSelecionado", itemSelecionado);
                        ft.commit();
                    }
                } catch (Exception err){
                    err.printStackTrace();
                    Erro.showMensagemErro(getActivity());
                }
            }
        });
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
     * Replacing the extras with those of a new Intent clears the stored selection along with any
     * other extras.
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
        voltarPara();
        return true;
    }

    @Override
    public void onResultCallBack(String tag, boolean wasSuccess, Object result) {
        // Runs the fetch that was held back in onCreateView until the client logged in.
        if (wasSuccess && Login.class.getName().equals(tag)) {
            buscarLista();
        } else if (wasSuccess && GuiaDestinoTask.class.getName().equals(tag)) {
            List<GuiaDestino> listaDestino = (List<GuiaDestino>)result;
            // Each successful load builds a new adapter, so a repeated fetch replaces the list
            // rather than adding to it.
            adapter = new GuiaDestinoAdapter(listaDestino, getActivity());
            lista.setAdapter(adapter);
        }
    }
}
