/*
 * Receives the dialog that ran the move and whether every entry was moved.
 */
package prilaren.com.pack.dialog.androidqcompat;

import androidx.annotation.Nullable;

import prilaren.com.pack.dialog.BaseDialog;

public interface MoveResultListener {
    void onMoveFinished(@Nullable BaseDialog dialog, boolean result);
}
