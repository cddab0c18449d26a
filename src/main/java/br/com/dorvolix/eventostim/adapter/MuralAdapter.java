/*
 * Feeds an expandable list where each group row is a mural post and each child row is one of that
 * post's loaded comments, read straight from the caller's List<Post>. getGroupView and
 * getChildView inflate or reuse a row and store its view holder in a shared field. They then call
 * helper methods that read that field to fill texts, images, visibility and click listeners, so
 * the holder must be assigned before any helper runs. Clicks open full-screen media, swap
 * fragments in R.id.content_menu, show popups or start tasks. Task results return through
 * onResultCallBack, which reloads the mural after a deletion or appends a further page of
 * comments.
 */
package br.com.dorvolix.eventostim.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dorvolix.eventostim.DadosSessaoSingleton;
import br.com.dorvolix.eventostim.MyCallback;
import br.com.dorvolix.eventostim.MyCallbackAdapter;
import br.com.dorvolix.eventostim.Popup;
import br.com.dorvolix.eventostim.R;
import br.com.dorvolix.eventostim.callbacks.actions.mural.OnClickToggleComentarios;
import br.com.dorvolix.eventostim.fragment.ComentarioFragment;
import br.com.dorvolix.eventostim.fragment.DetalhePostFragment;
import br.com.dorvolix.eventostim.fragment.PostFragment;
import br.com.dorvolix.eventostim.model.Comentario;
import br.com.dorvolix.eventostim.model.Post;
import br.com.dorvolix.eventostim.task.ApagarComentarioTask;
import br.com.dorvolix.eventostim.task.ApagarPostTask;
import br.com.dorvolix.eventostim.task.ConsultaComentariosTask;
import br.com.dorvolix.eventostim.task.DownloadFotoTask;
import br.com.dorvolix.eventostim.task.UpdateCurtidaPostTask;
import br.com.dorvolix.eventostim.util.Constantes;
import br.com.dorvolix.eventostim.util.Erro;
import br.com.dorvolix.eventostim.util.Helper;
import br.com.dorvolix.eventostim.util.ImageUtils;
import br.com.dorvolix.eventostim.util.Mensagens;
import br.com.dorvolix.eventostim.util.Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.List;

/**
 * Group ids are post ids and child ids are comment ids. hasStableIds returns true, so the list
 * relies on these ids staying tied to the same item across notifyDataSetChanged calls.
 */
public class MuralAdapter extends BaseExpandableListAdapter implements MyCallbackAdapter {

    private static final String TAG = "MuralAdapter";

    /**
     * The constructor stores the caller's list reference. Comment pages are appended in place to
     * these posts' comment lists, and group and child counts are read from the list on every call.
     */
    private List<Post> posts;
    private final LayoutInflater inflater;
    private FragmentActivity activity;
    /**
     * Holder of the group row bound most recently. getGroupView reassigns it on each call and the
     * group helpers read it, so it refers to a given row only while that row is being bound.
     */
    private ItemMuralViewHolder itemMuralViewHolder;
    /**
     * Page size for loading more comments. maisComentarios asks for the range that starts right
     * after the last loaded child and ends this many positions further on.
     */
    private int qtdItensPaginacaoComentario;
    private DisplayImageOptions options;
    /**
     * Holder of the child row bound most recently. getChildView reassigns it per call, and every
     * comment helper reads this field rather than taking the holder as a parameter.
     */
    private ComentariosViewHolder comentariosViewHolder;
    /**
     * Only the four-argument constructor sets this. toggleComentarios calls it whenever a post
     * with loaded comments is tapped.
     */
    private OnClickToggleComentarios toogleComentariosCallback;

    /**
     * Builds the adapter without a toggle callback, so toogleComentariosCallback stays null.
     */
    public MuralAdapter(List<Post> posts, FragmentActivity activity, int qtdItensPaginacaoComentario) {
        this.posts = posts;
        this.activity = activity;
        this.qtdItensPaginacaoComentario = qtdItensPaginacaoComentario;
        // The inflater comes from the activity, so inflated rows use the activity's context and
        // theme.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Images are cached on disk but not in memory, and the target view is cleared before each
        // load. EXIF orientation is honoured, and bitmaps are decoded as RGB_565, which takes two
        // bytes per pixel instead of four.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Same setup as the three-argument constructor, plus the callback that toggleComentarios uses
     * to expand or collapse a group.
     */
    public MuralAdapter(List<Post> posts, FragmentActivity activity, int qtdItensPaginacaoComentario, OnClickToggleComentarios toogleComentariosCallback) {
        this.posts = posts;
        this.activity = activity;
        this.qtdItensPaginacaoComentario = qtdItensPaginacaoComentario;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.toogleComentariosCallback = toogleComentariosCallback;
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no null check here. It relies on getChildrenCount returning 0 for a post whose
        // comment list is null, so there is no child position to ask for.
        return this.posts.get(groupPosition).getComentario().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // BaseExpandableListAdapter combines this with the group id, so comment ids only need to
        // be unique within one post.
        return posts.get(groupPosition).getComentario().get(childPosition).getId();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are selectable, so the list can deliver child clicks. The buttons inside the
        // row get their own listeners in getChildView.
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Any exception while binding is printed and reported through Erro.showMensagemErro. The
        // view is then returned as it stands: partly bound, or null if the failure came before
        // inflation.
        try {
            final Post post = (Post) getGroup(groupPosition);
            final Comentario comentario = (Comentario) getChild(groupPosition, childPosition);
            // Stamps the comment with its post's id on every bind, so the comment later handed to
            // edit, delete or the holder callback carries the id of the post it belongs to.
            comentario.setIdPost(post.getId());
            // A new row gets a fresh holder stored in its tag, and a recycled row gets its holder
            // back from the tag. Either way the shared field is set before the helpers below read
            // it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_comentario, parent, false);
                this.comentariosViewHolder = new ComentariosViewHolder(convertView);
                convertView.setTag(this.comentariosViewHolder);
            } else {
                this.comentariosViewHolder = (ComentariosViewHolder) convertView.getTag();
            }
            // Every call below reads comentariosViewHolder, and each one overwrites the text,
            // visibility or listener that a recycled row still holds from the comment it showed
            // before.
            setDadosViewChild(comentario);
            setVisibilidadeBotoes(comentario, post, childPosition, groupPosition);
            editarListener(post, comentario);
            imagemEditarListener(post, comentario);
            apagarListener(comentario);
            imagemApagarListener(comentario);
            imagemListener(comentario);
            videoListener(comentario);
            avatarListener(comentario);
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(this.activity);
        }
        return convertView;
    }

    private void setDadosViewChild(final Comentario comentario) throws Exception {
        this.comentariosViewHolder.autor.setText(comentario.getAutor());

        // Both parts come from the same creation date, one formatted as dd/MM/yyyy and one as
        // HH:mm. Mensagens.getMensagem combines them with the string resource
        // template_label_data_hora.
        String[] dados = {
                Util.getDateString(comentario.getDataCriacao(), "dd/MM/yyyy"),
                Util.getDateString(comentario.getDataCriacao(), "HH:mm"),
        };
        this.comentariosViewHolder.dataPublicacao.setText(Mensagens.getMensagem(dados, this.activity.getString(R.string.template_label_data_hora)));

        this.comentariosViewHolder.descricao.setText(comentario.getDescricao());

        // A null or empty avatar URL falls back to the default avatar. A null image or thumbnail
        // URL clears the ImageView, so a recycled row does not show what that view held before.
        setAvatar(comentario.getFotoUsuarioUrl(), this.comentariosViewHolder.avatarAutor);
        setImagem(comentario.getImagemUrl(), this.comentariosViewHolder.imagem);
        // The video view shows only the thumbnail. Its click listener opens getVideoUrl.
        setImagem(comentario.getThumbnailVideo(), this.comentariosViewHolder.video);
    }

    /**
     * Opens the comment's image full screen with the comment's id. It passes the tag POST and
     * false, while the post image listener passes MURAL and true.
     */
    private void imagemListener(final Comentario comentario) {
        this.comentariosViewHolder.imagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.exibirEmFullScreen(activity,
                        MuralAdapter.class.getName(),
                        comentario.getImagemUrl(),
                        Constantes.IMAGEM_FULL_SCREEN,
                        "POST",
                        comentario.getId(),
                        false);
            }
        });
    }

    private void videoListener(final Comentario comentario) {
        this.comentariosViewHolder.video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag picks the full-screen mode: VIDEO_FULL_SCREEN with false, otherwise
                // IMAGEM_FULL_SCREEN with true. Both branches pass getVideoUrl, so the URL opened
                // is the same either way.
                if (comentario.isFlagVideo()) {
                    Helper.exibirEmFullScreen(activity,
                            MuralAdapter.class.getName(),
                            comentario.getVideoUrl(),
                            Constantes.VIDEO_FULL_SCREEN,
                            "",
                            comentario.getId(),
                            false);
                } else {
                    Helper.exibirEmFullScreen(activity,
                            MuralAdapter.class.getName(),
                            comentario.getVideoUrl(),
                            Constantes.IMAGEM_FULL_SCREEN,
                            "",
                            comentario.getId(),
                            true);
                }
            }
        });
    }

    /**
     * Unlike setAvatar, only null counts as missing here. An empty string is still handed to
     * ImageUtils.getImageFromService, with false as the third argument.
     */
    private void setImagem(final String urlImagem, ImageView imageView) throws Exception {
        if (urlImagem != null) {
            ImageUtils.getImageFromService(urlImagem, imageView, false);
        } else {
            // A reused row must neither keep nor still receive another item's image.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * A null or empty URL shows the avatar_menu resource, so a recycled row shows that placeholder
     * rather than the previous author's photo. Real avatars load through getImageFromService with
     * true.
     */
    private void setAvatar(final String urlImagem, ImageView imageView) {
        if (urlImagem != null && !urlImagem.isEmpty()) {
            ImageUtils.getImageFromService(urlImagem, imageView, true);
        } else {
            imageView.setImageResource(R.mipmap.avatar_menu);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null comment list counts as zero children. That post then has nothing to expand, and
        // getGroupView shows its divider.
        List<Comentario> comentarios = this.posts.get(groupPosition).getComentario();
        if (comentarios == null) {
            return 0;
        }
        return comentarios.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.posts.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // One group per post. Changes to the shared list reach the screen after
        // notifyDataSetChanged.
        return this.posts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The post id is the group id. With stable ids the list can match groups, and their
        // expanded state, by post id across data changes.
        return this.posts.get(groupPosition).getId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Same error handling as getChildView: the exception is printed, the error message is
        // shown, and convertView is returned partly bound or null.
        try {
            final Post post = (Post) getGroup(groupPosition);
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_mural, parent, false);
                this.itemMuralViewHolder = new ItemMuralViewHolder(convertView);
                convertView.setTag(this.itemMuralViewHolder);
            } else {
                this.itemMuralViewHolder = (ItemMuralViewHolder) convertView.getTag();
            }

            // The grey bar separates a post from the one above it, so the first post has none.
            if (groupPosition == 0) {
                this.itemMuralViewHolder.barraCinza.setVisibility(View.GONE);
            } else {
                this.itemMuralViewHolder.barraCinza.setVisibility(View.VISIBLE);
            }

            // A post without loaded comments shows its own divider. Otherwise its comment rows
            // follow directly below it.
            if (getChildrenCount(groupPosition) == 0) {
                this.itemMuralViewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                this.itemMuralViewHolder.divider.setVisibility(View.GONE);
            }


            // Both helpers read itemMuralViewHolder, which was set just above for this row.
            setDadosGroup(post);
            setVisibilidadeBotoes(post);
            // Set on every bind from the group's state. toggleComentarios reads this label's
            // visibility as its open or closed marker, and flips imagemTraco3 with it.
            this.itemMuralViewHolder.labelComentarios.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            this.itemMuralViewHolder.imagemTraco3.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

            // The avatar and image are reset on every bind. The video thumbnail is set inside
            // setDadosGroup.
            setAvatar(post.getFotoUsuarioUrl(), this.itemMuralViewHolder.avatarAutor);
            setImagem(post.getImagemUrl(), this.itemMuralViewHolder.imagem);
            setImagemCurtir(post.isUsuarioCurtiu());
            // imagemCurtirListener, abrirModalCurtidas and toggleComentarios receive the holder as
            // a parameter. Their lambdas therefore keep this row's holder even after the shared
            // field moves on to another row.
            imagemCurtirListener(post, this.itemMuralViewHolder);

            abrirModalCurtidas(post, this.itemMuralViewHolder);
            toggleComentarios(groupPosition, this.itemMuralViewHolder);

            apagarListener(post);
            imagemApagarListener(post);

            editarListener(post);
            imagemEditarListener(post);

            comentarListener(post);
            imagemComentarListener(post);

            detalheListener(post);
            imagemListener(post);

            avatarListener(post);
            videoListener(post);
            // Shows getTotalPosts. Child binding compares this same total with the loaded comment
            // count to decide whether the more-comments button appears.
            this.itemMuralViewHolder.qtdeComentarios.setText(String.valueOf(post.getTotalPosts()));

        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(this.activity);
        }
        return convertView;
    }

    private void imagemListener(final Post post) {
        this.itemMuralViewHolder.imagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post image full screen under the MURAL tag with the post's id.
                Helper.exibirEmFullScreen(activity,
                        MuralAdapter.class.getName(),
                        post.getImagemUrl(),
                        Constantes.IMAGEM_FULL_SCREEN,
                        "MURAL",
                        post.getId(),
                        true);
            }
        });
    }

    private void avatarListener(final Post post) {
        this.itemMuralViewHolder.avatarAutor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-null, non-empty photo URL opens full screen. A row showing the
                // default avatar ignores the tap.
                if (post.getFotoUsuarioUrl() != null && !post.getFotoUsuarioUrl().isEmpty()) {
                    Helper.exibirEmFullScreen(activity,
                            MuralAdapter.class.getName(),
                            post.getFotoUsuarioUrl(),
                            Constantes.IMAGEM_FULL_SCREEN,
                            "AVATAR",
                            post.getId(),
                            false);
                }
            }
        });
    }

    private void avatarListener(final Comentario comentario) {
        this.comentariosViewHolder.avatarAutor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the post avatar, identified by the comment's id instead.
                if (comentario.getFotoUsuarioUrl() != null && !comentario.getFotoUsuarioUrl().isEmpty()) {
                    Helper.exibirEmFullScreen(activity,
                            MuralAdapter.class.getName(),
                            comentario.getFotoUsuarioUrl(),
                            Constantes.IMAGEM_FULL_SCREEN,
                            "AVATAR",
                            comentario.getId(),
                            false);
                }
            }
        });
    }

    private void videoListener(final Post post) {
        this.itemMuralViewHolder.video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the comment version, driven by the post's flag and id.
                if (post.isFlagVideo()) {
                    Helper.exibirEmFullScreen(activity,
                            MuralAdapter.class.getName(),
                            post.getVideoUrl(),
                            Constantes.VIDEO_FULL_SCREEN,
                            "",
                            post.getId(),
                            false);
                } else {
                    Helper.exibirEmFullScreen(activity,
                            MuralAdapter.class.getName(),
                            post.getVideoUrl(),
                            Constantes.IMAGEM_FULL_SCREEN,
                            "",
                            post.getId(),
                            true);
                }
            }
        });
    }

    private void setVisibilidadeBotoes(Post post) {
        // The like icon and count appear together only when the post allows likes. The comment
        // icon and label appear together only when it allows comments.
        if (post.isPermiteCurtir()) {
            this.itemMuralViewHolder.imagemCurtir.setVisibility(View.VISIBLE);
            this.itemMuralViewHolder.totalCurtidas.setVisibility(View.VISIBLE);
        } else {
            this.itemMuralViewHolder.imagemCurtir.setVisibility(View.GONE);
            this.itemMuralViewHolder.totalCurtidas.setVisibility(View.GONE);
        }

        if (post.isPermiteComentar()) {
            this.itemMuralViewHolder.imagemComentar.setVisibility(View.VISIBLE);
            this.itemMuralViewHolder.comentar.setVisibility(View.VISIBLE);
        } else {
            this.itemMuralViewHolder.imagemComentar.setVisibility(View.GONE);
            this.itemMuralViewHolder.comentar.setVisibility(View.GONE);
        }

        // Editing and deleting are offered to event admins and to the post's author, matched by
        // profile id against getUsuarioId. For anyone else imagemTraco1 shows only if a like or
        // comment button remains, so a post allowing neither hides it.
        if (DadosSessaoSingleton.getInstance().getEventoSelecionado().isAdmEvento() ||
                DadosSessaoSingleton.getInstance().getPerfil().getId() == post.getUsuarioId()) {
            this.itemMuralViewHolder.imagemEditar.setVisibility(View.VISIBLE);
            this.itemMuralViewHolder.editar.setVisibility(View.VISIBLE);
            this.itemMuralViewHolder.imagemApagar.setVisibility(View.VISIBLE);
            this.itemMuralViewHolder.apagar.setVisibility(View.VISIBLE);
            this.itemMuralViewHolder.imagemTraco1.setVisibility(View.VISIBLE);
        } else {
            this.itemMuralViewHolder.imagemEditar.setVisibility(View.GONE);
            this.itemMuralViewHolder.editar.setVisibility(View.GONE);
            this.itemMuralViewHolder.imagemApagar.setVisibility(View.GONE);
            this.itemMuralViewHolder.apagar.setVisibility(View.GONE);
            if (post.isPermiteComentar() || post.isPermiteCurtir()) {
                this.itemMuralViewHolder.imagemTraco1.setVisibility(View.VISIBLE);
            } else {
                this.itemMuralViewHolder.imagemTraco1.setVisibility(View.GONE);
            }
        }
    }

    private void setVisibilidadeBotoes(final Comentario comentario, final Post post, int childPosition, int groupPosition) {
        // Same admin-or-author rule as for posts, with the author matched against the comment's
        // getAutorId.
        if (DadosSessaoSingleton.getInstance().getEventoSelecionado().isAdmEvento()
                || DadosSessaoSingleton.getInstance().getPerfil().getId() == comentario.getAutorId()) {
            this.comentariosViewHolder.imagemEditar.setVisibility(View.VISIBLE);
            this.comentariosViewHolder.editar.setVisibility(View.VISIBLE);
            this.comentariosViewHolder.imagemApagar.setVisibility(View.VISIBLE);
            this.comentariosViewHolder.apagar.setVisibility(View.VISIBLE);
        } else {
            this.comentariosViewHolder.imagemEditar.setVisibility(View.GONE);
            this.comentariosViewHolder.editar.setVisibility(View.GONE);
            this.comentariosViewHolder.imagemApagar.setVisibility(View.GONE);
            this.comentariosViewHolder.apagar.setVisibility(View.GONE);
        }

        // The more-comments button appears only on the last loaded comment, and only while the
        // post reports more comments than are loaded. With 3 loaded and a total of 10, child 2
        // shows it. After a page is appended it moves to the new last child, and it vanishes once
        // 10 are loaded.
        if (childPosition == getChildrenCount(groupPosition) - 1 && post.getTotalPosts() > getChildrenCount(groupPosition)) {
            this.comentariosViewHolder.botaoMaisComentarios.setVisibility(View.VISIBLE);
            this.comentariosViewHolder.divider2.setVisibility(View.VISIBLE);
            // The listener is attached only in this branch. A hidden button keeps its last
            // listener but receives no taps while GONE.
            maisComentariosListener(post, childPosition, groupPosition);
        } else {
            this.comentariosViewHolder.botaoMaisComentarios.setVisibility(View.GONE);
            this.comentariosViewHolder.divider2.setVisibility(View.GONE);
        }
    }

    /**
     * Declared as throwing Exception because URLDecoder.decode with a charset name throws the
     * checked UnsupportedEncodingException. getGroupView's catch handles whatever escapes.
     */
    private void setDadosGroup(Post post) throws Exception {
        // The title is URL-decoded as UTF-8: plus signs become spaces and percent-escapes become
        // characters, e.g. Ol%C3%A1+mundo becomes Olá mundo. A malformed escape throws
        // IllegalArgumentException, and a null title throws NullPointerException.
        this.itemMuralViewHolder.titulo.setText(URLDecoder.decode(post.getTitulo(), "UTF-8"));
        this.itemMuralViewHolder.autor.setText(post.getNomeUsuario());
        this.itemMuralViewHolder.descricao.setText(post.getDescricao());
        this.itemMuralViewHolder.totalCurtidas.setText(String.valueOf(post.getTotalCurtidas()));

        // The date and time shown come from getDataExibicao, in the same template as the comments
        // use.
        String[] dados = {
                Util.getDateString(post.getDataExibicao(), "dd/MM/yyyy"),
                Util.getDateString(post.getDataExibicao(), "HH:mm"),
        };
        this.itemMuralViewHolder.dataPublicacao.setText(Mensagens.getMensagem(dados, this.activity.getString(R.string.template_label_data_hora)));

        // The video view shows the thumbnail, or is cleared when there is none, exactly like the
        // post image.
        setImagem(post.getThumbnailVideo(), this.itemMuralViewHolder.video);
    }

    private void detalheListener(final Post post) {
        this.itemMuralViewHolder.titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post reaches DetalhePostFragment through an extra on the activity's intent,
                // not fragment arguments, and the extra stays on that intent after the swap. The
                // replace is committed without addToBackStack.
                activity.getIntent().putExtra("post", post);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment fragment = new DetalhePostFragment();
                fragmentTransaction.replace(R.id.content_menu, fragment, Helper.getIdFragment());
                fragmentTransaction.commit();

            }
        });
    }

    /**
     * The icon and the label both start the same like request. The holder is handed to
     * UpdateCurtidaPostTask together with the post.
     */
    private void imagemCurtirListener(final Post post, final ItemMuralViewHolder itemMuralViewHolder) {
        itemMuralViewHolder.imagemCurtir.setOnClickListener(v -> solicitarCurtida(post, itemMuralViewHolder));
        itemMuralViewHolder.labelCurtir.setOnClickListener(v -> solicitarCurtida(post, itemMuralViewHolder));
    }

    /**
     * The likes popup opens only when the post has a non-empty like list. The curtidas label and
     * the count both open it.
     */
    private void abrirModalCurtidas(final Post post, final ItemMuralViewHolder itemMuralViewHolder) {
        View.OnClickListener listener = v -> {
            if (post.getCurtidas() != null && !post.getCurtidas().isEmpty()) {
                new Popup(this.activity, itemMuralViewHolder).showPopUpCurtidas(post.getCurtidas());
            }
        };

        itemMuralViewHolder.curtidas.setOnClickListener(listener);
        itemMuralViewHolder.totalCurtidas.setOnClickListener(listener);
    }

    /**
     * Does nothing for a post without loaded comments. Otherwise it asks the callback to toggle
     * the group and flips labelComentarios and imagemTraco3 at once, using the label's current
     * visibility as the open-or-closed state. The next getGroupView sets both again from
     * isExpanded.
     */
    private void toggleComentarios(int groupPosition, final ItemMuralViewHolder itemMuralViewHolder) {
        View.OnClickListener listener = v -> {
            if (getChildrenCount(groupPosition) > 0) {
                this.toogleComentariosCallback.toogle(groupPosition);
                if (itemMuralViewHolder.labelComentarios.getVisibility() == View.GONE) {
                    itemMuralViewHolder.imagemTraco3.setVisibility(View.VISIBLE);
                    itemMuralViewHolder.labelComentarios.setVisibility(View.VISIBLE);
                } else {
                    itemMuralViewHolder.imagemTraco3.setVisibility(View.GONE);
                    itemMuralViewHolder.labelComentarios.setVisibility(View.GONE);
                }
            }
        };
        itemMuralViewHolder.detalheComentarios.setOnClickListener(listener);
        itemMuralViewHolder.qtdeComentarios.setOnClickListener(listener);
    }

    private void solicitarCurtida(final Post post, final ItemMuralViewHolder itemMuralViewHolder) {
        // Each tap builds and executes a new task for the post, passing this adapter and the row's
        // holder.
        UpdateCurtidaPostTask updateCurtidaTask = new UpdateCurtidaPostTask(this.activity, MuralAdapter.this, post, itemMuralViewHolder);
        updateCurtidaTask.execute();
    }

    private void imagemApagarListener(final Post post) {
        this.itemMuralViewHolder.imagemApagar.setOnClickListener(v -> apagarPost(post));
    }

    private void apagarPost(Post post) {
        // Deletion first asks for confirmation. The popup is built with the shared holder, whose
        // onResultCallBack is the method that starts ApagarPostTask with the post passed here.
        new Popup(this.activity, this.itemMuralViewHolder).showPopUpMensagemConfirmacao(this.activity.getString(R.string.confirma_apagar_post), post);
    }

    private void apagarListener(final Post post) {
        this.itemMuralViewHolder.apagar.setOnClickListener(v -> apagarPost(post));
    }

    private void maisComentarios(Post post, int childPosition, int groupPosition) {
        // Requests comments that start right after the last loaded one. With childPosition 2 and a
        // page size of 5, the task gets the post id, 3 and 8. groupPosition goes to the task and
        // comes back in onResultCallBack, which appends to that post.
        ConsultaComentariosTask consultaComentariosTask = new ConsultaComentariosTask(this.activity, MuralAdapter.this, groupPosition);
        consultaComentariosTask.execute(Long.valueOf(post.getId()), Integer.valueOf(childPosition + 1),
                Integer.valueOf((childPosition + 1) + qtdItensPaginacaoComentario));
    }

    private void maisComentariosListener(Post post, int childPosition, int groupPosition) {
        // Captures the row's post and positions at bind time. Because the button sits only on the
        // last loaded child, childPosition + 1 equals the number of comments loaded.
        this.comentariosViewHolder.botaoMaisComentarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maisComentarios(post, childPosition, groupPosition);
            }
        });
    }

    private void imagemApagarListener(final Comentario comentario) {
        this.comentariosViewHolder.imagemApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apagarComentario(comentario);
            }
        });
    }

    private void apagarComentario(Comentario comentario) {
        // The popup gets the shared comment holder. Its onResultCallBack starts
        // ApagarComentarioTask with the comment passed here.
        new Popup(this.activity, this.comentariosViewHolder).showPopUpMensagemConfirmacao(activity.getString(R.string.confirma_apagar_comentario), comentario);
    }

    private void apagarListener(Comentario comentario) {
        this.comentariosViewHolder.apagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apagarComentario(comentario);
            }
        });
    }

    private void imagemEditarListener(final Post post) {
        this.itemMuralViewHolder.imagemEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editarPost(post);
            }
        });
    }

    private void editarListener(final Post post) {
        this.itemMuralViewHolder.editar.setOnClickListener(v -> editarPost(post));
    }

    private void imagemEditarListener(final Post post, final Comentario comentario) {
        this.comentariosViewHolder.imagemEditar.setOnClickListener(v -> editarComentario(post, comentario));
    }

    private void editarListener(Post post, Comentario comentario) {
        this.comentariosViewHolder.editar.setOnClickListener(v -> editarComentario(post, comentario));
    }

    /**
     * Editing reuses ComentarioFragment and passes both the post and the comment as intent extras.
     * comentarPost opens the same fragment with only the post extra.
     */
    private void editarComentario(Post post, Comentario comentario) {
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        activity.getIntent().putExtra("post", post);
        activity.getIntent().putExtra("comentario", comentario);
        Fragment fragment = new ComentarioFragment();
        fragmentTransaction.replace(R.id.content_menu, fragment, Helper.getIdFragment());
        fragmentTransaction.commit();
    }

    private void editarPost(Post post) {
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        activity.getIntent().putExtra("post", post);
        // PostFragment replaces whatever is in R.id.content_menu, with the post available as the
        // intent extra named post.
        Fragment fragment = new PostFragment();
        fragmentTransaction.replace(R.id.content_menu, fragment, Helper.getIdFragment());
        fragmentTransaction.commit();
    }

    private void comentarListener(Post post) {
        this.itemMuralViewHolder.comentar.setOnClickListener(v -> comentarPost(post));
    }

    private void imagemComentarListener(Post post) {
        this.itemMuralViewHolder.imagemComentar.setOnClickListener(v -> comentarPost(post));
    }

    private void comentarPost(Post post) {
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        activity.getIntent().putExtra("post", post);
        // Same fragment as comment editing, but only the post extra is put here.
        Fragment fragment = new ComentarioFragment();
        fragmentTransaction.replace(R.id.content_menu, fragment, Helper.getIdFragment());
        fragmentTransaction.commit();
    }

    private void setImagemCurtir(boolean usuarioCurtiu) {
        // Picks the filled or empty like icon from the post's own flag on every bind, so a
        // recycled row never keeps another post's state.
        if (usuarioCurtiu) {
            this.itemMuralViewHolder.imagemCurtir.setImageResource(R.mipmap.like_on);
        } else {
            this.itemMuralViewHolder.imagemCurtir.setImageResource(R.mipmap.like_off);
        }
    }

    // Métodos para exibir imagem assíncrono
    public static boolean iniciaDownload(String imageUrl, ImageView imageView) throws Exception {
        // Returns true when a new download for imageUrl should start: when no task is tied to the
        // view, or when the tied task has a null, empty or different URL, which is cancelled
        // first. Returns false when the view is already downloading the same URL, so a second bind
        // with an unchanged URL keeps the running task.
        DownloadFotoTask downloadFotoTask = getDownloadFotoTask(imageView);

        if (downloadFotoTask != null) {
            String url = downloadFotoTask.getUrl();
            if (url == null || url.isEmpty() || !url.equals(imageUrl)) {
                downloadFotoTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static DownloadFotoTask getDownloadFotoTask(ImageView imageView) throws Exception {
        // Finds the task through the view's current drawable, and only an AsyncDrawable carries
        // one. A null view, any other drawable or a cleared weak reference all give null, which
        // the caller treats as no running task.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    // Drawable que guarda a referência à tarefa de download da imagem exibida no imageview
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so a drawable left on a view does not keep its download task reachable.
         */
        private final WeakReference<DownloadFotoTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, DownloadFotoTask bitmapWorkerTask) {
            super();
            bitmapWorkerTaskReference = new WeakReference<DownloadFotoTask>(bitmapWorkerTask);
        }

        public DownloadFotoTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    // Inicio - Grupo
    public class ItemMuralViewHolder extends RecyclerView.ViewHolder implements MyCallback {
        /**
         * Holds the group row's subviews, looked up by id once per inflated row. It is kept as the
         * row's tag and reused when the row is recycled.
         */
        private TextView titulo;
        private TextView descricao;
        private ImageView imagem;
        private ImageView video;
        private ImageView divider;
        private ImageView imagemTraco1;
        private DownloadFotoTask task;
        private ImageView avatarAutor;
        private TextView autor;
        private TextView dataPublicacao;
        private TextView totalCurtidas;
        private TextView qtdeComentarios;
        private ImageView imagemCurtir;
        private ImageView imagemApagar;
        private TextView apagar;
        private ImageView imagemEditar;
        private TextView editar;
        private ImageView imagemComentar;
        private TextView comentar;
        private final ImageView barraCinza;

        private TextView curtidas;
        private TextView detalheComentarios;
        private TextView labelComentarios;
        private TextView labelCurtir;
        private ImageView imagemTraco3;

        public ItemMuralViewHolder(View v) {
            super(v);
            this.titulo = v.findViewById(R.id.titulo);
            this.avatarAutor = v.findViewById(R.id.avatarAutor);
            this.autor = v.findViewById(R.id.autor);
            this.dataPublicacao = v.findViewById(R.id.dataPublicacao);
            this.descricao = v.findViewById(R.id.descricao);
            this.totalCurtidas = v.findViewById(R.id.totalCurtidas);
            // totalCurtidas and qtdeComentarios are drawn underlined. Both get click listeners in
            // getGroupView.
            this.totalCurtidas.setPaintFlags(this.totalCurtidas.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            this.divider = v.findViewById(R.id.divider);
            this.qtdeComentarios = v.findViewById(R.id.qtdeComentarios);
            this.qtdeComentarios.setPaintFlags(this.qtdeComentarios.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            this.imagem = v.findViewById(R.id.imagem);
            this.video = v.findViewById(R.id.video);
            this.imagemCurtir = v.findViewById(R.id.imagemCurtir);
            this.imagemApagar = v.findViewById(R.id.imagemApagar);
            this.apagar = v.findViewById(R.id.apagar);
            this.imagemEditar = v.findViewById(R.id.imagemEditar);
            this.editar = v.findViewById(R.id.editar);
            this.imagemComentar = v.findViewById(R.id.imagemComentar);
            this.comentar = v.findViewById(R.id.comentar);
            this.imagemTraco1 = v.findViewById(R.id.imagemTraco1);
            this.barraCinza = v.findViewById(R.id.barraCinza);
            this.curtidas = v.findViewById(R.id.detalheCurtidas);
            this.detalheComentarios = v.findViewById(R.id.detalheComentarios);
            this.labelComentarios = v.findViewById(R.id.labelComentarios);
            this.labelCurtir = v.findViewById(R.id.labelCurtidas);
            this.imagemTraco3 = v.findViewById(R.id.imagemTraco3);
        }

        /**
         * These getters give code outside the adapter access to the like icon and count of this
         * row.
         */
        public ImageView getImagemCurtir() {
            return imagemCurtir;
        }

        public TextView getTotalCurtidas() {
            return this.totalCurtidas;
        }

        @Override
        public void onResultCallBack(String sourceClass, boolean success, Object data) {
            // Casts data to Post and deletes it by id through ApagarPostTask, with the adapter as
            // the task's callback. The adapter reloads the mural on success. Data of another type
            // throws ClassCastException here, outside any catch.
            Post post = (Post) data;
            new ApagarPostTask(activity, MuralAdapter.this).execute(Long.valueOf(post.getId()));
        }
    }
    // Fim - Grupo

    // Inicio - Filho
    private class ComentariosViewHolder extends RecyclerView.ViewHolder implements MyCallback {
        /**
         * Holds the comment row's subviews, looked up by id once per inflated row and kept as the
         * row's tag.
         */
        private DownloadFotoTask task;
        private ImageView avatarAutor;
        private TextView autor;
        private TextView dataPublicacao;
        private TextView descricao;
        private ImageView imagem;
        private ImageView imagemEditar;
        private TextView editar;
        private ImageView imagemApagar;
        private TextView apagar;
        private TextView botaoMaisComentarios;
        private ImageView divider2;
        private ImageView video;

        public ComentariosViewHolder(View v) {
            super(v);
            this.avatarAutor = v.findViewById(R.id.avatarAutor);
            this.autor = v.findViewById(R.id.autor);
            this.dataPublicacao = v.findViewById(R.id.dataPublicacao);
            this.descricao = v.findViewById(R.id.descricao);
            this.imagem = v.findViewById(R.id.imagem);
            this.video = v.findViewById(R.id.video);
            this.imagemEditar = v.findViewById(R.id.imagemEditar);
            this.editar = v.findViewById(R.id.editar);
            this.imagemApagar = v.findViewById(R.id.imagemApagar);
            this.apagar = v.findViewById(R.id.apagar);
            this.botaoMaisComentarios = v.findViewById(R.id.botaoMaisComentarios);
            this.divider2 = v.findViewById(R.id.divider2);
        }

        @Override
        public void onResultCallBack(String sourceClass, boolean success, Object data) {
            // Casts data to Comentario and hands the whole comment, which carries the idPost
            // stamped during binding, to ApagarComentarioTask with the adapter as callback.
            Comentario comentario = (Comentario) data;
            new ApagarComentarioTask(activity, MuralAdapter.this).execute(comentario);
        }
    }
    // Fim - Filho

    @Override
    public void onResultCallBack(String sourceClass, boolean success, Object data, int groupPosition) {
        // Only successful results act. A delete from either task sends the user back to the mural
        // through Helper.enviarParaMural instead of removing the item locally. A comment page is
        // appended to the post at groupPosition and notifyDataSetChanged reruns the counts: 3
        // loaded plus 5 returned gives 8 children.
        try {
            if (success) {
                if (ApagarPostTask.class.getName().equals(sourceClass) || ApagarComentarioTask.class.getName().equals(sourceClass)) {
                    Helper.enviarParaMural(this.activity);
                } else if (ConsultaComentariosTask.class.getName().equals(sourceClass)) {
                    // Unchecked cast, so data must be a List of Comentario. Appending also needs
                    // the post's comment list to be non-null.
                    List<Comentario> comentarios = (List<Comentario>) data;
                    ((Post) getGroup(groupPosition)).getComentario().addAll(comentarios);
                    notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(this.activity);
        }
    }

    @Override
    public void onResultCallBack(String sourceClass, boolean success, Object data) {
        // Handles only the two delete results, the same way as the variant with groupPosition.
        // Other sources and failed results do nothing.
        try {
            if (success) {
                if (ApagarPostTask.class.getName().equals(sourceClass) || ApagarComentarioTask.class.getName().equals(sourceClass)) {
                    Helper.enviarParaMural(this.activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Erro.showMensagemErro(this.activity);
        }
    }

    @Override
    public boolean hasStableIds() {
        // True because every group and child id comes from the getId of a post or comment.
        return true;
    }
}
