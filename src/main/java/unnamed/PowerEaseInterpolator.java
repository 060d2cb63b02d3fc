/*
 * Maps animation progress through a power curve mirrored about the midpoint.
 */
package unnamed;

import android.view.animation.Interpolator;

public class PowerEaseInterpolator implements Interpolator
{
/**
 * Static, so it is shared by every instance; changing it affects all of them.
 */
public static double exponent=0.5d;

/**
 * With exponent 0.5, input 0.125 gives 0.25, 0.5 gives 0.5, and 0.875 gives 0.75.
 */
@Override
public float getInterpolation(float input) {
	
	// Ease-Out/In: [0, 1]
	float output = (input < 0.5)?0.5f*(float)Math.pow(input*2,exponent):-0.5f*(float)Math.pow(((1-input)*2),exponent)+1;
	
	return output;
	
}

} //end of class
