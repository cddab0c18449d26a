/*
 * Binds the fragment's lista field to the lista view of the inflated layout, and clears it again
 * on unbind. A second unbind throws, because the first one sets target to null.
 */
package br.com.dorvolix.eventostim.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.dorvolix.eventostim.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PesquisaFragment_ViewBinding implements Unbinder {
  private PesquisaFragment target;

  @UiThread
  public PesquisaFragment_ViewBinding(PesquisaFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the layout lacks a RecyclerView with this id.
    target.lista = Utils.findRequiredViewAsType(source, R.id.lista, "field 'lista'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PesquisaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lista = null;
  }
}
