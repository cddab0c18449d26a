/*
 * Image picker that lists the paths of device images, newest first, in a grid and returns the
 * checked ones to the caller. Images load at creation when the storage permission check reports no
 * request was needed; otherwise loading waits for onRequestPermissionsResult with
 * REQUEST_EXTERNAL_STORAGE. The send button returns the adapter's checked paths with RESULT_OK,
 * and the back arrow returns RESULT_CANCELED.
 */
package br.com.dorvolix.eventostim.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import br.com.dorvolix.eventostim.Popup;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.adapter.GridView_Adapter;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Permissoes;

import java.util.ArrayList;

public class CustomGalleryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "CustomGallery_Activity";
    /**
     * These static fields are shared by every instance of the activity, and each onCreate
     * reassigns them.
     */
    private static GridView galleryImagesGridView;
    private static ImageView selectImages;
    private static ArrayList<String> galleryImageUrls;
    /** Per instance: set only once this instance has loaded the images. */
    private GridView_Adapter imagesAdapter;
    private ImageView imgVoltar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_custom_gallery);
            initViews();
            voltarListener();
            setListeners();
            if(temPermissaoAcessoGaleria()) {
                carregaImagensGaleria();
                setUpGridView();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loading proceeds only when solicitarPermissaoAcessoStorage returns false, so its result is
     * negated here.
     */
    private boolean temPermissaoAcessoGaleria() throws Exception{
        Permissoes permissoes = new Permissoes(this, null);
        return !permissoes.solicitarPermissaoAcessoStorage();
    }

    private void initViews() {
        selectImages = findViewById(R.id.botaoEnviar);
        galleryImagesGridView = findViewById(R.id.grdImages);
        imgVoltar = findViewById(R.id.imgVoltar);
    }

    private void voltarListener(){
        imgVoltar.setOnClickListener(this);
    }

    /**
     * An empty Intent is returned so the caller gets a non-null data object even on cancel.
     */
    private void voltarPara(){
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Queries the path and id columns, sorted by date taken, newest first, and keeps only the path
     * of each row. The list is created anew on each call, so loading again after a permission
     * grant replaces the entries instead of adding to them. managedQuery ties the cursor to this
     * activity's lifecycle.
     */
    private void carregaImagensGaleria() throws Exception{
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID};
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        galleryImageUrls = new ArrayList<>();

        for(int i = 0; i< cursor.getCount(); i++){
            cursor.moveToPosition(i);
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            galleryImageUrls.add(cursor.getString(dataColumnIndex));
        }
    }

    private void setUpGridView() throws Exception {
        imagesAdapter = new GridView_Adapter(CustomGalleryActivity.this, galleryImageUrls);
        galleryImagesGridView.setAdapter(imagesAdapter);
    }

    private void setListeners() {
        selectImages.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // request code used when asking for storage access
        if(requestCode == Constantes.REQUEST_EXTERNAL_STORAGE){
            try {
                // An empty grantResults array is treated as a denial and shows the warning.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    carregaImagensGaleria();
                    setUpGridView();
                }else {
                    new Popup(this).showPopUpMensagemAviso(getString(R.string.permissao_negada));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Erro.showMensagemErro(this, true, "");
            }
        }
    }

    @Override
    public void onClick (View v){
        switch (v.getId()) {
            case R.id.botaoEnviar:
                // imagesAdapter exists only after the images were loaded with permission granted;
                // without it nothing is selected.
                ArrayList<String> selectedItems = imagesAdapter == null ? new ArrayList<String>() : imagesAdapter.getCheckedItems();
                Intent data = new Intent();
                // The list is sent as its toString text, so two paths come back as "[/a.jpg,
                // /b.jpg]" and an empty selection as "[]".
                data.putExtra("imagens", selectedItems.toString());
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case R.id.imgVoltar:
                voltarPara();
                break;
        }
    }
}
