package com.drasanor.vision;

public final class R {
	private R() {
	}
}
