/*
 * Callback that receives the row, column and scene node of a clicked cell.
 */
package com.calmerel.sucailib.ar.arball

import com.google.ar.sceneform.Node

interface ArBallOnItemClickListener {
    fun onItemClicked(row: Int, column: Int, node: Node)
}
