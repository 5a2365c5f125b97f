/*
 * Checks that the language picked in Splash's dialog restarts Splash with that language's strings,
 * background and layout words, and that a profile reached after logging in follows it too. Also
 * checks that the terms, privacy and about screens show the sabitler texts of the stub server's
 * data file. Server texts are awaited on the main looper rather than read once.
 */
package com.daltabex.application.account;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.AppTest;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.About;
import com.daltabex.application.daltabex.KullanimKosullari;
import com.daltabex.application.daltabex.ProfileActivity;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.application.util.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.daltabex.application.account.SplashButtons.button;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LanguageAndTermsTest extends AppTest {

    /** A fixed text of the server's data file, as the screens show it. */
    private String text(String key) throws Exception {
        // Strips the HTML through Html.fromHtml, so the expected value is plain text that can be
        // compared with a TextView's getText.
        return Html.fromHtml(server.store.data("texts").getJSONObject("sabitler").getString(key)).toString();
    }

    private static void awaitText(TextView view, String text) {
        // Polls, because the text is set only when the server's reply reaches the main looper.
        await(() -> view.getText().toString().equals(text));
    }

    @Test
    public void aChosenLanguageBringsTheStartBackInThatLanguage() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        click(splash, R.id.btnChangeLanguage);
        MaterialDialog languages = awaitDialog(MaterialDialog.class);
        RecyclerView items = languages.getRecyclerView();
        // The dialog's list is measured and laid out by hand at 480 by 800 so that it creates its
        // rows; getChildAt only returns rows that have been laid out.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 800);
        // Row index 2 must be Russian for the assertions below to hold, so a change in the
        // dialog's order breaks this test.
        items.getChildAt(2).performClick();

        // Choosing a language starts a new Splash, which is built here from the intent the old one
        // started.
        Splash russian = start(Splash.class, awaitStarted(splash));
        assertEquals("русский", ((Button) russian.findViewById(R.id.btnChangeLanguage)).getText().toString());
        assertEquals(R.drawable.login_ru, shadowOf(((ImageView) russian.findViewById(R.id.ivBackground))
                .getDrawable()).getCreatedFromResId());
        assertEquals("Пожалуйста, введите имя пользователя.", russian.getString(R.string.login_empty_username));
        assertEquals("ru", Globals.getInstance().getLanguage());
        // The layouts' own words follow the language too, on the start and on the profile.
        assertEquals("Войти", ((Button) russian.findViewById(R.id.girisyap)).getText().toString());
        assertEquals("Зарегистрироваться", ((Button) russian.findViewById(R.id.btnRegister)).getText().toString());
        // Logs in after the change, so the profile reached from the home is checked in the chosen
        // language as well.
        ProfileActivity profile = open(logIn(account("ivan", 10)), R.id.btnProfile, ProfileActivity.class);
        assertEquals("Сменить пароль", ((Button) profile.findViewById(R.id.btnChangePass)).getText().toString());
    }

    @Test
    public void theTermsPrivacyNoticeAndAboutTextComeFromTheServer() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        KullanimKosullari terms = open(splash, R.id.footertext, KullanimKosullari.class);
        awaitText(terms.findViewById(R.id.tvKullanimKosullari), text("kullanim_kosullari"));
        awaitText(terms.findViewById(R.id.tvGizlilikPolitikasi), text("gizlilik_bildirimi"));

        // The menu button is found by its text and pressed first; alti is then clicked on the same
        // Splash.
        button(splash, splash.getString(R.string.menu)).performClick();
        About about = open(splash, R.id.alti, About.class);
        awaitText(about.findViewById(R.id.tvAbout), text("hakkimizda"));
    }
}
