/*
 * Shows a static contact screen: it sets the event name in the navigation, the title bar text and
 * the back arrow, and starts no data request. Going back, by arrow or back key, clears the
 * activity's intent extras first. It then leads to MenuEventosFragment when DadosSessaoSingleton
 * holds a selected event, and to ConsultarEventosFragment otherwise.
 */
package br.com.dorvolix.eventostim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;

/**
 * Implements MyCallback with an empty onResultCallBack, so any result delivered here is ignored.
 */
public class FaleConoscoFragment extends Fragment implements OnBackPressedListener, MyCallback {

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {

            view = inflater.inflate(R.layout.fragment_fale_conosco, container, false);

            Helper.setNomeEventoNaNavigation(getActivity());
            TitleBar.setTitulo(getResources().getString(R.string.menu_fale_conosco), view);

            // realiza a ação de voltar
            voltarListener();

        } catch (Exception ex) {
            ex.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }

        return view;
    }

    /**
     * Always returns true, after starting the same navigation as the back arrow.
     */
    @Override
    public boolean onBackPressed() {
        voltarPara();

        return true;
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

        // The session event decides the target: with an event the user returns to that event's
        // menu, without one to the event list.
        if(DadosSessaoSingleton.getInstance().getEventoSelecionado() != null) {
            Intent intent = new Intent(getActivity(), MenuEventosFragment.class);
            getActivity().getIntent().replaceExtras(intent);
            fragmentTransaction.replace(R.id.content_menu, new MenuEventosFragment(), Helper.getIdFragment());
        } else {
            Intent intent = new Intent(getActivity(), ConsultarEventosFragment.class);
            getActivity().getIntent().replaceExtras(intent);
            fragmentTransaction.replace(R.id.content_menu, new ConsultarEventosFragment(), Helper.getIdFragment());
        }
        // One commit serves both branches; commitAllowingStateLoss applies the replacement even
        // after the activity has saved its state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onResultCallBack(String nomeClasse, boolean sucesso, Object retorno) {

    }
}
