/*
 * Declares a control type that adds nothing to what it inherits from BaseControl.
 */
package unnamed;

public class PlaceholderControl extends BaseControl {
}
