package br.com.dorvolix.eventostim.pushNotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.activity.LoginActivity;
import br.com.dorvolix.eventostim.converter.NotificacaoConverter;
import br.com.dorvolix.eventostim.model.Notificacao;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Helper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * The app's push service (declared in the manifest): it receives the registration token (regId),
 * which MenuActivity registers on the server and Logout deactivates, and the push messages.
 */
public class TIMInstanceIDService extends FirebaseMessagingService {

    private static final String CANAL = "mensagens";

    /** The last token handed to onNewToken. */
    private static String regId;

    /**
     * The last token received, else the one held by FirebaseMessaging. MenuActivity keeps it in
     * the "regId" preference after the device is registered, and that stored value takes
     * precedence there.
     */
    public static String getRegId() {
        return regId != null ? regId : FirebaseMessaging.getInstance().getToken();
    }

    /**
     * The stored regId becomes regIdAnterior and isRefreshRegId is set, so the next start of
     * MenuActivity registers the new key with the old one; an open menu subscribes to the topic.
     */
    @Override
    public void onNewToken(String token) {
        regId = token;
        SharedPreferences pref = Helper.getSharedPreferences(getApplicationContext());
        pref.edit()
                .putString(Constantes.REG_ID_NOTIFICATION_ANTERIOR, pref.getString(Constantes.REG_ID_NOTIFICATION, ""))
                .putString(Constantes.REG_ID_NOTIFICATION, token)
                .putBoolean(Constantes.IS_REFRESH_REG_ID, true)
                .apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    /**
     * The data keys are those of NotificacaoConverter. A resumed MenuActivity receives the
     * "pushNotification" broadcast; when none does, a system notification opens LoginActivity.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Notificacao notificacao = new NotificacaoConverter().toObject(new JSONObject(remoteMessage.getData()).toString());
        Intent broadcast = new Intent(Constantes.PUSH_NOTIFICATION).putExtra(Constantes.NOTIFICACAO, notificacao);
        if (!LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)) {
            mostrarNotificacao(notificacao);
        }
    }

    private void mostrarNotificacao(Notificacao notificacao) {
        int id = (int) System.currentTimeMillis();
        Intent intent = new Intent(this, LoginActivity.class)
                .putExtra(Constantes.ORIGEM_NOTIFICACAO, true)
                .putExtra(Constantes.NOTIFICACAO, notificacao)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CANAL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, new NotificationCompat.Builder(this, CANAL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificacao.getTitle())
                .setContentText(notificacao.getMessage())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
