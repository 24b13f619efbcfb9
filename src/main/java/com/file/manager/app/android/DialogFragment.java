package com.file.manager.app.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertController;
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
   * Reads the button straight from the support AlertDialog's controller, so the dialog must be
   * that type or the cast fails. Any other which value gives null.
   */
  private static Button getButton(Dialog dialog, int whichButton){
    AlertDialog AD = (AlertDialog) dialog;
    AlertController mAlert = AD.mAlert;
    Button button = null;
    switch (whichButton) {
      case DialogInterface.BUTTON_POSITIVE:
        button = mAlert.mButtonPositive;
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        button = mAlert.mButtonNegative;
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        button = mAlert.mButtonNeutral;
        break;
    }
    return button;
  }

  /**
   * Tinting must follow show(): the controller creates its buttons while the dialog is first
   * shown, so earlier lookups would get null.
   */
  public static void showThemedDialog(AlertDialog.Builder dialog){
    Dialog mdialog = dialog.create();
    mdialog.show();
    Utils.tintButton(getButton(mdialog, DialogInterface.BUTTON_POSITIVE));
    Utils.tintButton(getButton(mdialog, DialogInterface.BUTTON_NEGATIVE));
    Utils.tintButton(getButton(mdialog, DialogInterface.BUTTON_NEUTRAL));
  }

}
