/*
 * Backs a grid of local image files with a checkbox on each cell so the user can pick several.
 * getView loads each path from disk through Universal Image Loader, shows a progress bar during
 * the load, and wires both the thumbnail and the checkbox to toggle the selection. The selection
 * lives in a SparseBooleanArray keyed by position, separate from the recycled views.
 * getCheckedItems maps the checked positions back to their paths in list order.
 */
package br.com.dorvolix.eventostim.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.dorvolix.eventostim.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class GridView_Adapter extends BaseAdapter
{
    private ArrayList<String> imageUrls;
    /**
     * Positions never set read as false, so every image starts unchecked.
     */
    private SparseBooleanArray mSparseBooleanArray;//Variable to store checked positions
    private Context context;
    private DisplayImageOptions options;

    public GridView_Adapter(Context context, ArrayList<String> imageUrls)
    {
        this.context = context;
        this.imageUrls = imageUrls;
        mSparseBooleanArray = new SparseBooleanArray();
        // Memory caching is on here, so thumbnails of local files can be shown again without
        // decoding when cells scroll back.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * Walks every position once; for example, with paths [a, b, c] and positions 0 and 2 checked,
     * it returns [a, c].
     */
    public ArrayList<String> getCheckedItems()
    {
        ArrayList<String> checkedItems = new ArrayList<String>();

        for(int i = 0; i < imageUrls.size(); i++)
        {
            if(mSparseBooleanArray.get(i))
                checkedItems.add(imageUrls.get(i));
        }

        return checkedItems;
    }

    @Override
    public int getCount()
    {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position)
    {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Item ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;

        final ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
        {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.item_custom_gallery, parent, false);

            holder.imagem = view.findViewById(R.id.imgThumb);
            holder.chkImagem = view.findViewById(R.id.chkImage);
            holder.progressBar = view.findViewById(R.id.progressBar);
            view.setTag(holder);

        }
        else
        {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage("file://" + imageUrls.get(position), holder.imagem , options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                holder.progressBar.setVisibility(View.GONE);
            }

        });

        // Stores the position as the checkbox id because setCheckBox reads it back to find which
        // entry to toggle. It is reset on every bind, so a recycled cell refers to its new
        // position.
        holder.chkImagem.setId(position);
        holder.imagem.setId(position);
        holder.chkImagem.setTag(Integer.valueOf(position));
        // Takes the checked state from the array instead of the recycled checkbox, which may still
        // show another position's state.
        holder.chkImagem.setChecked(mSparseBooleanArray.get(position));

        // Tapping the checkbox flips it before this listener runs, and setCheckBox then sets it
        // from the toggled array value, so the box and the array end up matching.
        holder.chkImagem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setCheckBox(holder);
            }
        });

        // Tapping the thumbnail toggles the same entry, so a tap anywhere on the cell selects or
        // deselects it.
        holder.imagem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setCheckBox(holder);
            }
        });

        holder.id = position;

        return view;
    }

    private void setCheckBox(ViewHolder holder)
    {
        // The list returned here is not kept.
        getCheckedItems();
        int id = holder.chkImagem.getId();
        // Writes the inverse of the stored value to both the checkbox and the array; for example,
        // false becomes true in both, keeping them in step.
        holder.chkImagem.setChecked(!mSparseBooleanArray.get(id));
        mSparseBooleanArray.put(id, !mSparseBooleanArray.get(id));
    }

    class ViewHolder
    {
        ImageView imagem;
        CheckBox chkImagem;
        int id;
        private ProgressBar progressBar;
    }
}
