/*
 * Manual check that feeds six fixed numbers to WHQuicmoToARworld.quicmoRTToMat. It then prints, as
 * fastjson JSON, the instance's mrt and the result of getCorrectY on it, so the two can be
 * compared by eye.
 */
package com.calmerel.sucailib.util

import com.alibaba.fastjson.JSON
import com.calmerel.sucailib.ar.coordinatetransfer.WHQuicmoToARworld

fun rarray2transform33_isCorrect(){
    // getInstance() is used, so mrt is read back from the same object that quicmoRTToMat just
    // updated.
    val transferTool = WHQuicmoToARworld.getInstance()
    transferTool.quicmoRTToMat(
            -0.040488172f,
            0.30656680f,
            0.0397195151f,
            16.0461502f,
            -836.75781250f,
            3124.88549805f)

    val rtJson = JSON.toJSONString(transferTool.mrt)
    print(rtJson)
    val correctedJson = JSON.toJSONString(transferTool.getCorrectY(transferTool.mrt))
    print(correctedJson)
}


fun main(args:Array<String>){
    "2B822344FB0F232B3C002FEA2162F729".toLowerCase().apply { print(this) }
    val letters:Set<String> = HashSet<String>().apply {
        this.add("a")
        this.add("b")
        this.add("g")
        this.add("l")
        this.add("u")
    }
    val others:Set<String> = HashSet()
    rarray2transform33_isCorrect()
}
