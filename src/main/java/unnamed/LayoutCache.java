package unnamed;

/** Created by the no-argument MenuScreen constructor; nothing reads it. */
public final class LayoutCache {
}
