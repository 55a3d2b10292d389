/*
 * Binding class in the ButterKnife pattern. The constructor resolves every view the admin screen
 * needs from a root view, assigns them to AdminActivity's non-private fields and attaches click
 * handlers; unbind undoes all of it. A missing or mistyped view fails the whole bind in the
 * constructor, before the activity uses any field. Views with a click handler are also kept in
 * this object's own fields, because unbind needs them after the activity's fields are nulled, and
 * two of them have no activity field at all.
 */
package ca.elvenix.SmartBus.admin;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ca.elvenix.SmartBus.R;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fills AdminActivity's twenty view fields from main_view and wires its seven clickable views to
 * onClick; unbind() reverses this exactly once.
 */
public class AdminActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null once unbind has run; unbind checks it to refuse a second call.
   */
  private AdminActivity target;

  /**
   * Each of the seven fields like this one holds a clickable view only so that unbind can clear
   * its listener.
   */
  private View menuItemView;

  private View menuItemOptionalView;

  private View emailView;

  private View btnOnBoardStudentListView;

  private View btnViewRecordingView;

  private View imgRefreshView;

  private View btnLogoutView;

  @UiThread
  public AdminActivity_ViewBinding(AdminActivity target) {
    // Without a source view the lookups search the window's decor view, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root that every lookup searches; the one-argument constructor passes the
   * window's decor view.
   */
  @UiThread
  public AdminActivity_ViewBinding(final AdminActivity target, View source) {
    this.target = target;

    // Reused for each lookup that also needs a listener; every value is copied into its own field
    // before the next lookup overwrites it.
    View view;
    // Required lookups fail at bind time if the id is absent from the layout or the view has
    // another type.
    view = Utils.findRequiredView(source, R.id.menu_item, "field 'menuItem' and method 'onClick'");
    // castView throws, naming the field in its message, if the found view is not an ImageButton.
    target.menuItem = Utils.castView(view, R.id.menu_item, "field 'menuItem'", ImageButton.class);
    // Kept so unbind() can detach the listener from this view.
    menuItemView = view;
    // All seven clickable views share onClick, which tells them apart by the clicked view's id;
    // debouncing drops a click that follows another too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Same steps as menuItem: look up, cast, remember the view, attach the shared debounced
    // handler.
    view = Utils.findRequiredView(source, R.id.menu_item_optional, "field 'menuItemOptional' and method 'onClick'");
    target.menuItemOptional = Utils.castView(view, R.id.menu_item_optional, "field 'menuItemOptional'", ImageButton.class);
    menuItemOptionalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // findRequiredViewAsType does the lookup and cast in one step for views that need no listener.
    target.myImageView = Utils.findRequiredViewAsType(source, R.id.my_image_view, "field 'myImageView'", SimpleDraweeView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    // The email text is clickable, so it gets both a field and a listener.
    view = Utils.findRequiredView(source, R.id.email, "field 'email' and method 'onClick'");
    target.email = Utils.castView(view, R.id.email, "field 'email'", TextView.class);
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Required like every other view here, so main_view must contain each of these ids with a
    // matching type.
    target.navigationmenu = Utils.findRequiredViewAsType(source, R.id.navigationmenu, "field 'navigationmenu'", RecyclerView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.one = Utils.findRequiredViewAsType(source, R.id.one, "field 'one'", LinearLayout.class);
    target.txtPassengeCount = Utils.findRequiredViewAsType(source, R.id.txt_passenger_count, "field 'txtPassengeCount'", TextView.class);
    target.txtPassengerCountLabel = Utils.findRequiredViewAsType(source, R.id.txt_passenger_count_label, "field 'txtPassengerCountLabel'", TextView.class);
    target.txtRemainigStudents = Utils.findRequiredViewAsType(source, R.id.txt_remainig_students, "field 'txtRemainigStudents'", TextView.class);
    target.txtRemainigStudentsLabel = Utils.findRequiredViewAsType(source, R.id.txt_remainig_students_label, "field 'txtRemainigStudentsLabel'", TextView.class);
    target.txtTotalPassenger = Utils.findRequiredViewAsType(source, R.id.txt_total_passenger, "field 'txtTotalPassenger'", TextView.class);
    target.llTotalpassanger = Utils.findRequiredViewAsType(source, R.id.llTotalpassanger, "field 'llTotalpassanger'", LinearLayout.class);
    // Kept as a plain View, so no cast is needed.
    target.viewTotalpassanger = Utils.findRequiredView(source, R.id.viewTotalpassanger, "field 'viewTotalpassanger'");
    target.txtSpeed = Utils.findRequiredViewAsType(source, R.id.txt_speed, "field 'txtSpeed'", TextView.class);
    target.txtTotalStation = Utils.findRequiredViewAsType(source, R.id.txt_total_station, "field 'txtTotalStation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_on_board_student_list, "field 'btnOnBoardStudentList' and method 'onClick'");
    target.btnOnBoardStudentList = Utils.castView(view, R.id.btn_on_board_student_list, "field 'btnOnBoardStudentList'", Button.class);
    btnOnBoardStudentListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.viewAnimator = Utils.findRequiredViewAsType(source, R.id.viewAnimator, "field 'viewAnimator'", ViewAnimator.class);
    view = Utils.findRequiredView(source, R.id.btn_view_recording, "field 'btnViewRecording' and method 'onClick'");
    target.btnViewRecording = Utils.castView(view, R.id.btn_view_recording, "field 'btnViewRecording'", Button.class);
    btnViewRecordingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // These two have a click handler but no field.
    view = Utils.findRequiredView(source, R.id.img_refresh, "method 'onClick'");
    imgRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onClick'");
    btnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Local copy, so the fields can still be cleared through it after this.target is set to null.
    AdminActivity target = this.target;
    // A second unbind() throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest so any later call is caught by the check above.
    this.target = null;

    // Nulling the fields drops the activity's references to views of a layout that is going away.
    target.menuItem = null;
    target.menuItemOptional = null;
    target.myImageView = null;
    target.username = null;
    target.email = null;
    target.navigationmenu = null;
    target.drawerLayout = null;
    target.one = null;
    target.txtPassengeCount = null;
    target.txtPassengerCountLabel = null;
    target.txtRemainigStudents = null;
    target.txtRemainigStudentsLabel = null;
    target.txtTotalPassenger = null;
    target.llTotalpassanger = null;
    target.viewTotalpassanger = null;
    target.txtSpeed = null;
    target.txtTotalStation = null;
    target.btnOnBoardStudentList = null;
    target.viewAnimator = null;
    target.btnViewRecording = null;

    // Removing the listeners stops the views from holding handlers that reference the activity.
    menuItemView.setOnClickListener(null);
    menuItemView = null;
    menuItemOptionalView.setOnClickListener(null);
    menuItemOptionalView = null;
    emailView.setOnClickListener(null);
    emailView = null;
    btnOnBoardStudentListView.setOnClickListener(null);
    btnOnBoardStudentListView = null;
    btnViewRecordingView.setOnClickListener(null);
    btnViewRecordingView = null;
    imgRefreshView.setOnClickListener(null);
    imgRefreshView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
  }
}
