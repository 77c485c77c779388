package com.lanretra.application.cursor;

import android.database.MatrixCursor;

import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.json.MessageJson;
import com.lanretra.framework.FormatHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Rows of a conversation: its messages in the order LanretraProvider holds them, each day's run
 * led by a date divider row. Columns: "_id" (message id; a divider's is negative), "preview_id",
 * "type" (Type.value) and "data" (a divider's date text; null for messages).
 */
public class MessageCursor extends MatrixCursor {

    private static final String[] COLUMNS = {"_id", "preview_id", "type", "data"};

    public enum Type {
        MESSAGE(0),
        /** A message shown at once while it is still being sent. */
        FAKE_MESSAGE(1),
        DATE_DIVIDER(2);

        public final int value;

        Type(int value) {
            this.value = value;
        }

        public static Type fromInt(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown message row type " + value);
        }
    }

    public MessageCursor(int messagePreviewId) {
        super(COLUMNS);
        DateFormat dividerFormat = DateFormat.getDateInstance(DateFormat.LONG);
        Calendar day = Calendar.getInstance();
        int lastDay = -1;
        int dividerId = 0;
        for (MessageJson message : LanretraProvider.getMessages(messagePreviewId)) {
            Date date = FormatHelper.getDate(message.created_at);
            day.setTime(date);
            int thisDay = day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR);
            if (thisDay != lastDay) {
                lastDay = thisDay;
                addRow(new Object[]{--dividerId, messagePreviewId, Type.DATE_DIVIDER.value, dividerFormat.format(date)});
            }
            addRow(new Object[]{message.id, messagePreviewId, Type.MESSAGE.value, null});
        }
    }
}
