// Stand-in for the Vungle SDK: runs the jobs it is given.
package tasks;

public interface TaskRunner {
    void execute(TaskInfo info);
}
