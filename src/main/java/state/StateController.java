/*
 * Holds one int state and saves or restores it in a Bundle under the key "state". Zero means
 * inactive, and restoring from a Bundle without the key gives zero.
 */
package state;

import android.os.Bundle;

public final class StateController {
   private static final String KEY_STATE = "state";
   private int state;

   public int getState() {
      return this.state;
   }

   public boolean isActive() {
      return this.state != 0;
   }

   public void restoreState(Bundle bundle) {
      this.state = bundle.getInt(KEY_STATE, 0);
   }

   public Bundle saveState() {
      Bundle bundle = new Bundle();
      bundle.putInt(KEY_STATE, this.state);
      return bundle;
   }

   public void setState(int state) {
      this.state = state;
   }
}
