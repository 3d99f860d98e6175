/*
 * Lets the user choose the categories of one material and save them. initData reads the material
 * id, and getMyTags loads the material's current tags as labels in flowLayout, followed by a text
 * input. getMyTags then calls getAllTags, which fills allFlowLayout with every tag and preselects
 * the ones the material already has. Tapping in either layout adds or removes labels, and the two
 * layouts are kept in step through selectedPositions. The save button sends the label texts with
 * bindTags, posts a TagChangedEvent and closes the screen.
 */
package com.calmerel.sucailib.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.TDevice
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.events.TagChangedEvent
import com.calmerel.sucailib.ui.model.TagType
import com.calmerel.sucailib.util.requestJsonBody
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_tag.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class TagActivity : BaseActivity() {
    /**
     * Once addEdittext has run, this is the input field shown last in flowLayout; before that,
     * getMyTags points it at throwaway EditTexts used only to feed addLabel.
     */
    private lateinit var editText: EditText
    private lateinit var params: LinearLayout.LayoutParams

    private val tagList = mutableListOf<TagType>()
    /**
     * An index into this list is also a position in allFlowLayout's adapter and in
     * selectedPositions.
     */
    private val allTagList: MutableList<TagType> = ArrayList()

    /**
     * labels and labelStates are parallel lists, and every add or remove touches both at the same
     * index; a true state means the label is armed for deletion (red background, " ×" appended).
     */
    val labels = mutableListOf<TextView>()
    val labelStates = mutableListOf<Boolean>()
    /**
     * Mirrors the positions selected in allFlowLayout, filled with the material's own tags when
     * the full list loads, kept by onSelected and trimmed by delByText.
     */
    val selectedPositions: MutableSet<Int> = hashSetOf()


    /**
     * Stays "" when the intent has no extras, and becomes null when the extras lack the key.
     */
    var materialId: String? = ""

    override fun isToolbarEnable(): Boolean {
        return true
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun getContentView(): Int {
        return R.layout.activity_tag
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        setTitle("设置分类")
        showBack("返回")
        setRightText("保存")
        initView()
    }

    override fun onToolbarRightClick() {
        super.onToolbarRightClick()
        bindTags()
    }

    override fun initData(savedInstanceState: Bundle?) {

        // The extra key is spelled "liberayid"; a sender using another spelling leaves the screen
        // empty, because getMyTags is skipped.
        intent.extras?.let {
            materialId = it.getString("liberayid")
            Log.d("steven", "library id :$materialId")
            if (!materialId.isNullOrEmpty()) {
                getMyTags()
            }
        }
    }

    fun bindTags() {
        tagNormal()
        var tags = HashMap<String, Any>()
        tags["materialId"] = materialId!!
        // Sends the text of each shown label, in display order, armed ones disarmed first.
        tags["categoryNames"] = labels.map { it.text.toString() }
        // On success the list is sent, TagChangedEvent(100) is posted and the activity finishes;
        // on a code error only the progress dialog is stopped and the screen stays open.
        AppApi.getInstanceWithoutCache().bindLibraryToTag(requestJsonBody(this,tags))
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<Any>>(this, true, true) {
                override fun onSuccess(responseData: BaseEntity<Any>) {
                    stopProgressDialog()
                    toast("素材添加分类成功")
                    EventBus.getDefault().post(TagChangedEvent(100))
                    finish()
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return false
                }
            })
    }

    fun getMyTags() {
        AppApi.getInstanceWithoutCache().findWhichTag(materialId)
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<MutableList<TagType>>>(this, true, true) {
                override fun onSuccess(responseData: BaseEntity<MutableList<TagType>>?) {
                    if (responseData != null) {
                        Log.d("steven", "my tags:${responseData.data}")
                        tagList.addAll(responseData.data)
                        var i = 0
                        while (i < tagList.size) {
                            // addLabel reads its text and then clears it, so a new EditText per
                            // tag just carries the name; none of these is added to a layout.
                            editText = EditText(this@TagActivity)
                            editText.setText(tagList[i].categoryName)
                            addLabel(editText)
                            i++
                        }
                        // The real input is appended after the loop, so it sits after all
                        // preloaded labels.
                        addEdittext()
                    }
                    // Called even when responseData is null, so the full tag list still loads.
                    getAllTags()
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return false
                }
            })
    }

    fun getAllTags() {
        AppApi.getInstanceWithoutCache().getAllTags()
            .compose(RxUtils.applySchedulers(this))
            .subscribe(object : RxObserverFilter<BaseEntity<MutableList<TagType>>>(this, true, true) {
                override fun onSuccess(responseData: BaseEntity<MutableList<TagType>>?) {
                    if (responseData != null) {
                        Log.d("steven", "all tags:${responseData.data}")
                        allTagList.addAll(responseData.data)
                        setupAllLabelLayout()
                    }
                    // The success path of the getMyTags → getAllTags chain stops the progress
                    // dialog only here.
                    stopProgressDialog()
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return false
                }
            })
    }

    private lateinit var tagAdapter: TagAdapter<String>

    private fun initView() {
        // Height is 32dp converted to pixels, while the 10 margins are raw pixels.
        params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TDevice.dp2px(32f).toInt())
        params.setMargins(10, 10, 10, 10)
        flowLayout.setOnClickListener {
            //点击空白处添加最后一个标签
            addNewTag()
        }

    }

    fun addNewTag() {
        // Before the material's tags have loaded there is no input yet.
        if (!::editText.isInitialized) return
        // Tapping a blank area with an empty input only disarms labels; with text, it turns that
        // text into a label.
        if (TextUtils.isEmpty(editText.text.toString())) {
            tagNormal()
        } else {
            addLabel(editText)
        }
    }


    /**
     * 定义一个前插标签
     */
    private fun addEdittext() {
        editText = EditText(this)
        editText.setHint("添加标签")
        editText.minEms = 4
        editText.textSize = 12f
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        editText.setSingleLine()
        editText.inputType = InputType.TYPE_CLASS_TEXT
        // Returning false lets the default editor action still run after addNewTag.
        editText.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                addNewTag()
            }
            false
        }

        //前插的标签背景是轮廓
        editText.setBackgroundResource(R.drawable.tag_label_add)
        editText.setHintTextColor(getColor(R.color.color_999))
        editText.setTextColor(getColor(R.color.c_333))
        editText.layoutParams = params
        flowLayout.addView(editText)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {


            }

            /**
             * 文字修改中
             */
            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
                // Any typing disarms every armed label, so an armed label never survives into a
                // new entry.
                tagNormal()


            }

            override fun afterTextChanged(s: Editable) {


            }
        })
    }

    /**
     * Rebuilds the adapter from category names, so allFlowLayout positions match allTagList
     * indices.
     */
    private fun setupAllLabelLayout() {
        val allTagStr: MutableList<String> = ArrayList()
        for (tag in allTagList) {
            allTagStr.add(tag.categoryName)
        }

        tagAdapter = object : TagAdapter<String>(allTagStr) {
            override fun getView(parent: FlowLayout, position: Int, tag: String?): View {
                val tv: TextView = layoutInflater.inflate(R.layout.item_tag, allFlowLayout, false) as TextView
                tv.text = tag
                return tv
            }
        }
        allFlowLayout.setAdapter(tagAdapter)

        //预先选中素材已有的分类
        for (i in tagList.indices) {
            // Example: with tagList ["a"] and allTagList ["b","a"], position 1 is preselected; a
            // name that appears twice in allTagList selects both positions.
            for (a in allTagList.indices) {
                if (tagList[i].categoryName == allTagList[a].categoryName) {
                    Log.d("steven", "相同的 tag ${tagList[i].categoryName}");
                    selectedPositions.add(a)
                }
            }
        }
        tagAdapter.setSelectedList(selectedPositions)
        allFlowLayout.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {

                // With no labels yet, the tapped name overwrites whatever is typed in the input
                // and is added as a label.
                if (labels.size == 0) {
                    editText.setText(allTagList[position].categoryName)
                    addLabel(editText)
                } else {
                    var alreadyNameList = mutableListOf<String>()
                    for (i in 0..(labels.size - 1)) {
                        alreadyNameList.add(labels[i].text.toString())
                    }
                    // Matching uses the exact label text, so the tapped tag's label is removed;
                    // addLabel keeps names unique, so at most one index matches.
                    if (alreadyNameList.contains(allTagList[position].categoryName)) {

                        for (i in 0..(alreadyNameList.size - 1)) {
                            if (allTagList[position].categoryName == alreadyNameList[i]) {
                                flowLayout.removeView(labels[i])
                                labels.removeAt(i)
                                labelStates.removeAt(i)
                            }
                        }

                    } else {
                        // Reuses the input field as the carrier for the name; addLabel clears it
                        // afterwards.
                        editText.setText(allTagList[position].categoryName)
                        addLabel(editText)

                    }
                }
                return false
            }

        })
        allFlowLayout.setOnSelectListener(object : TagFlowLayout.OnSelectListener {
            override fun onSelected(selectPosSet: Set<Int>?) {
                selectedPositions.clear()
                // TagFlowLayout reports the whole selection set, so it replaces selectedPositions
                // instead of being merged into it.
                selectedPositions.addAll(selectPosSet!!)
            }
        })
    }

    /**
     * 定义标签
     */
    private fun addLabel(editText: EditText): Boolean {
        // Empty text and names that are already shown both leave labels unchanged; a duplicate
        // just clears the input and keeps focus there.
        val name: String = editText.text.toString()
        if ("" == name) {
            return true
        }

        //遍历已经输入的内容 如果相同就返回
        for (existing in labels) {
            if (existing.text.toString() == name) {
                editText.setText("")
                editText.requestFocus()
                return true
            }
        }

        //定义一个标签动态控件（后插）
        val label = getTag(editText.text.toString())
        labels.add(label)//保存下来
        labelStates.add(false)//记录下对应位置的点击状态

        label.setOnClickListener {
            // 点击标签的操作
            val position = labels.indexOf(label)
            if (!labelStates[position]) {
                //第一次点击一个未变过的标签 它会变成可删除状态
                label.text = label.text.toString() + " ×"
                label.setBackgroundResource(R.drawable.tag_label_del)
                label.setTextColor(getColor(R.color.white))
                labelStates[position] = true
            } else {
                //点击时已是可删除状态
                delByText(label.text.toString())
                flowLayout.removeView(label)
                labels.removeAt(position)
                labelStates.removeAt(position)
                //通知标签数据改变

                for (i in allTagList.indices) {
                    for (a in labels.indices) {
                        if (allTagList[i].categoryName == labels[a].text.toString()) {
                            selectedPositions.add(i)
                        }
                    }
                }
                tagAdapter.setSelectedList(selectedPositions)

            }

        }
        flowLayout.addView(label)
        // bringToFront moves the input to the end of flowLayout's children, so it is always shown
        // after the newest label.
        editText.bringToFront()
        editText.setText("")
        editText.requestFocus()
        return true


    }

    /**
     * Expects the armed form of a label; for example, "x ×" unselects the allTagList position
     * whose name is "x" and then pushes the set to the adapter.
     */
    private fun delByText(tag: String) {
        for (i in allTagList.indices) {
            if ((allTagList[i].categoryName + " ×") == tag) {
                selectedPositions.remove(i)
            }
        }
        tagAdapter.setSelectedList(selectedPositions);

    }

    /**
     * 点击空白处时 恢复标签状态
     */
    private fun tagNormal() {
        // Walks labelStates by index and reads labels at the same index, which relies on the two
        // lists staying parallel; replace removes every " ×" in the text.
        for (i in labelStates.indices) {
            if (labelStates[i]) {
                val label = labels[i]
                label.text = label.text.toString().replace(" ×", "")
                labelStates[i] = false
                label.setBackgroundResource(R.drawable.tag_label_normal)
                label.setTextColor(getColor(R.color.main_blue))

            }
        }
    }

    /**
     * 定义标准标签（背景态，文字颜色）
     */
    private fun getTag(label: String): TextView {
        // Shares params with the input field, so every label gets the same height and margins.
        val tv = TextView(this)
        tv.textSize = 12f
        tv.setBackgroundResource(R.drawable.tag_label_normal)
        tv.setTextColor(getColor(R.color.main_blue))
        tv.text = label
        tv.layoutParams = params
        return tv

    }

    override fun isToolbarTransparent(): Boolean {
        return false
    }

}
