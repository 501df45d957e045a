/*
 * Holds a tip's enabled flag, hint, label, gravity and duration. Each setter returns this, so
 * calls chain, as in new TipOptions().setEnabled(true).setHint(text). By default the tip is
 * disabled, gravity and duration are 0, and hint and label are null.
 */
package com.ralravo.project.tx_watercamerax.util;

public class TipOptions {
    // region 属性定义
    private boolean enabled = false;
    private String hint;
    private int gravity = 0;
    private String label;

    private int duration = 0;
    // endregion

    public int getDuration() {
        return duration;
    }

    public String getHint() {
        return hint;
    }

    public int getGravity() {
        return gravity;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public TipOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public TipOptions setDuration(int duration) {
        this.duration = duration;
        return this;
    }


    public TipOptions setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public TipOptions setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TipOptions setLabel(String label) {
        this.label = label;
        return this;
    }
}
