/*
 * The set of user notifications an activity provides: a loading dialog, a confirm dialog and a
 * refresh indicator. It also includes the confirm button callbacks from ConfirmDialogListener.
 */
package se.talrimex.one.v2;

public interface BaseNotification extends ConfirmDialog.ConfirmDialogListener {
   void showLoadingNotification(int titleResId, int messageResId);
   void dismissLoadingNotification();
   void showConfirmNotification(int id, int messageResId, int positiveButtonResId, int negativeButtonResId);
   void showRefreshingNotification();
   void dismissRefreshingNotification();
}
