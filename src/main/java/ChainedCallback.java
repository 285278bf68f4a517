/**
 * This wraps a listener so the host's beginTask runs before next.onBegin, and endTask runs before
 * next's done or error. With no next, errors go to handleError.
 */
final class ChainedCallback implements TaskListener {
	private final GameHost owner;
	private final TaskListener next;

	public ChainedCallback(GameHost owner, TaskListener next) {
		this.owner = owner;
		this.next = next;
	}

	@Override
	public final void onDone() {
		this.owner.endTask();
		if (this.next != null) {
			this.next.onDone();
		}

	}

	@Override
	public final void onError(Exception e) {
		this.owner.endTask();
		if (this.next != null) {
			this.next.onError(e);
		} else {
			this.owner.handleError(e);
		}

	}

	@Override
	public final void onBegin() {
		this.owner.beginTask();
		if (this.next != null) {
			this.next.onBegin();
		}

	}
}
