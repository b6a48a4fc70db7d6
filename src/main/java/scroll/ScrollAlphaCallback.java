package scroll;

/**
 * Receives the alphas that {@link TitleHelper} computes from a scroll position: the toolbar's
 * (title divider or blur) and that of a second view laid over the content, such as a bottom bar.
 */
public interface ScrollAlphaCallback {
    void onToolbarAlphaChanged(float alpha);

    void onSecondaryAlphaChanged(float alpha);

    default void onBlurAlphaChanged(float alpha) {
    }

    default void onBackgroundChanged() {
    }
}
