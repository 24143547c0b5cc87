/*
 * Fills AddNewFolderActivity's nine annotated view fields from a root view by resource id, as
 * ButterKnife's generated bindings do. Each lookup throws an exception naming the field when its
 * view is missing or has another type. unbind only drops the target reference and leaves the view
 * fields set.
 */
package com.obvovan.cys.photo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cys.privacyphoto.R;

public class AddNewFolderActivity_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can release it; it is null after unbind.
   */
  public AddNewFolderActivity target;

  @UiThread
  public AddNewFolderActivity_ViewBinding(AddNewFolderActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType checks both that the view exists and its type, so a layout change
    // that drops or retypes one of these ids fails here at bind time.
    target.folderNameEd = Utils.findRequiredViewAsType(source, R.id.folder_name, "field 'folderNameEd'", EditText.class);
    target.remarksEd = Utils.findRequiredViewAsType(source, R.id.folder_remarks, "field 'remarksEd'", EditText.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.save, "field 'tvSave'", TextView.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'tvDelete'", TextView.class);
    target.coverLayout = Utils.findRequiredViewAsType(source, R.id.cover_layout, "field 'coverLayout'", LinearLayout.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.finish = Utils.findRequiredViewAsType(source, R.id.finish, "field 'finish'", ImageView.class);
  }

  @Override
  public void unbind() {
    target = null;
  }

}
