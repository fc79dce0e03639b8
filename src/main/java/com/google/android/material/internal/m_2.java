package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text with one paint and caches the width in c; d marks that cache as stale.
 */
public class m_2 {
   private final TextPaint a;
   private final TextAppearanceFontCallback b;
   private float c;
   private boolean d;
   private WeakReference<b_2> e;
   private TextAppearance f;

   public m_2(b_2 delegate) {
      this.a = new TextPaint(1);
      this.b = new TextAppearanceFontCallback() {
         @Override
         public void onFontRetrievalFailed(int reason) {
            m_2.this.d = true;
            b_2 delegate = m_2.this.e.get();
            if (delegate != null) {
               delegate.a();
            }

         }

         @Override
         public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            // A synchronous result arrives while h is still running, and h marks the cache dirty
            // and notifies the delegate itself.
            if (!fontResolvedSynchronously) {
               m_2.this.d = true;
               b_2 delegate = m_2.this.e.get();
               if (delegate != null) {
                  delegate.a();
               }
            }

         }
      };
      this.d = true;
      // Held weakly, so the delegate is never kept alive here; each use checks for null.
      this.e = new WeakReference<>(null);
      this.g(delegate);
   }

   private float c(CharSequence text) {
      return text == null ? 0.0F : this.a.measureText(text, 0, text.length());
   }

   public TextAppearance d() {
      return this.f;
   }

   public TextPaint e() {
      return this.a;
   }

   /**
    * The cache ignores the text argument. After the text changes, call i(true), or the old width
    * is returned.
    */
   public float f(String text) {
      if (!this.d) {
         return this.c;
      } else {
         this.c = this.c(text);
         this.d = false;
         return this.c;
      }
   }

   public void g(b_2 delegate) {
      this.e = new WeakReference<>(delegate);
   }

   public void h(TextAppearance font, Context context) {
      if (this.f != font) {
         this.f = font;
         if (font != null) {
            font.updateMeasureState(context, this.a, this.b);
            b_2 delegate = this.e.get();
            if (delegate != null) {
               this.a.drawableState = delegate.getState();
            }

            font.updateDrawState(context, this.a, this.b);
            this.d = true;
         }

         b_2 delegate = this.e.get();
         if (delegate != null) {
            delegate.a();
            delegate.onStateChange(delegate.getState());
         }

      }
   }

   public void i(boolean dirty) {
      this.d = dirty;
   }

   /**
    * Needs a non-null font set through h first; f is null until then.
    */
   public void j(Context context) {
      this.f.updateDrawState(context, this.a, this.b);
   }

   public interface b_2 {
      void a();

      int[] getState();

      boolean onStateChange(int[] state);
   }
}
