/*
 * Toggles the session user's like on a Post and updates the list row showing it. doInBackground
 * sends the post id and a rate derived from the current like state; onPostExecute, once Erro
 * accepts the response, flips the flag, moves the counter by one, swaps the icon and adds or
 * removes the user's Curtida. The Post and its view holder are set in the constructor, so each
 * task serves exactly one row, and local state changes only after the server confirms.
 */
package br.com.dorvolix.eventostim.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.ProgressDialogCustom;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.adapter.MuralAdapter;
import br.com.dorvolix.eventostim.converter.UpdateCurtidaPostConverter;
import br.com.dorvolix.eventostim.model.Curtida;
import br.com.dorvolix.eventostim.model.Perfil;
import br.com.dorvolix.eventostim.model.Post;
import br.com.dorvolix.eventostim.service.WebClient;
import br.com.dorvolix.eventostim.util.Erro;

public class UpdateCurtidaPostTask extends AsyncTask<Object, Object, String> {

    private static final String TAG = "UpdateCurtidaPostTask";

    private Activity activity;
    private MyCallback callback;
    /**
     * Read on the worker thread for id and like state, then changed on the UI thread after
     * success.
     */
    private Post post;
    /**
     * Row whose icon and counter are rewritten directly; the task makes no onResultCallBack call.
     */
    private MuralAdapter.ItemMuralViewHolder holder;
    ProgressDialogCustom dialogCustom;

    public UpdateCurtidaPostTask(Activity activity, MyCallback callback, Post post, MuralAdapter.ItemMuralViewHolder holder) {
        this.activity = activity;
        this.callback = callback;
        this.post = post;
        this.holder = holder;
        dialogCustom = ProgressDialogCustom.getInstance();
    }

    @Override
    protected void onPreExecute() {
        dialogCustom.showProgress(activity);
    }

    @Override
    protected String doInBackground(Object... params) {

        long idPost = post.getId();
        // Computed from the state before the toggle, so it asks for the opposite of what the post
        // shows now.
        int rate = getRate(post.isUsuarioCurtiu());

        String dados = new UpdateCurtidaPostConverter().inputContract(idPost, rate);

        return new WebClient("https://extranet.portal-eventos.example/api/jsonws/dorvolix-eventos-portlet.curtidasmural/update-curtida").post(dados);
    }

    @Override
    protected void onPostExecute(String resultado) {

        Log.d(TAG, "onPostExecute - Inicio");
        dialogCustom.hideProgress();

        try {
            Boolean sucesso = Erro.verificaRetornoApi(resultado, activity, callback);
            if (sucesso) {
                // Flipped only after a successful response, so a failed request leaves the icon,
                // counter and list as they were.
                post.setUsuarioCurtiu(!post.isUsuarioCurtiu());
                if (post.isUsuarioCurtiu()) {
                    holder.getImagemCurtir().setImageResource(R.mipmap.like_on);
                    // A post with 5 likes not yet liked by the user sends rate 1, then shows
                    // like_on and 6.
                    post.setTotalCurtidas(post.getTotalCurtidas() + 1);
                    holder.getTotalCurtidas().setText(String.valueOf(post.getTotalCurtidas()));
                    addCurtida();
                } else {
                    holder.getImagemCurtir().setImageResource(R.mipmap.like_off);
                    // Liked post with 6 likes: rate 0 is sent, then like_off and 5 are shown.
                    post.setTotalCurtidas(post.getTotalCurtidas() - 1);
                    holder.getTotalCurtidas().setText(String.valueOf(post.getTotalCurtidas()));
                    removeCurtida();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(activity);
        }
    }

    private void addCurtida() {
        post.getCurtidas().add(getCurtidaUser());
    }

    private void removeCurtida() {
        // A new Curtida is built for the lookup, so removal finds the list entry only through
        // Curtida's equals.
        post.getCurtidas().remove(getCurtidaUser());
    }

    private Curtida getCurtidaUser() {
        // Name and id come from the session profile, so that profile must be set before the task
        // runs.
        Perfil usuario = DadosSessaoSingleton.getInstance().getPerfil();
        Curtida curtida = new Curtida();
        curtida.setNome(usuario.getNome());
        curtida.setUsuarioId(usuario.getId());
        return curtida;
    }

    /**
     * Already liked yields 0, otherwise 1.
     */
    private int getRate(boolean usuarioCurtiu) {
        if (usuarioCurtiu)
            return 0;
        else
            return 1;
    }

}
