package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Task;

/** A task a sync runs for an account (TaskFactory makes it); true when it has done its work. */
public abstract class SyncTask extends Task<Void> {
}
