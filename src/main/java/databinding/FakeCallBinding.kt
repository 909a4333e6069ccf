/*
 * Typed holder for the call set-up form inside a ScrollView root. The form has contact name and
 * number fields, an avatar with a remove button, a contact picker, theme and voice choosers, a
 * save button and a special-offer card with its close button. Each text field is a
 * TextInputEditText inside a TextInputLayout, so hints and errors belong on the layout and the
 * text on the edit text. There is no inflate or bind, so the creator passes every view in
 * constructor order.
 */
package databinding

import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class FakeCallBinding(
    private val rootView: ScrollView,
    val btnAddVoice: ConstraintLayout,
    val btnChooseTheme: ConstraintLayout,
    val btnCloseSpecialOffer: MaterialButton,
    val btnContactPicker: MaterialButton,
    val btnRemoveAvatar: MaterialButton,
    val btnSave: MaterialButton,
    val cardView: CardView,
    val cardViewSpecialOffer: MaterialCardView,
    val contactNameInputLayout: TextInputLayout,
    val contactPhoneLayout: TextInputLayout,
    val divider8: View,
    val flow2: Flow,
    val flow3: Flow,
    val inputLayout: CardView,
    val ivContactAvatar: ShapeableImageView,
    val ivDiscountBg: AppCompatImageView,
    val ivSim: AppCompatImageView,
    val parentView: ConstraintLayout,
    val rejectCircleHolder: AppCompatImageView,
    val textView5: AppCompatTextView,
    val tfContactName: TextInputEditText,
    val tfContactPhoneNumber: TextInputEditText,
    val tvDiscountMessage: AppCompatTextView,
    val tvDiscountPercent: AppCompatTextView,
    val tvSelectedTheme: AppCompatTextView,
    val tvSlideToAnswer: AppCompatTextView,
    val tvVoiceName: AppCompatTextView,
    val view3: View
) : ViewBinding {
    /**
     * Typed as ScrollView, the outermost view of the form.
     */
    override fun getRoot(): ScrollView = rootView
}
