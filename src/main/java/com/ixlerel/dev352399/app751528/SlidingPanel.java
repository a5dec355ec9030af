package com.ixlerel.dev352399.app751528;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * This class helps to show and hide a panel, optionally animating the showing and hiding.
 */
public class SlidingPanel
          extends LinearLayout {
  /**
   * duration: Time to perform the desired animation.
   */
  private int duration = 300;
  /**
   * visible: Whether the panel is currently shown.
   */
  private boolean visible = false;
  /**
   * fadeAnimation: Animation defined in XML, which fades the panel away.
   */
  private Animation fadeAnimation = null;
  /**
   * @param context Context to use.
   * @param attrs AttributeSet to use.
   */
  public SlidingPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
  // Index 0 is the first attribute of the SlidingPanel styleable, read as the duration in
  // milliseconds (default 300).
  TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
  duration = a.getInt(0, duration);
  // TypedArray instances are pooled and must be recycled after reading.
  a.recycle();
  //Animation defined in XML, which fades the panel away.
  fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
  }
  /**
   * Hides or shows the panel.
   * @param visible Whether the panel is to be shown.
   * @param animate Whether showing and hiding is animated.
   */
  public final void setPanelVisible(boolean visible, boolean animate) {
    // A repeated call with the same state is a no-op and does not restart a running animation.
    if(this.visible == visible) { //If it's currently in the requested state, get out of here.
      return;
    }
    Rect bounds = new Rect();
    // Returns false when no part of the panel is on screen. Hiding then skips the animation.
    boolean visible_rect_found = getLocalVisibleRect(bounds);
    Animation animation = null;
    // true makes every child animation share the set's interpolator.
    AnimationSet all_animations = new AnimationSet(true); //Shared by showing and hiding
    // Updated before animating, so a call during the animation is compared with the target state.
    this.visible = visible;
    if(this.visible) {
      //Fill the parent's width, wrap the content's height.
      final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                              RelativeLayout.LayoutParams.MATCH_PARENT,
                                                              RelativeLayout.LayoutParams.WRAP_CONTENT);
      //Align it to the bottom of its parent.
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      // Requires a RelativeLayout parent, because ALIGN_PARENT_BOTTOM is a RelativeLayout rule.
      setLayoutParams(params);
      // Stops a hide animation still running; its end fires here, before the panel is made visible.
      clearAnimation();
      setVisibility(View.VISIBLE);
      if(animate) {
        // Starts one panel height below its final place. With a height of 120 px it slides up from
        // 120 to 0. Before the first layout getHeight() is 0, so no slide is seen.
        animation = new TranslateAnimation(0.0f, 0.0f, getHeight(), 0.0f);
      }
    } else {
      //Only animate the hiding when part of the panel is visible.
      if(animate && (visible_rect_found == true)) {
        // GONE is deferred to animationListener, so the panel stays visible while it slides out.
        animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, getHeight());
        //Add an animation listener which hides the panel at the end.
        animation.setAnimationListener(animationListener);
        //Add the fade animation to the all-animation-set.
        all_animations.addAnimation(fadeAnimation);
      } else { //Save some work...
        setVisibility(View.GONE);
      }
    }
    if(animate && (animation != null)) {
      //The translate-animation is added.
      all_animations.addAnimation(animation);
      //Time to perform the desired animation.
      all_animations.setDuration(duration);
      // A factor of 1.0 gives a quadratic ease-in.
      all_animations.setInterpolator(new AccelerateInterpolator(1.0f));
      startAnimation(all_animations);
    }
  }
  /**
   * Hides the panel when the hiding animation ends.
   */
  Animation.AnimationListener animationListener = new Animation.AnimationListener() {
    @Override
    public final void onAnimationStart(Animation animation) {
    }
    //Par: Animation
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    //Par: Animation
    @Override
    public final void onAnimationEnd(Animation animation) {
      // Ends a hide started in setPanelVisible.
      setVisibility(View.GONE);
    }
  };
  /**
   * Saved state of the panel.
   */
  static class SavedState
              extends BaseSavedState {
    /**
     * savedValue: The stored value.
     */
    int savedValue;
    /**
     * @param parcel The Parcel of the SavedState.
     */
    private SavedState(Parcel parcel) {
        // Must read in the same order writeToParcel writes: the superclass state, then savedValue.
        super(parcel);
        savedValue = parcel.readInt();
    }
    /**
     * @param flags Some flags for state.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(savedValue);
    }
    /**
     * CREATOR. Creates SavedState instances from parcels.
     */
    public static final Parcelable.Creator<SavedState> CREATOR =
                                                    new Parcelable.Creator<SavedState>() {
      /**
       * @param in Some input.
       * @return The SavedState.
       */
      @Override
      public final SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }
      /**
       * @param size Some size.
       * @return The SavedState.
       */
      @Override
      public final SavedState[] newArray(int size) {
        return new SavedState[size];
      }

    };


  }
}
