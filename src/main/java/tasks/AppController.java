package tasks;

import app.filemanager.FileItem;

// SKELETON (compile only): to be replaced by the real class.
public class AppController implements Runnable {
	public String data;
	public AppController(FileItem file) { throw new UnsupportedOperationException("skeleton"); }
	public void run() { throw new UnsupportedOperationException("skeleton"); }
}
