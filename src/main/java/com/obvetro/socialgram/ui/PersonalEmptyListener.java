/*
 * A share callback that declares no methods and only holds its PersonalFragment.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.SharePopup;

class PersonalEmptyListener implements SharePopup.ShareCallback {
    final PersonalFragment owner;

    PersonalEmptyListener(PersonalFragment personalFragment) {
        owner = personalFragment;
    }
}
