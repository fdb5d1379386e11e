/*
 * Saved view state that carries, beside the parent's superState, a map of Bundles under string
 * keys, so several parts of a view can each store their own state. writeToParcel writes the parent
 * state, then a count, then the keys and the bundles in matching order. The private parcel
 * constructor reads them back in the same order and rebuilds the map, so the two must change
 * together.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
   /**
    * The class-loader form passes the loader on for superState and the nested Bundles; the plain
    * form passes null.
    */
   public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
      @Override
      public ExtendableSavedState createFromParcel(Parcel parcel) {
         return new ExtendableSavedState(parcel, (ClassLoader)null);
      }

      @Override
      public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
         return new ExtendableSavedState(parcel, loader);
      }

      @Override
      public ExtendableSavedState[] newArray(int size) {
         return new ExtendableSavedState[size];
      }
   };
   /**
    * Callers put and get entries directly before saving and after restoring.
    */
   public final SimpleArrayMap<String, Bundle> states;

   private ExtendableSavedState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      int count = parcel.readInt();
      String[] keys = new String[count];
      // readStringArray fills the array it is given, so keys must already have the length just
      // read.
      parcel.readStringArray(keys);
      Bundle[] bundles = new Bundle[count];
      parcel.readTypedArray(bundles, Bundle.CREATOR);
      // Sized to count up front, so the puts below do not need to grow it.
      this.states = new SimpleArrayMap<>(count);

      for(int i = 0; i < count; ++i) {
         this.states.put(keys[i], bundles[i]);
      }

   }

   /**
    * Starts with an empty map for callers to fill before the state is written.
    */
   public ExtendableSavedState(Parcelable superState) {
      super(superState);
      this.states = new SimpleArrayMap<>();
   }

   @Override
   public String toString() {
      String hash = Integer.toHexString(System.identityHashCode(this));
      StringBuilder builder = new StringBuilder();
      builder.append("ExtendableSavedState{");
      builder.append(hash);
      builder.append(" states=");
      builder.append(this.states);
      builder.append("}");
      return builder.toString();
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      int count = this.states.size();
      parcel.writeInt(count);
      String[] keys = new String[count];
      Bundle[] bundles = new Bundle[count];

      for(int i = 0; i < count; ++i) {
         // Keys and values are taken at the same index, so keys[i] and bundles[i] stay paired when
         // read back.
         keys[i] = this.states.keyAt(i);
         bundles[i] = this.states.valueAt(i);
      }

      parcel.writeStringArray(keys);
      parcel.writeTypedArray(bundles, 0);
   }
}
