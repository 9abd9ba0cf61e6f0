/*
 * Gives the same title-bar helpers as the non-sliding variant, but on BaseSActivity, and its back
 * button calls onBackPressed instead of finish. Each helper looks up a fixed id in the layout from
 * getLayoutId, so a layout without that id makes the call fail.
 */
package org.veldevia.yslf.billlist.tools.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.veldevia.yslf.billlist.R;

/**********
 * 有标题但无菜单的侧滑Activity基
 */
public abstract class BaseTSActivity extends BaseSActivity {
    public void setTitle(String title) {
        ((TextView)findViewById(R.id.top_text)).setText(title);
    }


    /**
     * The back button stays hidden until this is called, then acts as the back key on click.
     */
    public void showBackButton() {
        ImageButton back = findViewById(R.id.top_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Invoked only from the menu button wired in showMenuButton.
     */
    public abstract void showContextMenu();

    public void showMenuButton() {
        ImageButton menu = findViewById(R.id.top_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showContextMenu();
            }
        });
    }

    /**
     * Returns null when the layout has no top_layout.
     */
    public View getTitleBar(){
        return findViewById(R.id.top_layout);
    }

    public void showToast(String title) {
        Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
    }
}
