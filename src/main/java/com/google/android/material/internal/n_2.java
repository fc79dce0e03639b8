package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public class n_2 extends Transition {

   /**
    * Records only scaleX; createAnimator later applies that one value to both axes.
    */
   private void c0(TransitionValues transitionValues) {
      View view = transitionValues.view;
      if (view instanceof TextView) {
         TextView textview = (TextView)view;
         transitionValues.values.put("android:textscale:scale", textview.getScaleX());
      }

   }

   @Override
   public void captureStartValues(TransitionValues transitionValues) {
      this.c0(transitionValues);
   }

   @Override
   public void captureEndValues(TransitionValues transitionValues) {
      this.c0(transitionValues);
   }

   @Override
   public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
      // Animates only when both snapshots exist and both views are TextViews.
      if (startValues != null && endValues != null && startValues.view instanceof TextView && endValues.view instanceof TextView) {
         final TextView view = (TextView)endValues.view;
         Map<String, Object> startValuesMap = startValues.values;
         Map<String, Object> endValuesMap = endValues.values;
         // A missing value counts as unscaled, 1.0.
         float startScale = startValuesMap.get("android:textscale:scale") != null ? (Float)startValuesMap.get("android:textscale:scale") : 1.0F;
         float endScale = endValuesMap.get("android:textscale:scale") != null ? (Float)endValuesMap.get("android:textscale:scale") : 1.0F;
         // Equal scales need no animator; returning null leaves this view alone.
         if (startScale == endScale) {
            return null;
         } else {
            // For example, start 1.0 and end 0.8 move both scaleX and scaleY of the end view from
            // 1.0 to 0.8.
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{startScale, endScale});
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animation) {
                  float value = (Float)animation.getAnimatedValue();
                  view.setScaleX(value);
                  view.setScaleY(value);
               }
            });
            return animator;
         }
      } else {
         return null;
      }
   }
}
