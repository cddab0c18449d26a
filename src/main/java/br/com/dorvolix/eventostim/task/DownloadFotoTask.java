/*
 * Loads an image from a URL into an ImageView, optionally cropping it to a circle and caching it
 * in BitmapPool under the URL. onPreExecute shows the progress dialog when asked. If pooling is on
 * and the pool already holds the URL, it sets that bitmap at once and clears bDownload, so
 * doInBackground returns null without touching the network. Otherwise doInBackground opens the URL
 * and decodes the bitmap, and onPostExecute crops, stores and displays it. A callback set through
 * setCallback is told of completion with status true whatever happened.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import br.com.dorvolix.eventostim.BitmapPool;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Util;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class DownloadFotoTask extends AsyncTask<Integer, Object, Bitmap> {

	/**
	 * Held weakly so a pending download does not keep the view reachable; setImageView skips the
	 * update once the view has been collected.
	 */
	private final WeakReference<ImageView> foto;
	private boolean imagemRedonda;
	/**
	 * Set on the UI thread in onPreExecute and read by the later steps. True means the bitmap must
	 * come from the network rather than from the pool.
	 */
	private boolean bDownload;
	private String url = "";
	private Activity activity;
	private MyCallback callback;
	private boolean exibeDialogCustom;
	/**
	 * True for the two shorter constructors; only the six-argument constructor can turn pooling
	 * off.
	 */
	private boolean usarBitmapPool = true;
	private ProgressDialogCustom dialogCustom;

	/**
	 * The image is not cropped, the progress dialog is shown, and the pool is used.
	 */
	public DownloadFotoTask(Activity activity, ImageView foto, String url) {
		this.activity = activity;
		this.foto = new WeakReference<ImageView>(foto);
		this.imagemRedonda = false;
		this.exibeDialogCustom = true;
		this.dialogCustom = ProgressDialogCustom.getInstance();
		this.url = url;
	}

	public DownloadFotoTask(Activity activity, ImageView foto, String url,
			boolean imagemRedonda, boolean exibeDialogCustom) {
		this.activity = activity;
		this.foto = new WeakReference<ImageView>(foto);
		this.imagemRedonda = imagemRedonda;
		this.exibeDialogCustom = exibeDialogCustom;
		this.dialogCustom = ProgressDialogCustom.getInstance();
		this.url = url;
	}

	public DownloadFotoTask(Activity activity, ImageView foto, String url,
			boolean imagemRedonda, boolean exibeDialogCustom,
			boolean usarBitmapPool) {
		this.activity = activity;
		this.foto = new WeakReference<ImageView>(foto);
		this.imagemRedonda = imagemRedonda;
		this.exibeDialogCustom = exibeDialogCustom;
		this.dialogCustom = ProgressDialogCustom.getInstance();
		this.url = url;
		this.usarBitmapPool = usarBitmapPool;
	}

	@Override
	protected void onPreExecute() {

		// exibe animaçao de carregando imagem
		if (this.exibeDialogCustom) {
			this.dialogCustom.showProgress(activity);
		}

		Log.d("DownloadFotoTask", "onPreExecute - Inicio");

		// usa bitmap pool?
		if (usarBitmapPool) {
			// ver se ja tem bitmap da imagem
			Bitmap bitmap = BitmapPool.getInstance().getImagem(url);
			if (bitmap != null) {
				Log.d("DownloadFotoTask",
						"onPreExecute - Já existe bitmap em BitmapPool");
				bDownload = false;
				setImageView(bitmap);
			} else {
				bDownload = true;
			}
		} else {
			bDownload = true;
		}

	}

	private void setImageView(Bitmap bitmap) {
		// coloca imagem no componente visual
		if (foto != null && foto.get() != null) {
			foto.get().setImageBitmap(bitmap);
		}
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {

		if (!bDownload) {
			return null;
		}

		try {
			// The caller must pass at least two Integers to execute; fewer throw an exception that
			// neither catch below handles.
			final int widthRedondo = params[0];
			final int heightRedondo = params[1];
			
			Bitmap image = null;

			Log.d("DownloadFotoTask", url);

			URL imageUrl;

			// An empty URL skips the network and returns null, which onPostExecute treats as no
			// image to show.
			if (url.length() > 0) {
				imageUrl = new URL(url);

				Log.d("DownloadFoto",
						"******************* dpi: "
								+ activity.getApplicationContext()
										.getResources().getDisplayMetrics().densityDpi);

				InputStream inputStream = imageUrl.openStream();

				BitmapFactory.decodeStream(inputStream, null, null);
				inputStream.close();

				inputStream = imageUrl.openStream();
				image = BitmapFactory.decodeStream(inputStream, null,
						null);

				inputStream.close();
			}

			Log.d("DownloadFotoTask", "doInBackground - fim");
			return image;
		} catch (OutOfMemoryError e) {
			Log.d("DownloadFotoTask", "OutOfMemoryError");
			BitmapPool.getInstance().clearAll();
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	protected void onPostExecute(Bitmap result) {

		Log.d("DownloadFotoTask", "onPostExecute - Inicio");

		final int widthRedondo;
		final int heightRedondo;

		if (isCancelled()) {
			result = null;
		} else {
			// cancela animaçao de carregando imagem
			if (this.exibeDialogCustom) {
				this.hideProgress();
			}
		}

		// Only network results are processed here; a pool hit was already shown in onPreExecute
		// and is not stored again.
		if (bDownload) {
			try {

				if (this.imagemRedonda) {

					// The profile-photo constants are passed to Util.compactaImagem, and the
					// circle is then drawn at whatever size that returns.
					widthRedondo = Constantes.LARGURA_FOTO_PERFIL;
					heightRedondo = Constantes.ALTURA_FOTO_PERFIL;

					Log.d("DownloadFotoTask",
							"******************************** "
									+ result.getWidth() + " - "
									+ result.getHeight());
					result = Util.compactaImagem(result, widthRedondo,
							heightRedondo);
					Log.d("DownloadFotoTask",
							"******************************** "
									+ result.getWidth() + " - "
									+ result.getHeight());
					// Painting through a CLAMP shader of the source fills the circle with the
					// image's own pixels. The new ARGB_8888 bitmap starts fully transparent, so
					// the area outside the circle stays transparent.
					BitmapShader shader = new BitmapShader(result,
							Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					Paint paint = new Paint();
					paint.setShader(shader);
					paint.setAntiAlias(true);

					Bitmap bitmapRedondo = Bitmap.createBitmap(
							result.getWidth(), result.getHeight(),
							Bitmap.Config.ARGB_8888);
					Log.d("DownloadFotoTask",
							"******************************** "
									+ bitmapRedondo.getWidth() + " - "
									+ bitmapRedondo.getHeight());
					Canvas c = new Canvas(bitmapRedondo);
					// The radius is half the shorter side, so a 200x150 bitmap gets a circle of
					// radius 75 centred at (100, 75) that touches the top and bottom edges.
					c.drawCircle(result.getWidth() / 2, result.getHeight() / 2,
							Math.min(result.getWidth(), result.getHeight()) / 2, paint);
					
					setImageView(bitmapRedondo);
					if (this.usarBitmapPool) {
						BitmapPool.getInstance().putImagem(url, bitmapRedondo);
					}
				} else {
					if (result != null) {
						if (this.usarBitmapPool) {
							BitmapPool.getInstance().putImagem(url, result);
						}
						setImageView(result);
						Log.d("DownloadFotoTask",
								"******************************** "
										+ result.getWidth() + " - "
										+ result.getHeight());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Erro.showMensagemErro(activity, false,
						activity.getString(R.string.erro_imagem));
			}
		}

		// instanceof is false for null, so this runs only after setCallback has supplied a
		// callback; the status passed is the constant true.
		if (this.callback instanceof MyCallback) {
			this.callback.onResultCallBack(DownloadFotoTask.class.getName(),
					true, null);
		}
	}

	/**
	 * A cancelled task never reaches onPostExecute, so its loading animation is hidden here.
	 */
	@Override
	protected void onCancelled() {
		if (this.exibeDialogCustom) {
			this.hideProgress();
		}
	}

	/**
	 * Also called by onPostExecute and onCancelled, but only when the dialog was shown.
	 */
	public void hideProgress() {
		this.dialogCustom.hideProgress();
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The URL is both the download source and the pool key, and onPreExecute and doInBackground
	 * read it, so it must be set before execute.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setCallback(MyCallback callback) {
		this.callback = callback;
	}

}
