package base;

/**
 * The renderer that a GLRenderView is handed (GLRenderView.setRender).
 */
public interface ActivityUtils {
}
