package com.solvovex.services.main;

import com.google.gson.reflect.TypeToken;
import com.solvovex.services.to.PedestrianAccessTO;

import java.util.List;

/**
 * Type token so Gson can deserialize a List<PedestrianAccessTO> at runtime.
 */
class Main$18$2 extends TypeToken<List<PedestrianAccessTO>> {
	final Main$18 outer;

	Main$18$2(Main$18 outer) {
		this.outer = outer;
	}
}
