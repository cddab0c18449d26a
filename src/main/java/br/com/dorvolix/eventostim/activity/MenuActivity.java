/*
 * Hosts the app's navigation drawer and shared toolbar, and acts as the screen that other content
 * is loaded into. onCreate fills the drawer header from the session singleton and shows or hides
 * event-specific menu items depending on whether an event is selected. It may also register the
 * device's push key through CadastrarAparelhoTask; onResultCallBack then clears the
 * "isRefreshRegId" preference flag when that task succeeds. Push broadcasts arrive through a local
 * receiver that is registered in onResume and unregistered in onPause and onDestroy. The isVisible
 * flag, kept by the lifecycle methods, decides whether a received notification pops up.
 */
package br.com.dorvolix.eventostim.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.IdFragmentSingleton;
import br.com.dorvolix.eventostim.Logout;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.OnBackPressedListener;
import br.com.dorvolix.eventostim.Popup;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.converter.NotificacaoConverter;
import br.com.dorvolix.eventostim.fragment.MeuPerfilFragment;
import br.com.dorvolix.eventostim.model.InfoAparelho;
import br.com.dorvolix.eventostim.model.Notificacao;
import br.com.dorvolix.eventostim.pushNotifications.TIMInstanceIDService;
import br.com.dorvolix.eventostim.task.CadastrarAparelhoTask;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.ImageUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MenuActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MyCallback {

    private static final String TAG = "MenuActivity";
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private DisplayImageOptions options;

    /**
     * True between onStart/onResume and onPause/onStop; the receiver only shows a notification
     * popup while this is set.
     */
    private boolean isVisible;

    /**
     * Built once in onCreate and reused for every register/unregister pair in the lifecycle
     * methods, so it must exist before onResume runs.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_menu);
            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Image loading options: no memory cache, disk cache on, EXIF rotation respected, and
            // RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            // Aligns the toolbar's drawer indicator with the drawer's current open or closed
            // state.
            toggle.syncState();

            // setDadosUsuario, setMeuPerfilListener and tintMenuIcon all read this field, so it
            // must be assigned first.
            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // Throws if the session has no profile loaded; the catch below then shows the generic
            // error message instead of the menu.
            setDadosUsuario();

            setVisibilidadeItensMenu(this);

            // Runs before the event screen is shown, so a pending push-key registration starts as
            // soon as the menu opens.
            sendRegistrationToServer();

            setViewConsultarEventos();

            setMeuPerfilListener();

            setBroadcastReceiver();

            tintMenuIcon();

            getFirebaseRegId();

            // origemNotificacao also resets the flag, so the stored notification pops up only on
            // the first menu creation after the flag was set.
            if(origemNotificacao()){
                Notificacao notificacao = getNotificacao();

                showMensagemNotificacao(notificacao);
            }

        } catch (Exception e){
            e.printStackTrace();
            Erro.showMensagemErro(this);
        }
    }

    private void setBroadcastReceiver() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "------------------------------- mRegistrationBroadcastReceiver");

                // The two action strings match the two IntentFilters registered in onResume; any
                // other action is ignored.
                if (intent.getAction().equals("registrationComplete")) {

                    // A finished token registration subscribes this device to the "global"
                    // messaging topic.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {

                    // Broadcasts that arrive while the activity is not visible are dropped here,
                    // not queued.
                    if(isVisible) {

                        Notificacao notificacao = (Notificacao) intent.getSerializableExtra("notificacao");

                        showMensagemNotificacao(notificacao);
                    }

                }
            }
        };
    }

    /**
     * Logs the message and event id, then hands the whole notification to Popup for display.
     */
    private void showMensagemNotificacao(Notificacao notificacao) {
        Log.d(TAG, "messagem notificação: " + notificacao.getMessage() + " - " + notificacao.getEventoId());

        Popup popup = new Popup(this, notificacao);

        popup.showPopupNotificacao();

    }

    /**
     * Reads the notification that was stored as JSON under "notificacao" and converts it back with
     * NotificacaoConverter; the value passed in is null when nothing was stored.
     */
    private Notificacao getNotificacao(){

        SharedPreferences pref  = Helper.getSharedPreferences(this);
        String notificacaoJson = pref.getString("notificacao", null);

        NotificacaoConverter converter = new NotificacaoConverter();

        return converter.toObject(notificacaoJson);
    }

    /**
     * Reads the "origem_notificacao" flag and writes it back as false before returning, so each
     * true value is reported once; apply() saves the change asynchronously.
     */
    private boolean origemNotificacao() {

        SharedPreferences pref = Helper.getSharedPreferences(this);

        boolean origemNotificacao = pref.getBoolean("origem_notificacao", false);

        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("origem_notificacao", false);

        editor.apply();

        Log.d(TAG, "origemNotificacao - " + origemNotificacao);

        return  origemNotificacao;
    }

    private void setViewConsultarEventos() {
        // Same call the nav_eventos menu item uses, so the initial content matches that menu
        // choice.
        Helper.enviarParaEventos(this);
    }

    private void setDadosUsuario() throws Exception {
        
        // Header view 0 is the drawer's only header layout, holding the name, avatar and profile
        // links.
        TextView textNomeUsuario = navigationView.getHeaderView(0)
                .findViewById(R.id.nomeUsuario);

        textNomeUsuario.setText(DadosSessaoSingleton.getInstance().getDadosSessao().getPerfil().getNome());

        setAvatar();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Loads the profile photo into the header avatar through ImageUtils; with a null or empty URL
     * the view is left as it is.
     */
    private void setAvatar() {

        ImageView avatar = navigationView.getHeaderView(0)
                .findViewById(R.id.avatar);

        //image setup
        String uriFoto = DadosSessaoSingleton.getInstance().getDadosSessao().getPerfil().getUrlFoto();

        if(uriFoto != null && !uriFoto.isEmpty()) {
            ImageUtils.getImageFromService(uriFoto, avatar, true);
        }

    }

    /**
     * Both the "meu perfil" text and its icon lead to the same profile navigation.
     */
    private void setMeuPerfilListener() {

        View headerView = navigationView.getHeaderView(0);

        // ao clicar no texto meu perfil
        TextView textEditPerfil = headerView.findViewById(R.id.meuPerfil);
        textEditPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarParaMeuPerfil();
            }
        });

        // ao clicar na imagem editar perfil
        ImageView iconeMeuPerfil = headerView.findViewById(R.id.iconeMeuPerfil);
        iconeMeuPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarParaMeuPerfil();
            }
        });

    }

    /**
     * Swaps the profile fragment into content_menu under the tag from Helper.getIdFragment and
     * closes the drawer; the transaction is committed without adding it to the back stack.
     */
    private void enviarParaMeuPerfil() {

        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

        Intent intent = new Intent(this, MeuPerfilFragment.class);

        // Copies the extras of a freshly built intent, which has none, into the activity's own
        // intent, so the extras it was started with are cleared.
        getIntent().replaceExtras(intent);

        ft.replace(R.id.content_menu, new MeuPerfilFragment(), Helper.getIdFragment());
        ft.commit();

        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Back is handled in this order: close an open drawer, else delegate to the current fragment
     * if it implements OnBackPressedListener, else clear the back stack and finish normally.
     */
    @Override
    public void onBackPressed() {

        try {

            Log.d(TAG, "onBackPressed - Num: " + IdFragmentSingleton.getInstance().getIdFragment());

            // The current fragment is found by the numeric tag kept in IdFragmentSingleton, which
            // must match the tag used when the fragment was added.
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentByTag(String.valueOf(IdFragmentSingleton.getInstance().getIdFragment()));

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);

            } else if (fragment != null && fragment instanceof OnBackPressedListener) {

                Log.d(TAG, fragment.getClass().getName());

                ((OnBackPressedListener) fragment).onBackPressed();
            } else {

                Log.d(TAG, "super.onBackPressed()");

                // popBackStack is asynchronous, so the entry count does not shrink during the
                // loop; one pop is queued per entry present when the loop began.
                for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {

                    Log.d(TAG, "super.onBackPressed()");

                    getSupportFragmentManager().popBackStack();
                }

                super.onBackPressed();
            }

        } catch (Exception e ){
            e.printStackTrace();
            // On any error, back still falls through to the default behaviour so the user is never
            // stuck.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the push key with the server only when a refresh is requested or no "regId" is
     * stored. If no client is logged in it stops, and it sends nothing when no key is available.
     */
    private void sendRegistrationToServer() {

        try {

            Log.e(TAG, "-------------------------- sendRegistrationToServer");

            Log.e(TAG, "-------------------------- Nome device: " + Build.DISPLAY);
            Log.e(TAG, "-------------------------- Nome device: " + Build.BOARD);
            Log.e(TAG, "-------------------------- Nome device: " + Build.DEVICE);
            Log.e(TAG, "-------------------------- Nome device: " + Build.HOST);
            Log.e(TAG, "-------------------------- Nome device: " + Build.PRODUCT);

            SharedPreferences pref = Helper.getSharedPreferences(this.getApplicationContext());

            boolean isRefreshRegId = pref.getBoolean("isRefreshRegId", false);

            // Example: with "isRefreshRegId" false and "regId" holding a key, the whole block is
            // skipped; with either the flag set or the key empty, it continues.
            if(isRefreshRegId || pref.getString("regId", "").isEmpty()) {

                if (!Helper.verificaClienteLogado(this, this )) {
                    return;
                }

                // The previous key goes along with the new one, so the server can link the old
                // registration to the new one.
                String regIdAnterior = pref.getString("regIdAnterior", "");

                String regId = "";

                // A stored key takes priority; only when none is stored is the key asked from
                // TIMInstanceIDService.
                if(!pref.getString("regId", "").isEmpty()){
                    regId = pref.getString("regId", "");
                } else {
                    regId = TIMInstanceIDService.getRegId();
                }

                if (regId != null && !regId.isEmpty()) {

                    InfoAparelho infoAparelho = new InfoAparelho();
                    infoAparelho.setChave(regId);
                    infoAparelho.setChaveAntiga(regIdAnterior);

                    // The result comes back through onResultCallBack, since this activity is
                    // passed as the callback.
                    new CadastrarAparelhoTask(this, this).execute(infoAparelho);
                }
            }


        }catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Returns the stored push key, or null when none has been saved.
     */
    public String getFirebaseRegId(){
        SharedPreferences pref = Helper.getSharedPreferences(this.getApplicationContext());

        return pref.getString("regId", null);
    }

    /**
     * Static so other activities sharing the nav_view layout can apply the same rule. The seven
     * event items are visible only when the session has a selected event, and are hidden as a
     * group otherwise.
     */
    public static void setVisibilidadeItensMenu(Activity activity) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        MenuItem nav_agenda = menu.findItem(R.id.nav_agenda);
        MenuItem nav_mural = menu.findItem(R.id.nav_mural);
        MenuItem nav_infoUteis = menu.findItem(R.id.nav_infor_uteis);
        MenuItem nav_guiaDestinos = menu.findItem(R.id.nav_guia_destinos);
        MenuItem nav_galeria = menu.findItem(R.id.nav_galeria);
        MenuItem nav_inbox = menu.findItem(R.id.nav_inbox);
        MenuItem nav_pesquisa = menu.findItem(R.id.nav_pesquisa);

        if(null == DadosSessaoSingleton.getInstance().getEventoSelecionado()){

            nav_agenda.setVisible(false);
            nav_mural.setVisible(false);
            nav_infoUteis.setVisible(false);
            nav_guiaDestinos.setVisible(false);
            nav_galeria.setVisible(false);
            nav_inbox.setVisible(false);
            nav_pesquisa.setVisible(false);

        } else {

            nav_agenda.setVisible(true);
            nav_mural.setVisible(true);
            nav_infoUteis.setVisible(true);
            nav_guiaDestinos.setVisible(true);
            nav_galeria.setVisible(true);
            nav_inbox.setVisible(true);
            nav_pesquisa.setVisible(true);

        }
    }

    /**
     * Colours the logout icon red with SRC_ATOP, keeping the icon's shape and replacing its
     * colours.
     */
    public void tintMenuIcon() {
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_logout);
        Drawable newIcon = item.getIcon();

        // mutate() gives this item its own drawable state, so the colour filter does not spread to
        // other users of the same icon resource.
        newIcon.mutate();
        // getColor with a theme argument exists from API 23; older versions use the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newIcon.setColorFilter(getResources().getColor(R.color.corVermelho, getTheme()), PorterDuff.Mode.SRC_ATOP);
        } else {
            newIcon.setColorFilter(getResources().getColor(R.color.corVermelho), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_eventos) {

            setViewConsultarEventos();

        } else if (id == R.id.nav_agenda) {

            Helper.enviarParaAgenda(this);

        } else if (id == R.id.nav_mural) {

            Helper.enviarParaMural(this);

        }  else if (id == R.id.nav_infor_uteis) {

            Helper.enviarParaInfoUteis(this);

        } else if (id == R.id.nav_guia_destinos) {

            Helper.enviarParaGuiaDestinos(this);

        } else if (id == R.id.nav_galeria) {

            Helper.enviarParaGaleria(this);

        } else if (id == R.id.nav_inbox) {

            Helper.enviarParaInbox(this);

        } else if (id == R.id.nav_pesquisa) {

            Helper.enviarParaPesquisa(this);

        } else if (id == R.id.nav_logout) {

            // Logout runs as a background task while the login screen is opened right away,
            // without waiting for it to finish.
            new Logout(this).execute();
            Helper.enviarParaLogin(this);



        } else if (id == R.id.nav_fale_conosco) {

            Helper.enviarParaFaleConosco(this);

        }

        // The drawer closes after every choice, including unmatched ids, and returning true marks
        // the tapped item as selected.
        drawer.closeDrawer(Gravity.START);
        return true;
    }


    @Override
    protected void onPause() {
        isVisible = false;

        // Unregistering removes the receiver from both filters at once, so the two registrations
        // made in onResume are undone together.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
    @Override
    protected void onStart() {
        super.onStart();

        isVisible = true;

    }

    @Override
    protected void onStop() {
        super.onStop();

        isVisible = false;

    }

    @Override
    protected void onDestroy() {

        LocalBroadcastManager.getInstance(MenuActivity.this).unregisterReceiver(mRegistrationBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();

        isVisible = true;

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // The same receiver is registered once per action, so onReceive tells the two cases apart
        // by the intent's action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

    }

    /**
     * Handles only successful CadastrarAparelhoTask results; a failure leaves "isRefreshRegId"
     * untouched, so registration is tried again the next time the menu is created.
     */
    @Override
    public void onResultCallBack(String className, boolean success, Object result) {

        if (success) {
            if (CadastrarAparelhoTask.class.getName().equals(className)) {

                SharedPreferences pref = Helper.getSharedPreferences(this.getApplicationContext());
                SharedPreferences.Editor editor = pref.edit();

                editor.putBoolean("isRefreshRegId", false);

                // A key that was fetched from the service is saved here, so later launches find
                // "regId" filled and skip registration.
                if(pref.getString("regId", "").isEmpty()){
                    editor.putString("regId", TIMInstanceIDService.getRegId());
                }

                editor.apply();

            }
        }

    }
}
