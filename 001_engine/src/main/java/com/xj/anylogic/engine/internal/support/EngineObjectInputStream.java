package com.xj.anylogic.engine.internal.support;

import com.xj.anylogic.engine.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Object input stream that carries the engine used during deserialization. */
public final class EngineObjectInputStream extends ObjectInputStream {

	/**
	 * Engine to restore objects in.
	 */
	public Engine engine = null;

	/**
	 * The version is kept unchanged, and null is allowed.
	 */
	public EngineObjectInputStream(InputStream is, Version version) throws IOException {
		super(is);		
		this.version = version;
	}

	/** Set engine to be restored in */
	public final void setEngine(Engine engine) {
		this.engine = engine;
	}

	/** Get engine to be restored in */
	public static Engine getEngine(ObjectInputStream is) {
		// A null stream, a stream of another type or an unset engine all lead to the exception
		// below.
		if (is instanceof EngineObjectInputStream) {
			Engine result = ((EngineObjectInputStream) is).engine;
			if (result != null) {
				return result;
			}
		}
		throw new RuntimeException(new PackedString(new long[]{ 1725652532705499779L, 5881343430656874793L, -8115070890718135202L, 5570710474565263473L, -7882212909214532527L, -7219817586428868667L }).toString());
	}
	
	private Version getVersion() {
		return this.version;
	}
	
	private final Version version;
}
