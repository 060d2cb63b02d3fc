package unnamed;

import com.suprema.CaptureResponder;

public abstract class CaptureCallbackBase extends CaptureResponder {
}
