package state;

import android.os.Bundle;

public final class StateController {
   public int getState() {
      throw null;
   }

   public boolean isActive() {
      throw null;
   }

   public void restoreState(Bundle bundle) {
      throw null;
   }

   public Bundle saveState() {
      throw null;
   }

   public void setState(int state) {
      throw null;
   }
}
