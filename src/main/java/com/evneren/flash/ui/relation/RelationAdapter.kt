/*
 * Binds AnchorUser items into MultiType list rows that show an avatar, a nickname and a follow
 * button whose label and flags reflect the follow state. onCreateViewHolder attaches one listener
 * to the button and one to the row. onBindViewHolder stores the bound user in both views' tags,
 * and the listeners read it back on click and pass the view and user to the matching constructor
 * callback.
 */
package com.evneren.flash.ui.relation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evneren.flash.R
import com.evneren.flash.model.user.AnchorUser
import kotlinx.android.synthetic.main.item_follow_user_list.*

class RelationAdapter(
    private val followBtnClickListener: (View, AnchorUser) -> Unit,
    private val itemClickListener: (View, AnchorUser) -> Unit
) : com.drakeet.multitype.ItemViewBinder<AnchorUser, AnchorViewHolder>() {

    override fun onBindViewHolder(holder: AnchorViewHolder, item: AnchorUser) {
        val user = item
        // The user's own row has no follow button. The other branch resets VISIBLE because holders
        // are reused across rows.
        if (user.isCurrentUser) {
            holder.followButton.visibility = View.GONE
        } else {
            holder.followButton.visibility = View.VISIBLE
            // States 0 and 1 are settled and clickable. States 2 and -1 are in flight and
            // disabled, so repeated taps cannot start another request. Any other value leaves the
            // button as the previous bind left it.
            when (user.isFollowed) {
                0 -> {
                    holder.followButton.text = "关注"
                    holder.followButton.isSelected = false
                    holder.followButton.isEnabled = true
                }
                1 -> {
                    holder.followButton.text = "已关注"
                    holder.followButton.isSelected = true
                    holder.followButton.isEnabled = true
                }
                2 -> {
                    holder.followButton.text = "关注中…"
                    holder.followButton.isSelected = false
                    holder.followButton.isEnabled = false
                }
                -1 -> {
                    holder.followButton.text = "取消中…"
                    holder.followButton.isSelected = true
                    holder.followButton.isEnabled = false
                }
            }
        }
        // Both tags are read back by the click listeners. They are set on every bind so that a
        // recycled row reports its current user.
        holder.itemView.tag = user
        holder.avatarView.avatarUrl = user.avatar
        // For example, isLiveAnchor 1 with isAnchorBan 1 shows no live badge.
        holder.avatarView.liveAnchor =
            user.isLiveAnchor == 1 && user.isAnchorBan == 0
        // The null check short-circuits, so the !! only runs when anchorInfo exists.
        holder.avatarView.liveOnline =
            user.anchorInfo != null && user.anchorInfo!!.isOnline == 1
        holder.userNameView.text = user.nickname
        holder.followButton.tag = user
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): AnchorViewHolder {
        val view =
            inflater.inflate(R.layout.item_follow_user_list, parent, false)
        val holder =
            AnchorViewHolder(view)
        // Listeners are created once per holder, not once per bind, and find the current item
        // through the view tags.
        holder.followButton.setOnClickListener(FollowClickListener(
            this
        ))
        holder.itemView.setOnClickListener(ItemClickListener(
            this
        ))
        return holder
    }

    class FollowClickListener(private val adapter: RelationAdapter) :
        View.OnClickListener {

        override fun onClick(view: View) {
            // The tag is set in onBindViewHolder; the cast throws if the view was never bound.
            val data =
                view.tag as AnchorUser
            adapter.followBtnClickListener(view, data)
        }
    }

    class ItemClickListener(private val adapter: RelationAdapter) :
        View.OnClickListener {

        override fun onClick(view: View) {
            val data =
                view.tag as AnchorUser
            adapter.itemClickListener(view, data)
        }
    }
}
