/*
 * Maps a view coordinate back to the picture; for left 20 and scale 2, view x 120 gives picture x
 * 50.
 */
package com.evrivio.talking.photos;

/**
 * Where and how large the talk screen's view last drew the picture, so that a touch finds its
 * point of the picture.
 */
final class CloudSceneState {
	float left, top, scale = 1;

	float toPictureX(float viewX) {
		return (viewX - left) / scale;
	}

	float toPictureY(float viewY) {
		return (viewY - top) / scale;
	}
}
