package tasks;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.filemanager.FileItem;

/**
 * Reading of the callers: FilenoriApp makes the controller on a plain-text file and calls run()
 * on a thread of its own; run() reads the file into data, one entry per line. data exists from
 * the start, so the TaskRunner that FilenoriApp hands it to may start before the reading ends:
 * it waits on read. A file that can't be read leaves data with the lines read so far.
 */
public class AppController implements Runnable {
	public final List<String> data = new ArrayList<>();
	final CountDownLatch read = new CountDownLatch(1);
	private final FileItem file;

	public AppController(FileItem file) {
		this.file = file;
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new FileReader(file.getFile()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				synchronized (data) {
					data.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			read.countDown();
		}
	}
}
