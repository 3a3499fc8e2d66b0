package com.solvovex.services.main;

import com.google.gson.reflect.TypeToken;
import com.solvovex.services.entity.ParametroEntity;

import java.util.List;

/**
 * Anonymous subclass so Gson can read the generic List<ParametroEntity> type at runtime despite
 * erasure.
 */
class Main$16$4 extends TypeToken<List<ParametroEntity>> {
	final Main$16 outer;

	Main$16$4(Main$16 outer) {
		this.outer = outer;
	}
}
