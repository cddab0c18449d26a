/*
 * Turns a list of GuiaDestinoItemDetalhe entries into AdapterView rows, each showing the entry's
 * title, address and description. getView inflates item_guia_destino_detalhe only when no recycled
 * view is passed and reads the child views back from the holder kept in the view's tag. No
 * exception is caught here, so a failure while filling a row reaches the caller.
 */
package br.com.dorvolix.eventostim.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.model.GuiaDestinoItemDetalhe;

import java.util.List;

public class GuiaDestinoDetalheAdapter extends BaseAdapter {

    private static final String TAG = "GuiaDestinoAdapter";

    private List<GuiaDestinoItemDetalhe> lista;
    private Activity activity;
    private MyViewHolder holder;

    public GuiaDestinoDetalheAdapter(List<GuiaDestinoItemDetalhe> lista, Activity activity) {
        this.lista = lista;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.lista.size();
    }

    @Override
    public Object getItem(int position) {
        return this.lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position returns the hash code of the whole list, so these ids do not tell rows
        // apart.
        return this.lista.hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater infaterLayout;

            infaterLayout = activity.getLayoutInflater();

            // A recycled row already holds its holder as its tag, so the three findViewById
            // lookups run once per row view.
            if (view == null) {
                view = infaterLayout.inflate(R.layout.item_guia_destino_detalhe, parent, false);
                holder = new MyViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MyViewHolder) view.getTag();
            }

            GuiaDestinoItemDetalhe guiaDestino = this.lista.get(position);
            // All three texts are set on every call, so nothing from the entry a recycled row
            // showed before is left on screen.
            holder.txtTitulo.setText(guiaDestino.getTitulo());
            holder.txtEndereco.setText(guiaDestino.getEndereco());
            holder.txtDescricao.setText(guiaDestino.getDescricao());

        return view;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {


        private TextView txtTitulo, txtEndereco, txtDescricao;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.txtTitulo = itemView.findViewById(R.id.titulo);
            this.txtEndereco = itemView.findViewById(R.id.endereco);
            this.txtDescricao = itemView.findViewById(R.id.descricao);
        }
    }
}
