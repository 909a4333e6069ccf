/*
 * Shows a flat list of header and theme rows and marks the theme whose id matches the selected
 * one. Tapping an unselected theme calls onItemClick, and tapping the selected one calls
 * onItemUnClick. Each theme row also has menu and preview buttons. submitList and setSelected both
 * redraw every row, since the adapter keeps no diff or stable ids.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldafen.fakecall.prankfriend.R
import model.DeviceTheme

class ThemesAdapter(
    context: Context,
    private val onItemClick: (DeviceTheme) -> Unit,
    private val onItemUnClick: () -> Unit,
    private val onItemMenuClick: (View, DeviceTheme) -> Unit,
    private val onItemPreviewClick: (DeviceTheme) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private var items: List<ThemeListItem> = emptyList()
    /**
     * Only the id is kept. A theme with the same id stays marked after the list is replaced.
     */
    private var selectedId: String? = null

    fun submitList(list: List<ThemeListItem>) {
        items = list
        notifyDataSetChanged()
    }

    fun setSelected(theme: DeviceTheme?) {
        selectedId = theme?.id
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * View type 0 is a header and 1 is a theme. onCreateViewHolder picks the layout by the same
     * numbers.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is ThemeListItem.Header) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.item_device_theme_header else R.layout.item_device_theme
        return object : RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is ThemeListItem.Header -> view.findViewById<TextView>(R.id.tvThemeHeader).text = item.title
            is ThemeListItem.Theme -> {
                val theme = item.theme
                val selected = theme.id == selectedId
                view.findViewById<TextView>(R.id.tvThemeName).text = theme.name
                view.findViewById<View>(R.id.ivThemeSelected).visibility = if (selected) View.VISIBLE else View.GONE
                // The click uses the selection as it was at bind time. That stays current because
                // every selection change rebinds all rows.
                view.setOnClickListener { if (selected) onItemUnClick() else onItemClick(theme) }
                view.findViewById<View>(R.id.btnThemeMenu).setOnClickListener { onItemMenuClick(it, theme) }
                view.findViewById<View>(R.id.btnThemePreview).setOnClickListener { onItemPreviewClick(theme) }
            }
        }
    }
}
