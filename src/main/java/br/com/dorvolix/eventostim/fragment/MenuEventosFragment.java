/*
 * Builds the event menu. Each of seven sections (agenda, inbox, info uteis, mural, galeria, guia
 * destinos, pesquisa) has an icon and a label, and both get a click listener calling the same
 * Helper navigation method, so tapping either opens the same screen. There is no data loading and
 * no callback. The back press leaves for the home screen.
 */
package br.com.dorvolix.eventostim.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;

public class MenuEventosFragment extends Fragment implements OnBackPressedListener {

    private static final String TAG = "MenuEventosFragment";
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Here is where we are going to inflate the layout for the
            // current fragment. Inflate means to render or show the view.
            view = inflater.inflate(R.layout.fragment_menu_eventos, container, false);

            // The listener setters run in sequence inside one try, so a failure in one, such as
            // findViewById returning null for a missing id, stops the rest. The error is shown by
            // Erro and the view is still returned.
            Helper.setNomeEventoNaNavigation(getActivity());
            setAgendaListener();
            setInboxListener();
            setInfoUteisListener();
            setMuralListener();
            setGaleriaListener();
            setGuiaDestinoListener();
            setPesquisaListener();
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(getActivity());
        }
        return view;
    }

    /**
     * Mural icon and label both call enviarParaMural with the current activity.
     */
    private void setMuralListener() {
        ImageView mural = view.findViewById(R.id.mural);
        mural.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaMural(getActivity());
            }
        });
        TextView labelMural = view.findViewById(R.id.labelMural);
        labelMural.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaMural(getActivity());
            }
        });
    }

    /**
     * Info uteis icon and label both lead to the same screen; that screen's back press returns
     * here.
     */
    private void setInfoUteisListener() {
        ImageView infoUteis = view.findViewById(R.id.infoUteis);
        infoUteis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaInfoUteis(getActivity());
            }
        });
        TextView labelInfoUteis = view.findViewById(R.id.labelInfoUteis);
        labelInfoUteis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaInfoUteis(getActivity());
            }
        });
    }

    /**
     * The agenda icon and its label each get a separate listener with the same action.
     */
    private void setAgendaListener() {
        ImageView agenda = view.findViewById(R.id.agenda);
        agenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaAgenda(getActivity());
            }
        });

        TextView labelAgenda = view.findViewById(R.id.labelAgenda);
        labelAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaAgenda(getActivity());
            }
        });
    }

    /**
     * Inbox icon and label open the inbox list; that list's back press comes back to this menu.
     */
    private void setInboxListener() {
        ImageView inbox = view.findViewById(R.id.inbox);
        inbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaInbox(getActivity());
            }
        });
        TextView labelInbox = view.findViewById(R.id.labelInbox);
        labelInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaInbox(getActivity());
            }
        });
    }

    /**
     * Other screens go back to this menu, but back here goes one level further to home, and the
     * press is consumed.
     */
    @Override
    public boolean onBackPressed() {
        Helper.enviarParaHome(getActivity());
        return true;
    }

    /**
     * Galeria icon and label share the same navigation call.
     */
    private void setGaleriaListener() {
        ImageView galeria = view.findViewById(R.id.galeria);
        galeria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaGaleria(getActivity());
            }
        });
        TextView labelGaleria = view.findViewById(R.id.labelGaleria);
        labelGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaGaleria(getActivity());
            }
        });
    }

    /**
     * Guia destinos icon and label both call enviarParaGuiaDestinos.
     */
    private void setGuiaDestinoListener() {
        ImageView guiaDestinos = view.findViewById(R.id.guiaDestinos);
        guiaDestinos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaGuiaDestinos(getActivity());
            }
        });
        TextView labelGuiaDestinos = view.findViewById(R.id.labelGuiaDestinos);
        labelGuiaDestinos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaGuiaDestinos(getActivity());
            }
        });
    }

    /**
     * Pesquisa icon and label both call enviarParaPesquisa; this setter runs last in onCreateView,
     * so a failure in any earlier setter leaves it unset.
     */
    private void setPesquisaListener() {
        ImageView pesquisa = view.findViewById(R.id.pesquisa);
        pesquisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaPesquisa(getActivity());
            }
        });
        TextView labelPesquisa = view.findViewById(R.id.labelPesquisa);
        labelPesquisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.enviarParaPesquisa(getActivity());
            }
        });
    }
}
