package br.com.dorvolix.eventostim;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Sets up, once per process, the libraries the screens use without initialising them: the image
 * loader (ImageLoader.getInstance() everywhere) and Calligraphy (CalligraphyContextWrapper in the
 * activities).
 */
public class EventosApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Calls that pass no DisplayImageOptions (PerguntasAdapter) get the library defaults.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // The app's font, the same one PerguntasAdapter sets by hand on its radio buttons. Views
        // may pick another one with the fontPath attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/TIMSans-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}
