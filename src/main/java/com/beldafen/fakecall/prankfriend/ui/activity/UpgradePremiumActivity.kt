/*
 * Shows the premium upgrade screen and, for accounts that already have premium, when that premium
 * ends. onCreate inflates the layout, finds every required child view and hands them to an
 * ActivityUpgradeBinding built by hand. It then wires the three plan cards and the buttons to
 * listeners, and shows either the purchase views or the premium-status views depending on
 * ViewFinder.isFreeAccount. For non-free accounts it reads the last purchased SKU and time from
 * mmkv to work out an expiry date. updateSelection highlights one plan by matching positions in a
 * radio-button list and a card list.
 */
package com.beldafen.fakecall.prankfriend.ui.activity

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Date
import java.util.concurrent.TimeUnit
import base.BaseActivity
import databinding.ActivityUpgradeBinding
import listener.NoOpClickListener
import listener.PlanContinueListener
import listener.PlanSelectListener
import listener.SimpleClickListener
import logging.Logger
import k7.ViewFinder

/**
 * The four SKU fields are read from Firebase Remote Config when each activity instance is created.
 * They are used only to classify the stored purchase in onCreate.
 */
class UpgradePremiumActivity : BaseActivity() {
    lateinit var binding: ActivityUpgradeBinding
    companion object {
        const val NO_SELECTION = 0
    }
    /**
     * The stored SKU is compared against these four values, so they must hold the same identifiers
     * that were written under last_purchased_sku.
     */
    val oneTimeSku: String = FirebaseRemoteConfig.getInstance().getString("subscription_one_time_sku")
    val oneTimeDiscountSku: String = FirebaseRemoteConfig.getInstance().getString("subscription_one_time_discount_sku")
    val monthlySku: String = FirebaseRemoteConfig.getInstance().getString("subscription_1_month_sku")
    val yearlySku: String = FirebaseRemoteConfig.getInstance().getString("subscription_1_year_sku")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated with no parent and without attaching, so the lookups below search
        // only this detached tree until setContentView attaches it.
        val view = LayoutInflater.from(this).inflate(R.layout.activity_upgrade_premium, null, false)
        // Every view of the layout is required; a missing one aborts with its resource name
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val btnClose = ViewBindings.findChildViewById<ImageView>(view, R.id.btnClose) ?: missingView(R.id.btnClose)
        val btnContinue = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnContinue) ?: missingView(R.id.btnContinue)
        val btnManagerSubs = ViewBindings.findChildViewById<Button>(view, R.id.btnManagerSubs) ?: missingView(R.id.btnManagerSubs)
        val btnRestore = ViewBindings.findChildViewById<Button>(view, R.id.btnRestore) ?: missingView(R.id.btnRestore)
        val cardView5 = ViewBindings.findChildViewById<CardView>(view, R.id.cardView5) ?: missingView(R.id.cardView5)
        val cardViewMonthSubs = ViewBindings.findChildViewById<CardView>(view, R.id.cardViewMonthSubs) ?: missingView(R.id.cardViewMonthSubs)
        val cardViewPayOneTime = ViewBindings.findChildViewById<CardView>(view, R.id.cardViewPayOneTime) ?: missingView(R.id.cardViewPayOneTime)
        val cardViewYearSubs = ViewBindings.findChildViewById<CardView>(view, R.id.cardViewYearSubs) ?: missingView(R.id.cardViewYearSubs)
        val constraintLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.constraintLayout) ?: missingView(R.id.constraintLayout)
        val flow11 = ViewBindings.findChildViewById<Flow>(view, R.id.flow11) ?: missingView(R.id.flow11)
        val flow12 = ViewBindings.findChildViewById<Flow>(view, R.id.flow12) ?: missingView(R.id.flow12)
        val flow8 = ViewBindings.findChildViewById<Flow>(view, R.id.flow8) ?: missingView(R.id.flow8)
        val flow9 = ViewBindings.findChildViewById<Flow>(view, R.id.flow9) ?: missingView(R.id.flow9)
        val imageView3 = ViewBindings.findChildViewById<ImageView>(view, R.id.imageView3) ?: missingView(R.id.imageView3)
        val ivHot = ViewBindings.findChildViewById<ImageView>(view, R.id.ivHot) ?: missingView(R.id.ivHot)
        val loadingProgress = ViewBindings.findChildViewById<ProgressBar>(view, R.id.loadingProgress) ?: missingView(R.id.loadingProgress)
        val premiumStatusViews = ViewBindings.findChildViewById<Group>(view, R.id.premiumStatusViews) ?: missingView(R.id.premiumStatusViews)
        val purchaseViews = ViewBindings.findChildViewById<Group>(view, R.id.purchaseViews) ?: missingView(R.id.purchaseViews)
        val radioPayOneTime = ViewBindings.findChildViewById<RadioButton>(view, R.id.radioPayOneTime) ?: missingView(R.id.radioPayOneTime)
        val radioSubMonth = ViewBindings.findChildViewById<RadioButton>(view, R.id.radioSubMonth) ?: missingView(R.id.radioSubMonth)
        val radioSubYear = ViewBindings.findChildViewById<RadioButton>(view, R.id.radioSubYear) ?: missingView(R.id.radioSubYear)
        val shapeableImageView = ViewBindings.findChildViewById<ShapeableImageView>(view, R.id.shapeableImageView) ?: missingView(R.id.shapeableImageView)
        val textView16 = ViewBindings.findChildViewById<TextView>(view, R.id.textView16) ?: missingView(R.id.textView16)
        val textView17 = ViewBindings.findChildViewById<TextView>(view, R.id.textView17) ?: missingView(R.id.textView17)
        val textView18 = ViewBindings.findChildViewById<TextView>(view, R.id.textView18) ?: missingView(R.id.textView18)
        val textView19 = ViewBindings.findChildViewById<TextView>(view, R.id.textView19) ?: missingView(R.id.textView19)
        val textView20 = ViewBindings.findChildViewById<TextView>(view, R.id.textView20) ?: missingView(R.id.textView20)
        val textView23 = ViewBindings.findChildViewById<TextView>(view, R.id.textView23) ?: missingView(R.id.textView23)
        val tvExpriedDate = ViewBindings.findChildViewById<TextView>(view, R.id.tvExpriedDate) ?: missingView(R.id.tvExpriedDate)
        val tvPayOneTime = ViewBindings.findChildViewById<TextView>(view, R.id.tvPayOneTime) ?: missingView(R.id.tvPayOneTime)
        val tvPayOneTimeDesc = ViewBindings.findChildViewById<TextView>(view, R.id.tvPayOneTimeDesc) ?: missingView(R.id.tvPayOneTimeDesc)
        val tvPremiumStatus = ViewBindings.findChildViewById<TextView>(view, R.id.tvPremiumStatus) ?: missingView(R.id.tvPremiumStatus)
        val tvSubMonth = ViewBindings.findChildViewById<TextView>(view, R.id.tvSubMonth) ?: missingView(R.id.tvSubMonth)
        val tvSubYear = ViewBindings.findChildViewById<TextView>(view, R.id.tvSubYear) ?: missingView(R.id.tvSubYear)
        val tvSubYearPrice = ViewBindings.findChildViewById<TextView>(view, R.id.tvSubYearPrice) ?: missingView(R.id.tvSubYearPrice)
        val tvSwipeDesc = ViewBindings.findChildViewById<TextView>(view, R.id.tvSwipeDesc) ?: missingView(R.id.tvSwipeDesc)
        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
        val root = view as ConstraintLayout
        // The binding's arguments are positional, so their order must match the parameter order of
        // ActivityUpgradeBinding's constructor. A swap of two views of the same type would compile
        // but bind the wrong view.
        binding = ActivityUpgradeBinding(root, btnClose, btnContinue, btnManagerSubs, btnRestore,
            cardView5, cardViewMonthSubs, cardViewPayOneTime, cardViewYearSubs, constraintLayout,
            flow11, flow12, flow8, flow9, imageView3, ivHot, loadingProgress, premiumStatusViews,
            purchaseViews, radioPayOneTime, radioSubMonth, radioSubYear, shapeableImageView,
            textView16, textView17, textView18, textView19, textView20, textView23, tvExpriedDate,
            tvPayOneTime, tvPayOneTimeDesc, tvPremiumStatus, tvSubMonth, tvSubYear, tvSubYearPrice,
            tvSwipeDesc)
        setContentView(root)
        // The index order here is month 0, year 1, one-time 2. It must line up with radioButtons,
        // because updateSelection pairs a card and a radio button by their shared index.
        val cardViews = listOf(
            binding.cardViewMonthSubs,
            binding.cardViewYearSubs,
            binding.cardViewPayOneTime
        )

        val radioButtons = listOf(
            binding.radioSubMonth,
            binding.radioSubYear,
            binding.radioPayOneTime
        )
        // The month and year cards pass their own positions, 0 and 1, as the index. Those values
        // must stay in step with the order of the lists above.
        binding.cardViewMonthSubs.setOnClickListener(PlanSelectListener(this, radioButtons,cardViews,0))
        // The one-time card gets the lists but no index, unlike the two subscription cards.
        binding.cardViewPayOneTime.setOnClickListener(PlanContinueListener(this, radioButtons, cardViews))
        binding.cardViewYearSubs.setOnClickListener(PlanSelectListener(this, radioButtons,cardViews,1))
        binding.btnContinue.setOnClickListener(NoOpClickListener)
        // btnClose and btnManagerSubs use the same listener class and differ only by the integer
        // passed, 0 here and 1 below.
        binding.btnClose.setOnClickListener(SimpleClickListener(this,0))
        Logger.debug("isFreeAccount: ${ViewFinder.isFreeAccount(this)}")
        // The purchase and premium-status groups take opposite branches of the same check. When
        // the calls agree, exactly one of the two groups is visible.
        binding.purchaseViews.visibility = if (ViewFinder.isFreeAccount(this)) View.VISIBLE else View.GONE
        binding.premiumStatusViews.visibility = if (!ViewFinder.isFreeAccount(this)) View.VISIBLE else View.GONE
        binding.btnManagerSubs.setOnClickListener(SimpleClickListener(this,1))
        // This sets the default text for the expiry view. It is replaced below only when a
        // subscription SKU and a positive purchase time are stored.
        binding.tvExpriedDate.text = String.format(getString(R.string.pro_purchased_info), getString(R.string.app_name))
        if(!ViewFinder.isFreeAccount(this)){
            // The !! on getString throws if the store returns null for the SKU.
            val lastPurchasedTime = mmkv!!.getLong("last_purchased_time", 0L)
            val lastPurchasedSku = mmkv!!.getString("last_purchased_sku","")!!
            // One-time purchases never expire, so no expiry date is shown for them
            if(lastPurchasedSku.contentEquals(oneTimeSku) || lastPurchasedSku.contentEquals(oneTimeDiscountSku)){
                binding.tvExpriedDate.visibility = View.GONE
            }
            else{
                // If the purchase time is 0 or less, or the SKU is empty, no date is computed and
                // the default text from above stays.
                if (lastPurchasedTime > 0 && lastPurchasedSku.isNotEmpty()) {
                    // The subscription length is approximated as a fixed span: 30 days is
                    // 2,592,000,000 ms and 365 days is 31,536,000,000 ms.
                    val durationDays = when(lastPurchasedSku){
                        monthlySku -> TimeUnit.DAYS.toMillis(30)
                        yearlySku -> TimeUnit.DAYS.toMillis(365)
                        else -> -1L
                    }
                    // The expiry is the stored epoch-millisecond time plus the span. For example,
                    // a monthly purchase at 1,000,000,000,000 ms gives 1,002,592,000,000 ms.
                    val expiry = Date(lastPurchasedTime + durationDays)
                    // The date is rendered in the device locale's medium format and inserted into
                    // the pro_expire_time_format string.
                    binding.tvExpriedDate.text = String.format(getString(R.string.pro_expire_time_format),
                        DateFormat.getMediumDateFormat(this).format(expiry))
                }
            }
        }


    }
    /**
     * Visually selects one plan by its index in the shared list order: that radio button is
     * checked and that card is tinted, while all others are cleared. For example, selectedIndex 1
     * checks radioSubYear, tints cardViewYearSubs and resets the month and one-time pairs. An
     * index outside 0 to 2 clears every pair.
     */
    fun updateSelection(selectedIndex: Int, radioButtons: List<RadioButton>, cardViews: List<CardView>) {
        radioButtons.forEachIndexed { index, rb ->
            rb.isChecked = index == selectedIndex
        }
        cardViews.forEachIndexed { index, cardView ->
            if (index == selectedIndex) {
                cardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.grey700))
            } else {
                // Colour int 0 is fully transparent, which removes the highlight from cards that
                // are not selected.
                cardView.setCardBackgroundColor(0)
            }
        }
    }
}
