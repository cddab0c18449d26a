/*
 * Shows one item full screen in a dialog fragment, chosen by the "tipo" argument: an image fetched
 * with Universal Image Loader, a URL loaded in an HTML5WebView, or a video URI played in a
 * VideoView with a play/pause button. For images that are not avatars, the toolbar menu depends on
 * which adapter opened the dialog and can save the bitmap to device storage, save it to the
 * gallery, or delete it after confirmation. The background tasks and the confirmation popup report
 * back through onResultCallBack, which tells them apart by class name. onDestroy frees the web
 * view and the orientation listener and may return to the mural.
 */
package br.com.dorvolix.eventostim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import br.com.dorvolix.eventostim.adapter.GaleriaAdapter;
import br.com.dorvolix.eventostim.adapter.MuralAdapter;
import br.com.dorvolix.eventostim.task.ApagarFotoGaleriaTask;
import br.com.dorvolix.eventostim.task.DownloadFotoTask;
import br.com.dorvolix.eventostim.task.SalvarImagemGaleriaTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.Permissoes;
import br.com.dorvolix.eventostim.util.Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class Fullscreen extends DialogFragment implements MyCallback {

	private static final String TAG = "Fullscreen";
	
	private Activity activity;
		
	private ImageView imgVoltar;	
	private ImageView imagem;
	private HTML5WebView mWebView;
	private ProgressBar progressBar;
	private String tipoImagem;
	private String url;
	private long id;
	private boolean usaImagemCache;
	
	private OrientationEventListener orientationEventListener;
	
	/**
	 * The activity set here is used only as the MediaController context in the video-URI branch of
	 * onCreateView, while the other branches use getActivity().
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = null;		
		
		// Any exception while building the view is reported through Erro, and whatever rootView
		// holds by then, possibly null, is returned.
		try{

			Bundle bundle = getArguments();

			int tipo = bundle.getInt("tipo"); //1 = foto, 2= video Vimeo recurso web //3= Video do servidor
			this.url = bundle.getString("url");
			// Defaults to 0 and is the value handed to the gallery save and delete tasks.
			this.id = bundle.getLong("id", 0);
			this.tipoImagem = bundle.getString("tipoImagem", "");
			String nomeAdapter = bundle.getString("origem");	
			// Read back in onDestroy, which calls Helper.enviarParaMural only when this is true.
			this.usaImagemCache = bundle.getBoolean("usaImagemCache");
			
			if(tipo == Constantes.IMAGEM_FULL_SCREEN){

				// Images skip the memory cache but are kept on disk. RGB_565 stores 2 bytes per
				// pixel instead of the 4 of ARGB_8888, so a 1080x1920 photo takes about 4 MB
				// rather than 8 MB.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
														.cacheInMemory(false)
														.resetViewBeforeLoading(true)
														.cacheOnDisk(true) 
														.considerExifParams(true)
														.bitmapConfig(Bitmap.Config.RGB_565)
														.build();

				rootView  = inflater.inflate(R.layout.fullscreen, container, false);			
				
				progressBar = rootView.findViewById(R.id.progressBar);		

				imagem = rootView.findViewById(R.id.imagem);					
				
				// The progress bar shows only while the download runs, and the image is revealed
				// once it has arrived.
				ImageLoadingListener listener = new SimpleImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
						progressBar.setVisibility(View.VISIBLE);
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
						progressBar.setVisibility(View.GONE);
						
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						
						progressBar.setVisibility(View.GONE);
						imagem.setVisibility(View.VISIBLE);
						// Kept for "Salvar no dispositivo", which reads it under the URL.
						BitmapPool.getInstance().putImagem(url, loadedImage);
					}					
					
				};
				
				ImageLoader.getInstance().displayImage(url, imagem, options, listener);							
				
			}else if(tipo == Constantes.VIDEO_FULL_SCREEN){

				// The web branch inflates no layout: the dialog's view is the root of the
				// HTML5WebView, and the progress bar and back-button lookups below run against
				// that view.
				mWebView = new HTML5WebView(getActivity());
				
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setAllowFileAccess(true);
				mWebView.getSettings().setAppCacheEnabled(true);
				mWebView.getSettings().setDomStorageEnabled(true);
				mWebView.getSettings().setPluginState(WebSettings.PluginState.OFF);
				
				mWebView.getSettings().setAllowFileAccess(true);
				mWebView.loadUrl(url);

				rootView  = mWebView.getRootView();

				setVisibilidadeProgressBar(rootView, View.GONE);	
				
		    } else {
		    	
		    	rootView  = inflater.inflate(R.layout.fullscreen, container, false);
				
				setVisibilidadeProgressBar(rootView, View.GONE);	
		    	
		    	final VideoView videoView = rootView.findViewById(R.id.videoView); 
		    	
		    	videoView.setVisibility(View.VISIBLE);
		    	
		    	final MediaController mediaController = new MediaController(activity);  
                  
		    	mediaController.setAnchorView(videoView);
		    	
		    	mediaController.bringToFront();
		    	
		    	videoView.setMediaController(mediaController); 
		    	
		    	Uri video = Uri.parse(url); 
		    	videoView.setVideoURI(video);  
		    	videoView.requestFocus();	  
                  
                 
		    	// Calling start() and then pause() at once leaves the prepared video paused at its
		    	// beginning, so playback waits for the play button. The size-change listener
		    	// re-anchors the controller to the VideoView.
		    	videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
                   @Override  
                   public void onPrepared(MediaPlayer mp) {  
                                                      
                	   videoView.start();
                	   videoView.pause();
                	   
                       mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {  
                    
                         @Override  
                         public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {  
                        	 
                            /*
                             * add media controller   
                             */  
                            mediaController.setAnchorView(videoView); 
                            
                         }  
                       }); 
                   }  
		    	});
		    	
		    	 // On every orientation event the VideoView is stretched to the full display size.
		    	 // The cast requires its parent in R.layout.fullscreen to be a LinearLayout.
		    	 orientationEventListener = new OrientationEventListener(getActivity()){  
                     @Override  
                     public void onOrientationChanged(int orientation) {  
                         DisplayMetrics metrics = new DisplayMetrics();  
                         getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);  
                         LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) videoView.getLayoutParams();  
                           
                         rlp.width = metrics.widthPixels;  
                         rlp.height = metrics.heightPixels;  
                         rlp.leftMargin = 0;  
                         videoView.setLayoutParams(rlp);  
                   }  
		    	 };  
                  
                 // Stays enabled until onDestroy disables it.
                 orientationEventListener.enable();  
                 
		    	final ImageView play = rootView.findViewById(R.id.play);
		    	
		    	play.setVisibility(View.VISIBLE);
		    	
		    	play.bringToFront();
		    	
		    	play.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The icon shows the action the next tap will take: pause while playing,
						// play while paused.
						if(videoView.isPlaying()){
							
		    				videoView.pause();
		    				
		    				play.setImageResource(R.mipmap.play);
		    				
		    			}else{
		    				
		    				videoView.start();
		    				
		    				play.setImageResource(R.mipmap.pause);
		    				
		    			}
						
					}
				}); 
		    	
		    	
		    }
			
			// Runs for every branch, so each root view must contain R.id.imgVoltar. Tapping it
			// dismisses the dialog.
			imgVoltarListener(rootView);
			
			Toolbar toolbar = rootView.findViewById(R.id.menuLateral);
			
			// Only images that are not avatars reach setVisibilidadeItensMenu.
			if(!"AVATAR".equals(this.tipoImagem) && tipo == Constantes.IMAGEM_FULL_SCREEN){
				
				setVisibilidadeItensMenu(nomeAdapter, toolbar);
				
			}									
			
		}catch(Exception e){
			
			e.printStackTrace();
			Erro.showMensagemErro(getActivity());
			
		}		
		
		return rootView;
		
	}
	
	/**
	 * Also reassigns the progressBar field to the bar in this root, which the DownloadFotoTask
	 * branch of onResultCallBack later hides.
	 */
	private void setVisibilidadeProgressBar(View rootView, int valor) {		
		
		progressBar = rootView.findViewById(R.id.progressBar);
		progressBar.setVisibility(valor);	    			
		
	}	
	
	private void inflaMenu(Toolbar toolbar){
		
		menuClickListener(toolbar);
		
		toolbar.inflateMenu(R.menu.menu_imagem);
		
	}
	
	private void imgVoltarListener(View rootView){
		
		imgVoltar = rootView.findViewById(R.id.imgVoltar);
		
		imgVoltar.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {						
				
				Fullscreen.this.dismiss();
				
			}
		});			
		
	}		
	
	/**
	 * Any exception from an action is caught here and shown as a generic error, and every click is
	 * reported as handled by returning true.
	 */
	private void menuClickListener(Toolbar toolbar){
		
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	
            	try{

            		int id = item.getItemId();                

            		if (id == R.id.salvar) {

            			salvarImagemDispositivo();
            			
            		}else if (id == R.id.remover) {

            			removerImagem();
            			
            		}else if (id == R.id.salvarGaleria) {

            			salvarNaGaleria();
            			
            		}
            		
            	}catch(Exception e){
        			
        			e.printStackTrace();
        			Erro.showMensagemErro(getActivity());
        			
        		}

                return true;
            }

        });
		
	}		
	
	/**
	 * MuralAdapter shows salvarGaleria, and GaleriaAdapter shows salvar plus remover for event
	 * admins. Any other origin inflates no menu. The Menu is read before inflateMenu, relying on
	 * it being the same object the toolbar fills.
	 */
	private void setVisibilidadeItensMenu(String nomeAdapter, Toolbar toolbar) {
		
		Menu menu = toolbar.getMenu();		
		
		if(MuralAdapter.class.getName().equals(nomeAdapter)){
			
			inflaMenu(toolbar);
			menu.findItem(R.id.salvarGaleria).setVisible(true);
			
		}else if(GaleriaAdapter.class.getName().equals(nomeAdapter)){
			
			inflaMenu(toolbar);
			
			// Needs a selected event in DadosSessaoSingleton. If none is set this throws, and the
			// catch in onCreateView shows the generic error.
			if(DadosSessaoSingleton.getInstance().getEventoSelecionado().isAdmEvento()){
				
				menu.findItem(R.id.remover).setVisible(true);
				
			}
			
			menu.findItem(R.id.salvar).setVisible(true);		
			
		}
		
	}
	
	/**
	 * Passes id and tipoImagem to the task. Its result comes back in onResultCallBack, which shows
	 * a success popup and dismisses the dialog.
	 */
	private void salvarNaGaleria(){
		
		new SalvarImagemGaleriaTask(getActivity(), Fullscreen.this).execute(this.id, this.tipoImagem);
		
	}
	
	/**
	 * Resumes a device save only when both storage permissions were part of the request and none
	 * of the results was denied. A refusal ends with no message.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    
	    List<String> listaPermissoes = Arrays.asList(permissions);
	    
	    if(listaPermissoes.contains(Permissoes.PERMISSIONS_STORAGE[0]) && listaPermissoes.contains(Permissoes.PERMISSIONS_STORAGE[1])){
	    	
	    	boolean concedido = true;
	    	
	    	for(int permissao : grantResults){
	    		
	    		if(permissao == PackageManager.PERMISSION_DENIED){
	    			
	    			concedido = false;
	    			
	    		}
	    		
	    	}
	    	
	    	if(concedido){
	    		
	    		try{

	    			salvarImagemStorage();
					
				} catch (Exception e) {
					
					e.printStackTrace();
					
					try {
						
						new Popup(getActivity()).showPopUpMensagemErro(getString(R.string.imagem_salva_dispositivo_erro));
						
					} catch (Exception e1) {
						
						e1.printStackTrace();
						
					}
					
				}
	    		
	    	}
	    	
	    }
	    
	}
	
	/**
	 * When the permission helper reports that it had to ask, the save is left to
	 * onRequestPermissionsResult; otherwise it runs at once.
	 */
	private void salvarImagemDispositivo() throws Exception {

		boolean solicitouPermissao = new Permissoes(getActivity(), this).solicitarPermissaoAcessoStorage();

		if(!solicitouPermissao){

			salvarImagemStorage();

		}

	}

	private void salvarImagemStorage() throws Exception{

		// The saved bitmap is the one BitmapPool holds under the image URL, put there when the
		// photo was displayed.
		Bitmap imagem = BitmapPool.getInstance().getImagem(url);		

		String caminho = Util.salvaImagemDispositivo(imagem);

		boolean retorno = false;

		// retorno only becomes true here. A null path shows the error popup and keeps the dialog
		// open, while success shows a message, has the media scanner pick up the file and closes
		// the dialog.
		if(caminho != null){
			
			retorno = caminho != null;
			mostrarMensagem(retorno);
			sendBroadCast(caminho);
			this.dismiss();
			
		}else{
			
			mostrarMensagem(retorno);
			
		}
		
	}

	
	private void mostrarMensagem(boolean retorno) throws Exception {
		
		Popup popup = new Popup(getActivity());

		if(retorno){

			popup.showPopUpMensagemSucesso(getString(R.string.imagem_salva_dispositivo_sucesso));									

		}else{

			popup.showPopUpMensagemErro(getString(R.string.imagem_salva_dispositivo_erro));

		}
		
	}
	
	/**
	 * From KitKat on, only the saved file is scanned. Older versions get ACTION_MEDIA_MOUNTED for
	 * the whole Pictures directory on external storage.
	 */
	private void sendBroadCast(String caminho) throws Exception{
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    intent.setData(Uri.fromFile(new File(caminho)));
		    getActivity().sendBroadcast(intent);
		    
		}else{
		    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES)));
		}
		
	}
	
	/**
	 * Passing this as callback makes the popup's answer arrive in onResultCallBack, where a
	 * positive answer starts ApagarFotoGaleriaTask with the image id.
	 */
	private void removerImagem(){		
		
		new Popup(getActivity(), this).showPopUpMensagemConfirmacao(getString(R.string.confirma_remover_imagem), null);
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Window features must be requested before content is set, so this is done here, before
		// the fragment attaches the view from onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;

	}
	
	/**
	 * Dispatches on the caller's class name. Delete and gallery-save results always dismiss the
	 * dialog, and a delete also navigates to the gallery, but their success popups appear only
	 * when sucess is true. A Popup result acts only when sucess is true.
	 */
	@Override
	public void onResultCallBack(String classeOrigem, boolean sucess, Object data) {		
		
		Popup popup = new Popup(getActivity());
		
		if(ApagarFotoGaleriaTask.class.getName().equals(classeOrigem)){
			
			if(sucess){
				
				popup.showPopUpMensagemSucesso(getString(R.string.imagem_apagada_galeria_sucesso));
				
			}			
			
			Helper.enviarParaGaleria(getActivity());
			
			this.dismiss();
			
		}else if(SalvarImagemGaleriaTask.class.getName().equals(classeOrigem)){
			
			if(sucess){
				
				popup.showPopUpMensagemSucesso(getString(R.string.imagem_salva_galeria_sucesso));
				
			}			
			
			this.dismiss();
			
		}else if(DownloadFotoTask.class.getName().equals(classeOrigem)){
			
			progressBar.setVisibility(View.GONE);
			imagem.setVisibility(View.VISIBLE);
			
		}else if(sucess){
			
			if(Popup.class.getName().equals(classeOrigem)){
				
				new ApagarFotoGaleriaTask(getActivity(), this).execute(this.id);					
				
			}
			
		}
		
	}
	
	/**
	 * The web view is destroyed and, for cached images, the mural is opened before
	 * super.onDestroy. Disabling the orientation listener runs last inside its own try, so a
	 * failure there is only logged.
	 */
	@Override
	public void onDestroy() {
		
		if(mWebView != null){
			
			mWebView.destroy();
			
		}
		
		if(this.usaImagemCache){
			
			Helper.enviarParaMural(getActivity());
			
		}
		
		super.onDestroy();
		
		try{

			if(orientationEventListener != null){

				orientationEventListener.disable();

			}

		}catch(Exception e){

			e.printStackTrace();

		}
		
	}
	
}
