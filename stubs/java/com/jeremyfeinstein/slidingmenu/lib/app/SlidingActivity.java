// Stand-in for the unserved SlidingMenu library: an AppCompat activity whose content view sits in a
// SlidingMenu, with the behind (left) menu set by setBehindContentView; Back closes an open menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends AppCompatActivity {

    private SlidingMenu slidingMenu;
    private boolean attached;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false);
        setContentView(view, view.getLayoutParams());
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getSlidingMenu().setContent(view, params);
        if (!attached) {
            attached = true;
            super.setContentView(getSlidingMenu());
        }
    }

    /**
     * The library throws if this is not called during creation; this stub needs no call and leaves
     * the menu empty.
     */
    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(layoutResID);
    }

    @Override
    public void onBackPressed() {
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }
}
