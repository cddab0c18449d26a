/*
 * Turns a list of InfoUteis entries into AdapterView rows that each pair a key with its
 * description. getView reuses a recycled row through the holder kept as its tag.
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
import br.com.dorvolix.eventostim.model.InfoUteis;

import java.util.List;

public class ListaInfoUteisAdapter extends BaseAdapter {

	private static final String TAG = "ListaInfoUteisAdapter";
	private List<InfoUteis> listaInfoUteis;
	private Activity activity;
	private MyViewHolder holder;

	public ListaInfoUteisAdapter(List<InfoUteis> listaInfoUteis, Activity activity){
		this.listaInfoUteis = listaInfoUteis;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.listaInfoUteis.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listaInfoUteis.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position returns the hash code of the whole list, so these ids do not tell rows
		// apart.
		return this.listaInfoUteis.hashCode();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater infaterLayout = activity.getLayoutInflater();

		if (view == null) {
			view = infaterLayout.inflate(R.layout.item_info_uteis, parent, false);
			holder = new MyViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (MyViewHolder)view.getTag();
		}

		InfoUteis infoUteis = this.listaInfoUteis.get(position);
		// A null entry sets nothing, so a recycled row goes on showing the key and description of
		// the entry it held before.
		if (infoUteis != null) {
			holder.txtChave.setText(infoUteis.getChave());
			holder.txtDescricao.setText(infoUteis.getDescricao());
		}

		return view;
	}

	private class MyViewHolder extends RecyclerView.ViewHolder{

		private TextView txtChave, txtDescricao;

		public MyViewHolder(View itemView) {
			super(itemView);
			this.txtChave = itemView.findViewById(R.id.chave);
			this.txtDescricao = itemView.findViewById(R.id.descricao);
		}
	}
}
