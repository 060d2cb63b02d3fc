package unnamed;

import androidx.core.content.ContextCompat;

/** The app's name for ContextCompat. */
public class PermissionChecker extends ContextCompat {
}
