/*
 * Shows the stored fake calls as a paged list and lets the user act on each one. onViewCreated
 * builds a CallsAdapter with three callbacks, attaches it to the RecyclerView, and adds a
 * load-state listener that switches between the list and the empty-state views. It then starts
 * collecting callViewModel.pagingFlow into the adapter. Each row's popup menu leads to shortcut
 * creation, sharing, editing or deletion; the shortcut helpers share buildShortcut, which passes
 * the call id to ShortcutHandlerActivity. The options menu is turned on in onResumeEvent and off
 * in onPause, and its delete-all item asks for confirmation first.
 */
package com.beldafen.fakecall.prankfriend.ui.fragment

import adapter.CallsAdapter
import decoration.DividerDecoration
import analytics.logScreenView
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldafen.fakecall.prankfriend.R
import com.beldafen.fakecall.prankfriend.ui.activity.MainActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.tools.fakecall.core.common.BaseFakeCallApp
import com.tools.fakecall.core.ui.activity.ShortcutHandlerActivity
import com.tools.fakecall.core.ui.fragment.BaseFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import model.CallInfo
import viewmodel.CallViewModel
import viewmodel.ScheduleViewModel

class ScheduleFragment : BaseFragment() {


    companion object{
        /**
         * Passed to addLauncherShortcut as the position for calls started from the item menu.
         */
        private const val defaultPosition = 0
    }

    /**
     * callViewModel is scoped to this fragment, while scheduleViewModel is scoped to the activity,
     * so urlLiveData holds whatever value the activity's other screens set.
     */
    private val callViewModel : CallViewModel by viewModels()
    private val scheduleViewModel : ScheduleViewModel by activityViewModels()
    /**
     * Assigned in onViewCreated; onResumeEvent uses it, so reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callsAdapter: CallsAdapter

 

    /**
     * Turns the options menu back on, which undoes onPause. It also rebinds every row and
     * schedules a screen-view log.
     */
    override fun onResumeEvent() {
        setHasOptionsMenu(true)
        callsAdapter.notifyDataSetChanged()


        // The block only runs while the view lifecycle is resumed, so the log comes 3000 ms after
        // resume at the earliest. The job is kept in the inherited job property.
        job = viewLifecycleOwner.lifecycleScope.launchWhenResumed  {
            delay(3000)
            logScreenView("ScheduleFragment", "ScheduleFragment")
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_shedule, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_schedule, container, false)
    }

    /**
     * Returns true for every item, not only delete-all, so every selection is treated as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.action_delete_all) {


            MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.delete_all))
                .setMessage(getString(R.string.delete_all_desc))
                .setPositiveButton(R.string.delete){_, _ ->
                    callViewModel.deleteAllCalls()
                }
                .setNegativeButton(R.string.cancel){_, _ ->

                }
                .show()

        }

        return true
    }

    override fun onPause() {
        // Removes the options menu while the fragment is off screen; onResumeEvent restores it.
        setHasOptionsMenu(false)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.debug("startupTime onViewCreated")
        // The adapter takes three callbacks in order: a per-row menu given the anchor view and
        // call, a no-argument action, and one given a call to copy.
        callsAdapter = CallsAdapter(requireContext(), {v, callInfo ->

            val popupMenu = PopupMenu(requireActivity(), v)
            popupMenu.inflate(R.menu.menu_fake_call_item)
            // Menu items are addressed by position, so this depends on the item order in
            // menu_fake_call_item. The first item is shown only on API 26+, and the second only on
            // API 25+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                popupMenu.menu.getItem(0).isVisible = true
            } else {
                popupMenu.menu.getItem(0).isVisible = false
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                popupMenu.menu.getItem(1).isVisible = true
            } else {
                popupMenu.menu.getItem(1).isVisible = false
            }
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_auto_cancel_call -> pinShortcut(callInfo)
                    // The launcher shortcut always gets rank defaultPosition (0), so every new one
                    // asks for the top slot.
                    R.id.action_fake_incoming_call -> addLauncherShortcut(callInfo ,defaultPosition)
                    R.id.action_share_call -> shareCall(callInfo = callInfo)
                    R.id.action_edit_call -> editCall(callInfo)
                    R.id.action_delete_call -> {
                        deleteCall( callInfo)
                    }
                }
                true
            }
            // PopupMenu does not draw item icons, so its menu is shown through MenuPopupHelper
            // with setForceShowIcon. This needs the menu to be an appcompat MenuBuilder.
            val menuHelper = MenuPopupHelper(
                requireContext(),
                popupMenu.menu as MenuBuilder,
                v
            )
            menuHelper.setForceShowIcon(true)
            menuHelper.show()

        },{

            // A null or blank URL offers an error-report dialog that calls
            // BaseFakeCallApp.sendReport. Any other value is opened with ACTION_VIEW.
            if(scheduleViewModel.urlLiveData.value.isNullOrBlank()){
                val baseApp = requireActivity().application as BaseFakeCallApp
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getString(R.string.report_error))
                    .setMessage(getString(R.string.report_error_desc))
                    .setPositiveButton(getString(R.string.report)){_, _ ->
                            baseApp.sendReport()
                    }
                    .setNegativeButton(R.string.no_thanks){_, _ ->

                    }
                    .show()
            }else{
                // The value is read again here; if it became null since the check, nothing is
                // opened.
                scheduleViewModel.urlLiveData.value?.let {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(it)
                    startActivity(intent)
                }

            }

        },{

              // Re-create the call as a new, unsaved entry
              val callInfo = CallInfo(
                    name = it.name,
                    number = it.number,
                    photoUri = it.photoUri,
                    voiceUri = it.voiceUri,
                    image = it.image,
                    message = it.message,
                    vibrate = it.vibrate,
                    speaker = it.speaker,
                  note = it.note
                )
            (requireActivity() as MainActivity).launchRequest(callInfo)



        })


        // Fetched once; the same drawable is used by the divider decoration.
        val dividerDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.list_divider)!!

        // If the layout has no recyclerView, the setup is skipped without error.
        requireView().findViewById<RecyclerView?>(R.id.recyclerView)
            ?.apply {


                layoutManager = LinearLayoutManager(requireContext())
                setHasFixedSize(true)
                adapter = callsAdapter
                addItemDecoration(
                    DividerDecoration(dividerDrawable)
                )

        }




        // Runs after each refresh finishes. For example, 0 items makes emptyViews VISIBLE and the
        // list GONE, and 3 items does the reverse. The view is read through view?, so a callback
        // that arrives after the view is gone changes nothing.
        callsAdapter.addLoadStateListener {
            if(it.refresh is LoadState.NotLoading){
                this@ScheduleFragment.view?.findViewById<Group?>(R.id.emptyViews)?.apply {
                    visibility = if(callsAdapter.itemCount == 0){
                        View.VISIBLE
                    }else{
                        View.GONE
                    }

                }

                this@ScheduleFragment.view?.findViewById<RecyclerView?>(R.id.recyclerView)?.apply {

                    visibility = if(callsAdapter.itemCount == 0){
                        View.GONE
                    }else{
                        View.VISIBLE
                    }

                }
            }

        }

        // Collection starts after the load-state listener is added, so the listener sees every load.
        viewLifecycleOwner.lifecycleScope.launch {


            // collectLatest cancels an unfinished submitData when newer PagingData arrives.
            // Because it is scoped to viewLifecycleOwner, collection stops when the view is
            // destroyed.
            callViewModel.pagingFlow.collectLatest{
                Logger.debug("SubmitData to recyclerView")
                callsAdapter.submitData(it)
            }
        }

        requireView().findViewById<MaterialButton?>(R.id.btnScheduleCallNow)
            ?.setOnClickListener {


                // Starts a new call with the fixed text "caller" and "number". With as?, the click
                // does nothing if the host activity is not MainActivity.
                val callInfo = CallInfo(
                    name = "caller",
                    number = "number",
                )
                (requireActivity() as? MainActivity)?.launchRequest(callInfo)
            }

    }

    /**
     * The label falls back from name to number to the app name. For example, a blank name with
     * number "123" gives "123", and blank values for both give app_name. The intent carries the
     * call id and whether the shortcut is pinned.
     */
    private fun buildShortcut(callInfo: CallInfo, pinned: Boolean, id: String): ShortcutInfoCompat.Builder {
        val intent = Intent(requireContext(), ShortcutHandlerActivity::class.java)
            .setAction(Intent.ACTION_VIEW)
            .putExtra("shortcut_call_info_id", callInfo.id)
            .putExtra("is_pinned_shortcut", pinned)
        return ShortcutInfoCompat.Builder(requireContext(), id)
            .setShortLabel(callInfo.name.ifBlank { callInfo.number }.ifBlank { getString(R.string.app_name) })
            .setIcon(IconCompat.createWithResource(requireContext(), R.drawable.ic_list_shortcut))
            .setIntent(intent)
    }

    // Pins a home-screen shortcut that starts this call (API 26+).
    private fun pinShortcut(callInfo: CallInfo) {
        // The "pinned_call_" and "call_" id prefixes keep the two kinds of shortcut separate.
        // Asking again for the same call reuses the same id.
        val shortcut = buildShortcut(callInfo, true, "pinned_call_${callInfo.id}").build()
        // requestPinShortcut returns false when the launcher cannot pin; only then is the toast
        // shown. The null callback means no result is reported back.
        if (!ShortcutManagerCompat.requestPinShortcut(requireContext(), shortcut, null)) {
            Toast.makeText(requireContext(), R.string.operation_not_supported_on_your_device, Toast.LENGTH_SHORT).show()
        }
    }

    // Adds a launcher (long-press) shortcut that starts this call (API 25+).
    private fun addLauncherShortcut(callInfo: CallInfo, position: Int) {
        val shortcut = buildShortcut(callInfo, false, "call_${callInfo.id}")
            .setRank(position)
            .build()
        // Pushing an id that already exists updates that shortcut. The success toast is shown
        // without checking any result.
        ShortcutManagerCompat.pushDynamicShortcut(requireContext(), shortcut)
        Toast.makeText(requireContext(), R.string.shortcut_created, Toast.LENGTH_SHORT).show()
    }

    private fun shareCall(callInfo: CallInfo) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // trim drops the joining space when either part is empty. For example, name "" with number
        // "123" gives "123".
        intent.putExtra(Intent.EXTRA_TEXT, "${callInfo.name} ${callInfo.number}".trim())
        // A chooser with a null title is shown, so the user picks the app to share with.
        startActivity(Intent.createChooser(intent, null))
    }

    // Opens the stored call again for a new time; it keeps its id, so saving updates it.
    private fun editCall(callInfo: CallInfo) {
        (requireActivity() as MainActivity).launchRequest(callInfo)
    }

    /**
     * Unlike delete-all, a single call is deleted at once, with no confirmation dialog.
     */
    private fun deleteCall(callInfo: CallInfo) {
        callViewModel.deleteCall(callInfo)
    }




}
