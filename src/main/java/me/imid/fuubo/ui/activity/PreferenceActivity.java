package me.imid.fuubo.ui.activity;

import me.imid.fuubo.ui.base.preference.BaseFuuboPreferenceActivity;
import me.imid.fuubo.ui.base.preference.BaseFuuboPreferenceFragment;
import me.imid.fuubo.ui.fragment.preference.PreferenceFragment;

/**
 * Settings screen. The extras (list position after a theme restart) become the fragment's
 * arguments.
 */
public class PreferenceActivity extends BaseFuuboPreferenceActivity {

    @Override
    protected BaseFuuboPreferenceFragment onCreatePreferenceFragment() {
        PreferenceFragment fragment = new PreferenceFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
