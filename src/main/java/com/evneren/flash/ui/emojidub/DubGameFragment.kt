package com.evneren.flash.ui.emojidub

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.evneren.flash.R
import com.evneren.flash.model.emojidub.DubMember
import com.evneren.flash.ui.base.ViewModelSupportFragment
import kotlinx.android.synthetic.main.fragment_emoji_dub_game.*
import kotlinx.android.synthetic.main.item_emoji_dub_member.view.*

/**
 * The dub game room inside DubGameActivity. It shares the activity's DubGameViewModel and shows
 * what gameState says: loading (-2) or its error (-3, with a retry), waiting for the game (-1), a
 * new emoji (0), the grab button (1), someone else dubbing (2), the own grab getting ready (3),
 * the own recording with its progress and a stop button (4), the turn's dub playing with like and
 * trample buttons (5), the game's end (6); at 7 the game is over and the room is left.
 * The members sit in two rows around the emoji: those who entered are shown full, the one whose
 * dub is playing is marked.
 */
class DubGameFragment : ViewModelSupportFragment() {

    lateinit var viewModel: DubGameViewModel

    private val members = mutableListOf<DubMember>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = provideActivityViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_emoji_dub_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        retryButton.setOnClickListener { viewModel.loadRoom(viewModel.roomId) }
        grabButton.setOnClickListener {
            grabButton.isEnabled = false
            viewModel.grab()
        }
        stopRecordButton.setOnClickListener { viewModel.dubRecorder.stopRecord() }
        likeButton.setOnClickListener { viewModel.giveLike() }
        trampleButton.setOnClickListener { viewModel.stepOn() }

        viewModel.titleImage.observe(viewLifecycleOwner, Observer { url ->
            Glide.with(titleImageView).load(url).into(titleImageView)
        })
        viewModel.networkTip.observe(viewLifecycleOwner, Observer { tip ->
            networkTipView.text = tip
            networkTipView.visibility = if (tip.isNullOrEmpty()) View.GONE else View.VISIBLE
        })
        viewModel.firstHalfMembers.observe(viewLifecycleOwner, Observer { list ->
            showMembers(firstHalfMemberLayout, list)
        })
        viewModel.secondHalfMembers.observe(viewLifecycleOwner, Observer { list ->
            showMembers(secondHalfMemberLayout, list)
        })
        viewModel.enteredUserIds.observe(viewLifecycleOwner, Observer { ids ->
            members.forEach { if (ids.contains(it.userId)) it.isEnter = 1 }
            updateMembers()
        })
        viewModel.grabbingUid.observe(viewLifecycleOwner, Observer { updateMembers() })
        viewModel.gameState.observe(viewLifecycleOwner, Observer { state -> showGameState(state) })
        viewModel.recordingVolume.observe(viewLifecycleOwner, Observer { progress ->
            recordProgressBar.progress = (progress * 100).toInt()
        })
        viewModel.likeNum.observe(viewLifecycleOwner, Observer { n ->
            likeNumView.text = if (n > 0) "+$n" else ""
        })
        viewModel.trampleNum.observe(viewLifecycleOwner, Observer { n ->
            trampleNumView.text = if (n > 0) "+$n" else ""
        })
    }

    private fun showGameState(state: Int) {
        retryButton.visibility = if (state == -3) View.VISIBLE else View.GONE
        grabButton.visibility = if (state == 1) View.VISIBLE else View.GONE
        grabButton.isEnabled = true
        recordLayout.visibility = if (state == 4) View.VISIBLE else View.GONE
        likeLayout.visibility = if (state == 5) View.VISIBLE else View.GONE
        if (state == 4) {
            recordProgressBar.progress = 0
        }
        gameStateView.text = when (state) {
            -3 -> "房间加载失败"
            -2 -> "正在进入房间…"
            -1 -> "等待其他玩家进入…"
            0 -> "新的表情来了，准备抢配音"
            1 -> "快抢！"
            2 -> "${nicknameOf(viewModel.status.uid)}正在配音"
            3 -> "抢到了，准备配音"
            4 -> "配音中…"
            5 -> "${nicknameOf(viewModel.status.uid)}的配音"
            6 -> "游戏结束"
            else -> ""
        }
        if (state == 7) {
            // The game is over: leave the room, the activity itself ignores back.
            requireActivity().finish()
        }
    }

    private fun nicknameOf(uid: String?): String {
        return members.firstOrNull { it.userId == uid }?.nickname ?: ""
    }

    private fun showMembers(layout: LinearLayout, list: List<DubMember>) {
        // Each row is rebuilt from its half; the other half's members stay in the list.
        members.removeAll { member -> layout.findViewWithTag<View>(member.userId) != null }
        layout.removeAllViews()
        list.forEach { member ->
            members.add(member)
            val item = layoutInflater.inflate(R.layout.item_emoji_dub_member, layout, false)
            item.tag = member.userId
            item.memberNameView.text = member.nickname
            Glide.with(item.memberAvatarView).load(member.avatar).circleCrop().into(item.memberAvatarView)
            layout.addView(item)
        }
        updateMembers()
    }

    private fun updateMembers() {
        val grabbingUid = viewModel.grabbingUid.value
        members.forEach { member ->
            val item = view?.findViewWithTag<View>(member.userId) ?: return@forEach
            item.alpha = if (member.isEnter == 1) 1f else 0.4f
            item.setBackgroundColor(if (member.userId == grabbingUid) 0xFFFFC107.toInt() else 0)
        }
    }
}
