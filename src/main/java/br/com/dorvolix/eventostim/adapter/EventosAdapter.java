/*
 * Renders a list of Evento rows styled by the event's group: in progress, upcoming or finished.
 * getView reuses or inflates an item_evento row and applies the group's colours, icons and
 * optional header through setGrupoEvento. It then either fills in the title, description and start
 * date or, when the title is null or empty, turns the row into a message-only placeholder with
 * zero padding. The helper methods all act on the holder field set by the current getView call, so
 * they are only meaningful inside it.
 */
package br.com.dorvolix.eventostim.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.model.Evento;
import br.com.dorvolix.eventostim.util.GrupoEventoEnum;
import br.com.dorvolix.eventostim.util.Util;

import java.util.List;

public class EventosAdapter extends BaseAdapter
{
    /**
     * Shared by the helper methods below, and getView assigns it before calling any of them.
     */
    private MyViewHolder holder;
    private List<Evento> eventos;
    private Activity activity;

    public EventosAdapter(List<Evento> eventos, Activity activity)
    {
        this.eventos = eventos;
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return this.eventos.size();
    }

    @Override
    public Object getItem(int i)
    {
        return this.eventos.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return this.eventos.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.item_evento, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
           holder = (MyViewHolder) convertView.getTag();


        Evento evento = eventos.get(position);

        // Runs before the title check so that colours, icons and the header are reset on every
        // bind, since a recycled row keeps whatever the previous event set. For a placeholder row,
        // setMensagem then hides the header again.
        setGrupoEvento(evento);

        // An event whose title is null or "" becomes a placeholder that shows only the message
        // view.
        if (evento.getTitulo() == null || evento.getTitulo().isEmpty())
        {
            setMensagem();
            // Padding is cleared so the message fills the row, and the other branch restores the
            // value saved when the row was first inflated.
            convertView.setPadding(0, 0, 0, 0);
        }
        else
        {
            // A recycled view may come from a placeholder row, so every view hidden there is made
            // visible again and the padding is restored. The group header's visibility is already
            // settled by setGrupoEvento.
            convertView.setPadding(holder.padding, holder.padding, holder.padding, holder.padding);
            holder.mensagem.setVisibility(View.GONE);
            holder.txtTitulo.setVisibility(View.VISIBLE);
            holder.txtDescricao.setVisibility(View.VISIBLE);
            holder.imagemCalendario.setVisibility(View.VISIBLE);
            holder.seta.setVisibility(View.VISIBLE);
            holder.txtDataInicio.setVisibility(View.VISIBLE);

            holder.txtTitulo.setText(evento.getTitulo());
            holder.txtDescricao.setText(evento.getDescricao());
            // Shows only day and month, for example "07/11", dropping the year and time.
            holder.txtDataInicio.setText(Util.getDateString(evento.getDataIncio(), "dd/MM"));
        }

        return convertView;
    }

    /**
     * Hides every event field, the group header included, and shows the message view. A later bind
     * with a titled event must make these visible again, as the other branch of getView does.
     */
    private void setMensagem()
    {
        holder.mensagem.setVisibility(View.VISIBLE);
        holder.txtDataInicio.setVisibility(View.GONE);
        holder.txtTitulo.setVisibility(View.GONE);
        holder.txtDescricao.setVisibility(View.GONE);
        holder.imagemCalendario.setVisibility(View.GONE);
        holder.seta.setVisibility(View.GONE);
        holder.grupoTitulo.setVisibility(View.GONE);
    }

    private void setGrupoEvento(Evento evento)
    {
        // Compares the event's group id with each enum id. An event whose group matches none of
        // the three keeps the colours, icons and header state of the recycled row.
        if (GrupoEventoEnum.EM_ANDAMENTO.getId() == evento.getGrupo().getId())
        {
            // In-progress events use blue for both title and date, the red arrow and the "today"
            // calendar icon.
            configureView(evento, R.color.corAzul, R.color.corAzul, R.mipmap.ir_para_vermelho, R.mipmap.evento_do_dia, R.string.eventos_hoje);
        }
        else if (GrupoEventoEnum.PROXIMOS.getId() == evento.getGrupo().getId() )
        {
            // Upcoming events keep a blue title but use the plain event text colour for the date.
            configureView(evento, R.color.corAzul, R.color.corTextoEvento, R.mipmap.ir_para_vermelho, R.mipmap.evento_outros_dias, R.string.proximos_eventos);
        }
        else if (GrupoEventoEnum.ENCERRADOS.getId() == evento.getGrupo().getId())
        {
            // Finished events use the event text colour for both title and date, and a grey arrow.
            configureView(evento, R.color.corTextoEvento, R.color.corTextoEvento, R.mipmap.ir_para_cinza, R.mipmap.evento_outros_dias, R.string.eventos_passados);
        }
    }

    private void configureView(Evento evento, int corTitulo, int corData, int imagemSeta, int imagemCalendario, int tituloGrupo)
    {
        setColorAndImages(corTitulo, corData, imagemSeta, imagemCalendario);
        hideOrShowView(evento, tituloGrupo);
    }

    private void hideOrShowView(Evento evento, int titleRes)
    {
        // The header shows only on rows whose event carries this flag. Every other row hides it
        // explicitly, because a recycled row may still have it visible.
        if (evento.isExibeNomeGrupo())
            setTituloGrupo(titleRes);
        else
            holder.grupoTitulo.setVisibility(View.GONE);
    }

    private void setColorAndImages(int corTitulo, int corData, int imagemSeta, int imagemCalendario)
    {
        setColor(holder.txtTitulo, corTitulo);
        setColor(holder.txtDataInicio, corData);
        holder.imagemCalendario.setImageResource(imagemCalendario);
        holder.seta.setImageResource(imagemSeta);
    }

    private void setTituloGrupo(int titleRes)
    {
        holder.grupoTitulo.setVisibility(View.VISIBLE);
        holder.grupoTitulo.setText(activity.getString(titleRes));
    }

    private void setColor(TextView view, int color)
    {
        // From API 23 the colour is resolved against the activity's theme, while older releases
        // use the one-argument form, which takes no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            view.setTextColor(activity.getResources().getColor(color, activity.getTheme()));
        else
            view.setTextColor(activity.getResources().getColor(color));
    }

    private class MyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView txtDataInicio;
        private TextView txtTitulo;
        private TextView txtDescricao;
        private TextView mensagem;
        private ImageView imagemCalendario;
        private TextView grupoTitulo;
        private ImageView seta;
        private int padding;

        public MyViewHolder(View view)
        {
            super(view);
            // Records the layout's top padding once at inflation, and getView later applies it to
            // all four sides when restoring a titled row.
            padding = view.getPaddingTop();
            txtDataInicio = view.findViewById(R.id.data);
            txtTitulo = view.findViewById(R.id.titulo);
            txtDescricao = view.findViewById(R.id.descricao);
            imagemCalendario = view.findViewById(R.id.imagem);
            mensagem = view.findViewById(R.id.mensagem);
            grupoTitulo = view.findViewById(R.id.grupoTitulo);
            seta = view.findViewById(R.id.imagemSeta);
        }
    }
}
