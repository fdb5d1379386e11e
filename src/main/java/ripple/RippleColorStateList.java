/*
 * Turns a ColorStateList into a ripple color list keyed on pressed, hovered, focused and selected
 * states. On API 21 and later it builds two entries, selected and everything else, whose alpha
 * getStateColor doubles. Below API 21 it builds ten entries, one per state combination, with plain
 * selected and the fallback entry both transparent (0). The state arrays are built once in the
 * static initializer and shared by every call.
 */
package ripple;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public class RippleColorStateList {
   /**
    * True from API 21 on. It picks both the two-entry layout and the alpha doubling in
    * getStateColor, so the two always go together.
    */
   public static final boolean LOLLIPOP_OR_LATER;
   private static final int[] PRESSED_STATE;
   private static final int[] HOVERED_FOCUSED_STATE;
   private static final int[] FOCUSED_STATE;
   private static final int[] HOVERED_STATE;
   private static final int[] SELECTED_PRESSED_STATE;
   private static final int[] SELECTED_HOVERED_FOCUSED_STATE;
   private static final int[] SELECTED_FOCUSED_STATE;
   private static final int[] SELECTED_HOVERED_STATE;
   private static final int[] SELECTED_STATE;
   static {
      // A ColorStateList entry matches when the view's state set contains every attribute in the
      // array, so longer arrays are more specific.
      int[] states = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
      SELECTED_PRESSED_STATE = states;
      states = new int[]{android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused};
      SELECTED_HOVERED_FOCUSED_STATE = states;
      states = new int[]{android.R.attr.state_selected, android.R.attr.state_focused};
      SELECTED_FOCUSED_STATE = states;
      states = new int[]{android.R.attr.state_selected, android.R.attr.state_hovered};
      SELECTED_HOVERED_STATE = states;
      states = new int[]{android.R.attr.state_selected};
      SELECTED_STATE = states;
      states = new int[]{android.R.attr.state_pressed};
      PRESSED_STATE = states;
      states = new int[]{android.R.attr.state_hovered, android.R.attr.state_focused};
      HOVERED_FOCUSED_STATE = states;
      states = new int[]{android.R.attr.state_focused};
      FOCUSED_STATE = states;
      states = new int[]{android.R.attr.state_hovered};
      HOVERED_STATE = states;
      boolean lollipop;
      if (Build.VERSION.SDK_INT >= 21) {
         lollipop = true;
      } else {
         lollipop = false;
      }

      LOLLIPOP_OR_LATER = lollipop;
   }

   /**
    * A null input gives color 0 everywhere, through getStateColor.
    */
   public static ColorStateList createColorStateList(ColorStateList colors) {
      int[][] states;
      int color;
      int pressedColor;
      int[] stateColors;
      if (LOLLIPOP_OR_LATER) {
         // Selected views take the selected-plus-pressed color and all other views the pressed
         // color, whatever their hover or focus state.
         states = new int[2][];
         stateColors = new int[2];
         states[0] = SELECTED_STATE;
         color = getStateColor(colors, SELECTED_PRESSED_STATE);
         stateColors[0] = color;
         // StateSet.NOTHING matches any state set. ColorStateList uses the first matching entry,
         // so this catch-all must come last.
         states[1] = StateSet.NOTHING;
         pressedColor = getStateColor(colors, PRESSED_STATE);
         stateColors[1] = pressedColor;
         return new ColorStateList(states, stateColors);
      } else {
         // Order matters because the first match wins. Each selected combination precedes selected
         // alone, and the combined hovered-and-focused entries precede the single-state ones.
         states = new int[10][];
         stateColors = new int[10];
         states[0] = SELECTED_PRESSED_STATE;
         color = getStateColor(colors, SELECTED_PRESSED_STATE);
         stateColors[0] = color;
         states[1] = SELECTED_HOVERED_FOCUSED_STATE;
         color = getStateColor(colors, SELECTED_HOVERED_FOCUSED_STATE);
         stateColors[1] = color;
         states[2] = SELECTED_FOCUSED_STATE;
         color = getStateColor(colors, SELECTED_FOCUSED_STATE);
         stateColors[2] = color;
         states[3] = SELECTED_HOVERED_STATE;
         color = getStateColor(colors, SELECTED_HOVERED_STATE);
         stateColors[3] = color;
         states[4] = SELECTED_STATE;
         // A selected view that is not pressed, hovered or focused shows no ripple color.
         stateColors[4] = 0;
         states[5] = PRESSED_STATE;
         color = getStateColor(colors, PRESSED_STATE);
         stateColors[5] = color;
         states[6] = HOVERED_FOCUSED_STATE;
         color = getStateColor(colors, HOVERED_FOCUSED_STATE);
         stateColors[6] = color;
         states[7] = FOCUSED_STATE;
         color = getStateColor(colors, FOCUSED_STATE);
         stateColors[7] = color;
         states[8] = HOVERED_STATE;
         color = getStateColor(colors, HOVERED_STATE);
         stateColors[8] = color;
         states[9] = StateSet.NOTHING;
         // Unselected views in none of the listed states get no ripple color.
         stateColors[9] = 0;
         return new ColorStateList(states, stateColors);
      }
   }

   @TargetApi(21)
   private static int doubleAlpha(int color) {
      int alpha = Math.min(Color.alpha(color) * 2, 255);
      return ColorUtils.setAlphaComponent(color, alpha);
   }

   private static int getStateColor(ColorStateList colors, int[] state) {
      int color;
      if (colors != null) {
         // Uses the list's default color when no entry matches the state.
         color = colors.getColorForState(state, colors.getDefaultColor());
      } else {
         color = 0;
      }

      if (LOLLIPOP_OR_LATER) {
         color = doubleAlpha(color);
      }

      return color;
   }
}
