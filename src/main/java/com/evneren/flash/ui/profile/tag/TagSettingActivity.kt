/*
 * Screen for editing the user's tags, with a recommended list, a flex row of chosen tags plus an
 * input field, and a save button. Views observe TagEditViewModel LiveData and forward clicks and
 * typed text to it; the view model holds the tag list, remaining count, paging and save state.
 * Recommended clicks, the IME action and save with text all go through addTag. Every tags emission
 * rebuilds the chosen row, refreshes selection marks and clears the input. onContentChanged runs
 * inside setContentView, so the recommend list is set up before any observer is registered.
 */
package com.evneren.flash.ui.profile.tag

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.iterator
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.FlexWrap
import com.evneren.flash.R
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.model.UserTag
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil
import com.drakeet.multitype.MultiTypeAdapter

@BiPage(displayEvent = "disp_009", quitEvent = "quit_009")
class TagSettingActivity : BaseActivity() {

    private lateinit var viewModel: TagEditViewModel
    /**
     * Created in onCreate, and every use is null-safe.
     */
    private var loadingDialog:LoadingDialog? =null
    //推荐标签点击：添加标签
    private val tagClickListener = View.OnClickListener {
        // Relies on UserTagAdapter having set the UserTag as the clicked view's tag. Recommended
        // tags pass their own id, while typed tags pass 0.
        val tag = it.tag as UserTag
        viewModel.addTag(tag.title, tag.id)
        BiUtil.trackClick(eventName = "click_092", view = it, value = arrayOf<Any>(tag.id.toString()))
    }
    /**
     * Uses tagClickListener, which declaration order guarantees is already initialized.
     */
    private val userTagAdapter = UserTagAdapter(tagClickListener)
    private val recommendAdapter = MultiTypeAdapter()
    private lateinit var rotationAnimation:Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the observe calls below, which all read viewModel.
        viewModel = ViewModelProviders.of(this,viewModelProviderFactory)[TagEditViewModel::class.java]
        // Triggers onContentChanged, which registers the item binder and configures the recommend
        // list.
        setContentView(R.layout.activity_tag_setting)
        loadingDialog = LoadingDialog(this).apply {
            with(LoadingDialog) { showDelayed() }
        }
        // Spins once per 400 ms and repeats until the loading observer calls clearAnimation.
        rotationAnimation = AnimationUtils.loadAnimation(this,R.anim.refresh_rotate).apply {
            fillBefore = true
            repeatCount = Animation.INFINITE
            duration = 400L
        }
        viewModel.saveState.observe(this, Observer {
            // Code 1 shows the dialog, 2 closes the screen after dismissing it, and any other
            // value only dismisses it.
            when(it){
                1 -> {
                    loadingDialog?.show()
                }
                2 -> {
                    loadingDialog?.dismiss()
                    finish()
                }
                else ->{
                    loadingDialog?.dismiss()
                }
            }
        })
        viewModel.remainingCount.observe(this, RemainCountObserver(this))
        viewModel.pagedTags.observe(this, Observer { result->
            //设置用户推荐标签列表
            setRecommendTags(result)
        })
        // Each emission is the full list of chosen tags.
        viewModel.tags.observe(this, Observer { result->
            loadingDialog?.dismiss()
            //设置用户已选列表
            setUserTags(result)
            //更新用户已选列表
            userTagAdapter.selectedTags.clear()
            // The set is replaced as a whole, so removed tags stop showing as selected in the
            // recommended grid.
            userTagAdapter.selectedTags.addAll(result)
            //在推荐列表中也更新选中提示
            recommendAdapter.notifyDataSetChanged()
            //清空标签输入状态
            findViewById<EditText>(R.id.tagInputView).setText("")
        })
        viewModel.loading.observe(this, Observer { loading->
            if(loading){
                findViewById<ImageView>(R.id.refreshIcon).startAnimation(rotationAnimation)
            }else{
                findViewById<ImageView>(R.id.refreshIcon).clearAnimation()
            }
        })
        viewModel.hasMore.observe(this, Observer {
            findViewById<ImageView>(R.id.refreshIcon).visibility = if(it) View.VISIBLE else View.GONE
            // The text button mirrors the icon, so both hide when there are no more pages.
            findViewById<TextView>(R.id.refreshBtn).visibility = findViewById<ImageView>(R.id.refreshIcon).visibility
        })
        findViewById<EditText>(R.id.tagInputView).apply {
            // Replaces any filters set in the layout.
            filters = arrayOf(MaxLengthFilter())
            // A hardware Enter calls this for both down and up. Only ACTION_DOWN continues, so one
            // press adds one tag.
            setOnEditorActionListener { v, actionId, event ->
                if(event != null && event.action != KeyEvent.ACTION_DOWN){
                    return@setOnEditorActionListener false
                }
                // Accepts an IME action equal to the field's imeOptions or a hardware Enter key.
                if(actionId == findViewById<EditText>(R.id.tagInputView).imeOptions || event?.keyCode == KeyEvent.KEYCODE_ENTER){
                    viewModel.addTag(v.text.toString(), 0)
                    return@setOnEditorActionListener true
                }
                false
            }
            addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(text: Editable?) {
                    // Empty input loses its background and padding, so no box is drawn in the
                    // chosen-tags row.
                    if(text == null || text.isEmpty()){
                        findViewById<EditText>(R.id.tagInputView).setBackgroundResource(0)
                        findViewById<EditText>(R.id.tagInputView).setPadding(0,0,0,0)
                    }else{
                        findViewById<EditText>(R.id.tagInputView).setBackgroundResource(R.drawable.bg_user_tag_input)
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
        }
        findViewById<TextView>(R.id.refreshBtn).setOnClickListener {
            // The loading and hasMore observers update the icon as the next page loads.
            viewModel.loadPage()
        }
        findViewById<TextView>(R.id.btnSave).setOnClickListener { v->
            BiUtil.trackClick(eventName = "click_093", view = v)
            val inputView = findViewById<EditText>(R.id.tagInputView)
            // Non-blank text is first added as a tag, with addingTag set, instead of saving at
            // once. Blank text saves the current list.
            if(!inputView.text.isBlank()){
                val text = inputView.text.toString()
                viewModel.addingTag = true
                viewModel.addTag(text, 0)
            }else{
                viewModel.saveTags()
            }
        }
    }

    override val key: String
        get() = "interest"
    override val value: String
        get() = "105"

    override fun onContentChanged() {
        super.onContentChanged()
        // Runs inside setContentView before onCreate registers observers, so items from pagedTags
        // have a binder.
        recommendAdapter.register(UserTag::class.java,userTagAdapter)
        findViewById<RecyclerView>(R.id.recommendTagsList).apply {
            adapter = recommendAdapter
            val layoutManager = FlexboxLayoutManager(this@TagSettingActivity).apply {
                // Wrapping lets the tags flow onto several lines.
                flexWrap = FlexWrap.WRAP
            }
            setLayoutManager(layoutManager)
            //设置item间距
            addItemDecoration(object :RecyclerView.ItemDecoration(){
                private val mVSpace =  resources.getDimensionPixelOffset(R.dimen.recomend_tags_vertical_space)//上下间距
                private val mHSpace =  resources.getDimensionPixelOffset(R.dimen.recomend_tags_horizontal_space)//左右间距
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Each side gets half the spacing. With mHSpace 20, neighbours sit 10 + 10 =
                    // 20 px apart and the list edges get 10.
                    outRect[mHSpace/2,mVSpace/2,mHSpace/2] = mVSpace/2
                }
            })
        }
    }

    override fun onBackPressed() {
        BiUtil.trackClick(eventName = "click_094",elementId = R.id.btnBack)
        super.onBackPressed()
    }

    /**
     * Diffs the chosen-tag row against result instead of rebuilding it. Unselected views are
     * removed, kept views stay in place, and only new tags are inflated; membership follows
     * UserTag equality. For example, with row [A, B, input] and result [B, C], A is removed and C
     * is inserted at childCount - 1, giving [B, C, input].
     */
    private fun setUserTags(result: List<UserTag>) {
        val remains = mutableSetOf<UserTag>()
        val tags = result.toSet()
        val container = findViewById<FlexboxLayout>(R.id.userTagsLayout)
        // The core-ktx ViewGroup iterator supports remove, which detaches the child and keeps the
        // index in step.
        val it = container.iterator()
        while (it.hasNext()){
            val view = it.next()
            val tag = view.tag
            // The input view is never removed, whatever its tag.
            if(view == findViewById<TextView>(R.id.tagInputView)) continue
            if(tag !is UserTag) continue
            if(!tags.contains(tag)){
                //移除不再选择的标签
                it.remove()
                continue
            }
            //记录仍然保留的标签
            remains.add(tag)
        }
        result.forEach { tag->
            //仅添加新增的标签
            if(!remains.contains(tag)){
                // Index childCount - 1 places each new tag before the current last child, so that
                // child stays at the end.
                findViewById<FlexboxLayout>(R.id.userTagsLayout).addView(
                    LayoutInflater.from(this)
                        .inflate(R.layout.view_user_tag_edit, findViewById<FlexboxLayout>(R.id.userTagsLayout), false)
                        .apply {
                            setTag(tag)
                            findViewById<TextView>(R.id.tagTextView).apply {
                                setText(tag.title)
                            }
                            findViewById<View>(R.id.btnRemoveTag).apply {
                                setTag(tag)
                                // RemoveTagListener reads the tag from this button, not from the
                                // row.
                                setOnClickListener(RemoveTagListener(this@TagSettingActivity))
                            }
                        }, findViewById<FlexboxLayout>(R.id.userTagsLayout).childCount - 1)
            }
        }
    }

    private fun setRecommendTags(result: List<UserTag>) {
        // Replaces the whole list and redraws every item, with no diffing.
        recommendAdapter.items = result
        recommendAdapter.notifyDataSetChanged()
    }

    companion object{
        /**
         * Exposes the private viewModel to RemoveTagListener. Because it is lateinit, calling this
         * before onCreate throws.
         */
        internal fun getViewModel(activity: TagSettingActivity): TagEditViewModel = activity.viewModel
    }
}
