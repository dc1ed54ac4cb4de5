/*
 * Inflates the preview layout and holds its eleven views, including the zoomable image view, the
 * video player view and the loading animation. inflate builds the root without a parent, and each
 * view is then found once through BindingViews.require. A missing view throws with its resource
 * name before the caller ever receives the binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.button.MaterialButton;
import com.renvora.app.wallpaper.genshin.R;

/** Binds activity_preview, the layout of both previews. */
public final class PreviewBinding implements ViewBinding {
    public final View root;
    public final View container;
    /**
     * The typed fields depend on the layout's views having these classes; a different class under
     * one of these ids throws ClassCastException during construction.
     */
    public final SubsamplingScaleImageView imageView;
    public final StyledPlayerView playerView;
    public final View headerLayout;
    public final View backButton;
    public final MaterialButton favoriteButton;
    public final View shareButton;
    public final View downloadButton;
    public final View btnSetWallpaper;
    public final View loadingLayout;
    public final LottieAnimationView lottieView;

    private PreviewBinding(View root) {
        this.root = root;
        container = BindingViews.require(root, R.id.container);
        imageView = BindingViews.require(root, R.id.image_view);
        playerView = BindingViews.require(root, R.id.player_view);
        headerLayout = BindingViews.require(root, R.id.header_layout);
        backButton = BindingViews.require(root, R.id.back_button);
        favoriteButton = BindingViews.require(root, R.id.favorite_button);
        shareButton = BindingViews.require(root, R.id.share_button);
        downloadButton = BindingViews.require(root, R.id.download_button);
        btnSetWallpaper = BindingViews.require(root, R.id.btn_set_wallpaper);
        loadingLayout = BindingViews.require(root, R.id.loading_layout);
        lottieView = BindingViews.require(root, R.id.lottie_view);
    }

    public static PreviewBinding inflate(LayoutInflater inflater) {
        // With a null parent and attach false, the root is returned unattached, so the caller must
        // add it, for example with setContentView.
        return new PreviewBinding(inflater.inflate(R.layout.activity_preview, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
