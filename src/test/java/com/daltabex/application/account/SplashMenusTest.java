/*
 * Checks the splash screen's two sliding menus. The menu button opens the left one, its bes row
 * switches to the support menu on the right, and after Back the support button opens that menu
 * directly.
 */
package com.daltabex.application.account;

import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.daltabex.application.account.SplashButtons.button;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SplashMenusTest extends AppTest {

    @Test
    public void theLeftMenuAndTheSupportMenuOpenFromTheStart() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // isShown is true only when the view and all its ancestors are visible, so these calls
        // report whether each menu is open.
        assertFalse(splash.findViewById(R.id.iki).isShown());
        assertFalse(splash.findViewById(R.id.TxtMail).isShown());

        button(splash, splash.getString(R.string.menu)).performClick();
        assertTrue(splash.findViewById(R.id.iki).isShown());
        assertFalse(splash.findViewById(R.id.TxtMail).isShown());

        // The left menu's "bes" row leads on to the support menu on the right.
        click(splash, R.id.bes);
        assertTrue(splash.findViewById(R.id.TxtMail).isShown());
        assertFalse(splash.findViewById(R.id.iki).isShown());

        // Back closes whichever menu is showing before the support button is tried on its own.
        splash.onBackPressed();
        assertFalse(splash.getSlidingMenu().isMenuShowing());
        button(splash, splash.getString(R.string.support)).performClick();
        assertTrue(splash.findViewById(R.id.TxtMail).isShown());
    }
}
