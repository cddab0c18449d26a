/*
 * Shows a survey's questions in a RecyclerView and writes the user's answers back into the
 * Pergunta objects. getItemViewType turns each question's type into a TiposPerguntaEnum id, and
 * onCreateViewHolder uses that id to inflate either the multiple-choice row or the open-answer
 * row. The holder's bind fills whichever of the radio group or the answer field that row has.
 * Closed answers are stored as the chosen option id, in text form, when a button is clicked; open
 * answers are stored on every text change; questions already marked answered are shown locked.
 */
package br.com.dorvolix.eventostim.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.model.OpcaoResposta;
import br.com.dorvolix.eventostim.model.Pergunta;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.TiposPerguntaEnum;
import br.com.dorvolix.eventostim.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PerguntasAdapter extends RecyclerView.Adapter<PerguntasAdapter.PerguntasViewHolder> {

    private List<Pergunta> perguntas = new ArrayList<Pergunta>();
    private final FragmentActivity activity;
    private Context context;

    public PerguntasAdapter(List<Pergunta> perguntas, Context context, FragmentActivity activity) {
        this.activity = activity;
        // The adapter keeps its own copy of the questions; a null list leaves it empty.
        if (perguntas != null)
            this.perguntas.addAll(perguntas);
        this.context = context;
    }

    @Override
    public PerguntasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Only the two closed types, with or without images, get the radio-group layout; every
        // other type gets the open-answer layout.
        if (viewType == TiposPerguntaEnum.RESPOSTA_FECHADA_COM_IMAGEM.getId() || viewType == TiposPerguntaEnum.RESPOSTA_FECHADA.getId()) {
            view = LayoutInflater.from(context).inflate(R.layout.item_pergunta_multipla_escolha, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_pergunta_aberta, parent, false);
        }

        return new PerguntasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PerguntasViewHolder holder, int position) {

        Pergunta pergunta = perguntas.get(position);

        holder.bind(pergunta);
    }

    @Override
    public int getItemCount() {
        return perguntas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType that onCreateViewHolder receives for this row.
        return TiposPerguntaEnum.getEnumPeloTipo(perguntas.get(position).getTipoPergunta()).getId();
    }

    class PerguntasViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.pergunta)
        TextView pergunta;

        @Nullable
        @BindView(R.id.radioOpcoesResposta)
        RadioGroup opcoesResposta;

        @Nullable
        @BindView(R.id.respostaAberta)
        TextView resposta;

        /**
         * The watcher this holder last added to resposta, removed when the holder is bound again.
         */
        private TextWatcher respostaWatcher;

        public PerguntasViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Pergunta pergunta) {

            this.pergunta.setText(pergunta.getTitulo());
            this.pergunta.setTag(pergunta.getPerguntaId());

            setRadioOpcoesResposta(pergunta, opcoesResposta);
            configurarRespostaAberta(pergunta);
            // The new watcher is added only after the stored answer is shown, so setting that text
            // does not fire it.
            setRespostaAbertaListener(pergunta);
        }

        private void configurarRespostaAberta(Pergunta pergunta) {

            if (resposta != null) {
                // A reused holder still carries the watcher of the question it showed before. It
                // goes first, so showing this question's answer does not overwrite that one.
                resposta.removeTextChangedListener(respostaWatcher);
                // Each question shows its own answer; only an answered one is locked.
                resposta.setText(pergunta.getRespostaAberta());
                resposta.setEnabled(!pergunta.isRespondida());
            }
        }

        private void setRespostaAbertaListener(Pergunta pergunta) {

            if (resposta != null)
                resposta.addTextChangedListener(respostaWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        pergunta.setRespostaAberta(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
        }

        private void setRadioOpcoesResposta(Pergunta pergunta, RadioGroup opcoesResposta) {

            if (opcoesResposta != null) {
                List<OpcaoResposta> opcoes = pergunta.getOpcoesResposta();
                // Clears the buttons and images left by the question this holder showed before, so
                // options do not pile up across rebinds.
                opcoesResposta.removeAllViews();

                for (int i = 0; i < opcoes.size(); i++) {
                    setRadioGroup(pergunta, opcoesResposta, opcoes, i);
                }
            }
        }

        private void setRadioGroup(Pergunta pergunta, RadioGroup opcoesResposta, List<OpcaoResposta> opcoes, int i) {

            RadioButton rdbtn = new RadioButton(context);
            OpcaoResposta opcaoResposta = opcoes.get(i);

            rdbtn.setText(opcaoResposta.getTitulo());
            rdbtn.setTextSize(15);
            rdbtn.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TIMSans-Regular.ttf"));
            rdbtn.setTextColor(Utils.getColor(R.color.corTextoPadrao, context));

            // The option id is narrowed from long to int to become the button's view id, which
            // RadioGroup uses to keep one button checked; an option id of 42 gives button id 42,
            // and a click stores "42" as the closed answer.
            int id = (int) opcaoResposta.getOpcaoId();
            rdbtn.setId(id);

            Utils.setDrawable(rdbtn, context);

            rdbtn.setOnClickListener(view -> pergunta.setRespostaFechada(String.valueOf(id)));

            if (pergunta.isRespondida()) {

                // For an answered question the stored closed answer must be numeric text, or
                // parseLong throws NumberFormatException; the button whose id matches it is
                // checked, and every button is disabled so the answer cannot change.
                long respostaId = Long.parseLong(pergunta.getRespostaFechada());
                if (respostaId == id)
                    rdbtn.setChecked(true);

                rdbtn.setEnabled(false);
            }

            // Each button is added before its image, so an option's image sits directly below its
            // own button in the group.
            opcoesResposta.addView(rdbtn);

            configurarImagemOpcao(opcoesResposta, opcaoResposta, id);
        }

        private void configurarImagemOpcao(RadioGroup opcoesResposta, OpcaoResposta opcaoResposta, int id) {

            String opcaoImagemURL = opcaoResposta.getOpcaoImagemURL();

            if (opcaoImagemURL != null && !opcaoImagemURL.isEmpty()) {

                ImageView image = new ImageView(context);

                // Adding the image first makes the RadioGroup give it default
                // RadioGroup.LayoutParams; before this call getLayoutParams returns null, and the
                // cast and field writes below would fail.
                opcoesResposta.addView(image);

                RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) image.getLayoutParams();
                lp.gravity = Gravity.LEFT;

                // Margins and heights are in pixels: KitKat and newer get a 130 start margin and a
                // 740 height, and versions below API 17, which have no setMarginStart, set
                // leftMargin instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    lp.setMarginStart(130);
                    lp.height = 740;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.setMarginStart(30);
                    lp.height = Constantes.ALTURA_IMAGEM_PESQUISA_KITKAT_ABAIXO;
                } else {
                    lp.leftMargin = 30;
                    lp.height = Constantes.ALTURA_IMAGEM_PESQUISA_KITKAT_ABAIXO;
                }

                image.setLayoutParams(lp);
                // With the height fixed, adjustViewBounds lets the width follow the image's aspect
                // ratio.
                image.setAdjustViewBounds(true);
                ImageLoader.getInstance().displayImage(opcaoImagemURL, image);
                // Tapping the image opens it full screen through Helper, passing its URL and the
                // option id.
                image.setOnClickListener(view -> Helper.exibirEmFullScreen(activity, PesquisaAdapter.class.getName(), opcaoImagemURL, Constantes.IMAGEM_FULL_SCREEN, null, id, false));
            }
        }
    }
}
