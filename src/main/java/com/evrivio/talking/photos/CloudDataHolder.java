package com.evrivio.talking.photos;

/** The data of a talk cloud that waits to be added; the talk screen uses none of it yet. */
final class CloudDataHolder {
}
