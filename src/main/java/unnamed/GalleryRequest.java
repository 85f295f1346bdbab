package unnamed;

/** A gallery call waiting for its permission or its list. */
public final class GalleryRequest {
    public final MethodResult channel;

    public GalleryRequest(MethodResult channel) {
        this.channel = channel;
    }
}
