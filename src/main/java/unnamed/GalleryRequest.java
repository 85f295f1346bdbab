/*
 * Wraps a gallery call's result, so PickHandler can hold it as pendingResult and ResultTask 8 can
 * answer through it.
 */
package unnamed;

public final class GalleryRequest {
    public final MethodResult result;

    public GalleryRequest(MethodResult result) {
        this.result = result;
    }
}
