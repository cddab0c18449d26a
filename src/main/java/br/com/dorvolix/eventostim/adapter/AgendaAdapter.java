/*
 * Feeds an expandable list where each group is one day's ListaAtividade and each child is one
 * ItemAtividade of that day. Group rows show the day as an upper-cased "dd MMM" date plus an
 * expand or collapse indicator. Child rows show the activity's start and end times and its
 * description. Both kinds of row are reused through convertView, with a holder stored as the
 * view's tag so that view lookups run once per inflated row. The constructor keeps a reference to
 * the list it is given rather than a copy.
 */
package br.com.dorvolix.eventostim.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.model.ItemAtividade;
import br.com.dorvolix.eventostim.model.ListaAtividade;
import br.com.dorvolix.eventostim.util.Util;

import java.util.List;

public class AgendaAdapter extends BaseExpandableListAdapter
{
    private static final String TAG = AgendaAdapter.class.getSimpleName();
    /**
     * Group data: each element's getAtividades() list supplies that group's children, and both
     * levels are indexed directly by the positions the widget passes in.
     */
    private List<ListaAtividade> atividades;
    private Activity activity;
    /**
     * These holders are kept in fields but are only meaningful inside the current getGroupView or
     * getChildView call, and each call reassigns them before reading them.
     */
    private MyViewHolder holder;
    private MyViewHolderChild holderChild;


    public AgendaAdapter(List<ListaAtividade> atividades, Activity activity)
    {
        this.atividades = atividades;
        this.activity = activity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Indexes the group first, then the child within that group's own list, so a position out
        // of range at either level throws from List.get.
        return this.atividades.get(groupPosition).getAtividades().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids are unique only within a group, so the first child of every group gets id 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        ItemAtividade itemAtividade = (ItemAtividade) getChild(groupPosition, childPosition);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder is attached as the tag. Otherwise the cast assumes the recycled view was built by
        // this method.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_agenda_dia, parent, false);
            holderChild = new MyViewHolderChild(convertView);
            convertView.setTag(holderChild);
        }
        else
            holderChild = (MyViewHolderChild) convertView.getTag();

        // Builds the period text from hour and minute only; for example, a start at 09:00 and an
        // end at 10:30 gives "09:00 - 10:30".
        StringBuilder sb = new StringBuilder();
        sb.append(Util.getDateString(itemAtividade.getDataInicio(), "HH:mm"))
                .append(" - ")
                .append(Util.getDateString(itemAtividade.getDataFim(), "HH:mm"));

        holderChild.txtPeriodo.setText(sb);
        holderChild.txtDescricao.setText(itemAtividade.getDescricao());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return this.atividades.get(groupPosition).getAtividades().size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return this.atividades.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return this.atividades.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Group ids are the positions themselves.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ListaAtividade listaAtividade = (ListaAtividade) getGroup(groupPosition);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.item_agenda, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (MyViewHolder) convertView.getTag();

        // Formats the date as day plus abbreviated month, then upper-cases it; for example, day 5
        // with month text "mar" becomes "05 MAR".
        holder.txtData.setText(Util.getDateString(listaAtividade.getData(), "dd MMM").toUpperCase());

        // The indicator is set on every bind because a recycled row may come from a group in the
        // other state. An open group shows the collapse image and a closed group shows the expand
        // image.
        ImageView imgAtividade = convertView.findViewById(R.id.imagemIndicador);
        int idImagemIndicador = isExpanded ? R.mipmap.recolher_conteudo : R.mipmap.expandir_conteudo;
        imgAtividade.setImageResource(idImagemIndicador);

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * This holder and the one below extend RecyclerView.ViewHolder only to keep references to a
     * row's views, and this adapter never passes them to a RecyclerView.
     */
    private class MyViewHolderChild extends RecyclerView.ViewHolder
    {
        private TextView txtPeriodo;
        private TextView txtDescricao;

        public MyViewHolderChild(View view)
        {
            super(view);
            txtPeriodo = view.findViewById(R.id.periodo);
            txtDescricao = view.findViewById(R.id.descricao);
        }
    }

    private class MyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView txtData;

        public MyViewHolder(View view)
        {
            super(view);
            txtData = view.findViewById(R.id.data);
        }
    }
}
