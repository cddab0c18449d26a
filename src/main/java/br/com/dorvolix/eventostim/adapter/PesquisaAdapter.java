/*
 * Shows a list of Pesquisa items as expandable cards in a RecyclerView. onBindViewHolder hands
 * each item to its view holder, which sets the title, a nested PerguntasAdapter for the questions,
 * and the click handlers. The expanded flag is stored on the Pesquisa itself, so the open or
 * closed state survives recycling and rebinding. The answer button passes the item and its adapter
 * position to OnClickResponderPesquisa. marcarPesquisaComoRespondida flags the item at a position
 * as answered, collapses it and redraws that row.
 */
package br.com.dorvolix.eventostim.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.callbacks.actions.pesquisa.OnClickResponderPesquisa;
import br.com.dorvolix.eventostim.model.Pergunta;
import br.com.dorvolix.eventostim.model.Pesquisa;
import br.com.dorvolix.eventostim.task.DownloadFotoTask;
import br.com.dorvolix.eventostim.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class PesquisaAdapter extends RecyclerView.Adapter<PesquisaAdapter.PesquisaViewHolder> implements MyCallback {

    /**
     * The caller's list is kept without a copy. getItemCount treats null as empty, but
     * onBindViewHolder and marcarPesquisaComoRespondida index it directly, so the position must be
     * in range.
     */
    private List<Pesquisa> listaPesquisa;
    private Context context;
    private OnClickResponderPesquisa onClickResponderPesquisa;
    private FragmentActivity activity;

    public PesquisaAdapter(List<Pesquisa> listaPesquisa, FragmentActivity activity, Context context, OnClickResponderPesquisa onClickResponderPesquisa) {
        this.listaPesquisa = listaPesquisa;
        this.activity = activity;
        this.context = context;
        this.onClickResponderPesquisa = onClickResponderPesquisa;
    }

    @Override
    public PesquisaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.item_pesquisa_card, parent, false);
        return new PesquisaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PesquisaViewHolder holder, int position) {
        Pesquisa pesquisa = listaPesquisa.get(position);
        holder.bind(pesquisa);

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return listaPesquisa == null ? 0 : listaPesquisa.size();
    }

    @Override
    public void onResultCallBack(String originType, boolean success, Object result) {
        if (success && DownloadFotoTask.class.getName().equals(originType)) {
            ImageView imageView = (ImageView) result;
            imageView = new ImageView(activity);
            imageView.setMaxHeight(15);

        }
    }

    /**
     * The class is inner, not static, so bind can reach the outer adapter's context, activity and
     * onClickResponderPesquisa.
     */
    class PesquisaViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tituloPesquisa)
        TextView tituloPesquisa;
        @BindView(R.id.listaPerguntas)
        RecyclerView listaPerguntas;
        @BindView(R.id.botaoResponder)
        Button botaoResponder;
        @BindView(R.id.mensagem)
        TextView mensagemPesquisaRespondida;
        @BindView(R.id.expandColapse)
        ImageView expandColapse;


        public PesquisaViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final Pesquisa pesquisa) {

            if (pesquisa != null) {

                List<Pergunta> perguntas = pesquisa.getPerguntas();

                // Only a non-null item with at least one question gets its views set up.
                if (perguntas != null && perguntas.size() > 0) {
                    this.tituloPesquisa.setText(pesquisa.getTitulo());
                    this.listaPerguntas.setAdapter(new PerguntasAdapter(perguntas, context, activity));
                    // The title and the arrow icon toggle the same item. Each click reads the
                    // item's expanded flag at that moment.
                    this.tituloPesquisa.setOnClickListener(view -> toogle(pesquisa));
                    this.expandColapse.setOnClickListener(view -> toogle(pesquisa));

                    // An answered survey gets the default text color, shows the message and hides
                    // the button. setVisibilityPesquisa then leaves the button alone for it.
                    if (pesquisa.isJaRespondida()) {

                        tituloPesquisa.setTextColor(Utils.getColor(R.color.corTextoPadrao, context));
                        mensagemPesquisaRespondida.setVisibility(View.VISIBLE);
                        botaoResponder.setVisibility(View.GONE);

                    } else {
                        tituloPesquisa.setTextColor(Utils.getColor(R.color.corAzul, context));
                        mensagemPesquisaRespondida.setVisibility(View.GONE);
                        // getAdapterPosition is read at click time, not at bind time, so the
                        // position passed on reflects any inserts or moves since binding.
                        botaoResponder.setOnClickListener(view -> onClickResponderPesquisa.responderPesquisa(pesquisa, getAdapterPosition()));
                    }

                    // The stored expanded flag is applied after the answered branch, so the
                    // visibility of the list, and of the button for unanswered items, matches it.
                    setVisbilityPesquisa(pesquisa);

                }
            }
            Log.d("AdapterPosition: ", getAdapterPosition() + "");
        }

        private void setVisbilityPesquisa(Pesquisa pesquisa) {
            if (pesquisa.isExpanded())
                expand(pesquisa);
            else
                collapse(pesquisa);

        }


        /**
         * Flips the item's expanded state. setVisibilityPesquisa writes the new state onto the
         * Pesquisa, so the next bind restores it.
         */
        private void toogle(Pesquisa pesquisa) {

            if (pesquisa.isExpanded())
                collapse(pesquisa);
            else
                expand(pesquisa);

        }

        private void expand(Pesquisa pesquisa) {
            setVisibilityPesquisa(pesquisa, View.VISIBLE, R.mipmap.recolher_conteudo, true);
        }

        private void collapse(Pesquisa pesquisa) {
            setVisibilityPesquisa(pesquisa, View.GONE, R.mipmap.expandir_conteudo, false);
        }

        /**
         * Shows or hides the question list, swaps the arrow image and records the state. For
         * example, expand passes VISIBLE, R.mipmap.recolher_conteudo and true, while collapse
         * passes GONE, R.mipmap.expandir_conteudo and false.
         */
        private void setVisibilityPesquisa(Pesquisa pesquisa, int visibilityPesquisa, int resIdImage, boolean expanded) {
            listaPerguntas.setVisibility(visibilityPesquisa);
            expandColapse.setImageResource(resIdImage);
            pesquisa.setExpanded(expanded);
            // The answer button follows the list's visibility only while the survey is unanswered.
            // An answered item keeps the GONE set in bind.
            if (!pesquisa.isJaRespondida())
                botaoResponder.setVisibility(visibilityPesquisa);
        }
    }

    /**
     * Sets jaRespondida to true and expanded to false on the item at position. notifyItemChanged
     * then rebinds the row, so it shows the answered message, hides the button and appears
     * collapsed.
     */
    public void marcarPesquisaComoRespondida(int position) {
        Pesquisa pesquisa = listaPesquisa.get(position);
        pesquisa.setJaRespondida(true);
        pesquisa.setExpanded(false);
        notifyItemChanged(position);
    }
}
