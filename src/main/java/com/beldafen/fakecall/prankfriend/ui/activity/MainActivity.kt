/*
 * MainActivity is the app's main screen. It hosts a four-page ViewPager2 that only the bottom
 * navigation can switch, an adaptive banner ad, an optional interstitial preload, and either the
 * rating dialog or an immediate in-app update check. For Korean-locale users it also shows an exit
 * popup on back press. onCreate bumps the shared "open_times" counter before showRateDialog reads
 * it, and the rating dialog's result decides whether the update check runs. Popup state is shared
 * between onCreate and onBackPressed through popupImageUrl, image, bitmap and fullPopupClick.
 * onDestroy clears the InterstitialAdManager fields so the next instance can preload again.
 */
package com.beldafen.fakecall.prankfriend.ui.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.edit
import androidx.lifecycle.ViewModelLazy
import androidx.viewpager2.widget.ViewPager2

import adapter.MainPagerAdapter
import adconfig.AdUnitIds
import ads.InterstitialAdManager
import ads.InterstitialLoadCallback
import base.BaseActivity
import callbacks.PopupImageThread
import callbacks.PopupRunnable
import contract.CallInfoContract
import logging.Logger
import model.CallInfo
import analytics.Analytics.logEvent
import viewmodel.MainViewModel

import com.beldafen.fakecall.prankfriend.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.tencent.mmkv.MMKV

import java.util.Locale

class MainActivity : BaseActivity() {

    companion object {
        /**
         * Fallback for the "call_from_shortcut" read; 0 keeps the settings badge hidden.
         */
        const val DEFAULT_VALUE = 0
    }

    /**
     * Built with this activity at construction and attached to the ViewPager2 in onCreate.
     */
    val pagerAdapter = MainPagerAdapter(this)
    /**
     * Assigned in onCreate. onResume also reads it, which relies on onCreate always running first.
     */
    lateinit var coreMmkv: MMKV
    var adView: AdView? = null
    /**
     * Placeholder inflated into the banner container and removed once the banner loads. It is
     * assigned after the AdView is added, so readers check isInitialized.
     */
    lateinit var loadingBannerAdView: View
    /**
     * True only when getLocale equals Locale.KOREA, meaning both language and country match. It
     * gates the whole exit-popup flow.
     */
    var isKoreanLocale: Boolean = false
    /**
     * Copied from SplashConfig in onCreate. An empty value means there is no popup, and back press
     * finishes directly.
     */
    var popupImageUrl: String = ""
    var popupTitle: String = ""
    var loadingDialog: ProgressDialog? = null
    var handler: Handler? = null
    /**
     * Full-screen popup overlay. It stays hidden until a back press finds the bitmap ready.
     */
    lateinit var full: RelativeLayout
    var image: ImageView? = null
    /**
     * Checked by onBackPressed: when non-null, the popup can be shown at once without loading.
     */
    var bitmap: Bitmap? = null
    lateinit var popupCancelButton: AppCompatButton
    lateinit var popupConfirmButton: AppCompatButton

    /**
     * Set by the first Korean-locale back press. While true, further back presses do nothing, so
     * the popup is offered only once. The cancel button resets it.
     */
    var fullPopupClick: Boolean = false

    /**
     * The ViewModel is scoped to this activity's ViewModelStore, so the same MainViewModel
     * survives configuration changes. It is created on the first access of viewModel.
     */
    private val viewModelLazy: Lazy<MainViewModel> = ViewModelLazy(MainViewModel::class,
        { viewModelStore }, { defaultViewModelProviderFactory })
    val viewModel: MainViewModel
        get() = viewModelLazy.value

    /**
     * Registered as a property initializer because registration must happen before the activity is
     * started. The result callback is empty, and onDestroy unregisters the launcher.
     */
    private val chooseTimeLauncher: ActivityResultLauncher<CallInfo> =
        registerForActivityResult(CallInfoContract(2)) { }

    /**
     * Back handling has three steps: return to the home page, then the Korean exit popup, then
     * finish.
     */
    override fun onBackPressed() {
        // On any page other than 0, selecting the home tab moves the pager back to page 0 through
        // the navigation listener instead of leaving.
        if (findViewById<ViewPager2?>(R.id.viewPager) != null
            && findViewById<ViewPager2>(R.id.viewPager).currentItem != 0
        ) {
            findViewById<BottomNavigationView?>(R.id.bottomNavigationView)?.selectedItemId = R.id.navigation_home
            return
        }
        // Example: with a URL and the bitmap already decoded, the first back press reveals the
        // overlay and the second does nothing.
        if (isKoreanLocale) {
            if (!fullPopupClick) {
                // No popup is configured, so the activity closes immediately.
                if (popupImageUrl == "") {
                    finishAfterTransition()
                } else if (bitmap != null) {
                    image!!.setImageBitmap(bitmap)
                    image!!.visibility = View.VISIBLE
                    full.visibility = View.VISIBLE
                } else {
                    // The bitmap is not ready yet. A main-thread Handler is created here, and
                    // PopupRunnable runs on the UI thread to carry on with the popup.
                    handler = Handler()
                    runOnUiThread(PopupRunnable(this, 0))
                }
                // Set in all three branches, including the finishing one.
                fullPopupClick = true
            }
            return
        }
        // Other locales skip the popup entirely.
        finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Request the messaging token early.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { }
        Firebase.analytics.setUserProperty("device_manufacturer", Build.MANUFACTURER)
        Logger.debug("startupTime onCreate -> " + System.currentTimeMillis())

        // Multi-process mode lets this store share its data with other processes of the app.
        coreMmkv = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)!!
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<ViewPager2>(R.id.viewPager)?.adapter = pagerAdapter
        // Keeps two pages on each side alive, so switching tabs does not recreate those fragments.
        findViewById<ViewPager2>(R.id.viewPager)?.offscreenPageLimit = 2
        // Swiping is disabled, so only the bottom navigation changes pages.
        findViewById<ViewPager2>(R.id.viewPager)?.isUserInputEnabled  = false
        Logger.debug("startupTime setFragmentAdapter -> " + System.currentTimeMillis())

        // Code 1 means the permission was refused and code 2 means an invalid URI. Any other value
        // shows nothing.
        viewModel.toastEvent.observe(this) { showToast ->
            if (showToast == 1) {
                Toast.makeText(this, R.string.showToastPermissionRefused, Toast.LENGTH_LONG)
                    .show()
            } else if (showToast == 2) {
                Toast.makeText(this, R.string.showToastInvalidURI, Toast.LENGTH_LONG).show()
            }
        }
        // Rebuilding the menu makes onPrepareOptionsMenu re-check whether the tips item should be
        // visible.
        viewModel.guideLink.observe(this) {
            invalidateOptionsMenu()
        }

        // Maps the tabs to pager indexes 0 to 3, which must match the page order in
        // MainPagerAdapter. Returning false for unknown items leaves them unselected.
        findViewById<BottomNavigationView?>(R.id.bottomNavigationView)?.setOnItemSelectedListener { item ->
             when (item.itemId) {
                 R.id.navigation_home -> {
                     findViewById<ViewPager2>(R.id.viewPager)?.currentItem = 0
                     return@setOnItemSelectedListener true
                 }

                 R.id.navigation_scheduled -> {
                     findViewById<ViewPager2>(R.id.viewPager)?.currentItem = 1
                     return@setOnItemSelectedListener true
                 }

                 R.id.navigation_favorite -> {
                     findViewById<ViewPager2>(R.id.viewPager)?.currentItem = 2
                     return@setOnItemSelectedListener true
                 }

                 R.id.navigation_settings -> {
                     findViewById<ViewPager2>(R.id.viewPager)?.currentItem = 3
                     return@setOnItemSelectedListener true
                 }

                 else -> {
                     return@setOnItemSelectedListener false
                 }
             }

        }

        // Each app open is counted once; a re-creation of the screen is not a new open.
        if (savedInstanceState == null) {
            val openTimesStore = MMKV.mmkvWithID("ad-manager-shared-pref", MMKV.MULTI_PROCESS_MODE)!!
            // Read-then-write increment. The first fresh open stores 1.
            openTimesStore.edit { putLong("open_times", openTimesStore.getLong("open_times", 0) + 1) }
        }
        // Runs after the increment, so the count it checks already includes this open.
        val showRatingDialog = showRateDialog(force = false)

        // The update check runs only when the rating dialog did not appear, so two prompts never
        // stack.
        if (!showRatingDialog) {
            val appUpdateManager = AppUpdateManagerFactory.create(baseContext)
            this.appUpdateManager = appUpdateManager
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    // An immediate update is requested only when one is available and the
                    // immediate type is allowed.
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        0
                    )
                }
            }
        }

        val bottomNavigation = findViewById<BottomNavigationView?>(R.id.bottomNavigationView)
        // Badge on the settings tab. It is shown only when "call_from_shortcut" is stored as
        // exactly 1.
        val badge = bottomNavigation?.getOrCreateBadge(R.id.navigation_settings)
        badge?.setBackgroundColor(Color.RED)
        val callFromShortcutBadge = coreMmkv.getInt("call_from_shortcut", DEFAULT_VALUE)
        badge?.setVisible(callFromShortcutBadge == 1)

        val bannerAdUnitId = AdUnitIds.banner
        val lang = this.getLocale(this)
        if (lang == Locale.KOREA) {
            isKoreanLocale = true
        }
        Logger.debug("loadDialog: " + this.getLocale(this))
        Logger.debug("loadDialog: ${Locale.KOREA}")
        popupImageUrl = SplashActivity.SplashConfig.popupImageUrl
        popupTitle = SplashActivity.SplashConfig.popupTitle
        // An empty unit id hides the container and skips loading.
        if (bannerAdUnitId.isNotEmpty()) {
            findViewById<FrameLayout?>(R.id.bannerAdContainer)?.visibility = View.VISIBLE
            adView = AdView(this).apply {
                adListener = object : AdListener() {
                    // A failed load hides the whole container, placeholder included.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        val bannerAdContainer = this@MainActivity.findViewById<FrameLayout?>(R.id.bannerAdContainer)
                        bannerAdContainer?.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // The listener may fire before the placeholder field is assigned, and
                        // reading an uninitialized lateinit would throw.
                        if (this@MainActivity::loadingBannerAdView.isInitialized) {
                            val bannerAdContainer = this@MainActivity.findViewById<FrameLayout?>(R.id.bannerAdContainer)
                            bannerAdContainer?.removeView(loadingBannerAdView)
                        }
                    }
                }
            }

            findViewById<FrameLayout?>(R.id.bannerAdContainer)?.addView(adView)
            // Added after the AdView, so it draws on top until onAdLoaded removes it.
            loadingBannerAdView = LayoutInflater.from(this@MainActivity)
                .inflate(R.layout.layout_banner_loading, null)
            findViewById<FrameLayout?>(R.id.bannerAdContainer)?.addView(loadingBannerAdView)
            adView?.adUnitId = bannerAdUnitId
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // During onCreate the container has not been laid out yet, so its width is usually 0
            // and the screen width is used instead. Example: 1080 px at density 2.75 gives 392 dp
            // after truncation.
            var adWidthPixels =
                findViewById<FrameLayout>(R.id.bannerAdContainer).width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            val adSize: AdSize =
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
            adView?.setAdSize(adSize)
            val adRequest = AdRequest.Builder().build()
            adView?.loadAd(adRequest)
        } else {
            findViewById<FrameLayout?>(R.id.bannerAdContainer)?.visibility = View.GONE
        }

        // The interstitial is preloaded only after at least one completed fake call, and only when
        // remote config places it at "go_to_choose_time".
        if (coreMmkv.getLong("fake_call_completed_count", 0) > 0 && Firebase.remoteConfig.getString(
                "interstitial_show_position"
            ) == "go_to_choose_time"
        ) {
            val adUnitId = AdUnitIds.interstitial
            // Starts a load only when no ad is held, no request is pending and loadState is
            // negative. Setting adRequest first marks a load as started, so a re-created screen
            // does not start a second one.
            if (InterstitialAdManager.interstitialAd == null
                && InterstitialAdManager.adRequest == null
                && InterstitialAdManager.loadState < 0
            ) {
                InterstitialAdManager.adRequest = AdRequest.Builder().build()
                if (adUnitId.isNotEmpty()) {
                    // The load start time is handed to the callback.
                    val currentTimeMillis = System.currentTimeMillis()
                    InterstitialAd.load(
                        this,
                        adUnitId,
                        InterstitialAdManager.adRequest!!,
                        InterstitialLoadCallback(currentTimeMillis)
                    )
                }
            }
        }
        Logger.debug(
            "interstitial_show_position: " + Firebase.remoteConfig.getString(
                "interstitial_show_position"
            )
        )
        loadingDialog = ProgressDialog(this@MainActivity)
        full = findViewById(R.id.full)
        // Draws the overlay above its siblings in the layout.
        full.bringToFront()
        val popupAds: LinearLayout = findViewById(R.id.popup_ads)
        image = findViewById(R.id.popup_image)
        popupCancelButton = findViewById(R.id.popup_cancel)
        popupConfirmButton = findViewById(R.id.popup_confirm)
        // Consume touches so they don't reach the views beneath the overlay.
        full.setOnTouchListener { _, _ ->
            true
        }
        // Both buttons close the activity.
        popupCancelButton.setOnClickListener { v ->
            fullPopupClick = false
            finishAfterTransition()
        }
        popupConfirmButton.setOnClickListener { v ->
            finishAfterTransition()
        }

        // Only Korean-locale users start the image load.
        if (isKoreanLocale) {
            Logger.debug("loadDialog: $popupTitle")
            Logger.debug("loadDialog: $popupImageUrl")
            if (popupImageUrl.isEmpty()) {
                // With no URL, onBackPressed finishes before it ever touches image, so clearing it
                // is harmless.
                image = null
            } else {
                // The image loads off the main thread. A back press shows it once bitmap is set, and
                // loads it through PopupRunnable while it is still null.
                PopupImageThread(this@MainActivity).start()
                // Covers Uri.parse and the listener setup. A failure leaves the image without a
                // tap action.
                try {
                    // With no link the tap only closes, as there is no page to open.
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(SplashActivity.SplashConfig.link))
                    image!!.setOnClickListener { view ->
                        if (SplashActivity.SplashConfig.link.isNotEmpty()) startActivity(browserIntent)
                        finishAfterTransition()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Clearing the InterstitialAdManager fields lets the next MainActivity pass the preload check
     * in onCreate.
     */
    override fun onDestroy() {
        Logger.debug("onDestroyed")
        chooseTimeLauncher.unregister()

        viewModel.toastEvent.removeObservers(this)
        InterstitialAdManager.adRequest = null
        InterstitialAdManager.interstitialAd = null
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * The tips item opens the guide link only when one is present. Every item still falls through
     * to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        if (id == R.id.action_view_tips) {
            val uriLink = viewModel.guideLink.value
            if (uriLink != null) {
                logEvent("open_guide_link")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(uriLink)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Hidden while the guide link is null or empty.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.action_view_tips)?.let {
            it.isVisible = !viewModel.guideLink.value.isNullOrEmpty()
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Shows the DND dialog at most once per raised flag. The flag is cleared right after show, so
     * later resumes stay quiet.
     */
    override fun onResume() {
        super.onResume()
        fun showDndModeDialog() {
            if (coreMmkv.getBoolean("should_ask_user_about_dnd_mode", false)) {
                val dialogBuilder = MaterialAlertDialogBuilder(this, 0)
                dialogBuilder.setTitle(R.string.enable_dnd_mode_title)
                dialogBuilder.setMessage(R.string.dnd_mode_message)
                dialogBuilder.setPositiveButton("OK") { _, _ ->
                    startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
                }
                dialogBuilder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                dialogBuilder.show()
                coreMmkv.edit {
                    putBoolean("should_ask_user_about_dnd_mode", false)
                }
            }
        }
        showDndModeDialog()
    }

    /**
     * API 24 and above read the first entry of the locale list; older versions read the single
     * locale field.
     */
    fun getLocale(context: Context): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
    }
    /**
     * Returns true when the dialog was shown, which tells onCreate to skip the update check.
     */
    fun showRateDialog(force: Boolean): Boolean {
        val appName = getString(R.string.app_name)
        val mmkv = MMKV.mmkvWithID("ad-manager-shared-pref", MMKV.MULTI_PROCESS_MODE)!!
        val openTimes = mmkv.getLong("open_times", 0)
        Logger.debug("openTimes: $openTimes")
        Logger.debug(
            "rating_dialog_after_open_times: " +
                Firebase.remoteConfig.getLong("rating_dialog_after_open_times")
        )

        // The dialog shows when the open count is a positive multiple of the remote value and the
        // user has not rated. For example, a value of 5 shows it on opens 5, 10, 15 and so on.
        // force (Settings' "Rate us") shows it regardless.
        if (force || openTimes > 0 && openTimes % Firebase.remoteConfig.getLong("rating_dialog_after_open_times") == 0L && !mmkv.getBoolean("rated", false)) {
            val message = String.format(getString(R.string.rate_us_message), appName)
            logEvent("shown_rating_dialog", null)
            val dialogBuilder = MaterialAlertDialogBuilder(this, R.style.AppThemeOverlay_Dialog)
            dialogBuilder.setTitle(getString(R.string.do_you_love_using_this_app) + " ❤️")
            dialogBuilder.setMessage(message)
            dialogBuilder.setPositiveButton(getText(R.string.rate).toString() + " ⭐️") { _, _ ->
                mmkv.edit {
                    putBoolean("rated", true)
                }
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.beldafen.fakecall.prankfriend")
                    )
                )
            }
            dialogBuilder.setNeutralButton(R.string.no_thanks) { dialog, _ -> dialog.dismiss() }
            // Not cancelable by back press or outside touch, so only the buttons close the dialog.
            dialogBuilder.setCancelable(false)
            val alertDialog = dialogBuilder.create()
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
            return true

        }
        return false
    }

    /**
     * A mailto with no address and a subject made from the app name, opened through a chooser so
     * the user picks the mail app.
     */
    fun sendFeedback() {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback")
        startActivity(Intent.createChooser(intent, null))
    }

    fun openHelpTranslate() {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " translation")
        startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Starts the CallInfoContract flow; its result is not used.
     */
    fun launchRequest(callInfo: CallInfo) {
        chooseTimeLauncher.launch(callInfo, null)
    }

}
