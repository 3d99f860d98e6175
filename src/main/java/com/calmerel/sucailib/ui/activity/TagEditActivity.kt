/*
 * Lets the user create a material category or edit an existing one, by entering a name and
 * choosing materials from a list where each tap toggles selection. initWidget reads an optional
 * TagType extra; if one is present, tagId and the name field are filled and the screen works in
 * edit mode. Loading is chained: in edit mode getTagLibrary first loads the tag's current
 * materials into mTagList and pickedList, then getAllLibrary loads every material and marks the
 * matching ones as chosen. The toolbar's right button submits the name and the ids in pickedList
 * through the add or edit endpoint, then sets App.freshTag and closes.
 */
package com.calmerel.sucailib.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.application.App
import com.calmerel.sucailib.ui.adapter.ChooseLibraryAdapter
import com.calmerel.sucailib.ui.model.LibraryModel
import com.calmerel.sucailib.ui.model.LibraryModelWithTag
import com.calmerel.sucailib.ui.model.TagType
import com.calmerel.sucailib.util.requestJsonBody
import org.jetbrains.anko.toast

class TagEditActivity : BaseActivity(), BaseQuickAdapter.OnItemClickListener {
    /**
     * Every material shown on screen; this same list instance is handed to ChooseLibraryAdapter,
     * so appending to it and notifying refreshes the rows.
     */
    var mList: ArrayList<LibraryModel> = ArrayList()
    /**
     * Materials already in the tag being edited; used only to mark matching entries of mList as
     * chosen.
     */
    var mTagList: ArrayList<LibraryModel> = ArrayList()
    /**
     * An empty value means create mode; initWidget sets it from the intent extra, and it decides
     * which request the toolbar button sends.
     */
    var tagId = ""
    /**
     * Materials whose materialId values are submitted as materialIds.
     */
    var pickedList: ArrayList<LibraryModel> = ArrayList()

    override fun getContentView(): Int = R.layout.activity_tag_edit

    override fun isToolbarEnable(): Boolean = true

    override fun isToolbarTransparent(): Boolean = false

    override fun isStatusBarWhite(): Boolean = false

    override fun onToolbarLeftClick() {
        finish()
    }

    /**
     * An empty tagId means create mode, so the add endpoint is used; otherwise the existing
     * category is updated.
     */
    override fun onToolbarRightClick() {
        if (tagId.isEmpty()) {
            addTagWithLibrary()
        } else {
            editTag()
        }
    }

    fun editTag() {
        val name = findViewById<EditText>(R.id.name_edit).text.toString().trim()
        if (name.isEmpty()) {
            toast("分类名不能为空")
        } else {
            val map = HashMap<String, Any>()
            // When reached from onToolbarRightClick, tagId is non-empty, so the id is included.
            if (tagId.isNotEmpty()) {
                map["materialCategoryId"] = tagId
            }
            map["categoryName"] = name
            // Ids keep the order of pickedList; for example, picks with ids 4 and 7 send [4, 7],
            // and no picks send an empty list.
            val idList = pickedList.map { it.materialId }
            map["materialIds"] = idList
            AppApi
                .getInstanceWithoutCache()
                .editLibraryTag(requestJsonBody(this, map))
                .compose(RxUtils.applySchedulersWithLoading(this))
                .subscribe(object :
                    RxObserverFilter<BaseEntity<Any>>(this, true, true) {
                    // Sets the shared App.freshTag flag before closing the screen.
                    override fun onSuccess(responseData: BaseEntity<Any>) {
                        App.freshTag = true
                        stopProgressDialog()
                        toast("修改分类成功")
                        finish()
                    }

                    override fun onCodeError(errorCode: Int): Boolean {
                        stopProgressDialog()
                        return false
                    }

                })
        }
    }

    /**
     * Sends the same body as editTag but without materialCategoryId, to the add endpoint.
     */
    fun addTagWithLibrary() {
        val name = findViewById<EditText>(R.id.name_edit).text.toString().trim()
        if (name.isEmpty()) {
            toast("分类名不能为空")
        } else {
            val map = HashMap<String, Any>()
            map["categoryName"] = name
            val idList = pickedList.map { it.materialId }
            map["materialIds"] = idList
            AppApi
                .getInstanceWithoutCache()
                .addTagAndLibrary(requestJsonBody(this, map))
                .compose(RxUtils.applySchedulersWithLoading(this))
                .subscribe(object :
                    RxObserverFilter<BaseEntity<Any>>(this, true, true) {
                    override fun onSuccess(responseData: BaseEntity<Any>) {
                        App.freshTag = true
                        stopProgressDialog()
                        toast("添加分类成功")
                        finish()
                    }

                    override fun onCodeError(errorCode: Int): Boolean {
                        stopProgressDialog()
                        return false
                    }

                })
        }
    }

    var mAdapter: ChooseLibraryAdapter? = null
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Toggles selection and mirrors it in pickedList. Tapping an unchosen row appends its
        // model; tapping it again removes the model only if pickedList contains an equal entry.
        mList[position].isChoose = !mList[position].isChoose
        if (mList[position].isChoose) {
            pickedList.add(mList[position])
        } else if (pickedList.contains(mList[position])) {
            pickedList.remove(mList[position])
        }
        mAdapter?.notifyItemChanged(position)
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        //初始化各种View
        showBack("")
        showRightBtn("确定")
        var tag: TagType? = null
        val extras = intent.extras
        if (extras != null) {
            // The safe cast yields null when the extra is missing or is not a TagType, which
            // leaves the screen in create mode.
            tag = extras.getSerializable("tag") as? TagType
        }
        if (tag != null) {
            // tagId must be set before getTagLibrary runs, because it decides whether the tag's
            // existing materials are fetched first.
            tagId = tag.materialCategoryId
            findViewById<EditText>(R.id.name_edit).setText(tag.categoryName)
        }
        setTitle(if (tagId.isNotEmpty()) "编辑分类" else "新建分类")
        getTagLibrary()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this)
        mAdapter = ChooseLibraryAdapter(mList)
        mAdapter?.onItemClickListener = this@TagEditActivity
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    fun getTagLibrary() {
        // In edit mode getAllLibrary is started only from the success callback, and only when data
        // is non-null; otherwise the list stays empty.
        if (tagId.isNotEmpty()) {
            AppApi
                .getInstanceWithoutCache()
                .getLibraryByTag(tagId)
                .compose(RxUtils.applySchedulersWithLoading(this))
                .subscribe(object :
                    RxObserverFilter<BaseEntity<LibraryModelWithTag>>(this, true, true) {
                    override fun onSuccess(responseData: BaseEntity<LibraryModelWithTag>?) {
                        stopProgressDialog()
                        responseData?.let {
                            responseData.data?.let {
                                mTagList.addAll(it.materials)
                                // Existing materials count as picked from the start, so submitting
                                // without any taps keeps the tag's current membership.
                                pickedList.addAll(it.materials)
                                getAllLibrary()
                            }
                        }
                    }

                    override fun onCodeError(errorCode: Int): Boolean {
                        stopProgressDialog()
                        return false
                    }
                })
        } else {
            getAllLibrary()
        }
    }

    fun getAllLibrary() {
        AppApi
            .getInstanceWithoutCache()
            .getLibraryModels()
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object :
                RxObserverFilter<BaseEntity<List<LibraryModel>>>(this, true, true) {
                override fun onSuccess(responseData: BaseEntity<List<LibraryModel>>?) {
                    stopProgressDialog()
                    responseData?.let {
                        responseData.data?.let {
                            // Matches by materialId, not by object identity. For example, tag ids
                            // {5} against all ids {4, 5, 6} flag only the entry with id 5 as
                            // chosen.
                            mTagList.forEach { model ->
                                it.forEach { model2 ->
                                    if (model.materialId == model2.materialId) {
                                        model2.isChoose = true
                                    }
                                }
                            }
                            // Appends rather than replaces; the chain runs once, from initWidget.
                            mList.addAll(it)
                            mAdapter?.notifyDataSetChanged()
                        }
                    }
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return false
                }
            })
    }

    /**
     * Nothing here; loading starts from initWidget.
     */
    override fun initData(savedInstanceState: Bundle?) {
    }

}
