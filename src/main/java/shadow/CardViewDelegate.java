/*
 * Callbacks a card-style view exposes to shadow code: it reports the corner radius and whether
 * compat padding is used, and it accepts shadow padding and a background.
 */
package shadow;

import android.graphics.drawable.Drawable;

public interface CardViewDelegate {
   void setShadowPadding(int left, int top, int right, int bottom);

   void setBackgroundDrawable(Drawable drawable);

   boolean getUseCompatPadding();

   float getRadius();
}
