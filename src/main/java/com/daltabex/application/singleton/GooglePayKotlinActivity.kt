/*
 * Sells four consumable credit packs through the Play Billing library and reports each consumed
 * purchase to the app's server, which returns the new credit balance. onCreate builds the
 * BillingClient and connects. A successful setup queries product details, which label the buttons
 * and fill the per-pack fields, and also queries existing purchases. A button launches the billing
 * flow, and results come back through onPurchasesUpdated or onQueryPurchasesResponse into
 * processPurchases, then acknowledgePurchase, then consume, then googlePayment on success or
 * logGoogleError on failure. skusWithSkuDetails, the per-pack fields, pDialog and counter are
 * shared across these callbacks.
 */
package com.daltabex.application.singleton

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.daltabex.application.R
import com.daltabex.application.rest.BaseResponse
import com.daltabex.application.rest.WebServices
import com.daltabex.application.daltabex.BuyCreditPage
import com.daltabex.application.util.Prefs
import com.daltabex.application.util.Utils
import org.json.JSONException

/**
 * The activity is its own purchase, connection-state and purchase-query listener, so every billing
 * callback lands on the methods below.
 */
class GooglePayKotlinActivity : AppCompatActivity(), PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener {
    private lateinit var billingClient: BillingClient
    /**
     * Filled only by querySkuDetailsAsync and keyed by product id; acknowledgePurchase reads it
     * and does nothing for a purchase whose id has no entry.
     */
    private val skusWithSkuDetails = mutableMapOf<String, SkuDetails>()
    /**
     * Each of the four fields stays null until details for its product arrive, and while it is
     * null the matching button only shows an error toast.
     */
    private var skuDetails10Credits: SkuDetails? = null
    private var skuDetails20Credits: SkuDetails? = null
    private var skuDetails50Credits: SkuDetails? = null
    private var skuDetails100Credits: SkuDetails? = null
    /**
     * Counts failed server reports across every googlePayment call in this activity instance;
     * nothing in this class resets it.
     */
    private var counter = 0
    private var ITEM_SKU = ""
    private var amount = ""
    var prefManager: Prefs? = null
    var tvCredit: TextView? = null
    /**
     * Holds one dialog at a time; processPurchases and googlePayment replace it, and the PURCHASED
     * branch and server callbacks dismiss it.
     */
    var pDialog: ProgressDialog? = null

    /**
     * Processes the returned list whatever response code billingResult carries.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        processPurchases(purchases)
    }


    //PurchasesUpdatedListener methods (listens to billing events)
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null list with OK is ignored.
                purchases?.let { processPurchases(it) }
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                // Reconnects; the purchase that raised this callback is not retried here.
                connectToBillingService()
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // An owned but unconsumed pack blocks buying it again, so existing purchases are
                // re-queried, and the PURCHASED one is then consumed and credited.
                queryPurchasesAsync()
            }
            else -> { Log.e("BillingClient", "Failed to onPurchasesUpdated") }
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.e("BillingClient","onBillingServiceDisconnected")
        // Reconnects at once with no delay or retry limit.
        connectToBillingService()
    }

    /**
     * Queries run only after a successful setup; any other result leaves the buttons unlabeled and
     * their detail fields null.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val skuList = ArrayList<String>()
            skuList.add("10kredi")
            skuList.add("daltabex20credits")
            skuList.add("daltabex50")
            skuList.add("daltabex100")
            // The ids must match both amountForSku and the cases in updateUI, or a pack is shown
            // but never credited.
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList)
            // Both queries are asynchronous. If the purchase query answers first,
            // acknowledgePurchase finds no cached details and skips consuming that purchase in
            // this round.
            queryPurchasesAsync()
        }
    }

    private fun startBillingServiceConnection() {
        // Pending purchases are enabled so that PENDING states reach processPurchases.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        connectToBillingService()
    }

    private fun connectToBillingService() {
        // The readiness check avoids starting a second connection while one is already up.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    private fun querySkuDetailsAsync(@BillingClient.SkuType skuType: String , skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()

        billingClient.querySkuDetailsAsync(params) {
                billingResult,
                skuDetailsList ->

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && ! skuDetailsList.isNullOrEmpty()) {
                skuDetailsList.forEach {
                    // The map entry is what later lets acknowledgePurchase proceed for this id.
                    skusWithSkuDetails[it.sku] = it
                    updateUI(it)
                }
            }
        }
    }
    /**
     * Existing purchases arrive in onQueryPurchasesResponse because this activity is passed as the
     * listener.
     */
    private fun queryPurchasesAsync() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this)
    }

    private fun purchase(skuDetails: SkuDetails) {
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        // Only launch failures are logged here; the purchase outcome arrives later in
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(this, params).run {
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                Log.e("BillingClient", "Failed to launch billing flow $this")
            }
        }
    }

    /**
     * Every purchase in the list is handled; states other than PURCHASED and PENDING are ignored.
     */
    private fun processPurchases(purchases: List<Purchase>) {
        purchases.forEach {purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    // Dismisses any pending-payment dialog from an earlier PENDING update before
                    // the purchase is consumed.
                    this.runOnUiThread {
                        pDialog?.dismiss()
                    }
                    acknowledgePurchase(purchase)
                }

                Purchase.PurchaseState.PENDING -> {
                    this.runOnUiThread {
                        // A non-cancelable dialog stays up until a PURCHASED update dismisses it;
                        // each PENDING update creates a new dialog.
                        pDialog = ProgressDialog(this)
                        pDialog!!.setMessage(resources.getString(R.string.please_wait))
                        pDialog!!.setMessage(getString(R.string.late_response_for_google_payment))
                        pDialog!!.setCancelable(false)
                        pDialog!!.show( )
                    }
                }
                else -> { }
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        // Only the first product id is used, since each flow here buys a single pack.
        val purchasedSku = purchase.skus.first()
        // The details are looked up only as a gate: with no cached entry the method logs and
        // returns, so the purchase stays unconsumed until a later query finds it.
        val skuDetails = skusWithSkuDetails[purchasedSku] ?: run {
            Log.e("BillingClient", "Could not find SkuDetails to acknowledge purchase")
            return
        }
        consume(purchase)

    }

    /**
     * Maps a product id to the credit amount sent to the server, for example "daltabex50" gives
     * "50"; an unknown id gives an empty string.
     */
    private fun amountForSku(sku: String): String {
        return when (sku) {
            "10kredi" -> "10"
            "daltabex20credits" -> "20"
            "daltabex50" -> "50"
            "daltabex100" -> "100"
            else -> ""
        }
    }

    private fun consume(purchase: Purchase) {
        // The amount is computed before the asynchronous call so both callback branches report the
        // same value.
        val purchaseAmount = amountForSku(purchase.skus.first())
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        // Consuming lets the same pack be bought again; the server is told only after consumption
        // succeeds.
        billingClient.consumeAsync(consumeParams) { billingResult, outToken ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Server calls and toasts are moved onto the UI thread before they run.
                this@GooglePayKotlinActivity.runOnUiThread {
                    Log.e("GooglePayLog","success")
                    googlePayment(purchase.originalJson, purchaseAmount)
                }

            } else {
                this@GooglePayKotlinActivity.runOnUiThread {
                    Log.e("GooglePayLog","error -> " + billingResult.responseCode + " - " + billingResult.debugMessage)
                    // A failed consume is reported to the server with the raw purchase JSON and
                    // amount, and no credit is requested.
                    logGoogleError(purchase.originalJson, purchaseAmount)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The connection is ended only when it is ready.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_pay_kotlin)
        prefManager = Prefs(this)
        initToolbar()
        initListeners()
        // Billing starts after the views and listeners exist, because updateUI writes to the
        // buttons.
        startBillingServiceConnection()
    }

    fun initToolbar() {
        val mToolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // Shows the stored credit balance followed by the short credit label; googlePayment
        // rewrites it after a successful report.
        tvCredit = mToolbar.findViewById<View>(R.id.tvCredit) as TextView
        tvCredit!!.text =
            prefManager!!.getCredit() + " " + getString(R.string.credit_in_short)
        tvCredit!!
            .setOnClickListener {
                // Tapping the balance replaces this screen with BuyCreditPage.
                startActivity(Intent(this, BuyCreditPage::class.java))
                finish()
            }
        (mToolbar.findViewById<View>(R.id.tvTitle) as TextView).text = resources.getString(R.string.buy_credit_via_google)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
    private fun initListeners() {
        // Each button records its id and amount, then buys only if updateUI has already stored its
        // details.
        findViewById<Button>(R.id.btnGooglePayment10)?.setOnClickListener {
            ITEM_SKU = "10kredi"
            amount = "10"
            skuDetails10Credits?.let { purchase(it) } ?: noSKUMessage()
        }
        findViewById<Button>(R.id.btnGooglePayment20)?.setOnClickListener {
            ITEM_SKU = "daltabex20credits"
            amount = "20"
            skuDetails20Credits?.let { purchase(it) } ?: noSKUMessage()
        }
        findViewById<Button>(R.id.btnGooglePayment50)?.setOnClickListener{
            ITEM_SKU = "daltabex50"
            amount = "50"

            skuDetails50Credits?.let { purchase(it) } ?: noSKUMessage()
        }
        findViewById<Button>(R.id.btnGooglePayment100)?.setOnClickListener {
            ITEM_SKU = "daltabex100"
            amount = "100"
            skuDetails100Credits?.let { purchase(it) } ?: noSKUMessage()
        }
    }

    /**
     * runOnUiThread keeps this toast call on the UI thread whatever thread it is reached from.
     */
    private fun noSKUMessage() {
        this@GooglePayKotlinActivity.runOnUiThread {
            showToast("Bir hata meydana geldi, daha sonra tekrar deneyin.")
        }
    }

    /**
     * Matches product ids to the four detail fields and writes the localized price into each
     * button's label; an id outside the four cases is only logged.
     */
    private fun updateUI(it: SkuDetails?) {
        it?.let {
            when (it.sku) {
                "10kredi" -> {
                    skuDetails10Credits = it
                    findViewById<Button>(R.id.btnGooglePayment10).apply {
                        text = getString(R.string.credit_button_2, it.price)
                    }
                }
                "daltabex20credits" -> {
                    skuDetails20Credits = it
                    findViewById<Button>(R.id.btnGooglePayment20).apply {
                        text = getString(R.string.credit_button_3, it.price)
                    }
                }
                "daltabex50" -> {
                    skuDetails50Credits = it
                    findViewById<Button>(R.id.btnGooglePayment50).apply {
                        text = getString(R.string.credit_button_4, it.price)
                    }
                }
                "daltabex100" -> {
                    skuDetails100Credits = it
                    findViewById<Button>(R.id.btnGooglePayment100).apply {
                        text = getString(R.string.credit_button_5, it.price)
                    }
                }
            }
            Log.e("GooglePayKotlin", "skuDetailsList title: ${it.title}")
        }
    }
    /**
     * Sends the purchase JSON and amount to the server under a non-cancelable dialog.
     */
    private fun googlePayment(google_yanit: String, amount: String) {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage(resources.getString(R.string.please_wait))
        pDialog?.setCancelable(false)
        pDialog?.show()
        WebServices.googlePayment(amount, google_yanit, object : WebServices.ResponseHandler {
            override fun onSuccess(baseResponse: BaseResponse) {
                Log.e("googlePayment", "google odeme bitir 1")
                // The dialog is dismissed only while the activity is not finishing.
                if (!isFinishing) {
                    if (pDialog != null) {
                        pDialog?.dismiss()
                    }
                }
                try {
                    when (baseResponse.status) {
                        0 -> {
                            Log.e("googlePayment", "google odeme bitir 2")
                            // Status 0 means the balance in result.sonraki_kredi is stored; if
                            // either key is missing, a JSONException leads to the catch below.
                            prefManager!!.setCredit(baseResponse.dataJson.getJSONObject("result").getString("sonraki_kredi"))
                            Utils.successToast(this@GooglePayKotlinActivity,  resources.getString(R.string.credit_success))
                            // Posts the label update to the main looper so it runs after this
                            // callback returns.
                            val h = Handler(this@GooglePayKotlinActivity.baseContext.mainLooper)
                            h.post {
                                tvCredit!!.text = prefManager!!.getCredit() + " " + getString(R.string.credit_in_short)
                            }
                        }
                        -2147480589 -> {
                            Log.e("googlePayment", "google odeme bitir 3")
                        }
                        else -> {
                            Log.e("googlePayment", "google odeme bitir 4")
                            Log.e("GooglePayKotlin","${baseResponse.message}  ${baseResponse.status}")
                            Toast.makeText(
                                this@GooglePayKotlinActivity,
                                baseResponse.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } catch (exception: JSONException) {
                    Log.e("googlePayment", "google odeme bitir 5")
                    exception.printStackTrace()
                    // A JSON parse failure shows the server's message instead of the success
                    // toast.
                    Toast.makeText(this@GooglePayKotlinActivity, baseResponse.message, Toast.LENGTH_LONG)
                        .show()
                }
            }

            override fun onFailure(baseResponse: BaseResponse) {
                counter += 1
                Log.e("googlePayment", "google odeme bitir 6")
                // Failures one to five each retry after 5000 ms with the same JSON and amount; the
                // sixth failure stops, so there are at most six calls while counter started at
                // zero.
                if (counter < 6) {
                    Utils.infoToast(this@GooglePayKotlinActivity, "İnternet bağlantısında sorun yaşandı. Tekrar deneniyor...")
                    val handler = Handler()
                    handler.postDelayed({
                        if (!isFinishing) {
                            // The old dialog is dismissed because the retried call creates a new
                            // one.
                            pDialog!!.dismiss()
                            googlePayment(google_yanit,amount)
                        }
                    }, 5000)
                } else {
                    Log.e("googlePayment", "google odeme bitir 7")
                    Utils.infoToast(this@GooglePayKotlinActivity, "Ödemeyi yaptıysanız ama krediniz yüklenmediyse bizimle iletişime geçebilirsiniz.")

                    if (!isFinishing) {
                        // After the last failure only a toast is shown and the purchase is not
                        // reported again.
                        pDialog!!.dismiss()
                    }
                }
            }
        })
    }

    private fun logGoogleError(google_yanit: String, amount: String) {
        Log.e("GooglePayKotlin","logGoogleError")
        Log.e("GooglePayKotlin",google_yanit)
        Log.e("GooglePayKotlin",amount)
        // A report whose both outcomes are only logged; nothing on screen changes.
        WebServices.logGoogleError(amount, google_yanit, object : WebServices.ResponseHandler {
            override fun onSuccess(baseResponse: BaseResponse) {
                Log.e("GooglePayKotlin","logGoogleError1")

            }
            override fun onFailure(baseResponse: BaseResponse) {
                Log.e("GooglePayKotlin", "google odeme bitir 4")

            }
        })
    }

    private fun showToast(message: String) {
        Toast.makeText(this,message, Toast.LENGTH_LONG).show()
    }
}
