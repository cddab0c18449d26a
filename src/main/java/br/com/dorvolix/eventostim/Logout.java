/*
 * Ends the user's session: if a push registration id exists, it is sent with the session CPF to
 * InativarAparelhoTask, then the session singleton is destroyed and shared data is cleared through
 * Helper.
 */
package br.com.dorvolix.eventostim;

import android.app.Activity;

import br.com.dorvolix.eventostim.model.InativarAparelho;
import br.com.dorvolix.eventostim.pushNotifications.TIMInstanceIDService;
import br.com.dorvolix.eventostim.task.InativarAparelhoTask;
import br.com.dorvolix.eventostim.util.Helper;

public class Logout {
    Activity activity;

    public Logout(Activity activity) {
        this.activity = activity;
    }

    public void execute() {
        InativarAparelho dados = getDados();
        if(dados.getRegId() != null && !dados.getRegId().isEmpty()) {
            new InativarAparelhoTask(activity).execute(dados);
        }

        DadosSessaoSingleton dss = DadosSessaoSingleton.getInstance();
        dss.destroySession();

        Helper.limpaDadosShared(activity);
    }

    /**
     * Reads the CPF from the current session, so it must run before destroySession, as execute
     * does.
     */
    private InativarAparelho getDados() {
        InativarAparelho dados = new InativarAparelho();
        dados.setRegId(TIMInstanceIDService.getRegId());
        dados.setCpf(DadosSessaoSingleton.getInstance().getPerfil().getCpf());

        return dados;
    }
}
