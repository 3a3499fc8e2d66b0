package com.solvovex.services.main;

import com.google.gson.reflect.TypeToken;
import com.solvovex.services.to.EmpresaTO;

import java.util.List;

/**
 * Anonymous subclass so Gson can read the generic List<EmpresaTO> type at runtime despite erasure.
 */
class Main$16$2 extends TypeToken<List<EmpresaTO>> {
	final Main$16 outer;

	Main$16$2(Main$16 outer) {
		this.outer = outer;
	}
}
