package br.com.dorvolix.eventostim;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * WebView for web videos (Fullscreen, tipo 2). It places itself inside its own layout, so
 * getRootView() returns that layout, which also holds the R.id.progressBar and the R.id.imgVoltar
 * (close) button Fullscreen looks up.
 */
public class HTML5WebView extends WebView {

    public HTML5WebView(Context context) {
        super(context);

        FrameLayout layout = new FrameLayout(context);

        layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(R.id.progressBar);
        layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView voltar = new ImageView(context);
        voltar.setId(R.id.imgVoltar);
        voltar.setImageResource(R.drawable.abc_ic_ab_back_material);
        layout.addView(voltar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        // Links and redirects open here, not in the browser.
        setWebViewClient(new WebViewClient());
    }
}
