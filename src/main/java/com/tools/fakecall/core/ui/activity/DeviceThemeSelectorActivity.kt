/*
 * Lets the user pick a device theme from tabbed category pages and returns the choice to the
 * caller through an activity-result contract. Contract.createIntent puts the caller's Bundle under
 * "input_data", and onCreate copies the last selected theme and the call info from it into the
 * shared view model. It then builds the pager and tabs, moves to the page of the selected theme's
 * category, and only after that observes selectedTheme. The adapter must be set on the pager
 * before the tab mediator attaches, because TabLayoutMediator.attach throws when the ViewPager2
 * has no adapter.
 */
package com.tools.fakecall.core.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import actions.DeviceThemeClickListener
import adapters.ThemePagerAdapter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.CallInfo
import model.DeviceTheme
import observers.DeviceThemeObserver
import tabs.ThemeTabConfigurationStrategy
import viewmodel.SharedViewModel

class DeviceThemeSelectorActivity : AppCompatActivity() {

    /** Adapter for the ViewPager */
    lateinit var fragmentAdapter: ThemePagerAdapter

    /** ViewModel for this screen */
    val viewModel: SharedViewModel by viewModels()

    /** PageChangeCallback that updates the request-new-device button when a page is selected */
    val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        // Any page change collapses the extended button to its icon-only form.
        override fun onPageSelected(position: Int) {
            findViewById<ExtendedFloatingActionButton>(R.id.btnRequestNewDevice)?.shrink()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_theme_selector)

        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener(DeviceThemeClickListener(this, 0))

        // The extra is absent when the contract was given a null input, and then the view model
        // keeps whatever values it already had.
        intent?.getBundleExtra("input_data")?.let { bundleArgs ->
            val theme: DeviceTheme? = bundleArgs.getParcelable("LAST_SELECTED_DEVICE_THEME")
            val contactInfo: CallInfo? = bundleArgs.getParcelable("CONTACT_INFO_KEY")
            viewModel.selectedTheme.value = theme
            viewModel.callInfo = contactInfo
        }

        fragmentAdapter = ThemePagerAdapter(this)
        findViewById<ViewPager2>(R.id.viewPager)?.adapter = fragmentAdapter

        val tabLayoutMediator =
            TabLayoutMediator(
                findViewById<TabLayout>(R.id.tabLayout)!!,
                findViewById<ViewPager2>(R.id.viewPager)!!,
                ThemeTabConfigurationStrategy(this),
            )
        tabLayoutMediator.attach()
        findViewById<ViewPager2>(R.id.viewPager)?.registerOnPageChangeCallback(pageChangeListener)

        // Default themes open the first page. Other themes open the page whose category matches:
        // with categories [A, B, C] and a theme in C, indexOf gives 2. A category not in the list
        // gives -1, and the pager stays where it is. Passing false jumps to the page without a
        // scroll animation.
        viewModel.selectedTheme.value?.let { theme ->
            if (theme.isDefault) {
                findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(0, false)
            } else {
                val position = fragmentAdapter.categories.indexOf(theme.category)
                if (position == -1) return@let
                findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(position, false)
            }
        }

        // Registered after positioning, the observer still gets the seeded theme, because LiveData
        // delivers the current value to an observer once it becomes active.
        viewModel.selectedTheme.observe(this, DeviceThemeObserver(this))

        findViewById<FloatingActionButton>(R.id.btnDone)?.setOnClickListener(DeviceThemeClickListener(this, 1))
        findViewById<FloatingActionButton>(R.id.btnPreview)?.setOnClickListener(DeviceThemeClickListener(this, 2))
        findViewById<ExtendedFloatingActionButton>(R.id.btnRequestNewDevice)?.setOnClickListener(DeviceThemeClickListener(this, 3))

        // after a 1000ms delay, update the request-new-device button
        lifecycleScope.launch {
            // lifecycleScope is cancelled on destroy, so the delayed collapse never runs on a
            // destroyed activity.
            delay(1000L)
            findViewById<ExtendedFloatingActionButton>(R.id.btnRequestNewDevice)?.shrink()
        }
    }

    override fun onDestroy() {
        viewModel.selectedTheme.removeObservers(this)
        findViewById<ViewPager2>(R.id.viewPager)?.unregisterOnPageChangeCallback(pageChangeListener)
        super.onDestroy()
    }

    /**
     * The caller's bundle is forwarded unchanged, and no extra is added when it is null. Only
     * RESULT_OK yields a theme, read from the "data" extra. A cancel, any other code or a missing
     * extra gives null.
     */
    class Contract : ActivityResultContract<Bundle?, DeviceTheme?>() {
        override fun createIntent(
            context: Context,
            input: Bundle?,
        ): Intent {
            val intent = Intent(context, DeviceThemeSelectorActivity::class.java)
            input?.let {
                intent.putExtra("input_data", it)
            }
            return intent
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?,
        ): DeviceTheme? =
            when (resultCode) {
                Activity.RESULT_OK -> intent?.getParcelableExtra<DeviceTheme>("data")
                else -> null
            }
    }
}
