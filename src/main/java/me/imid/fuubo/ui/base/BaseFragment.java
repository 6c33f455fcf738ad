package me.imid.fuubo.ui.base;

import android.app.Fragment;

/**
 * Framework fragment base, for fragments hosted through the activity's getFragmentManager().
 */
public abstract class BaseFragment extends Fragment {
}
