/*
 * Shows the sleep guide layout as a centred dialog over a dimmed background, closed by its close
 * icon. A companion flag, shared by every instance, keeps show from opening a second copy: show
 * returns early while the flag is set, and onDismiss clears it. For example, two calls to show
 * before any dismissal open one dialog; after it is closed, the next call opens it again.
 */
package sleep.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.evvario.ihp.R

class SleepGuideDialogFragment : DialogFragment(), View.OnClickListener {

    companion object {
        @JvmField
        var shown = false
    }

    private fun initViews(view: View?) {
        val ivClose = view?.findViewById<ImageView>(R.id.ivClose)
        ivClose?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivClose -> dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The transparent window background lets the layout's own shape show, while
        // FLAG_DIM_BEHIND darkens the screen behind it.
        dialog.window!!.setGravity(Gravity.CENTER)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.sleep_guide_dialog, container)
        initViews(view)
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The flag is cleared before the superclass handles the dismissal, so a later show call is
        // allowed again.
        shown = false
        super.onDismiss(dialog)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (shown) {
            return
        }

        // The flag is set only after the superclass call, so if super.show throws, the flag stays
        // false.
        super.show(manager, tag)
        shown = true
    }
}
