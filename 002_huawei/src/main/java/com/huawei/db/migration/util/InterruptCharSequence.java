/*
 * Passes every call through to the wrapped text, and checks the interrupt flag on each character
 * read, which is where a regex spends its time.
 */
package com.huawei.db.migration.util;

/**
 * Wraps the text a regex runs over so that the match stops once the worker thread has been
 * interrupted (the run's Timeout cancels its tasks): charAt then throws a RuntimeException
 * whose cause is an InterruptedException, which the processors report as a timeout.
 */
public class InterruptCharSequence implements CharSequence {

	private final CharSequence inner;

	/**
	 * @param inner the text to match
	 */
	public InterruptCharSequence(CharSequence inner) {
		this.inner = inner;
	}

	@Override
	public char charAt(int index) {
		// isInterrupted leaves the flag set, so every later read throws as well while the match
		// unwinds.
		if (Thread.currentThread().isInterrupted()) {
			throw new RuntimeException(new InterruptedException("Thread interrupted due to Timeout."));
		}
		return inner.charAt(index);
	}

	@Override
	public int length() {
		return inner.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		// Sub-sequences are wrapped again, so matching on them can still be interrupted.
		return new InterruptCharSequence(inner.subSequence(start, end));
	}

	@Override
	public String toString() {
		return inner.toString();
	}
}
