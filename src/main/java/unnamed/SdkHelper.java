package unnamed;

public class SdkHelper {
    private static final SdkHelper instance = new SdkHelper();
    public static SdkHelper getInstance() { return instance; }
}
