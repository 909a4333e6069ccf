/*
 * Shows one manufacturer's call-screen themes in a two-column grid and routes taps on them. The
 * adapter's callbacks write the selection into the activity-scoped SharedViewModel, open a popup
 * menu or the theme editor, or start a preview after a media-read permission check. onViewBound
 * builds the adapter and grid and observes the shared selection. onShown then loads the
 * manufacturer's theme data once and observes it, both through ThemeObserver. onDestroyView
 * detaches these observers before the base class tears the view down.
 */
package com.tools.fakecall.core.ui.fragment

import adapter.ThemeListItem
import adapter.ThemesAdapter
import analytics.Analytics
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.CreateThemeClickListener
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.button.MaterialButton
import com.tools.fakecall.core.ui.activity.ThemeEditorActivity
import kotlinx.coroutines.launch
import logging.Logger
import model.CallInfo
import model.DeviceTheme
import observer.ThemeObserver
import permission.registerPermissionRequest
import popupmenu.ThemeMenuItemListener
import viewmodel.SharedViewModel
import viewmodel.ThemesViewModel
import util.hasPermission

class DeviceThemesFragment : BaseViewStubFragment() {
    companion object {
        const val REQUEST_CODE = 0

        /**
         * Starts the theme's own activity in preview mode. It passes the shared call info when one
         * is held, otherwise a fixed placeholder caller, so a preview still opens when the shared
         * view model has no call info.
         */
        private fun launchPreview(
            fragment: DeviceThemesFragment,
            deviceTheme: DeviceTheme,
        ) {
            val callInfo = if (fragment.sharedViewModel.hasCallInfo()) {
                fragment.sharedViewModel.callInfo!!
            } else {
                CallInfo(name = "Private Number", number = "+12 091 1222 123", numberPrefix = "Mobile")
            }
            fragment.startActivity(
                Intent(
                    fragment.requireContext(),
                    deviceTheme.activityClass
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("fake_call_info", callInfo)
                    putExtra("device_theme_key", deviceTheme)
                    putExtra("is_preview_mode", true)
                }
            )
        }
    }

    /**
     * Theme whose preview waits on the permission result; the grant callback reads it, and each
     * preview tap overwrites it.
     */
    private var pendingTheme: DeviceTheme? = null

    /**
     * A denial is ignored, so the preview simply does not open.
     */
    private val permissionLauncher = registerPermissionRequest(this,
        onPermission = {
            pendingTheme?.let { launchPreview(this, it) }
        },
        onDenied = { },
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
    )

    internal val themesViewModel: ThemesViewModel by viewModels()
    internal lateinit var themesAdapter: ThemesAdapter
    internal val sharedViewModel: SharedViewModel by activityViewModels()

    override val layoutId = R.layout.fragment_device_themes

    @SuppressLint("RestrictedApi")
    override fun onViewBound(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Kept in the fragment-scoped view model, so it outlives view re-creation; a missing
        // argument yields an empty name.
        themesViewModel.manufacturer = requireArguments().getString("MANUFACTURER", "")
        Logger.log("Tab ${themesViewModel.manufacturer} view created at ${System.currentTimeMillis()}")

        themesAdapter = ThemesAdapter(
            context = requireContext(),
            onItemClick = { theme ->
                sharedViewModel.selectedTheme.value = theme
            },
            onItemUnClick = {
                sharedViewModel.selectedTheme.value = null
            }, onItemMenuClick = { view, deviceTheme ->
                if (deviceTheme.isCustom) {
                    val popup = PopupMenu(requireActivity(), view)
                    popup.menuInflater.inflate(R.menu.menu_popup_custom_device_theme, popup.menu)
                    popup.setOnMenuItemClickListener(
                        ThemeMenuItemListener(
                            this,
                            deviceTheme
                        )
                    )

                    // The PopupMenu only supplies the inflated menu and its listener.
                    // MenuPopupHelper displays that menu because it can force item icons to show,
                    // a restricted API covered by the lint suppression on this method.
                    val themeMenuHelper = MenuPopupHelper(
                        requireContext(),
                        popup.menu as MenuBuilder,
                        view, false, R.attr.popupMenuStyle, 0
                    )
                    themeMenuHelper.setForceShowIcon(true)
                    themeMenuHelper.show()
                } else {
                    Analytics.logEvent("clicked_on_edit_theme")
                    ThemeEditorActivity.start(
                        context = requireContext(),
                        deviceTheme = deviceTheme,
                        source = "edit_and_create"
                    )
                }
            }, onItemPreviewClick = { deviceTheme ->
                Analytics.logEvent("clicked_on_preview")
                pendingTheme = deviceTheme
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On Android 13 and later, only READ_MEDIA_IMAGES decides whether the prompt
                    // is skipped, but a missing grant requests all three media permissions
                    // together.
                    val permission = Manifest.permission.READ_MEDIA_IMAGES
                    if (hasPermission(permission)) {
                        launchPreview(this, deviceTheme)
                    } else {
                        permissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_AUDIO,
                                Manifest.permission.READ_MEDIA_VIDEO,
                            )
                        )
                    }
                } else {
                    // Older versions check and request the single storage read permission.
                    val permission = Manifest.permission.READ_EXTERNAL_STORAGE
                    if (hasPermission(permission)) {
                        launchPreview(this, deviceTheme)
                    } else {
                        permissionLauncher.launch(arrayOf(permission))
                    }
                }
            }
        )

        val layoutManager = GridLayoutManager(requireContext(), 2).apply {
            orientation = RecyclerView.VERTICAL
            reverseLayout = false
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // A header at position 0 and the final item fill a whole row. For example,
                    // with a header plus four themes (itemCount 5), positions 0 and 4 span 2 and
                    // positions 1 to 3 sit two per row. The position != 0 test keeps a lone
                    // non-header item at one span.
                    return if (
                        (position == 0 && themesViewModel.items?.isNotEmpty() == true && themesViewModel.items?.get(
                            0
                        ) is ThemeListItem.Header) ||
                        (position != 0 && position == themesAdapter.itemCount - 1 && themesAdapter.itemCount > 0)
                    ) {
                        2 // a leading header or the last item spans both columns
                    } else {
                        1
                    }
                }
            }
        }

        // Views are looked up on the fragment's root view; if it is null, the safe calls leave the
        // grid unconfigured.
        val recyclerView = this.view?.findViewById<RecyclerView>(R.id.recycler_view)

        recyclerView?.layoutManager = layoutManager
        recyclerView?.setHasFixedSize(true)
        recyclerView?.adapter = themesAdapter
        // ThemeObserver receives 1 here and 0 for the device-theme data in onShown, so one class
        // handles both streams.
        sharedViewModel.selectedTheme.observe(viewLifecycleOwner, ThemeObserver(this, 1))
        this.view?.findViewById<MaterialButton>(R.id.btnCreateCustomTheme)
            ?.setOnClickListener(CreateThemeClickListener(this))
    }

    override fun onShown() {
        // Loading runs only while no theme data is held, so showing the tab again after a load
        // does nothing.
        if (themesViewModel.deviceTheme == null) {
            Logger.log("${themesViewModel.manufacturer} -> Getting device theme at ${System.currentTimeMillis()}")
            // Launched in viewModelScope, so the load continues across view re-creation and is
            // cancelled only when the view model is cleared.
            themesViewModel.viewModelScope.launch { themesViewModel.loadDeviceTheme() }
            // Removing earlier observers first stops repeated onShown calls before the load
            // finishes from stacking duplicate ThemeObservers on the same owner.
            themesViewModel.deviceThemeLiveData().removeObservers(viewLifecycleOwner)
            themesViewModel.deviceThemeLiveData()
                .observe(viewLifecycleOwner, ThemeObserver(this, 0))
        }
    }

    override fun onViewDestroyed() {}

    override fun onDestroyView() {
        // Detached before super.onDestroyView, while viewLifecycleOwner can still be read.
        sharedViewModel.selectedTheme.removeObservers(viewLifecycleOwner)
        if (themesViewModel.deviceTheme != null) {
            themesViewModel.deviceThemeLiveData().removeObservers(viewLifecycleOwner)
        }
        Logger.log(message = "onDestroyView")
        super.onDestroyView()
    }
}
