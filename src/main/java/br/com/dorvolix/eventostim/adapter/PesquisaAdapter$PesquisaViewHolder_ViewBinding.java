/*
 * Wires the five view fields of PesquisaAdapter.PesquisaViewHolder to children of an inflated item
 * view, and later clears them. The constructor looks up each id under source and casts the view to
 * the field's type. unbind drops the target and nulls every field, so it can succeed only once per
 * binding.
 */
package br.com.dorvolix.eventostim.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PesquisaAdapter$PesquisaViewHolder_ViewBinding implements Unbinder {
  private PesquisaAdapter.PesquisaViewHolder target;

  @UiThread
  public PesquisaAdapter$PesquisaViewHolder_ViewBinding(PesquisaAdapter.PesquisaViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: a missing id, or a view of another type, makes
    // Utils.findRequiredViewAsType fail with the quoted field name in its message.
    target.tituloPesquisa = Utils.findRequiredViewAsType(source, R.id.tituloPesquisa, "field 'tituloPesquisa'", TextView.class);
    target.listaPerguntas = Utils.findRequiredViewAsType(source, R.id.listaPerguntas, "field 'listaPerguntas'", RecyclerView.class);
    target.botaoResponder = Utils.findRequiredViewAsType(source, R.id.botaoResponder, "field 'botaoResponder'", Button.class);
    // This field is bound to R.id.mensagem, an id that does not match the field's name.
    target.mensagemPesquisaRespondida = Utils.findRequiredViewAsType(source, R.id.mensagem, "field 'mensagemPesquisaRespondida'", TextView.class);
    target.expandColapse = Utils.findRequiredViewAsType(source, R.id.expandColapse, "field 'expandColapse'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PesquisaAdapter.PesquisaViewHolder target = this.target;
    // A second call throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tituloPesquisa = null;
    target.listaPerguntas = null;
    target.botaoResponder = null;
    target.mensagemPesquisaRespondida = null;
    target.expandColapse = null;
  }
}
