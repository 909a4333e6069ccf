/*
 * Builds the screen where the user sets up a fake caller's name, number, photo, voice and device
 * theme, then passes the resulting CallInfo to MainActivity. Activity-result launchers are
 * registered while the fragment is constructed. Their results go into fields such as
 * selectedPhotoUri and selectedTheme, or into the view model, whose selectedVoice LiveData is
 * copied into the voice field. The save and theme buttons first request a permission, and only the
 * grant callbacks run onSaveClicked or launchThemeSelector; both read the form through
 * buildContactInfo. The binding exists only between onViewBound and onViewDestroyed, so every
 * callback reaches views through safe calls.
 */
package com.beldafen.fakecall.prankfriend.ui.fragment

import ads.InterstitialAdManager
import ads.FullScreenCallback
import analytics.logScreenView
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.widget.ScrollView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.beldafen.fakecall.prankfriend.R
import com.beldafen.fakecall.prankfriend.ui.activity.MainActivity
import com.beldafen.fakecall.prankfriend.ui.activity.UpgradePremiumActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.ui.activity.DeviceThemeSelectorActivity
import com.tools.fakecall.core.ui.activity.VoiceSelectorActivity
import com.tools.fakecall.core.ui.fragment.BaseViewStubFragment
import contract.PickImageContract
import databinding.FakeCallBinding
import model.VoiceItem
import image.AvatarImageLoader
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Objects
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import model.CallInfo
import model.DeviceTheme
import permission.registerPermissionRequest
import common.DeviceThemes
import theme.ThemeSource
import util.showToast
import viewmodel.FakeCallViewModel

/**
 * Screen giả cuộc gọi.
 */
class FakeCallFragment : BaseViewStubFragment() {
    // Lắng nghe kết quả chọn ảnh
    private val photoPickerLauncher: ActivityResultLauncher<Unit> = this.registerForActivityResult(
      PickImageContract()
    ) { uri: Uri? ->
        if (uri == null) {
            // A cancelled pick returns null, which leaves the current avatar and stored URI
            // unchanged.
            return@registerForActivityResult
        }
        // The URI is stored before loading, so buildContactInfo uses it even if the image later
        // fails to load.
        this@FakeCallFragment.selectedPhotoUri = uri.toString()
        this@FakeCallFragment.loadAvatar(this@FakeCallFragment.selectedPhotoUri)
    }

    // Lắng nghe chọn contact
    private val contactPickerLauncher: ActivityResultLauncher<Void?> = this.registerForActivityResult(
      ActivityResultContracts.PickContact()
    ) { uri: Uri? ->
        if (uri == null) {
            // Null means the user backed out of the contact picker.
            return@registerForActivityResult
        }
        // The result can arrive after the view is gone; with no binding there is nothing to fill,
        // so the query is skipped.
        val binding = this@FakeCallFragment.binding ?: return@registerForActivityResult
        val contentResolver = this@FakeCallFragment.requireContext().getContentResolver()
        // Indexes 0 and 1 of this array are used below to read name and photo, so the order of the
        // two columns matters.
        val projection = arrayOf("display_name", "photo_uri")
        // query may return null, in which case nothing happens; use closes the cursor even if
        // reading a column throws.
        contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val name = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]))
                // A contact without a picture gives null here, and the previous avatar is kept
                // rather than cleared.
                val photoUri = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]))
                binding.tfContactName.setText(name)
                if (photoUri != null) {
                    this@FakeCallFragment.selectedPhotoUri = photoUri
                    this@FakeCallFragment.loadAvatar(photoUri)
                }
            }
        }
    }

    // Kết quả màn chọn giọng nói
    private val voiceSelectorLauncher: ActivityResultLauncher<Unit> = this.registerForActivityResult(
      VoiceSelectorActivity.VoiceSelectorContract()
    ) { info: VoiceItem? ->
        if (info != null) {
            // The voice goes to the view model, not the field; the selectedVoice observer in
            // onViewBound then updates voice and its label.
            this@FakeCallFragment.viewModel.onVoiceSelected(info)
        }
    }

    // Nhận theme mới người dùng chọn
    private val themeSelectorLauncher: ActivityResultLauncher<Bundle?> = this.registerForActivityResult(
      DeviceThemeSelectorActivity.Contract()
    ) { deviceTheme: DeviceTheme? ->
        if (deviceTheme != null) {
            // The id is also persisted, so init of a later instance of this fragment starts with
            // this theme.
            this@FakeCallFragment.selectedTheme = deviceTheme
            ThemeSource.setLastSelectedThemeId(deviceTheme.id)
            this@FakeCallFragment.binding?.tvSelectedTheme?.text = deviceTheme.name
        }
    }

    // Permission flow cho đọc contact
    private val contactsPermissionLauncher: ActivityResultLauncher<Array<String>> = registerPermissionRequest(
      this, {
          // Runs once READ_CONTACTS is granted; launch throws if no app can handle the pick, and
          // that case becomes a toast.
          try {
              this@FakeCallFragment.contactPickerLauncher.launch(null, null)
          } catch (e: Exception) {
              showToast(this@FakeCallFragment, "Can't find the contact picker!")
          }
      },
      {}, "android.permission.READ_CONTACTS"
    )

    /**
     * Assigned in init; a grant runs onSaveClicked.
     */
    private val mediaPermissionLauncher: ActivityResultLauncher<Array<String>>

    /**
     * Assigned in init; a grant opens the theme selector.
     */
    private val storagePermissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Non-null only between onViewBound and onViewDestroyed.
     */
    private var binding: FakeCallBinding? = null
    /**
     * Unset until a photo is picked, a contact with a photo is chosen or the avatar is removed;
     * buildContactInfo checks isInitialized and falls back to an empty string, which also means no
     * avatar after removal.
     */
    private lateinit var selectedPhotoUri: String
    /**
     * Written only by the selectedVoice observer; buildContactInfo reads it.
     */
    private var voice: VoiceItem? = null
    /**
     * Scoped to this fragment's own ViewModelStore, so the voice state is not shared with the
     * activity or other fragments.
     */
    private val viewModel: FakeCallViewModel by createViewModelLazy<FakeCallViewModel>(
        FakeCallViewModel::class, { viewModelStore }
    )

    /**
     * Set in init from the stored theme id or the first known theme, and replaced by the theme
     * selector result.
     */
    private var selectedTheme: DeviceTheme
    /**
     * Last CallInfo handed to MainActivity; written only in onSaveClicked.
     */
    private var contactInfo: CallInfo? = null

    override val layoutId: Int
        get() = R.layout.fragment_fake_call

    /**
     * Binds all views, then wires listeners and the voice observer; the theme label depends on
     * selectedTheme already set in init.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        // Tìm view bắt buộc trong layout, báo lỗi nếu thiếu
        fun <T : View> findRequiredView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup throws NullPointerException naming the missing id, so a layout lacking any
        // of these views fails here instead of at first use.
        binding = FakeCallBinding(
            view as ScrollView,
            findRequiredView<ConstraintLayout>(R.id.btnAddVoice),
            findRequiredView<ConstraintLayout>(R.id.btnChooseTheme),
            findRequiredView<MaterialButton>(R.id.btnCloseSpecialOffer),
            findRequiredView<MaterialButton>(R.id.btnContactPicker),
            findRequiredView<MaterialButton>(R.id.btnRemoveAvatar),
            findRequiredView<MaterialButton>(R.id.btnSave),
            findRequiredView<CardView>(R.id.cardView),
            findRequiredView<MaterialCardView>(R.id.cardViewSpecialOffer),
            findRequiredView<TextInputLayout>(R.id.contactNameInputLayout),
            findRequiredView<TextInputLayout>(R.id.contactPhoneLayout),
            findRequiredView<View>(R.id.divider8),
            findRequiredView<Flow>(R.id.flow2),
            findRequiredView<Flow>(R.id.flow3),
            findRequiredView<CardView>(R.id.inputLayout),
            findRequiredView<ShapeableImageView>(R.id.ivContactAvatar),
            findRequiredView<AppCompatImageView>(R.id.ivDiscountBg),
            findRequiredView<AppCompatImageView>(R.id.ivSim),
            findRequiredView<ConstraintLayout>(R.id.parentView),
            findRequiredView<AppCompatImageView>(R.id.rejectCircleHolder),
            findRequiredView<AppCompatTextView>(R.id.textView5),
            findRequiredView<TextInputEditText>(R.id.tfContactName),
            findRequiredView<TextInputEditText>(R.id.tfContactPhoneNumber),
            findRequiredView<AppCompatTextView>(R.id.tvDiscountMessage),
            findRequiredView<AppCompatTextView>(R.id.tvDiscountPercent),
            findRequiredView<AppCompatTextView>(R.id.tvSelectedTheme),
            findRequiredView<AppCompatTextView>(R.id.tvSlideToAnswer),
            findRequiredView<AppCompatTextView>(R.id.tvVoiceName),
            findRequiredView<View>(R.id.view3)
        )

        // Shows the theme from init or an earlier selection before the user touches anything.
        binding!!.tvSelectedTheme.setText(selectedTheme.name)
        binding?.tvVoiceName?.visibility = View.VISIBLE
        binding?.ivContactAvatar?.setOnClickListener(View.OnClickListener { v: View? ->
            this@FakeCallFragment.photoPickerLauncher.launch(Unit)
        })

        // Hiển thị offer giảm giá nếu ngày kết thúc chưa qua
        val s = FirebaseRemoteConfig.getInstance().getString("discount_offer_end_date")
        // The remote value is expected as day, month and four-digit year separated by hyphens.
        val date = SimpleDateFormat("dd-MM-yyyy")
        // Holds the end date in the device's default date style while the offer runs; an empty
        // key, unparsable text or a passed date all give an empty string.
        val formatted: String = if (s.isEmpty()) {
            ""
        } else {
            try {
                val parsedDate = date.parse(s)
                if (parsedDate == null) {
                    ""
                } else {
                    val df = DateFormat.getDateInstance()
                    val current = df.format(parsedDate)
                    // The parsed date is midnight at the start of that day, so the card shows only
                    // while the current time is at or before that midnight.
                    if (Calendar.getInstance().time.compareTo(parsedDate) <= 0) {
                        current
                    } else {
                        ""
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
        // 0 and 8 are View.VISIBLE and View.GONE; the card shows only when a live end date was
        // found.
        binding?.cardViewSpecialOffer?.visibility = if (formatted.isNotBlank()) 0 else 8
        // Builds the badge from the remote percent, e.g. 30 gives "-30%"; a missing key reads as 0
        // and gives "-0%".
        binding?.tvDiscountPercent?.text = StringBuilder().append("-")
            .append(FirebaseRemoteConfig.getInstance().getLong("special_offer_discount_percent")).append("%").toString()
        // Closing hides the card for this view only; a new view evaluates the date again.
        binding?.btnCloseSpecialOffer?.setOnClickListener(View.OnClickListener { v: View? ->
            binding?.cardViewSpecialOffer?.visibility = 8
        })
        binding?.cardViewSpecialOffer?.setOnClickListener { startActivity(Intent(requireContext(), UpgradePremiumActivity::class.java)) }

        // The message format receives the percent with a sign, e.g. "30%", and the formatted end
        // date.
        binding?.tvDiscountMessage?.text = String.format(
            this@FakeCallFragment.getString(R.string.discount_message),
            "${FirebaseRemoteConfig.getInstance().getLong("special_offer_discount_percent")}%",
            formatted
        )

        // The picker is opened only by the READ_CONTACTS grant callback, not here.
        binding?.btnContactPicker?.setOnClickListener(View.OnClickListener { v: View? ->
            this@FakeCallFragment.contactsPermissionLauncher.launch(arrayOf("android.permission.READ_CONTACTS"))
        })
        // Asks for READ_MEDIA_IMAGES on API 33 and above, otherwise READ_EXTERNAL_STORAGE; the
        // denial callback is empty, so a refusal leaves the screen as it is.
        binding?.btnSave?.setOnClickListener(View.OnClickListener { v: View? ->
            this@FakeCallFragment.mediaPermissionLauncher.launch(
                arrayOf(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) "android.permission.READ_MEDIA_IMAGES" else "android.permission.READ_EXTERNAL_STORAGE")
            )
        })
        binding?.btnAddVoice?.setOnClickListener(View.OnClickListener { v: View? ->
            this@FakeCallFragment.voiceSelectorLauncher.launch(Unit)
        })
        // Same permission as save, but through a separate launcher whose grant opens the theme
        // selector instead.
        binding?.btnChooseTheme?.setOnClickListener(View.OnClickListener { v: View? ->
            this@FakeCallFragment.storagePermissionLauncher.launch(
                arrayOf(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) "android.permission.READ_MEDIA_IMAGES" else "android.permission.READ_EXTERNAL_STORAGE")
            )
        })

        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so the
        // binding is never touched after it is cleared.
        viewModel.selectedVoice.observe(viewLifecycleOwner) { selected: VoiceItem? ->
            this@FakeCallFragment.voice = selected
            this@FakeCallFragment.binding?.tvVoiceName?.text = selected?.name
        }
        // Removing passes an empty URI to the loader; the remove button's visibility then follows
        // the loader's callbacks.
        binding?.btnRemoveAvatar?.setOnClickListener(View.OnClickListener { v: View? ->
            this@FakeCallFragment.selectedPhotoUri = ""
            this@FakeCallFragment.loadAvatar(this@FakeCallFragment.selectedPhotoUri)
        })
    }

    override fun onShown() {
        Logger.log("onResumeEvent: ${this.getViewLifecycleOwner().lifecycle.currentState}")
        // launchWhenResumed holds the coroutine while the view is below RESUMED, so the screen
        // view is logged only after two seconds have passed and the view is resumed.
        job = viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            delay(2000L)
            logScreenView("FakeCallFragment", "FakeCallFragment")
        }
    }

    override fun onViewDestroyed() {
        Logger.log("onDestroyView")
        // Clearing binding afterwards makes late launcher results and loader callbacks no-ops
        // through their safe calls.
        viewModel.selectedVoice.removeObservers(viewLifecycleOwner)
        if (binding != null) {
            Logger.log("nativeAdContainer removeAllViews")
            binding = null
        }
    }

    /**
     * Reads the form at call time: empty fields give "", no photo gives "", no voice gives "".
     * numberPrefix is the localized label for the mobile phone type and does not come from the
     * entered number.
     */
    private fun buildContactInfo(): CallInfo {
        val name = binding?.tfContactName?.getText()?.toString() ?: ""
        val number = binding?.tfContactPhoneNumber?.getText()?.toString() ?: ""
        return CallInfo(
            photoUri = if (::selectedPhotoUri.isInitialized) selectedPhotoUri else "",
            voiceUri = voice?.uri?.toString() ?: "",
            name = name,
            number = number,
            numberPrefix = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                this@FakeCallFragment.getResources(),
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                null
            )?.toString() ?: "",
            themeKey = selectedTheme.id
        )
    }

    private fun loadAvatar(avatarUrl: String) {
        // With no view there is nothing to load into, so the call does nothing.
        val targetView = this@FakeCallFragment.binding?.ivContactAvatar ?: return
        AvatarImageLoader.loadImage(targetView, avatarUrl, R.drawable.ic_add_avatar, object :
            RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                this@FakeCallFragment.binding?.btnRemoveAvatar?.visibility = View.VISIBLE
                // Returning false lets Glide still place the drawable into the view.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                // On failure the remove button is hidden, since there is no shown photo to remove.
                this@FakeCallFragment.binding?.btnRemoveAvatar?.visibility = View.GONE
                return false
            }
        })
    }

    /**
     * Reached only from the media permission grant; only the phone number is checked, and only for
     * being non-empty, so an empty name is accepted.
     */
    private fun onSaveClicked() {
        if (this.binding?.tfContactPhoneNumber?.getText().isNullOrEmpty()) {
            this.binding?.contactPhoneLayout?.error = this@FakeCallFragment.getString(R.string.invalid_number)
            return
        } else {
            this.binding?.contactPhoneLayout?.error = null
        }

        // An ad may come before the launch only when this remote value matches exactly; any other
        // value launches at once.
        if (FirebaseRemoteConfig.getInstance().getString("interstitial_show_position") == "go_to_choose_time") {
            val activity = this@FakeCallFragment.requireActivity()
            // Both the ad and no-ad paths launch through this listener, so the contact info is
            // built only when the launch happens.
            val adClosedListener: InterstitialAdManager.OnAdClosedListener = object : InterstitialAdManager.OnAdClosedListener {
                override fun onAdClosed() {
                    Logger.log("onAdClosed")
                    val contactInfo = this@FakeCallFragment.buildContactInfo()
                    this@FakeCallFragment.contactInfo = contactInfo
                    (this@FakeCallFragment.requireActivity() as MainActivity).launchRequest(contactInfo)
                }
            }
            // The stored time is in milliseconds; 0 when no ad was shown yet, which makes the
            // elapsed time large enough to pass any interval.
            val then = InterstitialAdManager.prefs.getLong("last_time_show_full_screen_ad", 0L)
            val elapsed = System.currentTimeMillis() - then
            val elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsed)
            // Example: last ad 90 s ago with an interval of 120 launches directly; 150 s ago shows
            // the ad if one is loaded. A missing interval reads as 0, so every call qualifies.
            if (elapsedSeconds >= FirebaseRemoteConfig.getInstance()
                    .getLong("fullscreen_ad_interval_in_seconds")
            ) {
                if (InterstitialAdManager.interstitialAd != null) {
                    // The listener is given to FullScreenCallback, so on this path the launch
                    // depends on that callback rather than running here.
                    InterstitialAdManager.interstitialAd!!.setFullScreenContentCallback(FullScreenCallback(adClosedListener))
                    if (InterstitialAdManager.interstitialAd != null) {
                        InterstitialAdManager.interstitialAd!!.show(activity)
                    }
                } else {
                    // No loaded ad, so the launch goes ahead at once.
                    adClosedListener.onAdClosed()
                }
            } else {
                adClosedListener.onAdClosed()
            }
        } else {
            val contactInfo = this.buildContactInfo()
            this.contactInfo = contactInfo
            (this@FakeCallFragment.requireActivity() as MainActivity).launchRequest(contactInfo)
        }
    }

    private fun launchThemeSelector() {
        // Passes the current theme and a snapshot of the form to the selector; its result arrives
        // in themeSelectorLauncher.
        val contactInfo = buildContactInfo()
        val bundleArgs = bundleOf(
            "LAST_SELECTED_DEVICE_THEME" to selectedTheme,
            "CONTACT_INFO_KEY" to contactInfo
        )
        themeSelectorLauncher.launch(bundleArgs, null)
    }

    override fun onStart() {
        super.onStart()

        val vm = viewModel
        // Loads the saved voice only when none is set yet; the result reaches the screen through
        // the selectedVoice observer.
        if (vm.selectedVoice.value == null) {
            // Runs in the view model's scope, so the load is not cancelled when this fragment
            // stops.
            vm.viewModelScope.launch {
                vm.loadVoiceState()
            }
        }

        val kv: MMKV = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)
        // The instance is not kept; requireNonNull only throws if the store could not be opened.
        Objects.requireNonNull<MMKV?>(kv)
    }

    init {
        // Runs during construction after the property initializers above; an unknown or missing
        // stored id falls back to the first theme, and an empty theme list would throw here.
        val deviceTheme = DeviceThemes.findByKey(ThemeSource.lastSelectedThemeId())
        this@FakeCallFragment.selectedTheme = if (deviceTheme != null) (deviceTheme) else (DeviceThemes.getThemes()[0])
        // Both launchers are registered here, during construction, because activity-result
        // registration has to happen before the fragment is created.
        this@FakeCallFragment.mediaPermissionLauncher = registerPermissionRequest(this, { this@FakeCallFragment.onSaveClicked() }, {}, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) "android.permission.READ_MEDIA_IMAGES" else "android.permission.READ_EXTERNAL_STORAGE")
        this@FakeCallFragment.storagePermissionLauncher = registerPermissionRequest(this, { this@FakeCallFragment.launchThemeSelector() }, {}, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) "android.permission.READ_MEDIA_IMAGES" else "android.permission.READ_EXTERNAL_STORAGE")
    }
}
