/*
 * Builds styled text for TextViews. colorize paints every occurrence of a word in one color.
 * setAgreementLinks turns the agreement and privacy titles in a text into tappable links that open
 * DealWebActivity with a title and address passed as extras, then installs the text and link
 * handling on the given TextView.
 */
package com.ralravo.project.tx_login.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ralravo.project.tx_login.DealWebActivity;

public class SpanHelper {

    /**
     * Scans left to right and resumes after each match, so matches never overlap: text "aaaa" with
     * target "aa" gets spans at 0–2 and 2–4 only. A null or empty target leaves the text
     * uncolored, which also keeps the loop from matching an empty string forever.
     */
    public static SpannableString colorize(String text, String target, int color) {
        SpannableString spannableString = new SpannableString(text);

        if (!TextUtils.isEmpty(target)) {
            int targetLen = target.length();
            int start = 0;
            int index;

            while ((index = text.indexOf(target, start)) != -1) {
                int end = index + targetLen;
                // INCLUSIVE_EXCLUSIVE means text inserted at the start of a match is colored too,
                // while text inserted at its end is not.
                spannableString.setSpan(
                        new ForegroundColorSpan(color), index, end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                start = end;
            }
        }

        return spannableString;

    }

    public static void setAgreementLinks(final Activity activity
            , String text
            , TextView tv
            , final PopupDialog dialog) {

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);

        // The user-agreement link is only added when the text contains its title. The
        // privacy-policy link is always added.
        if (text.contains("用户协议")) {
            // indexOf gives only the first occurrence, so a second mention of the title stays
            // plain.
            final int userAgreement = text.indexOf("用户协议");

            // the span also covers the character before and after the title
            spanBuilder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // The extras dealTitle and dealUrl carry the page title and address to
                    // DealWebActivity.
                    Intent intent = new Intent(activity, DealWebActivity.class);
                    intent.putExtra("dealTitle", "用户协议");
                    intent.putExtra("dealUrl", "http://help.app.example/yhxy/index.html");
                    activity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#03a9f4"));
                    ds.setUnderlineText(false);
                }
            }, userAgreement - 1
                    , userAgreement + 5
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Also first occurrence only; unlike the agreement link, this one has no contains check
        // before it.
        final int privacyPolicy = text.indexOf("隐私政策");
        spanBuilder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, DealWebActivity.class);
                intent.putExtra("dealTitle", "隐私政策");
                intent.putExtra("dealUrl", "http://www.app.example/document/protocol/user-agreement.html");
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#03a9f4"));
                ds.setUnderlineText(false);
            }
        }, privacyPolicy - 1
                , privacyPolicy + 5
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent highlight hides the background flash on a tapped link.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setText(spanBuilder);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan
        // objects.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
