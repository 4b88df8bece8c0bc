/*
 * Collects ready-made easing curves for Android animations. Each one maps an elapsed fraction t,
 * normally 0 to 1, to an eased progress value. Simple curves are anonymous Interpolator instances.
 * Polynomial, back, bounce, elastic and exponential curves are small classes, and their in and out
 * variants often subclass the in-out one to reuse its parameter fields. No getInterpolation call
 * changes object state, so one instance can be shared across animations. The static block fills
 * interpolatorPresets, so a curve can be picked by style and type index instead of by field.
 */
package cn.almenex.common.utils;

import android.view.animation.Interpolator;

/**
 常用缓动插值器。
 */
public abstract class Interpolators {
  
  /**
   * Identity curve: progress equals elapsed time.
   */
  public static final Interpolator linear = new Interpolator () {
    public float getInterpolation ( float  t){
      return t;
    }
  };
  
  public static final Interpolator smootherStep = new Interpolator () {
    public float getInterpolation ( float  t){
      // Evaluates 6t^5 - 15t^4 + 10t^3 in nested form. It gives 0 at t = 0, 0.5 at t = 0.5 and 1
      // at t = 1, and the clamp pins any result outside 0..1 to the nearer end.
      return androidx.core.math.MathUtils.clamp(t * t * t * (t * (t * 6.0f - 15.0f) + 10.0f), 0.0f, 1.0f);
    }
  };

  public static final PowerEaseIn powerEaseIn = new PowerEaseIn();

 
  /**
   * The power presets hold only an exponent. EaseInPow and EaseOutPow extend EaseInOutPow to reuse
   * its power field and override the curve, so an EaseInOutPow reference may hold an in or out
   * curve.
   */
  public static final EaseInOutPow quadInOut     = new EaseInOutPow(2);
  
  public static final EaseInPow     quadIn       = new EaseInPow(2);
  
  
  public static final EaseOutPow    quadOut      = new EaseOutPow(2);
  
  
  public static final EaseInOutPow  cubicInOut   = new EaseInOutPow(3);
  
  
  public static final EaseInPow     cubicIn      = new EaseInPow(3);
  
  
  public static final EaseOutPow    cubicOut     = new EaseOutPow(3);
  
  public static final EaseInOutPow  quartInOut   = new EaseInOutPow(4);
  
  
  public static final EaseInPow     quartIn      = new EaseInPow(4);
  
  
  public static final EaseOutPow    quartOut     = new EaseOutPow(4);
 
  public static final EaseInOutPow  quintInOut   = new EaseInOutPow(5);
  
  
  public static final EaseInPow     quintIn      = new EaseInPow(5);
  
  
  public static final EaseOutPow    quintOut     = new EaseOutPow(5);
  
  
  public static final Interpolator sineInOut    = new Interpolator () {
    public float getInterpolation ( float  t){
      // Half a cosine wave rescaled to 0..1. At t = 0.5 it gives (1 - cos(pi / 2)) / 2 = 0.5, so
      // the curve is symmetric about the midpoint.
      return (float) ((1.0f - Math.cos(t * Math.PI)) / 2.0f);
    }
  };
  
  public static final Interpolator sineIn       = new Interpolator () {
    public float getInterpolation ( float  t){
      return (float) (1.0f - Math.cos(t * Math.PI / 2.0f));
    }
  };
  
  public static final Interpolator sineOut      = new Interpolator () {
    public float getInterpolation ( float  t){
      return (float) Math.sin(t * Math.PI / 2.0f);
    }
  };
  
  /**
   * The constructor argument is the exponent span. With 10 the raw curve starts at 2^-10, about
   * 0.001; with 5 it starts at 2^-5 = 0.03125. EaseInOutExpo subtracts that start and rescales it
   * away.
   */
  public static final Interpolator expoInOut    = new EaseInOutExpo(10.0f);
  
  public static final Interpolator expoIn       = new EaseInExpo(10.0f);
  
  public static final Interpolator expoOut      = new EaseOutExpo(10.0f);
  
  public static final Interpolator expoInOut5    = new EaseInOutExpo(5.0f);
  
  public static final Interpolator expoIn5       = new EaseInExpo(5.0f);
  
  public static final Interpolator expoOut5      = new EaseOutExpo(5.0f);

  public static final Interpolator circInOut    = new Interpolator () {
    public float getInterpolation ( float  t){
      // Each half is a quarter circle squeezed into half the time. For t = 0.25 the first branch
      // gives (1 - sqrt(1 - 0.25)) / 2, about 0.067. Inputs outside 0..1 make the root's argument
      // negative, and Math.sqrt then returns NaN.
      if (t <= 0.5f) {
        return (1.0f - (float) Math.sqrt(1.0f - 2.0f * t * 2.0f * t)) / 2.0f;
      } else {
        return ((float) Math.sqrt(1.0f - (2.0f * t - 2.0f) * (2.0f * t - 2.0f)) + 1.0f) / 2.0f;
      }
    }
  };
  
  public static final Interpolator circIn       = new Interpolator () {
    public float getInterpolation ( float  t){
      return 1.0f - (float) Math.sqrt(1.0f - t * t);
    }
  };
  
  public static final Interpolator circOut      = new Interpolator () {
    public float getInterpolation ( float  t){
      return (float) Math.sqrt(1.0f - (t - 1.0f) * (t - 1.0f));
    }
  };

  
  /**
   * The elastic in and out classes subclass EaseInOutElastic to share its constants, so all three
   * fields carry that type.
   */
  public static final EaseInOutElastic elasticInOut = new EaseInOutElastic();
  
  public static final EaseInOutElastic elasticIn    = new EaseInElastic();
  
  public static final EaseInOutElastic elasticOut   = new EaseOutElastic();


  public static final Interpolator backInOut    = new EaseInOutBack();
  
  public static final Interpolator backIn       = new EaseInBack();
  
  public static final Interpolator backOut      = new EaseOutBack();

  public static final Interpolator bounceInOut  = new EaseInOutBounce();
  
  public static final Interpolator bounceIn     = new EaseInBounce();
  
  public static final Interpolator bounceOut    = new EaseOutBounce();

  
  /**
   * Quadratic curves written out by hand with scale 1 and offset 0. Row 1 of the presets table
   * uses these rather than the EaseInOutPow family.
   */
  public static final Interpolator quadInOutCurve = new EaseInOutQuad();
  
  public static final Interpolator quadInCurve    = new EaseInQuad();
  
  public static final Interpolator quadOutCurve   = new EaseOutQuad();

  /**
   * Preset curves, indexed by curve style, each row ordered by curve type.
   *
   * CurveType = 0, 1, 2 : in, out, inOut
   * CurveStyle = 0 .. 10 : linear, quad, cubic, quart, quint, sine, expo, circ, elastic, back, bounce
   */
  public static Interpolator [][] interpolatorPresets = new Interpolator[11][];
  
  public static final EaseInCubic cubicInAlt     = new EaseInCubic();
  
  public static final EaseOutCubic cubicOutAlt    = new EaseOutCubic();
  public static final EaseInOutCubic cubicInOutAlt = new EaseInOutCubic();

  
  public static final EaseInOutQuart quartInAlt = new EaseInOutQuart();
  public static final EaseInQuart quartOutAlt = new EaseInQuart();
  public static final EaseOutQuart quintInAlt = new EaseOutQuart();

  public static final EaseInQuint quintOutAlt = new EaseInQuint();

  public static final EaseOutQuint quintInOutAlt = new EaseOutQuint();

  public static final EaseInOutQuint backInOutDefault = new EaseInOutQuint();
  
  public static final EaseInOutBackDefault backOutDefault = new EaseInOutBackDefault();
  
  public static final EaseOutBackDefault backInDefault = new EaseOutBackDefault(); 
  
  public static final EaseInBackDefault backInDefaultAlt = new EaseInBackDefault();

  static {
    // Static initialisers run top to bottom, so this block must stay below every field it reads;
    // placed above them, it would store nulls. Row 0 repeats linear because a straight line has no
    // separate in or out form.
    interpolatorPresets[0] = new Interpolator[] {linear, linear, linear};
    interpolatorPresets[1] = new Interpolator[] {quadInCurve, quadOutCurve, quadInOutCurve};
    interpolatorPresets[2] = new Interpolator[] {cubicInAlt, cubicOutAlt, cubicInOutAlt};
    // Each row follows the classes the fields hold, not the field names. This row holds
    // EaseInQuart, EaseOutQuart and EaseInOutQuart in in, out, inOut order. Row 4 holds
    // EaseInQuint, EaseOutQuint and EaseInOutQuint, and row 9 holds EaseInBackDefault,
    // EaseOutBackDefault and EaseInOutBackDefault, in the same order.
    interpolatorPresets[3] = new Interpolator[] {quartOutAlt, quintInAlt, quartInAlt};
    interpolatorPresets[4] = new Interpolator[] {quintOutAlt, quintInOutAlt, backInOutDefault};
    interpolatorPresets[5] = new Interpolator[] {sineIn, sineOut, sineInOut};
    interpolatorPresets[6] = new Interpolator[] {expoIn, expoOut, expoInOut};
    interpolatorPresets[7] = new Interpolator[] {circIn, circOut, circInOut};
    interpolatorPresets[8] = new Interpolator[] {elasticIn, elasticOut, elasticInOut};
    interpolatorPresets[9] = new Interpolator[] {backInDefaultAlt, backInDefault, backOutDefault};
    interpolatorPresets[10] = new Interpolator[] {bounceIn, bounceOut, bounceInOut};
  }

  public static final class EaseInQuad     implements Interpolator {
    final float scale  = 1.0f;
    final float offset = 0.0f;

    public final float getInterpolation ( float  t){
      return scale * t * t + offset;
    }
  };

  public static final class EaseOutQuad    implements Interpolator {
    final float scale  = 1.0f;
    final float offset = 0.0f;

    /**
     * Expands to 2t - t^2, so t = 0.5 gives -(0.5 - 2) * 0.5 = 0.75.
     */
    public final float getInterpolation ( float  t){
      return -scale * (t - 2.0f) * t + offset;
    }
  };

  public static final class EaseInOutQuad  implements Interpolator {
    final float scale  = 1.0f;
    final float offset = 0.0f;

    public final float getInterpolation ( float  t){
      // Doubling t turns each half into a full quadratic. At t = 0.75 the doubled 1.5 gives -0.5 *
      // ((0.5)(-1.5) - 1) = 0.875, which mirrors 0.125 at t = 0.25.
      t *= 2.0f;
      if (t < 1.0f) {
        return (scale / 2.0f) * t * t + offset;
      } else {
        return (-scale / 2.0f) * ((t - 1.0f) * (t - 3.0f) - 1.0f) + offset;
      }
    }
  };


  /**
   * Splits at 0.5: the first half runs (2t)^power / 2 and the second half is its point mirror, so
   * both halves meet at 0.5.
   */
  public static class EaseInOutPow implements Interpolator {
    final int power;
    
    public EaseInOutPow( int  power) {
      this.power = power;
    }
    
    @Override
    public float getInterpolation ( float  t){
      if (t <= 0.5f) {
        return (float) Math.pow(t * 2.0f, power) / 2.0f;
      } else {
        // (2t - 2)^power is positive for even exponents and negative for odd ones, so the
        // divisor's sign flips to keep the curve rising. With power 2, t = 0.75 gives 0.25 / -2 +
        // 1 = 0.875; with power 3 it gives -0.125 / 2 + 1 = 0.9375.
        return (float) Math.pow((t - 1.0f) * 2.0f, power) / (power % 2 == 0 ? -2.0f : 2.0f) + 1.0f;
      }
    }
  }

  public static final class EaseInPow extends EaseInOutPow {
    
    public EaseInPow( int  power) {
      super(power);
    }
    
    @Override
    public float getInterpolation ( float  t){
      return (float) Math.pow(t, power);
    }
  }

  public static final class EaseOutPow extends EaseInOutPow {
   
    public EaseOutPow( int  power) {
      super(power);
    }
    
    @Override
    public float getInterpolation ( float  t){
      // Uses the same sign flip as the in-out second half. With power 2, t = 0.5 gives 1 - 0.25 =
      // 0.75; with power 3 it gives 1 - 0.125 = 0.875.
      return 1.0f + (float) Math.pow(t - 1.0f, power) * (power % 2 == 0 ? -1.0f : 1.0f);
    }
  }


  public static final class EaseInOutCubic implements Interpolator {
    final float start = 0.0f;
    final float end = 1.0f;

    public float getInterpolation ( float  t){
      t *= 2.0f;
      if (t < 1.0f) {
        return end / 2.0f * t * t * t + start;
      } else {
        // Shifting the doubled t back by 2 puts the second half's cube in -1..0. So t = 0.75 gives
        // 0.5 * (-0.125 + 2) = 0.9375.
        t -= 2.0f;
        return end / 2.0f * (t * t * t + 2.0f) + start;
      }
    }
  }


  public static final class EaseInCubic implements Interpolator {
    final float start = 0.0f;
    final float end = 1.0f;

    public final float getInterpolation ( float  t){
      return end * t * t * t + start;
    }
  }


  public static final class EaseOutCubic implements Interpolator {
    final float start = 0.0f;
    final float end = 1.0f;

    public final float getInterpolation ( float  t){
      // Shifting t by -1 makes the cube run from -1 to 0, which turns the in curve into an out
      // curve ending at 1.
      t = t - 1.0f;
      return end * (t * t * t + 1.0f) + start;
    }
  }


  public static final class EaseInOutQuart implements Interpolator {
    final float start = 0.0f;
    final float end = 1.0f;

    public final float getInterpolation ( float  t){
      t *= 2.0f;
      if (t < 1.0f) {
        return end / 2.0f * t * t * t * t + start;
      } else {
        t -= 2.0f;
        // At t = 0.75 the shifted value is -0.5, giving -0.5 * (0.0625 - 2) = 0.96875.
        return -end / 2.0f * (t * t * t * t - 2.0f) + start;
      }
    }
  }


  public static final class EaseInQuart implements Interpolator {
    final float start = 0.0f;
    final float end = 1.0f;

    public final float getInterpolation ( float  t){
      return end * t * t * t * t + start;
    }
  }


  public static final class EaseOutQuart implements Interpolator {
    final float start = 0.0f;
    final float end = 1.0f;

    public final float getInterpolation ( float  t){
      t = t - 1.0f;
      return -end * (t * t * t * t - 1.0f) + start;
    }
  }


  public static final class EaseInOutQuint implements Interpolator {
    final float start = 0.0f;
    final float end = 1.0f;

    public float getInterpolation ( float  t){
      t *= 2.0f;
      if (t < 1.0f) {
        return end / 2.0f * t * t * t * t * t + start;
      }
      // No else is needed because the first branch returns. The shifted t in -1..0 lifts the
      // quintic from 0.5 to 1.
      t -= 2.0f;
      return end / 2.0f * (t * t * t * t * t + 2.0f) + start;
    }
  }

 
  public static final class EaseInQuint implements Interpolator {
    final float start = 0.0f;
    final float end = 1.0f;

    public float getInterpolation ( float  t){
      return end * t * t * t * t * t + start;
    }
  }

  
  public static final class EaseOutQuint implements Interpolator {
    final float start = 0.0f;
    final float end = 1.0f;

    public final float getInterpolation ( float  t){
      t = t - 1.0f;
      return end * (t * t * t * t * t + 1.0f) + start;
    }
  }

 
  /**
   * The constant 1.70158 sets how far the curve overshoots. At t = 0.5 it gives 0.25 * (2.70158 *
   * -0.5 + 1.70158) + 1, about 1.088, which is above the final 1.
   */
  public static final class EaseOutBackDefault implements Interpolator {
    final float s  = 1.70158f;

    public final float getInterpolation ( float  t){
      t = t - 1.0f;
      return t * t * ((s + 1.0f) * t + s) + 1.0f;
    }
  }

  public static final class EaseInBackDefault implements Interpolator {
    final float s = 1.70158f;

    public final float getInterpolation ( float  t){
      // Dips below zero before rising: t = 0.5 gives 0.25 * (1.35079 - 1.70158), about -0.088.
      return t * t * ((s + 1.0f) * t - s);
    }
  }

  public static final class EaseInOutBackDefault implements Interpolator {
    /**
     * For the in-out form the constant is multiplied by 1.525, giving about 2.595. Each half runs
     * on a doubled t and is halved around 0.5.
     */
    final float s = 1.70158f*1.525f;

    public final float getInterpolation ( float  t){
      t = t*2.0f;
      if (t<1.0f) {
        return t*t * ((s+1.0f)*t - s) / 2.0f;
      }else{
        t = t - 2.0f;
        return (t*t * ((s+1.0f)*t + s) + 2.0f) / 2.0f;
      }
    }
  }


  public static final class EaseInBack implements Interpolator {
    final float overshot = 2.0f;

    public final float getInterpolation ( float  t){
      // With overshoot 2, t = 0.5 gives 0.25 * (1.5 - 2) = -0.125.
      return t * t * ((overshot + 1.0f) * t - overshot);
    }
  };

  public static final class EaseOutBack implements Interpolator {
    final float overshot = 2.0f;

    public final float getInterpolation ( float  t){
      t -= 1.0f;
      // t = 0.5 shifts to -0.5 and gives 0.25 * (-1.5 + 2) + 1 = 1.125.
      return (t * t * ((overshot + 1.0f) * t + overshot) + 1.0f);
    }
  };

  public static final class EaseInOutBack implements Interpolator {
    final float overshot = 3.0f;

    public final float getInterpolation ( float  t){
      // Applies overshoot 3 on a doubled t. At t = 0.25 it gives 0.25 * (4 * 0.5 - 3) / 2 =
      // -0.125, and the second half mirrors this to 1.125 at t = 0.75.
      if (t <= 0.5f) {
        t *= 2.0f;
        return t * t * ((overshot + 1.0f) * t - overshot) / 2.0f;
      } else {
        t = (t - 1.0f) * 2.0f;
        return t * t * ((overshot + 1.0f) * t + overshot) / 2.0f + 1.0f;
      }
    }
  };

  /**
   * Mirrors the out bounce in both time and value, so the bounces come first and the curve ends at
   * 1 - out(0) = 1.
   */
  public static final class EaseInBounce extends EaseOutBounce {

    public final float getInterpolation(float t) {
      return 1.0f - super.getInterpolation(1.0f - t);
    }
  };

  /**
   * Models the bounces as consecutive parabolic arches. The times array holds each arch's width,
   * and values holds how far it dips below 1. The first arch has depth 1, so it reaches 0.
   */
  public static class EaseOutBounce implements Interpolator {
    final float[] times = new float[4];
    final float[] values = new float[4];

    public EaseOutBounce() {
      values[0] = 1.0f;
      times[0] = 0.34f;
      times[1] = 0.34f;
      times[2] = 0.2f;
      times[3] = 0.15f;
      values[1] = 0.26f;
      values[2] = 0.11f;
      values[3] = 0.03f;

      // Only the first width is doubled, to 0.68, so the widths now sum to 1.37. The 0.34 skipped
      // at the start of getInterpolation leaves a span of 1.03.
      times[0] = times[0]*2.0f;
    }

    /**
     * Adds half the first width so that t = 0 lands at the middle of arch 0, then subtracts widths
     * until t fits inside one arch. At t = 0 this gives u = 0.5 and 1 - 1 = 0. At t = 0.5 the
     * shifted 0.84 passes arch 0 and leaves 0.16 in arch 1, so u is about 0.47 and the result
     * about 0.74.
     */
    public float getInterpolation ( float  t){
      //BounceEaseOut
      t = t + (times[0]/2.0f);
      float value = 0;
      float diff = 0;
      int l = times.length;
      for (int i = 0; i < l; i++) {
        diff = times[i];
        // If t passes every arch, the loop ends with value 0 and diff equal to the last width, so
        // the result is exactly 1.
        if (t <= diff) {
          value = values[i];
          break;
        } else {
          t -= diff;
        }
      }
      t = t / diff;
      // Together with the return, this reduces to 1 - 4 * depth * u * (1 - u), where u is the
      // fraction through the arch.
      value = 4.0f / diff * value * t;
      return 1.0f - (value - t * value) * diff;
    }
  }

  public static final class EaseInOutBounce extends EaseOutBounce {

    /**
     * Replaces the first arch's falling half with a straight ramp. For t below 0.34 it returns
     * (0.34 + t) / 0.34 - 1 = t / 0.34, rising from 0 to 1; larger t uses the normal bounce.
     */
    private float easeIn(float t) {
      float shifted = times[0]/2.0f + t;
      if (shifted < times[0]) {
        return shifted / (times[0]/2.0f) - 1.0f;
      } else {
        return super.getInterpolation(t);
      }
    }

    public final float getInterpolation(float t) {
      // Each half runs easeIn on a doubled, reflected t and scales the result into half the range.
      // At t = 0.5 this feeds easeIn(0) = 0 and gives 0.5.
      if (t <= 0.5f) {
        return (1.0f - easeIn(1.0f - t * 2.0f)) / 2.0f;
      } else {
        return easeIn(t * 2.0f - 1.0f) / 2.0f + 0.5f;
      }
    }
  };

  /**
   * A sine wave under a rising 2^(10(t - 1)) envelope, which is 2^-10 at t = 0 and 1 at t = 1.
   */
  public static class EaseInOutElastic implements Interpolator {
    final float base = 2.0f;
    final float period = 10.0f;
    final float amplitude = 1.0f;
    /**
     * sin(-7.5 pi) equals sin(pi / 2) = 1, so at t = 1 the wave term is 1 and the in curve ends
     * exactly at 1. At t = 0, sin(0) = 0 starts it at 0.
     */
    final float phase = (float) (-7.5 * Math.PI);

    public float getInterpolation ( float  t){
      if (t <= 0.5f) {
        t *= 2.0f;
        // Each half reuses the in formula on a doubled t and halves it. Both branches give 0.5 at
        // t = 0.5.
        return (float) ((float) Math.pow(base, period * (t - 1.0f)) * Math.sin(t * phase) * amplitude / 2.0);
      } else {
        t = 2.0f * (1.0f - t);
        return (float) (1.0 - (float) Math.pow(base, period * (t - 1.0f)) * Math.sin(t * phase) * amplitude / 2.0);
      }
    }
  }

  public static final class EaseInElastic extends EaseInOutElastic {
    public final float getInterpolation(float t) {
      return (float) ((float) Math.pow(base, period * (t - 1.0f)) * Math.sin(t * phase) * amplitude);
    }
  };

  public static final class EaseOutElastic extends EaseInOutElastic {

    public final float getInterpolation( float t) {
      // Running the in formula on 1 - t and subtracting from 1 gives 0 at t = 0 and 1 at t = 1.
      t = 1-t;
      return (float) (1.0 - (float) Math.pow(base, period * (t - 1.0f)) * Math.sin(t * phase) * amplitude);
    }
  };

 
  /**
   * Exponential curve with its raw start value subtracted and the rest stretched, so the endpoints
   * land exactly on 0 and 1.
   */
  public static class EaseInOutExpo implements Interpolator {
    final float base = 2.0f;
    final float period;
    final float offset;
    final float scale;

    public EaseInOutExpo(float period) {
      this.period = period;
      // For period 10, offset is 1/1024 and scale is 1024/1023, about 1.00098; for period 5 they
      // are 1/32 and 32/31. A period of 0 would make offset 1 and scale infinite.
      offset = (float) Math.pow(base, -period);
      scale = 1.0f / (1.0f - offset);
    }

    public float getInterpolation ( float  t){
      if (t <= 0.5f) {
        // At t = 0.5 both branches give (1 - offset) * scale / 2 = 0.5, so the halves join without
        // a step.
        return ((float) Math.pow(base, period * (2.0f * t - 1.0f)) - offset) * scale / 2.0f;
      } else {
        return (2.0f - ((float) Math.pow(base, -period * (2.0f * t - 1.0f)) - offset) * scale) / 2.0f;
      }
    }
  }

 
  public static final class EaseInExpo extends EaseInOutExpo {
    
    public EaseInExpo ( float  period) {
      super(period);
    }

    public final float getInterpolation ( float  t){
      // t = 0 gives (2^-period - offset) * scale = 0, and t = 1 gives (1 - offset) * scale = 1.
      return ((float) Math.pow(base, period * (t - 1.0f)) - offset) * scale;
    }
  }

  public static final class EaseOutExpo extends EaseInOutExpo {
    
    public EaseOutExpo ( float  period) {
      super(period);
    }

    public final float getInterpolation ( float  t){
      // t = 0 gives 1 - (1 - offset) * scale = 0, and t = 1 gives 1 - 0 = 1.
      return 1.0f - ((float) Math.pow(base, -period * t) - offset) * scale;
    }
  }

  public static final class PowerEaseIn implements Interpolator {

    private float power = 2.0f;
    private float expScale = 1.0f;

    public final float getInterpolation ( float  t){
      // With expScale at 1 the product t * t is used, so 0.5 gives 0.25. Any other expScale goes
      // through Math.pow with power.
      return (expScale == 1.0f) ? t * t : (float) Math.pow(t, power);
    }
  }
}
