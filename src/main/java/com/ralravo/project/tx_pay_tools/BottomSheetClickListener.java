/*
 * A click listener that stores six strings and a BottomSheetDialog at construction. On each click
 * it hands all seven, together with the clicked view, to TxPayManager.onWeixinPayClickDelegate.
 * The fields are final and there is no other state, so every click forwards the same values.
 */
package com.ralravo.project.tx_pay_tools;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetClickListener implements View.OnClickListener {
    public final String firstText;
    public final String secondText;
    public final String thirdText;
    public final String fourthText;
    public final String fifthText;
    public final String sixthText;
    public final BottomSheetDialog sheet;

    public BottomSheetClickListener(String firstText, String secondText, String thirdText, String fourthText, String fifthText, String sixthText, BottomSheetDialog sheet) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        TxPayManager.onWeixinPayClickDelegate(firstText, secondText, thirdText, fourthText, fifthText, sixthText, sheet, view);
    }
}
