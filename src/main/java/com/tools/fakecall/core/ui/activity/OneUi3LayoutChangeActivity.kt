/*
 * Shows two layout choices, vertical and horizontal, as radio buttons and checks one from the
 * "preselect" int extra. Clicks on each option, on the toolbar navigation and on the save button
 * go to separate LayoutClickListener instances, each built with its own integer.
 */
package com.tools.fakecall.core.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton
import actions.LayoutClickListener

class OneUi3LayoutChangeActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_SELECTION = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oneui_3_change_layout)
        // Without a "preselect" extra, DEFAULT_SELECTION (0) checks the vertical option.
        selectLayout(intent.getIntExtra("preselect", DEFAULT_SELECTION))

        findViewById<ConstraintLayout>(R.id.layoutVertical)?.setOnClickListener(LayoutClickListener(this, 0))
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener(LayoutClickListener(this, 1))
        findViewById<ConstraintLayout>(R.id.layoutHorizontal)?.setOnClickListener(LayoutClickListener(this, 2))
        findViewById<MaterialButton>(R.id.btnSave)?.setOnClickListener(LayoutClickListener(this, 3))
    }

    /**
     * An index of 0 checks only vertical and 1 checks only horizontal. Any other value, such as 2
     * or -1, leaves both unchecked.
     */
    fun selectLayout(index: Int) {
        findViewById<MaterialRadioButton>(R.id.layoutVerticalRadioButton)?.isChecked = index == 0
        findViewById<MaterialRadioButton>(R.id.layoutHorizontalRadioButton)?.isChecked = index == 1
    }
}
