/*
 * Serializable holder of a single public done flag.
 */
package app.talk;

import java.io.Serializable;

public final class ProgressState implements Serializable {
	public boolean done;
}
