/*
 * Turns a list of Inbox messages into AdapterView rows, each showing title, description and
 * publication date. getView reuses a recycled row through the holder kept as its tag, and formats
 * the date with Util.getDateString.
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
import br.com.dorvolix.eventostim.model.Inbox;
import br.com.dorvolix.eventostim.util.Util;

import java.util.List;

public class ListaInboxAdapter extends BaseAdapter {

    private static final String TAG = "ListaInboxAdapter";

    private List<Inbox> listaInbox;
	private Activity activity;
	private MyViewHolder holder;

	public ListaInboxAdapter(List<Inbox> listaInbox, Activity activity){
		this.listaInbox = listaInbox;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.listaInbox.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listaInbox.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position returns the hash code of the whole list, so these ids do not tell rows
		// apart.
		return this.listaInbox.hashCode();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater infaterLayout = activity.getLayoutInflater();

		// A recycled row already carries its holder, so the child views are looked up only when a
		// new row is inflated.
		if (view == null) {
			view = infaterLayout.inflate(R.layout.item_inbox, parent, false);
			holder = new MyViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (MyViewHolder)view.getTag();
		}

        Inbox inbox = this.listaInbox.get(position);

		holder.txtTitulo.setText(inbox.getTitulo());
		holder.txtDescricao.setText(inbox.getDescricao());
		// The pattern prints two-digit day, month and year, then hours on a 24-hour clock and
		// minutes.
		holder.txtDataPublicacao.setText(Util.getDateString(inbox.getDataPublicacao(), "dd/MM/yy HH:mm"));

		return view;
	}

	private class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView txtDataPublicacao, txtTitulo, txtDescricao;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.txtDataPublicacao = itemView.findViewById(R.id.data);
            this.txtTitulo = itemView.findViewById(R.id.titulo);
            this.txtDescricao = itemView.findViewById(R.id.descricao);
        }
    }
}
