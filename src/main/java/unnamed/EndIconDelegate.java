/*
 * Keeps a text input layout, its context and its end icon button for a subclass that handles one
 * end-icon mode. Subclasses must implement setUp. By default every mode is accepted, the icon is
 * reported as not tintable and focus changes are ignored.
 */
package unnamed;

import android.content.Context;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

public abstract class EndIconDelegate {
  public Context context;
  public final int endIconMode;

  public TextInputLayout textInputLayout;
  public CheckableImageButton endIconView;

  /**
   * Context and icon view are read from the layout once, so they reflect the layout as it stood at
   * construction.
   */
  public EndIconDelegate(TextInputLayout textInputLayout, int endIconMode) {
    this.textInputLayout = textInputLayout;
    this.context = textInputLayout.getContext();
    this.endIconView = textInputLayout.getEndIconView();
    this.endIconMode = endIconMode;
  }

  public abstract void setUp();

  public boolean isIconModeSupported(int mode) {
    return true;
  }

  public boolean isIconTintable() {
    return false;
  }

  public void onFocusChanged(boolean hasFocus) {
  }

}
