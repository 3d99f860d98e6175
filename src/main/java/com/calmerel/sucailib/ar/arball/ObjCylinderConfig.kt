/*
 * Lays out a cylinder of Sceneform view cards around a parent node, with rows stacked vertically
 * and columns spaced evenly around the vertical axis. loadAllFace first picks the middle row or
 * rows. For each row it then works out a size factor, a height, a radius and a point on the axis
 * for the cards to face. It builds one ViewRenderable per cell asynchronously and lets
 * ObjCylinderAdapter supply the content. When ifRowViewDecreaseScale is on, rows further from the
 * middle are smaller, closer to the axis, more tightly spaced and tilted. context and
 * objCylinderAdapter must be set before loadAllFace, and loadDebugPointModel can prepare a sphere
 * that marks cell positions when ifDebug is on.
 */
package com.calmerel.sucailib.ar.arball

import android.content.Context
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.FixedWidthViewSizer
import com.google.ar.sceneform.rendering.Material
import com.google.ar.sceneform.rendering.MaterialFactory
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.ShapeFactory
import com.google.ar.sceneform.rendering.Texture
import com.google.ar.sceneform.rendering.ViewRenderable
import com.calmerel.sucailib.manager.LoginManager
import java.util.concurrent.CompletableFuture
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.tan


/**
 * The constructor argument y replaces the 4f default of the y property once init has run, and each
 * row's base radius is half of it.
 */
class ObjCylinderConfig(y: Float = 2f) : ObjConfig() {

    /**
     * Instance constants that the row and column setters fall back to.
     */
    val DEFAULT_ROW = 3
    val DEFAULT_COLUMN = 16

    var y = 4f
    /**
     * Cell height is itemWidth times this ratio. It is read only in init, so changing it
     * afterwards leaves itemHeight as it was.
     */
    var widthScaleHeight = 1.0f
    /**
     * Extra factor on the cell width, also applied only once in init.
     */
    var checkSizeScale = 1f

// 行 缩放
    var rowDecreaseScale = 0.9f
    /**
     * Sets the tilt of rows outside the middle: the tilt angle is 90 × (1 − this) degrees, which
     * is 27° with 0.7.
     */
    var rowAngleDecreaseScale = 0.7f

    /**
     * Switches between a flat cylinder of equal rows and one whose outer rows shrink, move inward
     * and tilt.
     */
    var ifRowViewDecreaseScale = true

// 行 距离
    var checkRowScale = 1f
    /**
     * Added to each row step in caculateCurrentRowCheckHeight, while checkRowScale multiplies the
     * cell height used for that step.
     */
    var checkRowSpace = 0f

    /**
     * When true, loadAllFace adds debugPointModel spheres at the parent origin and at each cell
     * position, but only if the model has already loaded.
     */
    var ifDebug = false

    // debug 点 半径
    var debugPointExtent: Float = 0.02f

    /**
     * Holds one list of cell nodes per row, appended by loadAllFace. Each list is added at once
     * but filled only as each renderable finishes, in completion order. Nothing here clears the
     * lists, so repeated calls keep adding rows.
     */
    private var nodeSet = mutableListOf<List<Node>>()

    // 设置 行数
    var row = DEFAULT_ROW
        set(value) {
            // A zero or negative count falls back to the default, so row is at least 1.
            if (value <= 0) {
                // 使用默认值
                field = DEFAULT_ROW
            } else {
                field = value
            }
        }

    var column = DEFAULT_COLUMN
        set(value) {
            if (value <= 0) {
                // 使用默认值
                field = DEFAULT_COLUMN
            } else {
                field = value
            }
        }

    var itemWidth: Float = 0f
    var itemHeight: Float = 0f

    /**
     * Angle between neighbouring columns around the vertical axis: 22.5° for 16 columns.
     */
    val cellRowAngle: Float
        get() = 360f / column
    val cellRowRadians: Float
        get() = Math.toRadians(cellRowAngle.toDouble()).toFloat()

    /**
     * Here y is the constructor parameter, not the property. With the defaults, sin(11.25°) ≈
     * 0.195, and × 2/2 × 1 × 8/5 gives itemWidth ≈ 0.312, with itemHeight the same at ratio 1.
     * column and checkSizeScale are read only at this point.
     */
    init {
        itemWidth =
                Math.abs(sin((cellRowRadians / 2).toDouble()).toFloat()) * y / 2 * checkSizeScale * 8 / 5
        itemHeight = itemWidth * widthScaleHeight
        this.y = y
    }


    /**
     * Must be set before either loading method, since both builders take it.
     */
    var context: Context? = null
    var debugPointModel: ModelRenderable? = null
    var objCylinderAdapter: ObjCylinderAdapter? = null
    var listener: ArBallOnItemClickListener? = null

    /**
     * Chains two async steps: a texture from the resource, then an opaque textured material, which
     * is used for a sphere of radius debugPointExtent at the origin. debugPointModel stays null
     * until both steps finish.
     */
    fun loadDebugPointModel(debugColorResId: Int) {
        // 设置debug 点
        val pointTextureFuture: CompletableFuture<Texture> =
            Texture.builder()
                    .setSource(context, debugColorResId)
                    .build()

        pointTextureFuture.thenAccept { texture ->
            val materialFuture: CompletableFuture<Material> =
                    MaterialFactory.makeOpaqueWithTexture(context, texture)
            materialFuture.thenAccept { material: Material ->
                debugPointModel =
                        ShapeFactory.makeSphere(debugPointExtent, Vector3(0f, 0f, 0f), material)
                debugPointModel!!.isShadowCaster = false
            }
        }
    }

    fun loadAllFace(parent: Node) {
        if (row == 0)
            return

        // debugPointModel is filled asynchronously by loadDebugPointModel. Debug spheres appear only if
        // that load finished before this call.
        if (ifDebug && debugPointModel != null) {
            val node = Node()
            node.setParent(parent)
            node.localPosition = Vector3(0f, 0f, 0f)
            node.renderable = debugPointModel
        }

        // 居中偏上 或者 两行
        val centreRow = findCenterRow()

        for (rowCellIndex in 0 until row) {
            // 当前行 缩放
            val scale = caculateCurrentRowSizeScaleInfo(rowCellIndex,centreRow)

            val y = caculateCurrentRowCheckHeight(rowCellIndex,centreRow)
            // Row radius, meaning the cell's distance from the vertical axis before it is rotated
            // into its column.
            val x = caculateCurrentRowAxisX(rowCellIndex,centreRow)

            // Point on the vertical axis that every cell of this row turns toward; its offset from
            // y sets the row's tilt.
            val lookCenter = caculateLookCenterPostion(x,y,rowCellIndex,centreRow)

            val lineRowNodeList = mutableListOf<Node>()

            for (columnCellIndex in 0 until column) {
                val node = Node()
                node.setParent(parent)

                var pos: Vector3 =
                        Vector3(x, y + 0f, 0f)
                // Rotates the row's (x, y, 0) position about the up axis by the column's angle, so
                // with 16 columns, column 4 sits at 90°.
                pos = Quaternion.rotateVector(
                        Quaternion.eulerAngles(
                                Vector3(
                                        0f,
                                        columnCellIndex * cellRowAngle,
                                        0f
                                )
                        ),
                        pos
                )

                // objCylinderAdapter is dereferenced with !! here, so it must be non-null. Each
                // cell inflates its own view from the adapter layout, sized itemWidth wide.
                val modelCompletedFuture: CompletableFuture<ViewRenderable> =
                        ViewRenderable.builder()
                                .setView(context, objCylinderAdapter!!.layoutId)
                                .setSizer(FixedWidthViewSizer(itemWidth))
                                .setDoubleSide(true)
                                .build()

                // Everything below runs only once the view has loaded, so until then the node sits
                // at the parent origin with no renderable, scale or rotation.
                modelCompletedFuture.thenAccept { renderable ->

                    renderable.isShadowCaster = false

                    if (objCylinderAdapter !== null) {
                        renderable.setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                        renderable.setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)

                        // Layout size is the item size times 1000, truncated, so 0.312 becomes
                        // 312.
                        renderable.getView().getLayoutParams().height = (itemHeight * 1000).toInt()
                        renderable.getView().getLayoutParams().width = (itemWidth * 1000).toInt()

                        val viewRenderable = objCylinderAdapter!!.getCellViewRenderable(
                                renderable,
                                rowCellIndex,
                                columnCellIndex
                        )
                        node.renderable = viewRenderable
                    }
                    node.localPosition = pos

                    // Only x and y are scaled, so the flat card shrinks within its own plane.
                    node.localScale = Vector3(scale, scale, 1.0f)
                    // Gives the direction from the cell to lookCenter; lookRotation turns the
                    // node's forward axis along it and keeps up vertical.
                    val lookDirection = Vector3.subtract(
                            lookCenter,
                            node.localPosition
                    )
                    node.localRotation =
                            Quaternion.lookRotation(lookDirection, Vector3.up())

                    // 未登录时 才响应点击
                    val loginManager = LoginManager.getInstance()
                    // Login state is read once per cell, when its renderable loads, and a later
                    // login leaves listeners already set in place.
                    if (!loginManager.isLogin()){
                        node.setOnTapListener { hitTestResult, motionEvent ->
                            listener?.onItemClicked(rowCellIndex, columnCellIndex, node)
                        }
                    }
                    lineRowNodeList.add(node)
                }
                // Debug markers are placed at once at the computed position, without waiting for
                // the card to load.
                if (ifDebug && debugPointModel != null) {
                    val node = Node()
                    node.setParent(parent)
                    node.localPosition = pos
                    node.renderable = debugPointModel
                }
            }
            nodeSet.add(lineRowNodeList)
        }
    }

    /**
     * Moves the look target along the axis by tan(angle) × radius. With 0.7, rows with an index
     * below the middle use +27°, rows above it use −27° and middle rows use 0°; a radius of 0.9
     * gives an offset of about 0.46. Without row scaling the target is level with the row.
     */
    private fun caculateLookCenterPostion(
        xLong : Float,
        checkHeight: Float,
        currentRowNo: Int,
        centreRow: List<Int>
    ): Vector3 {
        if (ifRowViewDecreaseScale){
            var rowOffsetHei = 90*(1f - rowAngleDecreaseScale)
            if (currentRowNo > centreRow.last()) {
                rowOffsetHei *= -1f
            } else if (currentRowNo < centreRow[0]) {
            }else{
                rowOffsetHei = 0f
            }
            val lookHeight = checkHeight + tan(Math.toRadians(rowOffsetHei.toDouble())).toFloat()*xLong
            return Vector3(0f,lookHeight + 0f,0f)
        }else{
            return Vector3(0f,checkHeight+ 0f,0f)
        }
    }


    /**
     * Returns the middle rows by index: row 4 gives [1, 2] and row 3 gives [1]. Callers use the
     * first and last elements, which are the same when there is only one.
     */
    private fun findCenterRow() : List<Int>{
        var list = mutableListOf<Int>()
        if (row % 2 == 0){
            list.add(row / 2 - 1)
            list.add(row / 2)
        }else{
            list.add(row / 2)
        }
        return list
    }

    /**
     * The factor drops by 1 − rowDecreaseScale for each row away from the nearest middle row. With
     * 0.9 and row 5 (middle 2), rows 0 and 4 get 0.8, and rows 1 and 3 get 0.9. It is not clamped,
     * so ten rows away it reaches 0.
     */
    private fun caculateCurrentRowSizeScaleInfo(
        currentRowNo: Int,
        centreRow: List<Int>
    ): Float {
        if (ifRowViewDecreaseScale) {

            if (currentRowNo < centreRow[0]) {
                return 1.0f - (centreRow[0] - currentRowNo) * (1.0f - rowDecreaseScale)
            } else if (currentRowNo > centreRow.last()) {
                // row=4
                // cnetre = 1,2
                // curr = 3
                return 1.0f - (currentRowNo - centreRow.last()) * (1.0f - rowDecreaseScale)
            }

        }
        return 1.0f

    }

    /**
     * Base radius is y/2, which is 1 when y = 2. With scaling, middle rows use 0.98 of it and the
     * others shrink like the size factor, so row 0 of 5 gets 0.8. Without scaling, every row uses
     * the base radius.
     */
    private fun caculateCurrentRowAxisX(
        currentRowNo: Int,
        centreRow: List<Int>
    ): Float {
        // default
        val x = y / 2

        return if (ifRowViewDecreaseScale) {
            if (centreRow.contains(currentRowNo)) {
                // 中间 两行
                return x * (rowDecreaseScale + 0.08f)
            }
            else if (currentRowNo > centreRow.last()) {
                // 下位
                x * (1.0f - (currentRowNo - centreRow.last()) * (1.0f - rowDecreaseScale))
            } else if (currentRowNo < centreRow[0]) {
                // 上位
                x * (1.0f - (centreRow[0] - currentRowNo) * (1.0f - rowDecreaseScale))
            } else {
                0f
            }
        } else {
            x
        }
    }


    /**
     * Returns the base cell size times the factor from caculateCurrentRowSizeScaleInfo, or the
     * size unchanged when scaling is off.
     */
    private fun caculateCurrentRowSizeInfo(
        currentRowNo: Int,
        centreRow: List<Int>
    ): RowCellSize {
        var rowCellSize = RowCellSize(itemHeight, itemWidth)
        if (ifRowViewDecreaseScale) {
            val scale = caculateCurrentRowSizeScaleInfo(currentRowNo,
                    centreRow)
            rowCellSize.cellItemHeight = rowCellSize.cellItemHeight * scale
            rowCellSize.cellItemWidth = rowCellSize.cellItemWidth * scale
        }
        return rowCellSize
    }

    /**
     * 图片上下间距
     */
    private fun caculateCurrentRowCheckHeight(
        currentRowNo: Int,
        centreRow: List<Int>
    ): Float {
        // 无 缩放
        return if (!ifRowViewDecreaseScale) {
            // Flat layout with equal steps of space. With two middle rows the higher-index one
            // sits at 0, so row 4 puts rows 0–3 at −2, −1, 0 and 1 steps. With one middle row, row
            // 3 gives −1, 0 and 1.
            val space = itemHeight * checkRowScale + checkRowSpace
            var rowNo = 0
            rowNo = if (centreRow.size == 2) {
                if (currentRowNo < centreRow.last()) {
                    currentRowNo - centreRow[0] - 1
                } else {
                    currentRowNo - centreRow.last()
                }
            } else {
                currentRowNo - centreRow[0]
            }
            rowNo * space
        } else {
            // 有 缩放 计算
            if (centreRow.contains(currentRowNo)) {
                // 中间值
                if (centreRow.size == 2){
                    (currentRowNo - centreRow.last()) * (itemHeight * checkRowScale)
                }else{
                    0f
                }
            } else {
                // For outer rows, adds one step per row of distance, each smaller by a factor of
                // rowDecreaseScale, so two rows away gives h + 0.9h plus two checkRowSpace. Rows
                // with a lower index take the negative of this. With two middle rows they also get
                // an extra −h, because the lower middle row already sits at −h.
                var addHei = 0f
                // 每一行
                var currentRowIndex = currentRowNo
                if (currentRowNo < centreRow[0]){
                    currentRowIndex = currentRowNo - centreRow[0]
                }else{
                    currentRowIndex = currentRowNo - centreRow.last()
                }

                for (index in 0..(abs(currentRowIndex)-1)) {
                    addHei += (itemHeight * checkRowScale) * rowDecreaseScale.pow(
                            index
                    ) + checkRowSpace
                }
                if (currentRowIndex < 0) {
                    addHei *= -1f
                    if (centreRow.size == 2){
                        addHei -= (itemHeight * checkRowScale)
                    }
                }
                addHei
            }
        }
    }


    /**
     * Mutable height and width pair returned by caculateCurrentRowSizeInfo.
     */
    data class RowCellSize(var cellItemHeight: Float, var cellItemWidth: Float)
}
