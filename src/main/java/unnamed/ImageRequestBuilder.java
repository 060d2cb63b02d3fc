/*
 * Binds RequestBuilder's self type to this class so chained calls return ImageRequestBuilder; it
 * adds no members.
 */
package unnamed;

public final class ImageRequestBuilder<TranscodeType> extends RequestBuilder<ImageRequestBuilder<TranscodeType>, TranscodeType> {
}
