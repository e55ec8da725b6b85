package app.host;

import androidx.fragment.app.Fragment;

/**
 * A fragment that can host the navigator plugin in place of an activity.
 */
public class HostFragment extends Fragment {
}
