/*
 * Callback that receives a Toast to show.
 */
package ru.teldezo.tvlist;

import android.widget.Toast;

public interface ToastDisplayer {
   void show(Toast toast);
}
