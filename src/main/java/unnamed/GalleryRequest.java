package unnamed;

public final class GalleryRequest {
    public final MethodResult channel;

    public GalleryRequest(MethodResult channel) {
        this.channel = channel;
    }
}
