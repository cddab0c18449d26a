package br.com.dorvolix.eventostim.util;

import android.content.Context;
import android.widget.Toast;

import java.text.MessageFormat;

/**
 * Textos montados a partir de modelos, e os avisos rápidos (Toast) mostrados ao usuário.
 */
public class Mensagens {

    /**
     * Model of the required-field message. {0} receives the field's label.
     */
    private static final String CAMPO_OBRIGATORIO = "O campo {0} é obrigatório.";

    /**
     * Message for a required field left empty, e.g. getMensagem("CPF") gives
     * "O campo CPF é obrigatório.".
     */
    public static String getMensagem(String campo) {
        return getMensagem(new String[]{campo}, CAMPO_OBRIGATORIO);
    }

    /**
     * Fills a MessageFormat template ({0}, {1}, ...) with dados in order. For example,
     * {"10/05/2024", "14:30"} on "{0} às {1}" (template_label_data_hora) gives
     * "10/05/2024 às 14:30". A single quote in the template must be written twice.
     */
    public static String getMensagem(String[] dados, String modelo) {
        return MessageFormat.format(modelo, (Object[]) dados);
    }

    public static void showToast(Context context, String mensagem) {
        Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
    }
}
