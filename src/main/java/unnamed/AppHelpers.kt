/*
 * Standalone top-level helpers, each wrapping one or two platform or library calls: string
 * concatenation and StringBuilder appends, linear scaling, layout inflation, Glide placeholder
 * options, a Parcel binder read, SharedPreferences writes, a cursor column lookup and step-guide
 * model setup. The functions share no state and none calls another, so they can be used in any
 * order. Callers supply every object acted on, and helpers that take a StringBuilder append to it
 * in place. Java callers see them as static methods of AppHelpers.
 */
@file:JvmName("AppHelpers")

package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Canvas
import android.os.Parcel
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.dynamic.IObjectWrapper
import java.text.SimpleDateFormat
import java.util.Date
import model.UpdateStepsGuideModel

/**
 * Linear map with no clamping, so inputs outside the expected range extrapolate; e.g. value 5,
 * inMin 2, outScale 10, outMin 1 gives (5 - 2) * 10 + 1 = 31.
 */
fun scaleAndOffset(value: Float, inMin: Float, outScale: Float, outMin: Float): Float {
    return (value - inMin) * outScale + outMin
}

/**
 * Uses Int arithmetic, so large results wrap silently; e.g. a name hash of 100 with extra 3 and
 * multiplier 31 gives 103 * 31 = 3193.
 */
fun hashClassName(cls: Class<*>, extra: Int, multiplier: Int): Int {
    return (cls.name.hashCode() + extra) * multiplier
}

/**
 * Only parent's context is used; parent becomes the root only if also passed as root. With attach
 * true and a non-null root, inflate returns root rather than the inflated view.
 */
fun inflateLayout(parent: ViewGroup, resId: Int, root: ViewGroup?, attach: Boolean): View {
    return LayoutInflater.from(parent.context).inflate(resId, root, attach)
}

/**
 * Each call builds a new options object whose only setting is the placeholder drawable.
 */
fun placeholderOptions(resId: Int): BaseRequestOptions<*> {
    return RequestOptions().placeholder(resId)
}

/**
 * Reads the binder at the parcel's current position and then recycles the parcel, so the caller
 * must not touch the parcel afterwards.
 */
fun readBinderWrapper(parcel: Parcel): IObjectWrapper? {
    val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
    parcel.recycle()
    return wrapper
}

// Stores the value under the key, then looks up the cursor column index of columnName.
fun putAndGetColumnIndex(
    map: HashMap<String, Int?>,
    key: String,
    value: Int?,
    cursor: Cursor,
    columnName: String
): Int {
    // The map entry is written before the lookup and even when value is null; getColumnIndex
    // returns -1 if the column is absent.
    map[key] = value
    return cursor.getColumnIndex(columnName)
}

/**
 * index must lie in 0 until text.length; the block's return value is passed through unchanged.
 */
fun applyToCharAt(text: CharSequence, index: Int, block: (Char) -> Any?): Any? {
    return block(text[index])
}

/**
 * capacity only sizes the initial buffer and never changes the output, e.g. (4, "id=", 7) gives
 * "id=7"; a negative capacity throws.
 */
fun concatWithCapacity(capacity: Int, prefix: String, value: Int): String {
    return StringBuilder(capacity).append(prefix).append(value).toString()
}

/**
 * Same capacity rule; output order is a, b, c.
 */
fun concatMixedFour(capacity: Int, a: String, b: Int, c: String): String {
    return StringBuilder(capacity).append(a).append(b).append(c).toString()
}

fun concatMixedFive(capacity: Int, a: String, b: Int, c: String, d: Int): String {
    return StringBuilder(capacity).append(a).append(b).append(c).append(d).toString()
}

fun concatMixedThree(capacity: Int, a: String, b: String, c: String): String {
    return StringBuilder(capacity).append(a).append(b).append(c).toString()
}

/**
 * Trims every character with code up to the space character from both ends, control characters
 * included, so "  42\n" becomes "42".
 */
fun trimmedText(editText: AppCompatEditText): String {
    return editText.text.toString().trim { it <= ' ' }
}

/**
 * Appends to the caller's builder, so it stays changed after the call; a missing adapter or layout
 * manager is written as "null".
 */
fun appendExceptionLabel(recyclerView: RecyclerView, builder: StringBuilder): String {
    builder.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.adapter)
        .append(", layout:").append(recyclerView.layoutManager).append(", context:").append(recyclerView.context)
    return builder.toString()
}

fun concatStringInt(a: String, b: Int): String {
    return a + b
}

fun concatStringIntString(a: String, b: Int, c: String): String {
    return a + b + c
}

fun concatStringLong(a: String, b: Long): String {
    return a + b
}

/**
 * A null fragment is rendered as "null" between a and c.
 */
fun concatStringFragmentString(a: String, b: Fragment?, c: String): String {
    return a + b + c
}

/**
 * A null b adds the text "null", e.g. "a" plus null gives "anull".
 */
fun concatStrings(a: String, b: String?): String {
    return a + b
}

fun concatThreeStrings(a: String, b: String, c: String): String {
    return a + b + c
}

/**
 * The result includes whatever the builder already held before these appends.
 */
fun appendIntAndString(builder: StringBuilder, value: Int, suffix: String): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendTwoStrings(builder: StringBuilder, a: String, b: String): String {
    builder.append(a)
    builder.append(b)
    return builder.toString()
}

/**
 * Formatted at the moment of the call with the formatter's own pattern, locale and time zone.
 */
fun formatCurrentDate(dateFormat: SimpleDateFormat): String {
    return dateFormat.format(Date())
}

fun startStringBuilder(initial: String): StringBuilder {
    return StringBuilder().append(initial)
}

/**
 * message and value are joined with no separator under a fixed tag.
 */
fun logDebug(message: String, value: String) {
    Log.d("AppHelpers", message + value)
}

fun buildMixedBuilder(a: String, b: Int, c: String, d: Int, e: String): StringBuilder {
    return StringBuilder().append(a).append(b).append(c).append(d).append(e)
}

/**
 * Any list already stored under key is replaced by the new empty one; re-inserting an existing key
 * keeps its original position in the linked map.
 */
fun newListForKeyLinked(result: LinkedHashMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    result[key] = list
    return list
}

fun newListForKey(result: MutableMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    result[key] = list
    return list
}

// Sets the detail text on the given model and returns a new model for the next step.
fun createStepGuideModel(
    context: Context,
    detailRes: Int,
    model: UpdateStepsGuideModel,
    imageRes: Int,
    stepCount: Int
): UpdateStepsGuideModel {
    // The detail goes on the model passed in; the returned model gets only the image and step
    // count, and gains a detail only if passed back as model in another call.
    model.setStepDetail(context.getString(detailRes))
    val next = UpdateStepsGuideModel()
    next.setImageResource(imageRes)
    next.setStepCount(stepCount)
    return next
}

/**
 * Only saveCount is used; every save above that level is popped.
 */
fun restoreCanvasToCount(ignored1: Int, canvas: Canvas, saveCount: Int, ignored2: Int) {
    canvas.restoreToCount(saveCount)
}

fun saveIntPreference(prefs: SharedPreferences, key: String, value: Int) {
    // commit writes synchronously on the calling thread and its success flag is discarded.
    prefs.edit().putInt(key, value).commit()
}

fun saveBooleanPreference(prefs: SharedPreferences, key: String, value: Boolean) {
    prefs.edit().putBoolean(key, value).commit()
}

/**
 * Returns nothing; the result exists only in the caller's builder.
 */
fun appendWithChar(builder: StringBuilder, first: String, separator: Char, second: String) {
    builder.append(first)
    builder.append(separator)
    builder.append(second)
}

fun appendFourStrings(builder: StringBuilder, a: String, b: String, c: String, d: String) {
    builder.append(a)
    builder.append(b)
    builder.append(c)
    builder.append(d)
}

/**
 * Exact, case-sensitive match against the resolved string; an unknown resId throws.
 */
fun stringResourceEquals(context: Context, resId: Int, value: String): Boolean {
    return value == context.resources.getString(resId)
}

fun lengthPlusInt(text: String?, value: Int): Int {
    // A null text becomes the four-character "null", so (null, 2) returns 6.
    return text.toString().length + value
}

/**
 * Returns the builder itself so the caller can keep appending.
 */
fun newBuilderIntString(first: String, value: Int, second: String): StringBuilder {
    return StringBuilder().append(first).append(value).append(second)
}

fun newBuilderConcat(a: String, b: String): StringBuilder {
    return StringBuilder().append(a).append(b)
}

fun newBuilderThreeStrings(a: String, b: String, c: String): StringBuilder {
    return StringBuilder().append(a).append(b).append(c)
}

// Builds the concatenation and discards the result.
fun discardConcatStringInt(a: String, b: Int) {
    a + b
}

// Builds the concatenation and discards the result.
fun discardConcatStrings(a: String, b: String?) {
    a + b
}
