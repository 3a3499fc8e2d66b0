package com.solvovex.services.main;

/**
 * Thread whose only job is to request a garbage collection.
 */
class Main$18$1 extends Thread {
	final Main$18 outer;

	Main$18$1(Main$18 outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		Runtime.getRuntime().gc();
	}
}
