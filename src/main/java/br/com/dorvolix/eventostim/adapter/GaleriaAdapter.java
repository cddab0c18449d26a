/*
 * Shows a gallery of remote images, one per ItemImagem. For each row it reuses or inflates an
 * item_galeria view and loads the URL through Universal Image Loader, showing a progress bar
 * during the load. It stores each loaded bitmap in BitmapPool under its URI and attaches a click
 * listener that opens the image full screen. Before loading, iniciaDownload checks whether the
 * ImageView carries an AsyncDrawable whose DownloadFotoTask targets the same URL, skipping the
 * request if so and cancelling the older task otherwise. Any exception while building a row is
 * printed and reported through Erro.showMensagemErro instead of being thrown.
 */
package br.com.dorvolix.eventostim.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.dorvolix.eventostim.BitmapPool;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.model.ItemImagem;
import br.com.dorvolix.eventostim.task.DownloadFotoTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class GaleriaAdapter extends BaseAdapter
{
    private static final String TAG = GaleriaAdapter.class.getSimpleName();
    private List<ItemImagem> imagens;
    private FragmentActivity activity;
    private MyViewHolder holder;
    /**
     * Loader settings: no memory cache but disk caching, and the view is cleared before each load
     * so a recycled row does not show its previous image. EXIF orientation is applied, and RGB_565
     * uses half the memory per pixel of ARGB_8888 but has no alpha.
     */
    private DisplayImageOptions options;

    public GaleriaAdapter(List<ItemImagem> imagens, FragmentActivity activity)
    {
        this.imagens = imagens;
        this.activity = activity;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    public int getCount()
    {
        return this.imagens.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.imagens.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return this.imagens.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            LayoutInflater layoutInflater = activity.getLayoutInflater();

            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.item_galeria, parent, false);
                holder = new MyViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
                holder = (MyViewHolder) convertView.getTag();

            ItemImagem itemImagem = this.imagens.get(position);
            // Passes the holder's views explicitly so the loading listener keeps this row's
            // progress bar, not whatever the holder field points to when the load ends.
            setImagem(itemImagem.getUrl(), holder.imagem, holder.progressBar);
            // Rebinds the click listener on every call so a recycled view opens the image of its
            // current item.
            imagemListener(itemImagem);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Erro.showMensagemErro(activity);
        }

        return convertView;
    }

    private void setImagem(String url, ImageView imagemView, final ProgressBar progressBar) throws Exception
    {
        // A null or empty URL skips loading entirely, leaving the image and progress bar as they
        // were.
        if (url != null && !url.isEmpty())
        {
            boolean start = iniciaDownload(url, imagemView);

            if (start)
            {
                ImageLoader loader = ImageLoader.getInstance();

                loader.displayImage(url, imagemView, options, new SimpleImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                       // Puts each finished bitmap into BitmapPool keyed by its URI, which keeps
                       // it reachable outside the loader even though the loader's memory cache is
                       // off here.
                       BitmapPool.getInstance().putImagem(imageUri, loadedImage);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    private void imagemListener(final ItemImagem itemImagem)
    {
        holder.imagem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Helper.exibirEmFullScreen(activity, GaleriaAdapter.class.getName(), itemImagem.getUrl()
                        , Constantes.IMAGEM_FULL_SCREEN, null, itemImagem.getId(), false);
            }
        });
    }

    /**
     * Returns true when a load should start: either there is no pending DownloadFotoTask on the
     * view, or there is one for a different or empty URL, which is then cancelled with
     * interruption allowed. It returns false only when the pending task already fetches the same
     * URL, for example task "a.jpg" and request "a.jpg".
     */
    public static boolean iniciaDownload(String imageUrl, ImageView imageView) throws Exception
    {
        boolean iniciaDownload = true;
        DownloadFotoTask downloadFotoTask = getDownloadFotoTask(imageView);

        if (downloadFotoTask != null)
        {
            String url = downloadFotoTask.getUrl();

            if (url == null || url.isEmpty() || !url.equals(imageUrl))
                downloadFotoTask.cancel(true);
            else
                iniciaDownload = false;
        }

        return iniciaDownload;
    }

    private static DownloadFotoTask getDownloadFotoTask(ImageView imageView) throws Exception
    {
        DownloadFotoTask task = null;

        if (imageView != null)
        {
            Drawable drawable = imageView.getDrawable();

            // Only an AsyncDrawable carries a task, so any other drawable, or none, yields null
            // and lets the load start.
            if (drawable instanceof AsyncDrawable)
            {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                task = asyncDrawable.getBitmapWorkerTask();
            }
        }

        return task;
    }

    static class AsyncDrawable extends BitmapDrawable
    {
        /**
         * A weak reference keeps this drawable from holding the task alive. Once the task is
         * collected, get() returns null, which iniciaDownload treats as having no task.
         */
        private final WeakReference<DownloadFotoTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, DownloadFotoTask bitmapWorkerTask)
        {
            bitmapWorkerTaskReference =
                    new WeakReference<DownloadFotoTask>(bitmapWorkerTask);
        }

        public DownloadFotoTask getBitmapWorkerTask()
        {
            return bitmapWorkerTaskReference.get();
        }
    }

    private class MyViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imagem;
        private ProgressBar progressBar;
        private DownloadFotoTask task;

        public MyViewHolder(View view)
        {
            super(view);
            imagem = view.findViewById(R.id.imagem);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
