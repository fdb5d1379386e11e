/*
 * Adds circular-reveal support to an ImageView by passing every CircularRevealWidget call to a
 * CircularRevealHelper built around this view. draw and isOpaque go through the helper. The helper
 * reaches the plain ImageView behaviour through actualDraw and actualIsOpaque. Callers set the
 * reveal geometry, scrim color and overlay drawable with the setters, and the helper uses them
 * when it draws.
 */
package circularreveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

public class CircularRevealImageView extends ImageView implements CircularRevealWidget {
   /**
    * Null while the ImageView constructor runs, because it is assigned only after super returns;
    * draw and isOpaque check for that case.
    */
   private CircularRevealHelper delegate;

   public CircularRevealImageView(Context context) {
      this(context, null);
   }

   public CircularRevealImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.delegate = new CircularRevealHelper(this);
   }

   @Override
   public void actualDraw(Canvas canvas) {
      // Calls super directly. Calling draw here would re-enter the overridden draw, which hands
      // off to the helper again.
      super.draw(canvas);
   }

   @Override
   public boolean actualIsOpaque() {
      return super.isOpaque();
   }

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
      CircularRevealHelper delegate = this.delegate;
      if (delegate != null) {
         // With a helper present, all drawing goes through it. Without one, as during
         // construction, the view draws normally.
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
      // Same null fallback as draw, since the framework can ask about opacity before the helper
      // exists.
      CircularRevealHelper delegate = this.delegate;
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
