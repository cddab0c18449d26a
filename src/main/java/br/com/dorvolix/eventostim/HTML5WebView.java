package br.com.dorvolix.eventostim;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * WebView for web videos (Fullscreen, tipo 2). It places itself inside its own layout, so
 * getRootView() returns that layout, which also holds the R.id.progressBar and the R.id.imgVoltar
 * (close) button Fullscreen looks up.
 * A video's full-screen button shows the player's view over the page until it is closed.
 */
public class HTML5WebView extends WebView {

    private FrameLayout conteudo;
    private FrameLayout telaCheia;

    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public HTML5WebView(Context context) {
        super(context);

        FrameLayout layout = new FrameLayout(context);

        conteudo = new FrameLayout(context);
        layout.addView(conteudo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        telaCheia = new FrameLayout(context);
        telaCheia.setVisibility(View.GONE);
        layout.addView(telaCheia, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(R.id.progressBar);
        layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView voltar = new ImageView(context);
        voltar.setId(R.id.imgVoltar);
        voltar.setImageResource(R.drawable.abc_ic_ab_back_material);
        layout.addView(voltar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        conteudo.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Links and redirects open here, not in the browser.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new TelaCheiaChromeClient());
    }

    private class TelaCheiaChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one full-screen view at a time.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            customView = view;
            customViewCallback = callback;

            telaCheia.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            telaCheia.setVisibility(View.VISIBLE);
            conteudo.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }

            telaCheia.removeView(customView);
            telaCheia.setVisibility(View.GONE);
            conteudo.setVisibility(View.VISIBLE);

            customView = null;
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }
}
