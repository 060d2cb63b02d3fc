package unnamed;

/** MENUICON: an icon (or caption) button in the form; its click events are bound like a BUTTON's. */
public class MenuIconControl extends ButtonControl {
}
