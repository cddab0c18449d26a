/*
 * Static helpers for dialog layouts that contain a title bar: setTitulo shows the bar, sets its
 * text and raises its bar image, and getSetaVoltar returns the back arrow so callers can attach a
 * dismiss listener.
 */
package br.com.dorvolix.eventostim;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TitleBar {

    public static void setTitulo(final String titulo, final View modalView) {
        FrameLayout titleFrame = modalView.findViewById(R.id.frameTitulo);
        titleFrame.setVisibility(View.VISIBLE);

        TextView textTitulo = modalView.findViewById(R.id.titulo);
        textTitulo.setText(titulo);

        ImageView imgMenu = modalView.findViewById(R.id.imgBarra);
        imgMenu.bringToFront();
    }

    public static ImageView getSetaVoltar(final View modalView) {
        return modalView.findViewById(R.id.imgVoltar);
    }

}
