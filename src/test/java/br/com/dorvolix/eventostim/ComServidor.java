package br.com.dorvolix.eventostim;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import servidor.ServidorEventos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: starts the stand-in server in-process with the tests' own data and points
 * the app at it through the eventostim.servidor setting.
 */
public abstract class ComServidor {

    protected static ServidorEventos servidor;

    @BeforeClass
    public static void iniciarServidor() throws Exception {
        Path dados = Files.createTempFile("dados", ".json");
        try (InputStream entrada = ComServidor.class.getResourceAsStream("/dados-teste.json")) {
            Files.copy(entrada, dados, StandardCopyOption.REPLACE_EXISTING);
        }
        servidor = ServidorEventos.iniciar(0, dados);
        System.setProperty("eventostim.servidor", servidor.url());
    }

    @AfterClass
    public static void pararServidor() {
        servidor.parar();
        System.clearProperty("eventostim.servidor");
    }

    @Before
    public void limparSessao() {
        DadosSessaoSingleton.getInstance().destroySession();
    }

    /** Runs the main looper until the condition holds (the app's tasks run on real threads). */
    public static void esperar(BooleanSupplier condicao) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condição não atingida");
    }
}
