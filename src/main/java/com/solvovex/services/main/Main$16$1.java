package com.solvovex.services.main;

import com.google.gson.reflect.TypeToken;
import com.solvovex.services.entity.UserEntity;

import java.util.List;

/**
 * Anonymous subclass so Gson can read the generic List<UserEntity> type at runtime despite
 * erasure.
 */
class Main$16$1 extends TypeToken<List<UserEntity>> {
	final Main$16 outer;

	Main$16$1(Main$16 outer) {
		this.outer = outer;
	}
}
