package circularreveal;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import d.b.b.e.l.CircularRevealDelegate;
import d.b.b.e.l.CircularRevealWidget;

/**
 * Forwards every circular reveal call to the delegate; all methods except draw and isOpaque
 * require it to be non-null.
 */
public class CircularRevealImageView extends c.d.a.a implements CircularRevealWidget {
   private CircularRevealDelegate delegate;

   @Override
   public void buildCircularRevealCache() {
      this.delegate.buildCircularRevealCache();
   }

   @Override
   public void destroyCircularRevealCache() {
      this.delegate.destroyCircularRevealCache();
   }

   @Override
   public void draw(Canvas canvas) {
      // Without a delegate this draws as a plain image view instead of failing.
      CircularRevealDelegate delegate = this.delegate;
      if (delegate != null) {
         delegate.draw(canvas);
      } else {
         super.draw(canvas);
      }

   }

   public Drawable getCircularRevealOverlayDrawable() {
      return this.delegate.getCircularRevealOverlayDrawable();
   }

   @Override
   public int getCircularRevealScrimColor() {
      return this.delegate.getCircularRevealScrimColor();
   }

   @Override
   public CircularRevealWidget.RevealInfo getRevealInfo() {
      return this.delegate.getRevealInfo();
   }

   @Override
   public boolean isOpaque() {
      // Same fallback as draw: opacity comes from the superclass until a delegate exists.
      CircularRevealDelegate delegate = this.delegate;
      boolean opaque;
      if (delegate != null) {
         opaque = delegate.isOpaque();
      } else {
         opaque = super.isOpaque();
      }

      return opaque;
   }

   @Override
   public void setCircularRevealOverlayDrawable(Drawable drawable) {
      this.delegate.setCircularRevealOverlayDrawable(drawable);
   }

   @Override
   public void setCircularRevealScrimColor(int color) {
      this.delegate.setCircularRevealScrimColor(color);
   }

   @Override
   public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
      this.delegate.setRevealInfo(revealInfo);
   }
}
