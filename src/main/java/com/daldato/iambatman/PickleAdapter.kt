/*
 * Shows a list of SoundTrack entries in a RecyclerView. The first twelve positions are drawn as
 * sound rows, and any later position is drawn as a "more" row. setList replaces the data and
 * clears all selections. clickListener must be called before any row is tapped, because every
 * click handler forwards to the stored OnListClick through !!. Tapping a sound row records it as
 * selectedItem and redraws the list so that row's name turns bold. Tapping the row's image,
 * long-pressing the row or tapping a "more" row instead forwards a ringtone, share or rate request
 * with the row position.
 */
package com.daldato.iambatman

import android.graphics.Typeface
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class PickleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Position of the last tapped sound row, whose name is drawn in bold. After setList it is -1,
     * so no row is bold.
     */
    private var selectedItem: Int = 0

    private var selectedRingTone = -1
    private var selectedNotification = -1
    private var onListClick: OnListClick? = null
    private var data: ArrayList<SoundTrack>? = null

    /**
     * The data may be null here, but getItemCount and onBindViewHolder dereference it with !!. A
     * non-null list must therefore be set before the RecyclerView lays out.
     */
    fun setList(data: ArrayList<SoundTrack>?) {
        this.data = data
        selectedItem = -1
        selectedRingTone = -1
        selectedNotification = -1
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Positions 0 through 11 get type 0 and become sound rows. For example, position 12 gets
        // type 1 and is inflated as a "more" row.
        return if (position < 0 || 11 < position) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.item_sound_track, parent, false)
                holder = MyViewHolder(view)
            }
            1 -> {
                val viewMore = inflater.inflate(R.layout.item_sound_more, parent, false)
                holder = HolderMoreSoon(viewMore)
            }
        }
        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is read for both view types, so the list needs an entry for every position,
        // including positions shown as "more" rows.
        val correctItem = data!![position]

        if (holder is PickleAdapter.MyViewHolder) {
            holder.appCompatTextView.text = correctItem.name
            if (getItemCount() - position == 0)
            else if (position == selectedItem) {
                holder.appCompatTextView.setTypeface(null, Typeface.BOLD)
            } else {
                holder.appCompatTextView.setTypeface(null, Typeface.NORMAL)
            }
        } else if (holder is PickleAdapter.HolderMoreSoon) {

        }
    }


    fun clickListener(onListClick: OnListClick) {
        this.onListClick = onListClick
    }

    override fun getItemCount(): Int {
        return data!!.size
    }


    /**
     * When ringtone is true the ring-tone selection is set, otherwise the notification selection.
     * Then all rows are redrawn.
     */
    fun setRingTone(selectedItem: Int, ringtone: Boolean) {
        if (ringtone) {
            selectedRingTone = selectedItem
        } else selectedNotification = selectedItem
        notifyItemChanged(selectedItem)
        notifyDataSetChanged()
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal val checkImage: AppCompatImageView
        internal val appCompatTextView: AppCompatTextView
        private val fullView: View

        init {
            fullView = itemView.findViewById(R.id.item_main_continer)
            fullView.setOnClickListener(this)
            checkImage = itemView.findViewById(R.id.item_main_image)
            // adapterPosition is read when the click happens, so the callback gets the row's
            // current position rather than its position when the holder was created.
            checkImage.setOnClickListener { onListClick!!.onRingTone(adapterPosition) }
            // Returning true consumes the long press, so the ordinary click handler does not also
            // fire.
            fullView.setOnLongClickListener { onListClick!!.onShare(adapterPosition); true }
            appCompatTextView = itemView.findViewById(R.id.item_main_name)
            appCompatTextView.setGravity(Gravity.START)
            itemView.setOnClickListener(this)
        }


        override fun onClick(v: View) {
            // selectedItem is updated before the notify calls, so the rebind sees the new value
            // and bolds only this row.
            selectedItem = adapterPosition
            onListClick!!.onClick(v, selectedItem)
            notifyItemChanged(selectedItem)
            notifyDataSetChanged()
        }
    }

    inner class HolderMoreSoon(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            onListClick!!.onRate()
        }
    }
}
