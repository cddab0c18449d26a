/*
 * Robolectric test of the login screen: it types a CPF and password, taps the login button and
 * waits until the screen either starts another activity or finishes. It then builds the menu
 * activity from the intent the login screen started, and checks that the menu shows the logged-in
 * user's name.
 */
package br.com.dorvolix.eventostim;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.dorvolix.eventostim.activity.LoginActivity;
import br.com.dorvolix.eventostim.activity.MenuActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ComServidor {

    @Test
    public void entraComCpfESenhaEAbreOMenu() {
        // setup() drives the activity through create, start, resume and visible, so the fields and
        // the button can be found and clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.cpf)).setText("12345678909");
        ((EditText) login.findViewById(R.id.senha)).setText("senha123");
        login.findViewById(R.id.loginBotao).performClick();

        // Two outcomes count as done: a started activity, or the login screen finishing.
        esperar(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        Intent intent = shadowOf(login).peekNextStartedActivity();
        // The menu is built from the login screen's intent, so whatever extras it carries reach
        // the menu as they would on a device.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        TextView nome = menu.findViewById(R.id.nomeUsuario);
        assertEquals("Ana Souza", nome.getText().toString());
    }
}
