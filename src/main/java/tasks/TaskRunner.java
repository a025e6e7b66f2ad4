package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading of the caller (FilenoriApp.initTaskRunner, execute(controller, controller.data, 0, 2)):
 * once the controller has read its file, the runner takes the entries of data from start
 * (inclusive) to end (exclusive, cut at the size of data) and keeps them in result, which stays
 * null until then.
 */
public class TaskRunner {
	public volatile List<String> result = null;

	public void execute(AppController controller, List<String> data, int start, int end) {
		try {
			controller.read.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		synchronized (data) {
			result = new ArrayList<>(data.subList(Math.min(start, data.size()), Math.min(end, data.size())));
		}
	}
}
