package com.solvovex.services.main;

import com.google.gson.reflect.TypeToken;
import com.solvovex.services.entity.PlanoEntity;

import java.util.List;

/**
 * Anonymous subclass so Gson can read the generic List<PlanoEntity> type at runtime despite
 * erasure.
 */
class Main$16$5 extends TypeToken<List<PlanoEntity>> {
	final Main$16 outer;

	Main$16$5(Main$16 outer) {
		this.outer = outer;
	}
}
