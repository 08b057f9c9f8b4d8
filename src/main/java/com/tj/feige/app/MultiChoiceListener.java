/*
 * Records each checkbox toggle of a multi-choice dialog into the shared checked array, indexed by
 * item position, for the confirm handler to read later.
 */
package com.tj.feige.app;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    private final boolean[] checked;
    final FeiGeBaseUI owner;

    MultiChoiceListener(FeiGeBaseUI owner, boolean[] checked) {
        this.owner = owner;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        this.checked[which] = isChecked;
    }
}
