/*
 * Adds title-bar helpers over BaseActivity that look up top_text, top_back and top_menu. The
 * layout from getLayoutId must contain these ids, or the lookups return null and the calls fail.
 * Back closes the activity with finish(), and the menu button calls the subclass's
 * showContextMenu.
 */
package org.veldevia.yslf.billlist.tools.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.veldevia.yslf.billlist.R;

/**********
 * 有标题但无菜单的Activity基
 */
public abstract class BaseTActivity extends BaseActivity {
    public void setTitle(String title) {
        ((TextView)findViewById(R.id.top_text)).setText(title);
    }

    public void showBackButton() {
        ImageButton back = findViewById(R.id.top_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called only from the menu button that showMenuButton reveals.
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

    public void showToast(String title) {
        Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
    }
}
