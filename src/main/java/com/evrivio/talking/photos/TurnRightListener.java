/*
 * Works as TurnLeftListener does, with a 90 degree step: from 0, one click gives 90.
 */
package com.evrivio.talking.photos;

/** Turns the picture of the first version's add-info screen a quarter to the right. */
final class TurnRightListener extends TurnLeftListener {

	TurnRightListener(TalkInPicAddInfo screen) {
		super(screen, 90);
	}
}
