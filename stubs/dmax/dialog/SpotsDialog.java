/*
 * Stand-in for the SpotsDialog library (dmax.dialog, 0.1.x API; not served here): a waiting
 * AlertDialog showing a message above a spinning progress indicator. The message view carries
 * the id dmax_spots_title when the app defines that id, as callers look it up after show().
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpotsDialog extends AlertDialog {
    private CharSequence message;
    private TextView title;

    public SpotsDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getContext();
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        title = new TextView(context);
        final int id = context.getResources().getIdentifier("dmax_spots_title", "id", context.getPackageName());
        if (id != 0) {
            title.setId(id);
        }
        title.setText(message);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        layout.addView(new ProgressBar(context));
        setContentView(layout);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        if (title != null) {
            title.setText(message);
        }
    }
}
