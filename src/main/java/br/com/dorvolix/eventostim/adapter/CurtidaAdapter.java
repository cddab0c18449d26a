/*
 * Shows a list of Curtida entries in a RecyclerView, one row per entry with the user's name. Rows
 * are inflated from item_curtida, and ButterKnife binds the row's TextView in the holder's
 * constructor. onBindViewHolder then copies the name of the entry at that position into it.
 */
package br.com.dorvolix.eventostim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.model.Curtida;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class CurtidaAdapter extends RecyclerView.Adapter<CurtidaAdapter.CurtidaViewHolder>
{
    private List<Curtida> curtidas;
    private Context context;

    public CurtidaAdapter(List<Curtida> curtidas, Context context)
    {
        this.curtidas = curtidas;
        this.context = context;
    }

    @Override
    public CurtidaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new CurtidaViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_curtida, parent, false));
    }

    @Override
    public void onBindViewHolder(CurtidaViewHolder holder, int position)
    {
        holder.bind(this.curtidas.get(position));
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so no rows are created and onBindViewHolder is never
        // reached with it.
        return this.curtidas == null ? 0 : this.curtidas.size();
    }

    class CurtidaViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.nomeUsuarioCurtiu)
        TextView nomeUsuario;

        public CurtidaViewHolder(View itemView)
        {
            super(itemView);
            // Fills nomeUsuario from its @BindView annotation, and this must run before bind,
            // which reads that field.
            ButterKnife.bind(this, itemView);
        }

        public void bind(Curtida curtida)
        {
            // Sets the text on every bind, so a reused row always shows the entry currently at its
            // position.
            nomeUsuario.setText(curtida.getNome());
        }
    }
}
