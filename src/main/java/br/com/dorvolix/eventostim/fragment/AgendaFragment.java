/*
 * Lists the agenda of the event stored in DadosSessaoSingleton as an expandable list of
 * ListaAtividade groups with ItemAtividade children. After the login check, AgendaTask is started
 * with the selected event's id. Its result in onResultCallBack builds an AgendaAdapter, sets it on
 * the list and expands every group. Tapping a child puts that activity into the activity's intent
 * extras and replaces this fragment with AgendaDetalheFragment, which reads it back. The back
 * arrow and back key return to MenuEventosFragment.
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

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.Login;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.TitleBar;
import br.com.dorvolix.eventostim.adapter.AgendaAdapter;
import br.com.dorvolix.eventostim.model.ItemAtividade;
import br.com.dorvolix.eventostim.model.ListaAtividade;
import br.com.dorvolix.eventostim.task.AgendaTask;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;

import java.util.List;

public class AgendaFragment extends Fragment implements OnBackPressedListener, MyCallback {

    private static final String TAG = "AgendaFragment";
    private View view;
    private ExpandableListView lista;
    private AgendaAdapter adapter;
    private List<ListaAtividade> atividades;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.expandablelist_view, container, false);

            Helper.setNomeEventoNaNavigation(getActivity());
            TitleBar.setTitulo(getResources().getString(R.string.menu_agenda), view);

            lista = view.findViewById(R.id.lista);

            // Both listeners are attached before the login check, so they are in place even when
            // the view is returned early and the data arrives later through the Login result.
            itemAgendaListener();

            // realiza a ação de voltar
            voltarListener();

            // carrega tela de login se necessário
            if (!Helper.verificaClienteLogado(getActivity(), this)) return view;

            buscarAgenda();

        } catch (Exception ex) {
            ex.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }

        return view;
    }

    private void buscarAgenda() {
        // The event id comes from the session event that ConsultarEventosFragment stores when an
        // event is picked.
        new AgendaTask(getActivity(), this).execute(DadosSessaoSingleton.getInstance().getEventoSelecionado().getId());
    }

    private void itemAgendaListener() {
        lista.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, long id) {

                try {
                    // Positions index straight into the list returned by AgendaTask, the same list
                    // the adapter was built from, so group and child positions line up.
                    final ItemAtividade atividade = atividades.get(groupPosition).getAtividades().get(childPosition);

                    if (atividade != null) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        //choosing a fragment to send
                        ft.replace(R.id.content_menu, new AgendaDetalheFragment(), String.valueOf(Helper.getIdFragment()));

                        // The extra is added after replace but before commit; commit only
                        // schedules the transaction, so AgendaDetalheFragment's onCreateView runs
                        // later and finds it.
                        getActivity().getIntent().putExtra("atividade_selecionada", atividade);
                        ft.commit();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Erro.showMensagemErro(getActivity());
                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
    }

    private void expandAll() {
        // Reads the adapter's group count, so this must run only after the adapter is set, as
        // onResultCallBack does.
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++){
            lista.expandGroup(i);
        }
    }

    private void collapseAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++){
            lista.collapseGroup(i);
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
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Intent intent = new Intent(getActivity(), MenuEventosFragment.class);
        // A new Intent has no extras, so this clears all extras, including
        // "atividade_selecionada", before returning to the event menu.
        getActivity().getIntent().replaceExtras(intent);
        fragmentTransaction.replace(R.id.content_menu, new MenuEventosFragment(), Helper.getIdFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        voltarPara();

        return true;
    }

    @Override
	public void onResultCallBack(String nomeClasse, boolean sucesso, Object retorno) {
        if (sucesso && Login.class.getName().equals(nomeClasse)) {
            buscarAgenda();
        }else if (sucesso && AgendaTask.class.getName().equals(nomeClasse)) {
            // The returned object is cast to a list of ListaAtividade without a check; both the
            // adapter and the child click listener read this same list.
            atividades = (List<ListaAtividade>) retorno;

            adapter = new AgendaAdapter(atividades, getActivity());
            lista.setAdapter(adapter);

            expandAll();
        }
	}
}
