/*
 * Connects HelpActivity's annotated view fields to the layout views with matching ids, and clears
 * them again on unbind. The constructor that takes only the activity searches its window's decor
 * view. unbind nulls every field and may run only once per binding.
 */
package ca.elvenix.SmartBus.help;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.elvenix.SmartBus.R;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    // Uses the window's decor view as the root, so the views are found in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or has the wrong type, and the quoted
    // field name identifies the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", SuperRecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtApp = Utils.findRequiredViewAsType(source, R.id.txt_app, "field 'txtApp'", TextView.class);
    target.txtApi = Utils.findRequiredViewAsType(source, R.id.txt_api, "field 'txtApi'", TextView.class);
    target.txtEnv = Utils.findRequiredViewAsType(source, R.id.txt_env, "field 'txtEnv'", TextView.class);
    target.txtRegion = Utils.findRequiredViewAsType(source, R.id.txt_region, "field 'txtRegion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpActivity target = this.target;
    // Clearing target first makes a second unbind throw IllegalStateException instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
    target.txtApp = null;
    target.txtApi = null;
    target.txtEnv = null;
    target.txtRegion = null;
  }
}
