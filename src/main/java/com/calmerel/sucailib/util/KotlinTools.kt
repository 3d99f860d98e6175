/*
 * Top-level helpers for an Android app. They save bitmaps to the shared Pictures collection, blur
 * drawables with RenderScript, launch file, media and settings screens, share through Umeng, build
 * FileProvider URIs and read video rotation metadata. They also convert Sceneform matrices to and
 * from row-major arrays. Most functions stand alone, but a few chain: blurDrawable feeds
 * blurBitmap, getModelVideoRotation feeds getVideoRotation, and matrix2Transform runs every
 * element through checkNaNValues while trans2SceneFormMatrix reverses its layout.
 */
package com.calmerel.sucailib.util

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Log
import android.view.animation.LinearInterpolator

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.google.ar.sceneform.math.Matrix
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.nbsp.materialfilepicker.MaterialFilePicker
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.utils.TDevice
import com.calmerel.sucailib.ar.Nodes
import com.calmerel.sucailib.ui.activity.ARSceneActivity
import com.calmerel.sucailib.ui.model.ArModel
import com.calmerel.sucailib.ui.model.MaterialPhoto
import com.calmerel.sucailib.ui.model.TagType

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * On API 29 and up the image goes through MediaStore under Pictures and the returned string is the
 * content URI. Below 29 it is written straight into the public Pictures directory and the absolute
 * file path is returned, so callers get different kinds of string depending on the device.
 */
fun Context.saveToDirPicture(bitmap: Bitmap): String {
    // The current time in milliseconds in the name keeps successive saves from overwriting each
    // other.
    val name = "wh-ss-" + System.currentTimeMillis() + ".jpg"
    var fos: OutputStream? = null
    var imagePath = ""
    if (Build.VERSION.SDK_INT >= 29) {
        contentResolver?.let { contentResolver ->
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)

            val imageUri =
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            fos = imageUri?.let {
                contentResolver.openOutputStream(it)
            }
            Log.d("KotlinTools", "imageUir:" + imageUri)
            imagePath = imageUri.toString()
        }
    } else {
        val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val image = File(imagesDir, name)
        fos = FileOutputStream(image)
        Log.d("KotlinTools", "image path:" + image)
        imagePath = image.absolutePath
    }

    // use closes the stream even if compress throws. When no stream was opened, nothing is written
    // but the path is still returned.
    fos?.use {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
    }
    return imagePath
}


/**
 * Joins each categoryName with commas and wraps the result in parentheses, for example
 * "Food,Travel" becomes "(Food,Travel)". An empty list returns an empty string without
 * parentheses.
 */
fun buildTagShotNames(list: List<TagType>): String {
    var shotNames = ""
    if (list.size > 0) {
        val shotNameList = list.map { it.categoryName }
        shotNameList.forEachIndexed { index, s ->
            shotNames += if (index != shotNameList.size - 1) {
                "$s,"
            } else {
                "$s"
            }
        }
        // Only joined text longer than 15 characters is cut to its first 14 plus "...". For
        // example, "Food,Travel,Sports" (18 characters) becomes "(Food,Travel,Sp...)", while a
        // 15-character join is kept whole.
        shotNames = if (shotNames.length > 15) {
            "(${shotNames.substring(0, 14)}...)"
        } else {
            "(${shotNames})"
        }
    }
    return shotNames
}

/**
 * A BitmapDrawable's own bitmap is passed on as is. blurBitmap writes into a copy, so that bitmap
 * is not changed.
 */
fun BaseActivity.blurDrawable(back: Drawable, radius: Float): Bitmap {
    val bitmap: Bitmap
    if (back is BitmapDrawable) {
        bitmap = back.getBitmap()
    } else {
        // A drawable with no intrinsic size (a color or shape) reports -1 here, and createBitmap
        // rejects a width or height of zero or less, so it is drawn at 1 x 1.
        bitmap = Bitmap.createBitmap(
            back.intrinsicWidth.coerceAtLeast(1),
            back.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        back.setBounds(0, 0, canvas.width, canvas.height)
        back.draw(canvas)
    }
    return blurBitmap(bitmap, radius)
}

/**
 * Reads from the source bitmap and writes the blur into a mutable copy of the same config.
 * ScriptIntrinsicBlur rejects a radius outside 0 < radius <= 25, and the U8_4 element expects four
 * bytes per pixel, as in ARGB_8888.
 */
fun BaseActivity.blurBitmap(bitmap: Bitmap, radius: Float): Bitmap {

    // Create a mutable copy of the bitmap to receive the blurred output; createBitmap(bitmap)
    // would hand back an immutable source itself, which would then be overwritten
    val outBitmap = bitmap.copy(bitmap.config, true)

    //Instantiate a new Renderscript
    val rs = RenderScript.create(this)

    //Create an Intrinsic Blur Script using the Renderscript
    val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

    //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
    val allIn = Allocation.createFromBitmap(rs, bitmap)
    // Both allocations must match in size, which the copy guarantees.
    val allOut = Allocation.createFromBitmap(rs, outBitmap)

    //Set the radius of the blur
    blurScript.setRadius(radius)

    //Perform the Renderscript
    blurScript.setInput(allIn)
    // The blur runs into the output allocation only. The bitmap does not hold the result until
    // copyTo, and rs must not be destroyed before that copy.
    blurScript.forEach(allOut)

    //Copy the final bitmap created by the out Allocation to the outBitmap
    allOut.copyTo(outBitmap)

    //After finishing everything, we destroy the Renderscript.
    rs.destroy()
    return outBitmap
}


/**
 * Opens the system details page for this package, where the user can grant permissions by hand.
 */
fun BaseActivity.toOpenPermission() {
    val intent = Intent()
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.setData(Uri.parse("package:" + packageName))
    startActivity(intent)
}


/**
 * The picked path comes back through onActivityResult under requestCode. The browser starts at the
 * external storage root and shows hidden files.
 */
fun FragmentActivity.chooseFile(requestCode: Int) {
    MaterialFilePicker()
        .withActivity(this)
        .withCloseMenu(true)
        .withRootPath(Environment.getExternalStorageDirectory().absolutePath)
        .withHiddenFiles(true)
        .withFilterDirectories(false)
        .withTitle("文件浏览器")
        .withRequestCode(requestCode)
        .start()
}

/**
 * Accepts any MIME type. CATEGORY_OPENABLE limits results to items that can be opened as a stream.
 */
fun Activity.systemChooseFile(requestCode: Int) {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.setType("*/*")
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    startActivityForResult(intent, requestCode)
}

/**
 * selectionMode is passed straight to PictureSelector. Images are capped at maxCount with at least
 * one required, videos at exactly one, and an empty confirm is not returned.
 */
fun FragmentActivity.chooseMediaFile(
    chooseMode: Int,
    maxCount: Int,
    requestCode: Int,
    selectionMode: Int = 2
) {
    PictureSelector.create(this)
        .openGallery(chooseMode)
        .imageEngine(GlideEngine.createGlideEngine())
        .setPictureUIStyle(PictureSelectorUIStyle.ofNewStyle())
        .isWeChatStyle(true)
        .isMaxSelectEnabledMask(true)
        .maxSelectNum(maxCount)
        .minSelectNum(1)
        .maxVideoSelectNum(1)
        .minVideoSelectNum(1)
        .imageSpanCount(4)
        .isReturnEmpty(false)
        .selectionMode(selectionMode)
        .isPreviewImage(true)
        .isPreviewVideo(true)
        .isCamera(true)
        .isZoomAnim(true)
        .isGif(false)
        .forResult(requestCode)
}


/**
 * The platform is set directly, so no share panel is shown. Success, failure and cancel are
 * reported to shareListener.
 */
fun umengShareImageText(
    context: Activity,
    picFile: File,
    text: String,
    platform: SHARE_MEDIA,
    shareListener: UMShareListener
) {
    val image = UMImage(context, picFile)

    ShareAction(context)
        .withText(text) //分享内容
        .withMedia(image)
        .setPlatform(platform) //分享面板上的分享平台名称，例如微信好友等
        .setCallback(shareListener) //分享的监听器
        .share()
}


fun getUriForFileKotlin(
    context: Context?,
    authority: String,
    file: File?
): Uri {
    val fileUri: Uri?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        fileUri = FileProvider.getUriForFile(
            context!!,
            authority + ".fileprovider",
            file!!
        )
    } else {
        fileUri = Uri.fromFile(file)
    }
    // The first argument of grantUriPermission is the package that receives the grant, so
    // authority is used here as a package name as well.
    context!!.grantUriPermission(
        authority,
        fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    )
    return fileUri!!
}

/**
 * Returns the rotation in degrees, or 0 on any failure. With a null uri no data source is set, so
 * extraction fails and lands in the catch. Missing or non-numeric metadata is caught the same way.
 */
fun getVideoRotation(mUri: String?): Int {
    val retriever = MediaMetadataRetriever()
    var rotation = 0
    try {
        if (mUri != null) {
            retriever.setDataSource(mUri)
        }
        val rotationStr: String =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
        rotation = rotationStr.toInt()
    } catch (e: java.lang.Exception) {
        Log.e("TAG", "MediaMetadataRetriever exception $e")
    } finally {
        // The retriever is released on every path, including after an exception.
        retriever.release()
    }
    return rotation
}

/**
 * ORDINARY_VIDEO models look up their local file by the first urlArr entry, and other types by
 * androidDownloadUrl. A model not yet in videoLocalPathMap yields null and therefore rotation 0.
 */
fun getModelVideoRotation(model: ArModel, activity: ARSceneActivity): Int {
    val url = if (model.materialType == "ORDINARY_VIDEO") {
        activity.videoLocalPathMap[model.urlArr[0]]
    } else {
        activity.videoLocalPathMap[model.androidDownloadUrl]
    }
    return getVideoRotation(url)
}


fun Activity.installApk(file: File) {
    val intent = Intent(Intent.ACTION_VIEW)
    val authority = this.packageName
    val uri: Uri
    //Android 7.0 以上版本跳转做特殊处理
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uri = FileProvider.getUriForFile(this, "$authority.fileprovider", file)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else {
        uri = Uri.fromFile(file)
    }
    intent.setDataAndType(uri, "application/vnd.android.package-archive")
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    this.startActivity(intent)
}


/**
 * ObjectAnimator sets "animatorPosition" by reflection, so Nodes needs a
 * setAnimatorPosition(Vector3) method. With no duration set, the ValueAnimator default of 300 ms
 * applies.
 */
fun createGlbAnimator(
    node: Nodes,
    start: Vector3,
    end: Vector3
): ObjectAnimator {
    val animator: ObjectAnimator = ObjectAnimator.ofObject(
        node,
        "animatorPosition",
        Vector3Evaluator(),
        start,
        end
    )
    // Int.MAX_VALUE / 1000 is 2147483 repeats. With REVERSE the node moves back and forth between
    // start and end at constant speed.
    animator.setRepeatCount(Int.MAX_VALUE / 1000)
    animator.setRepeatMode(ValueAnimator.REVERSE)
    animator.setInterpolator(LinearInterpolator())
    // Starting this animator cancels any other animator on the same node and property.
    animator.setAutoCancel(true)
    return animator
}

fun getModelShowPosition(matrix: Matrix): Vector3 {
    val position = Vector3()
    matrix.decomposeTranslation(position)
    return position
}

/**
 * decomposeRotation divides out the given scale, so pass the vector from getModelShowScale for the
 * same matrix.
 */
fun getModelShowRotation(scale: Vector3, matrix: Matrix): Quaternion {
    val q = Quaternion()
    matrix.decomposeRotation(scale, q)
    return q
}

fun getModelShowScale(matrix: Matrix): Vector3 {
    val scale = Vector3()
    matrix.decomposeScale(scale)
    return scale
}

/***
 * Converts the column-major Sceneform matrix data into a row-major [4][4] array,
 * replacing NaN or infinite values with 0.
 * **/

fun matrix2Transform(matrix: Matrix): Array<DoubleArray> {
    // Sceneform data is column-major (index = column * 4 + row), so t[r][c] takes data[c * 4 + r].
    // For example, the x translation at data[12] lands in t[0][3].
    val t: Array<DoubleArray> = Array(4) { DoubleArray(4) }
    t[0][0] = checkNaNValues(matrix.data[0].toDouble())
    t[0][1] = checkNaNValues(matrix.data[4].toDouble())
    t[0][2] = checkNaNValues(matrix.data[8].toDouble())
    t[0][3] = checkNaNValues(matrix.data[12].toDouble())
    t[1][0] = checkNaNValues(matrix.data[1].toDouble())
    t[1][1] = checkNaNValues(matrix.data[5].toDouble())
    t[1][2] = checkNaNValues(matrix.data[9].toDouble())
    t[1][3] = checkNaNValues(matrix.data[13].toDouble())
    t[2][0] = checkNaNValues(matrix.data[2].toDouble())
    t[2][1] = checkNaNValues(matrix.data[6].toDouble())
    t[2][2] = checkNaNValues(matrix.data[10].toDouble())
    t[2][3] = checkNaNValues(matrix.data[14].toDouble())
    t[3][0] = checkNaNValues(matrix.data[3].toDouble())
    t[3][1] = checkNaNValues(matrix.data[7].toDouble())
    t[3][2] = checkNaNValues(matrix.data[11].toDouble())
    t[3][3] = checkNaNValues(matrix.data[15].toDouble())

    return t
}

/**
 * Both NaN and positive or negative infinity become defaultValue. For example,
 * checkNaNValues(Double.POSITIVE_INFINITY) returns 0.0.
 */
fun checkNaNValues(value: Double, defaultValue: Double = 0.0): Double {
    if (value.isNaN() || value.isInfinite()) return defaultValue
    return value
}

/**
 * Inverse of matrix2Transform: element [r][c] goes to index c * 4 + r. Input must be at least 4 x
 * 4 or indexing throws, and values are not checked for NaN here.
 */
fun trans2SceneFormMatrix(transform: Array<DoubleArray>): FloatArray {
    val t = FloatArray(16)
    t[0] = transform[0][0].toFloat()
    t[1] = transform[1][0].toFloat()
    t[2] = transform[2][0].toFloat()
    t[3] = transform[3][0].toFloat()
    t[4] = transform[0][1].toFloat()
    t[5] = transform[1][1].toFloat()
    t[6] = transform[2][1].toFloat()
    t[7] = transform[3][1].toFloat()
    t[8] = transform[0][2].toFloat()
    t[9] = transform[1][2].toFloat()
    t[10] = transform[2][2].toFloat()
    t[11] = transform[3][2].toFloat()
    t[12] = transform[0][3].toFloat()
    t[13] = transform[1][3].toFloat()
    t[14] = transform[2][3].toFloat()
    t[15] = transform[3][3].toFloat()
    return t
}

/**
 * Photos are laid out 16 per row by list order. The row is index / 16 with rows 0 and 1 swapped,
 * and the column is index % 16. For example, index 5 maps to "row1column5" and index 20 to
 * "row0column4". Indexes from 48 up keep their own row number.
 */
fun initBallFaceData(ballModel: ArModel): MutableMap<String, MaterialPhoto> {
    val ballFaceDataMap: MutableMap<String, MaterialPhoto> = HashMap<String, MaterialPhoto>()
    ballModel.materialPhotos.forEachIndexed { index, photo ->
        var column: Int = index / 16
        if (column == 0) {
            column = 1
        } else if (column == 1) {
            column = 0
        } else if (column == 2) {
            column = 2
        }
        ballFaceDataMap["row$column" + "column${index % 16}"] = photo

    }
    return ballFaceDataMap
}


/**
 * Formats the current time in the device's default locale and time zone. A new formatter is made
 * on each call.
 */
fun formatDate(): String {
    val now = Date()
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return sdf.format(now)
}


/**
 * Adds device, app, location and network fields to the caller's map, overwriting any entries with
 * the same keys, then sends it to MobclickAgent.
 */
fun Context.uploadCustomEvent(eventKey: String, eventValue: HashMap<String, Any>) {

    val deviceBrand = TDevice.getDeviceBrand()
    val systemModel = TDevice.getSystemModel()
    val androidVersion = TDevice.getPhoneOSVersion()
    val appVersion = TDevice.getAppVersionName()
    val networkType = if (TDevice.isWifiNet(this)) "wifi" else "mobile"

    val strLocation = LocationUtils.getInstance().strLocation

    // brand is the brand and model joined with no separator, so it repeats the value stored under
    // model.
    eventValue["brand"] = deviceBrand + systemModel
    eventValue["model"] = systemModel
    eventValue["os_version"] = androidVersion
    eventValue["app_version"] = appVersion
    eventValue["address"] = strLocation
    eventValue["network_type"] = networkType

    MobclickAgent.onEventObject(this, eventKey, eventValue)

}

/**
 * Serializes the map with a default Gson and sends it as a UTF-8 JSON body.
 */
fun requestJsonBody(context: Context, map: Map<String, Any?>): RequestBody {
    val json = Gson().toJson(map)
    Log.d("KotlinTools", "reques json:" + json)

    return json.toRequestBody("application/json; charset=utf-8".toMediaType())
}
