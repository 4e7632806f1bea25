// Stand-in for the Vungle SDK: a job for its task runner, by tag, with its extras.
package tasks;

import android.os.Bundle;

public class TaskInfo {
    public final String tag;
    public final Bundle extras;
    public final int priority;

    public TaskInfo(String tag, Bundle extras, int priority) {
        this.tag = tag;
        this.extras = extras;
        this.priority = priority;
    }
}
