package com.evrivio.talking.photos;

/** The settings of a talk cloud that waits to be added; the talk screen uses none of them yet. */
final class CloudSettingsHolder {
}
