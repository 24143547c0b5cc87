/*
 * On click, calls show on the browser of the FileDetailActivity passed in at construction, and
 * does nothing else.
 */
package app.detail;

import android.view.View;

import com.obvovan.cys.photo.activity.FileDetailActivity;

public class ToolbarClickListener implements View.OnClickListener {

    public final FileDetailActivity activity;

    public ToolbarClickListener(FileDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.browser.show();
    }
}
