/*
 * Builds the settings screen, which reads and writes call options in a multi-process MMKV store
 * named "fake-call-core" and binds them to switches, text rows and dialog launchers. Everything is
 * wired in onViewCreated, which must open the store before any listener or the ringtone result
 * callback touches it. The four toggle switches get their checked state from LiveData in
 * SettingsViewModel and write back to MMKV on click. onDestroyView detaches those observers.
 * Ringtone choice goes through a custom ActivityResultContract whose launcher is registered as a
 * property, and the picked title and URI are saved to the same store.
 */
package com.beldafen.fakecall.prankfriend.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.beldafen.fakecall.prankfriend.R
import com.beldafen.fakecall.prankfriend.ui.activity.LanguageActivity
import com.beldafen.fakecall.prankfriend.ui.activity.MainActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.ui.fragment.BaseFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import analytics.logScreenView
import viewmodel.SettingsViewModel

class SettingsFragment() : BaseFragment() {
    /**
     * Scoped to this fragment, so it survives configuration changes but not removal of the
     * fragment.
     */
    val viewModel by viewModels<SettingsViewModel>()

    override fun onResumeEvent() {
        // The delay and logging only advance while the view lifecycle is at least resumed, and the
        // coroutine is cancelled when that lifecycle is destroyed. The job is kept in the base
        // class's job field.
        job = viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            delay(3000L)
            logScreenView("SettingsFragment", "SettingsFragment")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onDestroyView() {
        // Observers were bound to viewLifecycleOwner in onViewCreated. They are removed here,
        // before super, while viewLifecycleOwner is still available.
        viewModel.goBackHomeEnabled.removeObservers(viewLifecycleOwner)
        viewModel.ringtoneEnabled.removeObservers(viewLifecycleOwner)
        viewModel.proximityEnabled.removeObservers(viewLifecycleOwner)
        viewModel.vibratorEnabled.removeObservers(viewLifecycleOwner)
        Logger.log("onDestroyView")
        super.onDestroyView()
    }

    override fun onDetach() {
        Logger.log("onDetach")
        super.onDetach()
    }

    /**
     * Set in onViewCreated. Any read before that, including from the ringtone result callback,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var coreSharePref: MMKV

    @SuppressLint("RestrictedApi", "SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws right away if MMKV returns no instance, so later reads never see a null
        // store.
        coreSharePref = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)!!

        // A stored 1 marks the shortcut timer row with a red dot. Any other value, including the
        // default 0 from defaultIndex, leaves the row with no start drawable.
        val shortcut = coreSharePref.getInt("call_from_shortcut", defaultIndex)

        val drawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_fiber_manual_record_red_24dp)

        val tvShortcutTimer = view.findViewById<AppCompatTextView>(R.id.tvShortcutTimer)
        tvShortcutTimer?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (shortcut == 1) drawable else null, null, null, null
        )
        val appVersion = requireView().findViewById<TextView>(R.id.tvAppVersion)
        appVersion.text = "${getString(R.string.version)}: 2.9.2"

        val btnTestMediation = requireView().findViewById<MaterialButton>(R.id.btnTestMediation)
        btnTestMediation?.setVisibility(View.GONE)
        btnTestMediation?.setOnClickListener {
        }

        // Seconds of delay for a shortcut-triggered call, defaulting to 3 when never set. For
        // example, 3 is substituted into the detail format string below.
        val delayTimer = coreSharePref.getInt("delay_timer_shortcut", 3)

        requireView().findViewById<AppCompatTextView>(R.id.tvShortcutTimerDetail)?.apply {
            text = String.format(
                getString(R.string.delay_timer_for_shortcut_detail), delayTimer
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.layoutShortcutScheduleTimer)?.setOnClickListener {
            ShortcutDelayTimeDialogFragment().show(
                childFragmentManager, "shortcut_timer"
            )
        }
        // Each observer pushes the ViewModel value onto its switch. Setting isChecked from code
        // does not fire the click listeners below, so this never writes back to MMKV.
        viewModel.ringtoneEnabled.observe(viewLifecycleOwner) {
            this.view?.findViewById<SwitchMaterial>(R.id.switchRingtone)?.isChecked = it
        }

        viewModel.vibratorEnabled.observe(viewLifecycleOwner) {
            this.view?.findViewById<SwitchMaterial>(R.id.switchVirator)?.isChecked = it
        }

        viewModel.proximityEnabled.observe(viewLifecycleOwner) {
            this.view?.findViewById<SwitchMaterial>(R.id.switchProximity)?.isChecked = it
        }

        viewModel.goBackHomeEnabled.observe(viewLifecycleOwner) {
            this.view?.findViewById<SwitchMaterial>(R.id.switchGoBackHome)?.isChecked = it
        }

        // The switch has already toggled itself when the click arrives, so its new isChecked state
        // is what gets persisted.
        requireView().findViewById<SwitchMaterial>(R.id.switchRingtone)
            ?.setOnClickListener {
                coreSharePref.encode(
                    "ringtone_enabled",
                    (it as SwitchMaterial).isChecked
                )
            }

        requireView().findViewById<SwitchMaterial>(R.id.switchVirator)
            ?.setOnClickListener {
                coreSharePref.encode(
                    "vibrator_enabled",
                    (it as SwitchMaterial).isChecked
                )
            }
        requireView().findViewById<ConstraintLayout>(R.id.layoutVibrator)
            ?.setOnClickListener {
                // A tap on the whole row flips the stored value rather than the switch, then
                // mirrors the result onto the switch. For example, stored false (or missing)
                // becomes true and the switch shows checked.
                val checked = !coreSharePref.getBoolean("vibrator_enabled", false)
                coreSharePref.encode(
                    "vibrator_enabled",
                    checked
                )
                this.view?.findViewById<SwitchMaterial>(R.id.switchVirator)?.isChecked =
                    checked
            }

        requireView().findViewById<SwitchMaterial>(R.id.switchProximity)
            ?.setOnClickListener {
                coreSharePref.encode(
                    "proximity_enabled",
                    (it as SwitchMaterial).isChecked
                )
            }
        requireView().findViewById<ConstraintLayout>(R.id.layoutProximity)
            ?.setOnClickListener {
                // Works the same as the vibrator row: it reads the stored flag, defaulting to
                // false, inverts it, saves it, and then updates the switch.
                val oldValue = coreSharePref.getBoolean("proximity_enabled", false)

                val newValue = !oldValue
                coreSharePref.encode("proximity_enabled", newValue)
                requireView().findViewById<SwitchMaterial>(R.id.switchProximity)?.isChecked =
                    newValue
            }

        requireView().findViewById<SwitchMaterial>(R.id.switchGoBackHome)
            ?.setOnClickListener {
                coreSharePref.encode(
                    "go_back_home_enabled",
                    (it as SwitchMaterial).isChecked
                )
            }
        requireView().findViewById<ConstraintLayout>(R.id.layoutGoBackHome)
            ?.setOnClickListener {
                // Toggles the go-back-home flag from storage with the same read-invert-save-mirror
                // order.
                val oldValue = coreSharePref.getBoolean("go_back_home_enabled", false)
                val newValue = !oldValue
                coreSharePref.encode("go_back_home_enabled", newValue)

                requireView().findViewById<SwitchMaterial>(R.id.switchGoBackHome)?.isChecked =
                    newValue
            }


        requireView().findViewById<ConstraintLayout>(R.id.layoutPhoneCallRingTime)
            ?.setOnClickListener {
                PhoneCallRingTimeDialogFragment().show(
                    childFragmentManager, "ring_time_call_phone"
                )
            }


        requireView().findViewById<MaterialButton>(R.id.btnTranslate)?.setOnClickListener {
            val intent = Intent(requireContext(), LanguageActivity::class.java)
            intent.putExtra(LanguageActivity.EXTRA_NEW_SCREEN, false)
            startActivity(intent)
        }
        requireView().findViewById<MaterialButton>(R.id.btnHelpUstranslate)?.setOnClickListener {
            (activity as MainActivity).openHelpTranslate()
        }


        requireView().findViewById<AppCompatTextView>(R.id.tvPhoneCallRingTimeDetail)
            ?.apply {
                // Shows the stored ring time with an "s" suffix. It falls back to 30 when unset,
                // which renders the end-call text followed by "30s".
                text =
                    "${requireContext().getText(R.string.end_call_after)} ${
                        coreSharePref.getInt("phone_call_ring_time", 30)
                    }s"
            }


        requireView().findViewById<ConstraintLayout>(R.id.layoutRingtone)
            ?.setOnClickListener {
               try {
                   // Launching throws ActivityNotFoundException when no app handles the ringtone
                   // picker action. In that case the user gets a long toast instead.
                   ringtonePickerLauncher.launch(Unit)

               } catch (
                   ex: ActivityNotFoundException
               ) {
                   Toast.makeText(
                       requireContext(),
                       getString(R.string.operation_not_supported_on_your_device),
                       Toast.LENGTH_LONG
                   ).show()
               }
            }

        requireView().findViewById<TextView>(R.id.tvAppVersion)?.setOnClickListener {
        }



        viewLifecycleOwner.lifecycleScope.launch {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 on, without the write-settings permission the coroutine ends here,
                // and the ringtone detail text stays at its layout value.
                if (!Settings.System.canWrite(requireContext())) {
                    return@launch
                }
            }
            val ringtone: Ringtone? = viewModel.getRingtone()
            val name = ringtone?.getTitle(
                requireContext()
            ) ?: ""

            this@SettingsFragment.view?.findViewById<AppCompatTextView>(R.id.tvRingtoneDetails)?.apply {
                // The saved "ringtone_title" wins. The title looked up from the ViewModel is only
                // the fallback, and it is empty when no ringtone was returned.
                text =
                    coreSharePref.getString(
                        "ringtone_title",
                        name
                    )
            }
        }


        view.findViewById<MaterialButton>(R.id.btnRateUs)?.setOnClickListener {
            (activity as MainActivity).showRateDialog(force = true)
        }

        view.findViewById<MaterialButton>(R.id.btnFeedBack)?.setOnClickListener {
            (activity as MainActivity).sendFeedback()
        }

        view.findViewById<MaterialButton>(R.id.btnShareFriends)?.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${requireContext().packageName}")
            // A null chooser title lets the system use its default heading.
            startActivity(Intent.createChooser(intent, null))
        }

        view.findViewById<MaterialButton>(R.id.btnClearShortcuts)?.setOnClickListener {
            // Dynamic shortcuts can only be removed through ShortcutManager on API 26 and above.
            // The confirmation toast is shown on every version, even where nothing was removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val shortcutManager =
                    requireContext().getSystemService(ShortcutManager::class.java)
                shortcutManager.removeAllDynamicShortcuts()
            }
            Toast.makeText(
                requireContext(),
                R.string.short_cut_has_been_cleaned,
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    /**
     * Adapts the system ringtone picker to the Activity Result API: input is Unit and output is
     * the chosen sound URI, or null.
     */
    class RingtonePickerContract : ActivityResultContract<Unit, Uri?>() {
        override fun createIntent(context: Context, input: Unit): Intent {
            val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, context.getString(R.string.ringtone))
            // The "silent" entry is hidden, so the user cannot pick silence. The "default" entry
            // is offered.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            // A cancelled picker, a missing result intent, or an OK result without the picked-URI
            // extra all give null. The launcher callback then changes nothing.
            return if (intent == null || resultCode != Activity.RESULT_OK) null else intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
        }
    }

    companion object {
        /**
         * Fallback for "call_from_shortcut". Because it is not 1, the shortcut timer row shows no
         * dot when the key is unset.
         */
        const val defaultIndex = 0
    }


    /**
     * Registered as a property initializer so registration happens while the fragment is being
     * created, which is before it is started, as registerForActivityResult requires. A null result
     * keeps the previously saved ringtone.
     */
    private val ringtonePickerLauncher = registerForActivityResult(RingtonePickerContract()) { result: Uri? ->
        if (result != null) {
            try {
                // getRingtone or getTitle can throw for an unreadable URI. Any exception skips
                // both writes and shows a short toast, so the stored title and URI are never left
                // half-updated.
                val ringtone = RingtoneManager.getRingtone(requireContext(), result)
                val name = ringtone.getTitle(requireContext())
                this.view?.findViewById<TextView>(R.id.tvRingtoneDetails)?.text = name
                coreSharePref.encode("ringtone_title", name)
                coreSharePref.encode("ringtone_uri", result.toString())
            } catch (e: Exception) {
                Toast.makeText(requireContext(), getString(R.string.operation_not_supported_on_your_device), Toast.LENGTH_SHORT).show()
            }
        }
    }

}
