/*
 * Provides a dialog fragment base class and a static helper that builds an AlertDialog, shows it,
 * and then tints its positive, negative and neutral buttons through Utils.tintButton.
 */
package com.file.manager.app.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.Button;

import com.file.manager.app.android.misc.Utils;

public class DialogFragment extends AppCompatDialogFragment{

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (getShowsDialog()) {
      getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public final void onShow(DialogInterface dialog) {
        }
      });
    }
  }

  /**
   * Reads the button from the support AlertDialog, so the dialog must be that type or the cast
   * fails.
   */
  private static Button getButton(Dialog dialog, int whichButton){
    return ((AlertDialog) dialog).getButton(whichButton);
  }

  /**
   * The dialog is shown before tinting, so each button is looked up on a dialog that is already on
   * screen.
   */
  public static void showThemedDialog(AlertDialog.Builder dialog){
    Dialog mdialog = dialog.create();
    mdialog.show();
    Utils.tintButton(getButton(mdialog, DialogInterface.BUTTON_POSITIVE));
    Utils.tintButton(getButton(mdialog, DialogInterface.BUTTON_NEGATIVE));
    Utils.tintButton(getButton(mdialog, DialogInterface.BUTTON_NEUTRAL));
  }

}
