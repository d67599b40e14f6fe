/*
 * Eases animation progress t to 1 − e^(−t/decay)·cos(frequency·t), which is 0 at t = 0 and then
 * swings around 1 with a shrinking amplitude.
 */
package com.drasatix.sos;

import android.view.animation.Interpolator;

public class DampedOscillationInterpolator implements Interpolator {

    double decay,frequency;

    public DampedOscillationInterpolator(double decay, double frequency){
        this.decay = decay;
        this.frequency = frequency;
    }
    @Override
    public float getInterpolation(float input) {
        return (float) (-1*Math.pow(Math.E, -input / decay) * Math.cos(frequency * input) + 1);
    }
}
