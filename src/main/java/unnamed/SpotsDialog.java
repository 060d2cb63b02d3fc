/*
 * Shows an AlertDialog with a row of animated spots and an optional message. onCreate sets the
 * content view, blocks cancel on outside touch, fills in the title and adds one spot per slot
 * reported by the ProgressLayout. onStart builds one staggered animator per spot and runs them
 * through a SpotsAnimator; onStop stops it. A message passed to a constructor is shown in
 * onCreate, while setMessage writes straight to the title view and so needs onCreate to have run.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import dmax.dialog.ProgressLayout;

public class SpotsDialog extends AlertDialog {
  public CharSequence message;

  public Spot[] spots;
  public int spotCount;
  public SpotsAnimator spotAnimator;

  public SpotsDialog(Context context) {
    this(context, DmaxSpotsStyles.SpotsDialogDefault);
  }

  /**
   * Stores the message after delegating, so setupTitle can show it once the dialog is created.
   */
  public SpotsDialog(Context context, CharSequence message) {
    this(context);
    this.message = message;
  }

  public SpotsDialog(Context context, CharSequence message, int theme) {
    this(context, theme);
    this.message = message;
  }

  public SpotsDialog(Context context, int theme) {
    super(context, theme);
  }

  /**
   * Each spot's xFactor runs from 0 to 1 over 1500 ms, delayed 150 ms per index, so spot 3 starts
   * at 450 ms; spots and spotCount must come from initSpots.
   */
  public final Animator[] createSpotAnimators() {
    Animator[] animators = new Animator[spotCount];
    for (int i = 0; i < spots.length; i++) {
      Spot spot = spots[i];
      Animator anim = ObjectAnimator.ofFloat(spot, "xFactor", 0.0f, 1.0f);
      anim.setDuration(1500);
      TimeInterpolator interpolator = new PowerEaseInterpolator();
      anim.setInterpolator(interpolator);
      anim.setStartDelay(i * 150);

      animators[i] = anim;
    }

    return animators;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(DmaxSpotsLayouts.dmax_spots_dialog);
    setCanceledOnTouchOutside(false);
    setupTitle();
    // Runs after setContentView because it looks up the progress layout inside that content.
    initSpots();
  }

  public final void setupTitle() {
    // A null or empty message leaves the title view as the layout defines it.
    if (message != null && message.length() > 0) {
      final TextView messageTextView = (TextView) findViewById(DmaxSpotsIds.dmax_spots_title);
      messageTextView.setText(message);
    }
  }

  public final void initSpots() {
    final ProgressLayout progressLayout = (ProgressLayout) findViewById(DmaxSpotsIds.dmax_spots_progress);
    spotCount = progressLayout.getSpotsCount();
    spots = new Spot[spotCount];
    // Spot size and progress width are resolved to pixels from dimension resources before any spot
    // is created.
    int spotSize = getContext().getResources().getDimensionPixelSize(DmaxSpotsDimens.spot_size);
    int progressWidth = getContext().getResources().getDimensionPixelSize(DmaxSpotsDimens.progress_width);
    for (int i = 0; i < spots.length; i++) {
      final Spot spot = new Spot(getContext());
      spot.setBackgroundResource(DmaxSpotsDrawables.dmax_spots_spot);
      spot.setTarget(progressWidth);
      spot.setFactor(-1.0f);
      progressLayout.addView(spot, spotSize, spotSize);
      spots[i] = spot;
    }
  }

  @Override public void onStart() {
    super.onStart();
    // A new animator set is built on each start, so the spots restart from their first delay every
    // time the dialog is shown.
    spotAnimator = new SpotsAnimator(createSpotAnimators());
    spotAnimator.start();
  }

  @Override public void onStop() {
    super.onStop();
    spotAnimator.stop();
  }

  @Override public void setMessage(CharSequence message) {
    final TextView messageTextView = (TextView) findViewById(DmaxSpotsIds.dmax_spots_title);
    messageTextView.setText(message);
  }
}
