/*
 * A dialog fragment that shows a message with a positive and a negative button, all given as
 * resource ids, and reports which button was pressed together with a caller-chosen id. newInstance
 * stores the values in the arguments Bundle, which is read when the dialog is built and when a
 * button is clicked. onAttach requires the host context to implement ConfirmDialogListener and
 * fails otherwise.
 */
package se.talrimex.one.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class ConfirmDialog extends DialogFragment {

   /**
    * Set in onAttach from the host context; the button handlers call it.
    */
   private ConfirmDialogListener listener;

   public interface ConfirmDialogListener {
      void onConfirmDialogPositiveButtonClick(int id);
      void onConfirmDialogNegativeButtonClick(int id);
   }

   /**
    * The values go into the arguments Bundle instead of fields, so a recreated fragment builds the
    * same dialog.
    */
   public static ConfirmDialog newInstance(int id, int messageResId, int positiveButtonResId, int negativeButtonResId) {
      ConfirmDialog fragment = new ConfirmDialog();
      Bundle args = new Bundle();
      args.putInt("id", id);
      args.putInt("messageResId", messageResId);
      args.putInt("positiveButtonResId", positiveButtonResId);
      args.putInt("negativeButtonResId", negativeButtonResId);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      try {
         listener = (ConfirmDialogListener) context;
      } catch (ClassCastException e) {
         // The original cast failure is replaced with a message that names the host context.
         throw new ClassCastException(context.toString() + " must implement ConfirmDialogListener");
      }
   }


   @Override
   public @NonNull
   Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      // The int overloads of the builder take string resource ids, so the arguments are ids, not
      // text.
      builder.setMessage(getArguments().getInt("messageResId"))
            .setPositiveButton(getArguments().getInt("positiveButtonResId"), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  // The id parameter of onClick is the button id and is not used; the reported id
                  // comes from the arguments.
                  listener.onConfirmDialogPositiveButtonClick(getArguments().getInt("id"));
               }
            })
            .setNegativeButton(getArguments().getInt("negativeButtonResId"), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  listener.onConfirmDialogNegativeButtonClick(getArguments().getInt("id"));
               }
            });
      return builder.create();
   }
}
