/*
 * Handles content for a TextView by inserting each clip item as text. Source 2 is returned
 * untouched; anything else is consumed, and null is returned.
 */
package app.widget;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import viewcompat.ContentPayload;
import viewcompat.ContentPayloadInfo;

/**
 * Inserts received clip content into a TextView, replacing the current
 * selection with the first item and appending further items on new lines.
 */
public final class TextViewContentReceiver {
    public static ContentPayload receiveContent(
            View view, ContentPayload payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        final ContentPayloadInfo contentInfoCompat = payload.info;
        if (contentInfoCompat.getSource() == 2) {
            return payload;
        }
        final ClipData clip = contentInfoCompat.getClip();
        final int flags = contentInfoCompat.getFlags();
        final TextView tv = (TextView) view;
        final Editable editable = (Editable) tv.getText();
        final Context context = tv.getContext();
        boolean didFirst = false;
        // Null items are skipped, so the first non-null item, not necessarily item 0, replaces the
        // selection.
        for (int i = 0; i < clip.getItemCount(); i++) {
            // Flag bit 1 requests plain text.
            CharSequence itemText =
                    (flags & 1) != 0
                            ? clip.getItemAt(i).coerceToText(context)
                            : clip.getItemAt(i).coerceToStyledText(context);
            // coerceToText can still yield a Spanned, so plain mode converts it to a String to
            // drop the styling.
            if ((flags & 1) != 0 && itemText instanceof Spanned) {
                itemText = itemText.toString();
            }
            if (itemText != null) {
                if (!didFirst) {
                    // Selection offsets are -1 when there is no selection and may be reversed, so
                    // they are ordered and floored at 0.
                    final int selStart = Selection.getSelectionStart(editable);
                    final int selEnd = Selection.getSelectionEnd(editable);
                    final int min = Math.max(0, Math.min(selStart, selEnd));
                    final int max = Math.max(0, Math.max(selStart, selEnd));
                    // Collapsing to max before replacing leaves the cursor after the inserted
                    // text, where later items go. For items "a" and "b" over a selection of 2..5,
                    // those characters become "a\nb".
                    Selection.setSelection(editable, max);
                    editable.replace(min, max, itemText);
                    didFirst = true;
                } else {
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), itemText);
                }
            }
        }
        return null;
    }
}
