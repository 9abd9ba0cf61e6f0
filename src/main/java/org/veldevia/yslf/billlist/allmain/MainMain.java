package org.veldevia.yslf.billlist.allmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;

import java.util.ArrayList;
import java.util.List;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.menu.FirstRun;
import org.veldevia.yslf.billlist.menu.MenuSet;
import org.veldevia.yslf.billlist.menu.MenuSync;
import org.veldevia.yslf.billlist.menu.UserInfo;
import org.veldevia.yslf.billlist.menu.UserLogin;
import org.veldevia.yslf.billlist.menu.UserTool;
import org.veldevia.yslf.billlist.note_book.NoteFragment;
import org.veldevia.yslf.billlist.todo_list.TodoFragment;
import org.veldevia.yslf.billlist.tomato_timer.TomatoFragment;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.base.BaseActivity;
import org.veldevia.yslf.billlist.tools.base.EasyFragmentAdapter;
import org.veldevia.yslf.billlist.tools.utils.NoteTool;

public class MainMain extends BaseActivity
        implements  ViewPager.OnPageChangeListener,
                    NavigationView.OnNavigationItemSelectedListener {


    /**
     * Kept after initViewPager so that menu, back and sync-result handling can call into the page
     * fragments directly.
     */
    private TomatoFragment tab_tomato;
    private TodoFragment tab_todo;
    private NoteFragment tab_note;

    /**
     * 三个標签按鈕
     */
    private Button[] top_btn;

    /**
     * 滑动图标菜单
     */
    private DrawerLayout drawer;

    private ViewPager pager;

    /**
     * quick entry dialog
     */
    private AlertDialog menu_quick_dialog;

    private int cur_index;  //当前页标志

    /**
     * Header views of the drawer, filled in onResume from the login state.
     */
    private TextView tv_menu_name;
    private TextView tv_menu_text;

    /**
     * Time in milliseconds of the last back press that reached the exit check; starting at 0 means
     * the first press always shows the hint.
     */
    private long last_back_time = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.main_main;
    }

    @Override
    protected void afterCreate() {
        // The drawer and top bar must exist before initViewPager, because its setTopSelect call
        // reads top_btn.
        initSlideMenu();
        initTopBar();
        initViewPager();

        // FirstRun is started on top of the fully built main screen.
        checkFirstRun();


        // Starts the update SDK's check with its built-in UI, passing null for the second
        // argument.
        BDAutoUpdateSDK.uiUpdateAction(this, null);
    }

    private void checkFirstRun() {
        if (FirstRun.isFirstRun()) {

            startActivity(new Intent(this, FirstRun.class));
        }
    }

    private void initSlideMenu() {
        drawer = bind(R.id.drawer_layout);
        Toolbar toolbar = bind(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening the drawer hides any soft keyboard left open by a page.
                StaticMethod.hideKeyboardEasy(MainMain.this);
            }
        };
        drawer.setDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = bind(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        bind(R.id.bar_menu);

        // 获取每一个控件
        tv_menu_name = navigationView.getHeaderView(0).findViewById(R.id.tv_header_name);
        tv_menu_text = navigationView.getHeaderView(0).findViewById(R.id.tv_header_text);

        // Both header lines go through onClick, which closes the drawer and leads to the login or
        // user-info screen.
        tv_menu_name.setOnClickListener(this);
        tv_menu_text.setOnClickListener(this);

    }


    private void initTopBar() {
        top_btn = new Button[]{
                bind(R.id.main_top_note),
                bind(R.id.main_top_todo),
                bind(R.id.main_top_tomato)
        };
    }

    private void initViewPager(){
        List<Fragment> list = new ArrayList<>();
        tab_note = new NoteFragment();
        tab_todo= new TodoFragment();
        tab_tomato = new TomatoFragment();
        list.add(tab_note);
        list.add(tab_todo);
        list.add(tab_tomato);
        pager = bind(R.id.main_pager);
        pager.setAdapter(new EasyFragmentAdapter(this, list));
        // A limit of 5 exceeds the three pages, so all three fragments stay attached while
        // swiping.
        pager.setOffscreenPageLimit(5);
        pager.setOnPageChangeListener(this);

        // A caller may choose the start page through the "index" extra. When it is absent the
        // value is -1, and any value outside 0..2, such as 3, falls back to the saved default tab
        // from MenuSet.
        cur_index = getIntent().getIntExtra("index",-1);
        if (cur_index < 0 || cur_index > 2){
            cur_index = MenuSet.getMainTabIndex();
        }
        // cur_index and the buttons are set explicitly because setCurrentItem does not fire
        // onPageSelected when the page is already current, such as 0 on a fresh pager.
        setTopSelect(cur_index);
        pager.setCurrentItem(cur_index);

    }


    private void setTopSelect(int index){
        // The current page's button is disabled to mark it as selected and block repeat taps, and
        // the others are enabled; for example, index 1 disables only main_top_todo.
        for (int i = 0; i < top_btn.length; i++) {
            top_btn[i].setEnabled(i != index);
        }
    }

    /**
     * Sends a logged-out user to the login screen, otherwise to the user-info screen.
     */
    private void onUserClick() {
        if (!UserTool.isLogin()) {
            startActivity(new Intent(MainMain.this, UserLogin.class));
            return;
        }
        startActivity(new Intent(MainMain.this, UserInfo.class));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The drawer closes before any action runs, including exit.
        drawer.closeDrawer(GravityCompat.START);
        switch (id) {
            case R.id.nav_user:
                onUserClick();
                break;
            case R.id.nav_set:
                startActivity(new Intent(this, MenuSet.class));
                break;
            case R.id.nav_sync:
                // Sync needs a logged-in user. Only this path starts an activity for result, with
                // request code 0, and onActivityResult handles the reply.
                if (!UserTool.isLogin()){
                    startActivity(new Intent(this, UserLogin.class));
                } else {
                    startActivityForResult(new Intent(this, MenuSync.class), 0);
                }
                break;
            case R.id.nav_quick:
                showQuickDialog();
                break;
            case R.id.nav_exit:
                finish();
                break;
        }
        // Returning true marks the tapped item as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        // -1 means no page switch; only the three top buttons set an index.
        int index = -1;
        switch (v.getId()){
            case R.id.bar_menu:
                dealMenuClick();
                break;
            case R.id.main_top_note:
                index = 0;
                break;
            case R.id.main_top_todo:
                index = 1;
                break;
            case R.id.main_top_tomato:
                index = 2;
                break;
            case R.id.tv_header_name:
            case R.id.tv_header_text:
                drawer.closeDrawer(GravityCompat.START);
                onUserClick();
                break;
        }
        if (index != -1){
            setTopSelect(index);
            // When the page actually changes, setCurrentItem triggers onPageSelected, and that
            // callback is what updates cur_index.
            pager.setCurrentItem(index);
        }
    }
    /*
     * 显示当前页的菜单
     * */
    private void dealMenuClick() {
        // Chooses by cur_index, so the menu belongs to the page last reported by onPageSelected or
        // chosen at startup; values outside 0..2 do nothing.
        switch (cur_index){
            case 0:
                tab_note.showMyMenu();
                break;
            case 1:
                tab_todo.showMyMenu();
                break;
            case 2:
                tab_tomato.showMyMenu();
                break;
            default:
                break;
        }
    }

    private void showQuickDialog() {
        // The dialog is built once on first use and reused after that.
        if (menu_quick_dialog == null){

            menu_quick_dialog = new AlertDialog.Builder(this).setTitle("快捷入口")
                    .setMessage("显示或隐藏通知栏快捷入口。")
                    .setPositiveButton("显示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button shows the notification shortcut, and the
                            // negative button hides it.
                            NoteTool.noteShow(MainMain.this);
                        }
                    })
                    .setNegativeButton("隐藏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NoteTool.noteHide(MainMain.this);
                        }
                    })
                    .create();
        }

        menu_quick_dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (cur_index!= 0 || tab_note.exit()) {
            // Two presses within 1000 ms exit. A press at t=0 shows the hint, one at t=800 falls
            // through to super, and one at t=1500 would show the hint again.
            if (System.currentTimeMillis() - last_back_time > 1000) {
                showToast("再按一次退出");
            } else {
                super.onBackPressed();
            }
            // Updated on every press that reaches this check, so the window always counts from the
            // latest press.
            last_back_time = System.currentTimeMillis();
        }
    }

    /**
     * 菜单键跳过 ActionBar（它总是吞掉菜单键），直接交给 onKeyDown/onKeyUp
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // KeyEvent.dispatch sends the menu key straight to this activity's onKeyDown and
            // onKeyUp, bypassing the normal dispatch chain.
            return event.dispatch(this, getWindow().getDecorView().getKeyDispatcherState(), this);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 菜单键显示当前页的菜单
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Acting on key-up opens the menu once per press, after the key is released.
            dealMenuClick();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

         /*
          * 更新侧栏头部的用户信息
          * */
        if (UserTool.isLogin()){
            // A logged-in user with no nickname sees the app name instead.
            if (UserTool.getUserNick() != null) {

                tv_menu_name.setText(UserTool.getUserNick());
            } else {
                tv_menu_name.setText("YES 清单");
            }
            tv_menu_text.setText("");
        } else {

            tv_menu_name.setText("YES 清单");
            tv_menu_text.setText("        点击登录");
        }
    }

    private void showToast(String words){
        Toast.makeText(this, words, Toast.LENGTH_SHORT).show();
    }

    /*
     * 实现ViewPager.OnPageChangeListener接口
     * */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes and top-button taps both update cur_index here.
        cur_index = position;
        setTopSelect(position);

        // Switching pages hides any keyboard left open by the previous page.
        StaticMethod.hideKeyboardEasy(MainMain.this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            try {
                tab_todo.updateItems();
                tab_tomato.updateList();
            } catch (Exception e) {
                // 刷新失败时忽略
            }

        }
    }
}
