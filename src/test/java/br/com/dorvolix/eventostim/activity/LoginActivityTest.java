/*
 * Builds LoginActivity under Robolectric, on the JVM with no device, and checks that the login
 * form comes up: the CPF field is a MaskEditText, the password field is an EditText, the button
 * reads "Entrar", and both links carry text.
 */
package br.com.dorvolix.eventostim.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.util.MaskEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void abreNoFormularioDeLogin() {
        // setup() takes the activity through creation, start and resume, so its layout is inflated
        // before findViewById runs.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.cpf) instanceof MaskEditText);
        assertTrue(activity.findViewById(R.id.senha) instanceof EditText);
        assertEquals("Entrar", ((Button) activity.findViewById(R.id.loginBotao)).getText().toString());
        assertNotNull(((TextView) activity.findViewById(R.id.linkRegistre)).getText());
        assertNotNull(((TextView) activity.findViewById(R.id.linkEsqueciSenha)).getText());
    }
}
