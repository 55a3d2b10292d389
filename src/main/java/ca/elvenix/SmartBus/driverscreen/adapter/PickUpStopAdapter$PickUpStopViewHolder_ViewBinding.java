/*
 * Connects a PickUpStopViewHolder to its row views: the constructor finds the address TextView and
 * the CheckBox by id in the row and stores them in the holder, and unbind sets both holder fields
 * back to null.
 */
package ca.elvenix.SmartBus.driverscreen.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.elvenix.SmartBus.R;

public class PickUpStopAdapter$PickUpStopViewHolder_ViewBinding implements Unbinder {
  private PickUpStopAdapter.PickUpStopViewHolder target;

  @UiThread
  public PickUpStopAdapter$PickUpStopViewHolder_ViewBinding(
      PickUpStopAdapter.PickUpStopViewHolder target, View source) {
    this.target = target;

    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.txt_address, "field 'txtAddress'", TextView.class);
    target.chk = Utils.findRequiredViewAsType(source, R.id.chk, "field 'chk'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickUpStopAdapter.PickUpStopViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtAddress = null;
    target.chk = null;
  }
}
