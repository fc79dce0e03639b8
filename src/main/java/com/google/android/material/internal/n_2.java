package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import p0.s_2;

public class n_2 extends p0.m_2 {

   /**
    * Records only scaleX; n later applies that one value to both axes.
    */
   private void c0(s_2 transitionValues) {
      View view = transitionValues.b;
      if (view instanceof TextView) {
         TextView textview = (TextView)view;
         transitionValues.a.put("android:textscale:scale", textview.getScaleX());
      }

   }

   @Override
   public void g(s_2 transitionValues) {
      this.c0(transitionValues);
   }

   @Override
   public void j(s_2 transitionValues) {
      this.c0(transitionValues);
   }

   @Override
   public Animator n(ViewGroup sceneRoot, s_2 startValues, s_2 endValues) {
      // Animates only when both snapshots exist and both views are TextViews.
      if (startValues != null && endValues != null && startValues.b instanceof TextView && endValues.b instanceof TextView) {
         final TextView view = (TextView)endValues.b;
         Map<String, Object> startValuesMap = startValues.a;
         Map<String, Object> endValuesMap = endValues.a;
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
