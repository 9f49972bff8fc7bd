package gub.gp.filter;

import gub.gp.GamePiece;

import bsh.Interpreter;

/**
 * Selects pieces by a BeanShell script. The script sees the piece as "piece" and selects it by
 * setting "selected" to true, e.g. <code>if (piece.isLocalOwner()) {selected = true;};</code>
 * A piece for which the script fails is not selected by accept.
 */
public class BeanShellFilter extends Filter {
	private static final long serialVersionUID = -3071418860385624383L;

	String script;
	/**
	 * Not serialized; it is made again on first use.
	 */
	transient Interpreter interpreter;

	public BeanShellFilter(String script) {
		super(false);
		this.script = script;
	}

	/**
	 * Synchronized because all calls share one interpreter and its variables.
	 */
	public synchronized boolean isSelected(GamePiece gp) throws Exception {
		if (interpreter == null) interpreter = new Interpreter();
		interpreter.set("piece", gp);
		// Reset so the answer for the previous piece does not carry over.
		interpreter.set("selected", false);
		interpreter.eval(script);
		return Boolean.TRUE.equals(interpreter.get("selected"));
	}

	/** A clone gets its own interpreter. */
	public Object clone() {
		BeanShellFilter f = (BeanShellFilter)super.clone();
		f.interpreter = null;
		return f;
	}
}
