/*
 * Builds a padded vertical layout in code holding the guide tips text and an OK button; the button
 * finishes the activity, so the screen beneath it shows again.
 */
package com.drareno.hidelauncher.notif;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.YINGYONGhider.R;

/**
 * Shown over the accessibility settings during the guide: tells the user to turn this app on there.
 */
public class GuideSettingDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding on all four sides comes from the grid edge margin dimension.
        int pad = getResources().getDimensionPixelOffset(R.dimen.dynamic_grid_edge_margin);
        layout.setPadding(pad, pad, pad, pad);

        TextView tips = new TextView(this);
        tips.setText(R.string.guide_setting_dialog_tips);
        layout.addView(tips);

        Button ok = new Button(this);
        ok.setText(R.string.guide_setting_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
