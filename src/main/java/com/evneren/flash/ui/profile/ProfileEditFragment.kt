/*
 * Runs the profile edit screen by wiring the nickname, signature, birthday, city, gender and
 * avatar controls to ProfileEditViewModel and AvatarViewModel. User edits go into viewModel.draft
 * and its LiveData fields, and the observers registered at the end of onViewCreated push those
 * values back into the views. The view models are fetched in onAttach, and no lazy picker may be
 * read before then, because every picker reads viewModel when it is built. A single loadingDialog
 * serves both avatar uploads and profile saves, and each installs its own cancel listener.
 */
package com.evneren.flash.ui.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.DatePickerView
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.dialog.PickerContentDialog
import com.evneren.flash.dialog.WheelPickerView
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.profile.ProfileEditViewModel.ResetSaveStateAction
import com.evneren.flash.ui.profile.ProfileEditViewModel.SaveProfileAction
import com.evneren.flash.utils.SoftKeyboardObserver
import com.evneren.flash.utils.ViewUtil
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.text.MaxLengthFilter
import com.evneren.imagepicker.ImageSelector
import java.util.Calendar

class ProfileEditFragment : ViewModelSupportFragment() {
    companion object {
        private const val TAG = "ProfileEditFragment"
        /**
         * Request code handed to the image selector; onActivityResult acts only on results that
         * carry it.
         */
        private const val REQUEST_PICK_IMAGE = 1
    }

    /**
     * Built on first read. Without an attached context the value is null and stays null, because
     * lazy keeps its first result.
     */
    internal val loadingDialog: LoadingDialog? by lazy {
        context?.let {
            LoadingDialog(it)
        }
    }
    lateinit var viewModel: ProfileEditViewModel
    lateinit var avatarViewModel: AvatarViewModel

    /**
     * Confirming stores the date in pickedBirthday, age and draft.birthday. A null date becomes an
     * empty string in the draft, which later stops the save at the birthday check.
     */
    private val datePicker: DatePickerView? by lazy {
        context?.let { c -> DatePickerView(c).apply {
            onConfirm = { picker ->
                (picker as DatePickerView).getDate().let { date ->
                    viewModel.pickedBirthday = date
                    viewModel.age.setValue(ProfileEditViewModel.ageFromBirthday(date))
                    viewModel.draft.birthday = date ?: ""
                }
            }
            // 年份从1900年到现在年份
            val year = Calendar.getInstance().get(Calendar.YEAR)

            // updateYears and updateSelectedYear run after the range and selection are assigned,
            // so the wheel rebuilds from the new values.
            datePicker.wheelYearPicker.apply {
                this.yearStart = 1900
                this.yearEnd = year
                this.selectedYear = currentYear
                updateYears()
                updateSelectedYear()
            }
            setDate(viewModel.draft.birthday)
        }}
    }

    /**
     * A confirm with both province and city non-null stores them in the draft and displays them as
     * "A B" for province A and city B; a null in either leaves the draft unchanged.
     */
    private val cityPicker: PickerContentDialog? by lazy {
        context?.let {
            PickerContentDialog(it).apply {onConfirm = { m->
                if (m is PickerContentDialog) {
                    val province = m.contentView.province
                    val city = m.contentView.city
                    if (province != null && city != null) {
                        viewModel.draft.province = province
                        viewModel.draft.city = city
                        viewModel.city.setValue(province + " " + city)
                    }
                }
            }

                // The second call reads back the province chosen by the first and pairs it with
                // the draft city, so the province is applied before the city.
                contentView.setSelectedAddress(viewModel.draft.province, contentView.city)
                contentView.setSelectedAddress(contentView.province, viewModel.draft.city)
            }
        }
    }

    /**
     * The sex code is the wheel position plus one. Picking the third label (position 2) stores sex
     * 3, and sex 1 reopens the wheel at position 0.
     */
    private val sexPicker: WheelPickerView<String>? by lazy {
        context?.let {
            val items = listOf("男", "女", "映映怪")
            WheelPickerView(it,items).apply {
                onConfirm = { _->
                    val sex = wheelPicker.getCurrentItemPosition() + 1
                    viewModel.draft.sex = sex
                    viewModel.gender.setValue(ProfileEditViewModel.genderFromSex(sex))
                }

                setSelectedPosition(viewModel.draft.sex - 1)
            }
        }
    }

    /**
     * Both view models come from the shared factory, scoped to this fragment's ViewModelStore.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(ProfileEditViewModel::class.java)
        this.avatarViewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(AvatarViewModel::class.java)
    }

    /**
     * Lives only from onResume to onPause; a new observer is made on each resume and released on
     * pause.
     */
    private var softKeyboardObserver: SoftKeyboardObserver? = null

    /**
     * Set by the nickname watcher on a user edit and never reset in this class. Once it is true,
     * every later keyboard hide drops the field's focus and calls saveNickname.
     */
    private var nicknameEdited = false

    override fun onResume() {
        super.onResume()
        softKeyboardObserver = SoftKeyboardObserver(activity!!)
        this.softKeyboardObserver?.addListener(object : SoftKeyboardObserver.OnSoftKeyBoardChangeListener {
            override fun onSoftKeyBoardChange(softKeyboardHeight: Int, visible: Boolean) {
                if (!visible) {
                    requireView().findViewById<EditText>(R.id.nickEditText).clearFocus()
                }
                if (!visible && nicknameEdited) {
                    viewModel.saveNickname()
                }
            }
        })
    }

    override fun onPause() {
        this.softKeyboardObserver?.release()
        softKeyboardObserver = null
        super.onPause()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var t = System.currentTimeMillis()
        return inflater.inflate(R.layout.fragment_profile_edit, container, false).apply {
            Log.i(TAG, "profile layout ${System.currentTimeMillis() - t}")
        }
    }

    @SuppressLint("AutoDispose")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taps that reach the root view hide the keyboard through the nickname field's window
        // token.
        view.setOnClickListener {
            ViewUtil.hideKeyboard(context!!, requireView().findViewById<EditText>(R.id.nickEditText).windowToken)
        }
        // NicknameObserver's setText produces text equal to viewModel.nickname.value, so this
        // watcher posts nothing for it and no loop forms.
        requireView().findViewById<EditText>(R.id.nickEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                // Text equal to nicknameHolder().value is ignored, so setting the same value from
                // code does not count as an edit or clear the error.
                if (viewModel.nickname.value != text) {
                    viewModel.nickname.postValue(text)
                    nicknameEdited = true
                    viewModel.nicknameError.postValue("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<EditText>(R.id.nickEditText).onFocusChangeListener = NickFocusListener

        // Enter hides the keyboard and returns true to consume the key; other keys return false
        // and keep their default handling.
        requireView().findViewById<EditText>(R.id.nickEditText).setOnKeyListener { v, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    ViewUtil.hideKeyboard(context!!, v?.windowToken)
                    true
                }
                else -> false
            }
        }

        requireView().findViewById<EditText>(R.id.nickEditText).clearFocus()

        // The nickname filter gets 15 and the signature filter 100, which matches the signature
        // counter's limit.
        requireView().findViewById<EditText>(R.id.nickEditText).apply {
            filters = arrayOf<InputFilter?>(MaxLengthFilter(15))
        }
        requireView().findViewById<EditText>(R.id.signEditView).apply {
            filters = arrayOf<InputFilter?>(MaxLengthFilter(100))
        }
        // The counter shows length over 100, so 42 characters display as 42/100, and each change
        // also goes to updateSignature.
        requireView().findViewById<EditText>(R.id.signEditView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                requireView().findViewById<TextView>(R.id.signLengthView).text =
                        "${s?.length ?: 0}/100"
                viewModel.updateSignature(text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Set after the watcher is attached, so the initial text also fills the counter and passes
        // through updateSignature.
        requireView().findViewById<EditText>(R.id.signEditView).setText(viewModel.signature)
        // Each open reapplies the draft value after show, because a lazy picker took the draft
        // only when it was first built.
        requireView().findViewById<RelativeLayout>(R.id.ageSelectItem).setOnClickListener {
            datePicker?.show()
            datePicker?.setDate(viewModel.draft.birthday)
            BiUtil.trackClick("click_088", it)
        }
        requireView().findViewById<RelativeLayout>(R.id.citySelectItem).setOnClickListener {
            cityPicker?.show()
            cityPicker?.contentView?.setSelectedAddress(viewModel.draft.province, viewModel.draft.city)
            BiUtil.trackClick("click_089", it)
        }
        requireView().findViewById<RelativeLayout>(R.id.sexSelectItem).setOnClickListener {
            sexPicker?.show()
            sexPicker?.setSelectedPosition(viewModel.draft.sex - 1)
            BiUtil.trackClick("click_087", it)
        }
        // A blank nickname only posts an error. A draft equal to the stored profile reports
        // success without saving. Otherwise the save runs only when both nickname and birthday are
        // non-blank.
        requireView().findViewById<TextView>(R.id.btnSave).setOnClickListener {
            BiUtil.trackClick("click_090", it)
            val nickname = viewModel.nickname.value
            val err = when {
                nickname.isNullOrBlank() -> "昵称不能为空"
                else -> ""
            }
            if (!err.isNullOrBlank()) {
                viewModel.nicknameError.postValue(err)
            } else {
                viewModel.draft.nickname = nickname
                // Inside apply, the unqualified city, province, birthday, signature and sex
                // resolve to the stored profile, so each draft field is compared with its saved
                // value.
                viewModel.userRepo.getUserProfile().apply {
                    if (viewModel.draft.nickname == this.nickname &&
                            viewModel.draft.city == city &&
                            viewModel.draft.province == province &&
                            viewModel.draft.birthday == birthday &&
                            viewModel.draft.signature == signature &&
                            viewModel.draft.sex == sex) {
                        // The no-change success goes through saveResult, so SaveResultObserver
                        // shows the message and finishes the activity.
                        viewModel.saveResult.setValue(Pair(true, "保存成功"))
                        return@setOnClickListener
                    }
                }
                Log.i("ProfileEditViewModel", "save")
                // With a blank birthday, for example after the date picker confirmed a null date,
                // the click ends here with no save and no message.
                if (!viewModel.draft.nickname.isNullOrBlank() &&
                        !viewModel.draft.birthday.isNullOrBlank()) {
                    // Setting saveState to true opens the loading dialog through
                    // ProgressDialogObserver before the save starts.
                    viewModel.saveState.setValue(true)
                    viewModel.save(SaveProfileAction(viewModel), ResetSaveStateAction(viewModel))

                }
            }
        }
        requireView().findViewById<ImageView>(R.id.avatarImageView).setOnClickListener {
            AppRouter.openImageSelector(this, REQUEST_PICK_IMAGE, true)
            BiUtil.trackClick("click_085", it)
        }
        // Every observer is bound to the fragment's lifecycle and reads its views through
        // requireView.
        avatarViewModel.uploading.observe(this, NicknameLoadingObserver(this))
        avatarViewModel.avatarUrl.observe(this, AvatarObserver(this))
        viewModel.userName.observe(this, UserNameObserver(this))
        viewModel.nickname.observe(this, NicknameObserver(this))
        viewModel.gender.observe(this, GenderObserver(this))
        viewModel.age.observe(this, AgeObserver(this))
        viewModel.city.observe(this, CityObserver(this))
        viewModel.nicknameError.observe(this, NicknameErrorObserver(this))
        viewModel.saveResult.observe(this, SaveResultObserver(this))
        viewModel.saveState.observe(this, ProgressDialogObserver(this))
    }

    /**
     * Reading each lazy dialog here builds it if it was never opened, then dismisses it.
     */
    override fun onDestroyView() {
        loadingDialog?.dismiss()
        cityPicker?.dismiss()
        sexPicker?.dismiss()
        datePicker?.dismiss()
        super.onDestroyView()
    }

    /**
     * Only the last selected image is uploaded, so of three picks only the third goes to
     * uploadAvatar. A null list returns before super.onActivityResult runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            val list = ImageSelector.onResult(requestCode, resultCode, data) ?: return
            list.lastOrNull()?.let {
                avatarViewModel.uploadAvatar(it)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
