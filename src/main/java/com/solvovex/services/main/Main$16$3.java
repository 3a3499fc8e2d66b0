package com.solvovex.services.main;

import com.google.gson.reflect.TypeToken;
import com.solvovex.services.to.RegraTO;

import java.util.List;

/**
 * Anonymous subclass so Gson can read the generic List<RegraTO> type at runtime despite erasure.
 */
class Main$16$3 extends TypeToken<List<RegraTO>> {
	final Main$16 outer;

	Main$16$3(Main$16 outer) {
		this.outer = outer;
	}
}
