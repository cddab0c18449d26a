/*
 * Binds and clears the name TextView of a CurtidaViewHolder. The constructor finds the view by id
 * in the row and stores it on the holder, and unbind drops both the holder reference and that
 * field.
 */
package br.com.dorvolix.eventostim.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import br.com.dorvolix.eventostim.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CurtidaAdapter$CurtidaViewHolder_ViewBinding implements Unbinder
{
    private CurtidaAdapter.CurtidaViewHolder target;

    @UiThread
    public CurtidaAdapter$CurtidaViewHolder_ViewBinding(CurtidaAdapter.CurtidaViewHolder target, View source)
    {
        this.target = target;

        // Throws if the row lacks this id or the view is not a TextView, and the quoted string
        // names the field in that error.
        target.nomeUsuario = Utils.findRequiredViewAsType(source, R.id.nomeUsuarioCurtiu, "field 'nomeUsuario'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        CurtidaAdapter.CurtidaViewHolder target = this.target;
        // A second unbind fails here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nomeUsuario = null;
    }
}
