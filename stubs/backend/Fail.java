package backend;

/**
 * Replacement of the app's backend: a task's refusal. Its message goes back as the answer's
 * errmsg (msg for the form host), which the app shows.
 */
public class Fail extends Exception {
	public Fail(String message) {
		super(message);
	}
}
