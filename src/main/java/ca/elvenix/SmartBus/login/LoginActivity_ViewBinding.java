/*
 * Binds LoginActivity's view fields to views found by resource id under a root view. It also sends
 * clicks on the remember checkbox, the forgot-password text and the sign-in button to the
 * activity's one onViewClicked handler, through debouncing listeners, so the handler must tell
 * these apart by the clicked view. The constructor must run before the activity uses any of these
 * fields. unbind then clears them and detaches the listeners, and it may run only once per
 * binding.
 */
package ca.elvenix.SmartBus.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ca.elvenix.SmartBus.R;

import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Kept so that unbind can still detach the listener after it has nulled the activity's field for
   * the same view.
   */
  private View cbRememberView;

  private View txtForgotPassView;

  private View txtSignInView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set,
    // or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_Email, "field 'etEmail'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.tv_add_password, "field 'etPassword'", ShowHidePasswordEditText.class);
    // A required lookup fails at once if the id is absent from the layout, and the quoted
    // description names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.cb_Remember, "field 'cbRemember' and method 'onViewClicked'");
    target.cbRemember = Utils.castView(view, R.id.cb_Remember, "field 'cbRemember'", CheckBox.class);
    cbRememberView = view;
    // The debouncing listener drops repeated clicks that come before its reset, so a double tap on
    // these views reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_ForgotPass, "field 'txtForgotPass' and method 'onViewClicked'");
    target.txtForgotPass = Utils.castView(view, R.id.txt_ForgotPass, "field 'txtForgotPass'", TextView.class);
    txtForgotPassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_SignIn, "field 'txtSignIn' and method 'onViewClicked'");
    target.txtSignIn = Utils.castView(view, R.id.txt_SignIn, "field 'txtSignIn'", Button.class);
    txtSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.txtVersion = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'txtVersion'", TextView.class);
    target.txtEnv = Utils.findRequiredViewAsType(source, R.id.txt_env, "field 'txtEnv'", TextView.class);
    target.txtRegion = Utils.findRequiredViewAsType(source, R.id.txt_region, "field 'txtRegion'", TextView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.veiwanim_login = Utils.findRequiredViewAsType(source, R.id.veiwanim_login, "field 'veiwanim_login'", ViewAnimator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied and cleared before any other work, so a second unbind finds null and
    // throws instead of touching released views.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEmail = null;
    target.etPassword = null;
    target.cbRemember = null;
    target.txtForgotPass = null;
    target.txtSignIn = null;
    target.txtVersion = null;
    target.txtEnv = null;
    target.txtRegion = null;
    target.coordinatorLayout = null;
    target.veiwanim_login = null;

    // Listeners are removed through the views stored here, because the matching activity fields
    // were set to null just above.
    cbRememberView.setOnClickListener(null);
    cbRememberView = null;
    txtForgotPassView.setOnClickListener(null);
    txtForgotPassView = null;
    txtSignInView.setOnClickListener(null);
    txtSignInView = null;
  }
}
