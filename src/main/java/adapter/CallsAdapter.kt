/*
 * Pages the stored calls into a list. Each row shows the caller's name, number and when the call
 * rings, with recall and menu buttons that report back through the callbacks. An item whose id
 * equals REPORT_ROW_ID is drawn instead as a report row whose button calls onReport. The diff
 * treats rows as the same item when their ids match and as unchanged only when the whole items are
 * equal.
 */
package adapter

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.beldafen.fakecall.prankfriend.R
import model.CallInfo

class CallsAdapter(
    private val context: Context,
    private val onItemMenu: (View, CallInfo) -> Unit,
    private val onReport: () -> Unit,
    private val onRecall: (CallInfo) -> Unit
) : PagingDataAdapter<CallInfo, RecyclerView.ViewHolder>(DIFF) {

    companion object {
        // Id of the report row that follows the stored calls.
        const val REPORT_ROW_ID = -1L
        private const val TYPE_CALL = 0
        private const val TYPE_REPORT = 1

        private val DIFF = object : DiffUtil.ItemCallback<CallInfo>() {
            override fun areItemsTheSame(oldItem: CallInfo, newItem: CallInfo) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: CallInfo, newItem: CallInfo) = oldItem == newItem
        }
    }

    class CallViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvCallName)
        val tvNumber: TextView = view.findViewById(R.id.tvCallNumber)
        val tvTime: TextView = view.findViewById(R.id.tvCallTime)
        val btnRecall: View = view.findViewById(R.id.btnRecall)
        val btnMenu: View = view.findViewById(R.id.btnCallMenu)
    }

    class ReportViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * peek reads the item without making the pager load around that position. A not-yet-loaded
     * placeholder (null) is typed as a call row.
     */
    override fun getItemViewType(position: Int): Int =
        if (peek(position)?.id == REPORT_ROW_ID) TYPE_REPORT else TYPE_CALL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == TYPE_REPORT) {
            ReportViewHolder(inflater.inflate(R.layout.item_call_report, parent, false)).also {
                // The report button's listener is set once at creation, since it needs no item
                // data.
                it.itemView.findViewById<View>(R.id.btnReport).setOnClickListener { onReport() }
            }
        } else {
            CallViewHolder(inflater.inflate(R.layout.item_scheduled_call, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Placeholders and the report row get nothing bound.
        val call = getItem(position) ?: return
        if (holder !is CallViewHolder) return
        holder.tvName.text = call.name.ifBlank { call.number }
        holder.tvNumber.text = call.number
        // The time shown is when the call rings: the scheduled time plus its delay, relative to
        // now in whole minutes. For example, scheduled now with a 300000 ms delay reads as five
        // minutes from now.
        holder.tvTime.text = DateUtils.getRelativeTimeSpanString(
            call.scheduledAt + call.delayMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
        )
        // Listeners are set again on every bind because a holder is reused for other calls.
        holder.btnMenu.setOnClickListener { onItemMenu(it, call) }
        holder.btnRecall.setOnClickListener { onRecall(call) }
    }
}
