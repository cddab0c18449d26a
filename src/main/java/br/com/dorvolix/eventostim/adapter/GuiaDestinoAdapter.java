/*
 * Turns a list of GuiaDestino entries into AdapterView rows, each showing the entry's title and an
 * icon. getView reuses a recycled row when it is given one, keeping the row's child views in a
 * holder stored as the view's tag. It then picks the icon by converting the entry's image name to
 * an ImagensGuiaDestinosEnum and switching on that enum's id.
 */
package br.com.dorvolix.eventostim.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.model.GuiaDestino;
import br.com.dorvolix.eventostim.util.ImagensGuiaDestinosEnum;

import java.util.List;

public class GuiaDestinoAdapter extends BaseAdapter {

    private static final String TAG = "GuiaDestinoAdapter";

    private List<GuiaDestino> lista;
    private Activity activity;
    private MyViewHolder holder;

    public GuiaDestinoAdapter(List<GuiaDestino> lista, Activity activity) {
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

        try {

            infaterLayout = activity.getLayoutInflater();

            // A recycled view already carries the holder set as its tag below, so findViewById
            // runs once per row view rather than on every call.
            if (view == null) {
                view = infaterLayout.inflate(R.layout.item_guia_destino, parent, false);
                holder = new MyViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MyViewHolder) view.getTag();
            }

            GuiaDestino guiaDestino = this.lista.get(position);
            holder.txtTitulo.setText(guiaDestino.getTitulo());

            // Ids 0 to 4 each pick one mipmap icon; any other id sets nothing, so a recycled row
            // keeps the icon it showed before.
            switch (ImagensGuiaDestinosEnum.getEnumPeloNome(guiaDestino.getNomeImagem()).getId()) {
                case 0:
                    holder.imagem.setImageResource(R.mipmap.guia_dicas);
                    break;
                case 1:
                    holder.imagem.setImageResource(R.mipmap.guia_info);
                    break;
                case 2:
                    holder.imagem.setImageResource(R.mipmap.guia_onde_ir);
                    break;
                case 3:
                    holder.imagem.setImageResource(R.mipmap.guia_pontos_turisticos);
                    break;
                case 4:
                    holder.imagem.setImageResource(R.mipmap.guia_restaurantes);
                    break;
            }

        } catch (Exception e) {
            // Any exception while filling the row is only printed, and the view is returned with
            // whatever was set before the failure.
            e.printStackTrace();
        }

        return view;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {


        private TextView txtTitulo;
        private ImageView imagem;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.txtTitulo = itemView.findViewById(R.id.titulo);
            this.imagem = itemView.findViewById(R.id.imagem);
        }
    }
}
