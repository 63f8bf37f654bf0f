/*
 * Base activity that sets up fonts through Calligraphy and implements BaseNotification with three
 * indicators: a non-cancelable loading dialog, a confirm dialog fragment, and a spinning refresh
 * icon in the toolbar. The refresh icon exists only after a subclass calls setupOptionsMenu. Any
 * showRefreshingNotification call made before then is remembered in a flag and replayed.
 * Dismissing the refresh icon only clears isShowingRefresh; the animation listener then stops the
 * spin at the next repeat. The confirm dialog callbacks and onRefreshMenuItemClicked are empty
 * hooks for subclasses.
 */
package se.talrimex.one.v2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import se.talrimex.one.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity implements BaseNotification {

   private ProgressDialog loadingProgressDialog;
   private MenuItem refreshMenuItem;
   private Animation rotateAnimation;
   /**
    * Set by show and cleared by dismiss; the animation listener reads it on each repeat to decide
    * whether to stop spinning.
    */
   private boolean isShowingRefresh;
   /**
    * Becomes true once setupOptionsMenu has run. Before that, refresh show and dismiss calls only
    * update showRefreshNotificationCalled.
    */
   private boolean optionsMenuReady;
   private boolean showRefreshNotificationCalled;

   @Override
   protected void attachBaseContext(Context newBase) {
      // The base context is wrapped so Calligraphy can apply its fonts to views inflated by this
      // activity.
      super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      loadingProgressDialog = new ProgressDialog(this);
      loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      // Back and outside taps cannot close the dialog, so it stays until
      // dismissLoadingNotification is called.
      loadingProgressDialog.setCancelable(false);

      rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation);
      rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
            // Clearing the animation on a repeat lets the icon finish its current turn before it
            // stops.
            if (!isShowingRefresh) {
               refreshMenuItem.getActionView().clearAnimation();
            }
         }
      });

   }

   /**
    * Does nothing if the layout has no R.id.toolbar. The built-in title is hidden and the text is
    * placed in the toolbar_title view, which the toolbar layout is expected to contain.
    */
   protected void setupActionBar(int iconResId, int stringId) {
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      if (toolbar != null) {
         setSupportActionBar(toolbar);
         getSupportActionBar().setDisplayShowTitleEnabled(false);
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setHomeAsUpIndicator(iconResId);

         TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
         title.setText(getString(stringId));
      }
   }

   protected void setupOptionsMenu(Menu menu) {

      refreshMenuItem = menu.findItem(R.id.menu_refresh);
      if (refreshMenuItem != null) {
         // The animation is loaded again with a listener bound to this menu's refresh item.
         rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation);
         rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
               if (!isShowingRefresh) {
                  refreshMenuItem.getActionView().clearAnimation();
               }
            }
         });
      }
      if (refreshMenuItem != null) {
         LayoutInflater inflater = LayoutInflater.from(this);
         // The layout is inflated with no parent, and its root is cast to ImageView, so
         // v2_refresh_action_view must have an ImageView root.
         View imgView = inflater.inflate(R.layout.v2_refresh_action_view, null);
         refreshMenuItem.setActionView((ImageView) imgView);
         // Clicks on the custom action view are sent to onRefreshMenuItemClicked for subclasses to
         // handle.
         refreshMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onRefreshMenuItemClicked();
            }
         });
      }
      optionsMenuReady = true;
      // Replays a refresh request that arrived before the menu existed.
      if (showRefreshNotificationCalled) showRefreshingNotification();
   }

   @Override
   public void showLoadingNotification(int titleResId, int messageResId) {
      // Title and message are updated even when the dialog is already open, so a second call
      // changes the text without opening another dialog.
      loadingProgressDialog.setTitle(titleResId);
      loadingProgressDialog.setMessage(getString(messageResId));
      if (!loadingProgressDialog.isShowing()) {
         loadingProgressDialog.show();
      }
   }

   @Override
   public void dismissLoadingNotification() {
      if (loadingProgressDialog.isShowing()) {
         loadingProgressDialog.dismiss();
      }
   }

   @Override
   public void showConfirmNotification(int id, int messageResId, int positiveButtonResId, int negativeButtonResId) {
      ConfirmDialog dialog = ConfirmDialog.newInstance(id, messageResId, positiveButtonResId, negativeButtonResId);
      dialog.setCancelable(false);
      // The id, turned into a string, is used as the fragment tag. Nothing checks for an existing
      // dialog, so repeated calls show another instance.
      dialog.show(getFragmentManager(), id + "");
   }

   @Override
   public void showRefreshingNotification() {
      if (!optionsMenuReady) {
         showRefreshNotificationCalled = true;
         return;
      }

      // The guard stops a running spin from being restarted from its start.
      if (null != refreshMenuItem && !isShowingRefresh) {
         isShowingRefresh = true;
         refreshMenuItem.getActionView().startAnimation(rotateAnimation);

      }
   }


   @Override
   public void dismissRefreshingNotification() {
      if (!optionsMenuReady) {
         // Cancels a request that was deferred but not yet replayed.
         showRefreshNotificationCalled = false;
         return;
      }

      if (null != refreshMenuItem && isShowingRefresh) {
         // Only the flag changes here; the icon stops at the next repeat of the animation.
         isShowingRefresh = false;
      }
   }


   @Override
   public void onConfirmDialogPositiveButtonClick(int id) {
   }

   @Override
   public void onConfirmDialogNegativeButtonClick(int id) {
   }

   protected void onRefreshMenuItemClicked() {
   }
}
