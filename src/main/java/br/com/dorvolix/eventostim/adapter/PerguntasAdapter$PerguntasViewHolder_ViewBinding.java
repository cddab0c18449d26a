/*
 * Binds the views of a PerguntasAdapter question row to the holder's fields, and unbind clears
 * them again. The question text view is required, while the open-answer text and the options group
 * are optional, so a row layout needs only the one that fits its question type.
 */
package br.com.dorvolix.eventostim.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.dorvolix.eventostim.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PerguntasAdapter$PerguntasViewHolder_ViewBinding implements Unbinder {
  private PerguntasAdapter.PerguntasViewHolder target;

  @UiThread
  public PerguntasAdapter$PerguntasViewHolder_ViewBinding(PerguntasAdapter.PerguntasViewHolder target, View source) {
    this.target = target;

    target.pergunta = Utils.findRequiredViewAsType(source, R.id.pergunta, "field 'pergunta'", TextView.class);
    target.resposta = Utils.findOptionalViewAsType(source, R.id.respostaAberta, "field 'resposta'", TextView.class);
    target.opcoesResposta = Utils.findOptionalViewAsType(source, R.id.radioOpcoesResposta, "field 'opcoesResposta'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PerguntasAdapter.PerguntasViewHolder target = this.target;
    // A second unbind finds the target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pergunta = null;
    target.resposta = null;
    target.opcoesResposta = null;
  }
}
