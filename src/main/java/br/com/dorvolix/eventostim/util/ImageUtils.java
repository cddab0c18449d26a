/*
 * Loads remote images into ImageViews through Universal Image Loader and crops bitmaps to a
 * circle. getImageFromService starts an asynchronous load and, when it completes, can pass the
 * decoded bitmap through arredondarImagem before showing the view.
 */
package br.com.dorvolix.eventostim.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageUtils {

	
	/**
	 * Returns a new bitmap the size of the input, painted only inside a centred circle whose
	 * radius is half the shorter side; pixels outside stay transparent. For 200x100 the centre is
	 * (100,50) and the radius 50. Any exception, including a null bitmap, is logged and gives
	 * null.
	 */
	public static Bitmap arredondarImagem(Bitmap bitmap){
        try {
			Log.d(ImageUtils.class.getSimpleName(), "Largura: "+bitmap.getWidth()+" - Altura: "+bitmap.getHeight());
		    final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		    final Paint paint = new Paint();
		    paint.setShader(shader);
		    paint.setAntiAlias(true);
		    Bitmap bitmapRounded =  Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		    Log.d(ImageUtils.class.getSimpleName(), "Largura: "+bitmapRounded.getWidth()+" -  Altura: "+bitmapRounded.getHeight());
		    final Canvas c = new Canvas(bitmapRounded);
		    
		    c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2, paint);
		    
		    return bitmapRounded;
		} catch (Exception e) {
			Log.d("ImageUtils: ", "Problemas para arredondar a imagem");
		}
        
        return null;
    }

    public static void getImageFromService(String url, final ImageView imageView, final boolean ehParaArredondarImagem) {
        // Images are cached on disk only, decoded as RGB_565 (no alpha) and oriented using EXIF
        // data; the view is cleared before each load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener(){

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.d("onLoadingStarted", imageUri+" "+(view==null));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.d("onLoadingFailed", imageUri+" "+(view==null)+" "+failReason.getCause());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The rounded copy is ARGB_8888, so its corners can be transparent even though the
                // loaded bitmap is RGB_565; if rounding returns null, the image the loader already
                // set stays.
                if(ehParaArredondarImagem){
                    //define o valor da imagem carregada
                    Bitmap imagemArredondada = arredondarImagem(loadedImage);
                    if(imagemArredondada != null){
                        imageView.setImageBitmap(imagemArredondada);
                    }
                }
                // The view is made visible on every successful load, rounded or not; a failed load
                // only logs and leaves visibility unchanged.
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

}
