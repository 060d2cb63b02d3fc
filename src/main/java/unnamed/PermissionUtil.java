package unnamed;

import androidx.core.content.ContextCompat;

/** The app's name for ContextCompat (permission checks). */
public class PermissionUtil extends ContextCompat {
}
