/*
 * Shows a web page inside the app by POSTing the current session key and language to a URL passed
 * in the launching intent, under a toolbar whose up arrow acts as back. onCreate sets up the
 * views, reads the URL, creates the preferences object and then loads the page. onResume relies on
 * tvCredit and prefManager being set in onCreate to show the stored credit.
 */
package com.daltabex.application.daltabex

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.daltabex.application.R
import com.daltabex.application.util.Globals
import com.daltabex.application.util.Prefs

import org.apache.http.util.EncodingUtils

class WebviewActivity : AppCompatActivity() {

    lateinit var url: String
    lateinit var webview: WebView
    lateinit var prefManager: Prefs
    lateinit var tvCredit: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        initToolbar()
        webview = findViewById(R.id.webview)
        // The launching intent must carry a "url" string extra; without it the non-null assertion
        // throws and the activity fails to start.
        url = intent.getStringExtra("url")!!
        tvCredit = findViewById(R.id.tvCredit)
        prefManager = Prefs(applicationContext)

        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        // The body holds the fields session_key and lang, read once from the shared Globals
        // instance when the activity is created.
        val bytes = EncodingUtils.getBytes("session_key=" + Globals.getInstance().sessionKey + "&lang=" + Globals.getInstance().language, "BASE64")
        webview.postUrl(
            url,
            bytes
        )
    }

    fun initToolbar()
    {
        //Init Toolbar
        var toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true);
        supportActionBar!!.setDisplayShowTitleEnabled(false);
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow goes back through the same path as the system back action.
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Rereads the credit on each resume, so a value saved on another screen shows when the
        // user returns, e.g. credit 5 appears as "5" plus the short label.
        tvCredit.text = prefManager.credit.toString() + " " + getString(R.string.credit_in_short)
    }

}
