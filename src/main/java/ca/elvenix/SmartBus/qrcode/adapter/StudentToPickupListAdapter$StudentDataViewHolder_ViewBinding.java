/*
 * Looks up the four views of a student row in the given root view and stores them on the holder's
 * fields, then clears them again on unbind. The constructor goes through
 * Utils.findRequiredViewAsType, which fails when an id is missing or the view has another type,
 * and the quoted field name appears in that failure message.
 */
package ca.elvenix.SmartBus.qrcode.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.elvenix.SmartBus.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Class for binding xml layout to java class
 */
public class StudentToPickupListAdapter$StudentDataViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, which is how a second unbind is detected and
   * rejected.
   */
  private StudentToPickupListAdapter.StudentDataViewHolder target;

  @UiThread
  public StudentToPickupListAdapter$StudentDataViewHolder_ViewBinding(
      StudentToPickupListAdapter.StudentDataViewHolder target, View source) {
    this.target = target;

    target.myImageView = Utils
        .findRequiredViewAsType(source, R.id.my_image_view, "field 'myImageView'", CircleImageView.class);
    target.ivSelection = Utils
        .findRequiredViewAsType(source, R.id.iv_Selection, "field 'ivSelection'", ImageView.class);
    target.txtStudentName = Utils
        .findRequiredViewAsType(source, R.id.txt_StudentName, "field 'txtStudentName'", TextView.class);
    target.mainLinear = Utils
        .findRequiredViewAsType(source, R.id.main_Linear, "field 'mainLinear'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local first so the holder's fields can still be cleared after this.target is
    // nulled.
    StudentToPickupListAdapter.StudentDataViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.myImageView = null;
    target.ivSelection = null;
    target.txtStudentName = null;
    target.mainLinear = null;
  }
}
