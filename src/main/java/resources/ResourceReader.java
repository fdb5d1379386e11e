/*
 * Reads a ColorStateList or Drawable attribute from a TypedArray. It first resolves a referenced
 * resource id through ContextCompat. It falls back to the TypedArray's own getter when the
 * attribute holds no reference or ContextCompat returns null. Both methods follow these same
 * steps.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ResourceReader {
   public static ColorStateList readColorStateList(Context context, TypedArray array, int index) {
      ColorStateList list;
      if (array.hasValue(index)) {
         // getResourceId returns the default 0 when the value is not a reference, such as a
         // literal color, so the ContextCompat lookup is skipped.
         int resourceId = array.getResourceId(index, 0);
         if (resourceId != 0) {
            list = ContextCompat.getColorStateList(context, resourceId);
            if (list != null) {
               return list;
            }
         }
      }

      // Reached for literal values, unset attributes, or a null ContextCompat result; for an unset
      // index the TypedArray returns null.
      list = array.getColorStateList(index);
      return list;
   }

   public static Drawable readDrawable(Context context, TypedArray array, int index) {
      Drawable drawable;
      if (array.hasValue(index)) {
         int resourceId = array.getResourceId(index, 0);
         if (resourceId != 0) {
            drawable = ContextCompat.getDrawable(context, resourceId);
            if (drawable != null) {
               return drawable;
            }
         }
      }

      drawable = array.getDrawable(index);
      return drawable;
   }
}
