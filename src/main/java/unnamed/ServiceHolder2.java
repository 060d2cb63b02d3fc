/*
 * Holds an ApiService that ServiceFactory creates when the holder is constructed.
 */
package unnamed;

public class ServiceHolder2 {
    public ApiService service = ServiceFactory.create(ApiService.class);
}
