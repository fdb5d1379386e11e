/*
 * Drawable wrapper that stores a corner radius and shadow size and reports padding large enough to
 * fit the shadow. getPadding turns these into insets using the static helpers: the plain shadow
 * size on the sides and 1.5 times it on top and bottom. Each inset is widened by the part of a
 * corner the rounded shape leaves uncovered.
 */
package shadow;

import android.graphics.Rect;
import android.graphics.drawable.DrawableWrapper;

public class ShadowDrawableWrapper extends DrawableWrapper {
   /**
    * (1 - COS_45) * radius, about 0.29 of the radius, is how far inside each straight edge the
    * corner arc's 45-degree point lies.
    */
   static final double COS_45 = Math.cos(Math.toRadians(45.0));
   private float cornerRadius, shadowSize, width, height;

   /**
    * Size 4 with radius 10 and padding gives 4 + 0.293 * 10 ≈ 6.93. Without padding the size is
    * returned unchanged.
    */
   public static float toEdgeShadowSize(float size, float cornerRadius, boolean addPaddingForCorners) {
      if (addPaddingForCorners) {
         double radius = (double)cornerRadius;
         double factor = 1.0 - COS_45;
         Double.isNaN(radius);
         Double.isNaN(factor);
         cornerRadius = (float)((double)size + factor * radius);
      } else {
         cornerRadius = size;
      }

      return cornerRadius;
   }

   public static float toLargeEdgeShadowSize(float size, float cornerRadius, boolean addPaddingForCorners) {
      // Size 4 becomes 6, and with radius 10 and padding the result is 6 + 2.93 ≈ 8.93.
      float largeSize = size * 1.5F;
      if (addPaddingForCorners) {
         double largeSizeValue = (double)largeSize;
         double factor = 1.0 - COS_45;
         double radius = (double)cornerRadius;
         Double.isNaN(radius);
         Double.isNaN(largeSizeValue);
         size = (float)(largeSizeValue + factor * radius);
      } else {
         size = largeSize;
      }

      return size;
   }

   public float getCornerRadius() {
      return this.cornerRadius;
   }

   public final void setCornerRadius(float radius) {
      this.cornerRadius = radius;
   }

   public void setShadowSize(float size) {
      this.shadowSize = size;
   }

   /**
    * Sides get the edge shadow size, top and bottom the larger one, both with corner padding.
    */
   @Override
   public boolean getPadding(Rect padding) {
      // Rounded up, so size 4 and radius 10 give 7 on the sides and 9 on top and bottom.
      int side = (int)Math.ceil(toEdgeShadowSize(this.shadowSize, this.cornerRadius, true));
      int topBottom = (int)Math.ceil(toLargeEdgeShadowSize(this.shadowSize, this.cornerRadius, true));
      padding.set(side, topBottom, side, topBottom);
      return true;
   }

   public void setDimensions(float width, float height) {
      this.width = width;
      this.height = height;
   }

   /**
    * Starts with no wrapped drawable.
    */
   protected ShadowDrawableWrapper() {
      super(null);
   }
}
