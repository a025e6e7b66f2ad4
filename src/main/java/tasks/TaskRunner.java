package tasks;

// SKELETON (compile only): to be replaced by the real class.
public class TaskRunner {
	public void execute(AppController controller, String data, int start, int end) { throw new UnsupportedOperationException("skeleton"); }
}
