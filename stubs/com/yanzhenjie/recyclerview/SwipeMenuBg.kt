// Stand-in for SwipeRecyclerView's setOpenMenuBg/setCloseMenuBg, which the app calls but the served
// com.yanzhenjie.recyclerview:x:1.3.2 lacks: each row's content shows the "open" drawable while its
// swipe menu is (partly) open and the "closed" one otherwise.
package com.yanzhenjie.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap

private val menuBgs = WeakHashMap<SwipeRecyclerView, IntArray>()

fun SwipeRecyclerView.setOpenMenuBg(resId: Int) {
    menuBg(this)[0] = resId
}

fun SwipeRecyclerView.setCloseMenuBg(resId: Int) {
    menuBg(this)[1] = resId
}

private fun menuBg(list: SwipeRecyclerView): IntArray = menuBgs.getOrPut(list) {
    list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            val bg = menuBgs[list] ?: return
            if (view !is SwipeMenuLayout) return
            val content = view.findViewById<View>(com.yanzhenjie.recyclerview.x.R.id.swipe_content)
            val show = { content.setBackgroundResource(if (view.isMenuOpen) bg[0] else bg[1]) }
            show()
            view.setOnScrollChangeListener { _, _, _, _, _ -> show() }
        }

        override fun onChildViewDetachedFromWindow(view: View) {}
    })
    IntArray(2)
}
