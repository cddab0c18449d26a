package br.com.dorvolix.eventostim.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions. The solicitar methods return true when a request was started: the
 * caller then continues in onRequestPermissionsResult. They return false when every permission is
 * already granted, and the caller goes on at once.
 */
public class Permissoes {

    /**
     * Fullscreen checks that both entries are in the answered request.
     */
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };

    /**
     * Request codes read by the callers' onRequestPermissionsResult: 200 storage, 300 camera.
     */
    private static final int REQUEST_STORAGE = 200;
    private static final int REQUEST_CAMERA = 300;

    private Activity activity;
    private Fragment fragment;

    /**
     * With a fragment the request goes through it, so the answer reaches that fragment's
     * onRequestPermissionsResult. With null it goes through the activity.
     */
    public Permissoes(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public boolean solicitarPermissaoAcessoStorage() {
        return solicitarPermissoes(PERMISSIONS_STORAGE, REQUEST_STORAGE);
    }

    public boolean solicitarPermissaoAcessoCamera() {
        return solicitarPermissoes(PERMISSIONS_CAMERA, REQUEST_CAMERA);
    }

    /**
     * When any permission of the group is missing the whole group is asked for, in the order of
     * the array.
     */
    private boolean solicitarPermissoes(String[] permissoes, int requestCode) {
        boolean faltaPermissao = false;

        for (String permissao : permissoes) {
            if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED) {
                faltaPermissao = true;
            }
        }

        if (!faltaPermissao) {
            return false;
        }

        if (fragment != null) {
            fragment.requestPermissions(permissoes, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissoes, requestCode);
        }

        return true;
    }
}
