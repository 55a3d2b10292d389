/*
 * Looks up AdminProfileActivity's views by id under a root view and stores them in the activity's
 * fields. The profile image, the save button and the add-image button share one handler,
 * onViewClicked, which gets the tapped view and so must tell the three apart by it. The binding
 * keeps the target and the three clickable views so that a single unbind() can null every field
 * and detach every listener. Every lookup is required, so the layout must already be inflated when
 * the binding is built.
 */
package ca.elvenix.SmartBus.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ca.elvenix.SmartBus.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Butter Knife binding for AdminProfileActivity: fills its view fields and routes three views'
 * clicks to onViewClicked. Calling unbind() undoes both.
 */
public class AdminProfileActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind() has run; this is what makes a second unbind() fail.
   */
  private AdminProfileActivity target;

  private View myImageViewRef;
  private View btnSaveRef;
  private View fabAddImageRef;

  @UiThread
  public AdminProfileActivity_ViewBinding(AdminProfileActivity target) {
    // Searches the window's decor view, so the activity's content view must be set before this
    // runs or the first lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdminProfileActivity_ViewBinding(final AdminProfileActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the type does not match.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The description text appears in the exception message and names both the field and the click
    // method tied to this id.
    view = Utils.findRequiredView(source, R.id.my_image_view, "field 'myImageView' and method 'onViewClicked'");
    // The view is fetched untyped first and cast here because the same reference also gets the
    // click listener below.
    target.myImageView = Utils.castView(view, R.id.my_image_view, "field 'myImageView'", SimpleDraweeView.class);
    // Kept only so unbind() can detach the listener.
    myImageViewRef = view;
    // Taps in quick succession are dropped by the debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three listeners call the same method with the tapped view, so a new clickable view
        // needs its own case there.
        target.onViewClicked(p0);
      }
    });
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.et_firstName, "field 'etFirstName'", EditText.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.et_lastName, "field 'etLastName'", EditText.class);
    target.etContact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'etContact'", EditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txtEmail'", TextView.class);
    // Same pattern as the image: fetch, cast, keep the reference, attach a debouncing listener.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
    btnSaveRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.viewAnimator = Utils.findRequiredViewAsType(source, R.id.viewAnimator, "field 'viewAnimator'", ViewAnimator.class);
    target.txtEmpty = Utils.findRequiredViewAsType(source, R.id.txt_empty, "field 'txtEmpty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fab_add_image, "field 'fabAddImage' and method 'onViewClicked'");
    target.fabAddImage = Utils.castView(view, R.id.fab_add_image, "field 'fabAddImage'", FloatingActionButton.class);
    fabAddImageRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdminProfileActivity target = this.target;
    // A repeated unbind() is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so any activity code that runs later must
    // not touch them.
    target.toolbar = null;
    target.myImageView = null;
    target.etFirstName = null;
    target.etLastName = null;
    target.etContact = null;
    target.txtEmail = null;
    target.btnSave = null;
    target.viewAnimator = null;
    target.txtEmpty = null;
    target.fabAddImage = null;

    // Listeners are cleared so the views no longer hold the target.
    myImageViewRef.setOnClickListener(null);
    myImageViewRef = null;
    btnSaveRef.setOnClickListener(null);
    btnSaveRef = null;
    fabAddImageRef.setOnClickListener(null);
    fabAddImageRef = null;
  }
}
